package io.prover.cameralib.view;

import android.view.View;

/**
 * Asks the view for another layout pass.
 */
public final class RequestLayoutRunnable implements Runnable {
    public final View view;

    public RequestLayoutRunnable(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Only schedules a layout pass; no measuring happens here.
        view.requestLayout();
    }
}
