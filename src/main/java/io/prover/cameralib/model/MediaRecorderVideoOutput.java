/*
 * Wraps an Android MediaRecorder that records from a surface into MPEG-4 with AAC audio. It moves
 * through numbered states held in the volatile state field. The usual order is prepareWithEx,
 * getSurface, start, then finish or cancel, and finally release. Those methods lock the instance
 * and check state first, so calls out of order return early, return null or throw. A new instance
 * can take over a previous instance's recorder, unless that one is in error. Subclasses supply the
 * output and the hooks for configure failure, finish and abort. setPresentationTime tracks frame
 * times and stops recording once a set duration has passed.
 */
package io.prover.cameralib.model;

import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;

import io.prover.cameralib.camera2.Size;
import io.prover.cameralib.exception.StartRecorderException;
import io.prover.cameralib.gl.IOnGotFrameCallback;
import io.prover.cameralib.model.command.StartRecordingCommand;

import java.io.IOException;

public abstract class MediaRecorderVideoOutput implements IVideoFileOutput {
    /**
     * Next id to hand out; each constructor takes the current value and then increments it.
     */
    public static int COUNTER = 0;

    /**
     * The numeric order matters: checks such as state < STATE_STOPPED and state >= STATE_RELEASED
     * depend on it. STATE_ERROR_CAUGHT (6) therefore counts as past stopped but before released.
     */
    public static final int STATE_NULL = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_RECORDING = 3;
    public static final int STATE_STOPPING = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_ERROR_CAUGHT = 6;
    public static final int STATE_RELEASED = 7;
    public static final int STATE_TO_RELEASE = 8;

    public final int id;
    public final Size videoSize;
    public final int orientationHint;
    public final IVideoRecorderReleasedCallback releasedCallback;

    /**
     * Frame rates tried in this order until the capabilities helper reports at least one encoder.
     */
    public final int tryRates[] = new int[]{30, 24, 20};

    public int framerate;
    public int videoCodecType;
    public int videoBitrate;
    /**
     * The video bitrate plus the 128000 audio bitrate, set only once prepare succeeds.
     */
    public int bitRate;
    public final MediaRecorder mMediaRecorder;

    /**
     * Volatile so that getState, isReady and other threads read it without taking the lock.
     */
    public volatile int state = STATE_NULL;

    /**
     * A firstTimestampNs of 0 means no frame has been seen yet; the end values move with every
     * frame.
     */
    public volatile long firstTimestampNs, startMs, lastTimestampNs, endMs;

    public GotDurationCallback gotDurationCallback;

    @Override
    public void setCallbackWhenGotDuration(long duration, IOnGotFrameCallback cb) {
        // Replaces any pending callback; the duration is given in milliseconds.
        gotDurationCallback = new GotDurationCallback(duration, cb);
    }

    public static class GotDurationCallback {
        public final long durationNs;
        public final IOnGotFrameCallback callback;

        public GotDurationCallback(long duration, IOnGotFrameCallback callback) {
            // Milliseconds become nanoseconds, so 15000 ms becomes 15,000,000,000 ns, which fits
            // in a long.
            this.durationNs = duration * 1000000;
            this.callback = callback;
        }
    }

    /**
     * previous may be null. Its lock is held during the handover so its state can't change while
     * its recorder is reused or freed.
     */
    public MediaRecorderVideoOutput(Size videoSize, int orientationHint, IVideoRecorderReleasedCallback releasedCallback, final MediaRecorderVideoOutput previous) {
        this.releasedCallback = releasedCallback;
        id = COUNTER++;
        MediaRecorder recycledRecorder = null;
        if (previous != null) {
            synchronized (previous) {
                // An output already released or queued for release has nothing to hand over, so a
                // fresh recorder is created.
                if (previous.state < STATE_RELEASED) {
                    if (previous.state == STATE_ERROR_CAUGHT) {
                        // a recorder in error state is not reused
                        try {
                            previous.doReleaseRecorder();
                        } catch (Exception e) {
                            Log.e("mediaRecorder", "recycle: ", e);
                        }
                        previous.state = STATE_TO_RELEASE;
                    } else {
                        // take over the previous output's recorder
                        previous.mMediaRecorder.reset();
                        // An output that never started (state 0 to 2) gets its aborted hook; one
                        // that recorded does not.
                        if (previous.state < STATE_RECORDING) {
                            previous.onRecordingAborted();
                        }
                        // Marked released so that its own release() returns early and doesn't free
                        // the recorder this instance now owns.
                        previous.state = STATE_RELEASED;
                        recycledRecorder = previous.mMediaRecorder;
                    }
                }
            }
        }

        this.mMediaRecorder = recycledRecorder == null ? new MediaRecorder() : recycledRecorder;
        this.videoSize = videoSize;
        this.orientationHint = orientationHint;

        // Adds a weak entry to the global list, which does not keep this output reachable.
        MediaRecorderWeakList.INSTANCE.recorders.add(new MediaRecorderWeakList.Info(this));
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public Size getSize() {
        return videoSize;
    }

    public boolean isError() {
        return state == STATE_ERROR_CAUGHT;
    }

    @Override
    public IVideoRecorderReleasedCallback getReleasedCallback() {
        return releasedCallback;
    }

    /**
     * Called on each encoder attempt, after setOutputFormat and before the encoders, the point
     * where MediaRecorder accepts the output destination.
     */
    public abstract void addOutput(MediaRecorder mediaRecorder);

    public abstract String logOutput();

    /**
     * Called after each failed encoder attempt, once the recorder has been reset.
     */
    public abstract void onFailedToConfigureRecorder();

    public abstract void onFinishedRecording();

    public abstract void onRecordingAborted();


    /**
     * Runs only from STATE_NULL, or from STATE_ERROR_CAUGHT after a reset; any other state returns
     * without change.
     */
    public synchronized void prepareWithEx(VideoCapabilitiesHelper capabilities) throws Exception {
        switch (state) {
            case STATE_NULL:
                break;
            case STATE_ERROR_CAUGHT:
                mMediaRecorder.reset();
                break;
            default:
                return;
        }

        // If no encoder supports 30 but some support 24, framerate ends at 24. If none match at
        // any rate, it ends at 20 with an empty list.
        framerate = tryRates[0];

        int[] videoList = capabilities.getEncodersFor(videoSize, framerate);
        for (int i = 1; i < tryRates.length && videoList.length == 0; i++) {
            framerate = tryRates[i];
            videoList = capabilities.getEncodersFor(videoSize, framerate);
        }

        state = STATE_INITIALIZED;
        Throwable lastError = null;

        // Each encoder is tried in order; after an IOException or a runtime exception the recorder
        // is reset and the next one is tried.
        for (int videoType : videoList) {
            videoCodecType = videoType;
            videoBitrate = capabilities.getBitrateFor(videoCodecType, videoSize);

            try {

                // Sources and format are set before the output, encoders and sizes, in the call
                // order MediaRecorder requires.
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
                mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

                addOutput(mMediaRecorder);

                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mMediaRecorder.setAudioEncodingBitRate(128000);
                // highest supported sample rate, 44100 if none is supported
                int[] sampleRates = new int[]{16000, 22050, 32000, 44100, 48000, 96000};
                int sr = 44100;
                // A non-positive minimum buffer size means the rate isn't usable on this device.
                for (int i = sampleRates.length - 1; i >= 0; i--) {
                    if (AudioRecord.getMinBufferSize(sampleRates[i], AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT) > 0) {
                        sr = sampleRates[i];
                        break;
                    }
                }
                mMediaRecorder.setAudioSamplingRate(sr);

                mMediaRecorder.setOrientationHint(orientationHint);
                mMediaRecorder.setVideoFrameRate(framerate);
                mMediaRecorder.setVideoSize(videoSize.width, videoSize.height);
                mMediaRecorder.setVideoEncoder(videoCodecType);
                mMediaRecorder.setVideoEncodingBitRate(videoBitrate);

                mMediaRecorder.prepare();
                state = STATE_PREPARED;
                // For example, a 4,000,000 video bitrate gives bitRate 4,128,000.
                bitRate = videoBitrate + 128000;
                return;

            } catch (IOException | RuntimeException e) {
                Log.e("mediaRecorder", "prepare: ", e);
                lastError = e;
                // The reset returns the recorder to its initial state so the next attempt can set
                // sources again.
                mMediaRecorder.reset();
                onFailedToConfigureRecorder();
            }
        }
        // Reached with no encoders or after all failed.
        state = STATE_ERROR_CAUGHT;
        if (lastError != null) {
            // Only IOException or RuntimeException are stored, so this cast holds.
            throw (Exception) lastError;
        } else {
            throw new IOException("Error preparing recorder: no valid encoders");
        }

    }

    @Override
    public boolean isReady() {
        // True only in states 2 and 3, prepared or recording.
        return state >= STATE_PREPARED && state <= STATE_RECORDING;
    }

    @Override
    public synchronized boolean start() throws StartRecorderException {
        if (state == STATE_PREPARED) {
            try {
                mMediaRecorder.start();
            } catch (Exception e) {
                // The message is built before the recorder is freed, so it shows the state at the
                // time of failure.
                String errStr = e.toString() + " " + toString();
                doReleaseRecorder();
                state = STATE_ERROR_CAUGHT;
                throw new StartRecorderException(e, errStr);
            }

            state = STATE_RECORDING;
            return true;
        } else {
            // Any state other than prepared throws without touching the recorder.
            String errStr = toString();
            throw new StartRecorderException(new RuntimeException("recorder not ready"), errStr);
        }
    }

    /**
     * Calls stop only below STATE_STOPPED, so an errored recorder (6) skips it. Stop errors are
     * ignored because stopping a recorder that never started throws. The state is left for the
     * caller to set.
     */
    public final synchronized void doReleaseRecorder() {
        if (state < STATE_STOPPED) {
            try {
                mMediaRecorder.stop();
            } catch (Exception e) {
                // ignore it
            }
        }
        try {
            mMediaRecorder.reset();
        } catch (Exception e) {
            Log.e("mediaRecorder", "release.reset: ", e);
        }

        mMediaRecorder.release();
    }

    public synchronized void release() {
        // Release and handover both set a state of 7 or more, so repeat calls do nothing.
        if (state >= STATE_RELEASED)
            return;

        doReleaseRecorder();
        state = STATE_TO_RELEASE;
    }

    public synchronized void finish() {
        // States 5 and up, including error and released, return at once.
        if (state >= STATE_STOPPED) {
            return; // looks like we already stopped this instance
        }

        final int oldState = state;
        // Other threads see STATE_STOPPING while stop runs.
        state = STATE_STOPPING;

        if (oldState == STATE_RECORDING) {
            try {
                mMediaRecorder.stop();
                state = STATE_STOPPED;
            } catch (Exception e) {
                Log.e("mediaRecorder", "finish: ", e);
                // If stop fails, the state becomes errored, but the reset and finish hook still
                // run.
                state = STATE_ERROR_CAUGHT;
            }
            mMediaRecorder.reset();
            onFinishedRecording();
        } else if (oldState == STATE_PREPARED) {
            // it was not even started, reset it
            mMediaRecorder.reset();
            onRecordingAborted();
            // Back to STATE_NULL so prepareWithEx can run again on the same recorder.
            state = STATE_NULL;
        } else {
            // what else can we do
            state = STATE_STOPPED;
            // Reached from the null, initialized or stopping states; the recorder itself is not
            // touched.
            onFinishedRecording();
        }
    }

    @Override
    public synchronized void cancel() {
        // The aborted hook runs after whatever hooks finish itself called.
        if (state < STATE_STOPPED) {
            finish();
            onRecordingAborted();
        }
        release();
    }

    @Override
    public synchronized Surface getSurface() {
        // The recorder's surface exists only after prepare, so every other state returns null.
        if (state == STATE_PREPARED || state == STATE_RECORDING) {
            try {
                return mMediaRecorder.getSurface();
            } catch (IllegalStateException e) {
                Log.e("mediaRecorder", "getSurface failed" + e.getMessage(), e);
                return null;
            }
        } else {
            new RuntimeException("getSurface with state = " + state);
            return null;
        }
    }

    @Override
    public int getWidth() {
        return videoSize.width;
    }

    @Override
    public int getHeight() {
        return videoSize.height;
    }

    /**
     * Calls the subclass's logOutput; start puts this text in its exception messages.
     */
    @Override
    public String toString() {
        return "MediaRecorderVideoOutput{" +
                "id=" + id +
                ", videoSize=" + videoSize +
                ", state=" + state +
                ", recorder=" + mMediaRecorder +
                ", output=" + logOutput() +
                '}';
    }

    @Override
    public void setPresentationTime(long nanoSeconds, long millis) {
        // The first frame fixes the start time; every later frame only moves the end.
        if (firstTimestampNs == 0) {
            firstTimestampNs = nanoSeconds;
            startMs = millis;
        }

        lastTimestampNs = nanoSeconds;
        endMs = millis;

        // Read into a local so a concurrent set or clear can't change it between the check and its
        // use.
        GotDurationCallback callback = gotDurationCallback;
        if (callback != null) {
            // Assumes the callback is a VideoDurationLimiter; any other type throws
            // ClassCastException. It fires once: one stop is enough.
            if (callback.durationNs < lastTimestampNs - firstTimestampNs) {
                // For example, frames at 1.0 s and 16.2 s with a 15000 ms limit give
                // 15,200,000,000 ns elapsed, which is over 15,000,000,000, so recording stops.
                gotDurationCallback = null;
                ((StartRecordingCommand.VideoDurationLimiter) callback.callback).controls.stopVideoRecording(null, false, 3, false);
            }
        }
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        // Frames reach this output through getSurface, so there is no SurfaceTexture to return.
        return null;
    }
}
