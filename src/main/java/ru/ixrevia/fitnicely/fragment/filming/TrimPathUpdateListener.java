/*
 * Animator listener that sets the stroke's trim start to each animated value and redraws the
 * record button drawable.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import android.animation.ValueAnimator;

public final class TrimPathUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final RecordButtonDrawableHolder holder;

    public TrimPathUpdateListener(RecordButtonDrawableHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        // Driven from 0 to 1 by FirstFrameAnimationHandler, so the trimmed share of the stroke
        // grows with the elapsed recording time.
        holder.strokePath.mTrimPathStart = value;
        holder.drawable.invalidateSelf();
    }
}
