/*
 * Builds a WeChat Open SDK PayReq from JSON order fields and sends it under the app ID that
 * WXPayEntryActivity holds. It returns the SDK's answer on whether the request was taken.
 */
package com.quarinor.fxmall.thirdparty;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.quarinor.fxmall.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WeChatPay {

    /**
     * Sends the page's pay data to WeChat; the result comes back through WXPayEntryActivity.
     * False when WeChat takes no request, as when it is not installed.
     */
    public static boolean payWithWeChat(Activity activity, Object data) {
        // data is read through toString, so it may be a JSON string or any object whose toString
        // is JSON; a missing key leaves that field null, and a null data throws
        // NullPointerException.
        JSONObject json = JSONObject.parseObject(data.toString());
        PayReq req = new PayReq();
        req.appId = json.getString("appid");
        req.partnerId = json.getString("partnerid");
        req.prepayId = json.getString("prepayid");
        // The JSON key is package, a Java keyword, so the SDK field is named packageValue.
        req.packageValue = json.getString("package");
        req.nonceStr = json.getString("noncestr");
        req.timeStamp = json.getString("timestamp");
        req.sign = json.getString("sign");
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WXPayEntryActivity.APP_ID);
        // The app is registered with WeChat under the same ID on every call, before the request is
        // sent.
        api.registerApp(WXPayEntryActivity.APP_ID);
        return api.sendReq(req);
    }
}
