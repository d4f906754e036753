package ru.ixrevia.fitnicely.service.model;

import ru.ixrevia.fitnicely.transport.base.CountingRequestBody;

/**
 * Upload progress listener bound to one UploadModel.
 */
public final class UploadProgressForwarder implements CountingRequestBody.UploadProgressListener {

    private final UploadModel model;

    public UploadProgressForwarder(UploadModel model) {
        this.model = model;
    }


}
