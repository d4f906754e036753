/*
 * Tears down the preview. Prerequisites first stop any recording and close an open camera. The
 * command then detaches and shuts down the camera renderer thread, clears the session config and
 * tells the controls on the main thread that the preview stopped.
 */
package io.prover.cameralib.model.command;

import android.os.Message;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.CameraControlsPreviewStoppedRunnable;
import io.prover.cameralib.exception.BadVideoRecorderTargetException;
import io.prover.cameralib.gl.CameraRendererBase;
import io.prover.cameralib.gl.RenderHandler;
import io.prover.cameralib.view.SurfacesHolderBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StopPreviewCommand<S extends SurfacesHolderBase> extends CameraCommand<S> {

    public final boolean forceKillSession;

    public StopPreviewCommand(CameraControls<S> controls, boolean forceKillSession) {
        super(controls);
        this.forceKillSession = forceKillSession;
    }

    @Override
    public List<CameraCommand<S>> createPrerequisites(CameraCommandProcessor<S> p) {
        final List<CameraCommand<S>> list = new ArrayList<>(4);
        if (p.isRecording()) {
            // Stops without renaming, without continuing preview, with stop reason 0 and without
            // keeping a session config for a new recording.
            list.add(new StopRecordingCommand<S>(controls, null, false, 0, false));
        }

        if (p.cameraDevice != null) {
            list.add(new CloseCameraCommand<S>(controls, forceKillSession));
        }

        // Returns null, not an empty list, when neither prerequisite applies.
        return list.size() > 0 ? list : null;
    }

    @Override
    public int updateState(int oldState) {
        return 2;
    }

    @Override
    public CommandPromise doCommand(CameraCommandProcessor<S> p) {
        S surfacesHolder = p.surfacesHolder;

        final StopPreviewReleaseCallback releaseCallback =
                new StopPreviewReleaseCallback(this, p);
        CameraRendererBase cameraRenderer;

        // Taking the renderer out of the holder under the holder's lock means other code that
        // reads mCameraRenderer under the same lock sees null from now on.
        synchronized (surfacesHolder) {
            cameraRenderer = surfacesHolder.mCameraRenderer;
            surfacesHolder.mCameraRenderer = null;
        }

        if (cameraRenderer != null) {
            final RenderHandler renderHandler = cameraRenderer.mHandler;
            Objects.requireNonNull(renderHandler);
            try {
                renderHandler.setRecorderTarget(null, releaseCallback);
            } catch (BadVideoRecorderTargetException e) {
            }
            renderHandler.setScreenTarger(null);
            RenderHandler handler = cameraRenderer.mHandler;
            CameraRendererBase self = (CameraRendererBase) handler.mWeakRenderer.get();
            // When this code already runs on the renderer thread it shuts down directly, since a
            // posted message would only be handled after this method returns.
            if (Thread.currentThread() == self) {
                self.shutdown();
            } else {
                Message shutdownMessage =
                        handler.obtainMessage(8); // MSG_SHUTDOWN
                handler.sendMessage(shutdownMessage);
            }
            // Waits for the renderer thread to end, except on that thread itself, where join would
            // wait forever.
            if (Thread.currentThread() != cameraRenderer) {
                try {
                    if (cameraRenderer.isAlive()) {
                        cameraRenderer.join();
                    }
                } catch (InterruptedException ie) {
                    // do nothing
                }
            }
            surfacesHolder.sessionConfig = null;
        }

        if (controls != null) {
            controls.runOnMainThread(new CameraControlsPreviewStoppedRunnable(controls));
        }

        return null;
    }
}
