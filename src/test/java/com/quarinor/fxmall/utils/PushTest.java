/*
 * Checks how the app handles JPush broadcasts. A registration broadcast must leave its ID in Hawk.
 * A custom message carrying event_params.url must make MainActivity start WebViewActivity on that
 * URL, exactly once, even after MainActivity has been recreated. Broadcasts are sent as the push
 * SDK would send them, but restricted to the app's own package. The main looper is idled before
 * each assertion so that receivers have run.
 */
package com.quarinor.fxmall.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.orhanobut.hawk.Hawk;
import com.quarinor.fxmall.ShopTestBase;
import com.quarinor.fxmall.view.MainActivity;
import com.quarinor.fxmall.view.WebViewActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PushTest extends ShopTestBase {

    private static void push(String action, String extra, String value) {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to receivers inside this app, and each broadcast carries one
        // string extra.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(extra, value));
        // Broadcasts are delivered through the main looper, so Hawk and the started record show
        // their effect only after idling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRegistrationBroadcastStoresTheId() {
        push("cn.jpush.android.intent.REGISTRATION", "cn.jpush.android.REGISTRATION_ID", "reg-42");
        assertEquals("reg-42", Hawk.get("RegistrationId"));
    }

    @Test
    public void aCustomMessageReachesMainWhichOpensItsPage() {
        MainActivity main = openMain();
        // Drains the launch's own starts, guide or splash, so the next recorded start is the one
        // the push causes.
        started(main);
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "cn.jpush.android.EXTRA", "{\"event_params\":{\"url\":\"/promo.html\"}}");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The data extra is JSON whose url is the pushed /promo.html, still relative.
        assertEquals("/promo.html", JSONObject.parseObject(opened.getStringExtra("data")).getString("url"));
    }

    @Test
    public void afterMainIsRecreatedAPushedPageOpensOnce() {
        ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate destroys MainActivity and builds a new instance; the push must still start
        // exactly one WebViewActivity afterwards.
        launch.recreate();
        started(launch.get());
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "cn.jpush.android.EXTRA", "{\"event_params\":{\"url\":\"/promo.html\"}}");
        // A list with one name fails both on a duplicate start and on any other start after the
        // drain.
        assertEquals(List.of(WebViewActivity.class.getName()), started(launch.get()));
    }
}
