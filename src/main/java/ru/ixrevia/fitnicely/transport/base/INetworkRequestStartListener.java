/*
 * Posted to the main thread as the worker starts, unless cancelled.
 */
package ru.ixrevia.fitnicely.transport.base;

public interface INetworkRequestStartListener {
  void onNetworkRequestStart(NetworkRequest request);
}
