/*
 * Single shared entry point that creates, starts and returns the app's API requests. Each method
 * builds a concrete NetworkRequest with the client inherited from Transport and wraps the caller's
 * listener in Transport.NetworkRequestWrapper. It then calls execute, so the work is already
 * queued on the thread pool when the method returns. The returned request can be kept to call
 * cancel later.
 */
package ru.ixrevia.fitnicely.transport;

import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.BuildId;
import ru.ixrevia.fitnicely.transport.base.INetworkRequestBasicListener;
import ru.ixrevia.fitnicely.transport.base.INetworkRequestListener;
import ru.ixrevia.fitnicely.transport.base.NetworkRequest;
import ru.ixrevia.fitnicely.transport.base.Transport;
import ru.ixrevia.fitnicely.transport.request.CheckFileProcessingStatusRequest;
import ru.ixrevia.fitnicely.transport.request.GetAreaRequest;
import ru.ixrevia.fitnicely.transport.response.GetAreaResponse;
import ru.ixrevia.fitnicely.transport.response.UploadFileResult;

public class FitNicelyTransport extends Transport {
  /**
   * Created eagerly once, so every caller shares this one Transport and its client.
   */
  public final static FitNicelyTransport INSTANCE = new FitNicelyTransport();

  public NetworkRequest getArea(String areaId, INetworkRequestBasicListener<GetAreaResponse> listener) {
    NetworkRequest<GetAreaResponse> request = new GetAreaRequest(client, areaId, new Transport.NetworkRequestWrapper<GetAreaResponse>(listener));
    request.execute();
    return request;
  }

  /**
   * Asks for the build's processing status; started right away like getArea.
   */
  public NetworkRequest<UploadFileResult> checkCondition(ApiTarget target, BuildId buildId, INetworkRequestListener<UploadFileResult> listener) {
    NetworkRequest<UploadFileResult> request = new CheckFileProcessingStatusRequest(client, target, buildId, new Transport.NetworkRequestWrapper<UploadFileResult>(listener));
    request.execute();
    return request;
  }
}
