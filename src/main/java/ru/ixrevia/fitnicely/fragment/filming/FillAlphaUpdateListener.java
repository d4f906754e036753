/*
 * Animator listener that copies each animated value into the red circle's fill alpha and redraws
 * the record button drawable.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import android.animation.ValueAnimator;

public final class FillAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final RecordButtonDrawableHolder holder;

    public FillAlphaUpdateListener(RecordButtonDrawableHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        holder.redCircle.mFillAlpha = value;
        // Without invalidateSelf the changed alpha would not be drawn until something else
        // triggers a redraw.
        holder.drawable.invalidateSelf();
    }
}
