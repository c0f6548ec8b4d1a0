/*
 * Performs one POST, either form-encoded or with a ready-made body, and reports the parsed result
 * to a listener. The public constructor form-encodes TGParams; the protected one takes a body and
 * content type directly, as GalreNorJsonBodyRequest does for JSON. run makes the blocking network
 * call on the calling thread, calls onSuccessBackgroundThread there, and then posts
 * onSuccessMainThread or onError to the main looper.
 */
package com.galrenor.library.req;

import android.os.Handler;
import android.os.Looper;

import com.galrenor.library.res.ApiResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvanix.service.TGIResponseListener;
import com.ralvanix.service.TGParams;
import com.ralvanix.service.TGResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A POST to the app's server over HttpURLConnection, its answer read as ApiResponse of the given
 * data type. WebService runs it off the main thread.
 */
public class GalreNorRequest<T> implements Runnable {

    private final String url;
    private final String body;
    private final String contentType;
    private final Type responseType;
    private final TGIResponseListener<ApiResponse<T>> listener;

    public GalreNorRequest(String url, TGParams params, Type dataType, TGIResponseListener<ApiResponse<T>> listener) {
        this(url, formEncode(params), "application/x-www-form-urlencoded", dataType, listener);
    }

    protected GalreNorRequest(String url, String body, String contentType, Type dataType, TGIResponseListener<ApiResponse<T>> listener) {
        this.url = url;
        this.body = body;
        this.contentType = contentType;
        // Builds the full generic type ApiResponse<dataType> once, so Gson can fill Data with the
        // requested type; plain ApiResponse.class would leave Data as Gson's default maps.
        this.responseType = TypeToken.getParameterized(ApiResponse.class, dataType).getType();
        this.listener = listener;
    }

    private static String formEncode(TGParams params) {
        StringBuilder body = new StringBuilder();
        try {
            // Params a='x y' and b=null encode as a=x+y and b=, joined by &; URLEncoder turns
            // spaces into +, a null value is sent as empty, and the order follows the map's
            // iteration.
            for (Map.Entry<String, String> param : params.getParams().entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // URLEncoder's UnsupportedEncodingException is an IOException; it is rethrown
            // unchecked rather than sending a partial body.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    @Override
    public void run() {
        // Created inside run so that results reach the main thread whichever thread runs the
        // request.
        Handler mainThread = new Handler(Looper.getMainLooper());
        String networkResponse = null;
        int statusCode = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // 15 s to connect and 30 s to read; exceeding either throws and ends in onError.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request and waits; bodies for 400 and up come from
            // getErrorStream, which may be null, in which case read returns null.
            statusCode = connection.getResponseCode();
            networkResponse = read(statusCode < 400 ? connection.getInputStream() : connection.getErrorStream());
            // The body is read before throwing so the error passed to onError still carries the
            // server's text and status code.
            if (statusCode >= 400) {
                throw new IOException("HTTP " + statusCode);
            }
            // A body Gson cannot parse throws here; an empty body makes fromJson return null,
            // which is turned into an error below.
            final ApiResponse<T> response = new Gson().fromJson(networkResponse, responseType);
            if (response == null) {
                throw new IOException("Empty response");
            }
            // The raw text is stored before the listener calls so they can log or reparse it.
            response.setNetworkResponse(networkResponse);
            // Runs on the calling thread; if it throws, the catch reports onError instead and
            // onSuccessMainThread is never posted.
            listener.onSuccessBackgroundThread(response);
            mainThread.post(() -> listener.onSuccessMainThread(response));
        } catch (Exception e) {
            // networkResponse and statusCode keep whatever was reached: null and 0 if the
            // connection failed before any response.
            final TGResponse error = new TGResponse(e, networkResponse, statusCode);
            mainThread.post(() -> listener.onError(error));
        }
    }

    private static String read(InputStream in) throws IOException {
        // A null stream, as getErrorStream may give, reads as null rather than an empty string.
        if (in == null) return null;
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Loops until read returns -1; the body is decoded as UTF-8 whatever charset the
            // response declares.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
