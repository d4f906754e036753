/*
 * Receives the area fetched by code, stores it on the fragment, shows it if the view already
 * exists, and starts the filter load skipped while area was null.
 */
package ru.ixrevia.fitnicely.fragment.area;

import ru.ixrevia.fitnicely.transport.base.INetworkRequestBasicListener;
import ru.ixrevia.fitnicely.transport.base.NetworkRequest;
import ru.ixrevia.fitnicely.transport.response.GetAreaResponse;

final class AreaFragmentNetworkListener implements INetworkRequestBasicListener {
	private final AreaFragment fragment;

	AreaFragmentNetworkListener(AreaFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onNetworkRequestDone(NetworkRequest request, Object responseObj) {
		fragment.area = ((GetAreaResponse) responseObj).area;
		if (fragment.areaViewHolder != null) {
			fragment.areaViewHolder.setArea(fragment.area);
		}
		fragment.loadFilters();
	}
}
