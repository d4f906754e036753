/*
 * On the last recorded frame, marks the view holder as no longer recording or working. While
 * shouldShowStopInfo is set, it cancels the button's current animator and plays two fades
 * together. The stroke alpha goes from 1 to 0 over 800 ms, and the circle's fill alpha goes from 1
 * to 0.5 between 400 and 800 ms.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.util.Log;

import io.prover.cameralib.GotFrameIntervalCallback;
import io.prover.cameralib.model.TimeInfo;

public final class LastFrameHandler implements GotFrameIntervalCallback {
    private final FilmingViewHolder holder;

    public LastFrameHandler(FilmingViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onGotFrame(TimeInfo first, TimeInfo last) {
        Log.d("FilmingViewHolder", "onGotLastFrame: ");
        // Clearing working lets RecordingStartHandler post the timestamp updater again on the next
        // start.
        holder.recording = false;
        holder.working = false;
        // The flag makes the stop fade run at most once per recording; FirstFrameAnimationHandler
        // and StartRecordingRunnable set it again.
        if (holder.shouldShowStopInfo) {
            RecordButtonDrawableHolder button = holder.recordButtonDrawableHolder;
            Animator running = button.animator;
            if (running != null) {
                running.cancel();
            }
            ValueAnimator strokeFade = ValueAnimator.ofFloat(1.0F, 0.0F);
            strokeFade.addUpdateListener(new StrokeAlphaUpdateListener(button));
            strokeFade.setDuration(800L);
            ValueAnimator circleFade = ValueAnimator.ofFloat(1.0F, 0.5F);
            circleFade.setDuration(400L);
            // With a 400 ms delay and a 400 ms duration, the circle reaches half opacity at 800
            // ms, when the stroke fade also ends.
            circleFade.setStartDelay(400L);
            circleFade.addUpdateListener(new FillAlphaUpdateListener(button));
            AnimatorSet set = new AnimatorSet();
            set.playTogether(strokeFade, circleFade);
            button.animator = set;
            set.start();
            // The set is stored as button.animator so that a later start or stop can cancel it.
            holder.shouldShowStopInfo = false;
        }
    }
}
