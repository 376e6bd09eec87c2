/*
 * Checks the Member screen, the ranking and achievements screens it opens, and the avatar picker.
 * The band, backend and location are set up before each screen starts. The class-level Config
 * installs a geocoder shadow, so any location resolves to Fuzhou, and the air quality lookup then
 * uses that city. The achievements test runs three pull-to-refresh syncs on the Today page in a
 * row, each waiting until the sync has settled, so that the figures read between pulls reflect
 * just the days the band has handed over so far.
 */
package com.LorroVio.E3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalbevan.activity.MainActivity;
import com.dalbevan.activity.MemberActivity;
import com.dalbevan.customview.XListView;
import com.dalbevan.oper.DBOper;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 11 to 13: the Member page (battery, city, air quality, avatar), the ranking and the achievements. */
@Config(shadows = MemberTest.CityGeocoder.class)
public class MemberTest extends AppTest {

    /** The phone's geocoder: every place is in Fuzhou. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Ignores the coordinates and the result limit, and returns a single address whose
         * locality is Fuzhou.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLocality("Fuzhou");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void memberShowsTheBatteryTheCityAndItsAirQuality() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(26.07);
        here.setLongitude(119.3);
        // The network provider is enabled and given a last known position, so a location is there
        // for the screen to read.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // The backend reports PM 90 for Fuzhou. The screen should show this as Slightly polluted
        // and turn on the band's PM light. Battery 64 should show as 64%.
        backend.setCityPm("Fuzhou", 90);
        band.battery = 64;
        useOffline();
        connectBand();
        final MemberActivity member = start(MemberActivity.class);
        assertText("64%", member, R.id.tvPower);
        assertText("Fuzhou", member, R.id.tv_city);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(member, R.id.tv_pm).equals("Slightly polluted");
            }
        });
        assertTrue(band.pmLight);
    }

    @Test
    public void rankingShowsTheUsersPlace() throws Exception {
        // Two users take part. The signed-in user has 2760 steps from storeToday and the other has
        // 5000, so the user is NO.2 and better than 0.0% of users.
        int me = useAccount();
        storeToday(me);
        backend.registerUser("13900139000", PASSWORD);
        backend.user("13900139000").todayTotal = 5000;
        backend.user("13900139000").name = "Han Meimei";
        start(MainActivity.class);
        MemberActivity member = start(MemberActivity.class);
        click(member, R.id.paihangban);
        final android.app.Activity top = next();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(top, R.id.tv_topnumber).equals("NO.2");
            }
        });
        assertTrue(text(top, R.id.tv_award).startsWith("Today: 2760 steps, better than 0.0% of users"));
        // XListView wraps its adapter with headers, so the rows are counted on the wrapped
        // adapter: both users, 2.
        final ListView list = (XListView) top.findViewById(R.id.top_xListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null
                        && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2;
            }
        });
    }

    /** The reached days, the streak and the highest total that Achievements shows. */
    String achievements() throws Exception {
        // Each call opens Achievements from a freshly started Member screen. It joins the reach
        // text, the mProgress field of startWelView1 cut to an int, and the top total into one
        // string.
        click(start(MemberActivity.class), R.id.chengjiu);
        android.app.Activity achieve = next();
        float streak = ReflectionHelpers.getField(achieve.findViewById(R.id.startWelView1), "mProgress");
        return text(achieve, R.id.reach) + ", streak " + (int) streak + ", " + text(achieve, R.id.tv_top);
    }

    /**
     * Pulls the today page and waits until the band was asked for its days, the page has stopped
     * refreshing and its sync timer has ended; the page reload that the timer queued last runs too,
     * so it can't end the next pull. A quick sync may end before the pull returns.
     */
    void pullAndSync(MainActivity main) throws Exception {
        // Cleared so that the wait below sees only the days asked for in this pull.
        band.askedDays.clear();
        final Fragment today = MainTest.pageFragment(main, "day", 29);
        final View list = today.getView().findViewById(R.id.xListView);
        pull(list, 400);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // All three must hold at once: the band was asked for a day, the list has left its
                // refreshing state, and the page's timer task has been cleared.
                return !band.askedDays.isEmpty() && !ReflectionHelpers.<Boolean>getField(list, "mPullRefreshing")
                        && ReflectionHelpers.getField(today, "myTimerTask") == null;
            }
        });
        // AsyncTask's serial executor runs one task at a time in order, so this no-op runs only
        // after every task queued before it has finished. idle() then delivers their results on
        // the main looper.
        final CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                queued.countDown();
            }
        });
        // The wait is bounded so that a stuck task fails the test instead of hanging it.
        assertTrue(queued.await(30, TimeUnit.SECONDS));
        idle();
    }

    @Test
    public void achievementsComeFromTheSyncedDaysOnce() throws Exception {
        useOffline();
        DBOper db = new DBOper(app);
        db.open();
        // With goal 3000, the 300 and 350 days reach it and the 150 day doesn't, which gives 2
        // days. Day -1 is unreadable, so the streak is 1 and the highest total is 4200.
        db.setGoal(3000);
        db.close();
        band.days.put(BandTest.day(-4), BandTest.hours(300));
        band.days.put(BandTest.day(-3), BandTest.hours(150));
        band.days.put(BandTest.day(-2), BandTest.hours(350));
        // An unreadable day stays unsynced, so the band is asked for it again on the next pull.
        band.unreadable.add(BandTest.day(-1));
        MainActivity main = connectBand();
        waitFor(MainTest.shows(main, "day", 29, R.id.tv_step, "0"));
        pullAndSync(main);
        String first = achievements();
        assertEquals("Days goal reached: 2 days, streak 1, Highest steps: 4200 steps", first);

        // A second pull must not count the synced days twice: the figures stay the same and only
        // day -1 is asked for.
        pullAndSync(main);
        assertEquals(first, achievements());
        assertEquals(Arrays.asList(BandTest.day(-1)), band.askedDays);

        band.unreadable.clear();
        // Once day -1 reads as 400 it reaches the goal too. That gives 3 days, a streak of 2 with
        // day -2, and a new highest of 4800, and the band is then asked for day -1 and today.
        band.days.put(BandTest.day(-1), BandTest.hours(400));
        pullAndSync(main);
        assertEquals("Days goal reached: 3 days, streak 2, Highest steps: 4800 steps", achievements());
        assertEquals(Arrays.asList(BandTest.day(-1), BandTest.day(0)), band.askedDays);
    }

    @Test
    public void theAvatarIsPickedFromTheAlbumSavedAndShown() throws Exception {
        useOffline();
        start(MainActivity.class);
        MemberActivity member = start(MemberActivity.class);
        // The avatar file is expected in the app data directory, which is the parent of the files
        // directory.
        File avatar = new File(app.getFilesDir().getParent(), "user_image_ofl.jpg");
        click(member, R.id.iv_user_photo);
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult pick = shadowOf(member).getNextStartedActivityForResult();
        // A cancelled pick must start no further activity and write no file.
        shadowOf(member).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(member).getNextStartedActivityForResult());
        assertFalse(avatar.exists());

        click(member, R.id.iv_user_photo);
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        // A real pick should save the image and show it. The pixel at 100,100 is checked both in
        // the saved file and in the ImageView.
        ProfileTest.pickHeadImage(member);
        assertEquals(Color.MAGENTA, BitmapFactory.decodeFile(avatar.getPath()).getPixel(100, 100));
        ImageView shown = (ImageView) member.findViewById(R.id.iv_user_photo);
        assertEquals(Color.MAGENTA, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(100, 100));
    }
}
