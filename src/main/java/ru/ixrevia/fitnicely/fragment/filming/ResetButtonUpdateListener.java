/*
 * Animator listener that brings the record button back to its idle look: the stroke fades in
 * untrimmed while the red circle returns to full opacity.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import android.animation.ValueAnimator;

public final class ResetButtonUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final RecordButtonDrawableHolder holder;

    public ResetButtonUpdateListener(RecordButtonDrawableHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        holder.strokePath.mStrokeAlpha = value;
        // The trim is reset to 0 on every frame, so the stroke is shown whole again after the
        // progress animation.
        holder.strokePath.mTrimPathStart = 0.0F;
        // the red circle fades back from half to full opacity
        holder.redCircle.mFillAlpha = value / 2.0F + 0.5F;
        holder.drawable.invalidateSelf();
    }
}
