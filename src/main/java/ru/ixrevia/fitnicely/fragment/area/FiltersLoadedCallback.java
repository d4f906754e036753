/*
 * Receives the area's filter list from FiltersCache and, if it is non-empty and the view still
 * exists, installs a new adapter on the recycler and reveals it with an animated layout change.
 */
package ru.ixrevia.fitnicely.fragment.area;

import android.transition.TransitionManager;
import android.view.View;

import java.util.List;

import ru.ixrevia.fitnicely.model.FilterInfo;
import ru.ixrevia.fitnicely.model.FiltersCache;

final class FiltersLoadedCallback implements FiltersCache.GetFiltersListCallback {
	private final AreaFragment fragment;

	FiltersLoadedCallback(AreaFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGotFiltersList(String areaCode, List<FilterInfo> filters) {
		// Leaving filtersAdapter null here is what lets a later loadFilters call retry.
		if (filters == null || fragment.areaViewHolder == null || !(filters.size() > 0)) {
			return;
		}

		TransitionManager.beginDelayedTransition(fragment.areaViewHolder.root);
		fragment.areaViewHolder.filtersAdapter = new FiltersRecyclerAdapter(filters);

		fragment.areaViewHolder.filtersRecycler.setAdapter(fragment.areaViewHolder.filtersAdapter);
		fragment.areaViewHolder.filtersRecycler.setVisibility(View.VISIBLE);
	}
}
