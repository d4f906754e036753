package ru.ixrevia.fitnicely.service.model;

import android.os.Handler;

import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.BuildId;
import ru.ixrevia.fitnicely.transport.FitNicelyTransport;
import ru.ixrevia.fitnicely.transport.base.INetworkRequestListener;
import ru.ixrevia.fitnicely.transport.response.UploadFileResult;

/**
 * Step that polls the server once a second until the build reports done.
 */
public class ProcessingChecker extends TaskStep<UploadFileResult, UploadFileResult> {
    /**
     * Created on the constructing thread's looper, so the checker must be built on a thread that
     * has one.
     */
    public final Handler handler = new Handler();
    public final INetworkRequestListener<UploadFileResult> uploadListener = new INetworkRequestListener.ListenerWrapper<>(
            null,
            fitNicelyFileResult -> {
                // Replies that arrive after cancel are dropped, because cancel only clears this
                // flag and never stops an in-flight request.
                if (ProcessingChecker.this.doTheCheck) {
                    // A null reply schedules no further check, so polling stops without done or
                    // error.
                    if (fitNicelyFileResult != null) {
                        if (fitNicelyFileResult.isDone) {
                            ProcessingChecker.this.onDone(fitNicelyFileResult);
                        } else {
                            if (progressCallback != null) {
                                progressCallback.onProgress(ProcessingChecker.this, 0, fitNicelyFileResult);
                            }
                            working = true;
                            // The next poll is scheduled only after a reply, so at most one
                            // request is outstanding.
                            handler.postDelayed(
                                    ProcessingChecker.this::check,
                                    1000
                            );
                        }
                    }
                }
            },
            error -> {
                if (ProcessingChecker.this.doTheCheck) {
                    ProcessingChecker.this.onError(error);
                }
            },
            null);
    public ApiTarget target;
    public BuildId buildId;
    public boolean doTheCheck = false;

    public ProcessingChecker(ApiTarget target, BuildId buildId) {
        this.target = target;
        this.buildId = buildId;
    }

    @Override
    public void cancel() {
        doTheCheck = false;
    }

    @Override
    public TaskStep<UploadFileResult, UploadFileResult> start() {
        working = true;
        doTheCheck = true;
        handler.postDelayed(
                ProcessingChecker.this::check,
                1000
        );
        return this;
    }

    private void check() {
        FitNicelyTransport.INSTANCE.checkCondition(this.target, this.buildId, this.uploadListener);
    }
}
