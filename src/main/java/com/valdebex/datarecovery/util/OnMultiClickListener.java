package com.valdebex.datarecovery.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets a click through only when the last one it let through is at least
 * MIN_CLICK_DELAY_TIME ms ago, so a double tap does not start two payments.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}
