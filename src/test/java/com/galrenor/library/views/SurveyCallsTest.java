/*
 * Tests QuestionDisplayActivity2's public calls on surveys built with the shared Surveys helpers,
 * which define the form and questions from JSON, store rule rows, start the screen and read or
 * write saved answers by question id. Cases cover page-expression popups, formula placeholders,
 * cascading options, data-lookup set, reset, read and lock, ranking drag and sort, gallery
 * results, and pausing and resuming media. Control state is read through getControl, and saved
 * answers through stored.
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
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.galrenor.library.R;
import com.galrenor.library.customcontrols.BaseControl;
import com.galrenor.library.customcontrols.DropDownWithText2;
import com.galrenor.library.manager.DatabaseManager;
import com.galrenor.library.manager.daomodels.AnswerTable;
import com.galrenor.library.manager.daomodels.BranchingQuestionnaire;
import com.galrenor.library.manager.daomodels.CascadeOptionsTable;
import com.galrenor.library.manager.daomodels.DisabledQuestions;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.manager.daomodels.ScoreTable;
import com.galrenor.library.model.DataLookupAdditionalAnswers;
import com.galrenor.library.model.QuestionAnswer;
import com.galrenor.library.utils.SurveySession;
import com.google.gson.Gson;
import com.ralvanix.session.TGSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurveyCallsTest {

    /**
     * Builds a type-9 question whose sequence equals its id and whose variable is "q" plus the id,
     * with extra appended as raw JSON keys; dropDown(811, 1, "options:['10','20']") gives variable
     * q811, referenced in expressions as {{q811}}.
     */
    private static String dropDown(int id, int page, String extra) {
        return "{questionId:" + id + ",pageId:" + page + ",sequence:" + id + ",variableName:'q" + id + "',answerTypeCodeId:9," + extra + "}";
    }



    private static void clickLatest(int button) {
        // Idling after the click runs any work the button's handler posted, such as a page change
        // or finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void pageExpressionPopupsLeadOnOrFinish() throws Exception {
        survey("{id:1,languageId:4}");
        questions(dropDown(811, 1, "options:['10','20']"), dropDown(812, 2, "options:['A']"));
        // Page 1 has two rules, q811 > 17 equals true with message "Adult" and q811 * 2 > 30 with
        // "Twice"; page 2 has 1 + 1 = 2, which always holds, with "Last".
        store(BranchingQuestionnaire.class, "{formId:10,pageId:1,pageExpression:'{{q811}} > 17',operator:'=',answer:'true',discardDataOnEnd:true,messageOnEndSurvey:'Adult'}");
        store(BranchingQuestionnaire.class, "{formId:10,pageId:1,pageExpression:'{{q811}} * 2',operator:'>',answer:'30',discardDataOnEnd:true,messageOnEndSurvey:'Twice'}");
        store(BranchingQuestionnaire.class, "{formId:10,pageId:2,pageExpression:'1 + 1',operator:'=',answer:'2',discardDataOnEnd:true,messageOnEndSurvey:'Last'}");
        QuestionDisplayActivity2 screen = start(QuestionDisplayActivity2.class);
        // With 10, neither 10 > 17 nor 20 > 30 holds, so Next simply moves to page 2.
        screen.getControl(811).setAnswer("10");
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals(Integer.valueOf(2), screen.mPageId);
        screen.findViewById(R.id.btnPrevious).performClick();

        // With 20, both 20 > 17 and 40 > 30 hold, so the popups come in turn: accepting "Adult"
        // shows "Twice" while still on page 1, and accepting that moves to page 2.
        screen.getControl(811).setAnswer("20");
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals("Adult", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Twice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Integer.valueOf(1), screen.mPageId);
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Integer.valueOf(2), screen.mPageId);

        screen.findViewById(R.id.btnNext).performClick();
        assertEquals("Last", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Declining keeps the screen open; on page 2, the last page, accepting finishes it.
        clickLatest(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btnNext).performClick();
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void formulasTakePlainCountAndWeightAnswers() throws Exception {
        survey("{id:1,languageId:4}");
        questions(dropDown(825, 1, "options:['1'],infoFieldType:12,formula:'{{age}} + 1'"),
                "{questionId:821,pageId:2,variableName:'age',answerTypeCodeId:3}",
                "{questionId:822,pageId:2,variableName:'likes',answerTypeCodeId:6,options:['A','B','C']}",
                "{questionId:823,pageId:2,variableName:'size',answerTypeCodeId:5,options:['S','M','L']}",
                "{questionId:824,pageId:2,variableName:'kids',answerTypeCodeId:37}");
        store(ScoreTable.class, "{questionId:823,score:'1|@*2|@*3'}");
        QuestionDisplayActivity2 screen = start(QuestionDisplayActivity2.class);
        // Answers on page 2 are stored directly while page 1 is shown, so formulas read stored
        // answers.
        answer(821, "20", null);
        answer(822, "A|@*B|@*C", null);
        answer(823, "M", null);
        answer(824, "2", "{\"formUUIDs\":[\"a\",\"b\"]}");

        // A plain variable is replaced by its answer text and the rest is left as written.
        assertEquals("20 * 2", screen.replacePlaceholdersForFormula("{{age}} * 2", false));
        // COUNT gives the number of chosen parts, three here, and the whole expression comes back
        // as "3".
        assertEquals("3", screen.replacePlaceholdersForFormula("{{COUNT(likes)}} + 0", false));
        // WEIGHT maps the chosen option to its score by position: M is second of S, M, L, so it
        // takes the second score, 2.
        assertEquals("2", screen.replacePlaceholdersForFormula("{{WEIGHT(size)}}", false));
        assertEquals("2", screen.replacePlaceholdersForFormula("{{COUNT(kids)}}", false));
        // A variable with no matching question is left untouched.
        assertEquals("{{nobody}} + 1", screen.replacePlaceholdersForFormula("{{nobody}} + 1", false));
        // A number is parsed as is, a placeholder resolves to its answer (20), and null gives 0.
        assertEquals(7, screen.getMaxValueIfFormula("7"));
        assertEquals(20, screen.getMaxValueIfFormula("{{age}}"));
        assertEquals(0, screen.getMaxValueIfFormula(null));
        // Only 825's formula references age; likes appears in no formula, so its list is empty.
        assertEquals(Collections.singletonList(screen.getControl(825)), screen.getControlsWithFormulaContainingGivenVariable("age"));
        assertTrue(screen.getControlsWithFormulaContainingGivenVariable("likes").isEmpty());
    }

    @Test
    public void cascadingParentRefreshesItsChildren() throws Exception {
        survey("{id:1,languageId:4}");
        // A three-level cascade: 902's options depend on 901's answer and 903's (on page 2) on
        // 902's.
        questions(dropDown(901, 1, "options:['USA','FR']"), dropDown(902, 1, "options:[]"), dropDown(903, 2, "options:[]"));
        store(CascadeOptionsTable.class, "{questionId:901,level:1,block:'C',formId:10}");
        store(CascadeOptionsTable.class, "{questionId:902,level:2,block:'C',formId:10,parentQuestionId:901,parentOption:'USA',options:['NY','LA']}");
        store(CascadeOptionsTable.class, "{questionId:902,level:2,block:'C',formId:10,parentQuestionId:901,parentOption:'FR',options:['Paris']}");
        store(CascadeOptionsTable.class, "{questionId:903,level:3,block:'C',formId:10,parentQuestionId:902,parentOption:'NY',options:['Bronx']}");
        QuestionDisplayActivity2 screen = start(QuestionDisplayActivity2.class);
        // Before its parent is answered the child has no options.
        assertTrue(screen.getControl(902).getQuestion().getFilteredOptionsList(902).isEmpty());
        answer(903, "Bronx", null);

        // Choosing USA fills 902 with NY and LA and removes the stored answer of the grandchild
        // 903.
        screen.getControl(901).setAnswer("USA");
        assertEquals(Arrays.asList("NY", "LA"), screen.getControl(902).getQuestion().getFilteredOptionsList(902));
        assertNull(stored(903));
        // Switching the parent to FR replaces 902's options with Paris and clears its answer LA,
        // which is no longer offered.
        screen.getControl(902).setAnswer("LA");
        screen.getControl(901).setAnswer("FR");
        assertEquals(Collections.singletonList("Paris"), screen.getControl(902).getQuestion().getFilteredOptionsList(902));
        assertEquals("", screen.getControl(902).getAnswer());
    }

    @Test
    public void dataLookupCallsSetResetReadAndLock() throws Exception {
        survey("{id:1,languageId:4}");
        questions(dropDown(1001, 1, "options:['A','B']"), dropDown(1002, 1, "options:['X']"), dropDown(1003, 1, "options:['Y'],required:true,errorMessage:'Y please'"),
                dropDown(1098, 2, "options:['R']"), "{questionId:1099,pageId:2,answerTypeCodeId:3}");
        QuestionDisplayActivity2 screen = start(QuestionDisplayActivity2.class);
        Gson gson = new Gson();

        // A control on the shown page takes the answer directly, while question 1099 on page 2
        // gets it stored.
        screen.setAnswerValues(Arrays.asList(new QuestionAnswer(1001, "B"), new QuestionAnswer(1099, "typed")));
        assertEquals("B", screen.getControl(1001).getAnswer());
        assertEquals("typed", stored(1099));

        // Lookup answers can carry options: 'P|@*Q' replaces 1002's list. Chosen values are also
        // kept under the negated id as a JSON array, for page-2 question 1098 as well, while the
        // text question 1099 is stored plainly.
        screen.setAnswerValuesAfterDataLookup(Arrays.asList(gson.fromJson("{questionId:1002,answer:'Q',options:'P|@*Q'}", QuestionAnswer.class),
                new QuestionAnswer(1098, "R"), new QuestionAnswer(1099, "again")));
        assertEquals(Arrays.asList("P", "Q"), screen.getControl(1002).getQuestion().getFilteredOptionsList(1002));
        assertEquals("Q", screen.getControl(1002).getAnswer());
        assertEquals("[\"Q\"]", stored(-1002));
        assertEquals("[\"R\"]", stored(-1098));
        assertEquals("again", stored(1099));

        // Reset puts back the question's own option X, clears the answer and deletes the
        // negated-id rows.
        screen.resetAnswerValuesAfterDataLookup(Arrays.asList(new QuestionAnswer(1002, "Q"), new QuestionAnswer(1098, "R")));
        assertEquals(Collections.singletonList("X"), screen.getControl(1002).getQuestion().getFilteredOptionsList(1002));
        assertEquals("", screen.getControl(1002).getAnswer());
        assertNull(stored(-1002));
        assertNull(stored(-1098));

        // With false the required check is skipped, so both ids are returned; with true the empty
        // required 1003 fails the read, which returns that control and an empty list.
        DataLookupAdditionalAnswers answers = screen.getAnswerValues(Arrays.asList(1001, 1003), false);
        assertTrue(answers.isSuccess());
        assertEquals(2, answers.getList().size());
        answers = screen.getAnswerValues(Arrays.asList(1001, 1003), true);
        assertFalse(answers.isSuccess());
        assertSame(screen.getControl(1003), answers.getControl());
        assertTrue(answers.getList().isEmpty());

        screen.addDisableQuestionsList(new DisabledQuestions(1001, Arrays.asList(1001, 1003), Collections.singletonList(1002)));
        // false disables 1003 and records the request as successful; true re-enables it and puts
        // 1002's options back to X after they were narrowed to Z.
        screen.enableDisableBaseOnDataLookup(1001, false);
        assertFalse(screen.getControl(1003).isEnabled());
        assertTrue(screen.getFromDisableQuestionList(1001).isRequestSuccess());
        screen.getControl(1002).setFilteredOptions(Collections.singletonList("Z"), false, false, 0, false, 0);
        screen.enableDisableBaseOnDataLookup(1001, true);
        assertTrue(screen.getControl(1003).isEnabled());
        assertEquals(Collections.singletonList("X"), screen.getControl(1002).getQuestion().getFilteredOptionsList(1002));
    }

    /**
     * All three events share one timestamp: press at (0, 0), move down by distance, release there.
     */
    private static void drag(View handle, float distance) {
        long now = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, distance, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, distance, 0));
    }

    @Test
    public void rankingDragsAndSorts() throws Exception {
        survey("{id:1,languageId:4}");
        questions(dropDown(1100, 1, "options:['A']"));
        QuestionDisplayActivity2 screen = start(QuestionDisplayActivity2.class);
        List<BaseControl> ranking = new ArrayList<>();
        LinearLayout page = new LinearLayout(screen);
        // The ranking list and page are wired first, so controls added to the group afterwards
        // take part in dragging.
        screen.setUpRankingTemplate(page, ranking);
        for (int i = 0; i < 3; i++) {
            // Three ranking controls answered 1, 2 and 3, each given a child view with the
            // drag-handle id.
            BaseControl control = new DropDownWithText2(new Gson().fromJson("{questionId:" + (1101 + i) + ",templateType:12,options:['1','2','3']}", QuestionTable.class), screen, false);
            View handle = new View(screen);
            handle.setId(R.id.frameDrag);
            control.addView(handle);
            control.setAnswer(String.valueOf(i + 1));
            ranking.add(control);
            screen.addQuestionViewToGroup(page, control);
        }
        // Dragging the first handle down 500 px swaps it with the next one, so their ranks become
        // 2 and 1, and the new rank is stored while 1103 keeps 3.
        drag(ranking.get(0).findViewById(R.id.frameDrag), 500);
        assertEquals("2", ranking.get(0).getAnswer());
        assertEquals("1", ranking.get(1).getAnswer());
        assertEquals("2", stored(1101));
        assertEquals("3", stored(1103));

        // sortRanking orders by stored rank: 1102 has 1, 1103 has 2 and 1101 has 3.
        answer(1101, "3", null);
        answer(1102, "1", null);
        answer(1103, "2", null);
        List<BaseControl> sorted = new ArrayList<>(ranking);
        screen.sortRanking(sorted);
        assertEquals(Arrays.asList(ranking.get(1), ranking.get(2), ranking.get(0)), sorted);
    }

    @Test
    public void rankingWithoutRanksShufflesWhenSet() throws Exception {
        survey("{id:1,languageId:4}");
        List<BaseControl> controls = new ArrayList<>();
        questions(dropDown(1201, 1, "options:['1'],templateType:12"));
        QuestionDisplayActivity2 screen = start(QuestionDisplayActivity2.class);
        for (int i = 0; i < 8; i++) {
            // Eight controls with no ranks; only the first is set to randomize.
            controls.add(new DropDownWithText2(new Gson().fromJson("{questionId:" + (1210 + i) + ",templateType:12,randomizeOptions:" + (i == 0) + ",options:['1']}", QuestionTable.class), screen, false));
        }
        List<BaseControl> order = new ArrayList<>(controls);
        boolean shuffled = false;
        // With the randomizing control present the order changes; five tries are allowed because a
        // shuffle of eight can return the same order, with a chance of 1 in 40320 each time.
        for (int run = 0; run < 5 && !shuffled; run++) {
            screen.sortRanking(order);
            shuffled = !order.equals(controls);
        }
        assertTrue(shuffled);
        // The seven controls not set to randomize keep their order.
        List<BaseControl> fixed = new ArrayList<>(controls.subList(1, 8));
        screen.sortRanking(fixed);
        assertEquals(controls.subList(1, 8), fixed);
    }

    @Test
    public void galleryPickIsCopiedAndThePageShownAgain() throws Exception {
        survey("{id:1,languageId:4}");
        questions(dropDown(1301, 1, "options:['A']"));
        QuestionDisplayActivity2 screen = start(QuestionDisplayActivity2.class);
        File picked = new File(screen.getFilesDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[]{7, 8, 9});
        File destination = new File(screen.getFilesDir(), "survey/photo.jpg");
        // The destination path is put into TGSession under "1016"; after a successful gallery
        // result the picked bytes appear at that path.
        TGSession.instance().put("1016", destination.getPath());
        BaseControl before = screen.getControl(1301);

        // A cancelled result copies nothing; an OK result copies the file byte for byte and
        // rebuilds the page, so 1301 gets a new control object.
        screen.onActivityResult(55004, Activity.RESULT_CANCELED, new Intent().setData(Uri.fromFile(picked)));
        assertFalse(destination.exists());
        screen.onActivityResult(55004, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(destination.toPath()));
        assertNotSame(before, screen.getControl(1301));
    }

    @Test
    public void pauseAndResumeReachEveryControl() throws Exception {
        survey("{id:1,languageId:4}");
        String audio = "http://localhost/question.mp3";
        // Registers a 60-second clip for the URL so the shadow media player can prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
        questions(dropDown(1401, 1, "options:['A'],audioUrl:'" + audio + "'"), dropDown(1402, 1, "options:['A'],audioUrl:'" + audio + "'"),
                dropDown(1403, 1, "options:['A','B'],infoFieldType:11"));
        // A controller is kept so the test can drive pause and resume itself.
        ActivityController<QuestionDisplayActivity2> controller = Robolectric.buildActivity(QuestionDisplayActivity2.class).setup();
        QuestionDisplayActivity2 screen = controller.get();
        // Idling lets the first audio control prepare and start; only 1401 is checked as playing
        // at this point.
        idle();
        assertTrue(screen.getControl(1401).getMediaPlayer().isPlaying());
        screen.getControl(1403).setAnswer("B");
        // B is the answer while the options are narrowed to A; after pause the answer reads empty.
        screen.getControl(1403).setFilteredOptions(Collections.singletonList("A"), false, false, 0, false, 0);

        // Pause stops both players, and resume starts both, including 1402, which was not checked
        // as playing before.
        controller.pause();
        assertFalse(screen.getControl(1401).getMediaPlayer().isPlaying());
        assertFalse(screen.getControl(1402).getMediaPlayer().isPlaying());
        assertEquals("", screen.getControl(1403).getAnswer());
        controller.resume();
        assertTrue(screen.getControl(1401).getMediaPlayer().isPlaying());
        assertTrue(screen.getControl(1402).getMediaPlayer().isPlaying());
    }
}
