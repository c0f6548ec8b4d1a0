// Stand-in for Firebase Analytics (an analytics service, not rebuilt here): it keeps what it is told.
package com.google.firebase.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public boolean collectionEnabled = true;
    public String userId;
    public final Map<String, String> userProperties = new HashMap<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}
