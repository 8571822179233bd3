/*
 * The start URL goes from Companion.newInstance through the arguments into url in onCreate.
 * onViewCreated prepares the web view and registers the "callphone" handler. That handler parses
 * the phone number from the request, stores it in the static phoneNumber and calls phoneTask,
 * which either opens the dialer or requests CALL_PHONE with code 301. After a grant,
 * EasyPermissions, fed by onRequestPermissionsResult, runs phoneTask again, and it reads the
 * number back from the static field. While registered on the EventBus the fragment also loads the
 * Hawk "myUrl" value on a RefreshEvent of type 3.
 */
package com.quarinor.fxmall.fragment;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.gzsll.jsbridge.WVJBWebView;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.logger.Logger;
import com.quarinor.fxmall.R;
import com.quarinor.fxmall.event.RefreshEvent;
import com.quarinor.fxmall.view.views.X5WebView;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Account page: loads its URL each time onResume() runs and opens the dialer when the page calls
 * "callphone".
 */
public final class MineFragment
extends BaseWebFragment
implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    /**
     * Static, so it is shared by all instances and kept after the fragment is gone; it is null
     * until the first "callphone" call.
     */
    private static String phoneNumber;
    public static final Companion companion;
    private static String paramUrlKey;
    private String url;
    private HashMap viewCache;

    static {
        paramUrlKey = "paramUrl";
        companion = new Companion();
    }

    public static final String getParamUrlKey() {
        return paramUrlKey;
    }

    // The number is set by the page's "callphone" call before it is read.
    public static final String getPhoneNumber() {
        String number = MineFragment.phoneNumber;
        // Reading before any number was set throws UninitializedPropertyAccessException rather
        // than returning null.
        if (number == null) {
            Intrinsics.throwUninitializedPropertyAccessException("NUMBER");
        }
        return number;
    }

    public static final void setPhoneNumber(String number) {
        phoneNumber = number;
    }

    private final void registerCallPhoneHandler() {
        ((X5WebView)this.findCachedView(R.id.mX5WebView)).registerHandler("callphone", new WVJBWebView.WVJBHandler(){

            @Override
            public final void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                // data must be JSON with a "phone" field; a call without data is ignored. The
                // callback is never answered.
                if (data == null) {
                    return;
                }
                // Text that is not a JSON object makes parseObject throw; a missing "phone" gives
                // null, which fails the check on the next line.
                String phone = JSONObject.parseObject(data.toString()).getString("phone");
                Intrinsics.checkExpressionValueIsNotNull(phone, "JSONObject.parseObject(d\u2026ing()).getString(\"phone\")");
                MineFragment.companion.setPhoneNumber(phone);
                // The number is stored first because phoneTask, and its second run after a grant,
                // read it only through the static field.
                MineFragment.this.phoneTask();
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
        // Registered here and unregistered in onDestroyView, so RefreshEvents arrive only while
        // the view exists.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        return layoutInflater.inflate(R.layout.fragment_mine, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Both callbacks are empty: a grant is handled by the AfterPermissionGranted(301) run of
     * phoneTask.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Intrinsics.checkParameterIsNotNull(perms, "perms");
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Intrinsics.checkParameterIsNotNull(perms, "perms");
    }

    @Subscribe
    public final void onRefreshEvent(RefreshEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // Only type 3 is handled; it loads the URL last stored under "myUrl".
        if (event.getType() == 3) {
            String myUrl = Hawk.get("myUrl");
            ((X5WebView)this.findCachedView(R.id.mX5WebView)).loadUrl(myUrl);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding EasyPermissions would not learn the result, so neither the
        // callbacks nor the second run of phoneTask would happen.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // Reloads the page each time the fragment becomes visible again.
    @Override
    public void onResume() {
        // The load happens before super.onResume(), including on the first resume after
        // onViewCreated, so any page the user had moved to is replaced by url.
        Logger.d("\u5237\u65b0");
        ((X5WebView)this.findCachedView(R.id.mX5WebView)).loadUrl(this.url);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        view = (X5WebView)this.findCachedView(R.id.mX5WebView);
        Intrinsics.checkExpressionValueIsNotNull(view, "mX5WebView");
        // The web view is set up before the handler is registered on it; the page itself is loaded
        // in onResume.
        this.initWebView((X5WebView)view);
        this.registerCallPhoneHandler();
    }

    // Opens the dialer for the stored number, or asks for the call permission first.
    @pub.devrel.easypermissions.AfterPermissionGranted(301)
    private final void phoneTask() {
        Context context = this.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }
        // Checked on every call, so once the permission is granted later calls go straight to the
        // dialer.
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(context, "android.permission.CALL_PHONE")) {
            // Example: a stored number 123 gives tel:123; ACTION_DIAL only fills in the dialer and
            // does not place the call.
            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + companion.getPhoneNumber()));
            Context context1 = this.getContext();
            if (context1 == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkExpressionValueIsNotNull(context1, "context!!");
            // If no app can handle the dial intent, nothing is started and no message is shown.
            if (intent.resolveActivity(context1.getPackageManager()) != null) {
                Context context2 = this.getContext();
                if (context2 == null) {
                    Intrinsics.throwNpe();
                }
                context2.startActivity(intent);
            }
        } else {
            // Code 301 matches the annotation, so a grant makes EasyPermissions call this method
            // again.
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, this.getString(R.string.permission_callphone), 301, "android.permission.CALL_PHONE");
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The same key is used for writing in newInstance and for reading in onCreate.
         */
        private final String getParamKey() {
            return MineFragment.getParamUrlKey();
        }

        private final String getPhoneNumber() {
            return MineFragment.getPhoneNumber();
        }

        /**
         * Used by the "callphone" handler to store the number that phoneTask reads.
         */
        private final void setPhoneNumber(String number) {
            MineFragment.setPhoneNumber(number);
        }

        /**
         * The URL goes into the arguments, where onCreate(Bundle) reads it back.
         */
        public final MineFragment newInstance(String paramUrl) {
            // A null URL throws here.
            Intrinsics.checkParameterIsNotNull(paramUrl, "paramUrl");
            MineFragment mineFragment = new MineFragment();
            Bundle bundle = new Bundle();
            bundle.putString(this.getParamKey(), paramUrl);
            mineFragment.setArguments(bundle);
            return mineFragment;
        }
    }

}
