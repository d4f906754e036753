/*
 * When recording starts, marks the view holder as recording. It starts the periodic timestamp
 * update unless one is already running, and keeps the screen on.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import io.prover.cameralib.ICameraControls2;
import io.prover.cameralib.model.CameraSessionConfig;

import java.io.File;

public final class RecordingStartHandler implements ICameraControls2.OnRecordingStartListener {
    private final FilmingViewHolder holder;

    public RecordingStartHandler(FilmingViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onVideoRecordingStart(CameraSessionConfig config, File dest) {
        holder.recording = true;
        // The working flag keeps updateTimestampsRunnable from being posted twice;
        // LastFrameHandler clears it.
        if (!holder.working) {
            holder.working = true;
            holder.handler.post(holder.updateTimestampsRunnable);
        }
        // The screen stays on until RecordingStopHandler turns this off.
        holder.root.setKeepScreenOn(true);
    }
}
