/*
 * Turns the question's options into a multi-select answer and back. A click looks the option up in
 * ckbs by the index held in its view's tag and flips it through select, which applies the
 * check-all and unique rules. The click then reports the change and, for a type-1 question outside
 * a sub-form, saves it at once. getAnswer joins the ticked options into the stored string and
 * setAnswer rebuilds the ticks from it, while validate and isOtherOptionSelectedButOtherBoxEmpty
 * read the same ticks.
 */
package com.galrenor.library.customcontrols;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galrenor.library.R;
import com.galrenor.library.manager.ThemeManager;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.manager.daomodels.SurveyMasterTable;
import com.galrenor.library.model.Ckb;
import com.galrenor.library.utils.GalreNorUtil;
import com.galrenor.library.utils.SurveySession;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Base of the checkbox questions: ckbs holds the options in order (id = index, which is also the
 * option view's tag). A check-all option selects the others, a unique option stands alone, and
 * with template 6 the last option is Other with a text box.
 */
public abstract class CheckBoxBase extends AllCheckBaseControl implements View.OnClickListener {

    List<Ckb> ckbs = new ArrayList<>();
    Drawable coloredDrawableOff, coloredDrawableOn;

    CheckBoxBase(QuestionTable question, boolean isType1, Context context) {
        super(question, isType1);
        setContext(context);
        // Only template 6 has an Other option, which the base class's option list and mandatory
        // check then treat as needing text.
        withOther = question.getTemplateType() == 6;
    }

    /**
     * Both drawables take theme 1's body icon colour; select paints an option's image with
     * whichever of these fields is held when it runs.
     */
    void setDrawableForTheme1() {
        String color = ThemeManager.getInstance().getTheme1().getBodyIconColor();
        coloredDrawableOff = GalreNorUtil.getDrawableFromColor(color, R.drawable.ic_ckb_off2);
        coloredDrawableOn = GalreNorUtil.getDrawableFromColor(color, R.drawable.ic_ckb_on2);
    }

    @Override
    public void onClick(View v) {
        // The tag is the option's index, so the tag "2" picks the third Ckb; a tag that is not a
        // number throws NumberFormatException.
        Ckb ckb = ckbs.get(Integer.parseInt(v.getTag().toString()));
        select(ckb, !ckb.isSelected(), true);
        onValueChanged();
        SurveyMasterTable surveyMasterTable = SurveySession.instance().getSurveyMasterTable();
        // A type-1 question outside a sub-form writes each click straight away; otherwise nothing
        // is written here.
        if (surveyMasterTable != null && !surveyMasterTable.isSubForm() && isType1)
            saveToDatabase();
    }

    /**
     * Rules: selecting check-all selects every option but the unique ones; selecting a unique
     * option clears and disables the rest; deselecting any option clears check-all; deselecting a
     * unique option enables the rest again.
     */
    private void select(Ckb ckb, boolean selected, boolean applyRules) {
        // The image is looked up by the Ckb's id inside its own view; an option with no such image
        // still changes state.
        ImageView img = ckb.getView().findViewById(ckb.getId());
        if (img != null) img.setBackground(selected ? coloredDrawableOn : coloredDrawableOff);
        ckb.setSelected(selected);
        EditText otherBox = ckb.getOtherBox();
        if (otherBox != null) {
            otherBox.setVisibility(selected ? View.VISIBLE : View.GONE);
            // Clearing the text on untick means ticking Other again starts from an empty box.
            if (!selected) otherBox.setText("");
        }
        // The rule branches below call select with false, so one click applies the rules once and
        // they never recurse into each other.
        if (!applyRules) return;
        List<String> uniqueOptions = question.getUniqueOptions();
        if (!selected) {
            for (Ckb current : ckbs) {
                if (current.isSelected() && question.getCheckAllOptions().equals(current.getText()))
                    select(current, false, false);
                // The test is on the unticked option, not on current: unticking a unique option
                // enables every option again, since ticking it disabled them.
                if (uniqueOptions.contains(ckb.getText())) current.setCheckboxEnabled(true);
            }
        } else if (question.getCheckAllOptions().equals(ckb.getText())) {
            for (Ckb current : ckbs) {
                // Example: with options A, B, All and None, None being unique, ticking All ticks
                // A, B and All and unticks None.
                boolean value = !uniqueOptions.contains(current.getText());
                if (current.isSelected() != value) select(current, value, false);
            }
        } else if (uniqueOptions.contains(ckb.getText())) {
            for (Ckb current : ckbs) {
                // Only the ticked unique option stays enabled and ticked; ticking None unticks and
                // disables A, B and All.
                boolean value = current == ckb;
                current.setCheckboxEnabled(value);
                if (current.isSelected() != value) select(current, value, false);
            }
        }
    }

    /**
     * The selected options joined by "|@*"; Other as "Other<OTH>text".
     */
    @Override
    public String getAnswer() {
        List<String> selected = new ArrayList<>();
        for (Ckb ckb : ckbs) {
            if (!ckb.isSelected()) continue;
            // Example: A and Other ticked with "bus" typed give "A|@*Other<OTH>bus"; an empty box
            // gives "Other<OTH>", which the mandatory check rejects.
            selected.add(ckb.getOtherBox() != null ? ckb.getText() + "<OTH>" + ckb.getOtherBox().getText() : ckb.getText());
        }
        return TextUtils.join("|@*", selected);
    }

    /**
     * Shows the answer ("|@#" also separates); null or empty clears every option.
     */
    @Override
    public void setAnswer(String answer) {
        for (Ckb ckb : ckbs) {
            // Every option is first unticked and enabled, so the answer replaces the previous
            // ticks rather than adding to them.
            select(ckb, false, false);
            ckb.setCheckboxEnabled(true);
        }
        if (!GalreNorUtil.hasValue(answer)) return;
        // "A|@#B" is read as "A|@*B"; a part naming no option is skipped.
        for (String part : answer.replace("|@#", "|@*").split(Pattern.quote("|@*"))) {
            String[] split = part.split("<OTH>", 2);
            for (Ckb ckb : ckbs) {
                if (ckb.getText().equals(split[0])) {
                    // Rules run only for a unique option, so that it disables the others; a stored
                    // check-all is ticked as it stands without re-ticking the rest.
                    select(ckb, true, question.getUniqueOptions().contains(ckb.getText()));
                    // The text is set after select, whose tick shows the box without clearing it.
                    if (split.length > 1 && ckb.getOtherBox() != null) ckb.getOtherBox().setText(split[1]);
                }
            }
        }
    }

    @Override
    public Boolean validate() {
        // An optional question is always valid and loses any earlier error.
        if (!question.getRequired()) {
            setError(null);
            return true;
        }
        return validateMandatoryQuestionWithOtherBox(getAnswer());
    }

    @Override
    public boolean isOtherOptionSelectedButOtherBoxEmpty() {
        // True as soon as one ticked option with a text box holds text that fails
        // GalreNorUtil.hasValue.
        for (Ckb ckb : ckbs) {
            if (ckb.isSelected() && ckb.getOtherBox() != null && !GalreNorUtil.hasValue(ckb.getOtherBox().getText().toString()))
                return true;
        }
        return false;
    }
}
