package ru.ixrevia.fitnicely.transport;

import ru.ixrevia.fitnicely.transport.base.INetworkRequestBasicListener;
import ru.ixrevia.fitnicely.transport.base.NetworkRequest;
import ru.ixrevia.fitnicely.transport.base.Transport;
import ru.ixrevia.fitnicely.transport.request.GetAreaRequest;
import ru.ixrevia.fitnicely.transport.response.GetAreaResponse;

/**
 * Shared singleton; every request goes through the client inherited from Transport.
 */
public class FitNicelyTransport extends Transport {
  public final static FitNicelyTransport INSTANCE = new FitNicelyTransport();

  /**
   * Starts the request right away on a background thread and returns it, so the caller can cancel
   * it.
   */
  public NetworkRequest getArea(String areaId, INetworkRequestBasicListener<GetAreaResponse> listener) {
    NetworkRequest<GetAreaResponse> request = new GetAreaRequest(client, areaId, new Transport.NetworkRequestWrapper<GetAreaResponse>(listener));
    request.execute();
    return request;
  }
}
