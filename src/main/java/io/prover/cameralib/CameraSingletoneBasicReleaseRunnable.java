/*
 * Delayed check that tears down the shared processor, while holding the singleton's monitor, only
 * if no controls are bound to it. If the processor was last taken before requestTime, a
 * DestroyCameraModelCommand is queued, the worker runs it and the singleton drops the processor.
 * An equal stamp reschedules the check five seconds later, and a later stamp does nothing. For
 * example, with requestTime 1000, lastTaken 900 destroys, 1000 retries and 1200 does nothing.
 */
package io.prover.cameralib;

import io.prover.cameralib.model.command.CameraCommandProcessor;
import io.prover.cameralib.model.command.DestroyCameraModelCommand;
import io.prover.cameralib.view.DefaultSurfaceHolder;

public final class CameraSingletoneBasicReleaseRunnable implements Runnable {
    public final CameraSingletoneBasic singleton;
    public final long requestTime;

    @Override
    public void run() {


        final CameraSingletoneBasic singletone = this.singleton;
        synchronized(singletone) {
            final CameraCommandProcessor<DefaultSurfaceHolder> processor = singletone.processor;
            if (processor == null) {
                return;
            }

            if (processor.controls == null) {
                long lastTaken = singletone.lastTimeProcessorTaken;
                if (lastTaken < this.requestTime) {
                    processor.commandQueue.offerLast(new DestroyCameraModelCommand(processor.controls));
                    processor.workerHandler.post(processor::processCommand);
                    // Dropping the reference makes the next takeCameraOwnership build a new
                    // processor.
                    singletone.processor = null;
                } else if (lastTaken == this.requestTime) {
                    long now = System.currentTimeMillis();
                    singletone.handler.postDelayed(new CameraSingletoneBasicReleaseRunnable(singletone, now), 5000L);
                }
            }

        }

    }

    public CameraSingletoneBasicReleaseRunnable(CameraSingletoneBasic singleton, long requestTime) {
        this.singleton = singleton;
        this.requestTime = requestTime;
    }
}
