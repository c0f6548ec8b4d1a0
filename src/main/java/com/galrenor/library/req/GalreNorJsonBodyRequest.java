package com.galrenor.library.req;

import com.galrenor.library.res.ApiResponse;
import com.google.gson.Gson;
import com.ralvanix.service.TGIResponseListener;

import java.lang.reflect.Type;

/**
 * A request whose body is an object sent as JSON.
 */
public class GalreNorJsonBodyRequest<T> extends GalreNorRequest<T> {

    public GalreNorJsonBodyRequest(String url, Object body, Type dataType, TGIResponseListener<ApiResponse<T>> listener) {
        super(url, new Gson().toJson(body), "application/json", dataType, listener);
    }
}
