/*
 * Each time a broadcast it is declared for arrives, registers the app with the WeChat SDK under
 * WXPayEntryActivity's app id; the intent itself is not read.
 */
package com.quarinor.fxmall.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		WXAPIFactory.createWXAPI(context, null).registerApp(WXPayEntryActivity.APP_ID);
	}
}
