/*
 * Posts a JSON body with the build id and device id to the cancel endpoint of the given target.
 * parse ignores the response body and returns true, so every response that reaches parse is
 * reported to the listener as a successful cancel.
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

public class CancelBuildRequest extends RequestBase<Boolean> {
    public CancelBuildRequest(OkHttpClient okHttpClient, ApiTarget target, BuildId buildId, INetworkRequestListener<Boolean> listener) {
        super(okHttpClient, RequestType.Post, target.url, "/Builds/Cancel", listener);

        try {
            JSONObject obj = new JSONObject();
            // Both ids go in the body, the same pair that the status and download requests send as
            // query parameters.
            obj.put("buildId", buildId.buildId);
            obj.put("deviceId", buildId.deviceId);
            jsonParameters = obj;
        } catch (JSONException ignored) {

        }
    }

    @Override
    public Boolean parse(String serverResponse, int responseCode) throws IOException, JSONException {
        return true;
    }

}
