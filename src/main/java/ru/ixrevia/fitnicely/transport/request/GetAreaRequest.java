package ru.ixrevia.fitnicely.transport.request;

import java.io.IOException;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ixrevia.fitnicely.Settings;
import ru.ixrevia.fitnicely.transport.base.INetworkRequestListener;
import ru.ixrevia.fitnicely.transport.base.RequestType;
import ru.ixrevia.fitnicely.transport.response.GetAreaResponse;

/**
 * Looks up an area by its code on the API host of the settings, not on an ApiTarget url.
 */
public class GetAreaRequest extends RequestBase {
    public GetAreaRequest(OkHttpClient okHttpClient, String areaCode, INetworkRequestListener<GetAreaResponse> listener) {
        super(okHttpClient, RequestType.Get, Settings.API_BASE, "Area/Get", listener);

        // areaCode must be non-null, since toString is called on it.
        addUriQueryParameter("Code", areaCode.toString());
    }

    @Override
    public Object parse(String serverResponse, int responseCode) throws IOException, JSONException {
       return new GetAreaResponse(new JSONObject(serverResponse));
    }


}
