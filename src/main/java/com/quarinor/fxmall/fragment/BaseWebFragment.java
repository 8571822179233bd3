/*
 * Sets up an X5 web view for the fragments that extend it. initWebView installs PageClient, which
 * shows the activity's progress spinner while a page loads and decides whether the activity's back
 * view is shown. It also installs TitleChromeClient, which writes each page title into that back
 * view, and then attaches the JS bridge and the "hideback" handler. Subclasses call initWebView
 * from onViewCreated after finding the web view through findCachedView. The spinner and back view
 * are looked up in the hosting activity, not in the fragment's view, so each callback first checks
 * that the fragment is still attached; the id-to-view cache lasts until onDestroyView clears it.
 */
package com.quarinor.fxmall.fragment;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.gzsll.jsbridge.WVJBWebView;
import com.orhanobut.logger.Logger;
import com.quarinor.fxmall.R;
import com.quarinor.fxmall.api.ApiService;
import com.quarinor.fxmall.view.views.X5WebView;
import com.quarinor.fxmall.webbridge.JsBridgeHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

public class BaseWebFragment
extends Fragment {
    /**
     * Created on first lookup; maps boxed view ids to views found in the current root view.
     */
    private HashMap viewCache;

    /**
     * Needs an attached fragment: a null context throws a NullPointerException before the bridge
     * is created.
     */
    private final void initBridge(X5WebView x5WebView) {
        Context context = this.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
        // The bridge handler object is built from the context and the web view and is not kept in
        // a field here.
        new JsBridgeHandler(context, x5WebView);
        this.registerHideBackHandler(x5WebView);
    }

    private final void registerHideBackHandler(X5WebView x5WebView) {
        // One shared stateless handler serves every web view this is called for.
        x5WebView.registerHandler("hideback", HideBackHandler.INSTANCE);
    }

    /**
     * Called from onDestroyView(), so views cached before it are looked up again afterwards.
     */
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    // Looks up a view in the fragment's root view and caches it by id.
    public View findCachedView(int id) {
        // Lazy creation means a fragment that never looks up a view never allocates the map.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(id);
        // A miss searches the root view; for example the first call for R.id.mX5WebView finds it
        // in the tree and stores it, and later calls return the stored view without a search.
        if (view == null) {
            View root = this.getView();
            // Before onCreateView has returned a root, or after the view is destroyed, this
            // returns null and stores nothing.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // An id that is not in the layout stores null, so that id is searched again on every
            // call.
            this.viewCache.put(id, view);
        }
        return view;
    }

    public final void initWebView(X5WebView x5WebView) {
        Intrinsics.checkParameterIsNotNull(x5WebView, "x5WebView");
        // PageClient is built on the same web view it is installed on.
        x5WebView.setWebViewClient(new PageClient(x5WebView));
        x5WebView.setWebChromeClient(new TitleChromeClient());
        this.initBridge(x5WebView);
    }

    @Override
    public void onDestroyView() {
        // clearViewCache is virtual, so a subclass's override, and with it that subclass's own
        // map, is cleared here.
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Drives the activity's spinner and back view from page start and finish events.
     */
    private final class PageClient
    extends com.gzsll.jsbridge.WVJBWebViewClient {
        public PageClient(WVJBWebView webView) {
            super(webView);
            Intrinsics.checkParameterIsNotNull(webView, "webView");
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Skipped when the fragment is detached, since the activity lookups would have nothing
            // to search.
            if (BaseWebFragment.this.getActivity() != null) {
                FragmentActivity activity = BaseWebFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                SpinKitView progressBar = (SpinKitView)activity.findViewById(R.id.progressbar);
                Intrinsics.checkExpressionValueIsNotNull(progressBar, "activity!!.progressbar");
                progressBar.setVisibility(View.GONE);
            }
            // A null finished URL throws here, before the back-view logic runs.
            if (url == null) {
                Intrinsics.throwNpe();
            }
            // Under the configured URL the back button is shown only while there is history to go back to.
            if (kotlin.text.StringsKt.contains(url, ApiService.urlConfig.getVersionInfo(), false) && webView != null) {
                // Example with versionInfo V: finishing on V + "/a" with history shows the back
                // view; finishing on exactly V, or with no history, hides it; a URL that does not
                // contain V leaves the back view as it was.
                if (webView.canGoBack() && !Intrinsics.areEqual(url, ApiService.urlConfig.getVersionInfo())) {
                    FragmentActivity activity = BaseWebFragment.this.getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }
                    Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                    TextView backView = (TextView)activity.findViewById(R.id.tv_back);
                    Intrinsics.checkExpressionValueIsNotNull(backView, "activity!!.tv_back");
                    backView.setVisibility(View.VISIBLE);
                    // A new listener is set on each such page finish, bound to the web view that
                    // just finished loading.
                    FragmentActivity activity1 = BaseWebFragment.this.getActivity();
                    if (activity1 == null) {
                        Intrinsics.throwNpe();
                    }
                    Intrinsics.checkExpressionValueIsNotNull(activity1, "activity!!");
                    ((TextView)activity1.findViewById(R.id.tv_back))
                            .setOnClickListener(new BackClickListener(webView));
                } else {
                    FragmentActivity activity = BaseWebFragment.this.getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }
                    Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                    TextView backView = (TextView)activity.findViewById(R.id.tv_back);
                    Intrinsics.checkExpressionValueIsNotNull(backView, "activity!!.tv_back");
                    backView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            Logger.d("onPageStarted" + url);
            // Shows the spinner that onPageFinished hides, so each load toggles it once in each
            // direction.
            if (BaseWebFragment.this.getActivity() != null) {
                FragmentActivity activity = BaseWebFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                SpinKitView progressBar = (SpinKitView)activity.findViewById(R.id.progressbar);
                Intrinsics.checkExpressionValueIsNotNull(progressBar, "activity!!.progressbar");
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps the activity's back view text in step with the current page title.
     */
    private final class TitleChromeClient
    extends WebChromeClient {
        // Shows the page title in the activity's back view.
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if (BaseWebFragment.this.getActivity() != null) {
                FragmentActivity activity = BaseWebFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                // Activity layouts without tv_back are skipped instead of failing.
                if ((TextView)activity.findViewById(R.id.tv_back) != null) {
                    FragmentActivity activity1 = BaseWebFragment.this.getActivity();
                    if (activity1 == null) {
                        Intrinsics.throwNpe();
                    }
                    Intrinsics.checkExpressionValueIsNotNull(activity1, "activity!!");
                    TextView backView = (TextView)activity1.findViewById(R.id.tv_back);
                    Intrinsics.checkExpressionValueIsNotNull(backView, "activity!!.tv_back");
                    backView.setText(title);
                }
            }
        }
    }

}
