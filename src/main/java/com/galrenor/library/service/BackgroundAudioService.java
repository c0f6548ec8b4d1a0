/*
 * Records microphone audio for one question as an Android started service. start sends an intent
 * carrying the question id; onStartCommand stops any recording in progress, then sets up and
 * starts a new MediaRecorder writing a 3GP file for that id. Recording ends when the service is
 * destroyed or when setup fails.
 */
package com.galrenor.library.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;

import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.utils.GalreNorUtil;
import com.ralvanix.application.TGApplication;

import java.io.File;

/**
 * Records a question's background audio while the survey goes on, into the app's files
 * (background_audio_QUESTIONID.3gp), until the service is stopped.
 */
public class BackgroundAudioService extends Service {

    public static final String QUESTION_ID = "questionId";
    /**
     * This shared instance is created with new rather than by the system, so only start is usable
     * on it; the running service is a separate object Android creates from the intent.
     */
    private static final BackgroundAudioService INSTANCE = new BackgroundAudioService();
    private MediaRecorder recorder;

    public static BackgroundAudioService instance() {
        return INSTANCE;
    }

    public void start(QuestionTable questionTable) {
        Context context = TGApplication.getContext();
        context.startService(new Intent(context, BackgroundAudioService.class).putExtra(QUESTION_ID, questionTable.getQuestionId()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while recording stops and releases the first recorder before a new file
        // is opened, so one service runs only one recording at a time.
        stopRecording();
        try {
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, encoder, file, then prepare
            // and start; any other order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // A missing extra gives question id 0, so the file becomes background_audio_0.3gp.
            recorder.setOutputFile(new File(getFilesDir(), "background_audio_" + intent.getIntExtra(QUESTION_ID, 0) + ".3gp").getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            GalreNorUtil.logE("BackgroundAudioService: ", e);
            // A setup failure stops the service, and onDestroy then releases the half-built
            // recorder.
            stopSelf();
        }
        // START_NOT_STICKY: if the process is killed, the service is not restarted, so the
        // recording does not resume.
        return START_NOT_STICKY;
    }

    private void stopRecording() {
        if (recorder != null) {
            try {
                // stop throws if nothing has been recorded yet; that is ignored so release still
                // runs.
                recorder.stop();
            } catch (RuntimeException ignored) {
            }
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void onDestroy() {
        stopRecording();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
