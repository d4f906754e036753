/*
 * Forwards a click on a filter item to the selection callback, passing the holder so the callback
 * reads whichever filter that holder is bound to at click time.
 */
package ru.ixrevia.fitnicely.fragment.area;

import android.view.View;

final class FilterItemClickListener implements View.OnClickListener {

	private final FilterViewHolder holder;
	private final FilterViewHolder.OnItemSelectedCallback callback;

	FilterItemClickListener(FilterViewHolder holder, FilterViewHolder.OnItemSelectedCallback callback) {
		this.holder = holder;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		callback.onItemSelected(holder);
	}

}
