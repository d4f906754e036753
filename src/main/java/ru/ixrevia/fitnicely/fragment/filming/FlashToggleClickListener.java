/*
 * Toggles the flash between torch and off when clicked. It saves the new mode in the default
 * shared preferences, then applies it to the camera model and to the view holder.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import android.preference.PreferenceManager;
import android.view.View;

import io.prover.cameralib.model.FlashMode;

public final class FlashToggleClickListener implements View.OnClickListener {
    private final FilmingFragment fragment;

    public FlashToggleClickListener(FilmingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        FlashMode currentFlashMode = this.fragment.model.cameraModel.flashMode;
        FlashMode nextFlashMode;
        // Only Torch switches to Off; every other mode, Off included, switches to Torch.
        if (currentFlashMode == FlashMode.Torch) {
            nextFlashMode = FlashMode.Off;
        } else {
            nextFlashMode = FlashMode.Torch;
        }
        // The mode is stored by its enum ordinal under "flashMode", so reordering the FlashMode
        // constants would change what stored values mean. apply() writes asynchronously.
        PreferenceManager.getDefaultSharedPreferences(this.fragment.model.context).edit().putInt("flashMode", nextFlashMode.ordinal()).apply();
        this.fragment.model.cameraModel.setFlashMode(nextFlashMode);
        this.fragment.viewHolder.setFlashMode(nextFlashMode);
    }
}
