/*
 * A Binder handed to clients of ProcessingService, tied to one VideoFile at a time. Each query or
 * cancel looks up that file's ProcessingModel in the service, and retry data and results are read
 * from the service's persister. Each processing event is forwarded to whichever callback the
 * client registered for that kind of event. onBind adds this binder to the service's list of weak
 * references and beforeUnbind marks it dead and prunes that list; after either one, the service
 * re-evaluates its foreground status. Apart from the bound file, the liveness flag and the
 * callbacks, no state is kept here; everything else is looked up in the service on each call.
 */
package ru.ixrevia.fitnicely.service;

import android.content.Context;
import android.os.Binder;
import android.util.Log;

import io.prover.cameralib.model.VideoFile;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.FilmingConfig;
import ru.ixrevia.fitnicely.service.model.IProcessingCallbacks;
import ru.ixrevia.fitnicely.service.model.ProcessingModel;
import ru.ixrevia.fitnicely.service.model.ProcessingModelBasicListener;
import ru.ixrevia.fitnicely.service.model.RetryData;
import ru.ixrevia.fitnicely.transport.FitNicelyTransport;
import ru.ixrevia.fitnicely.transport.base.Transport;
import ru.ixrevia.fitnicely.transport.request.CancelBuildRequest;
import ru.ixrevia.fitnicely.transport.response.DownloadFitNicelyFileResult;
import ru.ixrevia.fitnicely.transport.response.UploadFileResult;

public class ProcessingServiceBinder extends Binder implements IProcessingBinder, IProcessingCallbacks {
    public final ProcessingService service;
    public IProcessingCallbacks processingCallback;
    public IProcessingCallbacks progressCallback;
    public IProcessingCallbacks onDoneCallback;
    public IProcessingCallbacks onStepStartCallback;
    public IProcessingCallbacks onErrorCallback;
    /**
     * Volatile because onBind may replace it while other threads call the lookups or isForFile.
     */
    public volatile VideoFile videoFile;
    /**
     * Starts true, is cleared by beforeUnbind and is set again by onBind; the pruning loop removes
     * entries whose binder has this false.
     */
    public boolean isAlive = true;

    public ProcessingServiceBinder(ProcessingService service, ApiTarget area, VideoFile videoFile, FilmingConfig filmingConfig) {
        this.service = service;
        this.videoFile = videoFile;
    }

    @Override
    public void beforeUnbind() {
        // Cleared before the loop, so the loop removes this binder's own entry along with entries
        // whose referent has been garbage collected.
        isAlive = false;
        Iterator<WeakReference<ProcessingServiceBinder>> it = service.binders.iterator();
        while (it.hasNext()) {
            ProcessingServiceBinder binder = it.next().get();
            // A null referent means the binder was collected. Iterator.remove is the only way to
            // drop entries while iterating without a ConcurrentModificationException.
            if (binder == null || !binder.isAlive) {
                it.remove();
            }
        }
        // Runs after pruning, so the service sees the reduced set of binders.
        service.handleForegroundStatus();
    }

    @Override
    public void cancel() {
        // The model is marked cancelled before anything else, so ProcessingModel ignores done and
        // progress events that arrive while the step is being stopped.
        ProcessingModel processingModel = service.findModel(videoFile);
        if (processingModel != null) {
            processingModel.cancelled = true;
            if (processingModel.currentStep != null) {
                processingModel.currentStep.cancel();
            }
            // Only a model whose upload has finished holds a buildId, so the server-side cancel is
            // sent only for a build that exists; the reply goes to ProcessingModelBasicListener.
            if (processingModel.buildId != null) {
                Transport transport = FitNicelyTransport.INSTANCE;
                new CancelBuildRequest(transport.client, processingModel.target, processingModel.buildId,
                        transport.new NetworkRequestWrapper<>(new ProcessingModelBasicListener(processingModel))).execute();
            }
            service.processingModels.remove(processingModel);
            service.handleForegroundStatus();
        }
        // Checked even when no model matched this file, so a service left with no models stops
        // itself.
        if (service.processingModels.size() == 0) {
            service.stopSelf();
        }
    }

    @Override
    public Context getApplicationContext() {
        return service.getApplicationContext();
    }

    @Override
    public int getCurrentStep() {
        ProcessingModel processingModel = service.findModel(videoFile);
        if (processingModel == null) {
            // With no model for the file, 5 is returned, which is above any step number
            // ProcessingModel assigns (its numbers stop at 4).
            return 5;
        }
        return processingModel.currentStepNum;
    }

    @Override
    public RetryData getRetryData(VideoFile videoFile) {
        // Uses the file passed in, not the bound one. A record counts as retry data only if it has
        // the keys s, f, t and c written by RetryData.toJson; b is optional.
        JSONObject retry = service.persister.findJson(videoFile);
        if (retry == null || !(retry.has("s") && retry.has("f") && retry.has("t") && retry.has("c"))) {
            return null;
        }
        try {
            return new RetryData(retry);
        } catch (JSONException e) {
            // A record that passes the key check but fails to parse is logged and treated as
            // absent.
            Log.e("pp", "find: ", e);
            return null;
        }
    }

    @Override
    public float getProgress() {
        ProcessingModel processingModel = service.findModel(videoFile);
        if (processingModel == null) {
            return 0f;
        }
        return processingModel.progress;
    }

    @Override
    public UploadFileResult getProgressObject() {
        ProcessingModel processingModel = service.findModel(videoFile);
        if (processingModel == null) {
            return null;
        }
        return processingModel.progressResponce;
    }

    @Override
    public DownloadFitNicelyFileResult getResult(VideoFile videoFile) {
        // Reads the same store as getRetryData; the record is parsed as a download result only
        // when it has t, i, u and n, otherwise null is returned.
        JSONObject download = service.persister.findJson(videoFile);
        DownloadFitNicelyFileResult result = null;
        if (download != null && download.has("t")
                && download.has("i") && download.has("u") && download.has("n")) {
            try {
                result = new DownloadFitNicelyFileResult(download);
            } catch (JSONException e) {
                Log.e("pp", "find: ", e);
            }
        }
        return result;
    }

    @Override
    public void onBind(ApiTarget target, VideoFile videoFile, FilmingConfig filmingConfig) {
        // Rebinding replaces the file and revives the binder. Each call adds another weak
        // reference, and entries leave the list only through beforeUnbind's pruning.
        this.videoFile = videoFile;
        isAlive = true;
        service.binders.add(new WeakReference<>(this));
        service.handleForegroundStatus();
    }

    /**
     * Each setter replaces the previous listener for one event kind; passing null stops forwarding
     * of that kind.
     */
    @Override
    public void setProcessingCallback(IProcessingCallbacks callback) {
        processingCallback = callback;
    }

    @Override
    public void setProgressCallback(IProcessingCallbacks callback) {
        progressCallback = callback;
    }

    @Override
    public void setOnDoneCallback(IProcessingCallbacks callback) {
        onDoneCallback = callback;
    }

    @Override
    public void setOnStepStartCallback(IProcessingCallbacks callback) {
        onStepStartCallback = callback;
    }

    @Override
    public void setOnErrorCallback(IProcessingCallbacks callback) {
        onErrorCallback = callback;
    }

    public boolean isForFile(VideoFile videoFile) {
        // Compares against the currently bound file, which onBind may have replaced, using
        // VideoFile.equals.
        return this.videoFile.equals(videoFile);
    }

    /**
     * Each forwarding method passes the event only to its own registered callback and drops it
     * when that callback is null.
     */
    @Override
    public void onProcessing(VideoFile videoFile, int step, UploadFileResult uploadFileResult) {
        if (processingCallback != null) {
            processingCallback.onProcessing(videoFile, step, uploadFileResult);
        }
    }

    @Override
    public void onProcessingDone(VideoFile videoFile, DownloadFitNicelyFileResult result) {
        if (onDoneCallback != null) {
            onDoneCallback.onProcessingDone(videoFile, result);
        }
    }

    @Override
    public void onProgress(VideoFile videoFile, int currentStep, float progress) {
        if (progressCallback != null) {
            progressCallback.onProgress(videoFile, currentStep, progress);
        }
    }

    @Override
    public void onStepStart(VideoFile videoFile, int currentStep) {
        if (onStepStartCallback != null) {
            onStepStartCallback.onStepStart(videoFile, currentStep);
        }
    }

    @Override
    public void onError(RetryData retryData, Exception error) {
        if (onErrorCallback != null) {
            onErrorCallback.onError(retryData, error);
        }
    }
}
