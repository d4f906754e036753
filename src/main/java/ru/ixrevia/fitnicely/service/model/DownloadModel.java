/*
 * Final processing step: it downloads the built result for a build id from the API target into the
 * device's Camera folder, under the source video's file name. start picks the destination by
 * Android version, creates a DownloadFitNicelyFileRequest with a progress listener, and executes
 * it. Replies reach this step through listener, whose done and error wrappers hold a reference to
 * the model. cancel clears working and cancels the request once one exists.
 */
package ru.ixrevia.fitnicely.service.model;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import io.prover.cameralib.model.VideoFile;
import io.prover.cameralib.util.IWriteable;
import io.prover.cameralib.util.WriteableDocumentQ;
import io.prover.cameralib.util.WriteableFile;

import java.io.File;

import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.BuildId;
import ru.ixrevia.fitnicely.transport.FitNicelyTransport;
import ru.ixrevia.fitnicely.transport.base.INetworkRequestListener;
import ru.ixrevia.fitnicely.transport.base.Transport;
import ru.ixrevia.fitnicely.transport.request.DownloadFitNicelyFileRequest;
import ru.ixrevia.fitnicely.transport.response.DownloadFitNicelyFileResult;

public class DownloadModel extends TaskStep<DownloadFitNicelyFileResult, Object> {
    public final Context context;
    public final ApiTarget target;
    public final BuildId buildId;
    public final VideoFile videoFile;
    /**
     * Assigned only after execute returns, so a cancel before start finds it null and only clears
     * working.
     */
    public DownloadFitNicelyFileRequest request;

    public DownloadModel(Context context, ApiTarget target, BuildId buildId, VideoFile videoFile) {
        this.context = context;
        this.target = target;
        this.buildId = buildId;
        this.videoFile = videoFile;
    }

    @Override
    public void cancel() {
        working = false;
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Initialized before the constructor body runs. Only the second and third slots are filled,
     * with done and error listeners that hold this model.
     */
    public final INetworkRequestListener<DownloadFitNicelyFileResult> listener = new INetworkRequestListener.ListenerWrapper<>(
            null,
            new DownloadModelBasicListener(this),
            new DownloadModelErrorListener(this),
            null
    );

    @Override
    public TaskStep<DownloadFitNicelyFileResult, Object> start() {
        working = true;
        IWriteable file;
        // On Android 10 (Q) and later the file is written through WriteableDocumentQ into
        // Movies/Camera as video/mp4. It passes the current time in whole seconds (for example
        // 5500 ms becomes 5) and the video's endMs. Older versions write directly to DCIM/Camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            file = new WriteableDocumentQ(context, videoFile.file.getName(),
                    Environment.DIRECTORY_MOVIES + File.separator + "Camera", "video/mp4",
                    System.currentTimeMillis() / 1000, videoFile.endMs);
        } else {
            // The public-directory API is deprecated from Q and is reached only below it.
            @SuppressWarnings("deprecation")
            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File fitNicelyDir = new File(dcim, "Camera");
            File fitNicelyFile = new File(fitNicelyDir, videoFile.file.getName());
            file = new WriteableFile(context, fitNicelyFile);
        }
        Transport transport = FitNicelyTransport.INSTANCE;
        // Each start creates a new request, so restarting after an error or a cancel begins a
        // fresh download.
        DownloadFitNicelyFileRequest request = new DownloadFitNicelyFileRequest(transport.client, target, buildId,
                file, transport.new NetworkRequestWrapper<>(listener));
        // Attached before execute, so no progress is emitted before it is there.
        request.downloadProgressListener = new DownloadModelProgressListener(this);
        request.execute();
        this.request = request;

        return this;
    }

}
