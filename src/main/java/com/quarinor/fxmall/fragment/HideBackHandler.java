/*
 * Stateless bridge handler kept as one shared INSTANCE that BaseWebFragment registers as
 * "hideback" on each web view; the request data is ignored.
 */
package com.quarinor.fxmall.fragment;

import com.gzsll.jsbridge.WVJBWebView;

// Answers the page's "hideback" call with true.
final class HideBackHandler
implements WVJBWebView.WVJBHandler {
    public static final HideBackHandler INSTANCE = new HideBackHandler();

    @Override
    public final void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
        callback.callback(true);
    }
}
