/*
 * Reports the current display rotation for the activity hosting a fragment.
 */
package ru.ixrevia.fitnicely.util;

import android.app.Activity;
import android.view.Surface;

import androidx.fragment.app.Fragment;

public class FragmentDisplayRotationProvider {
    public final Fragment fragment;

    public FragmentDisplayRotationProvider(Fragment fragment) {
        this.fragment = fragment;
    }

    public int getDisplayRotation() {
        Activity activity = fragment.getActivity();
        // A fragment that is not attached to an activity has no window, so natural orientation
        // (ROTATION_0) is reported instead.
        if (activity == null) {
            return Surface.ROTATION_0;
        }
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }
}
