package com.ralvanix.service;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request's parameters, in the order they were put.
 */
public class TGParams {

    private final Map<String, String> params = new LinkedHashMap<>();

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }
}
