/*
 * Click handler that navigates from the processing screen along the action_backToArea route with
 * no arguments, using the navigation controller hosting the given fragment.
 */
package ru.ixrevia.fitnicely.fragment.processing;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import ru.ixrevia.fitnicely.R;

public final class BackToAreaClickListener implements View.OnClickListener {
    public final ProcessingFragment fragment;

    public BackToAreaClickListener(ProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        NavHostFragment.findNavController(fragment).navigate(R.id.action_backToArea, null);
    }
}
