/*
 * Covers the suggestion screen with its hidden log list, the share sheets of the Today and Week
 * pages, and the friend screens. Results are checked against what the backend and band objects set
 * up by the inherited helpers record. A content provider registered under the contacts authority
 * serves the phone book that the friend screen uploads. Share sheets are read back from the
 * intents the application started.
 */
package com.LorroVio.E3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;

import com.dalbevan.activity.MainActivity;
import com.dalbevan.activity.SuggestActivity;
import com.dalbevan.bluetooth.BluetoothLeService;
import com.dalbevan.customview.E3Title;
import com.example.e3code.FriendActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 18, 22 and 23: suggestions with the log upload, sharing a page, and friends. */
public class MoreJobsTest extends AppTest {

    @Test
    public void suggestionIsSentAndAHiddenLogIsUploaded() throws Exception {
        useAccount();
        // One line is written through the service's log writer first, so the hidden list has
        // exactly one entry to upload.
        BluetoothLeService.writeFileSdcard("ID:1,DATA:2014-10-01,HOURS:9,TOTLEWALK:1500");
        SuggestActivity suggest = start(SuggestActivity.class);
        // Sending with an empty box is refused by a toast.
        click(suggest, R.id.umeng_fb_send);
        assertEquals("Please enter your feedback", toast());
        type(suggest, R.id.umeng_fb_reply_content, "More colours, please");
        click(suggest, R.id.umeng_fb_send);
        assertEquals("Feedback submitted", toast());

        ListView logs = (ListView) suggest.findViewById(R.id.lst_suggest);
        assertEquals(View.GONE, logs.getVisibility());
        // Ten clicks on the suggestion label reveal the log list, which starts out gone.
        for (int i = 0; i < 10; i++) {
            click(suggest, R.id.tv_suggest);
        }
        assertEquals(View.VISIBLE, logs.getVisibility());
        assertEquals(1, logs.getAdapter().getCount());
        // The long-click listener is called directly with no row view. The upload finishes later,
        // so the test waits for the toast before checking the backend.
        logs.getOnItemLongClickListener().onItemLongClick(logs, null, 0, 0);
        waitForToast("Log uploaded");
        assertTrue(backend.user(PHONE).logs.get(0).contains("TOTLEWALK:1500"));
    }

    /** The share sheets the app opened, as their text. */
    String shared() {
        // Each call consumes one started intent. It expects a chooser wrapping an ACTION_SEND that
        // carries a stream, and returns the text of that send.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void aDayAndAWeekAreSharedWithTheirStepsAndAScreenshot() throws Exception {
        useOffline();
        storeToday(-1);
        MainActivity main = start(MainActivity.class);
        waitFor(MainTest.shows(main, "day", 29, R.id.tv_step, "2610"));
        MainTest.page(main, "day", 29).findViewById(R.id.ib_share_day).performClick();
        assertTrue(shared().startsWith("I walked 2610 steps today, burning "));
        // A click may open only one share sheet, so nothing else is queued after it.
        assertNull("the day page opens one share sheet", shadowOf(app).getNextStartedActivity());

        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitFor(MainTest.shows(main, "week", 3, R.id.tv_total, "2760"));
        MainTest.page(main, "week", 3).findViewById(R.id.ib_share_day).performClick();
        // The week text carries the week total, 2760, which covers all 24 stored hours.
        assertEquals("I walked 2760 steps this week. Come and exercise with me!", shared());
    }

    /** The phone book, with numbers written the ways people write them. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query gets the same three numbers in the NUMBER column, whatever the URI,
         * projection, selection or sort.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
            c.addRow(new Object[] { "+86 139-0013-9000" });
            c.addRow(new Object[] { "021 5555 0100" });
            c.addRow(new Object[] { "138 0013 8000" });
            return c;
        }

        /**
         * The provider is read-only: type, insert, delete and update return null or 0 and change
         * nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void friendsUploadTheContactsListTheRecommendedUsersAndAddOne() throws Exception {
        // Registering the provider under the ContactsContract authority makes the app's contact
        // queries reach PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        useAccount();
        backend.registerUser("13900139000", PASSWORD);
        final int other = backend.registerUser("13800138000", PASSWORD);
        FriendActivity friends = start(FriendActivity.class);
        ((E3Title) friends.findViewById(R.id.eTitle1)).getmSave().performClick();
        Activity add = next();
        ((E3Title) add.findViewById(R.id.eTitle1)).getmSave().performClick();
        final ListView list = (ListView) add.findViewById(R.id.listView1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // The upload keeps the two mobile numbers with the +86 prefix, spaces and dashes stripped,
        // and drops the 021 number. Both mobile numbers are registered, so both come back as rows.
        assertEquals("[13900139000, 13800138000]", backend.user(PHONE).contacts.toString());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("13900139000", text(list.getAdapter().getView(0, null, list), R.id.tv_phone));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("13800138000", text(row, R.id.tv_phone));
        // Adding the second row should send a friend request keyed by that user's id with the text
        // Hello.
        row.findViewById(R.id.btn_add).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !backend.user(PHONE).friendRequests.isEmpty();
            }
        });
        assertEquals("{" + other + "=Hello}", backend.user(PHONE).friendRequests.toString());
    }
}
