package com.ralvanix.service;

/**
 * Hears how a request ended: on success first on the request's own thread, then on the main
 * thread; on failure, onError on the main thread.
 */
public interface TGIResponseListener<T> {

    void onSuccessBackgroundThread(T response);

    void onSuccessMainThread(T response);

    void onError(TGResponse response);
}
