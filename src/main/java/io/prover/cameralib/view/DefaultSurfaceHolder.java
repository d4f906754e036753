/*
 * Concrete holder whose renderer is a BasicCameraRenderer built on the application context kept by
 * the base class.
 */
package io.prover.cameralib.view;

import android.content.Context;

import io.prover.cameralib.gl.basic.BasicCameraRenderer;
import io.prover.cameralib.model.command.CameraCommandProcessor;

public class DefaultSurfaceHolder extends SurfacesHolderBase<BasicCameraRenderer> {
    public DefaultSurfaceHolder(Context context, CameraCommandProcessor processor) {
        super(context, processor);
    }

    @Override
    public BasicCameraRenderer createRenderer() {
        return new BasicCameraRenderer(context);
    }
}
