/*
 * Moves the adapter's selection to the tapped filter and rebinds the old and new rows; e.g. with
 * item 0 selected, tapping item 2 notifies positions 0 and 2.
 */
package ru.ixrevia.fitnicely.fragment.area;

import ru.ixrevia.fitnicely.model.FilterInfo;

final class FilterSelectionCallback implements FilterViewHolder.OnItemSelectedCallback {
	private final FiltersRecyclerAdapter adapter;

	FilterSelectionCallback(FiltersRecyclerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onItemSelected(FilterViewHolder holder) {
		FilterInfo filter = holder.filter;
		FilterInfo previousFilter = adapter.selectedFilter;
		int previousIndex = previousFilter == null ? -1 : adapter.filters.indexOf(previousFilter);
		int newIndex = adapter.filters.indexOf(filter);
		adapter.selectedFilter = filter;

		// Redraw both the previously and the newly selected items
		adapter.notifyItemChanged(previousIndex);
		adapter.notifyItemChanged(newIndex);
	}
}
