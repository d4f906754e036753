/*
 * Fetches the filter templates offered by one API target with a plain GET and parses the JSON body
 * into a GetFiltersResult.
 */
package ru.ixrevia.fitnicely.transport.request;

import java.io.IOException;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.transport.base.INetworkRequestListener;
import ru.ixrevia.fitnicely.transport.base.RequestType;
import ru.ixrevia.fitnicely.transport.response.GetFiltersResult;

public class GetFiltersRequest extends RequestBase<GetFiltersResult> {

    /**
     * Kept so that the parsed result records which target its filters came from.
     */
    public final ApiTarget target;

    public GetFiltersRequest(OkHttpClient okHttpClient, ApiTarget target, INetworkRequestListener<GetFiltersResult> listener){
        super(okHttpClient, RequestType.Get, target.url, "/Builds/GetFilterTemplates", listener);

        this.target = target;
    }

    @Override
    public GetFiltersResult parse(String serverResponse, int responseCode) throws IOException, JSONException {
        return new GetFiltersResult(target, new JSONObject(serverResponse));
    }
}
