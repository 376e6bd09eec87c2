package com.LorroVio.E3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dalbevan.activity.MainActivity;
import com.dalbevan.activity.MemberActivity;
import com.dalbevan.customview.XListView;
import com.dalbevan.oper.DBOper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Jobs 11 to 13: the Member page (battery, city, air quality), the ranking and the achievements. */
@Config(shadows = MemberTest.CityGeocoder.class)
public class MemberTest extends AppTest {

    /** The phone's geocoder: every place is in Fuzhou. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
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
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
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
        final ListView list = (XListView) top.findViewById(R.id.top_xListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null
                        && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2;
            }
        });
    }

    @Test
    public void achievementsComeFromTheSyncedDays() throws Exception {
        useOffline();
        DBOper db = new DBOper(app);
        db.open();
        db.setGoal(1000);
        db.close();
        band.days.put(BandTest.day(-2), BandTest.hours(100));
        band.days.put(BandTest.day(-1), BandTest.hours(125));
        connectBand().update();
        idle();
        MemberActivity member = start(MemberActivity.class);
        click(member, R.id.chengjiu);
        android.app.Activity achieve = next();
        assertText("Days goal reached: 2 days", achieve, R.id.reach);
        assertText("Highest steps: 1500 steps", achieve, R.id.tv_top);
    }
}
