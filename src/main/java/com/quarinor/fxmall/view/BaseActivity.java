/*
 * Gives every activity a shared way back to the main screen: jumpMain sends an "ExitApp"
 * broadcast, each live BaseActivity receives it, the non-main ones finish and MainActivity
 * switches to the requested index. It also hides the soft keyboard on pause and caches view
 * lookups by id.
 */
package com.quarinor.fxmall.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.blankj.utilcode.util.KeyboardUtils;

import java.util.HashMap;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ExitApp");
            // Registered here and unregistered in onDestroy, so only activities that are still
            // alive take part.
            registerReceiver(exitReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setStatusBar() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeyboardUtils.hideSoftInput(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(exitReceiver);
    }

    public final void jumpMain(int index) {
        Intent intent = new Intent();
        intent.setAction("ExitApp");
        intent.putExtra("index", index);
        // sendBroadcast goes to every registered receiver, so the sending activity finishes itself
        // too unless it is MainActivity.
        sendBroadcast(intent);
    }

    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BaseActivity.this instanceof MainActivity) {
                // -1 reaches setCheck when the broadcast carries no index extra.
                int index = intent.getIntExtra("index", -1);
                ((MainActivity) BaseActivity.this).setCheck(index);
            } else {
                BaseActivity.this.finish();
            }

        }
    };
    /**
     * Keyed by view id; clearViewCache must be called if the content view is replaced, or stale
     * views are returned.
     */
    private HashMap viewCache;

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A missing view is stored as null, and since a null entry reads as a miss it is looked up
        // again on the next call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }
}
