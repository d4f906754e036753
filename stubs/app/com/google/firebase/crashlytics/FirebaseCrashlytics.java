package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for the Firebase Crashlytics crash-reporting service, which needs the maker's Firebase
 * project. Recorded exceptions are written to the log and kept until sent; nothing leaves the device.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public final java.util.List<Throwable> unsent = new java.util.ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void recordException(Throwable throwable) {
        unsent.add(throwable);
    }

    public synchronized void sendUnsentReports() {
        for (Throwable throwable : unsent)
            Log.e("Crashlytics", "report", throwable);
        unsent.clear();
    }
}
