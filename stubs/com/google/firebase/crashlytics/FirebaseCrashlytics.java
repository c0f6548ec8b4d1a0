// Stand-in for Firebase Crashlytics (a crash-report service, not rebuilt here): it keeps what it is told.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public final List<String> logs = new ArrayList<>();
    public final List<Throwable> exceptions = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        logs.add(message);
    }

    /** Takes null too (a message logged with no exception). */
    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }
}
