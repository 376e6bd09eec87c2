/*
 * Robolectric tests for the account screens: registering by phone, registering with email plus an
 * SMS code, logging in, and resetting the password. Each test types into fields and clicks through
 * the AppTest helpers, then waits for toasts, dialogs or the next screen. It checks the results in
 * three places: the Backend's users and sent SMS, the "login" shared preferences, and the app's
 * database and files. Server round trips run in the background, so a toast that comes back from
 * the server is awaited with waitForToast. A toast from a local check is read straight after
 * submit.
 */
package com.LorroVio.E3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.dalbevan.activity.MainActivity;
import com.dalbevan.customview.E3Title;
import com.dalbevan.oper.DBOper;
import com.example.e3code.LoginActivity;
import com.example.e3code.RegistEmailActivity;

import java.io.File;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.junit.Test;

import stub.Backend;

/** Jobs 3 to 6: registering, logging in with the account restored, and resetting the password. */
public class AccountTest extends AppTest {

    /**
     * The screens submit through the save button of their E3Title bar rather than a plain button.
     * idle() lets the click handler run before any assertion.
     */
    static void submit(Activity a) {
        ((E3Title) a.findViewById(R.id.eTitle1)).getmSave().performClick();
        idle();
    }

    /** The code in the last SMS the gateway stand-in sent. */
    String smsCode() {
        // sms.get(-1) throws if no SMS has been sent yet, so callers first wait until one is
        // recorded.
        List<String> sms = backend.sentSms();
        String last = sms.get(sms.size() - 1);
        // The code is taken to be the last six characters of the newest message, e.g. a text
        // ending "…482913" gives "482913".
        return last.substring(last.length() - 6);
    }

    /**
     * Every registration and reset screen uses these same three field ids.
     */
    void fillAccount(Activity a, String password, String confirm) {
        type(a, R.id.et_rg_user, PHONE);
        type(a, R.id.et_rg_password, password);
        type(a, R.id.confirm_ps, confirm);
    }

    @Test
    public void registerWithPhoneAndPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_user, PHONE);
        click(login, R.id.bt_regist);
        // The phone typed on the login screen must be carried over into the registration screen.
        Activity regist = next();
        assertText(PHONE, regist, R.id.et_rg_user);
        // "abc" has 3 characters, under the 6-character minimum, so the toast appears without any
        // server call.
        fillAccount(regist, "abc", "abc");
        submit(regist);
        assertEquals("Password must be at least 6 characters", toast());
        fillAccount(regist, PASSWORD, PASSWORD);
        submit(regist);
        // On this dialog the negative button is the one that goes ahead with registration.
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        waitFor(started("MainActivity"));
        assertNotNull(backend.user(PHONE));
        // The stored userid must equal the id the backend assigned; the default of -1 makes the
        // assertion fail if nothing was saved.
        assertEquals(backend.user(PHONE).id, app.getSharedPreferences("login", 0).getInt("userid", -1));
    }

    @Test
    public void aRegisteredNumberCantRegisterAgain() throws Exception {
        backend.registerUser(PHONE, PASSWORD);
        Activity regist = start(com.example.e3code.RegistActivity.class);
        fillAccount(regist, "another1", "another1");
        submit(regist);
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        waitForToast("This number is already registered");
        // The original password surviving shows the second attempt did not overwrite the account.
        assertEquals(PASSWORD, backend.user(PHONE).password);
    }

    @Test
    public void registerWithEmailAndTheSmsCode() throws Exception {
        RegistEmailActivity regist = start(RegistEmailActivity.class);
        fillAccount(regist, PASSWORD, PASSWORD);
        type(regist, R.id.et_rg_email, "li@example.com");
        click(regist, R.id.bt_code);
        waitForToast("Verification code sent");
        // Five digits can never match the six-digit code, so this is rejected locally and the
        // toast is read at once.
        type(regist, R.id.et_codeString, "12345");
        submit(regist);
        assertEquals("Wrong verification code", toast());
        String code = smsCode();
        // Picks a six-digit value that surely differs from the real code. This wrong code reaches
        // the check that comes back asynchronously, hence waitForToast below.
        type(regist, R.id.et_codeString, code.equals("000000") ? "111111" : "000000");
        submit(regist);
        waitForToast("Wrong verification code");
        // Neither failed attempt may create the account.
        assertNull(backend.user(PHONE));

        click(regist, R.id.bt_code);
        // Waiting for the second SMS makes the later smsCode() read the newer code, not the first
        // one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return backend.sentSms().size() == 2;
            }
        });
        // the code was asked for twice; the SMS that arrives ends the listening without a crash
        app.sendBroadcast(new android.content.Intent("android.provider.Telephony.SMS_RECEIVED"));
        idle();
        // Only the latest code is expected to be accepted.
        type(regist, R.id.et_codeString, smsCode());
        submit(regist);
        waitFor(started("MainActivity"));
        assertEquals("li@example.com", backend.user(PHONE).email);
    }

    @Test
    public void numbersFrom14x17xAnd18xGetACode() throws Exception {
        RegistEmailActivity regist = start(RegistEmailActivity.class);
        fillAccount(regist, PASSWORD, PASSWORD);
        type(regist, R.id.et_rg_email, "li@example.com");
        // Covers three prefixes. Each one must produce a message to exactly that number; the SMS
        // list is not cleared between iterations, so the check matches the phone text rather than
        // a count.
        for (final String phone : new String[] { "14712345678", "17012345678", "18212345678" }) {
            type(regist, R.id.et_rg_user, phone);
            click(regist, R.id.bt_code);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return backend.sentSms().toString().contains("SMS to " + phone);
                }
            });
        }
    }

    @Test
    public void logInRestoresTheAccountFromTheServer() throws Exception {
        backend.registerUser(PHONE, PASSWORD);
        // The user's fields are set directly on the backend, so logging in has to pull them down
        // into the app.
        Backend.User user = backend.user(PHONE);
        user.name = "Li Lei";
        user.targetWalk = 8000;
        user.historyMaxWalk = 12345;
        user.device = MAC;
        user.headImage = new byte[] { (byte) 0x89, 'P', 'N', 'G' };
        // One day with a single hour: hour 9 holds 1500 steps.
        user.paces.put("2014-10-01", new TreeMap<Integer, Integer>());
        user.paces.get("2014-10-01").put(9, 1500);

        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_user, PHONE);
        // A wrong password must be refused before the correct one is tried.
        type(login, R.id.et_password, "wrong-password");
        click(login, R.id.bt_login);
        waitForToast("Wrong account or password");

        logIn(PASSWORD);
        // The "key" flag in "login" marks a completed login.
        assertTrue(app.getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean("key", false));
        // The network log must be written to the app's internal files directory and not to
        // external storage.
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "netLog.txt").exists());
        assertTrue(new File(app.getFilesDir(), "netLog.txt").exists());
        DBOper db = new DBOper(app);
        db.open();
        assertEquals(8000, db.getGoal());
        assertEquals(12345, db.getHighest());
        assertEquals("Li Lei", db.getUserName());
        assertEquals(MAC, db.getMac());
        // The day total must equal the one seeded hour, 1500.
        assertEquals(1500, db.getDayTotalList("2014-10-01", 1, 0).get(0).TOTAL_TOTLEWALK);
        db.close();
        // The head image is written beside the files directory, named after the user id, in the
        // background. Waiting for 4 bytes matches the four bytes seeded above.
        final File image = new File(app.getFilesDir().getParent(), "user_image_" + user.id + ".jpg");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return image.length() == 4;
            }
        });
    }

    @Test
    public void resetThePasswordWithACodeAndLogInWithIt() throws Exception {
        backend.registerUser(PHONE, PASSWORD);
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget);
        Activity reset = next();
        // An unregistered number must be refused before any SMS is sent.
        type(reset, R.id.et_rg_user, "13900000000");
        click(reset, R.id.bt_code);
        waitForToast("This number is not registered");
        type(reset, R.id.et_rg_user, PHONE);
        click(reset, R.id.bt_code);
        // Exactly one SMS means the unregistered number above got none.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return backend.sentSms().size() == 1;
            }
        });
        type(reset, R.id.et_rg_password, "newsecret");
        // The confirmation differs only in its last character.
        type(reset, R.id.confirm_ps, "newsecre7");
        type(reset, R.id.et_codeString, smsCode());
        submit(reset);
        assertEquals("Passwords do not match", toast());
        // "short" has 5 characters, one under the minimum.
        type(reset, R.id.et_rg_password, "short");
        type(reset, R.id.confirm_ps, "short");
        submit(reset);
        assertEquals("Password must be at least 6 characters", toast());
        type(reset, R.id.et_rg_password, "newsecret");
        type(reset, R.id.confirm_ps, "newsecret");
        submit(reset);
        waitForToast("Password changed");
        assertEquals("newsecret", backend.user(PHONE).password);
        // the app logs in with the new password by itself
        assertTrue(shadowNextIs(MainActivity.class));
        assertTrue(app.getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean("key", false));
        // Clears the queued screen starts so that logIn's shadowNextIs checks see only the intents
        // from the new login.
        org.robolectric.Shadows.shadowOf(app).clearNextStartedActivities();
        logIn("newsecret");
    }
}
