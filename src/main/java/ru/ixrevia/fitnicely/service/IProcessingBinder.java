/*
 * Declares what a client gets when it binds for one video file. It can register callbacks for
 * processing, progress, step start, completion and errors. It can read the overall progress, the
 * latest upload response and the current step, fetch a stored result or retry data for a file, and
 * cancel.
 */
package ru.ixrevia.fitnicely.service;

import android.content.Context;
import android.os.IBinder;

import io.prover.cameralib.model.VideoFile;

import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.FilmingConfig;
import ru.ixrevia.fitnicely.service.model.IProcessingCallbacks;
import ru.ixrevia.fitnicely.service.model.RetryData;
import ru.ixrevia.fitnicely.transport.response.DownloadFitNicelyFileResult;
import ru.ixrevia.fitnicely.transport.response.UploadFileResult;

public interface IProcessingBinder extends IBinder {

    void beforeUnbind();

    Context getApplicationContext();

    float getProgress();

    UploadFileResult getProgressObject();

    DownloadFitNicelyFileResult getResult(VideoFile videoFile);

    RetryData getRetryData(VideoFile videoFile);

    void setProcessingCallback(IProcessingCallbacks callback);

    void setProgressCallback(IProcessingCallbacks callback);

    void setOnDoneCallback(IProcessingCallbacks callback);

    void onBind(ApiTarget area, VideoFile videoFile, FilmingConfig config);

    void setOnErrorCallback(IProcessingCallbacks callback);

    void cancel();

    int getCurrentStep();

    void setOnStepStartCallback(IProcessingCallbacks callback);

}
