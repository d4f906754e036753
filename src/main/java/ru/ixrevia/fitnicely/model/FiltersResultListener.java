/*
 * Handles a finished filters request by caching the returned list under the target code and then
 * notifying the callbacks waiting for it.
 */
package ru.ixrevia.fitnicely.model;

import ru.ixrevia.fitnicely.transport.base.INetworkRequestBasicListener;
import ru.ixrevia.fitnicely.transport.base.NetworkRequest;
import ru.ixrevia.fitnicely.transport.response.GetFiltersResult;

public final class FiltersResultListener implements INetworkRequestBasicListener {
    public final FiltersCache filtersCache;

    public FiltersResultListener(FiltersCache filtersCache) {
        this.filtersCache = filtersCache; }

    @Override
    public final void onNetworkRequestDone(NetworkRequest request, Object _result) {
        GetFiltersResult result = (GetFiltersResult) _result;
        // Caching happens before notifying, so a callback that asks again for the same code gets
        // the stored list immediately.
        filtersCache.filtersMap.put(result.target.code, result.filters);
        filtersCache.notifyResult(result.target.code, result.filters); }
}
