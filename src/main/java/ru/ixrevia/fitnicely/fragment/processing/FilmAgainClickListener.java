/*
 * Click handler that sends the user back to filming with the same area and filming settings held
 * in the processing fragment's model.
 */
package ru.ixrevia.fitnicely.fragment.processing;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import ru.ixrevia.fitnicely.R;
import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.FilmingConfig;

public final class FilmAgainClickListener implements View.OnClickListener {
    public final ProcessingFragment fragment;

    public FilmAgainClickListener(ProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Without a model there is nothing to film again with, so the click is ignored.
        if (fragment.model != null) {
            NavController navController = NavHostFragment.findNavController(fragment);

            ApiTarget area = fragment.model.area;
            FilmingConfig filmingConfig = fragment.model.filmingConfig;

            // The destination receives these two values under the keys "area" and "filmingConfig".
            Bundle bundle = new Bundle();
            bundle.putParcelable("area", area);
            bundle.putParcelable("filmingConfig", filmingConfig);

            navController.navigate(R.id.action_filmAgain, bundle);
        }
    }
}
