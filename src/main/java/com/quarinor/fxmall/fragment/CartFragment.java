/*
 * Cart tab web page. Companion.newInstance passes the start URL through the arguments, and
 * onCreate reads it back into url. onViewCreated sets up the web view through initWebView and then
 * loads that URL. While its view exists the fragment is registered on the default EventBus. A
 * RefreshEvent of type 2 loads the URL stored in Hawk under "cartUrl", and a UrlEvent whose URL
 * differs from the start URL reloads the current page.
 */
package com.quarinor.fxmall.fragment;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.hawk.Hawk;
import com.quarinor.fxmall.R;
import com.quarinor.fxmall.event.RefreshEvent;
import com.quarinor.fxmall.event.UrlEvent;
import com.quarinor.fxmall.view.views.X5WebView;

import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public final class CartFragment
extends BaseWebFragment {
    public static final Companion companion;
    private static String paramUrlKey;
    private String url;
    /**
     * Used instead of the base class's private map, since both cache methods are overridden.
     */
    private HashMap viewCache;

    static {
        paramUrlKey = "paramUrl";
        companion = new Companion();
    }

    public static final String getParamUrlKey() {
        return paramUrlKey;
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
            // Missing arguments leave url null; the key is the same one newInstance writes with.
            bundle = this.getArguments();
            if (bundle == null) {
                Intrinsics.throwNpe();
            }
            this.url = bundle.getString(companion.getParamKey());
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // Paired with the call in onDestroyView(), so events reach this fragment only between view
        // creation and onDestroyView().
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        return layoutInflater.inflate(R.layout.fragment_cart, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        // Unregistered first, so no event reaches the fragment while its views are being torn
        // down.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroyView();
        this.clearViewCache();
    }

    @Subscribe
    public final void onRefreshEvent(RefreshEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // Other types are ignored here.
        if (event.getType() == 2) {
            // Reads the URL last stored under "cartUrl"; when none was stored Hawk.get returns
            // null.
            String cartUrl = Hawk.get("cartUrl");
            ((X5WebView)this.findCachedView(R.id.mX5WebView)).loadUrl(cartUrl);
        }
    }

    /**
     * ThreadMode.MAIN delivers on the main thread even when the event is posted elsewhere;
     * onRefreshEvent sets no mode and runs on the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onRefreshProEvent(UrlEvent urlEvent) {
        Intrinsics.checkParameterIsNotNull(urlEvent, "event");
        // areEqual also treats two nulls as equal: with start URL A, an event for A does nothing
        // and an event for B reloads the current page.
        if (!Intrinsics.areEqual(this.url, urlEvent.getUrl())) {
            ((X5WebView)this.findCachedView(R.id.mX5WebView)).reload();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        // Lookups work from here on, because getView() now returns the root inflated in
        // onCreateView.
        view = (X5WebView)this.findCachedView(R.id.mX5WebView);
        Intrinsics.checkExpressionValueIsNotNull(view, "mX5WebView");
        this.initWebView((X5WebView)view);
        ((X5WebView)this.findCachedView(R.id.mX5WebView)).loadUrl(this.url);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The same key is used for writing in newInstance and for reading in onCreate.
         */
        private final String getParamKey() {
            return CartFragment.getParamUrlKey();
        }

        /**
         * The URL goes into the arguments, where onCreate(Bundle) reads it back.
         */
        public final CartFragment newInstance(String paramUrl) {
            // A null URL throws at once instead of building a fragment without one.
            Intrinsics.checkParameterIsNotNull(paramUrl, "paramUrl");
            CartFragment cartFragment = new CartFragment();
            Bundle bundle = new Bundle();
            bundle.putString(this.getParamKey(), paramUrl);
            cartFragment.setArguments(bundle);
            return cartFragment;
        }
    }

}
