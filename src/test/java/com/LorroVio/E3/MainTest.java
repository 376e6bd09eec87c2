/*
 * Starts the main screen with steps stored for the offline user and checks its Today, Week and
 * Month tabs, the settings menu and the About screen. Each tab is a fragment whose inner pager
 * holds one child fragment per page. Pages are found by the tag that the support pager adapter
 * gives them, and the tests poll with waitFor until a page exists and shows an expected text. The
 * sleep test stores two days of hourly rows so that the night spanning midnight can be read back
 * from the Today list.
 */
package com.LorroVio.E3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.dalbevan.activity.CopyrightActivity;
import com.dalbevan.activity.MainActivity;
import com.dalbevan.bean.Tool;
import com.dalbevan.model.DayPaceInfo;
import com.dalbevan.oper.DBOper;
import com.dalbevan.oper.DataConstant;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 7, 8 and 20: the Today, Week and Month pages, the settings menu, and About. */
public class MainTest extends AppTest {

    /** One page of a tab's pager. */
    static Fragment pageFragment(MainActivity main, String tab, int position) {
        // First the tab fragment is found by its host tag, then the page by the
        // "android:switcher:" tag plus pager id and position. The lookup yields null for a
        // position the pager hasn't created yet.
        Fragment tabFragment = main.getSupportFragmentManager().findFragmentByTag(tab);
        ViewPager pager = (ViewPager) tabFragment.getView().findViewById(R.id.pager);
        return tabFragment.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    /** The view of one page of a tab's pager. */
    static View page(MainActivity main, String tab, int position) {
        Fragment page = pageFragment(main, tab, position);
        // Returns null instead of failing while the page isn't built, so polling callers can keep
        // waiting.
        return page == null ? null : page.getView();
    }

    /**
     * Condition for waitFor: true once the page exists and the view with the given id shows
     * exactly the expected text.
     */
    static Callable<Boolean> shows(final MainActivity main, final String tab, final int position, final int id,
            final String expected) {
        return new Callable<Boolean>() {
            public Boolean call() {
                View page = page(main, tab, position);
                return page != null && expected.equals(text(page, id));
            }
        };
    }

    @Test
    public void tabsShowStoredSteps() throws Exception {
        useOffline();
        storeToday(-1);
        final MainActivity main = start(MainActivity.class);
        // the day total leaves out the night hours 0-5: 10 * (6 + ... + 23)
        waitFor(shows(main, "day", 29, R.id.tv_step, "2610"));
        // Position 29 is the Today page of the day tab. With steps stored, the line chart shows
        // and the empty-state text is hidden.
        View today = page(main, "day", 29);
        assertEquals(View.VISIBLE, today.findViewById(R.id.lineView1).getVisibility());
        assertEquals(View.GONE, today.findViewById(R.id.tv_default).getVisibility());
        assertText("Today", today, R.id.tv_time);

        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        // The week total counts all 24 hours, 10 * (0 + ... + 23) = 2760, unlike the day total,
        // which drops the night hours.
        waitFor(shows(main, "week", 3, R.id.tv_total, "2760"));
        assertEquals(View.VISIBLE, page(main, "week", 3).findViewById(R.id.bar_view).getVisibility());
        // the one day with steps is the top of the scale
        assertEquals(2760, (int) ReflectionHelpers.<Integer>getField(page(main, "week", 3).findViewById(R.id.bar_view), "max"));
        tabs.setCurrentTab(2);
        // Today's month page sits at the position given by the app's own month count between
        // 2014-09-01 and TODAY.
        int months = Tool.getMonthCount("2014-09-01", TODAY);
        waitFor(shows(main, "month", months, R.id.tv_step, "2760"));
        assertText("This month", page(main, "month", months), R.id.tv_time);
    }

    @Test
    public void lastNightsSleepIsCountedFromTheQuietHours() throws Exception {
        useOffline();
        DBOper db = new DBOper(app);
        db.open();
        // yesterday 22:00 and 23:00, then today 00:00 to 06:00; busy hours elsewhere
        int[] night = { 0, 50, 10, 300, 30, 0, 20, 0, 0 };
        // Values of h from 0 to 23 are yesterday and 24 to 47 are today, both stored as h % 24.
        // Values 22 to 30 take night[h - 22], so today's hour 6 stores 0 and hours 7 to 23 store
        // 500.
        for (int h = 0; h < 48; h++) {
            DayPaceInfo info = new DayPaceInfo();
            info.setUSER_ID(-1);
            info.setPACE_DATA(h < 24 ? BandTest.day(-1) : TODAY);
            info.setPACE_HOURS(h % 24);
            info.setPACE_TOTLEWALK(h >= 22 && h <= 30 ? night[h - 22] : 500);
            db.saveObject(DataConstant.TABLE_EVERY_PACE, info);
        }
        db.close();
        final MainActivity main = start(MainActivity.class);
        // The day total counts hours 6 to 23: 0 at hour 6 plus 17 hours of 500, which makes 8500.
        waitFor(shows(main, "day", 29, R.id.tv_step, String.valueOf(500 * 17 + 0)));
        final ListView list = (ListView) page(main, "day", 29).findViewById(R.id.xListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The sleep row is the first adapter row after the list headers. It is rebuilt
                // with no recycled view on each poll until its two fields read 5 and 3.
                View sleep = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
                return text(sleep, R.id.tv_line_two).equals("5") && text(sleep, R.id.tv_line_four).equals("3");
            }
        });
    }

    @Test
    public void settingsMenuOpensItsScreens() {
        useOffline();
        MainActivity main = start(MainActivity.class);
        View menu = main.findViewById(R.id.menu_frame);
        assertEquals(View.GONE, menu.getVisibility());
        click(main, R.id.image_set);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ListView list = (ListView) menu.findViewById(R.id.set_listView);
        // Items are clicked by position with no view: 1 opens the goal screen and 2 the personal
        // screen. Position 0, clicked last, closes the menu.
        list.performItemClick(null, 1, 0);
        assertEquals("GoalActivity", nextStarted());
        list.performItemClick(null, 2, 0);
        assertEquals("PersonalActivity", nextStarted());
        // About is expected to start nothing itself, since the next started activity after it is
        // the product screen.
        click(main, R.id.layout_about);
        click(main, R.id.layout_product);
        assertEquals("ProductActivity", nextStarted());
        click(main, R.id.layout_copyright);
        assertEquals("CopyrightActivity", nextStarted());
        click(main, R.id.layout_suggest);
        assertEquals("SuggestActivity", nextStarted());
        list.performItemClick(null, 0, 0);
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void aboutShowsAppAndBandVersionsAndChecksForUpdates() throws Exception {
        useOffline();
        // The band is connected before About opens. The firmware text is polled because it may
        // arrive after the screen starts.
        connectBand();
        final CopyrightActivity about = start(CopyrightActivity.class);
        assertText("App version: 1.0", about, R.id.tv_ruan);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(about, R.id.tv_gu).equals("Band firmware: 1.24A");
            }
        });
        // Checking for updates should report the latest version by toast and leave the band
        // connected.
        click(about, R.id.btn_check);
        assertEquals("You have the latest version", toast());
        assertTrue(band.isConnected());
    }
}
