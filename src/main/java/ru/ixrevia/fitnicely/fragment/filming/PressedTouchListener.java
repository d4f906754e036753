/*
 * A touch listener that runs one action when a press begins and another on every release or
 * cancelled gesture, and consumes all events. A press starts the action only when canStart is true
 * or more than 4000 ms have passed since the last start. The start branch then clears canStart and
 * records the start time.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class PressedTouchListener implements View.OnTouchListener {

    public final Runnable onTouchStart;
    public final Runnable onTouchEnd;
    /**
     * Only ever cleared here, so after the first start it is set back to true only from outside
     * this class.
     */
    public boolean canStart = true;
    public long touchStartCalled;

    public PressedTouchListener(@SuppressWarnings("SameParameterValue") long timeoutMs,
                                Runnable onTouchStart,
                                Runnable onTouchEnd) {
        this.onTouchStart = onTouchStart;
        this.onTouchEnd = onTouchEnd;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // With a start at time t, a press at t+3000 is ignored unless canStart was set back,
            // while a press at t+4001 starts again.
            if ((canStart ||
                    System.currentTimeMillis() - touchStartCalled > 4_000)) {
                canStart = false;
                touchStartCalled = System.currentTimeMillis();
                onTouchStart.run();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // The end action runs on every release or cancelled gesture, even when the press did not
            // start anything.
            onTouchEnd.run();
        }
        // Consuming ACTION_DOWN is what makes the view deliver the matching ACTION_UP or
        // ACTION_CANCEL to this listener.
        return true;
    }
}
