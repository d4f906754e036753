/*
 * Keeps one process-wide clock-offset estimate and refreshes it on a background thread. getReady
 * reuses the cached provider while it is still actual. Otherwise it drops stale samples, queries
 * the server until it holds ten samples, and averages them with AveragedNtpProvider, filtering
 * outliers once four or more exist. Sample collection and averaging run under the instance's
 * monitor, so concurrent refreshes are serialized.
 */
package ru.ixrevia.fitnicely.util.ntp;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.ixrevia.fitnicely.Settings;

public class TimeSync {
    public static volatile TimeSync instance;

    /**
     * Double-checked locking on the volatile field creates the single instance lazily.
     */
    public static TimeSync getInstance() {
        if (instance == null) {
            synchronized (TimeSync.class) {
                if (instance == null) {
                    instance = new TimeSync();
                }
            }
        }
        return instance;
    }

    public INtpProvider ntpData;

    /**
     * Samples are kept across refreshes while they stay actual; this class changes them only under
     * the instance lock.
     */
    public final List<NtpTime> results = new ArrayList<>();

    public final SNTPClient.Listener listener = new SNTPClient.Listener() {
    };

    public final SNTPClient client = new SNTPClient(listener);

    public final synchronized void doNtpRequests(int amount) {
        // Zero or negative amounts send nothing, and failed requests return null and are skipped,
        // so fewer than amount samples may be added; each attempt waits up to 1000 ms for a reply.
        for (int i = 0; i < amount; ++i) {
            NtpTime res = client.requestTime(Settings.NTP_HOST, 1000);
            if (res != null) {
                results.add(res);
            }
        }
    }

    /**
     * Либо обновляем данные если надо подождать пока все ок
     * либо отдаем старые - все ок
     */
    public void getReady(Handler handler, INtpDoneCallback callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            synchronized (this) {
                INtpProvider local = this.ntpData;
                if (local == null || !local.isStillActual()) {
                    ntpData = null;
                    Iterator<NtpTime> iterator = results.iterator();
                    while (iterator.hasNext()) {
                        if (!iterator.next().isStillActual()) {
                            iterator.remove();
                        }
                    }

                    doNtpRequests(10 - results.size());

                    if (results.size() >= 1) {
                        if (results.size() < 4) {
                            local = new AveragedNtpProvider(results, false);
                        } else {
                            if (results.size() < 8) {
                                local = new AveragedNtpProvider(results, true);
                            } else {
                                local = new AveragedNtpProvider(results, true);
                                // If more than one current sample was discarded as an outlier,
                                // fetch up to 20 samples in total and average again.
                                if (((AveragedNtpProvider) local).sourceSize < results.size() - 1) {
                                    doNtpRequests(20 - results.size());
                                    local = new AveragedNtpProvider(results, true);
                                }
                            }
                        }
                        this.ntpData = local;
                    } else {
                        // no samples: the callback is not called
                        return;
                    }
                } else {
                    this.ntpData = local;
                }

                if (callback != null) {
                    // Without a handler the callback runs on the pool thread while the lock is
                    // still held.
                    if (handler == null) {
                        callback.onNtpCallDone(local);
                    } else {
                        INtpProvider finalLocal = local;
                        handler.post(() -> callback.onNtpCallDone(finalLocal));
                    }
                }
            }

        });
    }
}
