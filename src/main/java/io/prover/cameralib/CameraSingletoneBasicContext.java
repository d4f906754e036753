/*
 * Carries the application Context handed to a new CameraCommandProcessor.
 */
package io.prover.cameralib;

import android.content.Context;

public final class CameraSingletoneBasicContext {
    public final Context context;

    public CameraSingletoneBasicContext(Context context) {
        this.context = context;
    }
}
