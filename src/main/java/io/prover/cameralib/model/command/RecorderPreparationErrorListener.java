package io.prover.cameralib.model.command;

import io.prover.cameralib.model.VideoRecorderHolder;

/**
 * Holds the processor for recorder preparation failures; the listener interface has no methods.
 */
public final class RecorderPreparationErrorListener implements VideoRecorderHolder.ErrorPreparingVideoRecorderListener {
    public final CameraCommandProcessor processor;

    public RecorderPreparationErrorListener(CameraCommandProcessor processor) {
        this.processor = processor;
    }
}
