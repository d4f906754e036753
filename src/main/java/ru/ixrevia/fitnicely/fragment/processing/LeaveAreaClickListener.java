/*
 * Click handler that navigates along the action_leaveArea route with no arguments, using the
 * navigation controller that hosts the given processing fragment.
 */
package ru.ixrevia.fitnicely.fragment.processing;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import ru.ixrevia.fitnicely.R;

public final class LeaveAreaClickListener implements View.OnClickListener {
    public final ProcessingFragment fragment;

    public LeaveAreaClickListener(ProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        NavHostFragment.findNavController(fragment).navigate(R.id.action_leaveArea, null);
    }
}
