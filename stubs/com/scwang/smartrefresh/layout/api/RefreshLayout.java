// Stands in for SmartRefreshLayout's RefreshLayout interface: what refresh listeners receive.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh();
}
