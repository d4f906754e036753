/*
 * Told by NetworkRequest.cancel, at most once, on the cancelling thread.
 */
package ru.ixrevia.fitnicely.transport.base;

public interface INetworkRequestCancelListener {
  void onNetworkRequestCancel(NetworkRequest request);
}
