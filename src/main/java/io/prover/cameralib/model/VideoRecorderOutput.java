/*
 * Records to a file chosen in a given directory and manages that file over the recorder's
 * lifetime. It points the MediaRecorder at the file and deletes the file when configuration fails,
 * when recording is aborted, or when the output is released before recording starts. It can also
 * move the finished file to a new name. Recording state, bitrate and timestamps come from the base
 * class. getOutputFile, getVideoFile and the media scan all follow a successful rename.
 */
package io.prover.cameralib.model;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.prover.cameralib.camera2.Size;
import io.prover.cameralib.util.FileScanRunnable;

import java.io.File;
import java.util.Locale;

import ru.ixrevia.fitnicely.util.FileUtils;

public class VideoRecorderOutput extends MediaRecorderVideoOutput {

    public final File file;

    public boolean renamed = false;
    public File renameTo;

    public VideoRecorderOutput(File outputDirectory, Size videoSize, int orientationHint, IVideoRecorderReleasedCallback releasedCallback, MediaRecorderVideoOutput old) {
        super(videoSize, orientationHint, releasedCallback, old);
        file = FileUtils.findSuitableFileName(outputDirectory);
        // Parent directories are created up front so the recorder's output path exists.
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
    }

    @Override
    public String logOutput() {
        return file.getAbsolutePath();
    }

    @Override
    public void onFailedToConfigureRecorder() {
        if (file.exists()) {
            Log.e("video recorder", "prepare error: delete " + file.getAbsolutePath());
            file.delete();
        }
    }

    @Override
    public void onRecordingAborted() {
        if (file.exists()) file.delete();
    }

    @Override
    public RecordingEstimate getRecordingEstimate() {
        // No estimate is made until a positive bitrate is known.
        return bitRate > 0 ? new RecordingEstimate(file, bitRate) : null;
    }

    @Override
    public void addOutput(MediaRecorder mediaRecorder) {
        mediaRecorder.setOutputFile(file.getPath());
    }

    @Override
    public synchronized File getOutputFile() {
        return renamed ? renameTo : file;
    }

    @Override
    public VideoFile getVideoFile() {
        // Duration comes from frame timestamps in nanoseconds; 5,000,000,000 ns gives 5000 ms.
        return new VideoFile(getOutputFile(), videoSize, startMs, endMs, (lastTimestampNs - firstTimestampNs) / 1000000);
    }

    @Override
    public synchronized void release() {
        // This relies on the state values being ordered: an output released before it began
        // recording leaves no file behind.
        if (state < STATE_RECORDING) file.delete();
        super.release();
    }

    @Override
    public synchronized void onFinishedRecording() {
        // Because of short-circuiting, a rename is tried only when the file exists and a target is
        // set that differs from it. A failed rename leaves renamed false, so getOutputFile keeps
        // returning the original file.
        renamed = file.exists() && renameTo != null && !file.equals(renameTo) && file.renameTo(renameTo);
        if (renameTo != null)
            Log.d("video recorder", String.format(Locale.US, "renamed %s to %s: %b", file.getAbsoluteFile(), renameTo.getAbsoluteFile(), renamed));
    }

    public void scanOutputFileIfExists(Context context) {
        // The runnable fires two seconds later, so the application context is held rather than the
        // caller's.
        context = context.getApplicationContext();
        final File outputFile = getOutputFile();
        // Missing or empty files are not scanned.
        if (outputFile.exists() && outputFile.length() > 0) {
            String path = outputFile.getAbsolutePath();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new FileScanRunnable(context, path), 2000);
        }
    }

    /**
     * Before STOPPED the target is only remembered and applied in onFinishedRecording. At STOPPED
     * the move happens at once; later states ignore the request. Synchronization keeps this from
     * racing with onFinishedRecording.
     */
    public synchronized void setRenameTo(File renameTo) {
        if (state < STATE_STOPPED) {
            this.renameTo = renameTo;
        } else if (state == STATE_STOPPED) {
            if (renamed && this.renameTo != null && this.renameTo.exists()) {//rename the already renamed file
                if (this.renameTo.renameTo(renameTo)) this.renameTo = renameTo;
            } else if (file.exists() && renameTo != null && !renameTo.equals(file) && file.renameTo(renameTo)) {
                this.renameTo = renameTo;
                renamed = true;
            }
        }
    }
}
