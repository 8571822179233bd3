package com.quarinor.fxmall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.quarinor.fxmall.view.views.X5WebView;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import shopserver.ShopServer;

/**
 * Runs each test against the stub shop server, with the app's server setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    protected static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = ShopServer.start(0, Paths.get("stubs/shopserver/settings.properties"));
        }
        System.setProperty("fxmall.server", server.url());
    }

    /** The server's address without the trailing slash, as it sends it for the host. */
    protected static String host() {
        return server.url().substring(0, server.url().length() - 1);
    }

    /** Idles the main looper until the condition holds (answers come from the server's thread). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /** The classes of the activities that the activity started, in order. */
    protected static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(0, i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    protected static ShadowWebView web(X5WebView view) {
        return shadowOf((WebView) view.getView());
    }
}
