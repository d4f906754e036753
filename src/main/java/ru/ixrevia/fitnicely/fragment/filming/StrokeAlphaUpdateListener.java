/*
 * Animator listener that copies each animated value into the stroke's alpha and redraws the record
 * button drawable.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import android.animation.ValueAnimator;

public final class StrokeAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final RecordButtonDrawableHolder holder;

    public StrokeAlphaUpdateListener(RecordButtonDrawableHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        holder.strokePath.mStrokeAlpha = value;
        // The drawable is invalidated so the new alpha shows on the next frame.
        holder.drawable.invalidateSelf();
    }
}
