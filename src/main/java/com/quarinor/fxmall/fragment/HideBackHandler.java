package com.quarinor.fxmall.fragment;

import com.gzsll.jsbridge.WVJBWebView;

// Answers the page's "hideback" call with true.
@a.b_2
final class HideBackHandler
implements WVJBWebView.c_2 {
    /**
     * Holds no state, so one shared instance serves every web view.
     */
    public static final HideBackHandler INSTANCE = new HideBackHandler();

    @Override
    public final void a(Object data, WVJBWebView.d callback) {
        callback.a(true);
    }
}
