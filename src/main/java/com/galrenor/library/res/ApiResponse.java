/*
 * Gson model of every server answer: an envelope whose Success flag and typed Data sit under
 * Response, plus the raw body set after parsing.
 */
package com.galrenor.library.res;

import com.google.gson.annotations.SerializedName;

/**
 * A server answer: {"Response": {"Success": ..., "Data": ...}}, with the raw body beside it.
 */
public class ApiResponse<T> {

    @SerializedName("Response")
    private Res<T> res;
    /**
     * transient keeps Gson from reading or writing the raw body, so it is set only through
     * setNetworkResponse.
     */
    private transient String networkResponse;

    public Res<T> getRes() {
        return res;
    }

    public String getNetworkResponse() {
        return networkResponse;
    }

    public void setNetworkResponse(String networkResponse) {
        this.networkResponse = networkResponse;
    }

    /**
     * A missing Response object counts as failure instead of throwing.
     */
    public boolean isSuccess() {
        return res != null && res.isSuccess();
    }

    public static class Res<T> {

        @SerializedName("Success")
        private boolean success;
        @SerializedName("Data")
        private T data;

        public boolean isSuccess() {
            return success;
        }

        public T getData() {
            return data;
        }
    }
}
