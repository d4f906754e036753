/*
 * Wraps the library's camera controls for the filming screen and ties the camera to a lifecycle.
 * The constructor installs error and recording listeners on the controls and registers the model
 * as a lifecycle observer. After that, the owner's ON_START takes camera ownership and starts a
 * Full HD preview with the chosen camera, flash mode and a new output file, and ON_STOP stops the
 * preview. Flash changes are always stored, and are pushed to the camera only while a preview
 * runs.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.CameraInfo;
import io.prover.cameralib.CameraSingletoneBasic;
import io.prover.cameralib.ICameraControls2;
import io.prover.cameralib.camera2.Size;
import io.prover.cameralib.model.FlashMode;
import io.prover.cameralib.view.DefaultSurfaceHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.ixrevia.fitnicely.util.FileUtils;
import ru.ixrevia.fitnicely.util.FragmentDisplayRotationProvider;

public class CameraModel implements LifecycleObserver {
    public final Context context;
    public final CameraControls<DefaultSurfaceHolder> cameraControls;
    public FlashMode flashMode = FlashMode.Auto;
    public CameraInfo selectedCamera = null;
    /**
     * True only below Android Q (API 29), and passed to startPreview on every start.
     */
    public final boolean requestWritePermissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    public ICameraControls2.OnRecordingStartListener recordingStartListener;
    public final List<ICameraControls2.OnRecordingStopListener> recordingStopListeners = new ArrayList<>();

    public CameraModel(Activity activity, FragmentDisplayRotationProvider displayRotationProvider, LifecycleOwner lifecycleOwner) {
        // The application context is kept rather than the activity, so holding this model does not
        // hold the activity.
        this.context = activity.getApplicationContext();
        this.cameraControls = new CameraControls<>(CameraSingletoneBasic.Companion.getInstance(),
                activity, displayRotationProvider, lifecycleOwner);
        cameraControls.cameraErrorListener = new CameraErrorToast(this);
        cameraControls.onRecordingStartListener = new RecordingStartForwarder(this);
        cameraControls.onRecordingStopListener = new RecordingStopForwarder(this);
        // Without this registration, onStart and onStop never run, and the preview never starts.
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    /**
     * Returns null when the video directory is missing and cannot be created, and that null is
     * then passed to startPreview. Names are precise only to the minute, so a start at 14:05 gives
     * a name ending in _1405.mp4, and two starts in the same minute give the same path.
     */
    public final File makeOutputFile() {
        long currentTimeMillis = System.currentTimeMillis();
        File videoRootDir = FileUtils.getDefaultVideoFilesDir(context);
        if (!videoRootDir.exists()) {
            if (!videoRootDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // The pattern uses the device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
        return new File(videoRootDir.getPath() + File.separator +
                "VID_" + dateFormat.format(new Date(currentTimeMillis)) + ".mp4");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Ownership is taken before the preview starts, on every ON_START.
        cameraControls.takeCameraOwnership();
        // selectedCamera may be null, either when nothing was chosen or when the restored id could
        // not be resolved.
        cameraControls.startPreview(
                selectedCamera,
                Size.FullHD(),
                flashMode,
                makeOutputFile(),
                requestWritePermissions
        );
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        cameraControls.stopPreview(true);
    }

    public void setFlashMode(FlashMode flashMode) {
        this.flashMode = flashMode;
        // When no preview is running, only the field changes, and the next onStart passes it to
        // startPreview.
        if (cameraControls.isPreviewRunning()) {
            cameraControls.setFlashMode(flashMode);
        }
    }
}
