/*
 * Changes the camera scale mode of the live renderer's preview matrix and recomputes that matrix
 * at once.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.gl.CameraRendererBase;
import io.prover.cameralib.gl.PreviewMatrixHolder;
import io.prover.cameralib.view.SurfacesHolderBase;

public class SetCameraScaleModeCommand extends CameraCommand {

    public final int scaleMode;

    public SetCameraScaleModeCommand(CameraControls controls, int scaleMode) {
        super(controls);
        this.scaleMode = scaleMode;
    }

    @Override
    public CommandPromise doCommand(CameraCommandProcessor p) throws Exception {
        int scaleMode = this.scaleMode;
        SurfacesHolderBase surfacesHolderBase = p.surfacesHolder;
        CameraRendererBase cameraRenderer = surfacesHolderBase.mCameraRenderer;
        // Without a renderer the command does nothing, and this code stores the requested mode
        // nowhere else.
        if (cameraRenderer != null) {
            PreviewMatrixHolder matrixHolder = cameraRenderer.previewMatrixHolder;
            matrixHolder.cameraScaleMode = scaleMode;
            // The matrix is recomputed after the mode is set, so the recalculation uses the new
            // mode.
            matrixHolder.updateMatrix();
        }
        return null;
    }
}
