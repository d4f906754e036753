/*
 * Describes where video frames go: a surface or surface texture, its size, its readiness and
 * per-frame timestamps.
 */
package io.prover.cameralib.model;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import io.prover.cameralib.camera2.Size;

public interface IVideoOutput {
    Surface getSurface();

    int getWidth();

    int getHeight();

    boolean isReady();

    void setPresentationTime(long nanoSeconds, long millis);

    Size getSize();

    SurfaceTexture getSurfaceTexture();
}
