/*
 * Builds okhttp requests for JSON API endpoints: the URL is siteUrl plus the method path, with
 * optional query parameters, and PUT and POST carry jsonParameters as the body. Subclasses fill
 * jsonParameters and add query parameters before createRequest() is called, and every request sets
 * an Accept header for JSON.
 */
package ru.ixrevia.fitnicely.transport.base;

import android.net.Uri;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public abstract class SwaggerRequestBase<Result> extends NetworkRequest<Result> {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created on the first addUriQueryParameter call, so null means no query string; volatile
     * covers only the map reference, and the map itself is a plain HashMap.
     */
    public volatile HashMap<String, String> uriQuery;

    public JSONObject jsonParameters;

    public final RequestType requestType;

    /**
     * Appended to siteUrl as is, with no separator added, so siteUrl "a/" and method "b" give
     * "a/b".
     */
    public final String method;

    public SwaggerRequestBase(
        OkHttpClient client,
        RequestType requestType,
        String address,
        String method,
        INetworkRequestListener<Result> networkRequestListener)
    {
        super(client, address, networkRequestListener);
        this.requestType = requestType;
        this.method = method;
    }

    public void addUriQueryParameter(String name, String value) {
        if (uriQuery == null) {
            uriQuery = new HashMap<>();
        }
        // A repeated name overwrites the earlier value, so each name appears once in the query.
        uriQuery.put(name, value);
    }

    @Override
    public Request createRequest() {

        boolean bodyRequired =
            requestType == RequestType.Put ||
            requestType == RequestType.Post;

        // jsonParameters is ignored for GET and DELETE; a PUT or POST without it is sent with an
        // empty body by the overload below.
        if (bodyRequired && jsonParameters != null) {
            RequestBody body = RequestBody.create(JSON, jsonParameters.toString());
            return createRequest(method, requestType, body);
        } else
            return createRequest(method, requestType, null);
    }

    public Request createRequest(String method, RequestType requestType, RequestBody body) {

        String url = siteUrl + method;

        if (uriQuery != null) {
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            // HashMap order is unspecified, so the order of query parameters can vary;
            // appendQueryParameter encodes each name and value.
            for (String name : uriQuery.keySet()) {
                uriBuilder.appendQueryParameter(name, uriQuery.get(name));
            }
            url = uriBuilder.build().toString();
        }

        final Request.Builder request = new Request.Builder().url(url);

        boolean bodyRequired = requestType == RequestType.Put || requestType == RequestType.Post;

        if (bodyRequired) {
            // okhttp rejects PUT and POST without a body, so an empty one is supplied.
            if (body == null)
                body = RequestBody.create(MediaType.parse("application/json;"), "");

            request.method(requestType.name().toUpperCase(), body);
        } else
            request.method(requestType.name().toUpperCase(), null);

        request.addHeader("Accept", "application/json");

        return request.build();
    }
}
