package com.galrenor.library.service;

import com.galrenor.library.req.GalreNorJsonBodyRequest;
import com.galrenor.library.req.GalreNorRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's requests, one at a time, off the main thread.
 */
public class WebService {

    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor();

    public static void performRequest(GalreNorRequest<?> request) {
        QUEUE.execute(request);
    }

    /**
     * An urgent request runs at once on its own thread instead of waiting in the queue.
     */
    public static void performRequest(GalreNorJsonBodyRequest<?> request, boolean urgent) {
        if (urgent) {
            new Thread(request).start();
        } else {
            performRequest(request);
        }
    }
}
