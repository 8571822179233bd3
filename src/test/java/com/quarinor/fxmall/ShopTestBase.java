/*
 * Common harness for the Robolectric tests. The stub shop server is kept in a static field,
 * started by the first test and reused afterwards. Before every test the app's server setting is
 * pointed back at it. Tests open screens with openMain, openPage or startPage and reach tabs and
 * web views with tab and webOf. They talk to a page's JavaScript bridge with callFromPage, read
 * the reply with answer, and list started activities with started. Because answers come from
 * another thread, helpers idle the main looper before anything is checked.
 */
package com.quarinor.fxmall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gzsll.jsbridge.WVJBWebView;
import com.orhanobut.hawk.Hawk;
import com.quarinor.fxmall.view.MainActivity;
import com.quarinor.fxmall.view.WebViewActivity;
import com.quarinor.fxmall.view.views.X5WebView;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import shopserver.ShopServer;

/**
 * Runs each test against the stub shop server, with the app's server setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    /**
     * Nothing here stops it; once started it serves every later test that sees this field.
     */
    protected static ShopServer server;

    @Before
    public void pointAtServer() throws Exception {
        // Start only once; ShopServer.start is given port 0, and the address actually used is read
        // back later through url().
        if (server == null) {
            server = ShopServer.start(0, Paths.get("stubs/shopserver/settings.properties"));
        }
        // Set before every test, not just after starting, because a test such as LaunchTest points
        // the property elsewhere and the next test must see the stub again.
        System.setProperty("fxmall.server", server.url());
    }

    /** The server's address without the trailing slash, as it sends it for the host. */
    protected static String host() {
        // Drops the last character and assumes url() ends in "/"; a url() ending in ":8080/" gives
        // a host ending in ":8080".
        return server.url().substring(0, server.url().length() - 1);
    }

    /** Idles the main looper until the condition holds (answers come from the server's thread). */
    public static void await(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time, polled every 20 ms, so a condition that
        // never holds fails after at most about 500 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs the queued main-thread work first, so callbacks posted from the server's thread
            // are delivered before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError, so the test fails instead of the
                // interrupt being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /** MainActivity started as the launcher, once its home tab shows its page. */
    protected static MainActivity openMain() {
        // setup runs the full start-up lifecycle, but the home tab's fragment and its view appear
        // asynchronously, so both are awaited.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> tab(main, "home") != null && tab(main, "home").getView() != null);
        return main;
    }

    /** Taps a bottom-navigation item, as a person selects a tab. */
    protected static void select(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        // Idled so that work the selection posts to the main thread has run before the caller
        // looks a tab up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks a tab up by fragment tag, such as "home", "cart" or "mine"; returns null while no
     * fragment with that tag has been added.
     */
    protected static Fragment tab(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected static X5WebView webOf(Fragment fragment) {
        return fragment.getView().findViewById(R.id.mX5WebView);
    }

    /** WebViewActivity opened on the page data, as "push" opens it once the launch stored the host. */
    protected static WebViewActivity openPage(String data) {
        return startPage(data).get();
    }

    /** The controller of the page that openPage opens, to take it through its lifecycle. */
    protected static ActivityController<WebViewActivity> startPage(String data) {
        // Stores the stub host, without its trailing slash, under hostUrl first, so a relative url
        // such as /goods.html in data resolves to host() + "/goods.html".
        Hawk.put("hostUrl", host());
        // data is the JSON description of the page, for example {"url":"/goods.html"}, passed as
        // the "data" extra.
        Intent intent = new Intent().putExtra("data", data);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    protected static X5WebView webOf(Activity activity) {
        return activity.findViewById(R.id.mX5WebView);
    }

    public static ShadowWebView web(X5WebView view) {
        // The cast requires getView to yield a platform WebView, whose Robolectric shadow records
        // loads, reloads, history calls, evaluated scripts and JavaScript interfaces.
        return shadowOf((WebView) view.getView());
    }

    /** A page's call to an app handler, made through the JavaScript interface of the bridge. */
    protected static void callFromPage(X5WebView view, String handler, Object data) {
        // The message carries handlerName, data and a fixed callbackId, so the handler has a
        // callback to answer through.
        JSONObject message = new JSONObject();
        message.put("handlerName", handler);
        message.put("data", data);
        message.put("callbackId", "cb1");
        // Calls notice on the object registered under the bridge's interface name, as page script
        // would, then idles so that the handler's main-thread work completes.
        Object bridge = web(view).getJavascriptInterface(WVJBWebView.INTERFACE_NAME);
        ((WVJBWebView.JsInterface) bridge).notice(message.toJSONString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data of the bridge's last answer to the page; null when the last script was none. */
    protected static Object answer(X5WebView view) {
        // Only the last evaluated script is read, so an answer is lost once any later script has
        // been evaluated.
        String js = web(view).getLastEvaluatedJavascript();
        if (js == null || !js.startsWith(WVJBWebView.DISPATCH_FUNCTION)) {
            return null;
        }
        // Skips DISPATCH_FUNCTION plus one character and drops the final character; for a script
        // F(M), where F is the dispatch function, only the JSON message M remains.
        JSONObject message = JSON.parseObject(js.substring(WVJBWebView.DISPATCH_FUNCTION.length() + 1, js.length() - 1));
        // A message without responseData also gives null.
        return message.get("responseData");
    }

    /** The classes (or actions) of the activities that the activity started, in order. */
    public static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        // Each getNextStartedActivity call removes the intent it returns, so this drains the
        // record, and a second call sees only newer starts.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Each name is inserted at the front, reversing the order in which
            // getNextStartedActivity yields them; an intent with no component, such as a
            // permission request, is named by its action.
            names.add(0, i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }
}
