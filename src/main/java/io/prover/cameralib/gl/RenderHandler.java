/*
 * Relays commands to a camera renderer on the looper of the thread that constructs this handler,
 * so renderer state is changed from that thread. Callers use setRecorderTarget and setScreenTarger
 * or send the numbered messages directly, and handleMessage decodes them and calls into the
 * renderer. The renderer is held weakly, so messages that arrive after it has been collected are
 * dropped with a warning.
 */
package io.prover.cameralib.gl;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import io.prover.cameralib.exception.BadVideoRecorderTargetException;
import io.prover.cameralib.model.IVideoFileOutput;
import io.prover.cameralib.model.IVideoOutput;

import java.lang.ref.WeakReference;

public class RenderHandler<T extends CameraRendererBase> extends Handler {
    public static final String TAG = RenderHandler.class.getSimpleName();
    /**
     * Weak so that a pending message does not keep the renderer alive.
     */
    public WeakReference<T> mWeakRenderer;

    public IVideoFileOutput recorderTarget;

    public RenderHandler(T renderer) {
        mWeakRenderer = new WeakReference<>(renderer);
        // Starts from the renderer's current record surface, if any, whose output is cast to
        // IVideoFileOutput.
        this.recorderTarget = renderer.mRecordSurface == null
                ? null
                : (IVideoFileOutput) renderer.mRecordSurface.output;
    }

    /**
     * Applies a renderer command. Message codes:
     * 0 - render to recorder, 1 - set recorder target, 2 - set screen target,
     * 3 - camera time fix mode, 4 - render mode, 5 - screen rotation,
     * 6 - preview size, 7 - camera scale mode, 8 - shutdown.
     */
    @Override
    public void handleMessage(Message inputMessage) {
        T renderer = mWeakRenderer.get();
        if (renderer == null) {
            Log.w(TAG, "RenderHandler.handleMessage: weak ref is null");
            return;
        }

        int what = inputMessage.what;
        switch (what) {
            case 0:
                // Recording starts here: the next frame becomes the first recorded one, so its
                // time is cleared to be captured again.
                renderer.flags.renderToRecorder = true;
                renderer.flags.expectFirstRecordedFrame = true;
                renderer.firstRecordedFrameTime = null;
                break;
            case 1: {
                SetOutputPair p = (SetOutputPair) inputMessage.obj;
                renderer.setRecorderTarget(p.output, p.callback);
                break;
            }
            case 2: {
                IVideoOutput output = (IVideoOutput) inputMessage.obj;
                renderer.setScreenTarget(output);
                break;
            }
            case 3: {
                int mode = inputMessage.arg1;
                TimestampFixer timestampFixer = renderer.timestampFixer;
                timestampFixer.cameraTimeSource = mode;
                // The raw mode always goes to cameraTimeSource. Only 0 and 1 also change the fix
                // mode; other values leave it unchanged.
                if (mode == 0) {
                    timestampFixer.mode = 0;
                } else if (mode == 1) {
                    timestampFixer.mode = 1;
                }
                break;
            }
            case 4: {
                int renderMode = inputMessage.arg1;
                // Example: renderMode 0 on a GLES 2 context is stored as 1, and any other value is
                // stored as given; the write happens under the renderer's monitor.
                synchronized (renderer) {
                    // mode 0 needs GLES 3, older contexts fall back to mode 1
                    if (renderMode == 0 && renderer.mEglCore.mGlVersion < 3) {
                        renderer.renderMode = 1;
                    } else {
                        renderer.renderMode = renderMode;
                    }
                }
                break;
            }
            case 5: {
                int angle = inputMessage.arg1;
                renderer.cameraTexture.setScreenRotation(angle);
                break;
            }
            case 6:
                renderer.updateScreenTextureSize(inputMessage.arg1, inputMessage.arg2);
                break;
            case 7: {
                int scaleMode = inputMessage.arg1;
                PreviewMatrixHolder previewMatrixHolder = renderer.previewMatrixHolder;
                previewMatrixHolder.cameraScaleMode = scaleMode;
                // Rebuilds the preview matrix at once so the new scale mode takes effect.
                previewMatrixHolder.updateMatrix();
                break;
            }
            case 8:
                renderer.shutdown();
                break;
            default:
                // Unknown codes throw on the handler's thread.
                throw new RuntimeException("unknown message " + what);
        }
    }

    /**
     * A non-null output that is not ready is rejected with BadVideoRecorderTargetException.
     * recorderTarget is updated before that check, so it holds o even when the exception is
     * thrown. A null output is allowed, and otherwise the output and callback are posted as
     * message 1.
     */
    public void setRecorderTarget(IVideoFileOutput o, IVideoOutputReleasedCallback callback) throws BadVideoRecorderTargetException {
        recorderTarget = o;
        if (o != null && !o.isReady()) {
            throw new BadVideoRecorderTargetException(o);
        }

        sendMessage(obtainMessage(1, new SetOutputPair(o, callback)));
    }

    /**
     * Posts the screen output as message 2, and the renderer applies it when the handler's looper
     * runs the message.
     */
    public void setScreenTarger(IVideoOutput screenOutput) {
        sendMessage(obtainMessage(2, screenOutput));
    }

    /**
     * Bundles the output and the release callback into the single obj field of message 1.
     */
    public static class SetOutputPair {
        public final IVideoFileOutput output;
        public final IVideoOutputReleasedCallback callback;

        public SetOutputPair(IVideoFileOutput o, IVideoOutputReleasedCallback callback) {
            this.output = o;
            this.callback = callback;
        }
    }
}
