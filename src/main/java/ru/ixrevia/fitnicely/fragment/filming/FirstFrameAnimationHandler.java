/*
 * Reacts to the first recorded frame by starting the record button's progress animation. It
 * cancels whatever animator the button holds and sets stroke and circle to full opacity. It then
 * runs a linear 0 to 1 animator over the configured recording duration, which trims the stroke
 * away.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.util.Log;

import io.prover.cameralib.GotFrameCallback;
import io.prover.cameralib.model.TimeInfo;

public final class FirstFrameAnimationHandler implements GotFrameCallback {
    private final FilmingViewHolder holder;

    public FirstFrameAnimationHandler(FilmingViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onGotFrame(TimeInfo timestamp) {
        Log.d("FilmingViewHolder", "onGotFirstFrame: ");
        RecordButtonDrawableHolder button = holder.recordButtonDrawableHolder;
        int durationMs = holder.model.filmingConfig.durationMs;
        Animator running = button.animator;
        // Only one animator drives the button at a time, so an earlier fade or reset could
        // otherwise overwrite the values set here.
        if (running != null) {
            running.cancel();
        }
        // A stop fade or a reset may have left these below 1, so both are set back to full opacity
        // before the progress run starts.
        button.strokePath.mStrokeAlpha = 1.0F;
        button.redCircle.mFillAlpha = 1.0F;
        // the stroke trims away over the whole recording duration
        ValueAnimator progress = ValueAnimator.ofFloat(0.0F, 1.0F);
        button.animator = progress;
        progress.addUpdateListener(new TrimPathUpdateListener(button));
        // For example, durationMs 10000 trims the stroke from 0 to 1 over ten seconds at a
        // constant rate, through the linear interpolator.
        progress.setDuration(durationMs);
        progress.setInterpolator(button.linearInterpolator);
        progress.start();
        // LastFrameHandler runs its stop fade only while this flag is true, and clears it once the
        // fade has started.
        holder.shouldShowStopInfo = true;
    }
}
