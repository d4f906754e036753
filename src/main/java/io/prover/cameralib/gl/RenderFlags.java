package io.prover.cameralib.gl;

/**
 * Render state flags shared by the renderer.
 */
public class RenderFlags {
    public final boolean withDepth;

    public boolean renderRecorderOk = true;
    public boolean renderSurfaceOk = true;

    public boolean renderToRecorder = false;
    public volatile boolean ready = false;
    public boolean expectFirstRecordedFrame = false;

    /**
     * Flag that indicates if we can create offscreen surface buffer to draw some things off-screen.
     */
    public final boolean enableOffscreenSurfaceRendering;
    /**
     * Controls whether frame render times are logged.
     */
    public boolean logRenderTime;

    public RenderFlags(boolean enableOffscreenSurfaceRendering, boolean enableDepth) {
        this.enableOffscreenSurfaceRendering = enableOffscreenSurfaceRendering;
        this.withDepth = enableDepth;
    }
}
