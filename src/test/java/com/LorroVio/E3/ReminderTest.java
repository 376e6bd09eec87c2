package com.LorroVio.E3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.dalbevan.activity.PmActivity;
import com.dalbevan.activity.RemindingActivity;
import com.dalbevan.bean.Common;
import com.dalbevan.bluetooth.BluetoothLeService;
import com.dalbevan.customview.E3Title;

import java.util.Calendar;
import java.util.concurrent.Callable;

import kankan.wheel.widget.WheelView;

import org.junit.Test;

/** Jobs 16 and 17: the PM2.5 and call reminder windows, and the band's lights inside them. */
public class ReminderTest extends AppTest {

    final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

    /** Drags a wheel up by the given number of items, whose text is textSp high. */
    static void spin(Activity a, int id, int items, int textSp) {
        WheelView wheel = (WheelView) a.findViewById(id);
        float item = 1.5f * textSp * a.getResources().getDisplayMetrics().scaledDensity;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400 - item * items / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400 - item * items, 0));
        idle();
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    static void back(Activity a) {
        ((E3Title) a.findViewById(R.id.eTitle1)).getmBackImg().performClick();
        idle();
    }

    static String hh(int h) {
        return (h < 10 ? "0" : "") + h;
    }

    void requestPm() {
        Intent request = new Intent(app, BluetoothLeService.class).setAction("REQUEST_PM");
        service.onStartCommand(request, 0, 0);
    }

    @Test
    public void pmWindowIsSavedAndTheScheduledCheckLightsTheBandOnlyInsideIt() throws Exception {
        useAccount();
        connectBand();
        PmActivity pm = start(PmActivity.class);
        tap(pm.findViewById(R.id.mySlipSwitch1_pm));
        assertEquals(View.GONE, pm.findViewById(R.id.wv_one_pm).getVisibility());
        assertText("Air-quality alert is off", pm, R.id.tv_timelong_pm);
        tap(pm.findViewById(R.id.mySlipSwitch1_pm));
        spin(pm, R.id.wv_one_pm, hour, 20);
        back(pm);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return backend.user(PHONE).windows.containsKey("pmSetting");
            }
        });
        assertArrayEquals(new int[] { hour, hour + 1, 0 }, backend.user(PHONE).windows.get("pmSetting"));

        // the window comes back on the wheels
        pm = start(PmActivity.class);
        assertEquals(hour, ((WheelView) pm.findViewById(R.id.wv_one_pm)).getCurrentItem());
        assertText("Alert time: " + hh(hour) + ":00 —— " + hh(hour + 1) + ":00", pm, R.id.tv_timelong_pm);

        // the locate service's city, then the scheduled request
        app.sendBroadcast(new Intent(Common.LOCATION_ACTION).putExtra(Common.LOCATION, "Fuzhou"));
        idle();
        backend.setCityPm("Fuzhou", 90);
        requestPm();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return band.pmLight;
            }
        });

        band.pmLight = false;
        int outside = (hour + 1) % 24;
        app.getSharedPreferences("pm", Context.MODE_PRIVATE).edit().putInt("beginTime", outside)
                .putInt("endTime", outside + 1).commit();
        int commands = band.commands.size();
        requestPm();
        Thread.sleep(300);
        idle();
        assertFalse(band.pmLight);
        assertEquals(commands, band.commands.size());
    }

    void ring() {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idle();
    }

    @Test
    public void callReminderWindowIsSavedAndACallLightsTheBandOnlyInsideIt() throws Exception {
        useAccount();
        connectBand();
        RemindingActivity remind = start(RemindingActivity.class);
        spin(remind, R.id.wv_one_remind, hour, 20);
        back(remind);
        waitForToast("Reminder saved");
        assertArrayEquals(new int[] { hour, hour + 1, 0 }, backend.user(PHONE).windows.get("callSetting"));
        assertEquals(hour, app.getSharedPreferences("remind", 0).getInt("beginTime", -1));
        assertEquals(hour + 1, app.getSharedPreferences("remind", 0).getInt("endTime", -1));
        ring();
        assertTrue(band.callLight);

        band.callLight = false;
        remind = start(RemindingActivity.class);
        spin(remind, R.id.wv_one_remind, 1, 20);
        back(remind);
        ring();
        assertFalse(band.callLight);
    }

    @Test
    public void withoutANetworkTheCallWindowIsKeptAndASecondBackLeaves() {
        useAccount();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        RemindingActivity remind = start(RemindingActivity.class);
        spin(remind, R.id.wv_one_remind, 2, 20);
        back(remind);
        assertEquals("Network unavailable", toast());
        assertFalse(remind.isFinishing());
        assertEquals(2, app.getSharedPreferences("remind", 0).getInt("beginTime", -1));
        back(remind);
        assertTrue(remind.isFinishing());
    }

    @Test
    public void aLocaleChangeAsksTheServiceForTheCity() {
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        idle();
        Intent request = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
        assertEquals("COARSE_LOCATION", request.getAction());
        service.onStartCommand(request, 0, 0);
        assertEquals("com.dalbevan.bean.LocateService",
                org.robolectric.Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
