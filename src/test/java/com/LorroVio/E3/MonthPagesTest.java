/*
 * Stores single-hour step rows for the offline user on dates around month ends, then checks that
 * each Month page adds up only the rows of its own month. Positions count months from September
 * 2014 at position 0. The pager's page count and each page's position, label and total can
 * therefore be computed from the calendar.
 */
package com.LorroVio.E3;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;

import com.dalbevan.activity.MainActivity;
import com.dalbevan.model.DayPaceInfo;
import com.dalbevan.oper.DBOper;
import com.dalbevan.oper.DataConstant;

import java.util.Calendar;

import org.junit.Test;

/** The Month pages: one page a month since 2014-09, each holding exactly the days of its month. */
public class MonthPagesTest extends AppTest {

    /**
     * Opens the database for one row only: user id -1, the given date, hour 10, and the given
     * steps.
     */
    void store(String date, int steps) {
        DBOper db = new DBOper(app);
        db.open();
        DayPaceInfo info = new DayPaceInfo();
        info.setUSER_ID(-1);
        info.setPACE_DATA(date);
        info.setPACE_HOURS(10);
        info.setPACE_TOTLEWALK(steps);
        db.saveObject(DataConstant.TABLE_EVERY_PACE, info);
        db.close();
    }

    /** Shows the page of a month and checks its label and total. */
    void assertMonth(MainActivity main, int year, int month, String total) throws Exception {
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("month");
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.pager);
        // Counts months since 2014-09. For example, 2023-12 is (2023 - 2014) * 12 + 12 - 9 = 111,
        // and 2024-02 is 113.
        int position = (year - 2014) * 12 + month - 9;
        pager.setCurrentItem(position);
        waitFor(MainTest.shows(main, "month", position, R.id.tv_step, total));
        // The label is the year and the zero-padded month, as in 2023.12.
        assertEquals(String.format("%d.%02d", year, month), text(MainTest.page(main, "month", position), R.id.tv_time));
    }

    @Test
    public void monthPagesCountFromSeptember2014AndHoldTheirOwnDays() throws Exception {
        useOffline();
        // Each checked month has rows on the neighbouring days on both sides, so a boundary off by
        // one day changes the total.
        store("2023-11-30", 1);
        store("2023-12-01", 10);
        store("2023-12-31", 20);
        store("2024-01-01", 400);
        store("2024-02-29", 3000);
        store("2024-03-01", 50000);
        store("2023-02-28", 600);
        store("2023-03-01", 7000);
        MainActivity main = start(MainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        Calendar now = Calendar.getInstance();
        ViewPager pager = (ViewPager) main.getSupportFragmentManager().findFragmentByTag("month").getView()
                .findViewById(R.id.pager);
        // Calendar.MONTH counts from 0, hence the first + 1. The last + 1 includes the current
        // month, so September 2014 alone would give 1 page.
        assertEquals((now.get(Calendar.YEAR) - 2014) * 12 + now.get(Calendar.MONTH) + 1 - 9 + 1,
                pager.getAdapter().getCount());
        // December across the year end, then February of a leap year and of a common year
        assertMonth(main, 2023, 12, "30");
        assertMonth(main, 2024, 2, "3000");
        assertMonth(main, 2023, 2, "600");
    }
}
