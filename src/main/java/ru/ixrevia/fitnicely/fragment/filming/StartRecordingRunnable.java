/*
 * Starts a recording. It first locks the activity to its current orientation, through the
 * OrientationHelper, and saves the old requested orientation so RecordingStopHandler can restore
 * it. It then resets the stop-fade flag and the model's frame times. It posts a
 * StartRecordingCommand with the configured duration, but only when these controls own the camera
 * and a command processor exists.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.model.command.CameraCommand;
import io.prover.cameralib.model.command.CameraCommandProcessor;
import io.prover.cameralib.model.command.StartRecordingCommand;
import io.prover.cameralib.util.OrientationHelper;

public final class StartRecordingRunnable implements Runnable {
    private final FilmingViewHolder holder;

    public StartRecordingRunnable(FilmingViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        OrientationHelper orientationHelper = holder.orientationHelper;
        // Skipped when there is no helper or the orientation is already locked, so the saved old
        // orientation is not overwritten by the locked value.
        if (orientationHelper != null && !orientationHelper.screenOrientationLocked) {
            // lock the screen to its current orientation while recording
            orientationHelper.oldRequestedOrientation = orientationHelper.activity.getRequestedOrientation();
            Activity activity = orientationHelper.activity;
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            int orientation;
            // Rotation 0 or 180 with a taller screen, or 90 or 270 with a wider one, means portrait is
            // natural; the rotation is mapped to a fixed orientation.
            if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width)
                    || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
                // the device's natural orientation is portrait
                switch (rotation) {
                    // Example for a phone held sideways: rotation 90 with width 2340 and height
                    // 1080 is portrait-natural, so it maps to SCREEN_ORIENTATION_LANDSCAPE.
                    case Surface.ROTATION_0:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case Surface.ROTATION_90:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_180:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    case Surface.ROTATION_270:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    default:
                        Log.e("VideoRecorderLib", "Unknown screen orientation. Defaulting to portrait.");
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                }
            } else {
                // the device's natural orientation is landscape
                switch (rotation) {
                    // Example for a device whose natural orientation is landscape: at rotation 0
                    // with width greater than height, it takes this branch and maps to
                    // SCREEN_ORIENTATION_LANDSCAPE.
                    case Surface.ROTATION_0:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_90:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    case Surface.ROTATION_180:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    case Surface.ROTATION_270:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    default:
                        Log.e("VideoRecorderLib", "Unknown screen orientation. Defaulting to landscape.");
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                }
            }
            // Requesting a fixed orientation keeps the activity from rotating during the
            // recording.
            orientationHelper.activity.setRequestedOrientation(orientation);
            orientationHelper.screenOrientationLocked = true;
        }
        // Set here so LastFrameHandler plays the stop fade for this recording.
        holder.shouldShowStopInfo = true;
        // Clearing both times prevents a new recording from reading values from the previous one
        // before its first frame arrives.
        holder.model.firstFrameTimestamp = null;
        holder.model.lastFrameTimestamp = null;
        CameraModel cameraModel = holder.model.cameraModel;
        long durationMs = holder.model.filmingConfig.durationMs;
        CameraControls controls = cameraModel.cameraControls;
        // When these controls do not own the camera, no recording command is sent.
        if (controls.checkIsCameraOwner(true)) {
            CameraCommand[] commands = { new StartRecordingCommand<>(controls, durationMs) };
            CameraCommandProcessor commandProcessor = controls.commandProcessor;
            // With no command processor, the command array is built but not posted.
            if (commandProcessor != null) {
                commandProcessor.postCommands(commands);
            }
        }
    }
}
