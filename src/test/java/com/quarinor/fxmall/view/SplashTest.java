/*
 * Robolectric tests of the splash screen. Each test builds SplashActivity and waits for the skip
 * button to become visible, then drives it by advancing the main looper clock, clicking the skip
 * button or the image, or pointing the app at an unreachable server. All outcomes are read from
 * isFinishing and from the activity the splash starts. The ad URL is checked against the test
 * server held by ShopTestBase.
 */
package com.quarinor.fxmall.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quarinor.fxmall.R;
import com.quarinor.fxmall.ShopTestBase;
import com.quarinor.fxmall.view.cpa.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends ShopTestBase {

    /**
     * Waits with await until btn_jump is VISIBLE, so every test starts once the countdown label is
     * on screen and not while the splash is still loading.
     */
    private SplashActivity openSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> splash.findViewById(R.id.btn_jump).getVisibility() == View.VISIBLE);
        return splash;
    }

    @Test
    public void countdownShowsOnSkipAndClosesAtItsEnd() {
        SplashActivity splash = openSplash();
        // Whole seconds left, truncated: 3 at the start, 2 once any time has passed.
        assertTrue(((TextView) splash.findViewById(R.id.btn_jump)).getText().toString().matches("跳过\\([23]s\\)"));
        // The clock only moves when the looper is idled. After 2500 ms the splash must still be
        // open, and after 3500 ms in total it must have closed, so the close falls between 2.5 s
        // and 3.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void skipCloses() {
        SplashActivity splash = openSplash();
        splash.findViewById(R.id.btn_jump).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tappingTheImageOpensTheAdPage() {
        SplashActivity splash = openSplash();
        splash.findViewById(R.id.iv).performClick();
        // The ad page is a WebViewActivity whose "data" extra is a JSON object. Its url field must
        // be the test server's URL followed by "ad.html".
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "ad.html", JSONObject.parseObject(page.getStringExtra("data")).getString("url"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFailedRequestClosesTheSplash() {
        // Port 1 on localhost is expected to refuse the connection, so the splash request fails.
        // This test does not use openSplash, because the skip button is not expected to appear
        // here.
        System.setProperty("fxmall.server", "http://127.0.0.1:1/");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(splash::isFinishing);
    }
}
