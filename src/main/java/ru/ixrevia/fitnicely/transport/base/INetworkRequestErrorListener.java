/*
 * Receives failures, including executor rejection, on the main thread.
 */
package ru.ixrevia.fitnicely.transport.base;

public interface INetworkRequestErrorListener {
  void onNetworkRequestError(NetworkRequest request, Exception e);
}
