/*
 * Starts filming: reads duration, interval, sound and chosen filter from the view holder, saves
 * the first three to default preferences, then navigates with the area and a FilmingConfig as
 * arguments. The saved "maxIntervalMs" is what AreaFragment restores next time.
 */
package ru.ixrevia.fitnicely.fragment.area;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import ru.ixrevia.fitnicely.R;
import ru.ixrevia.fitnicely.model.Area;
import ru.ixrevia.fitnicely.model.FilmingConfig;
import ru.ixrevia.fitnicely.model.FilterInfo;

final class StartFilmingClickListener implements View.OnClickListener {
	private final AreaFragment fragment;

	StartFilmingClickListener(AreaFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Spinner positions index straight into the arrays, so each spinner must offer no more
		// items than its array has entries.
		final int selectedDuraiton = fragment.areaViewHolder.duraitonsMs[fragment.areaViewHolder.durationSpinner.getSelectedItemPosition()];
		final boolean mySound = fragment.areaViewHolder.mySoundSwitch.isChecked();
		final int maxInterval = fragment.areaViewHolder.maxIntervalsMs[fragment.areaViewHolder.maxIntervalMillisecondsSpinner.getSelectedItemPosition()];
		// Null when filters were never loaded.
		final FilterInfo selectedFilter = fragment.areaViewHolder.filtersAdapter != null ? fragment.areaViewHolder.filtersAdapter.selectedFilter : null;

		// apply saves in the background, so the navigation below is not held up.
		PreferenceManager.getDefaultSharedPreferences(v.getContext())
			.edit()
		    .putInt("duration", selectedDuraiton)
		    .putInt("maxIntervalMs", maxInterval)
		    .putBoolean("mySound", mySound)
		    .apply();

		FilmingConfig config = new FilmingConfig(mySound, selectedDuraiton, maxInterval, selectedFilter);
		Area area = fragment.area;

		Bundle args = new Bundle();
		args.putParcelable("area", area);
		args.putParcelable("filmingConfig", config);
		NavHostFragment.findNavController(fragment).navigate(R.id.action_startFilming, args);
	}
}
