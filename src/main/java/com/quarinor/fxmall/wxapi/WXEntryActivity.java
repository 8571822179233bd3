/*
 * Handles messages WeChat delivers through the ShareSDK handler activity. A "get message" request
 * brings up the app's own launch activity. A "show message" request carrying app-extend data logs
 * its extra info and shows it in a toast. Null messages, and show messages of other media types,
 * are ignored.
 */
package com.quarinor.fxmall.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.orhanobut.logger.Logger;

public class WXEntryActivity extends WechatHandlerActivity {

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage wxMediaMessage) {
        if (wxMediaMessage != null) {
            Intent iLaunchMyself = this.getPackageManager()
                    .getLaunchIntentForPackage(this.getPackageName());
            this.startActivity(iLaunchMyself);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage wxMediaMessage) {
        if (wxMediaMessage != null && wxMediaMessage.mediaObject != null && wxMediaMessage.mediaObject instanceof WXAppExtendObject) {
            WXAppExtendObject obj = (WXAppExtendObject)wxMediaMessage.mediaObject;
            Logger.d(obj.extInfo);
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }

    }
}
