package com.quarinor.fxmall.view

import com.gzsll.jsbridge.WVJBWebView

//ignores the reply to the closeshade call
object ShadeCloseCallback : WVJBWebView.WVJBResponseCallback {
    /**
     * The page's reply to closeshade carries nothing needed, so it is dropped.
     */
    override fun callback(data: Any?) {

    }

}
