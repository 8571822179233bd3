/*
 * Exercises MainActivity's three web tabs against the stub server. Each test opens MainActivity,
 * selects a tab, takes its X5WebView and then acts as the framework or the page would. It calls
 * the web view's clients, sends bridge messages, posts EventBus events or delivers permission
 * results. What the shadow web view or the started-activity record captured is the outcome
 * checked.
 */
package com.quarinor.fxmall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.quarinor.fxmall.R;
import com.quarinor.fxmall.ShopTestBase;
import com.quarinor.fxmall.event.RefreshEvent;
import com.quarinor.fxmall.event.UrlEvent;
import com.quarinor.fxmall.view.MainActivity;
import com.quarinor.fxmall.view.views.X5WebView;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WebTabsTest extends ShopTestBase {

    @Test
    public void homeRefreshesOnceAfterStartAndReloads() {
        MainActivity main = openMain();
        X5WebView home = webOf(tab(main, "home"));
        // Counted after openMain, so only the reloads from here on are compared.
        int reloads = web(home).getReloadInvocations();
        // Advances the main looper's clock by 100 ms, which runs the tasks due in that time;
        // exactly one more reload is expected among them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(reloads + 1, web(home).getReloadInvocations());
    }

    @Test
    public void aShopPageWithHistoryShowsBackWithItsTitle() {
        MainActivity main = openMain();
        X5WebView home = webOf(tab(main, "home"));
        TextView back = main.findViewById(R.id.tv_back);
        // The shadow reports history, so a page other than the start page can offer going back.
        web(home).setCanGoBack(true);
        // A finish on the server's root address must keep the back button hidden.
        home.getWebViewClient().onPageFinished(home, server.url());
        assertEquals(View.GONE, back.getVisibility());
        // A deeper page under the host, with its received title, must show the back button
        // labelled with that title.
        home.getWebViewClient().onPageFinished(home, host() + "/goods.html");
        home.getWebChromeClient().onReceivedTitle(home, "Goods");
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals("Goods", back.getText().toString());
        // The click must step back in the web view's history, which the shadow counts.
        back.performClick();
        assertEquals(1, web(home).getGoBackInvocations());
    }

    @Test
    public void homeAnswersThePushRegistrationIdOnlyWhenOneIsStored() {
        X5WebView home = webOf(tab(openMain(), "home"));
        // Called with null data; with no RegistrationId in Hawk, the reply carries no data.
        callFromPage(home, "getPushRegistrationId", null);
        assertNull(answer(home));
        // The same key that the registration broadcast in PushTest writes.
        Hawk.put("RegistrationId", "reg-7");
        callFromPage(home, "getPushRegistrationId", null);
        assertEquals("reg-7", answer(home));
    }

    @Test
    public void cartReloadsOnItsRefreshEventAndOnAnotherPagesUrlEvent() {
        MainActivity main = openMain();
        select(main, R.id.navigation_cart);
        X5WebView cart = webOf(tab(main, "cart"));
        // cartUrl is changed after the tab has loaded, so the URL each event loads shows which
        // value it used.
        Hawk.put("cartUrl", host() + "/cart.html?fresh");
        // After RefreshEvent(3) the cart still shows host + "/cart.html", so code 3 does not load
        // the new cartUrl; code 2, posted next, does.
        EventBus.getDefault().post(new RefreshEvent(3));
        assertEquals(host() + "/cart.html", web(cart).getLastLoadedUrl());
        EventBus.getDefault().post(new RefreshEvent(2));
        assertEquals(host() + "/cart.html?fresh", web(cart).getLastLoadedUrl());
        int reloads = web(cart).getReloadInvocations();
        // A UrlEvent naming the cart page itself must cause no reload; one naming any other page,
        // here goods.html, must cause exactly one.
        EventBus.getDefault().post(new UrlEvent(host() + "/cart.html"));
        assertEquals(reloads, web(cart).getReloadInvocations());
        EventBus.getDefault().post(new UrlEvent(host() + "/goods.html"));
        assertEquals(reloads + 1, web(cart).getReloadInvocations());
    }

    @Test
    public void mineCallphoneOpensTheDialerOnceTheCallPermissionIsGranted() {
        // With storage granted, home asks for nothing, so mine's request is the only one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity main = openMain();
        select(main, R.id.navigation_mine);
        X5WebView mine = webOf(tab(main, "mine"));
        // Registers an activity for this exact dial intent, so that resolving it finds a dialer.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(dial, dialer);
        // Drains the starts made during launch, so the next recorded start comes from the calls
        // below.
        started(main);
        // The first call carries no phone; the second carries the number that the dial intent is
        // expected to use.
        callFromPage(mine, "callphone", null);
        callFromPage(mine, "callphone", "{\"phone\":\"10086\"}");
        // Android delivers a runtime permission request as a started activity with action
        // ACTION_REQUEST_PERMISSIONS, so that is what the record holds.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
        // The grant goes straight to the mine fragment, as the framework would deliver it once the
        // user allows the call.
        tab(main, "mine").onRequestPermissionsResult(301, new String[] {"android.permission.CALL_PHONE"}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, opened.getAction());
        assertEquals("tel:10086", opened.getDataString());
    }

    @Test
    public void mineReloadsItsPageOnResume() {
        MainActivity main = openMain();
        select(main, R.id.navigation_mine);
        X5WebView mine = webOf(tab(main, "mine"));
        // Loads another page first, so the reload on resume can be seen to return to mine.html.
        mine.loadUrl(host() + "/elsewhere.html");
        tab(main, "mine").onResume();
        assertTrue(web(mine).getLastLoadedUrl().endsWith("/mine.html"));
    }
}
