/*
 * Robolectric tests of MainActivity's bottom navigation. Tab fragments are found by tag ("home",
 * "cart", "mine") through helpers in ShopTestBase. A tab is selected by its navigation id, and the
 * last URL loaded into that tab's X5WebView is checked. Links come from the host the tests run
 * against, and later from values stored with Hawk. One test also reaches main from a
 * WebViewActivity page through jumpMain while main is stopped.
 */
package com.quarinor.fxmall.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;

import com.orhanobut.hawk.Hawk;
import com.quarinor.fxmall.R;
import com.quarinor.fxmall.ShopTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TabsTest extends ShopTestBase {

    @Test
    public void cartAndMineAttachOnFirstSelectionAndLoadTheirLinks() {
        MainActivity main = openMain();
        // The cart and mine fragments are not added at launch. They are added only when their tab
        // is first chosen, so both lookups give null here.
        assertNull(tab(main, "cart"));
        assertNull(tab(main, "mine"));
        select(main, R.id.navigation_cart);
        assertTrue(tab(main, "cart").isVisible());
        assertTrue(tab(main, "home").isHidden());
        // The first selection loads host() + "/cart.html", and home stays added but hidden.
        assertEquals(host() + "/cart.html", web(webOf(tab(main, "cart"))).getLastLoadedUrl());
        select(main, R.id.navigation_mine);
        assertTrue(tab(main, "mine").isVisible());
        assertTrue(tab(main, "cart").isHidden());
        assertEquals(host() + "/mine.html", web(webOf(tab(main, "mine"))).getLastLoadedUrl());
    }

    @Test
    public void reselectingATabReloadsItsStoredLink() {
        MainActivity main = openMain();
        select(main, R.id.navigation_cart);
        // The link is changed in Hawk under "cartUrl" while cart is already showing. Selecting
        // cart again must load this stored value, not the first link.
        Hawk.put("cartUrl", host() + "/cart.html?again");
        select(main, R.id.navigation_cart);
        assertEquals(host() + "/cart.html?again", web(webOf(tab(main, "cart"))).getLastLoadedUrl());
        Hawk.put("homeUrl", host() + "/home.html?again");
        // The first selection only switches away from cart. The second is a reselection of home,
        // which must load the value stored under "homeUrl".
        select(main, R.id.navigation_home);
        select(main, R.id.navigation_home);
        assertEquals(host() + "/home.html?again", web(webOf(tab(main, "home"))).getLastLoadedUrl());
    }

    @Test
    public void jumpMainFromAPageSelectsTheTabAndClosesThePage() {
        ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = launch.get();
        // Waits for the home fragment, so the tabs exist before main is stopped.
        await(() -> tab(main, "home") != null);
        // The page covers main, as on a device: main is stopped and its state saved.
        launch.pause().saveInstanceState(new Bundle()).stop();
        WebViewActivity page = openPage("{\"url\":\"/goods.html\"}");
        // Index 2 must select navigation_cart, as asserted below.
        page.jumpMain(2);
        // Runs the work posted to the main looper, so the tab switch and the finish have happened
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(R.id.navigation_cart, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        assertTrue(tab(main, "cart").isVisible());
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity main = openMain();
        // The first back press must leave main open. Only a second press finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
