/*
 * Reads from the database every survey master waiting for upload and sends each with its answers
 * as one JSON body. On a successful reply it marks that master uploaded and writes it back. The
 * loop only queues the requests on WebService's single worker, so they go out one after another
 * and the method returns before any reply comes. Success replies reach onSuccessMainThread on the
 * main thread.
 */
package com.galrenor.library.service;

import com.galrenor.library.manager.DatabaseManager;
import com.galrenor.library.manager.daomodels.SurveyAnswerMaster;
import com.galrenor.library.res.ApiResponse;
import com.galrenor.library.utils.GalreNorUtil;
import com.ralvanix.service.TGIResponseListener;
import com.ralvanix.service.TGResponse;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads the ended surveys (master and answers); an accepted one is marked uploaded.
 */
public class UploadDataProcess {

    private static final UploadDataProcess INSTANCE = new UploadDataProcess();

    public static UploadDataProcess getInstance() {
        return INSTANCE;
    }

    public void uploadCollectedData() {
        try {
            for (final SurveyAnswerMaster master : DatabaseManager.getInstance().getSurveysForUpload()) {
                // A LinkedHashMap keeps "Survey" ahead of "Answers" in the order they were put.
                Map<String, Object> survey = new LinkedHashMap<>();
                survey.put("Survey", master);
                survey.put("Answers", DatabaseManager.getInstance().getAnswersForForm(master.getSurveyUUID(), master.getFormUUID()));
                WebService.performRequest(ServiceApiCall.uploadSurvey(new TGIResponseListener<ApiResponse<Object>>() {
                    @Override
                    public void onSuccessBackgroundThread(ApiResponse<Object> response) {
                    }

                    @Override
                    public void onSuccessMainThread(ApiResponse<Object> response) {
                        // A reply whose isSuccess is false leaves the master not marked uploaded.
                        if (!response.isSuccess()) return;
                        master.setUploaded(true);
                        try {
                            // Writes the changed master back; if that fails, the error is only
                            // logged.
                            DatabaseManager.getInstance().insertMasterForUpload(master);
                        } catch (SQLException e) {
                            GalreNorUtil.logE("UploadDataProcess: ", e);
                        }
                    }

                    @Override
                    public void onError(TGResponse response) {
                        GalreNorUtil.logE("UploadDataProcess: ", response.getError());
                    }
                }, survey));
            }
        } catch (SQLException e) {
            // A database failure while reading ends the whole run, but requests already queued
            // still go out.
            GalreNorUtil.logE("UploadDataProcess: ", e);
        }
    }
}
