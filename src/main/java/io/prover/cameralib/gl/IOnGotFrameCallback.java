/*
 * Callback that receives the time of each frame as a long.
 */
package io.prover.cameralib.gl;

public interface IOnGotFrameCallback {
    void onFrame(long frameTime);
}
