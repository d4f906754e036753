package ru.ixrevia.fitnicely.fragment.filming;

import io.prover.cameralib.GotFrameIntervalCallback;
import io.prover.cameralib.model.TimeInfo;

/**
 * Keeps the start times of the last frame interval and forwards the event.
 */
public final class LastFrameIntervalForwarder implements GotFrameIntervalCallback {
    private final FilmingModel model;

    public LastFrameIntervalForwarder(FilmingModel model) {
        this.model = model;
    }

    @Override
    public final void onGotFrame(TimeInfo endTimes, TimeInfo startTimes) {
        // The start times, not the end times, are stored as the last frame time.
        model.lastFrameTimestamp = startTimes;
        GotFrameIntervalCallback externalListener = model.gotLastRecordedFrameListener;
        if (externalListener != null) {
            externalListener.onGotFrame(endTimes, startTimes);
        }
    }
}
