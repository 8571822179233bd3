/*
 * Bus event carrying a URL; CartFragment reloads when it differs from its own.
 */
package com.quarinor.fxmall.event;

public final class UrlEvent {
    private final String url;

    public UrlEvent(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }
}
