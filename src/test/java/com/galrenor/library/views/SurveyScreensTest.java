/*
 * Robolectric tests that drive the survey question screens end to end. Each test stores a survey
 * and its questions through the Surveys helpers, starts a screen with start, and presses its Next
 * and Previous buttons. It then checks the controls that were built, the page shown, the
 * validation messages and what ends up in the database. The helpers and the screens share state
 * through the SurveySession and DatabaseManager singletons, so survey() must run before start()
 * for the screen to find its survey and section. The finish test also runs a local AppServer whose
 * base URL goes into shared preferences, so the upload that follows finishing reaches it.
 */
package com.galrenor.library.views;

import static com.galrenor.library.views.Surveys.FORM;
import static com.galrenor.library.views.Surveys.idle;
import static com.galrenor.library.views.Surveys.questions;
import static com.galrenor.library.views.Surveys.start;
import static com.galrenor.library.views.Surveys.survey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.galrenor.library.R;
import com.galrenor.library.customcontrols.BaseControl;
import com.galrenor.library.customcontrols.CheckboxGrid1;
import com.galrenor.library.customcontrols.DropDownWithText;
import com.galrenor.library.customcontrols.DropDownWithText2;
import com.galrenor.library.customcontrols.RadioRT2;
import com.galrenor.library.manager.DatabaseManager;
import com.galrenor.library.manager.GalreNorSharedPreferences;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.manager.daomodels.SurveyAnswerMaster;
import com.galrenor.library.res.Labels;
import com.galrenor.library.utils.SurveySession;
import com.galrenor.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SurveyScreensTest {

    /**
     * A page-1 question of answer type 9, which the first screen builds as a DropDownWithText. It
     * is required and carries an error message, so Next keeps the screen on page 1 until it is
     * answered.
     */
    private static final String TYPE1_PAGE1 = "{questionId:201,pageId:1,sequence:1,variableName:'car',questionText:'Car?',answerTypeCodeId:9,options:['Car','Bus'],lastOptionText:'Other',required:true,errorMessage:'Pick one'}";
    /**
     * A page-2 question of answer type 6 with template fields. Its templateMinVal of 1 and its
     * title 'Likes' fill the {0} and {1} of the label checked after Next on page 2, and ticking
     * its first box lets the survey finish.
     */
    private static final String TYPE1_PAGE2 = "{questionId:202,pageId:2,sequence:2,questionText:'Likes',answerTypeCodeId:6,templateType:5,templateBlock:'T1',templateMinVal:'1',templateTitle:'Likes',options:['A','B']}";
    /**
     * On the second screen, answer type 5 with orientation 'right' becomes a RadioRT2.
     */
    private static final String TYPE2_PAGE1 = "{questionId:301,pageId:1,sequence:1,questionText:'Size?',answerTypeCodeId:5,orientation:'right',options:['S','M','L'],required:true,errorMessage:'Pick a size'}";

    @Test
    public void startShowsTheFirstPageWithStoredAnswers() throws Exception {
        survey("{id:1,languageId:4}");
        // Question 203 shares page 1 but has type 3 and no options. Three rows are stored, yet
        // page 1 gets only one control group, so 203 gets no control here.
        questions(TYPE1_PAGE1, TYPE1_PAGE2, "{questionId:203,pageId:1,sequence:3,answerTypeCodeId:3}");
        QuestionDisplayActivity screen = start(QuestionDisplayActivity.class);

        // Starting the screen creates the session's answer master, and the single master row
        // counted below is that one.
        SurveyAnswerMaster master = SurveySession.instance().getSurveyAnswerMaster();
        assertEquals(1, DatabaseManager.getInstance().getDao(SurveyAnswerMaster.class).countOf());
        assertEquals(3, DatabaseManager.getInstance().getDao(QuestionTable.class).countOf());
        assertEquals(1, screen.controls.size());
        assertTrue(screen.getControl(201) instanceof DropDownWithText);

        // Writes an answer straight to the database for form number 1 of form FORM. showPage
        // re-reads the stored answers, so the control shows "Bus" without being touched.
        DatabaseManager.getInstance().insertAnswerIntoDatabase(201, "Bus", null, master, 1, FORM);
        screen.showPage();
        assertEquals("Bus", screen.getControl(201).getAnswer());
    }

    @Test
    public void randomizedQuestionsKeepTheirPage() throws Exception {
        survey("{id:1,languageId:4}");
        // Eight page-1 questions flagged randomizeQuestion, plus one on page 2 that must not show
        // among page 1's eight groups.
        for (int i = 0; i < 8; i++) {
            questions("{questionId:" + (400 + i) + ",pageId:1,sequence:" + i + ",answerTypeCodeId:9,randomizeQuestion:true,options:['A']}");
        }
        questions("{questionId:410,pageId:2,sequence:20,answerTypeCodeId:9,options:['A']}");
        StringBuilder orders = new StringBuilder();
        // Starts the screen three times and records the question id heading each control group,
        // with '|' ending each run, for example "403400401...|400402...|".
        for (int run = 0; run < 3; run++) {
            QuestionDisplayActivity screen = start(QuestionDisplayActivity.class);
            assertEquals(8, screen.controls.size());
            for (List<BaseControl> group : screen.controls) orders.append(group.get(0).getQuestion().getQuestionId());
            orders.append('|');
        }
        String[] runs = orders.toString().split("\\|");
        // Passes as long as at least one run's order differs from the others.
        assertFalse(runs[0].equals(runs[1]) && runs[1].equals(runs[2]));
    }

    @Test
    public void type2ScreenBuildsRadiosAndDropDowns() throws Exception {
        survey("{id:1,languageId:4}");
        questions(TYPE2_PAGE1, "{questionId:302,pageId:1,sequence:2,answerTypeCodeId:9,options:['X','Y']}", "{questionId:303,pageId:1,sequence:3,answerTypeCodeId:5,orientation:'top',options:['S']}");
        QuestionDisplayActivity2 screen = start(QuestionDisplayActivity2.class);
        assertTrue(screen.getControl(301) instanceof RadioRT2);
        assertTrue(screen.getControl(302) instanceof DropDownWithText2);
        // Question 303 has orientation 'top', and no control comes back for it.
        assertNull(screen.getControl(303));

        // With nothing answered, Next on this screen raises an alert carrying 301's error message,
        // and the activity stays open.
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals("Pick a size", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void nextShowsTheValidationAndStays() throws Exception {
        survey("{id:1,languageId:4}");
        questions(TYPE1_PAGE1, TYPE1_PAGE2);
        QuestionDisplayActivity screen = start(QuestionDisplayActivity.class);
        // On the first screen the same missing answer is shown inline, in the control's
        // txtValidationMessage view, and the page id stays at 1.
        screen.findViewById(R.id.btnNext).performClick();
        TextView error = screen.getControl(201).findViewById(R.id.txtValidationMessage);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Pick one", error.getText().toString());
        assertEquals(Integer.valueOf(1), screen.mPageId);

        screen.getControl(201).setAnswer("Car");
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals(Integer.valueOf(2), screen.mPageId);
        // Next on page 2 with no box ticked in 202's grid shows the template minimum label, with
        // {0} set to "1" and {1} set to "Likes".
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals(Labels.instance().getTemplateMinVal().replace("{0}", "1").replace("{1}", "Likes"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void nextAndPreviousThenFinishUploads() throws Exception {
        // Port 0 lets the server pick a free port. getBaseUrl gives the address stored as
        // BASE_URL, and AUTO_UPLOAD set to true makes finishing start an upload.
        AppServer server = new AppServer(0);
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences(GalreNorSharedPreferences.NAME, Context.MODE_PRIVATE).edit()
                    .putString(GalreNorSharedPreferences.BASE_URL, server.getBaseUrl()).putBoolean(GalreNorSharedPreferences.AUTO_UPLOAD, true).commit();
            // These stored coordinates reappear on the saved master: the latitude of 12.5 is
            // checked after finishing.
            GalreNorSharedPreferences.storeLatitude(12.5);
            GalreNorSharedPreferences.storeLongitude(77.25);
            survey("{id:1,languageId:4}");
            questions(TYPE1_PAGE1, TYPE1_PAGE2);
            QuestionDisplayActivity screen = start(QuestionDisplayActivity.class);
            SurveyAnswerMaster master = SurveySession.instance().getSurveyAnswerMaster();
            screen.getControl(201).setAnswer("Bus");
            screen.findViewById(R.id.btnNext).performClick();
            assertEquals(Integer.valueOf(2), screen.mPageId);
            // Previous returns to page 1, and the control there again shows the "Bus" answered
            // before.
            screen.findViewById(R.id.btnPrevious).performClick();
            assertEquals(Integer.valueOf(1), screen.mPageId);
            assertEquals("Bus", screen.getControl(201).getAnswer());
            screen.findViewById(R.id.btnNext).performClick();
            ((CheckboxGrid1) screen.getControl(202)).onClick(((CheckboxGrid1) screen.getControl(202)).findViewWithTag(0));
            screen.findViewById(R.id.btnNext).performClick();

            // Finishing closes the activity, clears the session's master and stamps an end time on
            // the stored row, which keeps the session's survey UUID.
            assertTrue(screen.isFinishing());
            assertNull(SurveySession.instance().getSurveyAnswerMaster());
            SurveyAnswerMaster saved = DatabaseManager.getInstance().getDao(SurveyAnswerMaster.class).queryForAll().get(0);
            assertNotNull(saved.getSurveyEndedOn());
            assertEquals(12.5, saved.getLatitude(), 0);
            assertEquals(master.getSurveyUUID(), saved.getSurveyUUID());
            // The upload arrives asynchronously, so the test polls until the server holds one
            // upload. Its Answers list holds the two answers, for 201 and 202.
            CreateNewAccountActivityTest.waitFor(() -> server.getUploads().size() == 1);
            Map<?, ?> uploaded = server.getUploads().get(0);
            assertEquals(2, ((List<?>) uploaded.get("Answers")).size());
            // A thrown exception counts as not yet done, so the wait lasts until no survey remains
            // waiting for upload.
            CreateNewAccountActivityTest.waitFor(() -> {
                try {
                    return DatabaseManager.getInstance().getSurveysForUpload().isEmpty();
                } catch (Exception e) {
                    return false;
                }
            });
        } finally {
            // Stopped in finally so the server is released even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void finishWaitsForTheLocationFix() throws Exception {
        // captureLocationMandatory is set and fine location is granted, so finishing waits for a
        // location before saving.
        survey("{id:1,languageId:4,captureLocationMandatory:true}");
        questions("{questionId:501,pageId:1,sequence:1,answerTypeCodeId:9,options:['A']}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        QuestionDisplayActivity screen = start(QuestionDisplayActivity.class);
        // There is only one page, so this Next would finish, yet the screen stays open with no
        // fix.
        screen.findViewById(R.id.btnNext).performClick();
        assertFalse(screen.isFinishing());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix. idle then runs main-looper work due within 3 seconds,
        // so the save and finish that follow take place before the checks.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertTrue(screen.isFinishing());
        SurveyAnswerMaster saved = DatabaseManager.getInstance().getDao(SurveyAnswerMaster.class).queryForAll().get(0);
        assertEquals(48.85, saved.getLatitude(), 0);
        assertEquals(2.35, saved.getLongitude(), 0);

        // A null fix still ends the wait and saves the survey.
        screen = start(QuestionDisplayActivity.class);
        screen.findViewById(R.id.btnNext).performClick();
        screen.onLocationUpdate(null);
        idle();
        assertTrue(screen.isFinishing());
        // The second run adds a second master row, so the count is 2.
        assertEquals(2, DatabaseManager.getInstance().getDao(SurveyAnswerMaster.class).countOf());
    }
}
