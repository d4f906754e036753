/*
 * TextureView that, when resizeForVideoAspect is on, shrinks its measured size to the preview's
 * aspect ratio and applies a transform for display rotation. configurePreviewSize sets that flag
 * and a ratio whose long side follows the current screen orientation. setAspectRatio stores the
 * ratio and requests layout. onMeasure swaps the ratio's sides when the offered space flips
 * between landscape and portrait, then fits inside it. With the flag off, setAspectRatio,
 * onMeasure and configureTransform keep the default size and leave the transform untouched.
 */
package io.prover.cameralib.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.Surface;
import android.view.TextureView;

import io.prover.cameralib.camera2.Size;

import ru.ixrevia.fitnicely.util.FragmentDisplayRotationProvider;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
public class AutoFitTextureView extends TextureView {
    // TODO: do we need it?
    public boolean doRotation;

    /**
     * Relative ratio sides; 0 in either one makes onMeasure take the full size it is offered.
     */
    public int mRatioWidth = 0;
    public int mRatioHeight = 0;

    /**
     * When true, setAspectRatio also posts a RequestLayoutRunnable for this view after requesting
     * layout.
     */
    public boolean creepyWorkaroundForStupidReactNative = false;

    public void setCreepyWorkaroundForStupidReactNative(boolean value) {
        this.creepyWorkaroundForStupidReactNative = value;
    }

    public AutoFitTextureView(Context context) {
        super(context, null, 0);
    }

    public boolean resizeForVideoAspect = false;

    /**
     * Has to run first: it sets the flag that setAspectRatio, onMeasure and configureTransform
     * check. Example: a 1920x1080 preview gives ratio 1080:1920 in portrait and 1920:1080 in
     * landscape.
     */
    public void configurePreviewSize(Size mPreviewSize, boolean resizeForVideoAspect) {
        this.resizeForVideoAspect = resizeForVideoAspect;
        // doRotation always follows the same flag, so configureTransform rotates whenever it runs
        // at all.
        this.doRotation = resizeForVideoAspect;

        if (resizeForVideoAspect) {
            // We fit the aspect ratio of TextureView to the size of preview we picked.
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                setAspectRatio(
                        mPreviewSize.width > mPreviewSize.height
                                ? mPreviewSize.width : mPreviewSize.height,
                        mPreviewSize.width > mPreviewSize.height
                                ? mPreviewSize.height : mPreviewSize.width
                );
            } else {
                setAspectRatio(
                        mPreviewSize.width < mPreviewSize.height
                                ? mPreviewSize.width : mPreviewSize.height,
                        mPreviewSize.width < mPreviewSize.height
                                ? mPreviewSize.height : mPreviewSize.width
                );
            }
        }
    }

    /**
     * Configures the transformation {@link Matrix} of this view for the current display rotation.
     *
     * @param viewWidth  The width of this view
     * @param viewHeight The height of this view
     */
    public void configureTransform(
            FragmentDisplayRotationProvider provider,
            Size mPreviewSize,
            int viewWidth,
            int viewHeight
    ) {
        if (this.resizeForVideoAspect) {
            final int rotation = provider.getDisplayRotation();

            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
            // Width and height are swapped here, giving the buffer as seen after a 90 degree turn.
            RectF bufferRect = new RectF(0, 0, mPreviewSize.height, mPreviewSize.width);
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();

            if (this.doRotation) {
                // For 90 and 270, the view rect is mapped onto the centred, swapped buffer rect.
                // The larger fit ratio then makes the preview cover the view, cropping any
                // overflow. Finally it is rotated by 90*(rotation-2): -90 degrees for ROTATION_90
                // (1) and 90 for ROTATION_270 (3). Example: a 2000x1000 view with a 1920x1080
                // preview gives scale max(1000/1080, 2000/1920) = 1.042.
                if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                    bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                    matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                    float scale = Math.max(
                            (float) viewHeight / mPreviewSize.height,
                            (float) viewWidth / mPreviewSize.width
                    );
                    matrix.postScale(scale, scale, centerX, centerY);
                    matrix.postRotate(90 * (rotation - 2), centerX, centerY);
                } else if (Surface.ROTATION_180 == rotation) {
                    // Upside-down display gets a plain 180 degree turn about the centre, with no
                    // scaling.
                    matrix.postRotate(180, centerX, centerY);
                }
            }
            // For ROTATION_0 the matrix is still the identity, which resets any earlier transform.
            setTransform(matrix);

        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (this.resizeForVideoAspect) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (0 == mRatioWidth || 0 == mRatioHeight) {
                setMeasuredDimension(width, height);
            } else {
                // Orientation here is judged from the box the parent offers, not from the
                // configuration.
                int orientation = width > height ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
                // When the box's orientation differs from the one the ratio was arranged for, the
                // sides are swapped so the longer side runs along the longer dimension.
                if (mConfiguredForOrientation != orientation) {
                    mConfiguredForOrientation = orientation;
                    int maxSize = Math.max(mRatioWidth, mRatioHeight);
                    int minSize = Math.min(mRatioWidth, mRatioHeight);

                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        mRatioWidth = maxSize;
                        mRatioHeight = minSize;
                    } else {
                        mRatioWidth = minSize;
                        mRatioHeight = maxSize;
                    }
                }

                // Fits inside the box: if the full height would need more width than is offered,
                // the width is kept and the height derived; otherwise the height is kept. Example:
                // box 1080x2000 with ratio 9:16 gives 1080 < 2000*9/16 = 1125, so the result is
                // 1080x1920. Integer division truncates.
                if (width < height * mRatioWidth / mRatioHeight) {
                    setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
                } else {
                    setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
                }
            }
        }
    }
    /**
     * Holds a Configuration orientation value; setAspectRatio sets it from the resources,
     * onMeasure from the measured box.
     */
    public int mConfiguredForOrientation;

    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
     * calculated from the parameters. Note that the actual sizes of parameters don't matter, that
     * is, calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
     *
     * @param width  Relative horizontal size
     * @param height Relative vertical size
     */
    public void setAspectRatio(int width, int height) {
        if (this.resizeForVideoAspect) {
            // Zero passes this check and switches the ratio off in onMeasure.
            if (width < 0 || height < 0) {
                throw new IllegalArgumentException("Size cannot be negative.");
            }

            mRatioWidth = width;
            mRatioHeight = height;

            // The sides are assumed to match the current configuration; onMeasure swaps them if
            // the measured box disagrees.
            mConfiguredForOrientation = getResources().getConfiguration().orientation;

            requestLayout();

            if (creepyWorkaroundForStupidReactNative) {
                post(new RequestLayoutRunnable(this));
            }
        }
    }
}
