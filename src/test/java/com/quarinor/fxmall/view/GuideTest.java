/*
 * Checks the first-run guide. It has four pages with radio-button dots that follow the current
 * page, and it shows the enter button only on the last page. Tapping enter stores that the first
 * run is over and finishes the guide. Pressing back instead finishes MainActivity too and leaves
 * the first-run flag as it was.
 */
package com.quarinor.fxmall.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.orhanobut.hawk.Hawk;
import com.quarinor.fxmall.R;
import com.quarinor.fxmall.ShopTestBase;
import com.quarinor.fxmall.view.cpa.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideTest extends ShopTestBase {

    @Test
    public void enterShowsOnTheLastOfFourPagesAndStoresTheFirstRun() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.view_pager);
        View enter = guide.findViewById(R.id.btn_enter);
        RadioGroup dots = guide.findViewById(R.id.radioGroup);
        // Four pages, indexed 0 to 3, so index 3 is the last.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Idled so the page-change callback has updated the button and the dots before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, enter.getVisibility());
        // The checked dot is the radio button at the same index as the page.
        assertEquals(dots.getChildAt(2).getId(), dots.getCheckedRadioButtonId());
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        // isFirst reads as true when absent, so false here shows that enter stored it.
        assertFalse(Hawk.get("isFirst", true));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void backLeavesTheApp() {
        // MainActivity is built first, so that back on the guide can be seen to finish it as well.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.onBackPressed();
        assertTrue(main.isFinishing());
        // Back must leave isFirst true, so the next launch opens the guide again rather than the
        // splash.
        assertTrue(Hawk.get("isFirst", true));
    }
}
