/*
 * Forwards the event after recording the last frame's time, to the model's external last-frame
 * listener if one is set.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import io.prover.cameralib.GotFrameIntervalCallback;
import io.prover.cameralib.model.TimeInfo;

/**
 * Keeps the last frame's time of the recording and forwards the event.
 */
public final class LastFrameIntervalForwarder implements GotFrameIntervalCallback {
    private final FilmingModel model;

    public LastFrameIntervalForwarder(FilmingModel model) {
        this.model = model;
    }

    @Override
    public final void onGotFrame(TimeInfo first, TimeInfo last) {
        // The first-frame time passed in is not stored; only the last one is kept.
        model.lastFrameTimestamp = last;
        GotFrameIntervalCallback externalListener = model.gotLastRecordedFrameListener;
        // A null external listener simply ends the call.
        if (externalListener != null) {
            externalListener.onGotFrame(first, last);
        }
    }
}
