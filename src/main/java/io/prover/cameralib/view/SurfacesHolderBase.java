/*
 * Links a camera renderer of type T to a preview TextureView and the camera session config.
 * setPreviewView wraps the view in a SurfaceTextureHolder whose listeners call back into this
 * holder, then retargets the renderer's handler to the screen. getRendererInputTexture returns the
 * renderer's camera input texture, sized to the session's video size, once the renderer is ready
 * and a config is set. Shared fields are volatile or copied to locals before use. The renderer's
 * flags and fps listener are accessed under the renderer's lock.
 */
package io.prover.cameralib.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.prover.cameralib.GotFrameCallback;
import io.prover.cameralib.GotFrameIntervalCallback;
import io.prover.cameralib.ICameraControls2;
import io.prover.cameralib.camera2.Size;
import io.prover.cameralib.gl.CameraRendererBase;
import io.prover.cameralib.gl.RenderHandler;
import io.prover.cameralib.model.CameraSessionConfig;
import io.prover.cameralib.model.SurfaceTextureHolder;
import io.prover.cameralib.model.command.CameraCommandProcessor;

import ru.ixrevia.fitnicely.util.FragmentDisplayRotationProvider;

abstract public class SurfacesHolderBase<T extends CameraRendererBase> {
    /**
     * Bound to the main looper; setPreviewView posts work on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public volatile ISurfacesHolder.OnRendererSizeChangedListener onRendererSizeChangedListener;
    volatile public boolean renderToScreen = true;

    public SurfaceTextureHolder<AutoFitTextureView> screenOutput;

    public final CameraCommandProcessor processor;
    public final Context context;

    public T mCameraRenderer;

    // todo: where to inject it???
    public FragmentDisplayRotationProvider displayRotationProvider;

    // todo: where to inject it???
    public GotFrameCallback firstRecordedFrameCallback;

    // todo: where to inject it???
    public GotFrameIntervalCallback lastRecordedFrameCallback;

    public int renderMode = 1;

    volatile public CameraSessionConfig sessionConfig;

    public volatile ICameraControls2.FpsListener fpsListener;

    public SurfacesHolderBase(Context context, CameraCommandProcessor processor) {
        // Keeps the application context so the holder does not keep an activity alive.
        this.context = context.getApplicationContext();
        this.processor = processor;
    }

    public SurfaceTexture getRendererInputTexture() {
        // Read once into a local so the null check and the size lookup see the same config.
        CameraSessionConfig sessionConfig = this.sessionConfig;
        // Returns null until the renderer is ready and a session config exists.
        if (isRendererReady()) {
            if (sessionConfig != null) {
                final SurfaceTexture tex = mCameraRenderer.cameraTexture.mCameraInputTexture;
                Size videoSize = sessionConfig.cameraVideoSize;
                // Sets the size of the buffers the camera fills to the session's video size, e.g.
                // 1920x1080.
                tex.setDefaultBufferSize(videoSize.width, videoSize.height);
                Log.d(
                        "VideoRecorderLib",
                        String.format(
                                "return video recorder texture: %dx%d",
                                sessionConfig.cameraVideoSize.width,
                                sessionConfig.cameraVideoSize.height
                        )
                );
                return tex;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public boolean isRecording() {
        // Local copy so the null check and the lock use the same renderer even if the field is
        // replaced.
        final T renderer = this.mCameraRenderer;
        if (renderer == null) {
            return false;
        }

        // Recording means ready and rendering to the recorder at the same moment, both read under
        // the renderer's lock.
        synchronized (renderer) {
            if (renderer.flags.ready && renderer.flags.renderToRecorder) {
                return true;
            }
        }

        return false;
    }

    public boolean isRendererReady() {
        // Takes this holder's lock, the same one setFpsListener takes while reading the renderer.
        synchronized (this) {
            final T renderer = this.mCameraRenderer;
            return renderer != null && renderer.flags.ready;
        }
    }

    public boolean isScreenTextureReady() {
        final SurfaceTextureHolder<AutoFitTextureView> output = this.screenOutput;
        // isAvailable is true only once the view's SurfaceTexture exists.
        return output != null && output.textureView.isAvailable();
    }

    public void setPreviewView(final AutoFitTextureView previewView) {
        // Detaches the old holder's listeners so events from its view no longer reach this holder.
        if (screenOutput != null) {
            screenOutput.onSurfaceTextureReadyListener = null;
            screenOutput.onSurfaceTextureDestroyedListener = null;
            screenOutput.onSurfaceTextureSizeChangedListener = null;
        }

        if (previewView != null) {
            SurfaceTextureHolder<AutoFitTextureView> surfaceHolder =
                    new SurfaceTextureHolder<>(previewView);

            // Each listener is given this holder, so texture events on the view feed back here.
            surfaceHolder.onSurfaceTextureReadyListener = new SurfaceTextureReadyListener(this);
            surfaceHolder.onSurfaceTextureSizeChangedListener = new SurfaceTextureSizeChangedListener(this);
            surfaceHolder.onSurfaceTextureDestroyedListener = new SurfaceTextureDestroyedListener(this);

            screenOutput = surfaceHolder;

            // Runs on the main thread after the current message, with this holder and the new
            // view.
            handler.post(new PreviewViewPostRunnable(this, previewView));
        } else {
            screenOutput = null;
        }

        // A running renderer is switched to the new target, or to null when the view is removed or
        // its texture does not exist yet; the view's ready listener sends it then.
        RenderHandler h = renderHandler();
        if (h != null)
            h.setScreenTarger(screenOutput != null && screenOutput.isReady() ? screenOutput : null);
    }

    /**
     * A new, not yet started renderer for one preview.
     */
    abstract public T createRenderer();

    public RenderHandler renderHandler() {
        final T renderer = this.mCameraRenderer;
        // Null when no renderer exists yet; setPreviewView skips retargeting in that case.
        return renderer == null ? null : renderer.mHandler;
    }

    public SurfacesHolderBase setFpsListener(ICameraControls2.FpsListener fpsListener) {
        final CameraRendererBase renderer;
        // The listener is stored and the renderer read under one lock, so a renderer set
        // afterwards can take the stored value.
        synchronized (this) {
            this.fpsListener = fpsListener;
            renderer = mCameraRenderer;
        }
        // Also pushed to the current renderer under its own lock; without a renderer, only the
        // stored field changes.
        if (renderer != null) {
            synchronized (renderer) {
                renderer.fpsListener = fpsListener;
            }
        }
        return null;
    }
}
