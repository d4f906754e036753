/*
 * Holds the state of one filming session: the camera model, the target and config, the NTP
 * provider, the first and last recorded frame times, and frame callbacks that the view holder
 * fills in. The constructor wires a recording stop listener and both frame callbacks into the
 * camera controls, hands an NtpDataSetter to TimeSync, and restores the flash mode saved as an
 * enum ordinal in the default shared preferences.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.LifecycleOwner;

import io.prover.cameralib.GotFrameCallback;
import io.prover.cameralib.GotFrameIntervalCallback;
import io.prover.cameralib.ICameraControls2;
import io.prover.cameralib.model.FlashMode;
import io.prover.cameralib.model.TimeInfo;

import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.Area;
import ru.ixrevia.fitnicely.model.FilmingConfig;
import ru.ixrevia.fitnicely.util.FragmentDisplayRotationProvider;
import ru.ixrevia.fitnicely.util.ntp.INtpProvider;
import ru.ixrevia.fitnicely.util.ntp.TimeSync;

public class FilmingModel {
    public final Context context;
    public final CameraModel cameraModel;
    /**
     * This is set only when the target is an Area. When it stays null, the view holder fetches the
     * area by code.
     */
    public Area area = null;
    public final FilmingConfig filmingConfig;
    public final OnFilmingDoneCallback doneCallback;
    public final ApiTarget apiTarget;
    /**
     * Stays null until it is assigned. While it is null, the view holder's timestamp loop draws
     * nothing.
     */
    public INtpProvider ntpData;
    public TimeInfo firstFrameTimestamp;
    /**
     * A null value here makes the timestamp loop use the current time as the end time.
     */
    public TimeInfo lastFrameTimestamp;
    /**
     * Both listeners are assigned by the FilmingViewHolder constructor, not here.
     */
    public GotFrameCallback gotFirstRecordedFrameListener;
    public GotFrameIntervalCallback gotLastRecordedFrameListener;

    public FilmingModel(
            Activity activity,
            FragmentDisplayRotationProvider displayRotationProvider,
            LifecycleOwner lifecycleOwner,
            ApiTarget apiTarget,
            FilmingConfig filmingConfig,
            OnFilmingDoneCallback doneCallback) {
        this.context = activity.getApplicationContext();
        this.filmingConfig = filmingConfig;
        this.doneCallback = doneCallback;
        this.apiTarget = apiTarget;

        cameraModel = new CameraModel(activity, displayRotationProvider, lifecycleOwner);
        // Drops a short clip, or hands a kept one to the processing screen.
        ICameraControls2.OnRecordingStopListener stopListener = new ProcessRecordedVideoListener(this);
        // A fresh listener is built each time, so this contains check cannot find an earlier one.
        if (!cameraModel.recordingStopListeners.contains(stopListener)) {
            cameraModel.recordingStopListeners.add(stopListener);
        }
        // These assignments replace any frame callbacks already on the shared controls.
        cameraModel.cameraControls.firstRecordedFrameCallback = new FirstFrameHandler(this);
        cameraModel.cameraControls.lastRecordedFrameCallback = new LastFrameIntervalForwarder(this);


        TimeSync.getInstance().getReady(null, new NtpDataSetter(this));

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        FlashMode flashMode;
        // The stored value is an ordinal, and a missing key reads as 0, which is the first
        // constant. Anything out of range falls back to Off: -1 gives Off, and so does a value
        // equal to values().length.
        int flashModeNumber = sharedPrefs.getInt("flashMode", 0);
        if (flashModeNumber < 0 || flashModeNumber >= FlashMode.values().length) {
            flashMode = FlashMode.Off;
        } else {
            flashMode = FlashMode.values()[flashModeNumber];
        }
        // While no preview runs, this only stores the mode, and it takes effect at the next
        // onStart.
        cameraModel.setFlashMode(flashMode);

        if (apiTarget instanceof Area)
            area = (Area) apiTarget;
    }

    /**
     * Declares no methods, so implementers carry nothing through this type.
     */
    public interface OnFilmingDoneCallback {
    }
}
