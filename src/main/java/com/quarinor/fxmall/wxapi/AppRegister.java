package com.quarinor.fxmall.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.b.b.h.d;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Uses the APP_ID shared with WXPayEntryActivity. The intent's content is ignored.
		d.a(context, null).a(WXPayEntryActivity.APP_ID);
	}
}
