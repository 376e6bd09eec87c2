/*
 * Builds the product screen with Robolectric directly, without the shared test base. It checks the
 * title text, the three-page pager, and that the title's back image finishes the activity.
 */
package com.LorroVio.E3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dalbevan.activity.ProductActivity;
import com.dalbevan.customview.E3Title;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    @Test
    public void productPagesShowThreePagesAndBackCloses() {
        // setup() runs create, start and resume, so the views exist before they are read.
        ActivityController<ProductActivity> c = Robolectric.buildActivity(ProductActivity.class).setup();
        ProductActivity a = c.get();
        E3Title title = (E3Title) a.findViewById(R.id.eTitle1);
        assertEquals("Products", ((TextView) title.getmTitle()).getText().toString());
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Idling the main looper lets the page change settle before the current item is checked.
        shadowOf(a.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        title.getmBackImg().performClick();
        assertTrue(a.isFinishing());
    }
}
