/*
 * Checks WebViewActivity, the page screen that is opened with a JSON data extra. The tests cover
 * how it resolves and loads its url, which pages get pull-to-refresh or a back button, and how its
 * web client handles links. They also cover the bridge handlers for WeChat pay, image choosing and
 * the shade, and results returned from child pages. Pages are opened through ShopTestBase, which
 * stores the stub host first. Bridge calls go through callFromPage, and replies are read with
 * answer or from the last evaluated script.
 */
package com.quarinor.fxmall.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quarinor.fxmall.R;
import com.quarinor.fxmall.ShopTestBase;
import com.quarinor.fxmall.view.views.X5WebView;
import com.quarinor.fxmall.webbridge.JsBridgeHandler;
import com.quarinor.fxmall.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PageTest extends ShopTestBase {

    @Test
    public void aRelativeUrlLoadsUnderTheStoredHost() {
        WebViewActivity page = openPage("{\"url\":\"/goods.html\"}");
        assertEquals(host() + "/goods.html", web(webOf(page)).getLastLoadedUrl());
        // A shop page such as goods.html has pull-to-refresh disabled and no back button.
        assertFalse(page.findViewById(R.id.refreshLayout).isEnabled());
        assertEquals(View.GONE, page.findViewById(R.id.tv_back).getVisibility());
    }

    @Test
    public void listPagesRefreshAndOutsidePagesGetABackButton() {
        // psllist.html is expected to allow refresh, and a link on another site gets a back button
        // that finishes the page.
        assertTrue(openPage("{\"url\":\"/psllist.html\"}").findViewById(R.id.refreshLayout).isEnabled());
        WebViewActivity outside = openPage("{\"url\":\"http://www.example.com/a.html\"}");
        assertEquals(View.VISIBLE, outside.findViewById(R.id.tv_back).getVisibility());
        outside.findViewById(R.id.tv_back).performClick();
        assertTrue(outside.isFinishing());
    }

    @Test
    public void anAlipayLinkThatIsNoOrderLoadsAsAPage() {
        X5WebView web = webOf(openPage("{\"url\":\"/order.html\"}"));
        String link = host() + "/alipay-help.html";
        // Returning true stops the web view's default loading, and the client then loads the link
        // in this same view.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, web(web).getLastLoadedUrl());
    }

    @Test
    public void wxpayResultReloadsOnSuccessAndClosesOnCancel() {
        WebViewActivity page = openPage("{\"url\":\"/order.html\"}");
        X5WebView web = webOf(page);
        // After wxpay the page listens for WXPayEntryActivity's local PAY_ACTION broadcast
        // carrying an errCode.
        callFromPage(web, "wxpay", "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}");
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(page);
        int reloads = web(web).getReloadInvocations();
        // errCode 0 must reload the page once and keep it open; errCode -2, sent next, must finish
        // it.
        broadcasts.sendBroadcast(new Intent(WXPayEntryActivity.PAY_ACTION).putExtra("errCode", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reloads + 1, web(web).getReloadInvocations());
        assertFalse(page.isFinishing());
        broadcasts.sendBroadcast(new Intent(WXPayEntryActivity.PAY_ACTION).putExtra("errCode", -2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void wxpayCalledTwiceListensOnceAndStopsWhenThePageIsDestroyed() {
        ActivityController<WebViewActivity> page = startPage("{\"url\":\"/order.html\"}");
        X5WebView web = webOf(page.get());
        // Two wxpay calls must still leave a single listener, so one paid broadcast gives one
        // reload, not two.
        callFromPage(web, "wxpay", "{}");
        callFromPage(web, "wxpay", "{}");
        Intent paid = new Intent(WXPayEntryActivity.PAY_ACTION).putExtra("errCode", 0);
        int reloads = web(web).getReloadInvocations();
        LocalBroadcastManager.getInstance(page.get()).sendBroadcast(paid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reloads + 1, web(web).getReloadInvocations());
        // After destroy the same broadcast must change nothing.
        page.pause().stop().destroy();
        LocalBroadcastManager.getInstance(page.get()).sendBroadcast(paid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reloads + 1, web(web).getReloadInvocations());
    }

    @Test
    public void chooseImageOffersCameraAndGalleryAndAnswersTheCropAsAPngDataUri() {
        WebViewActivity page = openPage("{\"url\":\"/avatar.html\"}");
        X5WebView web = webOf(page);
        callFromPage(web, "chooseImage", null);
        // The picker is the latest dialog and must offer exactly two items.
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, picker.getItems().size());
        Bitmap cropped = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A 4 by 4 bitmap returned under request code 103 must reach the page as a PNG data URI.
        shadowOf(page).callOnActivityResult(103, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertTrue(answer(web).toString().startsWith("data:image/png;base64,iVBORw0KGgo"));
    }

    @Test
    public void showshadeMakesBackCloseTheShadeOnce() {
        WebViewActivity page = openPage("{\"url\":\"/goods.html\"}");
        callFromPage(webOf(page), "showshade", null);
        // The first back after showshade sends closeshade to the page instead of leaving; only the
        // second back finishes.
        page.onBackPressed();
        assertTrue(web(webOf(page)).getLastEvaluatedJavascript().contains("\"handlerName\":\"closeshade\""));
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aChildPagesResultLoadsItsUrlOrRefreshes() {
        WebViewActivity page = openPage("{\"url\":\"/goods.html\"}");
        X5WebView web = webOf(page);
        // A child page's result with the URL result code and urlLoadAgain makes this page load
        // that path under the host; the refresh result code, sent next, reloads once.
        shadowOf(page).callOnActivityResult(JsBridgeHandler.Companion.getRequestCode(), JsBridgeHandler.Companion.getResultUrlCode(),
                new Intent().putExtra("urlLoadAgain", "/cart.html"));
        assertEquals(host() + "/cart.html", web(web).getLastLoadedUrl());
        int reloads = web(web).getReloadInvocations();
        shadowOf(page).callOnActivityResult(JsBridgeHandler.Companion.getRequestCode(), JsBridgeHandler.Companion.getResultRefreshCode(), null);
        assertEquals(reloads + 1, web(web).getReloadInvocations());
    }
}
