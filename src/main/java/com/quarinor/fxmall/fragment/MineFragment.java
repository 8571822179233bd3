package com.quarinor.fxmall.fragment;

import a.c.b.e;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.gzsll.jsbridge.WVJBWebView;
import com.orhanobut.hawk.g;
import com.orhanobut.logger.f;
import com.quarinor.fxmall.R;
import com.quarinor.fxmall.event.RefreshEvent;
import com.quarinor.fxmall.view.views.X5WebView;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.m;

/**
 * Account page: loads its URL each time s() runs and opens the dialer when the page calls
 * "callphone".
 */
@a.b_2
public final class MineFragment
extends BaseWebFragment
implements pub.devrel.easypermissions.b_2.a_2 {
    /**
     * Static, so the last number set is shared by every instance.
     */
    private static String phoneNumber;
    public static final Companion companion;
    private static String paramUrlKey;
    private String url;
    private HashMap viewCache4;

    static {
        paramUrlKey = "paramUrl";
        companion = new Companion(null);
        paramUrlKey = "paramUrl";
    }

    public static final String access$getParamUrlKey$cp() {
        return paramUrlKey;
    }

    // The number is set by the page's "callphone" call before it is read.
    public static final String access$getPhoneNumber$cp() {
        String number = MineFragment.phoneNumber;
        if (number == null) {
            e.b("NUMBER");
        }
        return number;
    }

    public static final void access$setPhoneNumber$cp(String number) {
        phoneNumber = number;
    }

    private final void registerCallPhoneHandler() {
        ((X5WebView)this.findCachedView(R.id.mX5WebView)).a("callphone", (WVJBWebView.c_2)new WVJBWebView.c_2(){

            @Override
            public final void a(Object data, WVJBWebView.d callback) {
                // data must be JSON with a "phone" field; null data throws here. The callback is
                // never answered.
                String phone = JSONObject.parseObject(data.toString()).getString("phone");
                e.a(phone, "JSONObject.parseObject(d\u2026ing()).getString(\"phone\")");
                // Stored first because phoneTask takes no argument and reads the number from here.
                MineFragment.companion.setPhoneNumber(phone);
                MineFragment.this.phoneTask();
            }
        });
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache4 != null) {
            this.viewCache4.clear();
        }
    }

    @Override
    public View findCachedView(int id) {
        if (this.viewCache4 == null) {
            this.viewCache4 = new HashMap();
        }
        View view = (View)this.viewCache4.get(id);
        View view2 = view;
        if (view == null) {
            view = this.r();
            if (view == null) {
                view2 = null;
            } else {
                view2 = view = view.findViewById(id);
                this.viewCache4.put(id, view);
            }
        }
        return view2;
    }

    @Override
    public void a(Bundle bundle) {
        super.a(bundle);
        if (this.g() != null) {
            bundle = this.g();
            if (bundle == null) {
                e.a();
            }
            this.url = bundle.getString(companion.getParamKey());
        }
    }

    @Override
    public View a(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        e.b((Object)layoutInflater, "inflater");
        org.greenrobot.eventbus.c_2.a().a(this);
        return layoutInflater.inflate(R.layout.fragment_mine, viewGroup, false);
    }

    @Override
    public void e() {
        org.greenrobot.eventbus.c_2.a().b(this);
        super.e();
        this.clearViewCache();
    }

    /**
     * Both callbacks do nothing beyond the parameter check, so a denied permission leaves the
     * dialer unopened.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        e.b((Object)perms, "perms");
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        e.b((Object)perms, "perms");
    }

    @m
    public final void onRefreshEvent(RefreshEvent event) {
        e.b(event, "event");
        // Type 3 belongs to this fragment; the URL is looked up under "myUrl".
        if (event.getType() == 3) {
            String myUrl = (String)g.a("myUrl");
            ((X5WebView)this.findCachedView(R.id.mX5WebView)).loadUrl(myUrl);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        e.b((Object)permissions, "permissions");
        e.b((Object)grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pub.devrel.easypermissions.b_2.a(requestCode, permissions, grantResults, this);
    }

    // Reloads the page each time the fragment becomes visible again.
    @Override
    public void s() {
        f.a("\u5237\u65b0", new Object[0]);
        ((X5WebView)this.findCachedView(R.id.mX5WebView)).loadUrl(this.url);
        super.s();
    }

    @Override
    public void a(View view, Bundle bundle) {
        e.b((Object)view, "view");
        super.a(view, bundle);
        view = (X5WebView)this.findCachedView(R.id.mX5WebView);
        e.a((Object)view, "mX5WebView");
        this.initWebView((X5WebView)view);
        // Registered after initWebView, which sets up the bridge.
        this.registerCallPhoneHandler();
    }

    // Opens the dialer for the stored number, or asks for the call permission first.
    @pub.devrel.easypermissions.a_2(a=301)
    private final void phoneTask() {
        Context context = this.i();
        if (context == null) {
            e.a();
        }
        if (pub.devrel.easypermissions.b_2.a(context, "android.permission.CALL_PHONE")) {
            // The number goes into the URI as it is, without encoding.
            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + companion.getPhoneNumber()));
            Context context1 = this.i();
            if (context1 == null) {
                e.a();
            }
            e.a(context1, "context!!");
            // The dialer starts only if some app handles the intent; otherwise nothing happens.
            if (intent.resolveActivity(context1.getPackageManager()) != null) {
                Context context2 = this.i();
                if (context2 == null) {
                    e.a();
                }
                context2.startActivity(intent);
            }
        } else {
            // 301 must match the request code in this method's annotation.
            pub.devrel.easypermissions.b_2.a((Fragment)this, this.a(R.string.permission_callphone), 301, "android.permission.CALL_PHONE");
        }
    }

    @a.b_2
    public static final class Companion {
        private Companion() {
        }

        public Companion(a.c.b.c_2 marker) {
            this();
        }

        private final String getParamKey() {
            return MineFragment.access$getParamUrlKey$cp();
        }

        private final String getPhoneNumber() {
            return MineFragment.access$getPhoneNumber$cp();
        }

        private final void setPhoneNumber(String number) {
            MineFragment.access$setPhoneNumber$cp(number);
        }

        /**
         * The URL goes into the arguments, where a(Bundle) reads it back.
         */
        public final com.quarinor.fxmall.fragment.MineFragment newInstance(String paramUrl) {
            e.b(paramUrl, "paramUrl");
            com.quarinor.fxmall.fragment.MineFragment mineFragment = new com.quarinor.fxmall.fragment.MineFragment();
            Bundle bundle = new Bundle();
            bundle.putString(this.getParamKey(), paramUrl);
            mineFragment.g(bundle);
            return mineFragment;
        }
    }

}
