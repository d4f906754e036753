/*
 * Packs a download progress report into a Runnable so it can be posted to another thread;
 * bytesRead and totalBytes are fixed at construction, so a later run reports those values and not
 * the reader's current count.
 */
package ru.ixrevia.fitnicely.transport.base;

import ru.ixrevia.fitnicely.service.model.DownloadModelProgressListener;

public final class DownloadProgressRunnable implements Runnable {
    public final DownloadModelProgressListener listener;
    public final long bytesRead;
    public final long totalBytes;

    public DownloadProgressRunnable(DownloadModelProgressListener listener, long bytesRead, long totalBytes) {
        this.listener = listener;
        this.bytesRead = bytesRead;
        this.totalBytes = totalBytes;
    }

    @Override
    public void run() {
        listener.onProgress(bytesRead, totalBytes);
    }
}
