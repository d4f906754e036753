/*
 * Holds the shared networking state: one OkHttpClient with a 15 s connect timeout and 30 s read
 * and write timeouts, a main-thread Handler, a count of running requests mirrored to LiveData, and
 * global listeners. NetworkRequestWrapper sits between a request and a caller's callback: start
 * raises the count, and done, cancel or error lowers it. It then posts the callback to the main
 * thread and calls each global listener directly on the reporting thread. Callbacks receive
 * cancel, error and start only by implementing the matching interface, while done always reaches a
 * non-null callback.
 */
package ru.ixrevia.fitnicely.transport.base;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public class Transport {

    /**
     * Makes postValue public, since LiveData declares it protected, so the wrapper can publish
     * counts from worker threads.
     */
    public class LiveDataRequestCount extends LiveData<Integer> {

        @Override
        public void postValue(Integer value) {
            super.postValue(value);
        }
    }

    public final LiveDataRequestCount requestCounterLive = new LiveDataRequestCount();

    public final OkHttpClient client;

    public final Handler handler;

    /**
     * Requests started but not yet ended; the count stays balanced only if each start is followed
     * by exactly one done, cancel or error call.
     */
    public final AtomicInteger requestCounter;

    /**
     * CopyOnWriteArrayList lets listeners be added or removed while a callback loop iterates,
     * without ConcurrentModificationException.
     */
    public final List<INetworkRequestBasicListener> networkListeners;

    //region NetworkRequestWrapper

    public class NetworkRequestWrapper<T> implements INetworkRequestListener<T> {

        public final INetworkRequestBasicListener<T> callback;

        public NetworkRequestWrapper(INetworkRequestBasicListener<T> callback) {

            this.callback = callback;
        }

        @Override
        public void onNetworkRequestDone(NetworkRequest<T> request, T result) {

            // postValue keeps only the latest pending value, so if a start and a done both land
            // before the main thread runs, observers may see just the final count.
            requestCounterLive.postValue(requestCounter.decrementAndGet());

            // The caller's callback runs later on the main thread, while the global listeners
            // below run at once on the thread that reports the result.
            if (callback != null)
                handler.post(() -> callback.onNetworkRequestDone(request, result));

            for (INetworkRequestBasicListener listener : networkListeners)
                listener.onNetworkRequestDone(request, result);
        }

        @Override
        public void onNetworkRequestCancel(NetworkRequest request) {
            requestCounterLive.postValue(requestCounter.decrementAndGet());

            // A callback that does not implement INetworkRequestCancelListener hears nothing of
            // the cancel, though the count still drops.
            if (callback instanceof INetworkRequestCancelListener) {
                INetworkRequestCancelListener listener = (INetworkRequestCancelListener) callback;
                handler.post(() -> listener.onNetworkRequestCancel(request));
            }
            for (INetworkRequestBasicListener listener : networkListeners)
                if (listener instanceof INetworkRequestCancelListener)
                    ((INetworkRequestCancelListener) listener).onNetworkRequestCancel(request);
        }

        @Override
        public void onNetworkRequestError(NetworkRequest request, Exception e) {

            requestCounterLive.postValue(requestCounter.decrementAndGet());

            if (callback instanceof INetworkRequestErrorListener) {
                INetworkRequestErrorListener listener = (INetworkRequestErrorListener) callback;
                handler.post(() -> listener.onNetworkRequestError(request, e));
            }
            for (INetworkRequestBasicListener listener : networkListeners)
                if (listener instanceof INetworkRequestErrorListener)
                    ((INetworkRequestErrorListener) listener).onNetworkRequestError(request, e);
        }

        @Override
        public void onNetworkRequestStart(NetworkRequest request) {

            requestCounterLive.postValue(requestCounter.incrementAndGet());

            if (callback instanceof INetworkRequestStartListener) {
                INetworkRequestStartListener listener = (INetworkRequestStartListener) callback;
                handler.post(() -> listener.onNetworkRequestStart(request));
            }

            for (INetworkRequestBasicListener listener : networkListeners)
                if (listener instanceof INetworkRequestStartListener)
                    ((INetworkRequestStartListener) listener).onNetworkRequestStart(request);
        }
    }

    //endregion

    public Transport() {
        client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

        // Bound to the main looper, so every posted callback runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        requestCounter = new AtomicInteger();

        networkListeners = new CopyOnWriteArrayList<>();
    }
}
