/*
 * Runs a dedicated thread that owns the EGL context and copies each camera frame to an optional
 * screen output and an optional recorder output. run() prepares a Looper and creates the EGL core,
 * the outputs, the shader programs, the copy rectangle buffers, a pool of textures, the camera
 * SurfaceTexture and the FBO, then signals readiness and loops until quit, releasing everything
 * afterwards. Each camera frame reaches onFrameAvailable, which latches the image, derives
 * nanosecond and millisecond timestamps, picks a render path from renderMode, and posts frame-rate
 * updates to the main thread. setRecorderTarget and setScreenTarget swap outputs at any time,
 * deferring GL setup to run() until the EGL core exists.
 */
package io.prover.cameralib.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import io.prover.cameralib.GotFrameCallback;
import io.prover.cameralib.GotFrameIntervalCallback;
import io.prover.cameralib.ICameraControls2;
import io.prover.cameralib.camera2.Size;
import io.prover.cameralib.gl.lib.EglCore;
import io.prover.cameralib.gl.lib.EglSurfaceBase;
import io.prover.cameralib.gl.lib.GlUtil;
import io.prover.cameralib.gl.lib.OffscreenSurface;
import io.prover.cameralib.gl.model.CameraTexture;
import io.prover.cameralib.gl.model.CopyTask;
import io.prover.cameralib.gl.model.GlTexturedFinalShape2D;
import io.prover.cameralib.gl.model.GlTextures;
import io.prover.cameralib.gl.model.Texture;
import io.prover.cameralib.gl.model.TextureFBO;
import io.prover.cameralib.gl.prog.CopyProgram;
import io.prover.cameralib.gl.prog.CopyScaledProgram;
import io.prover.cameralib.gl.prog.ProgramHolder;
import io.prover.cameralib.gl.prog.ReadCameraProgram;
import io.prover.cameralib.model.IVideoFileOutput;
import io.prover.cameralib.model.IVideoOutput;
import io.prover.cameralib.model.TimeInfo;
import io.prover.cameralib.util.FrameRateCounter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Thread that renders camera frames to the screen and recorder outputs.
 */
abstract public class CameraRendererBase extends Thread implements
        SurfaceTexture.OnFrameAvailableListener {

    public static final String TAG = CameraRendererBase.class.getSimpleName();

    /**
     * Posts fps, first-frame and last-frame callbacks so listeners run on the main thread rather
     * than the render thread.
     */
    public final Handler mainThHandler = new Handler(Looper.getMainLooper());

    /**
     * Null until run() creates it; setRecorderTarget and setScreenTarget check it to decide
     * whether surfaces can be initialised immediately or must wait for run().
     */
    public EglCore mEglCore;
    /**
     * Built in run() right after Looper.prepare(), so it is bound to this thread's looper.
     */
    public RenderHandler mHandler;
    /**
     * Recorder video output (may be null)
     */
    public GlVideoOutput mRecordSurface;
    /**
     * Screen video output (may be null)
     */
    public GlVideoOutput mScreenOutput;
    /**
     * Small utility class to hold all textures ID
     */
    public final GlTextures textures = new GlTextures();
    /**
     * FBO for main OpenGL rendering
     */
    public TextureFBO mTextureFBO;
    /**
     * Created only when GLES 3 is available and flags.enableOffscreenSurfaceRendering is set;
     * while null, render mode 2 falls back to double drawing.
     */
    public OffscreenSurface offscreenSurface;
    public final ProgramHolder mProgramHolder;
    /**
     * How to render camera texture to different surfaces
     */
    public final CopyTask mCopyTask;

    /**
     * Application Context
     */
    public Context mContext;

    /**
     * The texture from camera
     */
    public final CameraTexture cameraTexture = new CameraTexture();

    /**
     * Holds the preview size and the video size; updateMatrix() recomputes the matrix that
     * renderFBO_DrawTexture uses to scale the FBO onto the screen.
     */
    public final PreviewMatrixHolder previewMatrixHolder = new PreviewMatrixHolder();

    /**
     * Holds whatever escaped Looper.loop(), so it can be passed to the uncaught-exception handler
     * after GL cleanup.
     */
    public Throwable caughtException;

    /**
     * Only Java-side objects are created here; all GL state is created later on the thread itself
     * inside run().
     */
    public CameraRendererBase(Context context) {
        setName("CameraRendererThread");
        mProgramHolder = new ProgramHolder();
        mCopyTask = new CopyTask(mProgramHolder);
        mContext = context;
    }

    /**
     * Paint frame into currently selected surface.
     */
    public void draw() {
        // The previous GL error is checked first so a failure left by earlier calls is not blamed
        // on this draw.
        GlUtil.checkGlError("start", true);

        // The clear colour is opaque red with zero alpha; until the programs are initialised, each
        // frame shows only this clear colour.
        GLES20.glClearColor(1.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The camera copy runs only after run() has loaded and located every shader program.
        if (mProgramHolder.initialised)
            mCopyTask.draw(cameraTexture);

        GlUtil.checkGlError("draw", true);
    }

    public long frameTimestampNanos;
    public long frameTimestampMs;

    /**
     * Frames from camera are received here
     * <p>
     * This method may take time to execute.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

        // With no output attached, the frame is not latched at all, so SurfaceTexture keeps its
        // pending image until an output appears.
        if (mRecordSurface == null && mScreenOutput == null) {
            return;
        }
        long startTs = System.currentTimeMillis();

        // updateTexImage and the render run under the renderer's monitor, the same lock run() uses
        // to publish flags.ready.
        synchronized (this) {
            cameraTexture.mCameraInputTexture.updateTexImage();
            cameraTexture.mCameraInputTexture.getTransformMatrix(cameraTexture.mCameraTransformMatrix);

            // SurfaceTexture timestamps are in nanoseconds; the mode below decides which clock
            // they are expressed in.
            long cameraTimestamp = surfaceTexture.getTimestamp();
            long nanoTimestamp = cameraTimestamp;
            switch (timestampFixer.mode) {
                // Mode 1 moves the camera time from the elapsedRealtime clock to the
                // System.nanoTime clock by adding the current offset between the two.
                case 1: {
                    long elapsed = SystemClock.elapsedRealtimeNanos();
                    long cur = System.nanoTime();
                    long delta = cur - elapsed;
                    nanoTimestamp += delta;
                    break;
                }
                case 0:
                case 2:
                default:
                    break;
            }
            // Stored so setRecorderTarget can report the last frame's time when a recording ends.
            frameTimestampNanos = nanoTimestamp;

            long msTimestamp;
            switch (timestampFixer.mode) {
                case 0:
                    msTimestamp = System.currentTimeMillis();
                    break;
                // The millisecond time is the wall clock minus the frame's age; for example, a
                // frame stamped 30 ms before elapsedRealtimeNanos gives currentTimeMillis minus
                // 30.
                case 1: {
                    long elapsed = SystemClock.elapsedRealtimeNanos();
                    long delta = elapsed - cameraTimestamp;
                    msTimestamp = System.currentTimeMillis() - (delta / 1000000L);
                    break;
                }
                case 2:
                default:
                    msTimestamp = System.currentTimeMillis();
                    break;
            }
            frameTimestampMs = msTimestamp;

            // Render single frame to both surfaces.
            // Stop display on error.

            boolean ok;

            // 0: FBO blit, 1: FBO texture draw, 2: offscreen surface, otherwise draw twice. An FBO
            // not sized yet can't be drawn to.
            boolean fboReady = mTextureFBO != null && mTextureFBO.size != null;
            // Blitting needs GLES 3 read and draw framebuffers, so mode 0 also requires mGlVersion
            // >= 3; every unmet condition falls through to renderDoubleDraw.
            if (renderMode == 0 && fboReady && mEglCore.mGlVersion >= 3) {
                ok = renderFBO_BLIT(nanoTimestamp, msTimestamp);
            } else if (renderMode == 1 && fboReady) {
                ok = renderFBO_DrawTexture(nanoTimestamp, msTimestamp);
            } else if (renderMode == 2 && offscreenSurface != null) {
                ok = renderOffscreenBuffer(nanoTimestamp, msTimestamp);
            } else {
                ok = renderDoubleDraw(nanoTimestamp, msTimestamp);
            }
            // A failed swap shuts the thread down only when the failing output still reports
            // itself ready; otherwise the failure is just logged and the next frame is tried.
            if (!ok) {
                if (!flags.renderRecorderOk && mRecordSurface != null && mRecordSurface.output.isReady()) {
                    Log.e(TAG, "renderer swapBuffers failed: mRecordSurface");
                    // shutdown() quits Looper.myLooper(), and this code runs on the render
                    // thread's looper, so it ends run()'s loop.
                    shutdown();
                }
                if (!flags.renderSurfaceOk && mScreenOutput != null && mScreenOutput.output.isReady()) {
                    Log.e(TAG, "renderer swapBuffers failed: mScreenOutput");
                    shutdown();
                }
                Log.e(TAG, "swapBuffers failed");
            }

        }
        // Measured from before the lock, so the figure includes any wait for the monitor.
        long renderTime = System.currentTimeMillis() - startTs;
        if (flags.logRenderTime) {
            Log.d(TAG, "frame render took: " + renderTime + "; GL version: " + mEglCore.mGlVersion);
        }

        // Each rendered frame's System.nanoTime goes into a ring buffer; pos always points at the
        // slot that will be overwritten next.
        FrameRateCounter counter = frameRateCounter;
        counter.frameTimes[counter.pos++] = System.nanoTime();
        if (counter.pos == counter.frameTimes.length) {
            counter.pos = 0;
        }
        float fps;
        // A rate is computed at most every 500 ms; in between, fps stays -1 and no listener is
        // notified.
        if (System.currentTimeMillis() - counter.lastReportTime >= 500L) {
            // count frames rendered within the last second, walking back from the newest one
            int index = counter.pos - 1;
            if (index < 0) {
                index = counter.frameTimes.length - 1;
            }
            // Walking stops at the first sample 1 s or more older than the newest one, or when it
            // wraps back to pos; unfilled slots hold 0, so they also stop the walk.
            long lastTime = counter.frameTimes[index];
            int frames = 0;
            long firstTime = lastTime;
            while (index != counter.pos) {
                long[] frameTimes = counter.frameTimes;
                if (lastTime - frameTimes[index] >= 1000000000L) {
                    break;
                }
                firstTime = frameTimes[index];
                index--;
                frames++;
                if (index < 0) {
                    index = frameTimes.length - 1;
                }
            }
            // Example: 31 frames spaced 33 ms apart span 990 ms, giving a frameDuration of 33 ms;
            // since 1000 − 990 = 10 ms is under 33 ms, the window is nearly full, so fps becomes
            // 1e9 / 33 ms ≈ 30.3 instead of the raw count of 31.
            long span = lastTime - firstTime;
            fps = frames;
            // With a single frame, both span and fps − 1 are 0, so frameDuration is NaN; the
            // comparison below is then false and the reported fps stays at 1.
            float frameDuration = span / (fps - 1);
            if (1000000000L - span < frameDuration) {
                fps = 1E09F / frameDuration;
            }
            counter.lastReportTime = System.currentTimeMillis();
            // The history is a ring of its own, wrapped in the same way as the frame times.
            counter.fpsHistory[counter.historyPos++] = fps;
            if (counter.historyPos == counter.fpsHistory.length) {
                counter.historyPos = 0;
            }
            counter.totalSec++;
        } else {
            fps = -1.0F;
        }

        // The value is captured in a final local because the lambda runs later on the main thread.
        if (fps >= 0) {
            ICameraControls2.FpsListener listener = fpsListener;
            if (listener != null) {
                final float reportedFps = fps;
                mainThHandler.post(() -> listener.onFpsUpdate(reportedFps));
            }
        }
    }

    /**
     * This must run before the recorder's swapBuffers, because eglPresentationTimeANDROID stamps
     * the next buffer swapped on that surface.
     */
    public void onPresentFrameToRecorder(long nanoTimestamp, long msTimestamp) {
        EglSurfaceBase windowSurface = mRecordSurface.mWindowSurface;
        if (windowSurface != null) {
            EGLExt.eglPresentationTimeANDROID(windowSurface.mEglCore.mEGLDisplay, windowSurface.mEGLSurface,
                    nanoTimestamp);
        }
        mRecordSurface.output.setPresentationTime(nanoTimestamp, msTimestamp);
        // Only the first frame after flags.expectFirstRecordedFrame is set gets recorded here; its
        // TimeInfo is later paired with the last frame when setRecorderTarget replaces the
        // recorder.
        if (flags.expectFirstRecordedFrame) {
            flags.expectFirstRecordedFrame = false;
            TimeInfo first = firstRecordedFrameTime = new TimeInfo(nanoTimestamp, timestampFixer.cameraTimeSource, msTimestamp);
            if (firstRecorderFrameCallback != null) {
                mainThHandler.post(() -> firstRecorderFrameCallback.onGotFrame(first));
            }
        }
    }

    /**
     * Runs the whole camera draw once per output by making each window surface current in turn;
     * used when no FBO or offscreen surface is usable.
     */
    public final boolean renderDoubleDraw(long nanoTimestamp, long msTimestamp) {
        // Both flags start true so that an output that is skipped counts as a success in the
        // returned result.
        flags.renderRecorderOk = true;
        flags.renderSurfaceOk = true;
        if (flags.renderToRecorder && mRecordSurface != null) {
            mRecordSurface.makeCurrent();
            draw();
            onPresentFrameToRecorder(nanoTimestamp, msTimestamp);
            flags.renderRecorderOk = mRecordSurface.swapBuffers();
        }
        if (mScreenOutput != null) {
            mScreenOutput.makeCurrent();
            draw();
            flags.renderSurfaceOk = mScreenOutput.swapBuffers();
        }
        return flags.renderRecorderOk && flags.renderSurfaceOk;
    }

    /**
     * Draws the camera once into the FBO, then blits the FBO as the read framebuffer into each
     * window surface at that output's size.
     */
    public final boolean renderFBO_BLIT(long nanoTimestamp, long msTimestamp) {
        flags.renderRecorderOk = true;
        flags.renderSurfaceOk = true;
        if (flags.renderToRecorder || mScreenOutput != null) {
            // Draw to fbo
            TextureFBO fbo = mTextureFBO;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo.name);
            GLES20.glViewport(0, 0, fbo.size.width, fbo.size.height);
            draw();
            // The draw framebuffer is restored to the default here, but the FBO is then bound as
            // the read framebuffer, so the blits copy from it.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            GLES20.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, mTextureFBO.name);
            if (flags.renderToRecorder && mRecordSurface != null) {
                mTextureFBO.blitBltToSurface(mRecordSurface.mWindowSurface,
                        mRecordSurface.output.getWidth(),
                        mRecordSurface.output.getHeight()
                );
                onPresentFrameToRecorder(nanoTimestamp, msTimestamp);

                flags.renderRecorderOk = mRecordSurface.swapBuffers();
            }

            if (mScreenOutput != null) {
                mTextureFBO.blitBltToSurface(mScreenOutput.mWindowSurface,
                        mScreenOutput.output.getWidth(),
                        mScreenOutput.output.getHeight()
                );
                flags.renderSurfaceOk = mScreenOutput.swapBuffers();
            }

            // The read binding is cleared so later draws and clears are not affected by a stale
            // FBO binding.
            GLES20.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, 0);
        }
        return flags.renderRecorderOk && flags.renderSurfaceOk;
    }

    /**
     * Draws the camera once into the FBO, then samples the FBO texture: the recorder gets a plain
     * copy through mCopyTask, and the screen gets a copy scaled by the preview matrix.
     */
    public boolean renderFBO_DrawTexture(long nanoTimestamp, long msTimestamp) {
        flags.renderRecorderOk = true;
        flags.renderSurfaceOk = true;
        if (flags.renderToRecorder || mScreenOutput != null) {
            // Draw to fbo
            TextureFBO fbo = mTextureFBO;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo.name);
            GLES20.glViewport(0, 0, fbo.size.width, fbo.size.height);
            draw();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            GLES20.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, mTextureFBO.name);

            if (flags.renderToRecorder && mRecordSurface != null) {
                mRecordSurface.makeCurrent();
                mCopyTask.draw(mTextureFBO);
                onPresentFrameToRecorder(nanoTimestamp, msTimestamp);
                flags.renderRecorderOk = mRecordSurface.swapBuffers();
            }

            if (mScreenOutput != null) {
                mScreenOutput.makeCurrent();

                // Draw the FBO texture scaled by the preview matrix
                Texture fboTexture = mTextureFBO;
                // This matrix is recomputed by updateScreenTextureSize and setRecorderTarget
                // whenever the preview or video size changes.
                float[] matrix = previewMatrixHolder.matrix;
                CopyScaledProgram program = mCopyTask.programHolder.drawTextureScaled;
                GlTexturedFinalShape2D texturedRect = mCopyTask.texturedRect;
                GLES20.glUseProgram(program.programName);
                GLES20.glUniformMatrix4fv(program.transformLocation, 1, false, matrix, 0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fboTexture.texId);
                GLES20.glUniform1i(program.textureLocation, 0);
                texturedRect.bindCoordinates(program.texCoordinateLocation, program.positionLocation);
                texturedRect.draw();
                // The attributes, program and texture binding are unbound afterwards so the next
                // mCopyTask draw starts from a neutral state.
                GLES20.glDisableVertexAttribArray(program.texCoordinateLocation);
                GLES20.glDisableVertexAttribArray(program.positionLocation);
                GLES20.glUseProgram(0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

                flags.renderSurfaceOk = mScreenOutput.swapBuffers();
            }

            GLES20.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, 0);
        }

        GlUtil.checkGlError("Done draw texture", false);
        return flags.renderRecorderOk && flags.renderSurfaceOk;
    }

    /**
     * Draws the camera once into the offscreen EGL surface sized to the recorder, then blits it
     * into each window surface.
     */
    public final boolean renderOffscreenBuffer(long nanoTimestamp, long msTimestamp) {
        flags.renderRecorderOk = true;
        flags.renderSurfaceOk = true;
        if (flags.renderToRecorder || mScreenOutput != null) {
            // Draw to offscreenSurface
            offscreenSurface.makeCurrent();
            // The viewport is set from the offscreen surface size, which run() and
            // setRecorderTarget keep equal to the recorder output size when a recorder is present.
            GLES20.glViewport(0, 0, offscreenSurface.mWidth, offscreenSurface.mHeight);
            draw();
        }

        if (flags.renderToRecorder && mRecordSurface != null) {
            offscreenSurface.blitToSurface(mRecordSurface.mWindowSurface);
            onPresentFrameToRecorder(nanoTimestamp, msTimestamp);
            flags.renderRecorderOk = mRecordSurface.swapBuffers();
        }

        if (mScreenOutput != null) {
            offscreenSurface.blitToSurface(mScreenOutput.mWindowSurface);
            flags.renderSurfaceOk = mScreenOutput.swapBuffers();
        }

        return flags.renderRecorderOk && flags.renderSurfaceOk;
    }

    @Override
    public void run() {
        // The looper must exist before the handler is created and before the SurfaceTexture is
        // built, so that frame callbacks are delivered through this thread's looper.
        Looper.prepare();

        mHandler = createRenderHandler();

        // The recordable flag lets the EGL config back encoder input surfaces; GLES 3 is tried
        // first and mGlVersion records what was obtained.
        mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE | EglCore.FLAG_TRY_GLES3);
        boolean selectedSurface = false;

        // Some surface must be current before any GL call is made; the recorder is preferred, then
        // the screen, then no surface at all.
        if (mRecordSurface != null) {
            mRecordSurface.init(mEglCore);
            if (mRecordSurface.mWindowSurface != null) {
                selectedSurface = true;
                mRecordSurface.makeCurrent();
            } else {
                // A recorder whose window surface could not be created is dropped through the
                // normal path, which releases it and sets mRecordSurface to null.
                setRecorderTarget(null, null);
            }
        }

        if (mScreenOutput != null) {
            mScreenOutput.init(mEglCore);
            if (!selectedSurface) {
                mScreenOutput.makeCurrent();
                selectedSurface = true;
            }
        }

        if (!selectedSurface) {
            mEglCore.makeCurrent(EGL14.EGL_NO_SURFACE);
        }

        GlUtil.checkGlError("init start", true);

        // Load shader programs
        ReadCameraProgram readCameraProgram = mProgramHolder.readCameraProgram;
        // Every program is loaded here, and all of its uniform and attribute locations are looked
        // up before initialised is set, which draw() depends on.
        readCameraProgram.load(mContext, "android_cflib/camera.vert.glsl", "android_cflib/camera.frag.glsl");
        readCameraProgram.camTextureLocation = GLES20.glGetUniformLocation(readCameraProgram.programName, "camTexture");
        readCameraProgram.camTextureTransformLocation = GLES20.glGetUniformLocation(readCameraProgram.programName,
                "camTextureTransform");
        readCameraProgram.camTexCoordinateLocation = GLES20.glGetAttribLocation(readCameraProgram.programName,
                "camTexCoordinate");
        readCameraProgram.positionLocation = GLES20.glGetAttribLocation(readCameraProgram.programName, "position");
        CopyProgram drawTexture = mProgramHolder.drawTexture;
        drawTexture.load(mContext, "android_cflib/copy.vert.glsl", "android_cflib/copy.frag.glsl");
        drawTexture.textureLocation = GLES20.glGetUniformLocation(drawTexture.programName, "s_texture");
        drawTexture.texCoordinateLocation = GLES20.glGetAttribLocation(drawTexture.programName, "texCoordinate");
        drawTexture.positionLocation = GLES20.glGetAttribLocation(drawTexture.programName, "position");
        CopyScaledProgram drawTextureScaled = mProgramHolder.drawTextureScaled;
        drawTextureScaled.load(mContext, "android_cflib/copy_scaled.vert.glsl", "android_cflib/copy_scaled.frag.glsl");
        drawTextureScaled.textureLocation = GLES20.glGetUniformLocation(drawTextureScaled.programName, "s_texture");
        drawTextureScaled.texCoordinateLocation = GLES20.glGetAttribLocation(drawTextureScaled.programName,
                "texCoordinate");
        drawTextureScaled.positionLocation = GLES20.glGetAttribLocation(drawTextureScaled.programName, "position");
        drawTextureScaled.transformLocation = GLES20.glGetUniformLocation(drawTextureScaled.programName,
                "scaleTransform");
        mProgramHolder.initialised = true;

        // Fill vertex, texture coordinate and draw order buffers of the copy rectangle
        GlTexturedFinalShape2D texturedRect = mCopyTask.texturedRect;
        // Direct buffers in native byte order are needed so GL can read them; shorts take 2 bytes
        // each and floats take 4, and each buffer is rewound to position 0 after it is filled.
        ByteBuffer drawOrderBytes = ByteBuffer.allocateDirect(texturedRect.drawOrder.length * 2);
        drawOrderBytes.order(ByteOrder.nativeOrder());
        (texturedRect.drawListBuffer = drawOrderBytes.asShortBuffer()).put(texturedRect.drawOrder);
        ((Buffer) texturedRect.drawListBuffer).position(0);
        ByteBuffer vertexBytes = ByteBuffer.allocateDirect(texturedRect.vertices.length * 4);
        vertexBytes.order(ByteOrder.nativeOrder());
        (texturedRect.vertexBuffer = vertexBytes.asFloatBuffer()).put(texturedRect.vertices);
        ((Buffer) texturedRect.vertexBuffer).position(0);
        ByteBuffer textureBytes = ByteBuffer.allocateDirect(texturedRect.textureCoords.length * 4);
        textureBytes.order(ByteOrder.nativeOrder());
        (texturedRect.textureBuffer = textureBytes.asFloatBuffer()).put(texturedRect.textureCoords);
        ((Buffer) texturedRect.textureBuffer).position(0);

        // Creates the pool of 16 texture names; the camera and the FBO each take one from
        // availableTextures, and the FBO returns its texture to the pool on shutdown.
        GLES20.glGenTextures(16, textures.textureNames, 0);
        GlUtil.checkGlError("Texture generate", false);
        for (int i = 0; i < textures.textureNames.length; i++) {
            textures.availableTextures.add(textures.textureNames[i]);
        }

        textures.initialised = true;
        GlUtil.checkGlError("genTextures", true);

        cameraTexture.textures = textures;
        Integer cameraTexId = textures.availableTextures.poll();
        // If the pool is empty, the name falls back to 0.
        cameraTexture.texId = cameraTexId == null ? 0 : cameraTexId;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Camera frames arrive as an external OES texture, so it is bound and filtered with
        // GL_TEXTURE_EXTERNAL_OES rather than GL_TEXTURE_2D.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture.texId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GlUtil.checkGlError("Texture bind", false);
        // The camera writes into this SurfaceTexture; it is created here, after Looper.prepare(),
        // so its frame callbacks come through this thread.
        cameraTexture.mCameraInputTexture = new SurfaceTexture(cameraTexture.texId);
        cameraTexture.mCameraInputTexture.setOnFrameAvailableListener(this);

        Integer fboTexId = textures.availableTextures.poll();
        mTextureFBO = new TextureFBO(fboTexId == null ? 0 : fboTexId);
        Size videoSize = previewMatrixHolder.videoSize;
        // The FBO is sized to the recorder, else to the known video size; if neither exists it
        // stays unsized, and onFrameAvailable treats it as not ready.
        if (mRecordSurface != null) {
            mTextureFBO.initForSize(mRecordSurface.output.getSize(), 3);
        } else if (videoSize != null) {
            mTextureFBO.initForSize(videoSize, 3);
        }

        if (mEglCore.mGlVersion >= 3 && flags.enableOffscreenSurfaceRendering) {
            offscreenSurface = new OffscreenSurface(mEglCore);
            if (mRecordSurface != null) {
                offscreenSurface.resize(mRecordSurface.output.getWidth(), mRecordSurface.output.getHeight());
            }
        }

        // Sizing the screen here also computes the preview matrix, which is deferred until now
        // when the screen target was set before the thread started.
        if (mScreenOutput != null) {
            updateScreenTextureSize(mScreenOutput.output.getWidth(), mScreenOutput.output.getHeight());
        }

        GlUtil.checkGlError("init done", true);

        // Publishes readiness under the monitor and wakes any thread waiting on this renderer for
        // setup to finish.
        synchronized (this) {
            flags.ready = true;
            notifyAll();
        }

        caughtException = null;

        try {
            // Blocks here handling messages and frame callbacks until quitSafely() is called or a
            // Throwable escapes the loop.
            Looper.loop();
        } catch (Throwable e) {
            caughtException = e;
        }

        flags.ready = false;

        // Cleanup runs with the EGL context still alive, because every GL delete needs it;
        // mEglCore.release() comes last.
        cameraTexture.mCameraInputTexture.release();
        cameraTexture.mCameraInputTexture.setOnFrameAvailableListener(null);
        mProgramHolder.readCameraProgram.release();
        mProgramHolder.drawTexture.release();
        mProgramHolder.drawTextureScaled.release();
        mProgramHolder.initialised = false;
        if (mScreenOutput != null) mScreenOutput.release();
        if (mRecordSurface != null) mRecordSurface.release();
        if (mTextureFBO != null) {
            mTextureFBO.releaseFBO();
            if (mTextureFBO.textures != null) {
                // The FBO texture goes back into the pool before the pool's 16 names are deleted
                // together.
                mTextureFBO.textures.availableTextures.add(mTextureFBO.texId);
                mTextureFBO.texId = 0;
            }
        }
        if (offscreenSurface != null) {
            offscreenSurface.releaseEglSurface();
        }
        if (textures.initialised) {
            GLES20.glDeleteTextures(16, textures.textureNames, 0);
            textures.initialised = false;
        }
        mEglCore.release();

        Thread.UncaughtExceptionHandler handler = getUncaughtExceptionHandler();
        if (handler != null) {
            if (caughtException != null) {
                // The loop's exception was caught to allow GL cleanup first, so it is handed to
                // the handler by hand here.
                handler.uncaughtException(this, caughtException);
            }
        }

        synchronized (this) {

        }
    }

    /**
     * Get frame rate in periodic mode
     */
    public ICameraControls2.FpsListener fpsListener;

    /**
     * Called on the main thread with the first and last recorded frame times when a recorder is
     * replaced or removed.
     */
    public GotFrameIntervalCallback lastRecorderFrameCallback;
    /**
     * Set by onPresentFrameToRecorder for the first recorded frame; cleared once it has been
     * reported.
     */
    public TimeInfo firstRecordedFrameTime;

    /**
     * Called with IVideoOutput to which the renderer will draw frames into
     *
     * @param outputObject recorder output to draw frames into, or null to remove the current one
     */
    public CameraRendererBase setRecorderTarget(IVideoFileOutput outputObject, IVideoOutputReleasedCallback callback) {

        // Passing the current recorder again returns at once, without releasing it and without
        // calling the callback.
        if (mRecordSurface != null) {
            if (mRecordSurface.output == outputObject) {
                return this; // never set the same recorder again
            }
            mRecordSurface.release();
            IVideoOutput lastOutputObject = mRecordSurface.output;
            // Rendering to any recorder stops here; this method never sets flags.renderToRecorder
            // back to true.
            flags.renderToRecorder = false;
            GotFrameIntervalCallback lastRecorderFrameCallback = this.lastRecorderFrameCallback;
            TimeInfo first = firstRecordedFrameTime;
            if (first != null) {
                if (lastRecorderFrameCallback != null) {
                    // The last frame's time is taken from the timestamps of the most recently
                    // rendered frame.
                    TimeInfo timeInfo = new TimeInfo(frameTimestampNanos, timestampFixer.cameraTimeSource, frameTimestampMs);
                    mainThHandler.post(() -> lastRecorderFrameCallback.onGotFrame(first, timeInfo));
                }
                firstRecordedFrameTime = null;
            }
            if (callback != null) {
                // The callback runs on the calling thread, not on the main thread.
                callback.onRecorderReleased((IVideoFileOutput) lastOutputObject);
            }
        } else {
            if (callback != null) {
                callback.onRecorderReleased(null);
            }
        }

        // A new output must already report itself ready; otherwise mRecordSurface is cleared and
        // an exception is thrown.
        if (outputObject != null && outputObject.isReady()) {

            mRecordSurface = new GlVideoOutput(outputObject);
            // Before run() has created the EGL core, only the wrapper is stored, and run()
            // initialises it and sizes the FBO and the offscreen surface later.
            if (mEglCore != null) {
                mRecordSurface.init(mEglCore);
                mRecordSurface.makeCurrent();
                TextureFBO fbo = mTextureFBO;
                if (fbo != null) {
                    fbo.initForSize(outputObject.getSize(), 3);
                }
                OffscreenSurface offscreenSurface = this.offscreenSurface;
                if (offscreenSurface != null) {
                    offscreenSurface.resize(outputObject.getWidth(), outputObject.getHeight());
                }
            }

            Size videoSize = outputObject.getSize();
            // The video size feeds the preview matrix even before the thread starts, and run()
            // uses it to size the FBO when no recorder is attached.
            previewMatrixHolder.videoSize = videoSize;
            previewMatrixHolder.updateMatrix();
        } else if (outputObject == null) {
            // removing recorder if needed
            flags.renderToRecorder = false;
            mRecordSurface = null;
        } else {
            mRecordSurface = null;
            throw new RuntimeException("Error: target not ready");
        }

        return this;
    }

    /**
     * Called with IVideoOutput to which the renderer will draw frames into
     *
     * @param outputObject screen output to draw frames into, or null to remove the current one
     */
    public CameraRendererBase setScreenTarget(IVideoOutput outputObject) {
        if (mScreenOutput != null) {
            // The same output only has its size re-read, which clears the screen and recomputes
            // the preview matrix.
            if (mScreenOutput.output == outputObject) {
                updateScreenTextureSize(outputObject.getWidth(), outputObject.getHeight());
                return this;
            }
            // The old screen is cleared to transparent black before release; failures are only
            // logged, since its window may already be gone.
            try {
                mScreenOutput.makeCurrent();
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                mScreenOutput.swapBuffers();
                GlUtil.checkGlError("clear -- swap buffers", false);
            } catch (Exception e) {
                Log.w(TAG, "setScreenTarget: ", e);
            }
            mScreenOutput.release();
        }

        if (outputObject != null) {
            mScreenOutput = new GlVideoOutput(outputObject);
            // With no EGL core yet, run() initialises this output and computes its size instead.
            if (mEglCore != null) {
                mScreenOutput.init(mEglCore);
                updateScreenTextureSize(outputObject.getWidth(), outputObject.getHeight());
            }
        } else {
            mScreenOutput = null;
        }

        return this;
    }

    /**
     * Request thread shutdown
     */
    public void shutdown() {
        // Looper.myLooper() returns the caller's looper, so this ends the render loop only when
        // called on the render thread.
        Looper looper = Looper.myLooper();
        looper.quitSafely();
    }

    /**
     * Should be called to start thread
     */
    public synchronized CameraRendererBase start(int screenRotation) {
        // Rotation is set before the thread starts so that run() and every frame already see it.
        cameraTexture.setScreenRotation(screenRotation);
        super.start();
        return this;
    }

    public void updateScreenTextureSize(int w, int h) {
        // Clears and swaps the screen once so that stale content at the old size is not shown
        // while the matrix changes.
        if (mScreenOutput != null && mScreenOutput.mWindowSurface != null) {
            mScreenOutput.makeCurrent();
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            mScreenOutput.swapBuffers();
            GlUtil.checkGlError("updateScreenTextureSize_clear: " + w + "x" + h, false);
        }

        // The new preview size recomputes the matrix used to scale the FBO onto the screen in
        // renderFBO_DrawTexture.
        previewMatrixHolder.previewSize = new Size(w, h);
        previewMatrixHolder.updateMatrix();
    }

    /**
     * Called at the start of run() on the render thread, after its Looper has been prepared.
     */
    abstract public RenderHandler createRenderHandler();

    /**
     * Frame-time ring buffer and fps history read and written only from onFrameAvailable.
     */
    public final FrameRateCounter frameRateCounter = new FrameRateCounter(120, 10);
    public GotFrameCallback firstRecorderFrameCallback;
    public final RenderFlags flags = new RenderFlags(true, false);

    public final TimestampFixer timestampFixer = new TimestampFixer();

    /**
     * Read on every frame inside onFrameAvailable, so a change takes effect from the next frame; a
     * mode whose prerequisites are missing falls back to double drawing.
     */
    public int renderMode = 1;

}
