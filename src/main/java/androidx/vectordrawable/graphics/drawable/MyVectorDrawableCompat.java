/*
 * Parses a vector resource into a flat list of named paths and draws them itself, scaling viewport
 * coordinates to the bounds. inflate fills the size, the viewport and the path list from the XML.
 * draw then reads each VFullPath's colors plus its mutable fill alpha, stroke alpha and trim
 * start, so a caller can fetch a path with getTargetPathByName, change those fields and invalidate
 * to see the change. Drawable-level alpha and color filter live in the alpha field and the shared
 * paint, and both are applied on every draw.
 */
package androidx.vectordrawable.graphics.drawable;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A vector drawable (one &lt;vector&gt; of named &lt;path&gt;s) whose paths' alphas and trim start can be
 * changed from outside and are drawn as set; the library's own copy keeps them private.
 */
public class MyVectorDrawableCompat extends Drawable {
    /**
     * One path element as parsed. The name, geometry, colors and width are fixed, while the three
     * m-prefixed fields may change between draws. The alphas are fractions multiplied into the
     * color's own alpha, and the trim start is a fraction of each contour's length.
     */
    public static class VFullPath {
        public final String name;
        public final Path path;
        public final int fillColor;
        public final int strokeColor;
        public final float strokeWidth;
        public float mStrokeAlpha;
        public float mFillAlpha;
        public float mTrimPathStart;

        VFullPath(String name, Path path, int fillColor, int strokeColor, float strokeWidth, float strokeAlpha, float fillAlpha, float trimPathStart) {
            this.name = name;
            this.path = path;
            this.fillColor = fillColor;
            this.strokeColor = strokeColor;
            this.strokeWidth = strokeWidth;
            mStrokeAlpha = strokeAlpha;
            mFillAlpha = fillAlpha;
            mTrimPathStart = trimPathStart;
        }
    }

    // sorted, as Resources.obtainAttributes needs them
    private static final int[] VECTOR_ATTRS = sorted(android.R.attr.width, android.R.attr.height,
            android.R.attr.viewportWidth, android.R.attr.viewportHeight);
    /**
     * Sorted like VECTOR_ATTRS, so index() can binary-search the position that obtainAttributes
     * uses for each attribute.
     */
    private static final int[] PATH_ATTRS = sorted(android.R.attr.name, android.R.attr.pathData,
            android.R.attr.fillColor, android.R.attr.strokeColor, android.R.attr.strokeWidth,
            android.R.attr.strokeAlpha, android.R.attr.fillAlpha, android.R.attr.trimPathStart);

    /**
     * Kept in document order, which is also paint order: later paths draw over earlier ones.
     */
    public final List<VFullPath> paths = new ArrayList<>();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int width, height;
    public float viewportWidth, viewportHeight;
    /**
     * Drawable alpha in the range 0..255, set through setAlpha and scaled into every path's fill
     * and stroke alpha.
     */
    public int alpha = 255;

    /**
     * Reads the &lt;vector&gt; resource into this drawable.
     */
    public void inflate(Resources res, int resId) {
        try (XmlResourceParser parser = res.getXml(resId)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            // Every path element in the file is taken regardless of nesting. Other tags, such as
            // groups, are skipped, so their transforms are not applied.
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG)
                    continue;
                if (parser.getName().equals("vector")) {
                    TypedArray a = res.obtainAttributes(attrs, VECTOR_ATTRS);
                    width = a.getDimensionPixelSize(index(VECTOR_ATTRS, android.R.attr.width), 0);
                    height = a.getDimensionPixelSize(index(VECTOR_ATTRS, android.R.attr.height), 0);
                    // Without a viewport the pixel size is used, so path units map to intrinsic
                    // pixels.
                    viewportWidth = a.getFloat(index(VECTOR_ATTRS, android.R.attr.viewportWidth), width);
                    viewportHeight = a.getFloat(index(VECTOR_ATTRS, android.R.attr.viewportHeight), height);
                    a.recycle();
                } else if (parser.getName().equals("path")) {
                    TypedArray a = res.obtainAttributes(attrs, PATH_ATTRS);
                    // Missing colors read as 0, which draw treats as no fill or no stroke. Missing
                    // alphas default to 1, and a missing trim start defaults to 0, which keeps the
                    // whole contour.
                    paths.add(new VFullPath(a.getString(index(PATH_ATTRS, android.R.attr.name)),
                            PathParser.createPathFromPathData(a.getString(index(PATH_ATTRS, android.R.attr.pathData))),
                            a.getColor(index(PATH_ATTRS, android.R.attr.fillColor), 0),
                            a.getColor(index(PATH_ATTRS, android.R.attr.strokeColor), 0),
                            a.getFloat(index(PATH_ATTRS, android.R.attr.strokeWidth), 0),
                            a.getFloat(index(PATH_ATTRS, android.R.attr.strokeAlpha), 1),
                            a.getFloat(index(PATH_ATTRS, android.R.attr.fillAlpha), 1),
                            a.getFloat(index(PATH_ATTRS, android.R.attr.trimPathStart), 0)));
                    a.recycle();
                }
            }
        } catch (Exception e) {
            throw new Resources.NotFoundException("Can't read vector " + Integer.toHexString(resId) + ": " + e);
        }
    }

    public VFullPath getTargetPathByName(String name) {
        for (VFullPath path : paths)
            if (name.equals(path.name))
                return path;
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        // Without a positive viewport the scale below would divide by zero or flip, so nothing is
        // drawn.
        if (viewportWidth <= 0 || viewportHeight <= 0)
            return;
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        // Maps viewport units to bounds: a 24 by 24 viewport in 96 by 48 bounds scales x by 4 and
        // y by 2.
        canvas.scale(getBounds().width() / viewportWidth, getBounds().height() / viewportHeight);
        for (VFullPath path : paths) {
            if (path.fillColor != 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(path.fillColor);
                // setColor already set the color's own alpha, and this line replaces it with the
                // product. For example, color alpha 255, fill alpha 0.5 and drawable alpha 255
                // give 255 * 0.5 * 255 / 255 = 127.5, cut to 127.
                paint.setAlpha((int) (Color.alpha(path.fillColor) * path.mFillAlpha * alpha / 255));
                canvas.drawPath(path.path, paint);
            }
            if (path.strokeColor != 0 && path.strokeWidth > 0) {
                Path drawn = path.path;
                // the stroke is drawn from trimPathStart to the end of each contour
                if (path.mTrimPathStart > 0) {
                    // A fresh path is built on each draw, so the stored geometry stays whole and
                    // later trim changes start from it.
                    drawn = new Path();
                    PathMeasure measure = new PathMeasure(path.path, false);
                    do {
                        float length = measure.getLength();
                        // Works per contour: a length of 100 with trim start 0.25 keeps the
                        // segment from 25 to 100. Passing true starts each segment with a moveTo,
                        // which keeps contours apart.
                        measure.getSegment(length * path.mTrimPathStart, length, drawn, true);
                    } while (measure.nextContour());
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(path.strokeWidth);
                paint.setColor(path.strokeColor);
                paint.setAlpha((int) (Color.alpha(path.strokeColor) * path.mStrokeAlpha * alpha / 255));
                canvas.drawPath(drawn, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static int[] sorted(int... attrs) {
        Arrays.sort(attrs);
        return attrs;
    }

    private static int index(int[] attrs, int attr) {
        return Arrays.binarySearch(attrs, attr);
    }
}
