/*
 * A started and bound service that runs one ProcessingModel per video file. Start intents carry
 * either the extras "a", "f" and "c" or a RetryData under "r", and they create a model or restart
 * the existing one for that file. Each bind returns a new ProcessingServiceBinder. Binders are
 * kept as weak references, and a model counts as watched when a live binder matches its file.
 * While some model is unwatched, the service runs in the foreground with a notification for the
 * first such model; handleForegroundStatus swaps or removes that notification.
 */
package ru.ixrevia.fitnicely.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import io.prover.cameralib.model.VideoFile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.FilmingConfig;
import ru.ixrevia.fitnicely.service.model.ProcessingModel;
import ru.ixrevia.fitnicely.service.model.RetryData;
import ru.ixrevia.fitnicely.service.notification.NotificationBase;
import ru.ixrevia.fitnicely.service.notification.VideoProcessingNotification;

public class ProcessingService extends Service {
    public final List<ProcessingModel> processingModels = new ArrayList<>();
    /**
     * Weak references let binders be collected; cleared entries are pruned in isModelHasBinders.
     */
    public final List<WeakReference<ProcessingServiceBinder>> binders = new ArrayList<>();
    public final ModelCallbacks modelCallbacks;
    public VideoProcessingNotification ongoingNotification;
    public final ProcessingPersister persister;

    public ProcessingService() {
        modelCallbacks = new ModelCallbacks(this);
        persister = new ProcessingPersister(this);
    }

    /**
     * These extra keys are the ones onStartCommand and onBind read.
     */
    public static Intent getIntent(Context context, VideoFile videoFile, ApiTarget area, FilmingConfig config) {
        return new Intent(context, ProcessingService.class)
                .putExtra("f", videoFile)
                .putExtra("a", area)
                .putExtra("c", config);
    }

    @Nullable
    public final ProcessingModel findFirstModelWithoutBinder() {
        // Returns the first model with no live binder for its file, or null when there are no
        // models or all are watched.
        if (processingModels.size() < 1) {
            return null;
        }
        else if (binders.size() == 0) {
            // With no binder references at all, every model is unwatched, so the first one is
            // taken.
            return processingModels.get(0);
        }
        else {
            for (ProcessingModel model : processingModels) {
                if (!isModelHasBinders(model)) {
                    return model;
                }
            }
            return null;
        }
    }

    public void handleForegroundStatus() {
        // No unwatched model left: leave the foreground and cancel the notification. An unwatched
        // model and no notification: go to the foreground under id 1000. An unwatched model for a
        // different file: replace the notification.
        var model = findFirstModelWithoutBinder();
        if (model == null && ongoingNotification != null) {
            stopForeground(true);
            NotificationBase notification = ongoingNotification;
            var manager = (NotificationManager) notification.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notification.tag == null) {
                manager.cancel(notification.notificationId);
            }
            else {
                manager.cancel(notification.tag, notification.notificationId);
            }
            ongoingNotification = null;
        }
        else if (model != null && ongoingNotification == null) {
            ongoingNotification = new VideoProcessingNotification(this, model);
            this.startForeground(1000, ongoingNotification.createNotification());
        }
        else if (model != null && !ongoingNotification.videoFile.file.equals(model.videoFile.file)) {
            ongoingNotification = new VideoProcessingNotification(this, model);
            ongoingNotification.show();
        }
    }

    public void onFileProgressUpdated(VideoFile videoFile) {
        // Only reached while a foreground notification exists.
        if (ongoingNotification == null) return;
        var model = findFirstModelWithoutBinder();
        // Updates the notification only when the file that progressed is the one the notification
        // should show.
        if (model != null && model.videoFile.file.equals(videoFile.file)) {
            if (!ongoingNotification.videoFile.file.equals(videoFile.file)){
                ongoingNotification = new VideoProcessingNotification(this, model);
            }
            else {
                // Same file: copies the model's step, response and progress into the existing
                // notification before it is shown again.
                ongoingNotification.step = model.currentStepNum;
                ongoingNotification.uploadResult = model.progressResponce;
                ongoingNotification.progress = model.progress;
            }
            ongoingNotification.show();
        }
    }

    public final boolean isModelHasBinders(ProcessingModel model) {
        for (int i = 0; i < binders.size(); i++) {
            var ref = binders.get(i);
            var binder = ref.get();
            if (binder == null) {
                // i-- keeps the index on the element that shifts into the removed slot: with
                // [cleared A, B], A is removed, i goes to -1, then 0, and B is checked.
                binders.remove(ref);
                i--;
            }
            else if (binder.isForFile(model.videoFile)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Read as ApiTarget like start intents do: an area restored from retry data is no Area.
        final var area = intent.getParcelableExtra("a");
        final var videoFile = intent.getParcelableExtra("f");
        final var config = intent.getParcelableExtra("c");
        // Each binding gets its own binder for the file, area and config in the bind intent.
        return new ProcessingServiceBinder(this, (ApiTarget)area, (VideoFile)videoFile, (FilmingConfig)config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Matches on the underlying file; returns null when no model has it.
     */
    public ProcessingModel findModel(VideoFile videoFile) {
        for (var model :
                processingModels) {
            if (model.videoFile.file.equals(videoFile.file)) {
                return model;
            }
        }
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed comes with no intent, and so nothing to run.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // All three extras are needed for a fresh start.
        if (intent.hasExtra("a") && intent.hasExtra("f") && intent.hasExtra("c")) {
            final var area = (ApiTarget)intent.getParcelableExtra("a");
            final var file = (VideoFile)intent.getParcelableExtra("f");
            final var config = (FilmingConfig)intent.getParcelableExtra("c");
            var modelExists = false;
            for (var m :
                    processingModels) {
                // A model that already exists for the file is restarted rather than duplicated.
                if (m.videoFile.file.equals(file.file)) {
                    m.start();
                    modelExists = true;
                    break;
                }
            }
            if (!modelExists) {
                final var m = new ProcessingModel(this, file, area, config, modelCallbacks);
                processingModels.add(m);
                m.start();
                // A new model may be unwatched, so the foreground state is checked again.
                handleForegroundStatus();
            }
        }
        else if (intent.hasExtra("r")) {
            final var data = (RetryData)intent.getParcelableExtra("r");
            var modelExists = false;
            for (var m :
                    processingModels) {
                if (m.videoFile.file.equals(data.videoFile.file)) {
                    m.start();
                    modelExists = true;
                    break;
                }
            }
            if (!modelExists) {
                final var m = new ProcessingModel(this, data, modelCallbacks);
                processingModels.add(m);
                m.start();
                handleForegroundStatus();
            }
        }
        else {
            // Any other intent is only logged, and nothing is started.
            Log.e("ProcessingService", "onStartCommand: ", new IllegalArgumentException("Unknown start service intent" + intent.toString()));
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
