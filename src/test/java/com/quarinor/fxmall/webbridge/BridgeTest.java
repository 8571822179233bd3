/*
 * Robolectric tests of the web page bridge. Before each test a WebViewActivity is opened on
 * "/goods.html", and the test is registered on the default EventBus. Each test calls a bridge
 * action by name through callFromPage, with a JSON string or null as data. It then checks what
 * that action did: the activity it started, the result code and extras, whether the page finishes,
 * the URL last loaded, the answer sent back to the page, or the events collected here. Trust-login
 * tests give the Wechat platform an account through the ShareSDK stub and always remove it again.
 */
package com.quarinor.fxmall.webbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;

import com.quarinor.fxmall.R;
import com.quarinor.fxmall.ShopTestBase;
import com.quarinor.fxmall.event.RefreshEvent;
import com.quarinor.fxmall.event.UrlEvent;
import com.quarinor.fxmall.view.MainActivity;
import com.quarinor.fxmall.view.WebViewActivity;
import com.quarinor.fxmall.view.views.X5WebView;

import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BridgeTest extends ShopTestBase {
    /**
     * Collects, in posting order, the type of each RefreshEvent and the URL of each UrlEvent. A
     * test that expects a single kind of event reads the whole list.
     */
    private final List<Object> events = new ArrayList<>();
    private WebViewActivity page;
    private X5WebView web;

    @Subscribe
    public void onRefresh(RefreshEvent event) {
        // Records only the type int, so a full refresh reads as [0, 1, 2, 3].
        events.add(event.getType());
    }

    @Subscribe
    public void onUrl(UrlEvent event) {
        events.add(event.getUrl());
    }

    @Before
    public void openGoodsPage() {
        page = openPage("{\"url\":\"/goods.html\",\"present\":\"NO\"}");
        web = webOf(page);
        // EventBus.getDefault() is one instance for the whole process. Registering here and
        // unregistering in @After keeps one test's instance from receiving another test's events.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void pushOpensThePageWithItsData() {
        String data = "{\"url\":\"/detail.html\",\"present\":\"YES\"}";
        callFromPage(web, "push", data);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The data string is passed on as the "data" extra unchanged, "present" included.
        assertEquals(data, opened.getStringExtra("data"));
    }

    @Test
    public void switchToTheListClosesThePageAndToATabSelectsIt() {
        MainActivity main = openMain();
        WebViewActivity other = openPage("{\"url\":\"/other.html\"}");
        // "list" only finishes the page that called it. The goods page stays open.
        callFromPage(webOf(other), "switch", "list");
        assertTrue(other.isFinishing());
        assertFalse(page.isFinishing());
        // "member" finishes the calling page and selects navigation_mine in main.
        callFromPage(web, "switch", "member");
        assertTrue(page.isFinishing());
        assertEquals(R.id.navigation_mine, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void backWithAUrlHandsItToThePreviousPage() {
        callFromPage(web, "back", "{\"url\":\"/cart.html\"}");
        // The URL goes back to the previous page under "urlLoadAgain", with the URL result code.
        assertEquals(JsBridgeHandler.Companion.getResultUrlCode(), shadowOf(page).getResultCode());
        assertEquals("/cart.html", shadowOf(page).getResultIntent().getStringExtra("urlLoadAgain"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void backWithRefreshPreviouspageAsksForARefresh() {
        // The flag is the string "true". It yields the refresh result code instead of the URL one.
        callFromPage(web, "back", "{\"refreshPreviouspage\":\"true\"}");
        assertEquals(JsBridgeHandler.Companion.getResultRefreshCode(), shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void withNoDataBackClosesThePageWhilePushTrustLoginAndSwitchDoNothing() {
        callFromPage(web, "push", null);
        callFromPage(web, "trustLogin", null);
        callFromPage(web, "switch", null);
        assertFalse(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
        // goods.html is still the last load, so none of the three calls navigated.
        assertEquals(host() + "/goods.html", web(web).getLastLoadedUrl());
        callFromPage(web, "back", null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void trustLoginEndsInTheCallbackWithTokenAndOpenidOnlyWithAnAccount() {
        String login = "{\"callback\":\"/index.php/member/oauth\",\"channel\":\"wechat\"}";
        // Wechat has no account yet, so the stub's authorize reports an error. The page must load
        // nothing new.
        callFromPage(web, "trustLogin", login);
        assertEquals(host() + "/goods.html", web(web).getLastLoadedUrl());
        ShareSDK.setAccount("Wechat", "tok1", "open1");
        try {
            callFromPage(web, "trustLogin", login);
        } finally {
            // ShareSDK platforms are static, so the account is removed even on failure. Otherwise
            // it would leak into later tests.
            ShareSDK.setAccount("Wechat", null, null);
        }
        // Worked through, the callback "/index.php/member/oauth" loses its "/index.php" prefix and
        // is put after host(). The stub's token becomes access_token, and its user id becomes
        // openid. The same URL must be loaded and also answered to the page.
        String expected = host() + "/member/oauth?access_token=tok1&openid=open1";
        assertEquals(expected, web(web).getLastLoadedUrl());
        assertEquals(expected, answer(web));
    }

    @Test
    public void trustLoginToAnotherHostIsIgnored() {
        ShareSDK.setAccount("Wechat", "tok1", "open1");
        try {
            callFromPage(web, "trustLogin", "{\"callback\":\"@evil.example/x\",\"channel\":\"wechat\"}");
        } finally {
            ShareSDK.setAccount("Wechat", null, null);
        }
        assertEquals(host() + "/goods.html", web(web).getLastLoadedUrl());
    }

    @Test
    public void shareOpensTheShareSheetWithTheTextAndLink() {
        callFromPage(web, "share", "{\"title\":\"Tea\",\"desc\":\"Green tea\",\"icon\":\"/t.png\",\"url\":\"" + host() + "/tea.html\"}");
        // The share sheet is an ACTION_CHOOSER wrapping a send intent. The subject is the title,
        // and the text is the desc and the url joined by a newline. The icon is not checked.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Tea", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Green tea\n" + host() + "/tea.html", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void loginsuccessRefreshesEveryTabAndClosesThePage() {
        callFromPage(web, "loginsuccess", null);
        // One RefreshEvent per tab type, 0 to 3 in order. The page also returns the refresh result
        // code and closes.
        assertEquals(List.of(0, 1, 2, 3), events);
        assertEquals(JsBridgeHandler.Companion.getResultRefreshCode(), shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void logoutsuccessRefreshesEveryTab() {
        callFromPage(web, "logoutsuccess", null);
        assertEquals(List.of(0, 1, 2, 3), events);
    }

    @Test
    public void addcartPostsThePagesUrl() {
        callFromPage(web, "addcart", null);
        // The posted URL is the page's own "/goods.html", kept relative as it was given in the
        // data.
        assertEquals(List.of("/goods.html"), events);
    }

    @Test
    public void hidebackIsAnsweredTrue() {
        MainActivity main = openMain();
        // hideback is called from the home tab's web view inside MainActivity, not from the goods
        // page.
        X5WebView home = webOf(tab(main, "home"));
        callFromPage(home, "hideback", null);
        assertEquals(true, answer(home));
    }
}
