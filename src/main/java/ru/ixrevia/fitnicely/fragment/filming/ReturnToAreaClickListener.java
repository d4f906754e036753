/*
 * On click, navigates back to the area screen, passing the model's apiTarget as the "area"
 * argument.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import ru.ixrevia.fitnicely.R;

public final class ReturnToAreaClickListener implements View.OnClickListener {
    private final FilmingFragment fragment;

    public ReturnToAreaClickListener(FilmingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Bundle args = new Bundle();
        // putParcelable requires apiTarget to be Parcelable.
        args.putParcelable("area", this.fragment.model.apiTarget);
        NavHostFragment.findNavController(fragment).navigate(R.id.action_returnToArea, args);
    }
}
