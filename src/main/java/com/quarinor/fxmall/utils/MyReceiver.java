/*
 * Hawk keeps the id so other screens can read it later, and the forwarded message travels as a
 * LocalBroadcastManager broadcast whose action and extra key come from MainActivity's companion,
 * so only receivers inside this process see it.
 */
package com.quarinor.fxmall.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.orhanobut.hawk.Hawk;
import com.quarinor.fxmall.view.MainActivity;

/**
 * The push library's broadcasts: the registration id is stored for the home page, and a custom
 * message is handed to MainActivity while it is in the foreground.
 */
public final class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            // A later registration broadcast overwrites the stored id.
            Hawk.put("RegistrationId", intent.getStringExtra("cn.jpush.android.REGISTRATION_ID"));
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())
                && MainActivity.Companion.isForeground()) {
            // Messages arriving while MainActivity is not in the foreground, and all other
            // actions, are dropped with no retry.
            Intent message = new Intent(MainActivity.Companion.getMessageReceivedAction());
            message.putExtra(MainActivity.Companion.getKeyExtras(), intent.getStringExtra("cn.jpush.android.EXTRA"));
            LocalBroadcastManager.getInstance(context).sendBroadcast(message);
        }
    }
}
