/*
 * Click listener that steps the given web view one page back; BaseWebFragment attaches it to the
 * activity's back view.
 */
package com.quarinor.fxmall.fragment;

import android.view.View;

import com.tencent.smtt.sdk.WebView;

final class BackClickListener
implements View.OnClickListener {
    final WebView webView;

    @Override
    public final void onClick(View view) {
        this.webView.goBack();
    }

    BackClickListener(WebView webView) {
        this.webView = webView;
    }
}
