/*
 * Forwards a finished network request's payload to the DownloadModel it was built with, as a
 * download result.
 */
package ru.ixrevia.fitnicely.service.model;

import ru.ixrevia.fitnicely.transport.base.INetworkRequestBasicListener;
import ru.ixrevia.fitnicely.transport.base.NetworkRequest;
import ru.ixrevia.fitnicely.transport.response.DownloadFitNicelyFileResult;

public final class DownloadModelBasicListener implements INetworkRequestBasicListener {

    private final DownloadModel model;

    public DownloadModelBasicListener(DownloadModel model) {
        this.model = model;
    }

    @Override
    public final void onNetworkRequestDone(NetworkRequest request, Object data) {
        // Any other payload type throws ClassCastException here, before the model is called.
        model.onDone((DownloadFitNicelyFileResult) data);
    }
}
