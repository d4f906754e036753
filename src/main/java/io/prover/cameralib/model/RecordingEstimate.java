/*
 * Snapshots the free space on the volume holding a recording file and estimates how many seconds
 * of video at a given bitrate still fit, stamped with the wall-clock time.
 */
package io.prover.cameralib.model;

import android.os.StatFs;

import java.io.File;

public class RecordingEstimate {
    public final long timestamp;
    public final long freeSpace;
    public final File file;
    public final int bitrate;
    public final float estimatedAvailableTimeToRecordSec;

    public RecordingEstimate(File f, int bitrate) {
        file = f;
        this.bitrate = bitrate;

        // A file that does not exist yet has no volume stats of its own, so its parent directory
        // is queried.
        File dir = file.exists() ? file : file.getParentFile();
        StatFs fs = new StatFs(dir.getPath());

        final long bytesPerBlock = fs.getBlockSizeLong();
        long bytesAvailable = bytesPerBlock * fs.getAvailableBlocksLong();
        freeSpace = bytesAvailable;
        // Example: 8,000,000 bits/s is 1,000,000 bytes/s, so 2,000,000,000 free bytes give 2000 s.
        // A bitrate below 8 makes the integer divisor 0, giving infinity or NaN.
        estimatedAvailableTimeToRecordSec = (float) bytesAvailable / (bitrate / 8);
        timestamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "RecordingEstimate{" +
                "timestamp=" + timestamp +
                ", freeSpace=" + freeSpace +
                ", file=" + file +
                ", bitrate=" + bitrate +
                ", estimatedAvailableTimeToRecordSec=" + estimatedAvailableTimeToRecordSec +
                '}';
    }
}
