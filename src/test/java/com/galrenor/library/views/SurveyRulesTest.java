/*
 * Tests rule handling in QuestionDisplayActivity2: skip logic including AND blocks and a condition
 * on a parent survey's answer, answer filtering and option forwarding, the operators of
 * checkAnswer and checkAnswerForDateControl, branching that jumps pages and deletes answers on
 * skipped pages, exit conditions that end the survey, and a data limit checked against a local
 * AppServer. Each test defines the form and rule rows with the Surveys helpers, starts the screen,
 * and drives it through answers, showPage or skipQuestionHideShow and the Next and Previous
 * buttons.
 */
package com.galrenor.library.views;

import static com.galrenor.library.views.Surveys.FORM;
import static com.galrenor.library.views.Surveys.answer;
import static com.galrenor.library.views.Surveys.idle;
import static com.galrenor.library.views.Surveys.questions;
import static com.galrenor.library.views.Surveys.start;
import static com.galrenor.library.views.Surveys.store;
import static com.galrenor.library.views.Surveys.stored;
import static com.galrenor.library.views.Surveys.survey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.galrenor.library.R;
import com.galrenor.library.manager.DatabaseManager;
import com.galrenor.library.manager.GalreNorSharedPreferences;
import com.galrenor.library.manager.daomodels.AllQuestionsTable;
import com.galrenor.library.manager.daomodels.AnswerTable;
import com.galrenor.library.manager.daomodels.BranchingQuestionnaire;
import com.galrenor.library.manager.daomodels.SectionsTable;
import com.galrenor.library.manager.daomodels.SkipQuestionTable;
import com.galrenor.library.manager.daomodels.SurveyAnswerMaster;
import com.galrenor.library.model.AnswerFiltering;
import com.galrenor.library.res.Labels;
import com.galrenor.library.service.AnswerFilteringHandler;
import com.galrenor.library.utils.SurveySession;
import com.galrenor.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SurveyRulesTest {

    private static String radio(int id, int page, String options) {
        // A type-5 question laid out to the right; options is raw JSON array text, such as
        // "['A','B']".
        return "{questionId:" + id + ",pageId:" + page + ",sequence:" + id + ",variableName:'q" + id + "',answerTypeCodeId:5,orientation:'right',options:" + options + "}";
    }

    private static String dropDown(int id, int page, String options) {
        // Unlike the dropDown helper in SurveyCallsTest, this one takes only the options array and
        // adds no other keys.
        return "{questionId:" + id + ",pageId:" + page + ",sequence:" + id + ",variableName:'q" + id + "',answerTypeCodeId:9,options:" + options + "}";
    }



    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void skipLogicShowsAndHidesQuestions() throws Exception {
        survey("{id:1,languageId:4}");
        questions(radio(601, 1, "['A','B','C']"), dropDown(602, 1, "['X','Y']"), dropDown(603, 1, "['X']"), dropDown(604, 1, "['X']"),
                dropDown(605, 2, "['yes','no']"));
        // 602 shows when 601 is A; 603 shows when 601 is B, or when 601 is C and 605 is yes, the
        // two rows tied by AND1.
        store(SkipQuestionTable.class, "{parentQuestionId:602,questionId:601,operatorSign:'=',answer:'A'}");
        store(SkipQuestionTable.class, "{parentQuestionId:603,questionId:601,operatorSign:'=',answer:'B'}");
        store(SkipQuestionTable.class, "{parentQuestionId:603,questionId:601,operatorSign:'=',answer:'C',andConditionBlock:'AND1'}");
        store(SkipQuestionTable.class, "{parentQuestionId:603,questionId:605,operatorSign:'=',answer:'yes',andConditionBlock:'AND1'}");
        // The parent survey's city decides 604.
        store(SkipQuestionTable.class, "{parentQuestionId:604,questionId:690,parentSurvey:true,parentSurveyVariableName:'city',operatorSign:'=',answer:'Paris'}");
        store(AllQuestionsTable.class, "{questionId:690,formId:20,variableName:'city',answerTypeCodeId:3}");
        // The parent survey's master and its city answer, Paris, are set on the session and stored
        // for question 690 in form 20 before the screen starts.
        SurveyAnswerMaster parent = new SurveyAnswerMaster();
        parent.setSurveyUUID("p1");
        parent.setFormUUID("pf1");
        SurveySession.instance().setParent(parent, 1, new SectionsTable(20, 2));
        DatabaseManager.getInstance().insertAnswerIntoDatabase(690, "Paris", null, parent, 1, 20);

        QuestionDisplayActivity2 screen = start(QuestionDisplayActivity2.class);
        // Stored answers for 602 and for 605 on page 2, so the rules have values to test before
        // any tap.
        answer(602, "Y", null);
        answer(605, "yes", null);
        // With 601 unanswered, 602 is hidden but keeps Y, 603 is hidden, and 604 shows because the
        // parent's city equals Paris.
        screen.showPage();
        assertFalse(screen.getControl(602).isVisible());
        assertEquals("Y", screen.getControl(602).getAnswer());
        assertFalse(screen.getControl(603).isVisible());
        assertTrue(screen.getControl(604).isVisible());

        // A shows 602 with its kept Y; changing to B hides it and clears its answer, unlike the
        // hide on showPage.
        screen.getControl(601).setAnswer("A");
        assertTrue(screen.getControl(602).isVisible());
        assertEquals("Y", screen.getControl(602).getAnswer());
        screen.getControl(601).setAnswer("B");
        assertFalse(screen.getControl(602).isVisible());
        assertEquals("", screen.getControl(602).getAnswer());
        assertTrue(screen.getControl(603).isVisible());
        // C with 605 yes fills the AND block; after 605 is stored as no, re-running the skip rules
        // hides 603.
        screen.getControl(601).setAnswer("C");
        assertTrue(screen.getControl(603).isVisible());
        answer(605, "no", null);
        screen.skipQuestionHideShow();
        assertFalse(screen.getControl(603).isVisible());
    }

    @Test
    public void answerFilteringSetsAndForwardsOptions() throws Exception {
        survey("{id:1,languageId:4}");
        questions(radio(701, 1, "['A','B']"), dropDown(702, 1, "['x','y','z']"), radio(705, 1, "['P','Q','R'],otherBox:true"), dropDown(706, 1, "['P','Q','R','None']"),
                dropDown(707, 1, "['P','Q','R','None']"), dropDown(703, 2, "['yes']"), dropDown(704, 2, "['x','y','z']"));
        // 702 offers x and y when 701 is A, and z when 701 is B and 703 is yes (block C1); 704 on
        // page 2 copies the first rule. 706 forwards 705's chosen options (type 1), 707 its
        // unchosen ones (type 2), and both always keep None.
        store(AnswerFiltering.class, "{questionId:702,dependentQuestionId:701,filterType:0,operator:'=',answer:'A',filteredAnswersList:['x','y']}");
        store(AnswerFiltering.class, "{questionId:702,dependentQuestionId:701,filterType:0,operator:'=',answer:'B',andConditionBlock:'C1',andBlock:'B1',filteredAnswersList:['z']}");
        store(AnswerFiltering.class, "{questionId:702,dependentQuestionId:703,filterType:0,operator:'=',answer:'yes',andConditionBlock:'C1',andBlock:'B1',filteredAnswersList:['z']}");
        store(AnswerFiltering.class, "{questionId:704,dependentQuestionId:701,filterType:0,operator:'=',answer:'A',filteredAnswersList:['x','y']}");
        store(AnswerFiltering.class, "{questionId:706,forwardingQuestionId:705,filterType:1,alwaysDisplayList:['None']}");
        store(AnswerFiltering.class, "{questionId:707,forwardingQuestionId:705,filterType:2,alwaysDisplayList:['None']}");
        QuestionDisplayActivity2 screen = start(QuestionDisplayActivity2.class);
        // With no filter condition met at start, 702 is hidden.
        assertFalse(screen.getControl(702).isVisible());

        screen.getControl(701).setAnswer("A");
        assertTrue(screen.getControl(702).isVisible());
        assertEquals(Arrays.asList("x", "y"), screen.getControl(702).getQuestion().getFilteredOptionsList(702));
        // B alone leaves the AND block incomplete, so 702 hides; with 703 stored as yes and the
        // rules re-run, only z is offered.
        screen.getControl(701).setAnswer("B");
        assertFalse(screen.getControl(702).isVisible());
        answer(703, "yes", null);
        screen.skipQuestionHideShow();
        assertEquals(Arrays.asList("z"), screen.getControl(702).getQuestion().getFilteredOptionsList(702));

        // Off the page, the stored answer keeps only the allowed options.
        answer(704, "x|@*z", null);
        screen.getControl(701).setAnswer("A");
        // With 701 at A only x and y are allowed, so the stored "x|@*z" keeps just x.
        AnswerFilteringHandler.checkAllConditionsOfSingleQuestion(screen, 704);
        assertEquals("x", stored(704));

        screen.getControl(705).setAnswer("Q");
        // Choosing Q gives 706 the chosen Q plus None, and 707 the rest, P and R, plus None.
        assertEquals(Arrays.asList("Q", "None"), screen.getControl(706).getQuestion().getFilteredOptionsList(706));
        assertEquals(Arrays.asList("P", "R", "None"), screen.getControl(707).getQuestion().getFilteredOptionsList(707));
        // The other option chosen with its box left empty is forwarded by its text.
        screen.getControl(705).setAnswer("R<OTH>");
        assertEquals(Arrays.asList("R", "None"), screen.getControl(706).getQuestion().getFilteredOptionsList(706));
    }

    @Test
    public void checkAnswerOperators() throws Exception {
        survey("{id:1,languageId:4}");
        questions(dropDown(801, 1, "['A']"));
        QuestionDisplayActivity2 screen = start(QuestionDisplayActivity2.class);
        // = ignores case, and a multi-part answer matches if any part matches, with text after
        // <OTH> ignored; != holds when no part matches.
        assertTrue(screen.checkAnswer("Red", "=", "red"));
        assertTrue(screen.checkAnswer("Red|@*Blue<OTH>navy", "=", "Blue"));
        assertFalse(screen.checkAnswer("Red|@*Blue", "=", "Green"));
        assertTrue(screen.checkAnswer("Red|@#Blue", "!=", "Green"));
        assertTrue(screen.checkAnswer("Dark red", "contains", "red"));
        // Comparisons are numeric: 10 > 9.5 holds, though "10" sorts before "9.5" as text; a
        // non-numeric answer fails.
        assertTrue(screen.checkAnswer("10", ">", "9.5"));
        assertFalse(screen.checkAnswer("10", "<", "9.5"));
        assertTrue(screen.checkAnswer("10", ">=", "10"));
        assertTrue(screen.checkAnswer("10", "<=", "10"));
        assertFalse(screen.checkAnswer("ten", ">", "9"));
        // A null answer never equals, so = is false and != is true.
        assertFalse(screen.checkAnswer(null, "=", "A"));
        assertTrue(screen.checkAnswer(null, "!=", "A"));
        // Dates compare as dates; an unparsable or null answer gives false.
        assertTrue(screen.checkAnswerForDateControl("2024-03-05", ">", "2024-02-28"));
        assertTrue(screen.checkAnswerForDateControl("2024-03-05", "=", "2024-03-05"));
        assertFalse(screen.checkAnswerForDateControl("2024-03-05", "<", "2024-02-28"));
        assertFalse(screen.checkAnswerForDateControl("someday", "=", "2024-03-05"));
        assertFalse(screen.checkAnswerForDateControl(null, "=", "2024-03-05"));
    }

    /**
     * Page 1 holds 801 and 802, and pages 2 to 4 hold one question each, so skipped pages show in
     * stored answers.
     */
    private static void fourPages() throws Exception {
        survey("{id:1,languageId:4}");
        questions(dropDown(801, 1, "['Jump','Go3','Stop','Stay']"), dropDown(802, 1, "['yes','no']"), dropDown(803, 2, "['A']"),
                dropDown(804, 3, "['A']"), dropDown(805, 4, "['A']"));
    }

    @Test
    public void branchingJumpsAndDeletesTheSkippedPages() throws Exception {
        fourPages();
        // Jump goes to page 4 on its own; Go3 goes to page 3 only together with 802 equal to yes,
        // in AND block A1 of branch block BB.
        store(BranchingQuestionnaire.class, "{formId:10,pageId:1,questionId:801,operator:'=',answer:'Jump',branching:true,branchPageNumber:4}");
        store(BranchingQuestionnaire.class, "{formId:10,pageId:1,questionId:801,operator:'=',answer:'Go3',branching:true,branchPageNumber:3,branchBlock:'BB',andConditionBlock:'A1'}");
        store(BranchingQuestionnaire.class, "{formId:10,pageId:1,questionId:802,operator:'=',answer:'yes',branching:true,branchPageNumber:3,branchBlock:'BB',andConditionBlock:'A1'}");
        QuestionDisplayActivity2 screen = start(QuestionDisplayActivity2.class);
        answer(803, "A", null);
        answer(804, "A", null);

        // Go3 alone leaves the AND block incomplete, so Next goes to page 2 as usual.
        screen.getControl(801).setAnswer("Go3");
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals(Integer.valueOf(2), screen.mPageId);
        screen.findViewById(R.id.btnPrevious).performClick();
        screen.getControl(802).setAnswer("yes");
        // With 802 also yes, Next jumps to page 3, deleting the answer on skipped page 2 and
        // keeping page 3's.
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals(Integer.valueOf(3), screen.mPageId);
        assertNull(stored(803));
        assertEquals("A", stored(804));
        screen.findViewById(R.id.btnPrevious).performClick();
        screen.getControl(801).setAnswer("Jump");
        // Jump to page 4 now skips page 3, so 804's answer is deleted.
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals(Integer.valueOf(4), screen.mPageId);
        assertNull(stored(804));
    }

    @Test
    public void exitConditionEndsTheSurvey() throws Exception {
        fourPages();
        store(BranchingQuestionnaire.class, "{formId:10,pageId:1,questionId:801,operator:'=',answer:'Stop',exitSurvey:true,answerValidationResult:2,messageOnEndSurvey:'Bye'}");
        store(BranchingQuestionnaire.class, "{formId:10,pageId:1,questionId:801,operator:'=',answer:'Stay',exitSurvey:true,forceExit:true,answerValidationResult:2,messageOnEndSurvey:'Done'}");
        QuestionDisplayActivity2 screen = start(QuestionDisplayActivity2.class);
        SurveyAnswerMaster master = SurveySession.instance().getSurveyAnswerMaster();
        answer(803, "A", null);
        screen.getControl(801).setAnswer("Stay");
        // The forced exit shows "Done" with no negative button, so it cannot be declined.
        screen.findViewById(R.id.btnNext).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Done", latestMessage());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

        screen.getControl(801).setAnswer("Stop");
        screen.findViewById(R.id.btnNext).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bye", latestMessage());
        // Declining "Bye" keeps the screen on page 1; Next and accepting the popup then finish it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(screen.isFinishing());
        assertEquals(Integer.valueOf(1), screen.mPageId);
        screen.findViewById(R.id.btnNext).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
        // The answer master captured at start is set back on the session before stored answers are
        // read.
        SurveySession.instance().setSurveyAnswerMaster(master);
        assertNull(stored(803));
        // The exit deletes the answer on page 2, which was never reached, while page 1's answer
        // stays.
        assertEquals("Stop", stored(801));
    }

    /**
     * Posts raw JSON to the server's UploadSurvey endpoint and requires HTTP 200, so the upload
     * counts toward later data-limit checks.
     */
    private static void upload(AppServer server, String survey) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "UploadSurvey").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(survey.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void dataLimitAsksTheServer() throws Exception {
        AppServer server = new AppServer(0);
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences(GalreNorSharedPreferences.NAME, Context.MODE_PRIVATE).edit()
                    .putString(GalreNorSharedPreferences.BASE_URL, server.getBaseUrl()).commit();
            fourPages();
            // The exit applies only once the server reports one matching survey, the data limit of
            // 1.
            store(BranchingQuestionnaire.class, "{formId:10,pageId:1,questionId:801,operator:'=',answer:'Stop',exitSurvey:true,dataLimit:1,branchBlock:'DL',messageOnEndSurvey:'Quota full'}");
            QuestionDisplayActivity2 screen = start(QuestionDisplayActivity2.class);
            screen.getControl(801).setAnswer("Stop");
            // With nothing uploaded the limit is not reached; the check runs in the background, so
            // the test waits for page 2.
            screen.findViewById(R.id.btnNext).performClick();
            CreateNewAccountActivityTest.waitFor(() -> screen.mPageId == 2);

            // One uploaded survey answering Stop reaches the limit, so going back and pressing
            // Next again shows "Quota full" and stays on page 1.
            upload(server, "{\"Survey\":{\"surveyId\":1},\"Answers\":[{\"questionId\":801,\"answer\":\"Stop\"}]}");
            screen.findViewById(R.id.btnPrevious).performClick();
            screen.findViewById(R.id.btnNext).performClick();
            CreateNewAccountActivityTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && latestMessage().equals("Quota full"));
            assertEquals(Integer.valueOf(1), screen.mPageId);

            // Offline, Next shows the no-internet alert, so the data-limit check cannot be made.
            shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            screen.findViewById(R.id.btnNext).performClick();
            assertEquals(Labels.instance().getUploaddataNointernet(), latestMessage());
        } finally {
            server.stop();
        }
    }
}
