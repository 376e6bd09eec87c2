package com.LorroVio.E3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RadioGroup;

import com.dalbevan.activity.GoalActivity;
import com.dalbevan.activity.PersonalActivity;
import com.dalbevan.oper.DBOper;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 14 and 15: the daily goal, personal info with the head image, and logging out. */
public class ProfileTest extends AppTest {

    int localGoal() {
        DBOper db = new DBOper(app);
        db.open();
        int goal = db.getGoal();
        db.close();
        return goal;
    }

    @Test
    public void goalIsSavedOnTheServerAndLocally() throws Exception {
        useAccount();
        GoalActivity goal = start(GoalActivity.class);
        // from 10000 down to 0, then up to 8500
        ReminderTest.spin(goal, R.id.wv_goal_1, 9, 70);
        ReminderTest.back(goal);
        assertEquals("The goal must be at least 1000 steps", toast());
        ReminderTest.spin(goal, R.id.wv_goal_2, 8, 70);
        ReminderTest.spin(goal, R.id.wv_goal_3, 5, 70);
        ReminderTest.back(goal);
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return localGoal() == 8500;
            }
        });
        assertEquals(8500, backend.user(PHONE).targetWalk);
    }

    @Test
    public void personalInfoWithNoHeightWeightOrStrideCanBeLeft() {
        useOffline();
        DBOper db = new DBOper(app);
        db.open();
        db.setHeight(0);
        db.setWeight(0);
        db.setStepLone(0);
        db.close();
        PersonalActivity personal = start(PersonalActivity.class);
        assertEquals("", text(personal, R.id.et_height_person));
        ReminderTest.back(personal);
        assertTrue(personal.isFinishing());
    }

    /** Answers the album and crop screens that the head image goes through. */
    static void pickHeadImage(Activity a) {
        ShadowActivity shadow = shadowOf(a);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.MAGENTA);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idle();
        shadowOf(a.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void personalInfoAndHeadImageAreSavedAndRestoredAtTheNextLogin() throws Exception {
        final int id = useAccount();
        PersonalActivity personal = start(PersonalActivity.class);
        type(personal, R.id.et_name_person, "Li Lei");
        type(personal, R.id.et_email_person, "li@example");
        ((RadioGroup) personal.findViewById(R.id.radioGroup1)).check(R.id.woman);
        click(personal, R.id.iv_user_member);
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        pickHeadImage(personal);
        ReminderTest.back(personal);
        assertEquals("Invalid format, please check your input", toast());
        type(personal, R.id.et_email_person, "li@example.com");
        type(personal, R.id.et_height_person, "175");
        ReminderTest.back(personal);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return backend.user(PHONE).headImage != null && "Li Lei".equals(backend.user(PHONE).name);
            }
        });
        assertEquals(1, backend.user(PHONE).sex);
        assertEquals("li@example.com", backend.user(PHONE).email);
        assertEquals(175.0, backend.user(PHONE).height);

        // log out, and everything comes back with the next login
        personal = start(PersonalActivity.class);
        click(personal, R.id.btn_logout);
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(-1, app.getSharedPreferences("login", 0).getInt("userid", 0));
        final File image = new File(app.getFilesDir().getParent(), "user_image_" + id + ".jpg");
        assertTrue(image.delete());
        logIn(PASSWORD);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return image.length() == backend.user(PHONE).headImage.length;
            }
        });
        DBOper db = new DBOper(app);
        db.open();
        assertEquals("Li Lei", db.getUserName());
        assertEquals(175, db.getHeight());
        db.close();
        assertNotNull(android.graphics.BitmapFactory.decodeFile(image.getPath()));
    }
}
