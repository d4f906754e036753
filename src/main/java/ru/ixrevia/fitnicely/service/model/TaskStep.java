/*
 * Base for one processing step. Subclasses begin their work in start and stop it in cancel, then
 * report through onDone or onError, which update the working and done flags and pass the outcome
 * to the callbacks ProcessingModel installs. ProcessingModel reads the two flags to choose between
 * restarting a step and moving on.
 */
package ru.ixrevia.fitnicely.service.model;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

public abstract class TaskStep<Result, Progress> {
    /**
     * Volatile because network replies and the caller of start may touch these flags on different
     * threads.
     */
    public volatile boolean working = false;
    public volatile boolean done;
    public OnDoneCallback<Result> doneCallback;
    public OnProgressCallback<Progress> progressCallback;
    public OnErrorCallback errorCallback;

    @CallSuper
    public void onDone(Result data) {
        working = false;
        done = true;
        if (doneCallback != null) {
            doneCallback.onDone(this, data);
        }
    }

    public void onError(Exception error) {
        // done stays false, so a later ProcessingModel.start restarts this same step instead of
        // advancing.
        working = false;
        if (errorCallback != null) {
            errorCallback.onError(this, error);
        }
    }

    public abstract void cancel();

    public abstract TaskStep<Result, Progress> start();

    public interface OnDoneCallback<Result> {
        void onDone(@NonNull TaskStep taskStep, Result result);
    }

    public interface OnProgressCallback<T> {
        void onProgress(@NonNull TaskStep taskStep, float progress, T data);
    }

    public interface OnErrorCallback {
        void onError(@NonNull TaskStep taskStep, Exception error);
    }
}
