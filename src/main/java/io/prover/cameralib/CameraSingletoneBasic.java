/*
 * Process-wide holder of the single CameraCommandProcessor that CameraControls instances share. It
 * also holds the time the processor was last taken and a main-thread handler that schedules
 * delayed release checks.
 */
package io.prover.cameralib;

import android.os.Handler;
import android.os.Looper;

import io.prover.cameralib.model.command.CameraCommandProcessor;
import io.prover.cameralib.view.DefaultSurfaceHolder;

public class CameraSingletoneBasic implements ICameraSingletone<DefaultSurfaceHolder> {
    public static CameraSingletoneBasic instance;
    /**
     * Created lazily by takeCameraOwnership and cleared by the release runnable; both do so while
     * holding this object's monitor.
     */
    public CameraCommandProcessor<DefaultSurfaceHolder> processor;
    /**
     * Milliseconds from System.currentTimeMillis, compared against each release request time.
     */
    public long lastTimeProcessorTaken;
    public final Handler handler;

    public CameraSingletoneBasic(){
        handler = new Handler(Looper.getMainLooper());
    }

    public static final Companion Companion = new Companion();

    /**
     * getInstance locks the Companion object.
     */
    public static final class Companion {
        /**
         * The one instance, made on first use.
         */
        public synchronized CameraSingletoneBasic getInstance() {
            if (instance == null) {
                instance = new CameraSingletoneBasic();
            }
            return instance;
        }
    }

}
