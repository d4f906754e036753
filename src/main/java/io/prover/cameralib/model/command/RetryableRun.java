/*
 * Runs a recording start action and, on exception, re-posts itself to a handler until the retries
 * are used up, settling a shared promise either way.
 */
package io.prover.cameralib.model.command;

import android.os.Handler;
import android.util.Log;

public class RetryableRun {

    public final CommandPromise promise;
    public final StartRecordingAction runnable;
    public final Handler handler;
    public int retryCount;
    public boolean doneOk;

    public RetryableRun(Handler handler, CommandPromise promise, int retryCount, long retryDelay, StartRecordingAction runnable) {
        this.retryCount = retryCount;
        this.runnable = runnable;
        this.promise = promise;
        this.handler = handler;
    }

    public void run() {
        boolean needTryAgain;
        synchronized (RetryableRun.this) {
            needTryAgain = true;
        }
        try {
            runnable.run();
        } catch (Exception e) {
            Log.e("CameraCommand", "Retryable run got exception ", e);
            synchronized (RetryableRun.this) {
                // With retryCount 4 the action runs up to five times. Failures take the count to
                // 3, 2, 1 and 0 and retry each time, and the fifth failure takes it to -1 and
                // fails the promise.
                needTryAgain = --retryCount >= 0;
            }
            if (needTryAgain) {
                handler.postDelayed(this::run, 1000);
            } else {
                promise.notifyError(e);
            }
            return;
        }
        doneOk = true;
        promise.notifyDone();
    }
}
