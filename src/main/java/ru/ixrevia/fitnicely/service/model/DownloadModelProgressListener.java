package ru.ixrevia.fitnicely.service.model;

import ru.ixrevia.fitnicely.transport.base.DownloadFileRequest;

/**
 * Download progress listener bound to one DownloadModel.
 */
public final class DownloadModelProgressListener implements DownloadFileRequest.DownloadProgressListener {

    private final DownloadModel model;

    public DownloadModelProgressListener(DownloadModel model) {
        this.model = model;
    }

    /**
     * 512 of 2048 bytes gives 0.25. The cast comes before the division, so it is not integer
     * division. A total of 0 or −1 gives 0.
     */
    @Override
    public final void onProgress(long downloaded, long total) {
        // A fraction without data, read as percent progress; with no Content-Length it stays 0.
        if (model.progressCallback != null)
            model.progressCallback.onProgress(model, total > 0 ? (float) downloaded / total : 0f, null);
    }
}
