/*
 * Holds an activity reference, volatile so updates are seen across threads, with fields for a
 * saved requested orientation and a lock flag.
 */
package io.prover.cameralib.util;

import android.app.Activity;

public class OrientationHelper {
    public int oldRequestedOrientation;
    public boolean screenOrientationLocked;

    volatile public Activity activity;

    public OrientationHelper(final Activity activity) {
        this.activity = activity;
    }
}
