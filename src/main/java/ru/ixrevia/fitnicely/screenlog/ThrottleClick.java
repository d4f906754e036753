/*
 * Wraps a click listener so that clicks arriving less than 500 ms after the last accepted click
 * are dropped.
 */
package ru.ixrevia.fitnicely.screenlog;

import android.view.View;

public class ThrottleClick implements View.OnClickListener {
    public long lastClickTime = 0;
    public final View.OnClickListener listener;
    private final static long THRESHOLD_MILLIS = 500;

    public ThrottleClick(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only accepted clicks reset lastClickTime.
        if (System.currentTimeMillis() - lastClickTime >= THRESHOLD_MILLIS) {
            lastClickTime = System.currentTimeMillis();
            if (listener != null)
                listener.onClick(v);
        }
    }
}
