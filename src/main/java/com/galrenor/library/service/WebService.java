package com.galrenor.library.service;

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
}
