/*
 * Callback given the file output once its recorder has been released.
 */
package io.prover.cameralib.gl;

import io.prover.cameralib.model.IVideoFileOutput;

public interface IVideoOutputReleasedCallback {
    void onRecorderReleased(IVideoFileOutput output);
}
