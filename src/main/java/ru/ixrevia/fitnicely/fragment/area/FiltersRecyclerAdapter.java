/*
 * Binds the filter list to preview rows and tracks the one selected filter, which starts as the
 * first entry. Rows draw the selection by comparing with selectedFilter; FilterSelectionCallback
 * changes that field and asks for the affected rows to rebind, and StartFilmingClickListener reads
 * it when filming starts.
 */
package ru.ixrevia.fitnicely.fragment.area;

import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.List;

import ru.ixrevia.fitnicely.R;
import ru.ixrevia.fitnicely.model.FilterInfo;

public class FiltersRecyclerAdapter extends RecyclerView.Adapter {

	public final List<FilterInfo> filters;

	public FilterInfo selectedFilter;

	/**
	 * The list must be non-empty or get(0) throws; FiltersLoadedCallback builds the adapter only
	 * for a non-empty list.
	 */
	public FiltersRecyclerAdapter(List<FilterInfo> filters) {
		this.filters = filters;
		selectedFilter = filters.get(0);
	}

	@Override
	public int getItemCount() {
		return filters.size();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		FilterViewHolder filterViewHolder = (FilterViewHolder) holder;

		FilterInfo filter = filters.get(position);
		filterViewHolder.filter = filter;
		filterViewHolder.textView.setText(filter.name);
		
		// An exception while parsing or loading the image is logged and skipped, so the selection
		// mark below is still set.
		try {
			final float radiusDp = 4F;
			final Resources resources = filterViewHolder.imageView.getResources();
			final DisplayMetrics metrics = resources.getDisplayMetrics();
			// Converts the 4 dp corner radius to pixels, e.g. 8 px at density 2.0; the cast
			// truncates.
			final int radiusPx = (int) (radiusDp * metrics.density);

			Glide.with(filterViewHolder.imageView)
			     .asDrawable()
			     .load(Uri.parse(filter.imageUrl))
			     .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radiusPx)))
			     .into(filterViewHolder.imageView);
		}
		catch(Exception e) { Log.e("FilterViewHolder", "setFilter: ", e); }

		// Reference comparison holds because selectedFilter is only ever taken from this same
		// list.
		final boolean isSelected = filter == selectedFilter;
		if (isSelected) {
			filterViewHolder.selectedMark.setBackgroundResource(R.drawable.p_filter_selected);
		} else {
			filterViewHolder.selectedMark.setBackground(null);
		}

		filterViewHolder.textView.setChecked(isSelected);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new FilterViewHolder(parent, new FilterSelectionCallback(this));
	}

}
