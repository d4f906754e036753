/*
 * Completion handle for asynchronous commands: the producer calls notifyDone or notifyError from
 * any thread, which hops onto responseHandler's thread, records the outcome under the object's
 * lock and calls whichever callback is set. The processor installs callbacks after doCommand
 * returns and rechecks done and error under the same lock, so outcomes recorded before that are
 * still handled.
 */
package io.prover.cameralib.model.command;

import android.os.Handler;
import android.os.Looper;

public class CommandPromise
{
    public boolean done;
    public Exception error;

    public interface OnDoneCallback
    {
        void onDone(CommandPromise promise);
    }

    public interface OnErrorCallback
    {
        void onErrorExecutingCommand(CommandPromise promise, Exception error);
    }

    public final Handler responseHandler;

    public OnDoneCallback onDoneCallback;
    public OnErrorCallback onErrorCallback;

    public CommandPromise(Handler handler)
    {
        // A null handler falls back to the main thread.
        responseHandler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
    }

    public void doNotifyDone()
    {
        OnDoneCallback onDoneCallback = null;

        synchronized (this)
        {
            this.done = true;
            this.error = null;
            onDoneCallback = this.onDoneCallback;
        }

        // The callback is invoked outside the lock, so it runs without holding this promise's
        // monitor.
        if (onDoneCallback != null)
            onDoneCallback.onDone(CommandPromise.this);
    }

    public void doNotifyError(Exception error)
    {
        OnErrorCallback onErrorCallback = null;

        synchronized (this)
        {
            // A failure also sets done, so readers must check error to tell the outcomes apart.
            this.done = true;
            this.error = error;
            onErrorCallback = this.onErrorCallback;
        }

        if (onErrorCallback != null)
            onErrorCallback.onErrorExecutingCommand(CommandPromise.this, error);

    }


    public final void notifyDone()
    {
        if (Thread.currentThread() != responseHandler.getLooper().getThread())
        {
            responseHandler.post(this::doNotifyDone);
        }
        else
        {
            doNotifyDone();
        }
    }

    public final void notifyError(Exception error)
    {
        if (Thread.currentThread() != responseHandler.getLooper().getThread())
        {
            responseHandler.post(() -> doNotifyError(error));
        }
        else
        {
            doNotifyError(error);
        }
    }


}
