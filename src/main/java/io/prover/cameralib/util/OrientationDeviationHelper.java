/*
 * Lifecycle observer whose annotated handlers are bound to the resume and stop events of whatever
 * lifecycle it is added to as an observer.
 */
package io.prover.cameralib.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class OrientationDeviationHelper implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onActivityResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onActivityStop() {
    }
}
