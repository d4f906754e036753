/*
 * Events a processing run reports: a status reply during a step, the start of a step, the final
 * download result, a progress fraction for the current step, and an error together with the data
 * needed to retry.
 */
package ru.ixrevia.fitnicely.service.model;

import io.prover.cameralib.model.VideoFile;

import ru.ixrevia.fitnicely.transport.response.DownloadFitNicelyFileResult;
import ru.ixrevia.fitnicely.transport.response.UploadFileResult;

public interface IProcessingCallbacks {
    void onProcessing(VideoFile videoFile, int step, UploadFileResult uploadFileResult);

    void onStepStart(VideoFile videoFile, int currentStep);

    void onProcessingDone(VideoFile videoFile, DownloadFitNicelyFileResult result);

    void onProgress(VideoFile videoFile, int currentStep, float progress);

    void onError(RetryData retryData, Exception error);
}
