/*
 * Joins the start, done, error and cancel callbacks into the single listener type that
 * NetworkRequest calls.
 */
package ru.ixrevia.fitnicely.transport.base;

public interface INetworkRequestListener<T> extends
  INetworkRequestBasicListener<T>,
  INetworkRequestErrorListener,
  INetworkRequestStartListener,
  INetworkRequestCancelListener {

  /**
   * Adapts separate callbacks into one INetworkRequestListener; the start, done and error
   * listeners may each be null, and a null one is skipped when its event fires.
   */
  class ListenerWrapper<T> implements INetworkRequestListener<T> {
    public final INetworkRequestStartListener startListener;
    public final INetworkRequestBasicListener<T> doneListener;
    public final INetworkRequestErrorListener errorListener;

    public ListenerWrapper(
      INetworkRequestStartListener startListener,
      INetworkRequestBasicListener<T> doneListener,
      INetworkRequestErrorListener errorListener,
      INetworkRequestCancelListener cancelListener
    ) {
      this.startListener = startListener;
      this.doneListener = doneListener;
      this.errorListener = errorListener;
    }

    /**
     * Forwarding adds no thread switch, so callbacks arrive on whatever thread NetworkRequest
     * uses, which is the main thread for done.
     */
    @Override
    public void onNetworkRequestDone(NetworkRequest<T> request, T response) {
      if (doneListener != null)
        doneListener.onNetworkRequestDone(request, response);
    }

    @Override
    public void onNetworkRequestError(NetworkRequest request, Exception e) {
      if (errorListener != null)
        errorListener.onNetworkRequestError(request, e);
    }

    @Override
    public void onNetworkRequestStart(NetworkRequest request) {
      if (startListener != null)
        startListener.onNetworkRequestStart(request);
    }

    @Override
    public void onNetworkRequestCancel(NetworkRequest request) {

    }
  }
}
