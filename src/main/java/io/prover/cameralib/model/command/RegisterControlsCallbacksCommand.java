/*
 * Connects or disconnects a CameraControls instance to the camera pipeline's callback slots.
 * Non-null controls wire the preview view, display rotation provider, FPS listener, renderer-size
 * listener, first- and last-recorded-frame forwarders and recorder-prepared callback into the
 * surfaces holder, its current renderer and the video recorder holder. Null controls clear the
 * same slots. The two recorded-frame callbacks are set both on the holder and on the renderer the
 * holder has at that moment.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.gl.CameraRendererBase;
import io.prover.cameralib.view.AutoFitTextureView;
import io.prover.cameralib.view.SurfacesHolderBase;

public class RegisterControlsCallbacksCommand extends CameraCommand {
    /**
     * Captured once at construction, and null when controls is null, which makes this an
     * unregister command.
     */
    public final AutoFitTextureView previewView;

    public RegisterControlsCallbacksCommand(CameraControls controls) {
        super(controls);
        this.previewView = controls != null ? controls.previewView : null;
    }

    @Override
    public CommandPromise doCommand(CameraCommandProcessor p) throws Exception {
        CameraRendererBase cameraRenderer;
        SurfacesHolderBase surfacesHolderBase = p.surfacesHolder;
        if (controls == null) {
            // Unregistering controls callbacks here.
            surfacesHolderBase.setPreviewView(null);
            surfacesHolderBase.displayRotationProvider = null;
            surfacesHolderBase.setFpsListener(null);
            surfacesHolderBase.onRendererSizeChangedListener = null;
            // The holder field is cleared and the current renderer is read under one lock on the
            // holder, so the renderer touched below is the one that was current when the holder
            // slot changed; the renderer field itself is set outside the lock.
            synchronized (surfacesHolderBase) {
                surfacesHolderBase.firstRecordedFrameCallback = null;
                cameraRenderer = p.surfacesHolder.mCameraRenderer;
            }
            if (cameraRenderer != null) {
                cameraRenderer.firstRecorderFrameCallback = null;
            }
            synchronized (surfacesHolderBase) {
                surfacesHolderBase.lastRecordedFrameCallback = null;
                cameraRenderer = p.surfacesHolder.mCameraRenderer;
            }
            if (cameraRenderer != null) {
                cameraRenderer.lastRecorderFrameCallback = null;
            }
            p.videoRecorderHolder.listener = null;
        } else {
            surfacesHolderBase.setPreviewView(previewView);
            surfacesHolderBase.displayRotationProvider = controls.displayRotationProvider;
            surfacesHolderBase.setFpsListener(new ControlsFpsListener(controls));
            surfacesHolderBase.onRendererSizeChangedListener = new RendererSizeChangedListener(this);
            // One forwarder object is shared by the holder and the renderer, so both slots hold
            // the same instance.
            FirstFrameForwarder firstRecordedFrameCallback = new FirstFrameForwarder(controls);
            synchronized (surfacesHolderBase) {
                surfacesHolderBase.firstRecordedFrameCallback = firstRecordedFrameCallback;
                cameraRenderer = p.surfacesHolder.mCameraRenderer;
            }
            if (cameraRenderer != null) {
                cameraRenderer.firstRecorderFrameCallback = firstRecordedFrameCallback;
            }
            LastFrameForwarder lastRecordedFrameCallback = new LastFrameForwarder(controls);
            synchronized (surfacesHolderBase) {
                surfacesHolderBase.lastRecordedFrameCallback = lastRecordedFrameCallback;
                cameraRenderer = p.surfacesHolder.mCameraRenderer;
            }
            if (cameraRenderer != null) {
                cameraRenderer.lastRecorderFrameCallback = lastRecordedFrameCallback;
            }
            RecorderPreparedCallback listener = new RecorderPreparedCallback(controls);
            p.videoRecorderHolder.listener = listener;
        }
        // No promise is returned; every change is made before doCommand returns.
        return null;
    }
}
