package com.quarinor.fxmall.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.NotImplementedError;

public final class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }
}
