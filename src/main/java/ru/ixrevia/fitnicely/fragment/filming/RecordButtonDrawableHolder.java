/*
 * Loads the animated record-button vector drawable and keeps direct handles to its two named
 * paths, so callers can change their stroke and fill while an animator plays. A shared linear
 * interpolator and a slot for that animator are kept next to them.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import android.animation.Animator;
import android.content.Context;
import android.view.animation.LinearInterpolator;

import androidx.vectordrawable.graphics.drawable.MyAnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.MyVectorDrawableCompat;

import ru.ixrevia.fitnicely.R;

public class RecordButtonDrawableHolder
{
    public final MyVectorDrawableCompat.VFullPath strokePath;
    public final MyVectorDrawableCompat.VFullPath redCircle;
    public final MyAnimatedVectorDrawableCompat drawable;

    public Animator animator;
    public final LinearInterpolator linearInterpolator = new LinearInterpolator();

    public RecordButtonDrawableHolder(Context context)
    {
        drawable = MyAnimatedVectorDrawableCompat.create(context, R.drawable.ic_record_animate);

        strokePath = drawable.getTargetPathByName("whiteStroke");
        redCircle = drawable.getTargetPathByName("redCircle");

        // Bounds must be set before the drawable can draw. Using the intrinsic size makes it
        // render at its declared dimensions.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }
}
