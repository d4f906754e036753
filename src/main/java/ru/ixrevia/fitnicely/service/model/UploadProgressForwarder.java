/*
 * Converts upload byte counts from the request body into a progress fraction for the UploadModel's
 * progress callback.
 */
package ru.ixrevia.fitnicely.service.model;

import ru.ixrevia.fitnicely.transport.base.CountingRequestBody;

public final class UploadProgressForwarder implements CountingRequestBody.UploadProgressListener {

    private final UploadModel model;

    public UploadProgressForwarder(UploadModel model) {
        this.model = model;
    }

    /**
     * For example, 512 of 2048 bytes gives 0.25; a length of zero or less gives 0 instead of
     * dividing by it.
     */
    @Override
    public final void onRequestProgress(long bytesWritten, long contentLength) {
        // A fraction without data, which the model's listeners read as upload percent.
        if (model.progressCallback != null)
            model.progressCallback.onProgress(model, contentLength > 0 ? (float) bytesWritten / contentLength : 0f, null);
    }

}
