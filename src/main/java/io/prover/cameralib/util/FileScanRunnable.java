/*
 * Runnable that hands one file path to the platform's media scanner, so it can be posted to a
 * thread or handler.
 */
package io.prover.cameralib.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Adds a finished file to the media store.
 */
public final class FileScanRunnable implements Runnable {
    public final Context context;
    public final String path;

    public FileScanRunnable(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    @Override
    public void run() {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
