/*
 * When recording stops, clears the recording flag and restores the screen orientation saved by
 * StartRecordingRunnable, if it was locked. It lets the record button start again, animates the
 * button back to its idle look over 400 ms and stops keeping the screen on.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import android.animation.ValueAnimator;

import io.prover.cameralib.ICameraControls2;
import io.prover.cameralib.model.VideoFile;
import io.prover.cameralib.util.OrientationHelper;

public final class RecordingStopHandler implements ICameraControls2.OnRecordingStopListener {
    private final FilmingViewHolder holder;

    public RecordingStopHandler(FilmingViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onVideoRecordStop(VideoFile outputFile, int stopReason) {
        holder.recording = false;
        OrientationHelper orientationHelper = holder.orientationHelper;
        // The lock is undone only when it was set, so a stop without a locked orientation leaves
        // the activity's orientation alone.
        if (orientationHelper != null && orientationHelper.screenOrientationLocked) {
            orientationHelper.activity.setRequestedOrientation(orientationHelper.oldRequestedOrientation);
            orientationHelper.screenOrientationLocked = false;
        }
        // Setting canStart lets the record button's touch listener begin a new recording.
        holder.recordPressedTouchListener.canStart = true;
        RecordButtonDrawableHolder button = holder.recordButtonDrawableHolder;
        // A fade still running from the last-frame handler would keep changing the alpha.
        if (button.animator != null)
            button.animator.cancel();
        // Through ResetButtonUpdateListener, the stroke alpha goes from 0 to 1 and the circle
        // alpha from 0.5 to 1 in 400 ms.
        ValueAnimator restore = ValueAnimator.ofFloat(0.0F, 1.0F);
        restore.addUpdateListener(new ResetButtonUpdateListener(button));
        restore.setDuration(400L);
        button.animator = restore;
        restore.start();
        // Undoes setKeepScreenOn(true) from RecordingStartHandler.
        holder.root.setKeepScreenOn(false);
    }
}
