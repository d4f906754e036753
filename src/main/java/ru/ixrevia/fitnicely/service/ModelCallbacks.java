/*
 * Receives events from processing models and passes each one on to every live binder for the same
 * video file that has set the matching callback. Progress, processing and step-start events first
 * refresh the service's ongoing notification. Error and completion events also save the retry data
 * or the result as JSON under the persister key. They then remove the model, update the foreground
 * status, and stop the service once no models remain. If no binder is watching the file, they show
 * a notification. Binders are held through weak references, and cleared ones are skipped.
 */
package ru.ixrevia.fitnicely.service;

import android.util.Log;

import io.prover.cameralib.model.VideoFile;

import org.json.JSONException;

import ru.ixrevia.fitnicely.service.model.IProcessingCallbacks;
import ru.ixrevia.fitnicely.service.model.RetryData;
import ru.ixrevia.fitnicely.service.notification.ErrorProcessingNotification;
import ru.ixrevia.fitnicely.service.notification.FileCompletedNotification;
import ru.ixrevia.fitnicely.transport.response.DownloadFitNicelyFileResult;
import ru.ixrevia.fitnicely.transport.response.UploadFileResult;

public class ModelCallbacks implements IProcessingCallbacks {

    public final ProcessingService service;

    public ModelCallbacks(ProcessingService service) {
        this.service = service;
    }

    @Override
    public void onError(RetryData retryData, Exception e) {
        // Errors pick binders with isForFile; the other events compare binder.videoFile with
        // equals.
        for (var weakRefBinder: service.binders) {
            var binder = weakRefBinder.get();
            if (binder != null && binder.isAlive) {
                if (binder.isForFile(retryData.videoFile) && binder.onErrorCallback != null) {
                    binder.onErrorCallback.onError(retryData, e);
                }
            }
        }

        // keep the retry data so the processing can be restarted later
        var persister = service.persister;
        // The key is the same one onProcessingDone writes to, so each file has one stored entry
        // and the later write replaces the earlier one.
        var key = persister.key(retryData.videoFile);
        String json = null;
        try {
            json = retryData.toJson().toString();
        } catch (JSONException e1) {
            Log.e("pp", "save: ", e1);
        }
        if (json != null) {
            persister.prefs().edit().putString(key, json).apply();
        }

        var model = service.findModel(retryData.videoFile);
        if (model != null) {
            service.processingModels.remove(model);
            service.handleForegroundStatus();
        }

        // Checked even when no model was found for the file, so an empty model list always leads
        // to stopSelf here.
        if (service.processingModels.size() == 0) {
            service.stopSelf();
        }

        if (model != null) {
            // Checked after the model is removed; with no binder for the file, the user learns of
            // the error from a notification instead.
            boolean hasBinders = service.isModelHasBinders(model);
            if (!hasBinders) {
                new ErrorProcessingNotification(service, model).show();
            }
        }
    }

    @Override
    public void onProcessing(VideoFile videoFile, int step, UploadFileResult r) {
        // Refreshes the ongoing notification before the binders are told.
        service.onFileProgressUpdated(videoFile);
        for (var weakRefBinder: service.binders) {
            var binder = weakRefBinder.get();
            if (binder != null && binder.isAlive) {
                if (binder.videoFile.equals(videoFile) && binder.processingCallback != null) {
                    binder.processingCallback.onProcessing(videoFile, step, r);
                }
            }
        }
    }

    @Override
    public void onProcessingDone(VideoFile videoFile, DownloadFitNicelyFileResult r) {
        for (var weakRefBinder: service.binders) {
            var binder = weakRefBinder.get();
            if (binder != null && binder.isAlive) {
                if (binder.videoFile.equals(videoFile) && binder.onDoneCallback != null) {
                    binder.onDoneCallback.onProcessingDone(videoFile, r);
                }
            }
        }

        // keep the result so it can be shown later
        var persister = service.persister;
        // Replaces any retry data earlier saved for this file under the same key.
        var key = persister.key(videoFile);
        String json = null;
        try {
            json = r.toJson().toString();
        } catch (JSONException e) {
            Log.e("pp", "save: ", e);
        }
        if (json != null) {
            persister.prefs().edit().putString(key, json).apply();
        }

        var model = service.findModel(videoFile);
        if (model != null) {
            service.processingModels.remove(model);
            service.handleForegroundStatus();
        }

        if (service.processingModels.size() == 0) {
            service.stopSelf();
        }

        if (model != null) {
            // With no binder watching the file, completion is reported by a notification.
            boolean hasBinders = service.isModelHasBinders(model);
            if (!hasBinders) {
                new FileCompletedNotification(service, model).show();
            }
        }
    }

    @Override
    public void onProgress(VideoFile videoFile, int step, float progress) {
        service.onFileProgressUpdated(videoFile);
        for (var weakRefBinder: service.binders) {
            var binder = weakRefBinder.get();
            if (binder != null && binder.isAlive) {
                if (binder.videoFile.equals(videoFile) && binder.progressCallback != null) {
                    binder.progressCallback.onProgress(videoFile, step, progress);
                }
            }
        }
    }

    @Override
    public void onStepStart(VideoFile videoFile, int step) {
        service.onFileProgressUpdated(videoFile);
        for (var weakRefBinder: service.binders) {
            var binder = weakRefBinder.get();
            if (binder != null && binder.isAlive) {
                if (binder.videoFile.equals(videoFile) && binder.onStepStartCallback != null) {
                    binder.onStepStartCallback.onStepStart(videoFile, step);
                }
            }
        }
    }
}
