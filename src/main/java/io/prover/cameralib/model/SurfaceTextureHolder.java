/*
 * Wraps a TextureView as a video output that tracks whether its texture exists and what size it
 * has. The constructor installs its own texture listener on the view. Availability, resize and
 * destruction events update size and textureReady and are then forwarded to whichever optional
 * listeners are set. Consumers draw through getSurfaceTexture, since getSurface gives no Surface.
 */
package io.prover.cameralib.model;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import io.prover.cameralib.camera2.Size;

import java.util.concurrent.atomic.AtomicInteger;

public class SurfaceTextureHolder<T extends TextureView> implements IVideoOutput {

    /**
     * Shared by all instances and incremented once per construction. Nothing decrements it.
     */
    public static final AtomicInteger counter = new AtomicInteger();
    public final T textureView;

    public OnSurfaceTextureReadyListener onSurfaceTextureReadyListener;
    /**
     * True while the view's texture exists.
     */
    public boolean textureReady;
    public OnSurfaceTextureDestroyedListener onSurfaceTextureDestroyedListener;
    public OnSurfaceTextureSizeChangedListener onSurfaceTextureSizeChangedListener;

    public Size size;

    public final TextureView.SurfaceTextureListener mSurfaceTextureListener
            = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // A new Size is created here, so a Size returned earlier is not changed by this.
            size = new Size(width, height);
            // This is set before the listener runs, so isReady already returns true inside that
            // callback.
            textureReady = true;
            if (onSurfaceTextureReadyListener != null) {
                onSurfaceTextureReadyListener.onSurfaceTextureReady(SurfaceTextureHolder.this);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
            size = new Size(width, height);
            if (onSurfaceTextureSizeChangedListener != null) {
                onSurfaceTextureSizeChangedListener.onSurfaceTextureSizeChanged(SurfaceTextureHolder.this, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            textureReady = false;
            if (onSurfaceTextureDestroyedListener != null) {
                onSurfaceTextureDestroyedListener.onSurfaceTextureDestroyed(SurfaceTextureHolder.this, texture);
            }
            // Returning false tells the TextureView not to release the SurfaceTexture itself;
            // under the platform contract the receiver is then responsible for releasing it.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {

        }

    };

    public SurfaceTextureHolder(T textureView) {
        counter.incrementAndGet();
        this.textureView = textureView;
        // This replaces any SurfaceTextureListener already set on the view.
        textureView.setSurfaceTextureListener(mSurfaceTextureListener);
        // Before layout the view reports 0 by 0; the real size arrives with
        // onSurfaceTextureAvailable.
        size = new Size(textureView.getWidth(), textureView.getHeight());
    }

    @Override
    public boolean isReady() {
        return textureReady;
    }

    @Override
    public Surface getSurface() {
        // This always returns null, because this output is fed through its SurfaceTexture instead.
        return null;
    }

    @Override
    public void setPresentationTime(long nanoSeconds, long millis) {

    }

    @Override
    public int getWidth() {
        return size.width;
    }

    @Override
    public int getHeight() {
        return size.height;
    }

    @Override
    public Size getSize() {
        return size;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        // The view returns null until its texture is available.
        return textureView.getSurfaceTexture();
    }

    public interface OnSurfaceTextureDestroyedListener {
        void onSurfaceTextureDestroyed(SurfaceTextureHolder holder, SurfaceTexture texture);
    }

    public interface OnSurfaceTextureSizeChangedListener {
        void onSurfaceTextureSizeChanged(SurfaceTextureHolder holder, int width, int height);
    }

    public interface OnSurfaceTextureReadyListener {
        void onSurfaceTextureReady(SurfaceTextureHolder holder);
    }
}
