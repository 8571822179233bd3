/*
 * One shared instance serves every view, since the listener holds no state; returning true marks
 * the long press as handled.
 */
package com.quarinor.fxmall.view.views;

import android.view.View;

// Consumes every long click.
final class ConsumeLongClickListener implements View.OnLongClickListener {
    public static final ConsumeLongClickListener instance = new ConsumeLongClickListener();

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
