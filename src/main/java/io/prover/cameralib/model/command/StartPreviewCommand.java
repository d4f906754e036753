/*
 * Starts the camera preview and the recording pipeline as one processor command.
 * createPrerequisites returns a single step until permissions, a stopped preview and the right
 * open camera are in place. doCommand then builds the session config, starts a renderer thread and
 * waits for it to report ready. It publishes the renderer and its callbacks on the surfaces holder
 * and starts the camera session into the renderer's input texture. The returned promise is handed
 * to the session's started and failed callbacks.
 */
package io.prover.cameralib.model.command;

import android.view.Surface;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.CameraControlsPreviewStartedRunnable;
import io.prover.cameralib.CameraInfo;
import io.prover.cameralib.camera2.IVideoSessionFailedListener;
import io.prover.cameralib.camera2.IVideoSessionStartedListener;
import io.prover.cameralib.camera2.MyCameraDevice;
import io.prover.cameralib.camera2.Size;
import io.prover.cameralib.gl.CameraRendererBase;
import io.prover.cameralib.model.CameraSessionConfig;
import io.prover.cameralib.model.FlashMode;
import io.prover.cameralib.view.SurfacesHolderBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the camera through its prerequisites, starts a renderer drawing the camera texture to the
 * screen and the recorder, and starts the camera session into that texture.
 */
public class StartPreviewCommand<S extends SurfacesHolderBase> extends CameraCommand<S> {
    /**
     * Passed to CameraSessionConfig together with the screen output's size.
     */
    public final Size videoSize;
    /**
     * Null means the preferred camera.
     */
    public final CameraInfo camera;
    public final File videoFile;
    public final FlashMode flashMode;
    /**
     * When false, permissions are never requested as a prerequisite.
     */
    public final boolean requestPermissions;
    public final boolean requestWritePermissions;

    public StartPreviewCommand(CameraControls<S> controls, Size videoSize, CameraInfo camera, File videoFile,
                               FlashMode flashMode, boolean requestPermissions, boolean requestWritePermissions) {
        super(controls);
        this.videoSize = videoSize;
        this.camera = camera;
        this.videoFile = videoFile;
        this.flashMode = flashMode;
        this.requestPermissions = requestPermissions;
        this.requestWritePermissions = requestWritePermissions;
    }

    /**
     * One step at a time: permissions, stop a running preview, close another camera, open this one.
     */
    @Override
    public List<CameraCommand<S>> createPrerequisites(CameraCommandProcessor<S> p) {
        List<CameraCommand<S>> list = new ArrayList<>(1);
        MyCameraDevice device = p.cameraDevice;
        // Permissions are asked for only while the processor's state is below 2; each later branch
        // is reached only when the ones above it are skipped.
        if (requestPermissions && p.state < 2) {
            list.add(new RequestPermissionsCommand(controls, requestWritePermissions));
        } else if (p.isPreviewRunning()) {
            list.add(new StopPreviewCommand<>(controls, false));
        } else if (device != null && camera != null && !camera.equals(device.camera2Config.cameraInfo)) {
            list.add(new CloseCameraCommand<>(controls, false));
        } else if (device == null) {
            list.add(new OpenCameraCommand(controls, camera));
        }
        // With no branch taken (no permission step, no running preview, the right device open) the
        // result is null.
        return list.isEmpty() ? null : list;
    }

    @Override
    public CommandPromise doCommand(CameraCommandProcessor<S> p) throws Exception {
        MyCameraDevice device = p.cameraDevice;
        S holder = p.surfacesHolder;
        // Records the camera actually opened, which the camera field does not give when it is
        // null.
        controls.selectedCamera = device.camera2Config.cameraInfo;
        CameraSessionConfig sessionConfig = new CameraSessionConfig(device.camera2Config,
                holder.displayRotationProvider, videoSize, holder.screenOutput.getSize());

        CameraRendererBase renderer = holder.createRenderer();
        // The screen is drawn to only once its texture exists; the ready listener sends it later.
        if (holder.renderToScreen && holder.screenOutput.isReady()) {
            renderer.setScreenTarget(holder.screenOutput);
        }
        renderer.setRecorderTarget(p.createVideoOutput(sessionConfig, videoFile), new OldOutputReleasedHandler<>(p, controls));
        renderer.start(sessionConfig.screenRotationAngle);
        // A render thread that dies during its setup wakes this wait too, as every ending thread
        // notifies its own monitor.
        synchronized (renderer) {
            // The loop re-checks after each wake-up and ends when the renderer is ready or its
            // thread is gone.
            while (!renderer.flags.ready && renderer.isAlive()) {
                renderer.wait();
            }
        }
        // A thread that died without becoming ready surfaces here, with its caught exception as
        // the cause.
        if (!renderer.flags.ready) {
            throw new IllegalStateException("Camera renderer failed to start", renderer.caughtException);
        }
        // The holder's callbacks are copied under its lock, the same lock RegisterControlsCallbacksCommand
        // writes them under.
        synchronized (holder) {
            renderer.firstRecorderFrameCallback = holder.firstRecordedFrameCallback;
            renderer.lastRecorderFrameCallback = holder.lastRecordedFrameCallback;
            renderer.fpsListener = holder.fpsListener;
            holder.mCameraRenderer = renderer;
            holder.sessionConfig = sessionConfig;
        }

        CommandPromise promise = new CommandPromise(p.workerHandler);
        // The camera writes into a Surface over the renderer's input texture; a false return from
        // startVideoSession becomes an exception.
        if (!device.mVideoSession.startVideoSession(new SessionStartedCallback(promise), new SessionFailedCallback(promise),
                sessionConfig, flashMode, device.stabEnabled, new Surface(holder.getRendererInputTexture()))) {
            throw new IllegalStateException("Camera is not open");
        }
        // Posted to the main thread right away, without waiting for the promise.
        controls.runOnMainThread(new CameraControlsPreviewStartedRunnable(controls, device.camera2Config, sessionConfig.previewSize));
        return promise;
    }

    /**
     * Returns 7 whatever oldState was.
     */
    @Override
    public int updateState(int oldState) {
        // preview running
        return 7;
    }

    /**
     * Holds the promise doCommand returns, for the session's started listener.
     */
    public static class SessionStartedCallback implements IVideoSessionStartedListener {
        public final CommandPromise promise;

        public SessionStartedCallback(CommandPromise promise) {
            this.promise = promise;
        }
    }

    public static class SessionFailedCallback implements IVideoSessionFailedListener {
        public final CommandPromise promise;

        public SessionFailedCallback(CommandPromise promise) {
            this.promise = promise;
        }
    }
}
