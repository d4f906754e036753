/*
 * Handles each processing-status response for a ProcessingChecker and drives its polling loop. An
 * Error status reports a server exception, and Done stops the check and reports the result. Any
 * other status schedules a new status request one second later through the checker's handler, then
 * reports progress with the response. Nothing runs once the checker's doTheCheck flag is off.
 */
package ru.ixrevia.fitnicely.service.model;

import ru.ixrevia.fitnicely.transport.FitNicelyTransport;
import ru.ixrevia.fitnicely.transport.base.INetworkRequestBasicListener;
import ru.ixrevia.fitnicely.transport.base.NetworkRequest;
import ru.ixrevia.fitnicely.transport.base.ServerException;
import ru.ixrevia.fitnicely.transport.base.Transport;
import ru.ixrevia.fitnicely.transport.request.CheckFileProcessingStatusRequest;
import ru.ixrevia.fitnicely.transport.response.UploadFileResult;

public final class ProcessingCheckerDoneListener implements INetworkRequestBasicListener {

    private final ProcessingChecker checker;

    public ProcessingCheckerDoneListener(ProcessingChecker checker) {
        this.checker = checker;
    }

    @Override
    public final void onNetworkRequestDone(NetworkRequest request, Object data) {
        // A reply that arrives after the check stopped is dropped.
        if (!checker.doTheCheck)
            return;
        switch (((UploadFileResult) data).status) {
            case Error:
                checker.onError(new ServerException(200, "Error processing video"));
                break;
            case Done:
                // Cleared before onDone, so a poll already queued sends nothing.
                checker.doTheCheck=false;
                checker.buildId= null;
                checker.target= null;
                checker.onDone((UploadFileResult) data);
                break;
            default:
                // still processing: poll the status again a second later
                if (checker.doTheCheck) {
                    // The flag is read again after the delay, because the check may have stopped
                    // in the meantime.
                    checker.handler.postDelayed(() -> { if(checker.doTheCheck) {
                        Transport transport = FitNicelyTransport.INSTANCE;
                        new CheckFileProcessingStatusRequest(transport.client, checker.target, checker.buildId,
                                transport.new NetworkRequestWrapper<>(checker.uploadListener)).execute();
                        }
                    }, 1000);
                }
                // Passing the response as data makes ProcessingModel's progress callback treat it
                // as a status update, not a percent.
                TaskStep.OnProgressCallback<UploadFileResult> progressCallback = checker.progressCallback;
                if (progressCallback != null) {
                    progressCallback.onProgress(checker, 0f, (UploadFileResult) data);
                }
                break;
        }
    }
}
