/*
 * Checks MainActivity's start-up. It opens the guide on the first run and the splash once isFirst
 * is false. From the server's settings it stores the host, cart and mine addresses in Hawk, and
 * the home tab loads the home page. When the server cannot be reached, the tabs fall back to
 * ApiService's addresses. A late answer must still build the tabs after MainActivity has been
 * paused and stopped.
 */
package com.quarinor.fxmall.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.orhanobut.hawk.Hawk;
import com.quarinor.fxmall.ShopTestBase;
import com.quarinor.fxmall.api.ApiService;
import com.quarinor.fxmall.view.cpa.GuideActivity;
import com.quarinor.fxmall.view.cpa.SplashActivity;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends ShopTestBase {

    @Test
    public void firstRunOpensGuideAndHomeLoadsTheServersLink() {
        MainActivity main = openMain();
        assertTrue(started(main).contains(GuideActivity.class.getName()));
        // The host is stored without its trailing slash, and the cart and mine links as that host
        // plus the page path.
        assertEquals(host(), Hawk.get("hostUrl"));
        assertEquals(host() + "/cart.html", Hawk.get("cartUrl"));
        assertEquals(host() + "/mine.html", Hawk.get("myUrl"));
        assertEquals(host() + "/home.html", web(webOf(tab(main, "home"))).getLastLoadedUrl());
    }

    @Test
    public void laterRunOpensSplash() {
        Hawk.put("isFirst", false);
        assertTrue(started(openMain()).contains(SplashActivity.class.getName()));
    }

    @Test
    public void withTheServerDownTheTabsTakeTheDefaults() {
        // Port 1 on loopback normally refuses connections, so the settings request fails quickly.
        System.setProperty("fxmall.server", "http://127.0.0.1:1/");
        MainActivity main = openMain();
        // Nothing is stored under homeUrl on failure, and home falls back to the configured base
        // plus home.html.
        assertNull(Hawk.get("homeUrl"));
        assertEquals("http://127.0.0.1:1/home.html", web(webOf(tab(main, "home"))).getLastLoadedUrl());
    }

    @Test
    public void anAnswerAfterTheLaunchScreenCoveredMainStillBuildsTheTabs() throws Exception {
        ActivityController<MainActivity> launch;
        // A listening socket that never answers: with backlog 1 the connection is queued, but no
        // reply comes, so the request stays pending during the steps below.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("fxmall.server", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            launch = Robolectric.buildActivity(MainActivity.class).setup();
            // Pauses, saves state and stops MainActivity while the answer is still outstanding, as
            // when a launch screen covers it.
            launch.pause().saveInstanceState(new Bundle()).stop();
        }
        // Leaving the try block closed the socket, ending the pending request; the home tab must
        // still be added after that.
        await(() -> tab(launch.get(), "home") != null);
    }
}
