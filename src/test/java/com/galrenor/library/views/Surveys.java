/*
 * Test helpers that seed the database and SurveySession the way the survey screens read them, and
 * start a screen. Rows are parsed from JSON with Gson, so a test writes only the fields it needs.
 * survey sets the session's survey and section, questions ties each row to form FORM, and answer
 * and stored write and read answers using the session's current ids.
 */
package com.galrenor.library.views;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.galrenor.library.manager.DatabaseManager;
import com.galrenor.library.manager.daomodels.AllQuestionsTable;
import com.galrenor.library.manager.daomodels.AnswerTable;
import com.galrenor.library.manager.daomodels.SectionsTable;
import com.galrenor.library.manager.daomodels.SurveyMasterTable;
import com.galrenor.library.utils.SurveySession;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Stores a survey as the library's caller does and starts a survey screen on it. */
class Surveys {

    /**
     * Section ids handed to the session by survey(): form 10 within survey 1.
     */
    static final int SURVEY = 1, FORM = 10;

    static <T> T store(Class<T> table, String json) throws Exception {
        T row = new Gson().fromJson(json, table);
        DatabaseManager.getInstance().getDao(table).create(row);
        return row;
    }

    /** Questions: JSON objects, each with its formId 10 added. */
    static void questions(String... questions) throws Exception {
        for (String question : questions) {
            // substring(1) drops the opening brace so formId is spliced in as the first field:
            // "{questionId:1}" becomes "{formId:10,questionId:1}".
            store(AllQuestionsTable.class, "{formId:" + FORM + "," + question.substring(1));
        }
    }

    static SurveyMasterTable survey(String json) throws Exception {
        SurveyMasterTable survey = store(SurveyMasterTable.class, json);
        SurveySession.instance().setSurveyMasterTable(survey);
        SurveySession.instance().setSectionsTable(new SectionsTable(FORM, SURVEY));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return survey;
    }

    /** Stores an answer for the running survey's form. */
    static void answer(int questionId, String answer, String metaData) throws Exception {
        SurveySession session = SurveySession.instance();
        DatabaseManager.getInstance().insertAnswerIntoDatabase(questionId, answer, metaData, session.getSurveyAnswerMaster(), session.getFormNo(), session.getFormId());
    }

    static String stored(int questionId) throws Exception {
        SurveySession session = SurveySession.instance();
        AnswerTable answer = DatabaseManager.getInstance().getAnswerForQuestionId(questionId, session.getSurveyUUID(), session.getFormUUID(), session.getFormNo(), session.getFormId());
        return answer == null ? null : answer.getAnswer();
    }

    static <T extends QuestionDisplayActivityBase> T start(Class<T> screen) {
        // setup carries the activity from create through resume, so it is built and showing when
        // returned.
        return Robolectric.buildActivity(screen).setup().get();
    }

    static void idle() {
        // Advances the paused main looper by 3 seconds, running every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
