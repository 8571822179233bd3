package com.quarinor.fxmall.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.orhanobut.hawk.Hawk;
import com.quarinor.fxmall.R;
import com.quarinor.fxmall.ShopTestBase;
import com.quarinor.fxmall.view.cpa.GuideActivity;
import com.quarinor.fxmall.view.cpa.SplashActivity;
import com.quarinor.fxmall.view.views.X5WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends ShopTestBase {

    @Test
    public void firstRunOpensGuideAndHomeLoadsTheServersLink() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(started(main).contains(GuideActivity.class.getName()));
        await(() -> main.getSupportFragmentManager().findFragmentByTag("home") != null
                && main.getSupportFragmentManager().findFragmentByTag("home").getView() != null);
        assertEquals(host(), Hawk.get("hostUrl"));
        assertEquals(host() + "/home.html", Hawk.get("homeUrl"));
        assertEquals(host() + "/mine.html", Hawk.get("myUrl"));
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        X5WebView webView = home.getView().findViewById(R.id.mX5WebView);
        assertEquals(host() + "/home.html", web(webView).getLastLoadedUrl());
    }
}
