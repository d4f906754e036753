/*
 * Turns a failed filters request into a null result for the callbacks waiting on that target.
 * Nothing is cached, so the next lookup for the code sends a new request.
 */
package ru.ixrevia.fitnicely.model;

import ru.ixrevia.fitnicely.transport.base.INetworkRequestErrorListener;
import ru.ixrevia.fitnicely.transport.base.NetworkRequest;
import ru.ixrevia.fitnicely.transport.request.GetFiltersRequest;

public final class FiltersErrorListener implements INetworkRequestErrorListener {
    public final FiltersCache filtersCache;

    public FiltersErrorListener(FiltersCache filtersCache) {
        this.filtersCache = filtersCache; }

    @Override
    public final void onNetworkRequestError(NetworkRequest request, Exception e) {
        if (request instanceof GetFiltersRequest) {
            filtersCache.notifyResult(((GetFiltersRequest) request).target.code, null); } }
}
