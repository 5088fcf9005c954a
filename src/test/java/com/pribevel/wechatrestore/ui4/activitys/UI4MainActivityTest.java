/*
 * Checks that tapping the third child of alphaIndicator moves the ViewPager from page 0 to page 2
 * and moves the selected state from the first tab to the third, so tab position and page index
 * line up.
 */
package com.pribevel.wechatrestore.ui4.activitys;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.file.pengdeha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UI4MainActivityTest {

    @Test
    public void tabTapShowsItsPage() {
        UI4MainActivity activity = Robolectric.setupActivity(UI4MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        ViewGroup tabs = activity.findViewById(R.id.alphaIndicator);
        // The screen has to open on the first page for the change to page 2 to prove anything.
        assertEquals(0, pager.getCurrentItem());

        tabs.getChildAt(2).performClick();

        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
        assertTrue(!tabs.getChildAt(0).isSelected());
    }
}
