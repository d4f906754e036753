/*
 * On the first recorded frame, stores its time in the model and clears any last-frame time. It
 * asks TimeSync for NTP data, which NtpDataSetter stores in the model when it arrives. It then
 * passes the event on to the model's external first-frame listener, if one is set.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import io.prover.cameralib.GotFrameCallback;
import io.prover.cameralib.model.TimeInfo;

import ru.ixrevia.fitnicely.util.ntp.TimeSync;

public final class FirstFrameHandler implements GotFrameCallback {
    private final FilmingModel model;

    public FirstFrameHandler(FilmingModel model) {
        this.model = model;
    }
    @Override
    public final void onGotFrame(final TimeInfo timestamp) {
        model.firstFrameTimestamp = timestamp;
        // The last-frame time is cleared here so it cannot belong to an earlier recording.
        model.lastFrameTimestamp = null;
        // The result arrives through NtpDataSetter, which writes model.ntpData.
        // ProcessRecordedVideoListener later reads that field to convert the file's start and end
        // times.
        TimeSync.getInstance().getReady(null, new NtpDataSetter(model));
        GotFrameCallback externalListener = model.gotFirstRecordedFrameListener;
        if (externalListener != null) {
            externalListener.onGotFrame(timestamp);
        }
    }
}
