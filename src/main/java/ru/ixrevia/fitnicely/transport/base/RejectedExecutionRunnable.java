/*
 * Delivers an executor rejection to the request's listener as an error, so a request that never
 * ran still gets an outcome; run reads request.listener without a null check, so it must be set.
 */
package ru.ixrevia.fitnicely.transport.base;

import java.util.concurrent.RejectedExecutionException;

public final class RejectedExecutionRunnable implements Runnable {

    public final NetworkRequest request;
    public final RejectedExecutionException exception;

    public RejectedExecutionRunnable(NetworkRequest request, RejectedExecutionException exception) {

        this.request = request;
        this.exception = exception;
    }

    @Override
    public void run() {
        request.listener.onNetworkRequestError(request, exception);
    }
}
