/*
 * Common base for the JSON requests here. The constructor passes the client, method, server, path
 * and listener straight through to SwaggerRequestBase, and every failed response is reported as a
 * ServerException carrying the status code and the raw error body.
 */
package ru.ixrevia.fitnicely.transport.request;

import okhttp3.OkHttpClient;

import ru.ixrevia.fitnicely.transport.base.INetworkRequestListener;
import ru.ixrevia.fitnicely.transport.base.RequestType;
import ru.ixrevia.fitnicely.transport.base.ServerException;
import ru.ixrevia.fitnicely.transport.base.SwaggerRequestBase;

public abstract class RequestBase<Result> extends SwaggerRequestBase<Result> {
    public RequestBase(OkHttpClient okHttpClient, RequestType type, String apiServer, String path, INetworkRequestListener<Result> listener) {
        super(okHttpClient, type, apiServer, path, listener);
    }

    @Override
    public Exception parseException(String serverError, int responseCode) {
        return new ServerException(responseCode, serverError);
    }

}
