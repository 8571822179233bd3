/*
 * Receives WeChat pay results. The SDK handle passes each incoming intent, at creation and in
 * onNewIntent, to onResp. For pay responses onResp sends a local PAY_ACTION broadcast with type
 * "weixin", errCode and errStr, and every response finishes the activity. onReq does nothing.
 */
package com.quarinor.fxmall.wxapi;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Window;

import com.quarinor.fxmall.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	public static String PAY_ACTION = "pay.result.action";
	private LocalBroadcastManager broadcastManager;
	
	private IWXAPI api;

	/**
	 * AppRegister uses this same id for registration.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wx_pay_result);
		
		// This must be set before handleIntent below, because handleIntent calls onResp, and
		// onResp uses this manager.
		broadcastManager = LocalBroadcastManager.getInstance(WXPayEntryActivity.this);
		
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Storing the new intent makes later getIntent calls return it rather than the launch
		// intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(com.tencent.mm.opensdk.modelbase.BaseReq req) {
	}


	@Override
	public void onResp(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Log.d(ContentValues.TAG, "onPayFinish,errCode=" + resp.errCode);
			Intent intent = new Intent(PAY_ACTION);
			intent.putExtra("type", "weixin");
			intent.putExtra("errCode", resp.errCode);
			intent.putExtra("errStr", resp.errStr);
			broadcastManager.sendBroadcast(intent);
		}
		
		// The activity closes after any response, pay or not.
		finish();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
}
