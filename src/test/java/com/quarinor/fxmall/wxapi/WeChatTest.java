/*
 * Robolectric tests of the WeChat entry activities and the WeChat refresh broadcast. A pay
 * response handed to WXPayEntryActivity must be rebroadcast locally on PAY_ACTION with type
 * "weixin" and its errCode, and the activity must finish. A message from WeChat given to
 * WXEntryActivity must start MainActivity. A package-scoped broadcast of the WeChat SDK refresh
 * action must make the app try to register with WeChat, which is seen only through the SDK's log
 * tag.
 */
package com.quarinor.fxmall.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.quarinor.fxmall.ShopTestBase;
import com.quarinor.fxmall.view.MainActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import cn.sharesdk.wechat.utils.WXMediaMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class WeChatTest extends ShopTestBase {

    @Test
    public void payResponseIsBroadcastWithItsErrCodeAndClosesTheEntry() {
        List<Intent> results = new ArrayList<>();
        // The local receiver is registered before the entry activity exists, so no broadcast can
        // be missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter(WXPayEntryActivity.PAY_ACTION));
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        // -2 together with "cancel" stands for a cancelled payment. getIntExtra falls back to 0,
        // so a missing extra could not pass for -2.
        resp.errCode = -2;
        resp.errStr = "cancel";
        entry.onResp(resp);
        // LocalBroadcastManager.sendBroadcast delivers through a main-thread handler, so the
        // looper must run before results holds anything.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals("weixin", results.get(0).getStringExtra("type"));
        assertEquals(-2, results.get(0).getIntExtra("errCode", 0));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aMessageFromWeChatOpensTheApp() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onGetMessageFromWXReq(new WXMediaMessage());
        // started() lists the started activities' class names. The first must be MainActivity.
        assertEquals(MainActivity.class.getName(), started(entry).get(0));
    }

    @Test
    public void appRegisterAsksWeChatToRegisterTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to this app, so only its own receiver for WeChat's
        // refresh action reacts.
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP").setPackage(app.getPackageName()));
        // Registration happens after the broadcast is delivered, so the test waits until the SDK
        // tag has logged something.
        await(() -> !ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").isEmpty());
        // No WeChat app here, so its answer is the unpaid one: the registration is refused.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.contains("register app failed")));
    }
}
