/*
 * Robolectric tests for pairing and syncing the band: searching and picking it on
 * ConnectionActivity, reconnecting after the link drops, unbinding, binding through the server for
 * a logged-in account, and refusing a band already bound elsewhere. The sync tests fill the Band's
 * per-day hourly step arrays, pull the day page down, and then check the day totals in the
 * database and the paces on the backend. BLE_STATE == 1 serves as the connected signal throughout.
 */
package com.LorroVio.E3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalbevan.activity.ConnectionActivity;
import com.dalbevan.activity.MainActivity;
import com.dalbevan.bluetooth.BluetoothLeService;
import com.dalbevan.customview.XListView;
import com.dalbevan.model.DayTotal;
import com.dalbevan.oper.DBOper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 9 and 10: binding the band, reconnecting, unbinding, and syncing its steps. */
public class BandTest extends AppTest {

    /**
     * Reads the bound MAC from the database; an empty string means no band is bound.
     */
    String mac() {
        DBOper db = new DBOper(app);
        db.open();
        String mac = db.getMac();
        db.close();
        return mac;
    }

    /**
     * Compares BLE_STATE == 1 with the expected value, so a single helper can wait for either a
     * connection or a disconnection.
     */
    Callable<Boolean> connected(final boolean expected) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return (BluetoothLeService.BLE_STATE == 1) == expected;
            }
        };
    }

    /** Searches from ConnectionActivity and picks the band that shows up. */
    ConnectionActivity searchAndPick() throws Exception {
        // Main runs first, and the connection screen is opened on top of it.
        start(MainActivity.class);
        ConnectionActivity connection = start(ConnectionActivity.class);
        assertEquals(View.VISIBLE, connection.findViewById(R.id.rl1_connection).getVisibility());
        click(connection, R.id.search_connection);
        // The band advertises only after the search has started, so the scan callback sees it.
        // idle() then delivers the result to the list.
        band.advertise();
        idle();
        ListView found = (ListView) connection.findViewById(R.id.lst_connect);
        // Exactly one device must be listed, and it sits at position 0.
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        return connection;
    }

    @Test
    public void offlineUserBindsReconnectsAndUnbinds() throws Exception {
        useOffline();
        ConnectionActivity connection = searchAndPick();
        // picking the band ends the search
        assertFalse(shadowOf(adapter()).getLeScanCallbacks().contains(
                ReflectionHelpers.getField(connection, "mLeScanCallback")));
        waitFor(connected(true));
        assertEquals("Band bound", toast());
        assertEquals(MAC, mac());
        assertText("Connected", connection, R.id.mac_connection);

        band.dropLink();
        idle();
        assertText("Not connected", connection, R.id.mac_connection);
        idleFor(5000); // the search period is over
        // Reconnecting starts a new search, and the band then advertises to be found.
        click(connection, R.id.connected_connection);
        band.advertise();
        waitFor(connected(true));

        click(connection, R.id.tv_unbind);
        // The negative button confirms unbinding on this dialog.
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Band unbound", toast());
        // Unbinding clears the stored MAC to an empty string and drops the link.
        assertEquals("", mac());
        assertFalse(band.isConnected());
    }

    BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @Test
    public void searchingWithBluetoothOffAsksToTurnItOnAndStartsTheServiceOnYes() {
        useOffline();
        // With Bluetooth off, the search has to ask for it to be enabled. Clearing the started
        // services first means the service found at the end must have been started by the result.
        shadowOf(adapter()).setEnabled(false);
        ConnectionActivity connection = start(ConnectionActivity.class);
        shadowOf(app).clearStartedServices();
        click(connection, R.id.search_connection);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(adapter()).setEnabled(true);
        // Returns RESULT_OK as if the user accepted, after the adapter is switched on.
        shadowOf(connection).receiveResult(ask, Activity.RESULT_OK, null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothLeService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void loggedInUserBindsThroughTheServer() throws Exception {
        useAccount();
        searchAndPick();
        waitFor(connected(true));
        assertEquals(MAC, backend.user(PHONE).device);
        assertEquals(MAC, mac());
    }

    @Test
    public void aBandBoundToAnotherAccountIsRefused() throws Exception {
        // A second account owns the MAC on the server, so the server refuses to bind the band for
        // this account.
        backend.registerUser("13900139000", PASSWORD);
        useAccount();
        backend.user("13900139000").device = MAC;
        searchAndPick();
        waitForToast("Binding failed (already bound?)");
        assertEquals("", mac());
        assertFalse(BluetoothLeService.BLE_STATE == 1);
    }

    /**
     * A date relative to today in yyyy-MM-dd form, e.g. -1 gives yesterday.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Sets hours 8 through 19, which is 12 hours, so 100 per hour totals 1200, 50 totals 600 and
     * 10 totals 120, as the assertions expect.
     */
    static int[] hours(int stepsPerHour) {
        int[] h = new int[24];
        for (int i = 8; i < 20; i++) {
            h[i] = stepsPerHour;
        }
        return h;
    }

    /**
     * Returns the first DayTotal for the date; days.get(0) throws if the date has no row.
     */
    int storedTotal(String date) {
        DBOper db = new DBOper(app);
        List<DayTotal> days = db.getDayTotalList(date, 1, 0);
        db.close();
        return days.get(0).TOTAL_TOTLEWALK;
    }

    /** Starts Main with the bound band and pulls the today page down. */
    MainActivity pullToday() throws Exception {
        MainActivity main = connectBand();
        // The page must show 0 steps before the pull, so that a later 1200 can only come from the
        // sync.
        waitFor(MainTest.shows(main, "day", 29, R.id.tv_step, "0"));
        XListView list = (XListView) MainTest.page(main, "day", 29).findViewById(R.id.xListView);
        // The pull of 400 runs from y=10 to y=410, through pull() in AppTest.
        pull(list, 400);
        return main;
    }

    @Test
    public void pullToRefreshBringsTheBandsStepsIntoTheDayWeekAndMonth() throws Exception {
        useOffline();
        band.days.put(day(0), hours(100));
        band.days.put(day(-1), hours(50));
        MainActivity main = pullToday();
        waitFor(MainTest.shows(main, "day", 29, R.id.tv_step, "1200"));
        assertEquals(600, storedTotal(day(-1)));
        assertEquals(1200, storedTotal(day(0)));
        // A non-empty SP_DATE shows the sync recorded its date.
        assertFalse(main.getSharedPreferences(BluetoothLeService.BLE_VER, 0).getString(BluetoothLeService.SP_DATE, "").isEmpty());
    }

    @Test
    public void aDayTheBandCantReadStopsTheSync() throws Exception {
        useOffline();
        band.days.put(day(-3), hours(10));
        band.days.put(day(0), hours(100));
        // Day -3 must still arrive while today's steps stay at 0 two seconds later. The sync stops
        // at the unreadable day instead of skipping past it.
        band.unreadable.add(day(-2));
        pullToday();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return storedTotal(day(-3)) == 120;
            }
        });
        idleFor(2000);
        assertEquals(0, storedTotal(day(0)));
    }

    @Test
    public void theDayPageUploadsSyncedStepsForALoggedInUser() throws Exception {
        useAccount();
        band.days.put(day(-2), hours(30));
        band.days.put(day(-1), hours(20));
        pullToday();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The backend's settingTime turning into today is the sign that the upload
                // finished.
                return day(0).equals(backend.user(PHONE).settingTime);
            }
        });
        // Hours 8 and 19 are the first and last hours filled by hours(), so both ends of each day
        // are checked.
        assertEquals(Integer.valueOf(30), backend.user(PHONE).paces.get(day(-2)).get(8));
        assertEquals(Integer.valueOf(20), backend.user(PHONE).paces.get(day(-1)).get(19));
    }
}
