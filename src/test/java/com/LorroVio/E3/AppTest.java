/*
 * Base class for the Robolectric job tests, setting up a fresh world before each one. It resets
 * the Backend, nulls app statics that survive between tests, stops leftover BLE scans, installs a
 * Band under MAC, and registers BluetoothLeService for bindService. The UI helpers (start, click,
 * dialogButton, pull) each finish with idle() so posted work runs. waitFor polls the main looper
 * with real sleeps, letting background threads and the servers make progress. The fixture methods
 * write shared preferences and database rows the way the app's own flows leave them, for an
 * offline user or a logged-in account.
 */
package com.LorroVio.E3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalbevan.activity.MainActivity;
import com.dalbevan.activity.MemberActivity;
import com.dalbevan.activity.UpDataActivity;
import com.dalbevan.bean.PM25Logic;
import com.dalbevan.bluetooth.BluetoothLeService;
import com.dalbevan.model.DayPaceInfo;
import com.dalbevan.model.UserInfo;
import com.dalbevan.model.UserSet;
import com.dalbevan.oper.DBOper;
import com.dalbevan.oper.DataConstant;
import com.example.e3code.LoginActivity;
import com.example.e3code.TransparenActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;
import stub.Band;

/** What every job test shares: the app with the backend stand-in and a band nearby. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Tests type PHONE and PASSWORD into the screens, and the backend account registered by
     * useAccount uses the same values.
     */
    static final String MAC = "C4:BE:84:00:E3:01";
    static final String PHONE = "13800138000";
    static final String PASSWORD = "secret1";

    /**
     * All four are replaced in setUpHosts before every test.
     */
    protected Application app;
    protected Backend backend;
    protected Band band;
    protected BluetoothLeService service;

    @Before
    public void setUpHosts() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Backend.start();
        // reset follows start so every test begins from the backend's initial state, whether or
        // not start reused an earlier instance.
        backend.reset();
        // the app keeps these in statics, which outlive one test's application
        setStatic(MainActivity.class, "instance", null);
        setStatic(MemberActivity.class, "mthis", null);
        setStatic(UpDataActivity.class, "mthis", null);
        setStatic(PM25Logic.class, "instance", null);
        setStatic(BluetoothLeService.class, "mBluetoothGatt", null);
        // The tests read 1 as connected and -1 as not connected.
        BluetoothLeService.BLE_STATE = -1;
        // scans that an earlier test's screens left running
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Any callback left registered would still receive the band's advertisements in this test.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            adapter.stopLeScan(scan);
        }
        // The band must exist before the service or any screen starts scanning.
        band = Band.install(app, MAC);
        // Android creates the service for bindService; Robolectric is told which one to hand out
        service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(null));
    }

    /** Hands the requests that the app sent with startService to the service, as Android would. */
    protected void deliverServiceStarts() {
        // Drains the started-service queue until it returns null. Intents for other services are
        // consumed and dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(BluetoothLeService.class.getName())) {
                service.onStartCommand(i, 0, 0);
            }
        }
        idle();
    }

    /**
     * Works on private static fields. The null receiver is what makes set() target the static. A
     * wrong name throws NoSuchFieldException and fails setup.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts a screen as the app would, and lets it settle. */
    protected <T extends Activity> T start(Class<T> type) {
        // Builds an explicit intent, so next() and nextStarted() can later resolve the class from
        // its component.
        return start(type, new Intent(app, type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume, and idle() then runs anything those callbacks
        // posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Follows the next screen the app started. */
    protected Activity next() throws Exception {
        // Consumes the queued intent, so the same start is not followed twice. The intent must
        // name a component for Class.forName to work.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The simple class name of the next screen the app started (the action for an implicit intent). */
    protected String nextStarted() {
        // Consumes the intent. It returns null when nothing was started and the action for an
        // implicit intent; otherwise it cuts after the last dot, e.g.
        // "com.dalbevan.activity.MainActivity" becomes "MainActivity".
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return intent == null ? null : intent.getAction();
        }
        String name = intent.getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    protected static void idle() {
        // Runs the tasks that are due now without moving the looper clock; idleFor advances the
        // clock so delayed tasks and timeouts fire.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; background work and the servers go on meanwhile. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is 30 seconds of wall time, with a 20 ms real sleep between polls. On timeout
        // the failure message quotes the latest toast, which may be null.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out; the latest toast: " + toast());
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        // Fails with a clear assertion if the id is absent from this screen, rather than a
        // NullPointerException.
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static void assertText(String expected, Activity a, int id) {
        assertEquals(expected, text(a, id));
    }

    protected static String toast() {
        // The newest toast's text, or null if none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(toast());
            }
        });
    }

    /** Presses a button of the dialog that is showing. */
    protected static void dialogButton(int which) {
        // The latest dialog may already be dismissed. The cast fails if it is not an AlertDialog,
        // and getButton returns null for a button the dialog lacks.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        dialog.getButton(which).performClick();
        idle();
    }

    /** Pulls a list down by the given distance and lets go. */
    protected static void pull(View list, float distance) {
        // The touch goes down at y=10, then makes ten moves 10 ms apart, each a tenth further,
        // then lifts at 120 ms. For example, with a distance of 400 the moves run through y=50,
        // 90, …, 410 and the finger lifts at y=410.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + distance * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
        idle();
    }

    /** The offline user (-1), as the guide's "offline" choice leaves it. */
    protected void useOffline() {
        // Marking the app as opened and saving userid -1 is what the offline choice leaves behind.
        // commit() writes synchronously before any screen reads it.
        app.getSharedPreferences("hasOpen", Context.MODE_PRIVATE).edit().putBoolean("hasOpened", true).commit();
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("userid", -1).commit();
        addUserRows(-1);
    }

    /** A logged-in account, as LoginActivity leaves it. */
    protected int useAccount() {
        // Registers on the backend first, so the saved userid is the one the server knows.
        int id = backend.registerUser(PHONE, PASSWORD);
        app.getSharedPreferences("hasOpen", Context.MODE_PRIVATE).edit().putBoolean("hasOpened", true).commit();
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("userid", id).putBoolean("key", true)
                .putString("uid", PHONE).putString("pwd", PASSWORD).commit();
        addUserRows(id);
        return id;
    }

    /**
     * Adds one user-info row and one settings row keyed by the id, which the screens expect to
     * exist for the current user.
     */
    private void addUserRows(int id) {
        DBOper db = new DBOper(app);
        db.open();
        UserInfo info = new UserInfo();
        info.setUSER_ID(id);
        db.saveObject(DataConstant.TABLE_USER_IMFORMATION, info);
        UserSet set = new UserSet();
        set.setUSER_ID(id);
        db.saveObject(DataConstant.TABLE_SET, set);
        db.close();
    }

    /**
     * Computed once when the class loads, in the yyyy-MM-dd form used as the day key in the
     * database.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /** Stores today's hourly steps, hour h having 10*h steps, as a sync would. */
    void storeToday(int userId) {
        DBOper db = new DBOper(app);
        db.open();
        // Stores 24 rows, hours 0 to 23, for a day total of 10 × (0 + … + 23) = 2760.
        for (int h = 0; h < 24; h++) {
            DayPaceInfo info = new DayPaceInfo();
            info.setUSER_ID(userId);
            info.setPACE_DATA(TODAY);
            info.setPACE_HOURS(h);
            info.setPACE_TOTLEWALK(10 * h);
            db.saveObject(DataConstant.TABLE_EVERY_PACE, info);
        }
        db.close();
    }

    /** Whether the next screen started is the one named. */
    Callable<Boolean> started(final String screen) {
        return new Callable<Boolean>() {
            // Caches the first intent found. nextStarted() consumes intents, so later polls
            // compare that same intent rather than dropping further ones. While nothing has
            // started, seen stays null and polling continues.
            String seen;

            public Boolean call() {
                seen = seen != null ? seen : nextStarted();
                return screen.equals(seen);
            }
        };
    }

    /** Logs in from LoginActivity and follows the screens up to Main. */
    void logIn(String password) throws Exception {
        // The login leads through MainActivity, then TransparenActivity, then MainActivity again.
        // Each step is awaited because the starts follow server replies.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_user, PHONE);
        type(login, R.id.et_password, password);
        click(login, R.id.bt_login);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowNextIs(MainActivity.class);
            }
        });
        next();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowNextIs(TransparenActivity.class);
            }
        });
        next();
        waitFor(started("MainActivity"));
    }

    boolean shadowNextIs(Class<?> type) {
        // peek leaves the intent queued, so next() can still follow it afterwards.
        android.content.Intent i = org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity();
        return i != null && i.getComponent().getClassName().equals(type.getName());
    }

    /** Binds the band, starts Main and waits until the app has connected to it. */
    protected MainActivity connectBand() throws Exception {
        // The MAC has to be in the database before Main starts, so that Main has a band to connect
        // to.
        bindBand();
        MainActivity main = start(MainActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return BluetoothLeService.BLE_STATE == 1;
            }
        });
        return main;
    }

    /** Binds the band to the current user in the app's database. */
    protected void bindBand() {
        DBOper db = new DBOper(app);
        db.open();
        // Writes the MAC for the user selected in the app's preferences, so useOffline or
        // useAccount must run first.
        db.setMac(MAC);
        db.close();
    }

    protected static void assertText(String expected, View root, int id) {
        assertEquals(expected, text(root, id));
    }
}
