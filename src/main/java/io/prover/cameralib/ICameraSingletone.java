/*
 * Empty marker type for camera singletons, typed by surface holder.
 */
package io.prover.cameralib;

import io.prover.cameralib.view.SurfacesHolderBase;

public interface ICameraSingletone<S extends SurfacesHolderBase> {



}
