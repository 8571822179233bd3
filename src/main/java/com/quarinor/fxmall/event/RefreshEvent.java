/*
 * Bus event with an int type; each fragment reloads only on its own type.
 */
package com.quarinor.fxmall.event;

public final class RefreshEvent {
    private int type;

    public RefreshEvent(int type) {
        this.type = type;
    }

    public final int getType() {
        return type;
    }
}
