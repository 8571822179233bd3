/*
 * A JavaScript-bridge web view whose three constructors all run the same settings setup. The setup
 * enables JavaScript, DOM storage, the app cache, file access and geolocation. It keeps cache,
 * database and geolocation data in private app directories, appends an app marker to the user
 * agent and syncs cookies. When there is no network it switches to cache-first loading and shows a
 * toast. Long presses are swallowed by the shared consuming listener.
 */
package com.quarinor.fxmall.view.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import com.gzsll.jsbridge.WVJBWebView;
import com.quarinor.fxmall.R;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.utils.TbsLog;

public final class X5WebView extends WVJBWebView {


    public X5WebView(Context context) {
        super(context);
        initWebSettings(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebSettings(context);
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebSettings(context);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void initWebSettings(Context context) {
        WebSettings webSetting = getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(false);
        // The X5 extension can be null, so the scroll bar call is guarded.
        if (getX5WebViewExtension() != null) {
            this.getX5WebViewExtension().setScrollBarFadingEnabled(false);
        }

        webSetting.setSavePassword(false);
        webSetting.setDisplayZoomControls(false);

        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);

        this.removeJavascriptInterface("searchBoxJavaBridge_");
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(context.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        String userAgent = webSetting.getUserAgentString();
        // The marker is appended directly after the existing user agent, with no separating space.
        webSetting.setUserAgentString(userAgent + "VMCHybirdAPP-Android");
        long time = System.currentTimeMillis();
        TbsLog.d("time-cost", "cost time: " + (System.currentTimeMillis() - time));
        // createInstance has to run before getInstance can return the sync manager.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().sync();


        // Offline: serve cached pages and tell the user
        if (!com.blankj.utilcode.util.NetworkUtils.isConnected()) {
            webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            Toast.makeText(context, context.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }

        // Consuming the long click keeps the web view from running its own long-press handling.
        setOnLongClickListener(ConsumeLongClickListener.instance);
    }
}
