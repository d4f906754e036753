/*
 * Downloads a finished build's video with a GET, passing the build and device ids as query
 * parameters, and hands the writeable destination to the download base class. The response body is
 * not parsed: parse builds a DownloadFitNicelyFileResult only from the destination, target and
 * build id saved in the constructor. Errors become a ServerException with the status code and body
 * text, as in RequestBase, which this class does not extend.
 */
package ru.ixrevia.fitnicely.transport.request;

import io.prover.cameralib.util.IWriteable;

import java.io.IOException;

import okhttp3.OkHttpClient;

import org.json.JSONException;

import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.BuildId;
import ru.ixrevia.fitnicely.transport.base.DownloadFileRequest;
import ru.ixrevia.fitnicely.transport.base.INetworkRequestListener;
import ru.ixrevia.fitnicely.transport.base.RequestType;
import ru.ixrevia.fitnicely.transport.base.ServerException;
import ru.ixrevia.fitnicely.transport.response.DownloadFitNicelyFileResult;

public class DownloadFitNicelyFileRequest extends DownloadFileRequest<DownloadFitNicelyFileResult> {

    public final IWriteable target;

    public final ApiTarget area;

    public final BuildId buildId;

    public DownloadFitNicelyFileRequest(OkHttpClient okHttpClient,
                                        ApiTarget area,
                                        BuildId buildId,
                                        IWriteable target,
                                        INetworkRequestListener<DownloadFitNicelyFileResult> listener){
        super(okHttpClient, RequestType.Get, area.url, "/Builds/DownloadVideo", target, listener);
        this.target = target;
        this.area = area;
        this.buildId = buildId;

        addUriQueryParameter("BuildId", Long.toString(buildId.buildId));
        addUriQueryParameter("DeviceId", buildId.deviceId);
    }

    @Override
    public DownloadFitNicelyFileResult parse(String serverResponse, int responseCode) throws IOException, JSONException {
       // serverResponse and responseCode are ignored, so the result only records where the video
       // went and which build it belongs to.
       return new DownloadFitNicelyFileResult(target, area, buildId);
    }

    @Override
    public Exception parseException(String serverError, int responseCode) {
        return new ServerException(responseCode, serverError);
    }
}
