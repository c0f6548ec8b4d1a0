/*
 * Keeps keyed values in one process-wide map behind a single, eagerly created instance. get
 * returns the default only when the key is absent, so a stored null comes back as null.
 */
package com.ralvanix.session;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for the life of the app process.
 */
public class TGSession {

    private static final TGSession INSTANCE = new TGSession();
    private final Map<String, Object> values = new HashMap<>();

    public static TGSession instance() {
        return INSTANCE;
    }

    public Object get(String key, Object defaultValue) {
        return values.containsKey(key) ? values.get(key) : defaultValue;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }
}
