/*
 * Builds a drawable from an animated-vector resource by finding the root element and inflating the
 * vector that its android:drawable attribute names into a MyVectorDrawableCompat, so callers can
 * change path properties themselves. Any failure in parsing or inflation surfaces as
 * Resources.NotFoundException, carrying the resource id in hex.
 */
package androidx.vectordrawable.graphics.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import androidx.annotation.DrawableRes;

import org.xmlpull.v1.XmlPullParser;

/**
 * An &lt;animated-vector&gt; drawn through MyVectorDrawableCompat, so its paths can be animated from
 * outside; the animations listed in the resource are not run.
 */
public class MyAnimatedVectorDrawableCompat extends MyVectorDrawableCompat {
    public static MyAnimatedVectorDrawableCompat create(Context context, @DrawableRes int resId) {
        Resources res = context.getResources();
        try (XmlResourceParser parser = res.getXml(resId)) {
            int type;
            // Skips ahead to the root start tag, whose drawable attribute is read next, with 0
            // when it is absent.
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            }
            MyAnimatedVectorDrawableCompat drawable = new MyAnimatedVectorDrawableCompat();
            drawable.inflate(res, parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "drawable", 0));
            return drawable;
        } catch (Exception e) {
            throw new Resources.NotFoundException("Can't read animated vector " + Integer.toHexString(resId) + ": " + e);
        }
    }
}
