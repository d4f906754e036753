/*
 * Drives one video through three numbered steps: upload, status check and download. Each is a
 * TaskStep from createStep, whose done, progress and error callbacks route back into this model.
 * start either resumes an idle step or advances. onDone keeps each step's result (the upload
 * yields the build id, the download the final result) and starts the next step. Events from any
 * step other than currentStep are dropped, and done and progress events are also dropped after a
 * cancel. The second constructor rebuilds a model from RetryData at the failed step so that start
 * restarts it.
 */
package ru.ixrevia.fitnicely.service.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.prover.cameralib.model.VideoFile;

import org.jetbrains.annotations.NotNull;

import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.BuildId;
import ru.ixrevia.fitnicely.model.FilmingConfig;
import ru.ixrevia.fitnicely.service.ModelCallbacks;
import ru.ixrevia.fitnicely.transport.response.DownloadFitNicelyFileResult;
import ru.ixrevia.fitnicely.transport.response.UploadFileResult;

public class ProcessingModel {
    private static final int STEP_UPLOAD = 1;
    private static final int STEP_CHECK = 2;
    private static final int STEP_DOWNLOAD = 3;

    public final Context context;
    public final VideoFile videoFile;
    public final ApiTarget target;
    /**
     * Is 0 before the first step and 1 to 3 while a step runs. It becomes 4 after the download
     * finishes, and from then on startNextStep does nothing.
     */
    public int currentStepNum;
    public final IProcessingCallbacks callbacks;
    public TaskStep currentStep;
    public boolean cancelled;
    public BuildId buildId;
    public UploadFileResult uploadResult;
    public DownloadFitNicelyFileResult downloadResult;
    public float progress;
    public UploadFileResult progressResponce;
    public final FilmingConfig filmingConfig;

    public ProcessingModel(@NotNull Context context,
                           @NotNull VideoFile videoFile,
                           @NotNull ApiTarget target,
                           @NotNull FilmingConfig filmingConfig,
                           @NotNull IProcessingCallbacks callbacks) {
        this.context = context;
        this.videoFile = videoFile;
        this.target = target;
        this.filmingConfig = filmingConfig;
        this.callbacks = callbacks;
    }

    public void start() {
        cancelled = false;
        // A finished or missing step moves on to the next one; an existing step that is idle
        // (after an error or a cancel, or rebuilt from retry data) is restarted in place.
        if (currentStep == null || currentStep.done) {
            startNextStep();
        } else if (!currentStep.working) {
            currentStep.start();
        }
    }

    public final void startNextStep() {
        if (currentStepNum >= 4) {
            return;
        }
        // With neither a build id nor a download result, numbering restarts from 0, so the next
        // step created is the upload.
        if (buildId == null && downloadResult == null) {
            currentStepNum = 0;
        }
        // Example: when the download finishes at 3, this makes it 4, createStep returns null and
        // currentStep becomes null.
        currentStep = createStep(++currentStepNum);
        if (currentStep == null) {
            return;
        }
        currentStep.start();
        callbacks.onStepStart(videoFile, currentStepNum);
    }

    @Nullable
    public final TaskStep createStep(int step) {
        TaskStep result = null;
        switch (step) {
            case STEP_UPLOAD:
                result = new UploadModel(videoFile, target, filmingConfig);
                break;
            case STEP_CHECK:
                result = new ProcessingChecker(target, buildId);
                break;
            case STEP_DOWNLOAD:
                result = new DownloadModel(context, target, buildId, videoFile);
                break;
        }
        if (result != null) {
            result.doneCallback = new ProcessingModelDoneCallback(this);
            // Status replies carry data and go to onProcessing; plain fractions to onProgress.
            result.progressCallback = new ProcessingModelProgressCallback(this);
            result.errorCallback = new ProcessingModelErrorCallback(this);
        }
        return result;
    }

    void onDone(@NonNull TaskStep step, Object result) {
        // Drops late results from a step that has been replaced and results that arrive after a
        // cancel.
        if (step != currentStep || cancelled) {
            return;
        }
        switch (currentStepNum) {
            case STEP_UPLOAD:
                // The same object is stored as the build id, which compiles only because
                // UploadFileResult is assignable to BuildId.
                buildId = uploadResult = (UploadFileResult) result;
                progressResponce = uploadResult;
                // Reported with the number of the check step that follows.
                callbacks.onProcessing(videoFile, STEP_CHECK, uploadResult);
                break;
            case STEP_DOWNLOAD:
                // Kept so that, with the build id gone from consideration, startNextStep does not
                // reset the numbering; it then moves to 4 and stops.
                downloadResult = (DownloadFitNicelyFileResult) result;
                callbacks.onProcessingDone(videoFile, (DownloadFitNicelyFileResult) result);
                break;
        }
        startNextStep();
    }

    private void onProgress(@NonNull TaskStep step, float progress, Object result) {
        if (step != currentStep || cancelled) {
            return;
        }
        // A status reply carrying an UploadFileResult replaces progressResponce; any other payload
        // keeps the old one. The fraction is stored and reported either way.
        if (result instanceof UploadFileResult) {
            progressResponce = (UploadFileResult) result;
        }
        this.progress = progress;
        callbacks.onProgress(videoFile, currentStepNum, progress);
    }

    void onError(@NonNull TaskStep step, Exception error) {
        // Unlike done and progress, errors are reported even after a cancel. The retry data
        // captures the step number and build id so that same step can be rebuilt.
        if (step != currentStep) {
            return;
        }
        RetryData retry = new RetryData(currentStepNum, videoFile, target, filmingConfig, buildId);
        callbacks.onError(retry, error);
    }

    // The answer to a build cancel request is not used.
    public void onBuildCancelled(Object result) {
    }

    /**
     * callbacks must implement IProcessingCallbacks for this assignment to compile. The step is
     * created at the saved number but is neither started nor reported; start finds it idle and
     * starts it. Example: a retry saved at step 2 with a build id recreates a ProcessingChecker
     * for that build.
     */
    public ProcessingModel(Context context, RetryData retry, ModelCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        videoFile = retry.videoFile;
        target = retry.target;
        filmingConfig = retry.filmingConfig;
        currentStepNum = retry.currentStep;
        buildId = retry.buildId;
        currentStep = createStep(currentStepNum);
    }
}
