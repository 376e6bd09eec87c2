/*
 * Drives the launch flow under Robolectric through helpers inherited from AppTest. The splash
 * tests start the splash screen, let its timer run, and compare the name of the next started
 * activity with what the stored login preferences call for. The guide tests move to the last guide
 * page, press one of its two start buttons and answer the popup that opens. Preferences written by
 * one step stay in place for the next, so the order of the writes in the splash test matters.
 */
package com.LorroVio.E3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import com.dalbevan.activity.GuideActivity;
import com.dalbevan.activity.SplashActivity;

import org.junit.Test;

/** Jobs 1 and 2: the splash chooses the next screen; the guide's last page starts online or offline. */
public class LaunchTest extends AppTest {

    /**
     * Each call is one full launch: it returns the name reported for the activity the splash
     * starts after the clock has idled for 3000.
     */
    private String launch() {
        start(SplashActivity.class);
        idleFor(3000);
        return nextStarted();
    }

    @Test
    public void splashOpensGuideFirstThenMainOrLogin() {
        // With no login preferences yet, a first run goes to the guide.
        assertEquals("GuideActivity", launch());
        // Each write is committed before the next launch reads it. Userid -1 is the value the
        // offline choice stores, so it leads to Main.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("userid", -1).commit();
        assertEquals("MainActivity", launch());
        // An account id such as 7 without the key flag leads to Login.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("userid", 7).commit();
        assertEquals("LoginActivity", launch());
        // Setting key to true on top of userid 7 turns Login back into Main.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putBoolean("key", true).commit();
        assertEquals("MainActivity", launch());
    }

    private PopupWindow choose(GuideActivity guide, int button) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        idle();
        View choice = null;
        // The pager also keeps neighbour pages as children, so the button is looked up in each
        // child and only the visible one is taken.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(button);
            if (b.getVisibility() == View.VISIBLE) {
                choice = b;
            }
        }
        assertNotNull("the choice shows on the last page", choice);
        choice.performClick();
        idle();
        // The popup that the click opened is read back from the shadow application as the latest
        // one shown.
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void guideOfflineCreatesTheOfflineUserAndOpensMain() {
        GuideActivity guide = start(GuideActivity.class);
        PopupWindow popup = choose(guide, R.id.btn_outline);
        popup.getContentView().findViewById(R.id.button1).performClick();
        assertEquals("MainActivity", nextStarted());
        // The offline choice is expected to store userid -1. The 0 is only the fallback used if
        // the key is absent.
        assertEquals(-1, app.getSharedPreferences("login", Context.MODE_PRIVATE).getInt("userid", 0));
    }

    @Test
    public void guideOnlineOpensLogin() {
        GuideActivity guide = start(GuideActivity.class);
        PopupWindow popup = choose(guide, R.id.btn_online);
        // Button2 dismisses the popup and starts nothing, so the choice has to be opened again
        // before button1 leads to Login.
        popup.getContentView().findViewById(R.id.button2).performClick();
        assertEquals(null, nextStarted());
        popup = choose(guide, R.id.btn_online);
        popup.getContentView().findViewById(R.id.button1).performClick();
        assertEquals("LoginActivity", nextStarted());
    }
}
