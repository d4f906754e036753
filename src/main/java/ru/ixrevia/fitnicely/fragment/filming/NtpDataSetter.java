/*
 * Callback for the NTP request started by FirstFrameHandler; it stores the provider it is given in
 * the shared FilmingModel.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import ru.ixrevia.fitnicely.util.ntp.INtpDoneCallback;
import ru.ixrevia.fitnicely.util.ntp.INtpProvider;

public final class NtpDataSetter implements INtpDoneCallback {
    public NtpDataSetter(FilmingModel model) {
        this.model = model;
    }

    private final FilmingModel model;

    @Override
    public final void onNtpCallDone(INtpProvider ntpData) {
        // Until this runs, model.ntpData may be null, and recordings then keep their device
        // timestamps.
        model.ntpData = ntpData;
    }
}
