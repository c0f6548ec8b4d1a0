/*
 * Shared behaviour of the drop-down question controls: the option list, a dialog of selectable
 * rows, an optional Other text box, and conversion between screen state and a stored answer
 * string. setOptions fills options, and createRow turns each option into a tappable row plus an
 * NRadioModel in radios. A tap flows through onClick and setCheckedPill into
 * selectValueFromDropDown, which writes the text field and closes the dialog. selectedValueIndex
 * is the shared selection state: the dialog reads it from a view tag, setCheckedPill and setAnswer
 * write it, and -1 means nothing is chosen.
 */
package com.galrenor.library.customcontrols;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrenor.library.R;
import com.galrenor.library.customlistener.PopupListener;
import com.galrenor.library.manager.DatabaseManager;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.manager.daomodels.SurveyMasterTable;
import com.galrenor.library.model.NRadioModel;
import com.galrenor.library.res.Labels;
import com.galrenor.library.utils.DebouncedOnClickListener;
import com.galrenor.library.utils.GalreNorUtil;
import com.galrenor.library.utils.SurveySession;
import com.ralvanix.application.TGApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public abstract class DropDownBase extends BaseControl implements View.OnClickListener, PopupListener, View.OnTouchListener {

    AutoCompleteTextView txtDropDown;
    EditText etOther;
    RelativeLayout relInfo;
    /**
     * View tagged with the question model
     */
    View questionView;

    /**
     * Options to be shown
     */
    List<String> options = new ArrayList<>();
    /**
     * List which keeps the bindable list of radio option
     */
    List<NRadioModel> radios;
    /**
     * Text of the option last highlighted in the dialog; createRow and setCheckedPill set it, and
     * the dialog's clear button resets it to an empty string.
     */
    String selectedValue;
    /**
     * The single options dialog; customAnswerDialog will not build another one while this one is
     * showing.
     */
    Dialog dialogDropdownItems;
    View relDropdown;
    View imgDropDown;
    /**
     * Position of the chosen option in options, or -1 when nothing is chosen; it is copied into a
     * view's tag before the dialog opens and decides whether the Other box shows.
     */
    int selectedValueIndex = -1;
    /**
     * When set, setOptions uses the filtered list, a row tap skips auto-next, and toggleOtherBox
     * swaps the drop-down for the Other box.
     */
    boolean insideGrid = false;
    ImageView btnClearForGrid;
    /**
     * A row built by createRow is visible when allOptionsVisible is set or its text is in this
     * list.
     */
    private List<String> filteredOptions = new ArrayList<>();
    private boolean allOptionsVisible = true;

    /**
     * Base and one common constructor for all subclasses
     *
     * @param question   : question model
     * @param isType1   : flag indicating if the question is type 1
     * @param isWithOther : flag indicating if the question needs Other support
     */
    DropDownBase(QuestionTable question, boolean isType1, boolean isWithOther) {
        super(question, isType1);
        this.isType1 = isType1;
        withOther = isWithOther;
        radios = new ArrayList<>();
        // A detached view that only carries the question model as a tag.
        questionView = new View(TGApplication.getContext());
        questionView.setTag(R.string.tag_question_model, this.question);
    }

    /**
     * Opens the options dialog
     *
     * @param view : corresponding view is shown on screen
     */
    void openDropDown(final View view) {
        // hide the auto next counter if visible
        cancelAutoNext();

        // If type 1 that hide the keyboard
        if (isType1)
            hideKeyboard(view);
        // customAnswerDialog parses this tag as the index to pre-select, so it must hold
        // selectedValueIndex before the call.
        view.setTag(selectedValueIndex);
        customAnswerDialog(view);
    }

    /**
     * Options related manipulations
     */
    void setOptions() {
        // Template types 16 and 17 take their options from the filtered list, as grid controls do.
        boolean isTextSearch = question.getTemplateType() == 16 || question.getTemplateType() == 17;
        List<String> specialOptionList = question.getFilteredOptionsList(question.getQuestionId());
        if ((insideGrid || isTextSearch) && !specialOptionList.isEmpty()) {
            // pick from the filtered options list
            String[] parts = specialOptionList.get(0).split("\\^@\\^");
            // The first entry is split on the literal ^@^, and its third field holds the options
            // joined by |@*; for example a^@^b^@^Red|@*Blue gives Red and Blue. With fewer than
            // three fields the current options are kept.
            if (parts.length >= 3) {
                options = new ArrayList<>(Arrays.asList(parts[2].split(Pattern.quote("|@*"))));
                question.forceUpdateOptionList(options);
            }
        } else {
            // default options list
            options = optionsRelatedManipulations(withOther);
        }

    }

    @Override
    public Boolean validate() {
        // Clear if invalid
        clearIfInvalid();
        // The answer is read only after clearIfInvalid has had its chance to empty the field;
        // optional questions then pass at once and any shown error is removed.
        String value = getAnswer();
        // Not a mandatory question return true
        if (!question.getRequired()) {
            setError(null);
            return true;
        }
        return validateMandatoryQuestionWithOtherBox(value);
    }

    @Override
    public String getAnswer() {
        // Starts from the drop-down text, or an empty string when the text field has not been
        // bound.
        String value = "";
        if (txtDropDown != null) {
            value = txtDropDown.getText().toString();
        }

        // For info field type 11, typed text that is not one of the question's options counts as
        // no answer and is also wiped from the field, so this getter can change the view.
        if (question.getInfoFieldType() == 11 && !question.getOptions().contains(value)) {
            value = "";
            if (txtDropDown != null && GalreNorUtil.hasValue(txtDropDown.getText().toString())) {
                txtDropDown.setText("");
            }
        }
        // Without Other support the drop-down text alone is the answer.
        if (!withOther)
            return value;
        // The Other text is joined only while its box is visible, and etOther must be bound
        // whenever withOther is set. For example, Other and bike give Other<OTH>bike, and an
        // optional question with an empty box gives Other<OTH>.
        if (etOther.getVisibility() == View.VISIBLE) {
            String otherText = etOther.getText().toString();
            // If mandatory question and text field is empty then the value is only the drop down value (the answer will be invalid for a mandatory question)
            if (question.getRequired() && !GalreNorUtil.hasValue(otherText)) {
                value = txtDropDown.getText().toString();
            } else {
                // value is drop down value + <OTH> + other box value
                value = txtDropDown.getText().toString() + "<OTH>" + otherText;
            }
        }
        return value;
    }

    @Override
    public void clear() {
        // Hides and empties the Other box before the text is cleared, then notifies listeners
        // once.
        super.clear();
        if (withOther && etOther != null) toggleOtherBox(false);
        txtDropDown.setText("");
        onValueChanged();
    }

    @Override
    public void showError() {
        // Only type 1 controls show the message here; the label is hidden when the question has no
        // error message.
        if (!isType1) return;
        txtValidationMessage.setText(question.getErrorMessage());
        txtValidationMessage.setVisibility((GalreNorUtil.hasValue(question.getErrorMessage())) ? View.VISIBLE : View.GONE);
    }

    synchronized void customAnswerDialog(final View view) {
        // A second tap while the dialog is open is ignored, so only one dialog and one set of rows
        // exists at a time.
        if (dialogDropdownItems != null && dialogDropdownItems.isShowing())
            return;
        LayoutInflater inflater = LayoutInflater.from(TGApplication.getContext());
        View layout = inflater.inflate(R.layout.dialog_question_type_dropdown2, null);
        final LinearLayout linearLayoutRowOptionsDynamic = layout.findViewById(R.id.linDropdown);
        // With no options nothing is built and no dialog appears.
        if (GalreNorUtil.hasValue(options)) {
            final Button ok = layout.findViewById(R.id.btnOk);
            final Button clear = layout.findViewById(R.id.btnClear);
            ok.setText(Labels.instance().getOk());
            clear.setText(Labels.instance().getClear());

            // withOther controls get a fresh question-tagged carrier view on every open.
            if (withOther) {
                questionView = new View(TGApplication.getContext());
                questionView.setTag(R.string.tag_question_model, question);
            }
            clear.setOnClickListener(new DebouncedOnClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Clearing resets the selection and every row's flag; with Other support the
                    // box is hidden and the dialog closed here, otherwise selectValueFromDropDown
                    // writes the empty text and closes it.
                    selectedValue = "";
                    selectedValueIndex = -1;
                    for (NRadioModel n : radios) {
                        n.setSelected(false);
                    }
                    if (withOther) {
                        toggleOtherBox(false);
                        txtDropDown.setText(selectedValue);
                        txtDropDown.dismissDropDown();
                        dialogDropdownItems.dismiss();
                    } else selectValueFromDropDown();
                    onValueChanged();
                }
            });
            ok.setOnClickListener(new DebouncedOnClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    selectValueFromDropDown();
                }
            });
            // The index to highlight comes from the tag the caller set; radios is emptied first
            // because createRow appends a fresh model for every option.
            int selectedIndex = Integer.parseInt(String.valueOf(view.getTag()));
            radios.clear();
            createRow(linearLayoutRowOptionsDynamic, selectedIndex);

            // Dialog without title bar
            dialogDropdownItems = new Dialog(context);
            // The title feature must be requested before setContentView, or the window rejects it.
            dialogDropdownItems.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Only the inflated layout's own background shows.
            dialogDropdownItems.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogDropdownItems.setContentView(layout);
            show(dialogDropdownItems);
        }
    }

    private void selectValueFromDropDown() {
        // The Other box opens only when the selection is the last option; for example, with four
        // options index 3 shows it and index 1 hides and empties it.
        if (withOther) toggleOtherBox(selectedValue != null && (selectedValueIndex == options.size() - 1));
        // A null selection leaves the text untouched, but the dialog still closes.
        if (selectedValue != null)
            txtDropDown.setText(selectedValue);
        txtDropDown.dismissDropDown();
        if (dialogDropdownItems != null)
            dialogDropdownItems.dismiss();
    }

    /**
     * Check if text search is required or not
     */
    void checkTextSearchFeature() {
        if (txtDropDown == null) return;
        // Info field type 11 and auto-complete questions accept typing and get suggestions from
        // the question's options; every other question only opens the dialog.
        if (question.getInfoFieldType() == 11 || question.getAutoComplete()) {
            // the field is editable, so users can type the text manually
            // or pick an option from the auto complete suggestions
            txtDropDown.setInputType(InputType.TYPE_CLASS_TEXT);
            txtDropDown.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // Returning false lets the editor's default action still run after the
                    // keyboard is hidden.
                    hideKeyboard(view);
                    return false;
                }
            });
            // set the filtering auto complete features
            setAutoComplete(txtDropDown, true, question.getOptions());
        } else {
            // the field is not focusable and not typeable,
            // only the drop down selection is allowed
            txtDropDown.setFocusable(false);
            // show only the drop down list and not the keyboard
            txtDropDown.setInputType(InputType.TYPE_NULL);
            // Tapping the read-only field copies the current selection into the tag that the
            // dialog reads.
            txtDropDown.setOnClickListener(new DebouncedOnClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    v.setTag(selectedValueIndex);
                    openDropDown(v);
                }
            });
        }
    }

    /**
     * Create the row for the options provided
     *
     * @param layout     : the linear layout in which the option is going to be added
     * @param checkedValue : the selected item to be check otherwise -1
     */
    void createRow(final LinearLayout layout, int checkedValue) {
        // Each option gets one inflated row and one NRadioModel whose id equals its position, so
        // ids, row tags and radios indices all line up.
        for (int i = 0; i < options.size(); i++) {

            String text = options.get(i);

            View view = View
                    .inflate(TGApplication.getContext(), R.layout.custom_dropdown_row, null);
            // get and set the option text
            ((TextView) view.findViewById(R.id.txt)).setText(text);
            // onClick reads this tag back as the index; the second tag keeps the option text.
            view.setTag(i);
            view.setTag(R.string.tag_option_text, text);
            view.setOnClickListener(this);

            NRadioModel model = new NRadioModel();
            model.setId(i);
            model.setText(text);
            model.setSelected(false);
            model.setView(view);
            GalreNorUtil.logD("DropDownBase createRow: " + text + " -> " + allOptionsVisible + " || " + filteredOptions.contains(text));
            model.setVisible(allOptionsVisible || filteredOptions.contains(text));
            GalreNorUtil.logD("selectedItemIndex-->>" + checkedValue);
            GalreNorUtil.logD("index-->>" + i);
            // Only the row whose id matches checkedValue is highlighted and becomes selectedValue;
            // -1 matches no row because ids start at 0.
            if (GalreNorUtil.hasValue(checkedValue) && (checkedValue == model.getId())) {
                view.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
                model.setSelected(true);
                selectedValue = model.getText();
            }
            radios.add(model);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            layout.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        // The row's tag is its index; auto-next is skipped inside grids and otherwise decided by
        // shouldPerformAutoNextForQuestionWithOptions on the new answer.
        setCheckedPill(Integer.parseInt(v.getTag().toString()));
        if (!insideGrid && shouldPerformAutoNextForQuestionWithOptions(getAnswer())) {
            performAutoNext();
        }
    }

    /**
     * Functional Function to manage the selection and un selection of the option
     *
     * @param selectedIndex the index of the value selected
     */
    void setCheckedPill(int selectedIndex) {
        // remove the auto next if visible
        cancelAutoNext();
        // The answer before the change is kept to decide later whether listeners must be notified.
        String oldAnswer = getAnswer();
        // Every row is reset to white and unselected, then the row with the matching id is
        // highlighted; indexOf yields the same value as the id because createRow adds models in
        // order.
        for (NRadioModel n : radios) {
            Integer valueId = n.getId();
            n.getView().setBackgroundColor(context.getResources().getColor(R.color.white));
            n.setSelected(false);
            if (selectedIndex == valueId) {
                n.getView().setBackgroundColor(context.getResources().getColor(R.color.light_grey));
                n.setSelected(true);
                selectedValue = n.getText();
                selectedValueIndex = radios.indexOf(n);
                GalreNorUtil.logD("selectedIndex-->>" + selectedValueIndex);
            }
        }

        // Notify the data lookup when the field is edited outside of initialisation
        if (!fromInit && question.getDataLookup()) {
            dataLookupFieldEdited();
        }

        // selectValueFromDropDown writes the text, toggles the Other box and closes the dialog
        // before the answer is compared and saved.
        selectValueFromDropDown();
        // onValueChanged fires only when the new selection differs from the previous answer, so
        // picking the same plain option again is silent.
        if (!oldAnswer.equals(selectedValue)) onValueChanged();
        SurveyMasterTable surveyMasterTable =
                SurveySession.instance().getSurveyMasterTable();
        // Type 1 controls outside sub-forms store the answer at once; a failed insert is only
        // logged, and the selection stays on screen.
        if (surveyMasterTable != null && !surveyMasterTable.isSubForm()) {
            if (isType1) {
                GalreNorUtil.logD("drop down anser" + getAnswer());
                try {
                    DatabaseManager.getInstance().insertAnswerIntoDatabase(question
                                    .getQuestionId(), getAnswer(), null,
                            SurveySession.instance().getSurveyAnswerMaster(),
                            SurveySession.instance().getFormNo(),
                            SurveySession.instance().getFormId());
                } catch (SQLException e) {
                    GalreNorUtil.logE("", e);
                }
            }
        }
    }

    @Override
    public void setValueFromDatabase() {
        GalreNorUtil.logD("DropDownBase setValueFromDatabase");
        // Type 2 controls run the cascading check before the stored value is loaded.
        if (!isType1) checkForCascadingFeature(false);
        super.setValueFromDatabase();
    }

    @Override
    public void setAnswer(String answer) {
        GalreNorUtil.logD("DropDownBase setAnswer() called with: answer = [" + answer + "]" + options);
        // A null answer is treated as blank.
        answer = (answer == null) ? "" : answer;
        if (GalreNorUtil.hasValue(answer)) {
            if (withOther) {
                // A stored Other answer selects the last option and splits on the marker:
                // Other<OTH>bike puts bike in the box and Other in the field, while Other<OTH>
                // leaves the box empty. If the part before the marker is not an option, the field
                // and index are cleared but the box stays open.
                if (answer.contains("<OTH>")) {
                    selectedValueIndex = options.size() - 1;
                    String[] parts = answer.split("<OTH>");
                    if (etOther != null) {
                        etOther.setText(parts.length > 1 ? parts[1] : "");
                        toggleOtherBox(true);
                    }
                    if (options.contains(parts[0])) {
                        txtDropDown.setText(parts[0]);
                        txtDropDown.dismissDropDown();
                    } else {
                        txtDropDown.setText("");
                        selectedValueIndex = -1;
                    }
                } else {
                    // A linear scan sets the index, and with duplicate options the last match
                    // wins; an answer that is not among the options empties the field and resets
                    // the index to -1.
                    for (int counter = 0; counter < options.size(); counter++)
                        if (answer.equals(options.get(counter)))
                            selectedValueIndex = counter;
                    if (options.contains(answer)) {
                        txtDropDown.setText(answer);
                        txtDropDown.dismissDropDown();
                    } else {
                        txtDropDown.setText("");
                        selectedValueIndex = -1;
                    }
                }
            } else {
                // The same matching as above, without any Other handling.
                for (int counter = 0; counter < options.size(); counter++)
                    if (answer.equals(options.get(counter)))
                        selectedValueIndex = counter;
                if (options.contains(answer)) {
                    txtDropDown.setText(answer);
                    txtDropDown.dismissDropDown();
                } else {
                    txtDropDown.setText("");
                    selectedValueIndex = -1;
                }
            }
        } else {
            // Answer Blank
            txtDropDown.setText("");
            selectedValueIndex = -1;
            // Blank answers also hide and empty the Other box.
            toggleOtherBox(false);
        }
        // Listeners are notified on every call, even when the value is unchanged.
        onValueChanged();
    }

    @Override
    public void dismissPopup() {
        // Closes the dialog only if it exists and is showing.
        if (dialogDropdownItems != null && dialogDropdownItems.isShowing())
            dialogDropdownItems.dismiss();
    }

    @Override
    public void setVisibility(boolean visibility) {
        // Two independent flags feed visibility, one for skip conditions and one for option
        // forwarding. fromFilterFunction routes a single call to the forwarding flag and is reset
        // at once, and the control shows only when both flags are true.
        if (!fromFilterFunction)
            isQuestionVisibleAfterSkipConditions = visibility;
        else {
            isQuestionVisibleAfterOptionForwarding = visibility;
            fromFilterFunction = false;
        }
        super.setVisibility(isQuestionVisibleAfterOptionForwarding && isQuestionVisibleAfterSkipConditions);
    }

    /**
     * Listener Implementation to listen to the selected item from the drop down
     *
     * @param item : selected item
     */
    public void onAutoCompleteItemSelected(String item) {
        setAnswer(item);
        // The Other choice is recognised by matching the question's last option text; choosing it
        // opens the box and skips auto-next so the user can type.
        boolean isOtherSelected = question.getLastOptionText().equals(item);
        if (withOther) this.toggleOtherBox(isOtherSelected);
        onValueChanged();
        if (!withOther || !isOtherSelected) performAutoNext();
    }

    /**
     * Listens to the filtered list of options
     *
     * @param filteredOptions : filtered -> visible options
     */
    public void onOptionsFiltered(List<String> filteredOptions) {
        if (txtDropDown == null) return;
        // Only the suggestion list is narrowed; options and the dialog rows are untouched.
        setAutoComplete(txtDropDown, true, filteredOptions);
    }

    /**
     * Function to filter the options
     *
     * @param filteredOptions : list of the visible options
     */
    public void setOptionsFiltered(List<String> filteredOptions) {
        // Replaces the contents of the current options list in place rather than keeping the
        // passed list, and the next dialog open builds its rows from the new contents.
        if (options == null) return;
        options.clear();
        options.addAll(filteredOptions);
    }

    void toggleOtherBox(boolean show) {
        if (etOther != null) {
            etOther.setVisibility(show ? View.VISIBLE : View.GONE);
            // Hiding also empties the box, so old text does not come back when the box is shown
            // again.
            if (!show) etOther.setText("");
        }
        // Inside a grid the drop down gives way to the other box
        if (insideGrid) {
            if (btnClearForGrid != null)
                btnClearForGrid.setVisibility(show ? View.VISIBLE : View.GONE);
            if (relDropdown != null)
                relDropdown.setVisibility(show ? View.GONE : View.VISIBLE);
            if (imgDropDown != null)
                imgDropDown.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * ImageViews with custom themes can not be styled using XML, hence the touch listener applies the click effect and the theme color.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            // Only ImageViews are tinted: a press applies the click-effect color, and a release or
            // cancel restores the theme's icon color when one is set.
            if (view instanceof ImageView) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ImageView imageView = (ImageView) view;
                        imageView.getBackground().setColorFilter(getResources().getColor(R.color.info_click_effect), PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        imageView = (ImageView) view;
                        if (GalreNorUtil.hasValue(getTheme().getBodyIconColor()))
                            imageView.getBackground().setColorFilter(Color.parseColor(getTheme().getBodyIconColor()), PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                }
            }
        }catch (Exception ex){
            // Any failure while tinting is logged with the question text, so the touch still goes
            // through.
            GalreNorUtil.logE("Question: " + question.getQuestionText(), ex);
        }
        // Returning false leaves the event unconsumed, so the views' click listeners still fire.
        return false;
    }
}
