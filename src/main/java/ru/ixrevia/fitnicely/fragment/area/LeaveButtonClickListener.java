/*
 * Handles the leave button by navigating along the action back to area selection, with no
 * arguments.
 */
package ru.ixrevia.fitnicely.fragment.area;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import ru.ixrevia.fitnicely.R;

final class LeaveButtonClickListener implements View.OnClickListener {
	private final AreaFragment fragment;

	LeaveButtonClickListener(AreaFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		NavHostFragment.findNavController(fragment).navigate(R.id.action_returnToSelectArea, null);
	}
}
