/*
 * Finds and holds the area screen's views, sets spinner defaults, and fills in an area's image,
 * title and address. The two int arrays map spinner positions to milliseconds;
 * StartFilmingClickListener reads them at tap time and selectMaxInterval uses them to restore a
 * saved value, so spinner items and array entries must keep the same order and count.
 * filtersAdapter stays null until filters are loaded and is the flag loadFilters checks.
 */
package ru.ixrevia.fitnicely.fragment.area;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ru.ixrevia.fitnicely.R;
import ru.ixrevia.fitnicely.Settings;
import ru.ixrevia.fitnicely.model.Area;

public class AreaViewHolder {

	/**
	 * Entry i is the duration for spinner position i; the default position 1 gives 30000 ms.
	 */
	public final int[] duraitonsMs = new int[] { 10000, 30000, 60000, 90000 };
	/**
	 * Entry i is the max interval for spinner position i; the default position 0 gives 2000 ms.
	 */
	public final int[] maxIntervalsMs = new int[] { 2000, 3000, 4000, 5000 };
	public final ViewGroup root;

	public final TextView areaTitleView;
	public final TextView addressView;
	public final Button leaveButton;
	public final ImageView areaImageView;
	public final Spinner durationSpinner;
	public final Spinner maxIntervalMillisecondsSpinner;
	public final Button startFilmingButton;
	public final SwitchCompat mySoundSwitch;
	public final RecyclerView filtersRecycler;

	public FiltersRecyclerAdapter filtersAdapter;

	public AreaViewHolder(ViewGroup root) {
		this.root = root;

		areaImageView = root.findViewById(R.id.areaImageView);
		leaveButton = root.findViewById(R.id.leaveButton);
		areaTitleView = root.findViewById(R.id.areaTitleView);
		addressView = root.findViewById(R.id.addressView);
		durationSpinner = root.findViewById(R.id.durationSpinner);
		maxIntervalMillisecondsSpinner = root.findViewById(R.id.maxIntervalMillisecondsSpinner);
		startFilmingButton = root.findViewById(R.id.startFilmingButton);
		mySoundSwitch = root.findViewById(R.id.mySoundSwitch);
		filtersRecycler = root.findViewById(R.id.filterRecycler);

		// Sets defaults without animating; the saved max interval may replace the second one
		// afterwards.
		durationSpinner.setSelection(1, false);
		maxIntervalMillisecondsSpinner.setSelection(0, false);

		if (Settings.IS_TEST) {
			TextView versionLabelView = root.findViewById(R.id.versionLabel);
			versionLabelView.setText("1.1.13");
			versionLabelView.setVisibility(View.VISIBLE);
		}

		// The sound switch is hidden, yet StartFilmingClickListener still reads its checked state.
		mySoundSwitch.setVisibility(View.GONE);

		filtersRecycler.setLayoutManager(new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false));
		// Stays hidden until FiltersLoadedCallback gets a non-empty list.
		filtersRecycler.setVisibility(View.GONE);
	}

	public void setArea(Area area) {
		// Once the cover loads, the fixed ratio is dropped and the height wraps the drawable, so
		// the picture keeps its own proportions; returning false in both callbacks lets Glide
		// still place the result into the view.
		Glide.with(areaImageView)
		   .asDrawable()
		   .load(area.coverPath)
		   .addListener(new RequestListener<Drawable>() {
			@Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) { return false; }

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				ConstraintLayout.LayoutParams areaImageViewLayoutParams = (ConstraintLayout.LayoutParams) areaImageView.getLayoutParams();
				areaImageViewLayoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
				areaImageViewLayoutParams.dimensionRatio = null;
				areaImageView.setLayoutParams(areaImageViewLayoutParams);
				return false;
			}
		}).into(areaImageView);
		areaTitleView.setText(area.name);

		if (area.fullAddress == null)
			addressView.setText(R.string.addressUnavailable);
		else
			addressView.setText(area.fullAddress);
	}

	/**
	 * Selects the spinner position whose array value equals the argument, e.g. 4000 selects
	 * position 2; a value not in the array leaves the current selection unchanged.
	 */
	void selectMaxInterval(int maxIntervalMs) {
		for (int i = 0; i < maxIntervalsMs.length; i++) {
			if (maxIntervalMs == maxIntervalsMs[i]) {
				maxIntervalMillisecondsSpinner.setSelection(i, false);
				break;
			}
		}
	}

}
