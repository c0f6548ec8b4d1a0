/*
 * Robolectric tests of the survey answer controls, run inside a small host activity that records
 * value-change reports, info clicks and auto-next calls. Each test builds a control from a
 * question parsed out of lenient JSON and attaches it to the host's content frame. It then clicks
 * option views or dialog entries and checks the answer string, where picked options are joined by
 * "|@*" and typed text follows "<OTH>". start() fills the shared survey session before every test,
 * because saving, reading back and auto-next use those values. The main looper is idled before
 * auto-next checks and before dialog interactions.
 */
package com.galrenor.library.customcontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galrenor.library.R;
import com.galrenor.library.customlistener.QuestionHolder;
import com.galrenor.library.manager.DatabaseManager;
import com.galrenor.library.manager.daomodels.AnswerTable;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.manager.daomodels.SectionsTable;
import com.galrenor.library.manager.daomodels.SurveyAnswerMaster;
import com.galrenor.library.manager.daomodels.SurveyMasterTable;
import com.galrenor.library.utils.SurveySession;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The Robolectric runner supplies the Android framework on the JVM, so views, dialogs, resources
 * and screen qualifiers behave as they would on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    /** The screen the controls live on. */
    public static class Host extends Activity implements QuestionHolder {
        /**
         * Each onValueChanged call appends the reporting control, so one control reported twice
         * appears twice; tests compare the whole list.
         */
        final List<BaseControl> changed = new ArrayList<>();
        /**
         * Holds the last short description an info click passed in; it stays null until one
         * arrives.
         */
        String info;
        /**
         * Counts performAutoNext calls and is never reset, which is why each test gets a fresh
         * host from start().
         */
        int autoNext;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Gives the activity a layout; show() adds controls to the android.R.id.content frame
            // that holds this layout.
            setContentView(new LinearLayout(this));
        }

        @Override
        public Context getContext() {
            return this;
        }

        @Override
        public void infoButtonClick(String shortDescription) {
            info = shortDescription;
        }

        @Override
        public void onValueChanged(BaseControl control) {
            changed.add(control);
        }

        @Override
        public void performAutoNext() {
            autoNext++;
        }
    }

    private Host host;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so its window and content
        // frame exist before any control is added.
        host = Robolectric.buildActivity(Host.class).setup().get();
        // The session is a process-wide singleton, so each test sets it again. Section 10, survey
        // "s1", form "f1" and form number 1 are the same keys the save test later uses to read a
        // stored answer back.
        SurveySession session = SurveySession.instance();
        // autoNext:true makes an option pick lead to the host's performAutoNext; the auto-next
        // test turns it off partway through.
        session.setSurveyMasterTable(new Gson().fromJson("{id:1,autoNext:true}", SurveyMasterTable.class));
        session.setSectionsTable(new SectionsTable(10, 1));
        SurveyAnswerMaster master = new SurveyAnswerMaster();
        master.setSurveyUUID("s1");
        master.setFormUUID("f1");
        session.setSurveyAnswerMaster(master);
        session.setFormNo(1);
    }

    static QuestionTable question(String json) {
        // Gson parses leniently here, which accepts the unquoted names and single-quoted strings
        // used in the test JSON.
        return new Gson().fromJson(json, QuestionTable.class);
    }

    private <T extends BaseControl> T show(T control) {
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(control);
        return control;
    }

    private static void idle() {
        // Advances the paused main looper by three seconds of simulated time, running every
        // runnable posted for that span before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static View option(RadioBase radio, int index) {
        // Reads the package-private radios list, whose index follows the question's option order:
        // for ['A','B','C'], index 1 is "B".
        return radio.radios.get(index).getView();
    }

    @Test
    public void radioRendersTwoToARowAndKeepsOneSelection() {
        // With three options laid out two to a row, the table is expected to hold two rows, the
        // second with two children, and the control's tag is the questionId 101.
        RadioRT2 radio = show(new RadioRT2(question("{questionId:101,answerTypeCodeId:5,questionText:'Pick',options:['A','B','C'],errorMessage:'Needed',required:true}"), host));
        TableLayout table = radio.findViewById(R.id.table_main);
        assertEquals(2, table.getChildCount());
        assertEquals(2, ((TableRow) table.getChildAt(1)).getChildCount());
        assertEquals(Integer.valueOf(101), radio.getTag());

        // A required question with nothing picked fails validation and exposes the question's
        // errorMessage.
        assertFalse(radio.validate());
        assertEquals("Needed", radio.getError());
        option(radio, 1).performClick();
        assertEquals("B", radio.getAnswer());
        option(radio, 2).performClick();
        assertEquals("C", radio.getAnswer());
        assertTrue(radio.validate());
        // The two clicks produce two change reports; validate() adds none.
        assertEquals(Arrays.asList(radio, radio), host.changed);
        // Clicking the option that is already selected deselects it, leaving an empty answer
        // rather than null.
        option(radio, 2).performClick();
        assertEquals("", radio.getAnswer());

        // setAnswer selects an option without a click, and clear() empties the answer again.
        radio.setAnswer("A");
        assertEquals("A", radio.getAnswer());
        radio.clear();
        assertEquals("", radio.getAnswer());
    }

    @Test
    public void radioAutoNextWaitsForTheSurveySetting() {
        RadioRT2 radio = show(new RadioRT2(question("{questionId:102,answerTypeCodeId:5,options:['A','B']}"), host));
        // With the session's autoNext on, one pick raises the counter to 1 once the looper has run
        // the delayed work.
        option(radio, 0).performClick();
        idle();
        assertEquals(1, host.autoNext);
        // The setting changes after the control was built, so the control has to read it at pick
        // time; the second pick leaves the count at 1.
        SurveySession.instance().setSurveyMasterTable(new Gson().fromJson("{id:1,autoNext:false}", SurveyMasterTable.class));
        option(radio, 1).performClick();
        idle();
        assertEquals(1, host.autoNext);
    }

    @Test
    public void gridRowsFillTheirTableRow() {
        TableRow radioRow = new TableRow(host);
        // Grid rows put their cells into the TableRow they are given rather than into themselves;
        // three options give three cells, and clicking the first cell picks "A".
        RadioGridRow radio = new RadioGridRow(question("{questionId:103,answerTypeCodeId:5,templateType:4,options:['A','B','Other'],hasOtherBox:true}"), host, radioRow, 50, 50);
        assertEquals(3, radioRow.getChildCount());
        radioRow.getChildAt(0).performClick();
        assertEquals("A", radio.getAnswer());

        TableRow checkRow = new TableRow(host);
        // For three options the checkbox row is expected to get four cells. Clicking cell 1 checks
        // "B", and typing into the etOther box found in cell 2 adds "Other<OTH>Van" after "B".
        CheckboxGridRow checkbox = new CheckboxGridRow(question("{questionId:104,templateType:6,options:['A','B','Other']}"), host, checkRow, 50, 50);
        assertEquals(4, checkRow.getChildCount());
        checkRow.getChildAt(1).performClick();
        ((EditText) checkRow.getChildAt(2).findViewById(R.id.etOther)).setText("Van");
        assertEquals("B|@*Other<OTH>Van", checkbox.getAnswer());

        // Restoring an answer selects its options, even when check-all already did.
        CheckboxGridRow restored = new CheckboxGridRow(question("{questionId:115,options:['A','B','All'],checkAllOptions:'All'}"), host, new TableRow(host), 50, 50);
        // Trace: "All" checks every option and "A" is already checked by then. The answer lists
        // options in option order, "A|@*B|@*All", not in the stored order.
        restored.setAnswer("All|@*A");
        assertEquals("A|@*B|@*All", restored.getAnswer());
    }

    /**
     * Gives the grid a one-item control list at position 0 before use; the shared-list test
     * further down puts two grids in one list.
     */
    private CheckboxGrid1 checkboxGrid(String json) {
        CheckboxGrid1 grid = show(new CheckboxGrid1(question(json), host));
        grid.setControlList(Collections.singletonList(grid), 0);
        return grid;
    }

    private static void click(CheckboxGrid1 grid, int index) {
        // Clicks through the package-private ckbs list, whose index follows option order.
        grid.ckbs.get(index).getView().performClick();
    }

    @Test
    public void checkboxPhoneRowsCheckAllAndUniqueOptions() {
        // Six options on a phone-sized screen give two children in linRadio. Trace: "All" (4)
        // checks A to D and itself; unchecking "A" also drops "All"; the unique "None" (5) clears
        // the rest and disables them; clicking "None" again empties the answer and re-enables the
        // other boxes.
        CheckboxGrid1 grid = checkboxGrid("{questionId:105,answerTypeCodeId:6,templateType:5,options:['A','B','C','D','All','None'],checkAllOptions:'All',uniqueOptions:['None']}");
        assertEquals(2, ((LinearLayout) grid.findViewById(R.id.linRadio)).getChildCount());

        click(grid, 4);
        assertEquals("A|@*B|@*C|@*D|@*All", grid.getAnswer());
        click(grid, 0);
        assertEquals("B|@*C|@*D", grid.getAnswer());
        click(grid, 5);
        assertEquals("None", grid.getAnswer());
        assertFalse(grid.ckbs.get(0).getView().isEnabled());
        click(grid, 5);
        assertEquals("", grid.getAnswer());
        assertTrue(grid.ckbs.get(0).getView().isEnabled());
    }

    /**
     * The large qualifier gives a tablet-sized screen, where this grid puts all five options into
     * linRadio.
     */
    @Test
    @Config(qualifiers = "large")
    public void checkboxTabletRowWithOtherBox() {
        CheckboxGrid1 grid = checkboxGrid("{questionId:106,answerTypeCodeId:10,templateType:6,required:true,errorMessage:'Needed',options:['A','B','C','D','Other']}");
        assertEquals(5, ((LinearLayout) grid.findViewById(R.id.linRadio)).getChildCount());
        EditText other = grid.findViewById(R.id.etOther);

        // Picking "Other" shows the free-text box. While that box is empty, the grid reports the
        // gap and fails validation even though an option is picked.
        click(grid, 4);
        assertEquals(View.VISIBLE, other.getVisibility());
        assertTrue(grid.isOtherOptionSelectedButOtherBoxEmpty());
        assertFalse(grid.validate());
        other.setText("Teal");
        assertEquals("Other<OTH>Teal", grid.getAnswer());
        assertTrue(grid.validate());
        // Unchecking "Other" hides the box and wipes its text, so the answer loses its "<OTH>"
        // part.
        click(grid, 4);
        assertEquals(View.GONE, other.getVisibility());
        assertEquals("", other.getText().toString());

        // setAnswer also accepts "|@#" between options and returns them joined by "|@*"; passing
        // null clears everything.
        grid.setAnswer("A|@#Other<OTH>zz");
        assertEquals("A|@*Other<OTH>zz", grid.getAnswer());
        grid.setAnswer(null);
        assertEquals("", grid.getAnswer());
    }

    /**
     * Two grids share one control list on a large screen, and the test checks how each grid's
     * visibility depends on the other and on its own answer.
     */
    @Test
    @Config(qualifiers = "large-xhdpi")
    public void checkboxGridHidesWithoutItsAnswerAndReflagsTheHeader() {
        CheckboxGrid1 first = show(new CheckboxGrid1(question("{questionId:107,options:['A','B']}"), host));
        CheckboxGrid1 second = show(new CheckboxGrid1(question("{questionId:108,options:['A','B']}"), host));
        List<BaseControl> controls = Arrays.asList(first, second);
        first.setControlList(controls, 0);
        second.setControlList(controls, 1);
        first.setVisibility(true);
        second.setAnswer("B");

        // While the first grid is visible, the answered second grid keeps its option root gone.
        assertEquals(View.GONE, second.findViewById(R.id.linOptionRoot).getVisibility());
        first.setVisibility(false);
        assertFalse(first.isVisible());
        assertEquals(View.VISIBLE, second.findViewById(R.id.linOptionRoot).getVisibility());
        // Once the second grid's options show again, the first child of linOption is expected to
        // use the _14sp text size.
        TextView header = (TextView) ((LinearLayout) second.findViewById(R.id.linOption)).getChildAt(0);
        assertEquals(host.getResources().getDimension(R.dimen._14sp), header.getTextSize(), 0.01);
        // Hiding a grid discards its answer.
        second.setVisibility(false);
        assertEquals("", second.getAnswer());
    }

    private static Dialog openDropDown(DropDownBase dropDown, View opener) {
        // Idles the looper first so posted work runs before the click; the dialog returned is the
        // latest one Robolectric recorded.
        idle();
        opener.performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Entries in linDropdown follow option order, with the lastOptionText entry after the listed
     * options.
     */
    private static void pick(Dialog dialog, int index) {
        ((LinearLayout) dialog.findViewById(R.id.linDropdown)).getChildAt(index).performClick();
    }

    @Test
    public void dropDownPicksFromItsDialogWithOkAndClear() {
        // Picking an entry sets the answer and closes the dialog, OK keeps the current pick, and
        // Clear empties the answer.
        DropDownWithText2 dropDown = show(new DropDownWithText2(question("{questionId:109,answerTypeCodeId:9,options:['Red','Blue'],lastOptionText:'Other'}"), host, false));
        View opener = dropDown.findViewById(R.id.relDropdown);
        Dialog dialog = openDropDown(dropDown, opener);
        pick(dialog, 1);
        assertEquals("Blue", dropDown.getAnswer());
        assertFalse(dialog.isShowing());

        dialog = openDropDown(dropDown, opener);
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("Blue", dropDown.getAnswer());

        dialog = openDropDown(dropDown, opener);
        idle();
        dialog.findViewById(R.id.btnClear).performClick();
        assertEquals("", dropDown.getAnswer());
    }

    @Test
    public void dropDownOtherBoxAndInfo() {
        // Two options plus lastOptionText give three dialog entries, so index 2 is "Other".
        // Choosing it shows etOther, and while that box is empty the required question fails
        // validation.
        DropDownWithText dropDown = show(new DropDownWithText(question("{questionId:110,answerTypeCodeId:9,required:true,errorMessage:'Needed',options:['Car','Bus'],lastOptionText:'Other',questionShortDescription:'How you travel'}"), host, host));
        EditText other = dropDown.findViewById(R.id.etOther);
        Dialog dialog = openDropDown(dropDown, dropDown.findViewById(R.id.imgDropdownBtn));
        pick(dialog, 2);
        assertEquals(View.VISIBLE, other.getVisibility());
        assertFalse(dropDown.validate());
        other.setText("Van");
        assertEquals("Other<OTH>Van", dropDown.getAnswer());
        assertTrue(dropDown.validate());

        // Going back to a listed option hides the box, and the answer becomes just that option.
        pick(openDropDown(dropDown, dropDown.findViewById(R.id.imgDropdownBtn)), 0);
        assertEquals(View.GONE, other.getVisibility());
        assertEquals("Car", dropDown.getAnswer());

        // The stored form "Other<OTH>Tram" round-trips unchanged, and null clears the answer.
        dropDown.setAnswer("Other<OTH>Tram");
        assertEquals("Other<OTH>Tram", dropDown.getAnswer());
        dropDown.setAnswer(null);
        assertEquals("", dropDown.getAnswer());

        idle();
        // The info area passes the question's questionShortDescription to the host's
        // infoButtonClick.
        dropDown.findViewById(R.id.relInfo).performClick();
        assertEquals("How you travel", host.info);
    }

    @Test
    public void answersAreSavedForTheSessionAndComeBack() throws Exception {
        QuestionTable question = question("{questionId:111,answerTypeCodeId:5,options:['A','B','C']}");
        RadioRT2 radio = show(new RadioRT2(question, host));
        option(radio, 2).performClick();
        // Saving uses the session keys set in start(), so a lookup with survey "s1", form "f1",
        // form number 1 and section 10 finds "C".
        radio.saveToDatabase();
        AnswerTable stored = DatabaseManager.getInstance().getAnswerForQuestionId(111, "s1", "f1", 1, 10);
        assertEquals("C", stored.getAnswer());
        // A fresh control built for the same question loads the stored answer on construction.
        assertEquals("C", new RadioRT2(question, host).getAnswer());

        // An order a data lookup stored under the negated id is the answer when none is stored.
        BaseControl.saveOrderToDatabase("[\"A\",\"B\"]", null, question("{questionId:112}"));
        // Question 112 has no stored answer, so the grid shows the saved order "A","B" joined as
        // "A|@*B".
        CheckboxGrid1 grid = checkboxGrid("{questionId:112,options:['A','B','C']}");
        assertEquals("A|@*B", grid.getAnswer());
    }

    @Test
    public void filteredOptionsAndInvalidAnswers() {
        RadioRT2 radio = show(new RadioRT2(question("{questionId:113,answerTypeCodeId:5,options:['A','B','C']}"), host));
        option(radio, 2).performClick();
        // Filtering to A and C keeps the chosen "C", and two options fit in a single table row.
        radio.setFilteredOptions(Arrays.asList("A", "C"), false, false, 0, false, 0);
        assertEquals(1, ((TableLayout) radio.findViewById(R.id.table_main)).getChildCount());
        assertEquals("C", radio.getAnswer());
        // An empty list with the second flag set hides the control. setVisibility(true) then keeps
        // it hidden until fromFilterFunction is set.
        radio.setFilteredOptions(new ArrayList<String>(), true, false, 0, false, 0);
        assertFalse(radio.isVisible());
        radio.setVisibility(true);
        assertFalse(radio.isVisible());
        radio.fromFilterFunction = true;
        radio.setVisibility(true);
        assertTrue(radio.isVisible());

        DropDownWithText2 dropDown = show(new DropDownWithText2(question("{questionId:114,options:['Red','Blue']}"), host, false));
        dropDown.setAnswer("Blue");
        // Filtering leaves an answer that is no longer offered in place until clearIfInvalid()
        // removes it; options then holds only the filtered entries.
        dropDown.setFilteredOptions(Collections.singletonList("Red"), true, false, 0, false, 0);
        assertEquals("Blue", dropDown.getAnswer());
        dropDown.clearIfInvalid();
        assertEquals("", dropDown.getAnswer());
        assertNotNull(dropDown.options);
        assertEquals(Collections.singletonList("Red"), dropDown.options);

        // A text-search drop-down takes its options from the "^@^" entry, and filtering replaces them.
        DropDownWithText2 search = show(new DropDownWithText2(question("{questionId:116,templateType:16,options:['q^@^k^@^Red|@*Blue']}"), host, false));
        // Trace: 'q^@^k^@^Red|@*Blue' yields Red and Blue, the text after the second "^@^" split
        // on "|@*".
        assertEquals(Arrays.asList("Red", "Blue"), search.options);
        search.setFilteredOptions(Collections.singletonList("Blue"), false, false, 0, false, 0);
        assertEquals(Collections.singletonList("Blue"), search.options);
    }
}
