/*
 * Connects a lifecycle-bound screen to the camera command processor that all controls share
 * through the singleton, and turns each request into command objects posted to that processor.
 * takeCameraOwnership binds the processor and makes this instance its controls. It runs on every
 * ON_RESUME while autoResumePreviewAfterPaused is true, and until it has run every action returns
 * early. Each action checks ownership, reads the volatile commandProcessor once into a local and
 * posts; the processor runs the commands on its worker handler. Results come back through the
 * volatile listener fields, and runOnMainThread hands them to the main thread.
 */
package io.prover.cameralib;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.prover.cameralib.camera2.Camera2Config;
import io.prover.cameralib.camera2.CameraConfigs;
import io.prover.cameralib.camera2.Size;
import io.prover.cameralib.exception.CallerIsNotCameraOwnerException;
import io.prover.cameralib.model.CameraZoomer2;
import io.prover.cameralib.model.FlashMode;
import io.prover.cameralib.model.IVideoFileOutput;
import io.prover.cameralib.model.IVideoRecorderReleasedCallback;
import io.prover.cameralib.model.VideoFile;
import io.prover.cameralib.model.command.CameraCommand;
import io.prover.cameralib.model.command.CameraCommandProcessor;
import io.prover.cameralib.model.command.CheckEstimateFreeSpaceCommand;
import io.prover.cameralib.model.command.PostCommandsRunnable;
import io.prover.cameralib.model.command.RegisterControlsCallbacksCommand;
import io.prover.cameralib.model.command.SetCameraScaleModeCommand;
import io.prover.cameralib.model.command.SetFlashOnOffCommand;
import io.prover.cameralib.model.command.StartPreviewCommand;
import io.prover.cameralib.model.command.StopPreviewCommand;
import io.prover.cameralib.model.command.StopRecordingCommand;
import io.prover.cameralib.model.command.UpdateZoomCommand;
import io.prover.cameralib.view.AutoFitTextureView;
import io.prover.cameralib.view.SurfacesHolderBase;

import java.io.File;
import java.util.Objects;

import ru.ixrevia.fitnicely.fragment.filming.CameraErrorToast;
import ru.ixrevia.fitnicely.util.FragmentDisplayRotationProvider;

public class CameraControls<SurfaceHolder extends SurfacesHolderBase> implements ICameraControls2, LifecycleObserver,
        IVideoRecorderReleasedCallback {
    /**
     * Read into a local before the null check in onVideoRecorderReleased, so a listener cleared by
     * another thread in between is not called as null.
     */
    public volatile ICameraControls2.OnRecordingStopListener onRecordingStopListener;
    public volatile ICameraControls2.OnRecordingStartListener onRecordingStartListener;
    public final Context context;
    public final LifecycleOwner lifecycleOwner;
    /**
     * Built in the constructor from the Activity, inside a block synchronized on this instance.
     */
    public volatile RxPermissions rxPermission;
    /**
     * Bound to the main looper; runOnMainThread and the error path of checkIsCameraOwner post
     * through it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public volatile GotFrameCallback firstRecordedFrameCallback;
    public volatile GotFrameIntervalCallback lastRecordedFrameCallback;

    /**
     * Null until takeCameraOwnership. The processor is shared, so holding a reference is not
     * ownership; ownership also needs processor.controls == this.
     */
    public volatile CameraCommandProcessor<SurfaceHolder> commandProcessor;
    /**
     * Replayed once by the next takeCameraOwnership while autoResumePreviewAfterPaused is true,
     * then set back to null.
     */
    public volatile StartPreviewCommand restoreToPreviewCommand;

    /**
     * When true, ON_RESUME retakes ownership and any pending restoreToPreviewCommand is posted.
     */
    public boolean autoResumePreviewAfterPaused = true;
    public final ICameraSingletone<SurfaceHolder> cameraSingletone;

    public final AutoFitTextureView previewView;
    public final CameraZoomer2 zoomer;
    /**
     * Sent as a SetCameraScaleModeCommand right after each StartPreviewCommand in startPreview.
     */
    public int cameraScaleMode = 1;
    public volatile CameraInfo selectedCamera;
    public volatile CameraErrorToast cameraErrorListener;
    public FragmentDisplayRotationProvider displayRotationProvider;

    public CameraControls(final ICameraSingletone<SurfaceHolder> cameraSingletone,
                          final Activity activity, final FragmentDisplayRotationProvider displayRotationProvider, final LifecycleOwner lifecycleOwner) {
        this.cameraSingletone = cameraSingletone;
        this.displayRotationProvider = displayRotationProvider;
        // Only the application context is stored; the activity itself is passed on to
        // RxPermissions below.
        this.context = activity.getApplicationContext();
        this.lifecycleOwner = lifecycleOwner;
        this.previewView = new AutoFitTextureView(context);
        // Zoom rectangles become UpdateZoomCommands only while this instance owns the processor;
        // otherwise they are dropped with no error report.
        this.zoomer = new CameraZoomer2(previewView, rect -> {
            if(CameraControls.this.checkIsCameraOwner(false)) {
                CameraControls.this.commandProcessor.postCommands(new UpdateZoomCommand(CameraControls.this, rect));
            }
        });

        synchronized (this) {
            this.rxPermission = new RxPermissions(activity);
        }

        // Registering lets onActivityResume take ownership on ON_RESUME. takeCameraOwnership adds
        // the same observer again, and a LifecycleRegistry ignores an observer that is already
        // present.
        lifecycleOwner.getLifecycle().addObserver(this);

    }
    
    /**
     * Ownership means the shared processor currently points back at this instance. With reportError true, a
     * failed check also reports CallerIsNotCameraOwnerException to the error listener on the main
     * thread.
     */
    public boolean checkIsCameraOwner(final boolean reportError) {
        // A single volatile read, so the null check and the owner comparison see the same
        // processor.
        final CameraCommandProcessor<SurfaceHolder> processor = this.commandProcessor;
        if (processor != null && this == processor.controls) {
            return true;
        } else {
            if (reportError) {
                final CallerIsNotCameraOwnerException ex = new CallerIsNotCameraOwnerException();
                // Posted even when already on the main thread. The listener is read when the task
                // runs, and the inner runOnMainThread then runs inline.
                this.mainHandler.post(() -> {
                    final CameraErrorToast listener = this.cameraErrorListener;
                    if (listener != null) {
                        this.runOnMainThread(() -> listener.onCameraError(ex));
                    }
                });
            }

            return false;
        }
    }
    
    /**
     * Falls back through getPreferredCamera with back, then front, then external (API 23+ only),
     * then -1 (any), taking the first that yields a CameraInfo. The result is not cached in
     * selectedCamera, so each call repeats the lookup. Returns null if none match.
     */
    public CameraInfo getSelectedCamera() {
        if (selectedCamera == null) {
            final CameraConfigs instance = CameraConfigs.INSTANCE;
            final Context context = this.context;
            final Camera2Config preferredCamera = instance.getPreferredCamera(context, CameraCharacteristics.LENS_FACING_BACK);
            CameraInfo cameraInfo;
            if (preferredCamera == null) {
                cameraInfo = null;
            } else {
                cameraInfo = preferredCamera.cameraInfo;
            }

            if (cameraInfo == null) {
                final Camera2Config preferredCamera2 = instance.getPreferredCamera(context, CameraCharacteristics.LENS_FACING_FRONT);
                CameraInfo cameraInfo2;
                if (preferredCamera2 == null) {
                    cameraInfo2 = null;
                } else {
                    cameraInfo2 = preferredCamera2.cameraInfo;
                }

                if (cameraInfo2 == null) {
                    Camera2Config preferredCamera3;
                    // LENS_FACING_EXTERNAL exists only from API 23 (M), so older devices go
                    // straight to the any-facing lookup.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (preferredCamera3 = instance.getPreferredCamera(context, CameraCharacteristics.LENS_FACING_EXTERNAL)) != null) {
                        cameraInfo = preferredCamera3.cameraInfo;
                    } else {
                        cameraInfo = null;
                    }

                    if(cameraInfo == null) {
                        Camera2Config preferredCamera4;
                        if ((preferredCamera4 = instance.getPreferredCamera(context, -1)) != null) {
                            return preferredCamera4.cameraInfo;
                        }
                        return null;
                    }
                    return cameraInfo;
                }
                return cameraInfo2;
            }
            return cameraInfo;
        }
        return selectedCamera;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onActivityResume(){
        // Repeated resumes cost little, because takeCameraOwnership returns at once while
        // commandProcessor is set.
        if(autoResumePreviewAfterPaused){
            this.takeCameraOwnership();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onActivityStopped(){
        if(commandProcessor != null){
        }
    }

    /**
     * Only release statuses 2 and 3 notify the stop listener; any other value is ignored.
     */
    public void onVideoRecorderReleased(IVideoFileOutput videoOutputDest, int status, int reason) {
        if(status == 2 || status == 3) {
            VideoFile videoFile = videoOutputDest.getVideoFile();
            final ICameraControls2.OnRecordingStopListener listener = this.onRecordingStopListener;
            if(listener != null){
                // The file is read on the calling thread; only the listener call moves to the main
                // thread.
                runOnMainThread(() -> listener.onVideoRecordStop(videoFile, reason));
            }
        }

    }

    /**
     * A null cmd makes a new CheckEstimateFreeSpaceCommand. Ownership is checked only when
     * posting. The command reaches the processor through a PostCommandsRunnable on the worker
     * handler after delayMs; for example, 500 gives half a second.
     */
    public void postCheckEstimate(final CheckEstimateFreeSpaceCommand<SurfaceHolder> cmd, final int delayMs) {
        if (this.checkIsCameraOwner(false)) {
            CameraCommandProcessor<SurfaceHolder> processor = this.commandProcessor;
            if (processor == null) {
                return;
            }

            final CheckEstimateFreeSpaceCommand<SurfaceHolder> command = cmd != null ? cmd : new CheckEstimateFreeSpaceCommand<>(CameraControls.this);
            processor.workerHandler.postDelayed(new PostCommandsRunnable(processor, command), delayMs);
        }
    }

    /**
     * On the main thread the task finishes before this returns. On any other thread it runs later,
     * in order with other tasks posted to mainHandler.
     */
    public void runOnMainThread(Runnable task){
        if(Thread.currentThread() == Looper.getMainLooper().getThread()){
            task.run();
        }
        else{
            mainHandler.post(task);
        }
    }
    /**
     * Posts the start command and the scale mode in one postCommands call, start first, so the
     * current cameraScaleMode follows each preview start. A caller that is not the owner gets an
     * error report instead.
     */
    public void startPreview(CameraInfo cameraInfo, Size sensorSize, FlashMode flashMode, File videoPathDest, boolean autoFocus) {
        if (!checkIsCameraOwner(true)) return;

        CameraCommand[] commands = {new StartPreviewCommand<>(this, sensorSize, cameraInfo, videoPathDest, flashMode, true, autoFocus),
                new SetCameraScaleModeCommand(this, this.cameraScaleMode)};
        CameraCommandProcessor<SurfaceHolder> processor = this.commandProcessor;
        if (processor != null) {
            processor.postCommands(commands);
        }
    }
    /**
     * With resumePreview true only the StopRecordingCommand is posted. With false, a
     * StopPreviewCommand with forceKillSession true is queued after it in the same batch.
     */
    public void stopVideoRecording(File videoPathDest, boolean resumePreview, int reason, boolean cuted) {
        if (!checkIsCameraOwner(true)) return;

        if(resumePreview) {
            CameraCommand[] commands = {new StopRecordingCommand<>(this, videoPathDest, resumePreview, reason, cuted)};
            CameraCommandProcessor<SurfaceHolder> processor = this.commandProcessor;
            if (processor != null) {
                processor.postCommands(commands);
            }
        }
        else{
            CameraCommand[] commands = {new StopRecordingCommand<>(this, videoPathDest, resumePreview, reason, cuted),
                    new StopPreviewCommand<>(this, true)};
            CameraCommandProcessor<SurfaceHolder> processor = this.commandProcessor;
            if (processor != null) {
                processor.postCommands(commands);
            }
        }

    }
    /**
     * Binds the shared processor to this instance. A later call while commandProcessor is set
     * returns at once, even if another instance has since become the processor's controls.
     */
    public void takeCameraOwnership() {
        lifecycleOwner.getLifecycle().addObserver(this);

        // Locking on CameraCommandProcessor.class makes calls from all instances run one at a
        // time.
        synchronized (CameraCommandProcessor.class) {
            if (commandProcessor != null) {
                return;
            }

            // Throws ClassCastException unless cameraSingletone is a CameraSingletoneBasic.
            final CameraSingletoneBasic singletone = (CameraSingletoneBasic) cameraSingletone;
            CameraCommandProcessor processor;
            synchronized (singletone) {
                if (singletone.processor == null) {
                    singletone.processor = new CameraCommandProcessor<>(new CameraSingletoneBasicContext(context));
                }
                // CameraSingletoneBasicReleaseRunnable reads this stamp: a release request made at
                // or before this time does not destroy the processor.
                singletone.lastTimeProcessorTaken = System.currentTimeMillis();
                processor = singletone.processor;
            }
            commandProcessor = processor;
            // From here on, checkIsCameraOwner fails for every other CameraControls that shares
            // this processor.
            commandProcessor.setControls(this);
            // Callback registration is posted before any restored preview command.
            commandProcessor.postCommands(new RegisterControlsCallbacksCommand(this));
            // Throws NullPointerException when the recorder's capabilities helper is missing,
            // before the restore command is posted.
            Objects.requireNonNull(commandProcessor.videoRecorderHolder.videoCapabilitiesHelper);
            if (autoResumePreviewAfterPaused && restoreToPreviewCommand != null) {
                commandProcessor.postCommands(restoreToPreviewCommand);
                restoreToPreviewCommand = null;
            }
        }
    }

    public void stopPreview(boolean forceKillSession) {
        if (!checkIsCameraOwner(true)) return;

        CameraCommandProcessor<SurfaceHolder> processor = this.commandProcessor;
        if (processor != null) {
            processor.postCommands(new StopPreviewCommand<>(this, forceKillSession));
        }
    }

    /**
     * Quiet check with no error report: false when there is no processor or this instance does not
     * own it.
     */
    public boolean isPreviewRunning() {
        CameraCommandProcessor<SurfaceHolder> processor = this.commandProcessor;
        return processor != null && processor.controls == this && processor.isPreviewRunning();
    }

    public void setFlashMode(FlashMode flashMode) {
        if (!checkIsCameraOwner(true)) return;

        CameraCommandProcessor<SurfaceHolder> processor = this.commandProcessor;
        if (processor != null) {
            processor.postCommands(new SetFlashOnOffCommand(this, flashMode));
        }
    }

    public AutoFitTextureView getPreviewView() {
        return previewView;
    }

    public void logDebug(String message) {
        Log.d("VideoRecorderLib", message);
    }

}
