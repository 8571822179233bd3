/*
 * Drives a full app launch under Robolectric against the stub shop server and prints what came up,
 * without asserting anything. It starts the server from its settings file with port argument 0,
 * points fxmall.server at it, and finds the launcher activity through the manifest's launch
 * intent. It sets that activity up and waits until the home fragment has a view. It then prints
 * the server address, each activity the launcher started, the selected bottom tab and the URL the
 * home web view last loaded. The finally block stops the server even when a step throws.
 */
package com.quarinor.fxmall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.quarinor.fxmall.view.views.X5WebView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/**
 * The host's part of the start command: with the stub shop server up, Android's start of the app
 * (Robolectric has made the Application; then the manifest's launcher activity is created,
 * started and resumed), then what its first screens show. Not a test: run alone, by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShopServer server = ShopServer.start(0, Paths.get("stubs/shopserver/settings.properties"));
        try {
            // Set before the launcher is built, because ApiService reads this property at each
            // request.
            System.setProperty("fxmall.server", server.url());
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // asSubclass throws ClassCastException if the manifest's launcher class is not an
            // Activity, so a wrong manifest fails here rather than later.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and visible; the cast requires a
            // FragmentActivity, because its fragments are looked up by tag next.
            FragmentActivity main = (FragmentActivity) Robolectric.buildActivity(launcher, launch).setup().get();
            // The home tab's fragment and view appear only after asynchronous work reaches the
            // main thread, so both are polled; await fails after about ten seconds.
            ShopTestBase.await(() -> main.getSupportFragmentManager().findFragmentByTag("home") != null
                    && main.getSupportFragmentManager().findFragmentByTag("home").getView() != null);
            System.out.println("shop server:      " + server.url());
            System.out.println("launcher:         " + launcher.getName());
            // started drains the recorded start intents, so each start shows up in this list and
            // is not returned by a later call.
            for (String opened : ShopTestBase.started(main)) {
                System.out.println("opened:           " + opened);
            }
            BottomNavigationView navigation = main.findViewById(R.id.navigation);
            System.out.println("tab shown:        " + navigation.getMenu().findItem(navigation.getSelectedItemId()).getTitle());
            Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
            X5WebView webView = home.getView().findViewById(R.id.mX5WebView);
            System.out.println("web view loaded:  " + ShopTestBase.web(webView).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }
}
