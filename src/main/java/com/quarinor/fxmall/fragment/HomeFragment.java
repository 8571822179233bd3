/*
 * Home tab web page whose start URL travels from Companion.newInstance through the arguments into
 * url. Its layout wraps the web view in a SmartRefreshLayout, whose pull gesture closes the
 * indicator and reloads the page. onViewCreated runs the setup in order: refresh layout,
 * initWebView, the storage permission request, the "getPushRegistrationId" bridge handler, a
 * checkUpdate(false, null) call and finally loading url. Between onCreateView and onDestroyView it
 * is registered on the default EventBus and loads the Hawk "homeUrl" value on a RefreshEvent of
 * type 0. Permission results are forwarded to EasyPermissions so that versionTask can be run again
 * after a grant.
 */
package com.quarinor.fxmall.fragment;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gzsll.jsbridge.WVJBWebView;
import com.orhanobut.hawk.Hawk;
import com.quarinor.fxmall.R;
import com.quarinor.fxmall.event.RefreshEvent;
import com.quarinor.fxmall.view.views.X5WebView;
import com.quarinor.fxmall.webbridge.JsBridgeHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

public final class HomeFragment
extends BaseWebFragment {
    public static final Companion companion;
    private static String paramUrlKey;
    private String url;
    /**
     * Separate from the base class's map; both cache methods are overridden, so this one is used.
     */
    private HashMap viewCache;

    static {
        paramUrlKey = "paramUrl";
        companion = new Companion();
    }

    public static final String getParamUrlKey() {
        return paramUrlKey;
    }

    // Hands the stored push registration id to the page when it asks for it.
    private final void registerPushIdHandler() {
        ((X5WebView)this.findCachedView(R.id.mX5WebView)).registerHandler("getPushRegistrationId", new WVJBWebView.WVJBHandler(){

            @Override
            public final void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                try {
                    // Nothing is sent once the fragment is detached from its activity.
                    if (HomeFragment.this.getActivity() == null) return;
                    // Default null: a missing or empty id returns without calling the callback, so
                    // the page gets no answer.
                    String registrationId = Hawk.get("RegistrationId", null);
                    if (TextUtils.isEmpty(registrationId)) return;
                    callback.callback(registrationId);
                    return;
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            }
        });
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.getArguments() != null) {
            bundle = this.getArguments();
            if (bundle == null) {
                Intrinsics.throwNpe();
            }
            // url stays null when no arguments were given.
            this.url = bundle.getString(companion.getParamKey());
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // Registered here and unregistered in onDestroyView, so events are delivered only while
        // the view exists.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        return layoutInflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onDestroyView() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroyView();
        this.clearViewCache();
    }

    @Subscribe
    public final void onRefreshEvent(RefreshEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // Only type 0 is handled here.
        if (event.getType() == 0) {
            // Loads whatever URL was last stored under "homeUrl".
            String homeUrl = Hawk.get("homeUrl");
            ((X5WebView)this.findCachedView(R.id.mX5WebView)).loadUrl(homeUrl);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions uses this to run versionTask, annotated with code 302, again once every
        // permission it asked for is granted.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        // One try wraps all of the setup, so a failure at any step skips the rest, including
        // loading url, and is only printed.
        try {
            view = (SmartRefreshLayout)this.findCachedView(R.id.refreshLayout);
            Intrinsics.checkExpressionValueIsNotNull(view, "refreshLayout");
            // Enabled before autoRefresh(100), which starts the refresh after a 100 ms delay; by
            // then the listener set on the next statement is in place.
            view.setEnabled(true);
            ((SmartRefreshLayout)this.findCachedView(R.id.refreshLayout)).autoRefresh(100);
            ((SmartRefreshLayout)this.findCachedView(R.id.refreshLayout)).setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener(){

                @Override
                public final void onRefresh(RefreshLayout layout) {
                    ((SmartRefreshLayout)HomeFragment.this.findCachedView(R.id.refreshLayout)).finishRefresh();
                    ((X5WebView)HomeFragment.this.findCachedView(R.id.mX5WebView)).reload();
                }
            });
            view = (X5WebView)this.findCachedView(R.id.mX5WebView);
            Intrinsics.checkExpressionValueIsNotNull(view, "mX5WebView");
            // Installs the page and title clients and the shared bridge handlers before the extra
            // handler and the page load below.
            this.initWebView((X5WebView)view);
            // Only asks for permissions; the page still loads whether or not they are granted.
            this.versionTask();
            this.registerPushIdHandler();
            Context context = this.getContext();
            if (context == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
            view = (X5WebView)this.findCachedView(R.id.mX5WebView);
            Intrinsics.checkExpressionValueIsNotNull(view, "mX5WebView");
            // A further JsBridgeHandler on the same web view is made only to call
            // checkUpdate(false, null) and is not kept.
            new JsBridgeHandler(context, (X5WebView)view).checkUpdate(false, null);
            ((X5WebView)this.findCachedView(R.id.mX5WebView)).loadUrl(this.url);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Asks for storage access when it has not been granted yet.
    @pub.devrel.easypermissions.AfterPermissionGranted(302)
    private final void versionTask() {
        Context context = this.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }
        // Requests only when a permission is missing and the SDK is JELLY_BEAN (API 16) or later;
        // otherwise it returns at once.
        if (!pub.devrel.easypermissions.EasyPermissions.hasPermissions(context, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Code 302 must match the annotation so that the grant result leads back to this
            // method.
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, this.getString(R.string.permission_storage), 302, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The same key is used for writing in newInstance and for reading in onCreate.
         */
        private final String getParamKey() {
            return HomeFragment.getParamUrlKey();
        }

        /**
         * The URL goes into the arguments, where onCreate(Bundle) reads it back.
         */
        public final HomeFragment newInstance(String url) {
            // A null URL throws here.
            Intrinsics.checkParameterIsNotNull(url, "url");
            HomeFragment homeFragment = new HomeFragment();
            Bundle bundle = new Bundle();
            bundle.putString(this.getParamKey(), url);
            homeFragment.setArguments(bundle);
            return homeFragment;
        }
    }

}
