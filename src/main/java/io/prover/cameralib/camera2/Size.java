/*
 * A value type for pixel sizes used by the camera code. Equality and hash use only width and
 * height, ratio is derived once, and instances cross process boundaries as two ints through
 * Parcelable. There are two comparators: this one sorts largest first, and Camera2Util's sorts
 * smallest first.
 */
package io.prover.cameralib.camera2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * Immutable width x height pair, compared by value.
 */
public class Size implements Parcelable {
    public final int width;
    public final int height;
    public final float ratio;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
        // Float division: 1920 by 1080 gives about 1.778, and a zero height gives infinity or NaN
        // rather than throwing.
        this.ratio = (float) width / height;
    }

    public static Size FullHD() {
        return new Size(1920, 1080);
    }

    public Size flip() {
        return new Size(height, width);
    }

    /**
     * A square counts as portrait.
     */
    public Orientation getOrientation() {
        return width > height ? Orientation.Landscape : Orientation.Portrait;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Size)) return false;
        Size size = (Size) o;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: 1920x1080 hashes to 31 * 1920 + 1080 = 60600.
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<Size> CREATOR = new Creator<Size>() {
        @Override
        public Size createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so width is read first, matching the order
            // in writeToParcel.
            return new Size(in.readInt(), in.readInt());
        }

        @Override
        public Size[] newArray(int size) {
            return new Size[size];
        }
    };

    /**
     * Larger area first.
     */
    public static class CameraAreaComparator implements Comparator<Size> {
        @Override
        public int compare(Size a, Size b) {
            // The arguments are swapped relative to Camera2Util's comparator, so sizes sort in
            // descending area.
            return Long.compare((long) b.width * b.height, (long) a.width * a.height);
        }
    }
}
