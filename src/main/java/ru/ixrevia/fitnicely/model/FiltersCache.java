/*
 * Process-wide cache of filter lists keyed by target code. It loads each missing list over the
 * network once, even when several callers ask at the same time. getOrLoadForAreaAsync answers from
 * filtersMap, or it queues a callback and starts a GetFiltersRequest only for the first waiter on
 * a code. The result and error listeners pass the outcome to notifyResult, which delivers it to
 * the queued callbacks for that code on the main thread.
 */
package ru.ixrevia.fitnicely.model;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.ixrevia.fitnicely.transport.FitNicelyTransport;
import ru.ixrevia.fitnicely.transport.base.INetworkRequestListener;
import ru.ixrevia.fitnicely.transport.base.Transport;
import ru.ixrevia.fitnicely.transport.request.GetFiltersRequest;
import ru.ixrevia.fitnicely.transport.response.GetFiltersResult;

public class FiltersCache {
    public static final FiltersCache INSTANCE = new FiltersCache();

    public final Map<String, List<FilterInfo>> filtersMap = new HashMap<>();
    public final List<CallbackInfo> gotFiltersCallbacks = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final INetworkRequestListener<GetFiltersResult> requestListener;

    public FiltersCache() {
        this.requestListener = new INetworkRequestListener.ListenerWrapper<>(null, new FiltersResultListener(this), new FiltersErrorListener(this), null); }

    public interface GetFiltersListCallback {
        void onGotFiltersList(String targetCode, List<FilterInfo> filters); }

    public void getOrLoadForAreaAsync(ApiTarget target, GetFiltersListCallback callback) {
        // A cached hit calls back synchronously on the calling thread, while a miss is answered
        // later through the main-thread handler.
        if (this.filtersMap.containsKey(target.code)) {
            if (callback != null) {
                String targetCode = target.code;
                List<FilterInfo> filters = this.filtersMap.get(targetCode);
                callback.onGotFiltersList(targetCode, filters); }
            return; }
        boolean requestIsExecuting = false;
        for (CallbackInfo callbackInfo : this.gotFiltersCallbacks) {
            if (callbackInfo.targetCode.equals(target.code)) {
                requestIsExecuting = true;
                break; } }
        // The caller is queued before the in-flight check so that an already pending request also
        // notifies it. A null callback is still queued and is dropped when a result arrives.
        this.gotFiltersCallbacks.add(new CallbackInfo(target.code, callback));
        if (requestIsExecuting) {
            // request is executing, callback will run on request done
            return; }
        Transport transport = FitNicelyTransport.INSTANCE;
        new GetFiltersRequest(transport.client, target, transport.new NetworkRequestWrapper<>(this.requestListener))
                .execute(); }

    /**
     * Holds the callback weakly, so a caller that is garbage-collected before the response is not
     * kept alive and is skipped.
     */
    public static class CallbackInfo {
        public final String targetCode;
        public final WeakReference<GetFiltersListCallback> callback;

        public CallbackInfo(String targetCode, GetFiltersListCallback callback) {
            this.targetCode = targetCode;
            this.callback = new WeakReference<>(callback); } }

    /**
     * Also prunes entries whose callback has been collected, for any code. Matching live entries
     * are posted in queue order and then removed, so each waiter is called at most once per
     * request.
     */
    public final void notifyResult(String targetCode, List<FilterInfo> filters) {
        Iterator<CallbackInfo> iter = this.gotFiltersCallbacks.iterator();
        while (iter.hasNext()) {
            CallbackInfo callbackInfo = iter.next();
            GetFiltersListCallback callback = callbackInfo.callback.get();
            if (callback == null) {
                iter.remove();
                continue; }
            if (callbackInfo.targetCode.equals(targetCode)) {
                this.handler.post(() -> callback.onGotFiltersList(targetCode, filters));
                iter.remove(); } } }
}
