/*
 * Shared behaviour for single-choice radio question controls. Subclasses build one view per option
 * and record each in the radios list as an NRadioModel holding its id, text, selection flag, view
 * and optional other box. A click on an option view becomes a model id in onClick and goes to
 * setCheckedPill. setCheckedPill walks every model through checkImageAndEditView and
 * setOptionSelected to update icons and other boxes, then reports the change. getAnswer and
 * setAnswer convert between that selection and a stored string of the form text or text<OTH>other
 * text. The subclass must assign radios before getAnswer, getSelectedRadio or setCheckedPill is
 * called.
 */
package com.galrenor.library.customcontrols;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galrenor.library.R;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.manager.daomodels.SurveyMasterTable;
import com.galrenor.library.manager.daomodels.ThemeTwo;
import com.galrenor.library.model.NRadioModel;
import com.galrenor.library.utils.GalreNorUtil;
import com.galrenor.library.utils.SurveySession;
import com.ralvanix.application.TGApplication;

import java.util.List;

/**
 * Base class for all Radio buttons questions
 * not a question type.
 */
public abstract class RadioBase extends BaseControl implements View.OnClickListener {

    /**
     * Tinted on and off icons that setOptionSelected applies to radio circles and media checks;
     * they stay null if setDrawable fails and no subclass assigns them.
     */
    Drawable coloredDrawableOn, coloredDrawableOff;
    /**
     * One model per rendered option, in display order; the last position is where the other box is
     * looked for when the question has an other box but not multiple text.
     */
    List<NRadioModel> radios;
	/**
	 * True for grid rows: it turns off auto-next in onClick and, when isType1 is false, keeps the
	 * other box shown through forceSelect.
	 */
	final boolean isGrid;
    private boolean is10InchTab ;

    RadioBase(QuestionTable question, Context context, boolean isType1, boolean isGrid) {
        super(question, isType1);
        this.setContext(context);
        this.isGrid = isGrid;
        // True only when the screen size bits of the configuration equal XLARGE; read through
        // is10InchTab to choose paddings and margins.
        is10InchTab = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;

        // True for template type 4, otherwise only when the answer type code is 8; subclasses may
        // overwrite it.
        withOther = question.getTemplateType() == 4
                || (question.getTemplateType() != 4 && question.getAnswerTypeCodeId() == 8);

        GalreNorUtil.logD("RadioBase RadioBase: [" + question.getQuestionText() + "] withOther " + withOther);

        setDrawable();

    }

    /**
     * Initialize radio on/off images for regular radio buttons
     */
    public void setDrawable() {
        // Any exception, for example from the theme, is swallowed and leaves both drawables as
        // they were; RadioGridRow and RadioRT2 assign them again while rendering.
        try {
            coloredDrawableOff = GalreNorUtil.getDrawableFromColor(getTheme().getBodyIconColor(), R.drawable.ic_radio_off);
            coloredDrawableOn = GalreNorUtil.getDrawableFromColor(getTheme().getBodyIconColor(), R.drawable.ic_circle_on2);
        } catch (Exception ignored) {

        }

    }

    protected void setTxtRowOption(TextView txtLabel, int paddingTop10Inch, int paddingTopOther) {
        // Extra top padding applies only to labels longer than 25 characters: a 30-character label
        // on a phone gets paddingTopOther, and a 20-character one keeps its padding; the other
        // three sides are reset to 0.
        if (txtLabel.getText() != null && txtLabel.getText().length() > 25) {
            if (is10InchTab())
                txtLabel.setPadding(0, paddingTop10Inch, 0, 0);
            else
                txtLabel.setPadding(0, paddingTopOther, 0, 0);
        }
    }

    /**
     * Splits the row 3 to 7 between label and radio group: the passed params are changed and given
     * to the label, and the radio group gets fresh zero-width params, which are returned.
     */
    private LinearLayout.LayoutParams getLayoutParamsForOptionSizeFour(LinearLayout linRadio, LinearLayout.LayoutParams lp, TextView txtLabel) {
        lp.weight = 3.0f;
        lp.gravity = Gravity.CENTER_VERTICAL;
        txtLabel.setLayoutParams(lp);
        lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 7.0f;
        linRadio.setLayoutParams(lp);
        return lp;
    }

    /**
     * Same as the size-four variant, but with a 4 to 6 split.
     */
    private LinearLayout.LayoutParams getLayoutParamsForOptionSizeThree(LinearLayout linRadio, LinearLayout.LayoutParams lp, TextView txtLabel) {
        lp.weight = 4.0f;
        lp.gravity = Gravity.CENTER_VERTICAL;
        txtLabel.setLayoutParams(lp);
        lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 6.0f;
        linRadio.setLayoutParams(lp);
        return lp;
    }

    protected void initViewForMobile(List<String> optionsList, ThemeTwo theme2) {
        // Removing the old rows first lets this run again without duplicating options; radios is
        // only appended to, so the caller must supply a fresh or cleared list.
        final LinearLayout linRadio = view.findViewById(R.id.linRadio);
        linRadio.removeAllViews();

        if (!GalreNorUtil.hasValue(optionsList))
            return;

        // One params object is shared by every row, so the margin set in the loop applies to all
        // of them.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        for (int i = 0; i < optionsList.size(); i++) {
            final String option = optionsList.get(i);
            View view = View.inflate(TGApplication.getContext(), R.layout.custom_radio_top_label, null);

            ImageView img = (ImageView) view.findViewById(R.id.img);
            // Read-only questions show a filled circle in a fixed colour instead of the themed off
            // icon.
            if(question.getIsReadOnly())
                img.setBackground(GalreNorUtil.getDrawableFromColor("#CCCCCC", R.drawable.ic_radio_on));
            else
                img.setBackground(coloredDrawableOff);

            TextView txtLabel = view.findViewById(R.id.txtLabel);
            txtLabel.setText(option);

            if (theme2 != null)
                txtLabel.setTextColor(GalreNorUtil.getColorFromString(theme2.getBodyTextColor()));

            // Ids are 1-based, and the same value goes to the image id, the view tag and the model
            // id. onClick parses the tag and setOptionSelected finds the circle by the model id,
            // so all three must agree.
            img.setId(i+1);
            img.setTag(R.string.tag_option_text, option);
            view.setTag(i+1);// used for determine the radio button clicked
            view.setTag(R.string.tag_question_model,question);
            view.setOnClickListener(this);

            // creating a model to mange select/unselect radio items
            NRadioModel model = new NRadioModel();
            model.setId(i+1);
            model.setText("" + option);
            model.setSelected(false);
            model.setView(view);// save the corresponding view
            radios.add(model);

            lp.setMargins(0, 0, 0, 10);

            view.setLayoutParams(lp);
            linRadio.addView(view);
        }// end loop

    }

    /**
     * This method gets the view, adds an option to it, style it, create a model to manage the
     * selected state, and adds it to the UI for all Radio buttons question.
     *
     */
    void initRadioButtonView(View view, String option, int index, ThemeTwo theme2, LinearLayout linRadio,
                              LinearLayout.LayoutParams lp) {

        // Requires a non-null theme2 and a RelativeLayout view, or the cast below fails. The index
        // is used as given for both tag and model id, and this method sets no click listener or
        // image id. lp is changed in place: weight 1 and, on phones, a bottom margin of 10.
        TextView txtLabel = view.findViewById(R.id.txtLabel);

        txtLabel.setText(option);
        txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        txtLabel.setTextColor(GalreNorUtil.getColorFromString(theme2.getBodyTextColor()));

        view.setTag(index);
        view.setTag(R.string.tag_question_model,question);

        // creating a model to mange select/unselect radio items
        NRadioModel model = new NRadioModel();
        model.setId(index);
        model.setText(option);
        model.setSelected(false);
        model.setView(view);
        radios.add(model);

        if (!is10InchTab()) {
            lp.setMargins(0, 0, 0, 10);
        }
        lp.weight = 1;
        view.setLayoutParams(lp);
        ((RelativeLayout) view).setGravity(Gravity.CENTER_HORIZONTAL);

        linRadio.addView(view);
    }

    /**
     * This method validates user inputted value.
     *
     */
    @Override
    public Boolean validate() {
        // The answer is read before the required check, so it is logged even for optional
        // questions; an optional question always passes and clears any error.
        String radioValue = getAnswer();
        if (!question.getRequired()) {
            setError(null);
            return true;
        }
        return validateMandatoryQuestionWithOtherBox(radioValue);
    }

    /**
     * This method determines the answer of the question.
     * this method to be called from outside to get the answer instead of getText() method.
     */
    @Override
    public String getAnswer() {
        // Returns the first model that is both selected and visible, or an empty string if there
        // is none. When every option has its own text box, or this is the last option and the
        // question has an other box, the other text follows <OTH>: option Other with text Blue
        // gives Other<OTH>Blue.
        String answer = "";
        for (int i = 0; i < radios.size(); i++) {
            NRadioModel model = radios.get(i);
            int index = radios.indexOf(model);
            if (model.isSelected() && model.isVisible()) {
                if (question.hasMultipleText() || (question.hasOtherBox() && (index == radios.size() - 1))) {
                    answer = model.getText() + "<OTH>" + model.getOtherText();
                } else {
                    answer = model.getText();
                }
                break;
            }
        }
        GalreNorUtil.logD("RadioBase getAnswer: [" + answer + "] for " + question.getQuestionText());
        return answer;
    }

    public NRadioModel getSelectedRadio() {
        // Uses the same selection rule as getAnswer; returns null when nothing is both selected
        // and visible.
        for (int i = 0; i < radios.size(); i++) {
            NRadioModel model = radios.get(i);
            if (model.isSelected() && model.isVisible()) {
                return model;
            }
        }
        return null;
    }

    @Override
    public void setValueFromDatabase() {
        GalreNorUtil.logD("RadioBase setValueFromDatabase");
        // Cascading is checked before the base class loads the stored value, and only for controls
        // built with isType1 false.
        if(!isType1)
            checkForCascadingFeature(false);

        super.setValueFromDatabase();
    }

    /**
     * This method sets an answer to the question.
     * Should be called only when setting data which is fetched from database.
     *
     */
    @Override
    public void setAnswer(String answer) {
        GalreNorUtil.logD("RadioBase setAnswer: [" + answer + "] for " + question.getQuestionText() + " IN " + new Gson().toJson(question.getOptions()));
        int selectedRadioId = -1 ;
        if (GalreNorUtil.hasValue(answer)) {
            // parts[0] is the option text and parts[1], when present, the other text: Red<OTH>Dark
            // gives Red and Dark, and plain Red gives one part.
            String[] parts = answer.split("<OTH>");
            // Nothing is restored when the options have not been rendered yet.
            if (radios == null)// View not loaded
                return;
            for (NRadioModel model : radios) {
                // There is no break, so if two options share a text the later one's id wins; with
                // no match the id stays -1.
                if (model.getText().equals(parts[0]))
                    selectedRadioId = model.getId();
                int index = radios.indexOf(model);
                // Other text goes only to the model whose text matches and which may carry a box
                // under the same rule getAnswer uses.
                if (parts.length > 1 && GalreNorUtil.hasValue(parts[1]) &&
                        ((question.hasMultipleText()) || (question.hasOtherBox() && (index == radios.size() - 1)))) {
                    if (GalreNorUtil.hasValue(parts[0]) && parts[0].equals(model.getText())) {
                        if (model.getOtherBox() != null)
                            model.getOtherBox().setText(parts[1]);
                    }
                }
            }
            // An id of -1 matches no model, so an unmatched answer deselects every option.
            setCheckedPill(selectedRadioId);
        } else if (radios != null) {
            // An empty answer clears the selection the same way.
            setCheckedPill(-1);
        }
    }

    /**
     * Handles a click on any radio option: selects it, saves when needed and moves to the next
     * question automatically if configured.
     */
    @Override
    public void onClick(View v) {
        if (isType1)
            hideKeyboard(v);
        // The tag holds the model id the subclass set while rendering; a view without a numeric
        // tag would throw here.
        int id = Integer.parseInt(v.getTag().toString());/*Get clicked radio button's id*/
        /*Manipulate the radio model*/
        setCheckedPill(id);


        SurveyMasterTable surveyMasterTable = SurveySession.instance().getSurveyMasterTable();
        // The click is saved at once only for isType1 controls outside sub-forms, and only when
        // the session holds a survey.
        if(surveyMasterTable != null && !surveyMasterTable.isSubForm() && isType1)
            saveToDatabase(null);


        // Grid rows never auto-advance; for other controls the answer is read after
        // setCheckedPill, so it reflects this click.
        if(!isGrid) {
            final String answer = getAnswer();
            if (shouldPerformAutoNextForQuestionWithOptions(answer))
                performAutoNext();
        }
    }

    public void setCheckedPill(int id) {
        /*
         * Works on the radio button id instead of the clicked View, so it can also be used when
         * restoring an answer (e.g. moving back or forward).
         */
        for (NRadioModel model : radios) {
            // Every model is visited, not only the clicked one, so the previous selection is
            // cleared and at most one option stays selected.
            checkImageAndEditView(id, model, radios.indexOf(model));
        }

        // Called once after all models are updated, also when setAnswer restores a value.
        onValueChanged();
    }



    /**
     * In this method the logic of manipulation of the UI by auto select/unselect the clicked radio button and also the radio buttons.
     *
     */
    private void checkImageAndEditView(int id, NRadioModel model, int index) {
        // True when this option owns an other box: every option when the question has multiple
        // text, otherwise only the last one when it has an other box.
        boolean checkOtherBox = (question.hasMultipleText() || (question.hasOtherBox() && (index == radios.size() - 1)));
        // Grid rows with isType1 false keep an other option selected on repeated clicks and keep
        // its box shown.
        boolean forceSelect = isGrid && !isType1 && checkOtherBox;
        if(id == model.getId()) {
            // Clicking the selected option again turns it off unless forceSelect is set: with id 2
            // selected, clicking id 2 passes isSelected false.
            setOptionSelected(model, forceSelect || !model.isSelected(), checkOtherBox, forceSelect);
        } else if(model.isSelected()) {
            setOptionSelected(model, false, checkOtherBox, forceSelect);
        }
        // hide the keyboard when the other box of an unselected option still has focus
        if(checkOtherBox && !model.isSelected()) {
            if(model.getOtherBox() != null && model.getOtherBox().hasFocus() && isVisible())
                hideKeyboard(model.getOtherBox());
        }
    }


    /**
     * This method impacts the actual UI for showing pressed state of radios
     */
    void setOptionSelected(NRadioModel model, boolean isSelected, boolean checkOtherBox, boolean forceSelect) {
        GalreNorUtil.logD("RadioBase setSelected: " + model.getText() + " to " + isSelected);
        View view = model.getView();
        // The circle is found by the model id and the media check by the media_check_ tag with the
        // same id; either may be absent, so both are null-checked.
        ImageView img = view.findViewById(model.getId());// main circle of the radio
        ImageView imgMediaCheck  = view.findViewWithTag("media_check_" + model.getId());
        EditText edt = model.getOtherBox();
        if (img != null)
            img.setBackground(isSelected ? coloredDrawableOn : coloredDrawableOff);
        if (imgMediaCheck != null)
            imgMediaCheck.setBackground(isSelected ? coloredDrawableOn : coloredDrawableOff);
        model.setSelected(isSelected);
        // With forceSelect the box stays visible even when the option is deselected.
        boolean visible = checkOtherBox && (isSelected || forceSelect);
        if(edt != null) {
            edt.setVisibility(visible ? View.VISIBLE : View.GONE);
            // Deselecting empties any other text, so selecting the option again starts with an
            // empty box.
            if(!isSelected && GalreNorUtil.hasValue(edt.getText().toString()))
                edt.setText("");
        }

    }

    @Override
    public void clear() {
        super.clear();
    }

    boolean is10InchTab() {
        return is10InchTab;
    }

    @Override
    public void showError() {

    }

    @Override
    public void setVisibility(boolean isVisible) {
        // Visibility has two sources. A call right after the filter function sets the
        // option-forwarding flag and resets fromFilterFunction; any other call sets the
        // skip-condition flag. The control shows only when both are true, so skip conditions true
        // but forwarding false keeps it hidden.
        if(!fromFilterFunction)
            this.isQuestionVisibleAfterSkipConditions = isVisible;
        else {
            this.isQuestionVisibleAfterOptionForwarding = isVisible;
            this.fromFilterFunction = false;
        }
        super.setVisibility(this.isQuestionVisibleAfterOptionForwarding && this.isQuestionVisibleAfterSkipConditions);
    }

    /**
     * RadioRT2 builds its option table here; RadioGridRow builds its cells in initView and leaves
     * this empty.
     */
    @Override
    protected abstract void renderOptions();
}
