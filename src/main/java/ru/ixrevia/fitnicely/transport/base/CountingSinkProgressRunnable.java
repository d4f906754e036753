/*
 * Carries one upload progress report to the listener; run reads the sink's bytesWritten when it
 * executes, not when the runnable was created, and reports it against the fixed content length.
 */
package ru.ixrevia.fitnicely.transport.base;

public final class CountingSinkProgressRunnable implements Runnable {

    public final CountingRequestBody.CountingSink sink;
    public final long contentLength;

    public CountingSinkProgressRunnable(CountingRequestBody.CountingSink sink, long contentLength) {
        this.sink = sink;
        this.contentLength = contentLength;
    }

    @Override
    public void run() {
        sink.outer.listener.onRequestProgress(sink.bytesWritten, contentLength);
    }
}
