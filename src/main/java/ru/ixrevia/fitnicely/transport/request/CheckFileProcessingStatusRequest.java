/*
 * Polls a build's processing state with a GET to the build lookup endpoint, passing the build and
 * device ids as query parameters, and turns the JSON body into an UploadFileResult. The stored
 * BuildId supplies the device id for that result, because the result takes its device id from the
 * caller rather than from the response.
 */
package ru.ixrevia.fitnicely.transport.request;

import java.io.IOException;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.BuildId;
import ru.ixrevia.fitnicely.transport.base.INetworkRequestListener;
import ru.ixrevia.fitnicely.transport.base.RequestType;
import ru.ixrevia.fitnicely.transport.response.UploadFileResult;

public class CheckFileProcessingStatusRequest extends RequestBase<UploadFileResult> {

    public final BuildId buildId;

    public CheckFileProcessingStatusRequest(OkHttpClient okHttpClient, ApiTarget target, BuildId buildId, INetworkRequestListener<UploadFileResult> listener) {
        super(okHttpClient, RequestType.Get, target.url, "/Builds/Get", listener);

        this.buildId = buildId;
        addUriQueryParameter("BuildId", Long.toString(buildId.buildId));
        addUriQueryParameter("DeviceId", buildId.deviceId);
    }

    @Override
    public UploadFileResult parse(String serverResponse, int responseCode) throws IOException, JSONException {
        return new UploadFileResult(new JSONObject(serverResponse), buildId.deviceId);
    }

    @Override
    public boolean isResponseOk(String serverError, int responseCode) {
        // Only status 200 counts as a good response here, so any other code, even another 2xx, is
        // treated as an error.
        return responseCode == 200;
    }
}
