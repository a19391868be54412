/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): there is no crash
 * reporting service here, so a recorded exception is only written to the log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "recorded", throwable);
    }

    public void sendUnsentReports() {
        Log.i("FirebaseCrashlytics", "no reports to send");
    }
}
