// Stands in for SmartRefreshLayout: pull-to-refresh handed on to the support library's SwipeRefreshLayout.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.tencent.smtt.sdk.WebView;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener listener;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(this::notifyRefresh);
        // An X5 WebView is a FrameLayout around the real web view, so ask it for its own scroll.
        setOnChildScrollUpCallback((parent, child) -> child instanceof WebView
                ? ((WebView) child).getWebScrollY() > 0
                : child != null && child.canScrollVertically(-1));
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Starts one refresh after delayMillis: shows the spinner and calls the listener. */
    public boolean autoRefresh(int delayMillis) {
        return new Handler(Looper.getMainLooper()).postDelayed(() -> {
            setRefreshing(true);
            notifyRefresh();
        }, delayMillis);
    }

    @Override
    public void finishRefresh() {
        setRefreshing(false);
    }

    private void notifyRefresh() {
        if (listener != null) listener.onRefresh(this);
    }
}
