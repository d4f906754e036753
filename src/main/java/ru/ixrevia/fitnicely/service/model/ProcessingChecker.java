/*
 * Middle step that polls the server for the state of a build. start marks the step working and
 * posts the first check one second later. check sends a condition request for the stored target
 * and build id, and the replies go to the done and error listeners held in uploadListener.
 */
package ru.ixrevia.fitnicely.service.model;

import android.os.Handler;

import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.BuildId;
import ru.ixrevia.fitnicely.transport.FitNicelyTransport;
import ru.ixrevia.fitnicely.transport.base.INetworkRequestListener;
import ru.ixrevia.fitnicely.transport.response.UploadFileResult;

public class ProcessingChecker extends TaskStep<UploadFileResult, UploadFileResult> {
    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that
     * constructs the step.
     */
    public final Handler handler = new Handler();
    /**
     * Each reply goes to ProcessingCheckerDoneListener, which ends the step on Done or Error and
     * otherwise schedules the next poll, so at most one request is outstanding.
     */
    public final INetworkRequestListener<UploadFileResult> uploadListener = new INetworkRequestListener.ListenerWrapper<>(
            null,
            new ProcessingCheckerDoneListener(this),
            new ProcessingCheckerErrorListener(this),
            null);
    public ApiTarget target;
    public BuildId buildId;
    public boolean doTheCheck = false;

    public ProcessingChecker(ApiTarget target, BuildId buildId) {
        this.target = target;
        this.buildId = buildId;
    }

    /**
     * Clears both flags but does not touch a check already posted to the handler.
     */
    @Override
    public void cancel() {
        working = false;
        doTheCheck = false;
    }

    @Override
    public TaskStep<UploadFileResult, UploadFileResult> start() {
        working = true;
        doTheCheck = true;
        // The first poll goes out 1000 ms after start, on the handler's thread.
        handler.postDelayed(
                this::check,
                1000
        );
        return this;
    }

    private void check() {
        // Reads target and buildId when the request is sent, so later changes to those fields
        // apply to the next poll.
        FitNicelyTransport.INSTANCE.checkCondition(this.target, this.buildId, this.uploadListener);
    }
}
