package com.quarinor.fxmall.wxapi;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.c_2;
import android.util.Log;
import android.view.Window;

import com.quarinor.fxmall.R;
import com.tencent.b.b.h.a_2;
import com.tencent.b.b.h.b_2;
import com.tencent.b.b.h.d;

public class WXPayEntryActivity extends Activity implements b_2 {

	/**
	 * Action of the broadcast sent with each payment result.
	 */
	public static String PAY_ACTION = "pay.result.action";
	private c_2 broadcastManager;
	
	private a_2 api;

	/**
	 * Also used by AppRegister, so both use the same ID.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wx_pay_result);
		
		broadcastManager = c_2.a(WXPayEntryActivity.this);
		
		api = d.a(this, APP_ID);
		api.a(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Keeps getIntent() in step with the latest intent before it is handled.
		setIntent(intent);
		api.a(intent, this);
	}

	@Override
	public void onReq(com.tencent.b.b.d.a_2 req) {
	}


	@Override
	public void onResp(com.tencent.b.b.d.b_2 resp) {
		// type 5 is a payment result
		if (resp.a() == 5) {
			Log.d(ContentValues.TAG, "onPayFinish,errCode=" + resp.a);
			// Receivers get type "weixin" plus the response's errCode and errStr.
			Intent intent = new Intent(PAY_ACTION);
			intent.putExtra("type", "weixin");
			intent.putExtra("errCode", resp.a);
			intent.putExtra("errStr", resp.b);
			broadcastManager.a(intent);
		}
		
		// Closes after any response, whether it is a payment result or not.
		finish();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
}
