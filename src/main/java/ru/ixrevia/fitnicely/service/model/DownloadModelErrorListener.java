/*
 * Forwards a failed network request's exception to the DownloadModel it was built with, ignoring
 * which request failed. The exception is passed unchanged.
 */
package ru.ixrevia.fitnicely.service.model;

import ru.ixrevia.fitnicely.transport.base.INetworkRequestErrorListener;
import ru.ixrevia.fitnicely.transport.base.NetworkRequest;

public final class DownloadModelErrorListener implements INetworkRequestErrorListener {

    private final DownloadModel model;

    public DownloadModelErrorListener(DownloadModel model) {
        this.model = model;
    }

    @Override
    public final void onNetworkRequestError(NetworkRequest request, Exception e) {
        model.onError(e);
    }
}
