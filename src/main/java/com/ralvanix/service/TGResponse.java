package com.ralvanix.service;

/**
 * A failed request: what went wrong, the body the server sent (if any) and its status code.
 */
public class TGResponse {

    private final Throwable error;
    private final String networkResponse;
    private final int statusCode;

    public TGResponse(Throwable error, String networkResponse, int statusCode) {
        this.error = error;
        this.networkResponse = networkResponse;
        this.statusCode = statusCode;
    }

    public Throwable getError() {
        return error;
    }

    public String getNetworkResponse() {
        return networkResponse;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
