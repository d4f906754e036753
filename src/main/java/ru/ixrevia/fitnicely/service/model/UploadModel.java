/*
 * Uploads one video file as a task step. start sends an UploadFileRequest built from the video,
 * target, device id and filming config, with a forwarder that turns byte counts into progress. The
 * response goes through uploadListener to onDone, and failures go to onError. cancel clears the
 * working flag and cancels the request once it exists.
 */
package ru.ixrevia.fitnicely.service.model;

import io.prover.cameralib.model.VideoFile;

import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.DeviceIdProvider;
import ru.ixrevia.fitnicely.model.FilmingConfig;
import ru.ixrevia.fitnicely.transport.FitNicelyTransport;
import ru.ixrevia.fitnicely.transport.base.INetworkRequestListener;
import ru.ixrevia.fitnicely.transport.base.Transport;
import ru.ixrevia.fitnicely.transport.request.UploadFileRequest;
import ru.ixrevia.fitnicely.transport.response.UploadFileResult;

public class UploadModel extends TaskStep<UploadFileResult, UploadFileResult> {

    public final VideoFile videoFile;
    public final ApiTarget target;
    public final FilmingConfig filmingConfig;

    /**
     * Set only after execute in start, so it is null before start, and cancel then only clears the
     * flag.
     */
    public UploadFileRequest request;

    public UploadModel(VideoFile videoFile, ApiTarget target, FilmingConfig filmingConfig) {
        this.videoFile = videoFile;
        this.target = target;
        this.filmingConfig = filmingConfig;
    }

    /**
     * Прерывание действий модели
     * перекрывает метод родителя
     */
    @Override
    public void cancel() {
        working = false;
        if(request != null) request.cancel();
    }

    @Override
    public TaskStep start() {
        working = true;
        Transport transport = FitNicelyTransport.INSTANCE;
        UploadFileRequest request = new UploadFileRequest(transport.client, target, videoFile, null,
                DeviceIdProvider.INSTANCE.deviceId, filmingConfig, transport.new NetworkRequestWrapper<>(uploadListener));
        // Attached before execute: the worker reads it once, when it builds the request body.
        request.uploadProgressListener = new UploadProgressForwarder(this);
        request.execute();
        this.request = request;
        return this;
    }



    /**
     * The field initializer runs during construction, so the listener exists before start passes
     * it to the request. The start hook does nothing, and success and failure go to the step's
     * onDone and onError.
     */
    public final INetworkRequestListener<UploadFileResult> uploadListener =
            new INetworkRequestListener.ListenerWrapper<> (
                    request -> {
                        // nothing to do when the upload starts
                    },
                    (request, result) -> onDone(result),
                    (request, e) -> onError(e),
                    null
            );

}
