/*
 * Success callback; NetworkRequest.execute delivers it on the main thread.
 */
package ru.ixrevia.fitnicely.transport.base;

public interface INetworkRequestBasicListener<T> {
  void onNetworkRequestDone(NetworkRequest<T> request, T response);
}
