/*
 * Receives the reply to an area network request, stores the area it carries in the shared
 * FilmingModel and then runs the callback it was given.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import ru.ixrevia.fitnicely.transport.base.INetworkRequestBasicListener;
import ru.ixrevia.fitnicely.transport.base.NetworkRequest;
import ru.ixrevia.fitnicely.transport.response.GetAreaResponse;

public final class AreaLoadedListener implements INetworkRequestBasicListener {
    private final FilmingModel model;
    private final Runnable callback;

    public AreaLoadedListener(FilmingModel model, Runnable callback) {
        this.model = model;
        this.callback = callback;
    }

    @Override
    public final void onNetworkRequestDone(NetworkRequest networkRequest, Object response) {
        // The response is cast without a check, so a reply of any other type throws
        // ClassCastException. The area is stored before the callback runs, so the callback can
        // already read model.area.
        this.model.area = ((GetAreaResponse) response).area;
        this.callback.run();
    }
}
