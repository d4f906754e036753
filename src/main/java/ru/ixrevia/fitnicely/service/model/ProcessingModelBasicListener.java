/*
 * Completion listener for a ProcessingModel whose onNetworkRequestDone does nothing; a successful
 * response leaves the model unchanged, and any state change must come from other callbacks.
 */
package ru.ixrevia.fitnicely.service.model;

import ru.ixrevia.fitnicely.transport.base.INetworkRequestBasicListener;
import ru.ixrevia.fitnicely.transport.base.NetworkRequest;

public final class ProcessingModelBasicListener implements INetworkRequestBasicListener {

    private final ProcessingModel model;

    public ProcessingModelBasicListener(ProcessingModel model) {
        this.model = model;
    }

    @SuppressWarnings("ReferenceEquality")
    @Override
    public final void onNetworkRequestDone(NetworkRequest request, Object data) {
        // the result is not used
    }
}
