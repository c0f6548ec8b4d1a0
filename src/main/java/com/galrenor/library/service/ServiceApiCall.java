/*
 * Builds, without sending, the request object for each server call. The URL is the base URL read
 * from GalreNorSharedPreferences at call time, with the call's path joined straight on and no
 * separator added. Calls taking TGParams build a GalreNorRequest, while calls taking a body object
 * build a GalreNorJsonBodyRequest. Each passes the class expected in the response's data, and the
 * listener hears the result once the caller hands the request to WebService.
 */
package com.galrenor.library.service;

import com.galrenor.library.manager.GalreNorSharedPreferences;
import com.galrenor.library.req.DataLimitReq;
import com.galrenor.library.req.GalreNorJsonBodyRequest;
import com.galrenor.library.req.GalreNorRequest;
import com.galrenor.library.res.ApiResponse;
import com.galrenor.library.res.DataLimitRes;
import com.galrenor.library.res.LoginRes;
import com.ralvanix.service.TGIResponseListener;
import com.ralvanix.service.TGParams;

/**
 * The app's server calls, each at its path under the server's base URL.
 */
public class ServiceApiCall {

    public static GalreNorRequest<Object> createAccount(TGIResponseListener<ApiResponse<Object>> listener, TGParams params) {
        return new GalreNorRequest<>(GalreNorSharedPreferences.getBaseUrl() + "CreateAccount", params, Object.class, listener);
    }

    public static GalreNorRequest<Object> getCategories(TGIResponseListener<ApiResponse<Object>> listener, TGParams params) {
        return new GalreNorRequest<>(GalreNorSharedPreferences.getBaseUrl() + "GetCategories", params, Object.class, listener);
    }

    /**
     * Only the login reply is typed, as LoginRes, so its listener gets an ApiResponse of LoginRes.
     */
    public static GalreNorRequest<LoginRes> loginRequest(TGIResponseListener<ApiResponse<LoginRes>> listener, TGParams params) {
        return new GalreNorRequest<>(GalreNorSharedPreferences.getBaseUrl() + "Login", params, LoginRes.class, listener);
    }

    public static GalreNorJsonBodyRequest<DataLimitRes> getValidateDataLimitRequest(TGIResponseListener<ApiResponse<DataLimitRes>> listener, DataLimitReq req) {
        return new GalreNorJsonBodyRequest<>(GalreNorSharedPreferences.getBaseUrl() + "ValidateDataLimit", req, DataLimitRes.class, listener);
    }

    /**
     * UploadDataProcess passes a map holding one survey master and its answers as this body.
     */
    public static GalreNorJsonBodyRequest<Object> uploadSurvey(TGIResponseListener<ApiResponse<Object>> listener, Object survey) {
        return new GalreNorJsonBodyRequest<>(GalreNorSharedPreferences.getBaseUrl() + "UploadSurvey", survey, Object.class, listener);
    }
}
