/*
 * Runs one NetworkRequest from start to outcome on whatever thread executes it: it reports the
 * start, builds the okhttp Request, executes it, then either parses a result or builds an error
 * from the raw response.
 */
package ru.ixrevia.fitnicely.transport.base;

import okhttp3.Request;

public final class ExecuteRequestRunnable implements Runnable {

    public final NetworkRequest request;

    public ExecuteRequestRunnable(NetworkRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        INetworkRequestStartListener startListener = request.listener;

        if (startListener != null)
            startListener.onNetworkRequestStart(request);

        Request httpRequest = request.createRequest();

        try {
            String rawResponse = request.execRequest(httpRequest);

            if (request.isResponseOk(rawResponse, request.status)) {
                Object result = request.parse(rawResponse, request.status);

                // The outcome is reported only when finish() returns true, so finish() decides
                // whether this run delivers anything.
                if (request.finish() && request.listener != null)
                    request.listener.onNetworkRequestDone(request, result);
            } else {
                Exception cause = request.parseException(rawResponse, request.status);

                if (request.finish() && request.listener != null)
                    request.listener.onNetworkRequestError(request, cause);
            }
        } catch (Exception e) {
            // A failure after cancellation is reported as a cancel and skips finish(); any other
            // exception from executing, checking or parsing goes through finish() and becomes an
            // error.
            if (request.cancelled) {
                if (request.listener != null)
                    request.listener.onNetworkRequestCancel(request);
            } else if (request.finish() && request.listener != null)
                request.listener.onNetworkRequestError(request, e);
        }
    }
}
