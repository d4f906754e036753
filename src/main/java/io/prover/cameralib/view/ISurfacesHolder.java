package io.prover.cameralib.view;

public interface ISurfacesHolder {
    /**
     * Told the new size of the screen output the renderer draws to.
     */
    interface OnRendererSizeChangedListener {
        /**
         * Gets the same width and height that are sent to the renderer.
         */
        void onSizeChanged(int width, int height);
    }
}
