/*
 * Handles a finished recording. A file stopped with reason 4 is deleted. For any other reason, the
 * file's start and end are converted to NTP time when NTP data is present, and the app then
 * navigates to the processing screen with the file, target and filming config.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import android.os.Bundle;

import androidx.navigation.fragment.NavHostFragment;

import io.prover.cameralib.ICameraControls2;
import io.prover.cameralib.model.VideoFile;

import ru.ixrevia.fitnicely.R;
import ru.ixrevia.fitnicely.fragment.processing.ProcessingFragment;
import ru.ixrevia.fitnicely.util.ntp.INtpProvider;

public final class ProcessRecordedVideoListener implements ICameraControls2.OnRecordingStopListener {
    private final FilmingModel model;

    public ProcessRecordedVideoListener(FilmingModel model) {
        this.model = model;
    }

    @Override
    public final void onVideoRecordStop(VideoFile outputFile, int stopReason) {
        // Recordings stopped with reason 4 are discarded
        if (stopReason == 4) {
            // The boolean result of delete() is not checked.
            outputFile.file.delete();
            return;
        }
        VideoFile finalFile = outputFile;
        INtpProvider ntpData = model.ntpData;
        // Without NTP data, the VideoFile from the camera is passed on unchanged. With it, only
        // the start and end times are replaced; file, size and duration are kept.
        if (ntpData != null) {
            finalFile = new VideoFile(
                outputFile.file,
                outputFile.size,
                ntpData.getNtpTimeForTimestamp(outputFile.startMs),
                model.ntpData.getNtpTimeForTimestamp(outputFile.endMs),
                outputFile.durationMs
            );
        }
        // Assumes model.doneCallback is a FragmentDoneCallback; any other type throws
        // ClassCastException here.
        FilmingFragment fragment = ((FragmentDoneCallback) this.model.doneCallback).fragment;
        FilmingModel fragmentModel = fragment.model;
        Bundle args = ProcessingFragment.createArguments(
            fragmentModel.apiTarget,
            finalFile,
            fragmentModel.filmingConfig
        );
        try {
            // findNavController throws IllegalStateException when the fragment has no
            // NavController; that case is caught and ignored.
            NavHostFragment.findNavController(fragment).navigate(R.id.action_processRecordedVideo, args);
        } catch (IllegalStateException e) {
            // navigation is skipped when no NavController is available
        }
    }
}
