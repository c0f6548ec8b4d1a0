/*
 * Builds one table row of a checkbox grid: one cell per option is appended to the supplied
 * TableRow, followed by a blank view, and each cell's Ckb entry in ckbs is indexed by the option's
 * position. Clicks toggle an entry through setSelected, which applies the question's check-all and
 * unique-option rules and changes other options through the rule-free overload. With withOther
 * set, the last cell is an edit box whose text both selects that option and supplies its answer.
 * getAnswer joins the selected labels with "|@*", and setAnswer splits such a string and reselects
 * each part with the rules applied.
 */
package com.galrenor.library.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.galrenor.library.R;
import com.galrenor.library.manager.ThemeManager;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.manager.daomodels.ThemeTwo;
import com.galrenor.library.model.Ckb;
import com.galrenor.library.utils.GalreNorUtil;
import com.galrenor.library.utils.SingleClickListener;
import com.ralvanix.application.TGApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class CheckboxGridRow extends BaseControl {

    /**
     * Entries are kept in option order, and an entry's id equals its index, which
     * setSelected(View) relies on.
     */
    private List<Ckb> ckbs;
    /**
     * The other box; it is set only when withOther is on, for the last cell.
     */
    private EditText edt;
    private final TableRow tableRow;
    private Drawable coloredDrawableOff;
    private Drawable coloredDrawableOn;
    private final Activity activity;
    private final int cellHeight;
    private final int cellWidth;

    public CheckboxGridRow(QuestionTable question, Activity context, TableRow tableRow, int cellWidth, int cellHeight) {
        super(question, false);
        setContext(context);
        setRow(R.layout.row_question_type_checkboxes2);
        this.tableRow = tableRow;
        // Template type 6 turns the last option into a free-text cell.
        this.withOther = question.getTemplateType() == 6;
        activity = context;
        this.cellHeight = cellHeight;
        this.cellWidth = cellWidth;
        initView(context);
        afterInit();
    }

    @Override
    protected void initView(Context context) {
        ckbs = new ArrayList<>();
        List<String> options = question.getOptions();
        ThemeTwo theme2 = ThemeManager.getInstance().getTheme2();

        // Off and on icons tinted with the theme's body icon colour; setSelected swaps between
        // them.
        coloredDrawableOff = GalreNorUtil.getDrawableFromColor(theme2.getBodyIconColor(), R.drawable.ic_ckb_off2);
        coloredDrawableOn = GalreNorUtil.getDrawableFromColor(theme2.getBodyIconColor(), R.drawable.ic_ckb_on2);

        // With no options or no row, nothing is added and ckbs stays empty.
        if (GalreNorUtil.hasValue(options) && tableRow != null) {
            for (String option : options) {
                View view = initCheckboxView(options, option, theme2);
                tableRow.addView(view);
            }
            // A blank view is added after the last cell.
            tableRow.addView(new View(activity.getApplicationContext()));
        }

    }

    private View initCheckboxView(List<String> options, String option, ThemeTwo theme2) {

        View convertView;
        // pos is the first index of this text, so for distinct option texts the id, the tag and
        // the ckbs order match the option list.
        int pos = options.indexOf(option);
        final Ckb ckb = new Ckb();
        ckb.setId(pos);
        ckb.setText(option);
        ckb.setSelected(false);
        if (withOther && pos == options.size() - 1) {
            convertView = View.inflate(TGApplication.getContext(), R.layout.grid_edit_text2, null);
            edt = (EditText) convertView.findViewById(R.id.etOther);
            setEditTextTheme();
            edt.setImeOptions(EditorInfo.IME_ACTION_DONE);

            ckb.setOtherBox(edt);
            edt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Typing selects the other option and clearing the text deselects it, both
                    // with the rules applied.
                    setSelected(ckb, GalreNorUtil.hasValue(editable.toString()), true);
                }
            });

            edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        autoSaveData();
                    }
                }
            });

        } else {
            convertView = View.inflate(TGApplication.getContext(), R.layout.new_checkbox_for_grid, null);
            ImageView img = (ImageView) convertView.findViewById(R.id.img);
            // The image id equals pos, so setSelected finds the icon through
            // findViewById(ckb.getId()).
            img.setId(pos);
            img.setBackground(coloredDrawableOff);
            img.setTag(R.string.tag_option_text, option);
        }
        // setSelected(View) parses this tag back into an index.
        convertView.setTag(pos);
        convertView.setTag(R.string.tag_question_model, question);
        convertView.setOnClickListener(new SingleClickListener() {
            @Override
            public void performClick(View view) {
                setSelected(view);
            }
        });
        ckb.setView(convertView);
        ckbs.add(ckb);

        if (convertView instanceof RelativeLayout) {
            ((RelativeLayout) convertView).setGravity(Gravity.CENTER);
        }
        // Each cell gets the fixed width and height passed to the constructor.
        TableRow.LayoutParams params = new TableRow.LayoutParams(cellWidth, cellHeight);
        convertView.setPadding(3, 3, 3, 4);
        if (Build.VERSION.SDK_INT > 16)
            convertView.setPaddingRelative(3, 3, 3, 4);
        convertView.setLayoutParams(params);
        return convertView;
    }


    @Override
    public Boolean validate() {
        // Passes when the question is optional or the answer holds at least one option or other
        // text.
        return !question.getRequired() || GalreNorUtil.hasValue(getAnswer());
    }

    private void setSelected(View v) {
        // The tag is the option index set in initCheckboxView; the click flips that option's
        // state.
        int pos = Integer.parseInt(v.getTag().toString());
        Ckb selectedCkb = ckbs.get(pos);
        setSelected(selectedCkb, !selectedCkb.isSelected(), true);
    }

    /**
     * Rule-free overload, used for options changed as a side effect of a rule, so those changes
     * don't trigger further rules.
     */
    private void setSelected(Ckb ckb, boolean newCheckValue) {
        setSelected(ckb, newCheckValue, false);
    }

    private void setSelected(Ckb ckb, boolean newValue, boolean applyRules) {

        // The null check lets cells without a matching image still record the new state.
        ImageView img = ((ImageView) ckb.getView().findViewById(ckb.getId()));
        if (img != null) {
            img.setBackground(newValue ? coloredDrawableOn : coloredDrawableOff);
        }


        ckb.setSelected(newValue);
        if (!newValue) { // if the option is de-selected

            // Deselecting any option also clears the first selected check-all option: with A, B
            // and All selected, clearing A clears All. Clearing a unique option re-enables every
            // option.
            if (applyRules) {
                //checkAll rule
                for (int i = 0; i < ckbs.size(); i++) {
                    if (ckbs.get(i).isSelected() && question.getCheckAllOptions().equals(ckbs.get(i).getText())) {
                        setSelected(ckbs.get(i), false);
                        break;
                    }
                }

                //uniqueOption rule
                if (question.getUniqueOptions().contains(ckb.getText())) { //if option is unique make others appear/clickable

                    for (int i = 0; i < ckbs.size(); i++) {  //make all other options enabled
                        ckbs.get(i).setCheckboxEnabled(true);
                    }
                }
            }
        } else {//if option is selected
            if (applyRules) {
                // Picking an option that has no other box hides the keyboard for the edit box.
                if (ckb.getOtherBox() == null) {
                    hideKeyboard(edt);
                }
                //checkAll rule
                if (question.getCheckAllOptions().equals(ckb.getText())) { //is a checkAll option

                    // Check-all selects every option not in the unique list and deselects the
                    // unique ones. For example, with options A, B, All and None, where None is
                    // unique, picking All leaves A, B and All selected and None cleared.
                    GalreNorUtil.logD("AllCheckBaseControl newCheckValue: is a CheckAllOption");
                    for (int i = 0; i < ckbs.size(); i++) {
                        Ckb current = ckbs.get(i);
                        boolean newCurrentValue = !question.getUniqueOptions().contains(ckbs.get(i).getText()); //select all other non-unique options
                        if (current.isSelected() != newCurrentValue) {
                            setSelected(current, newCurrentValue);
                        }
                    }
                }
                //uniqueOption rule
                else if (question.getUniqueOptions().contains(ckb.getText())) { //is a unique option
                    // A unique option becomes the only selected and only enabled option; every
                    // other option is deselected and disabled until it is cleared.
                    GalreNorUtil.logD("AllCheckBaseControl newCheckValue: is a Unique Option");
                    for (int i = 0; i < ckbs.size(); i++) {
                        Ckb current = ckbs.get(i);
                        boolean newCurrentValue = ckb.getId().equals(current.getId()); //  this is the only one
                        current.setCheckboxEnabled(newCurrentValue);
                        if (current.isSelected() != newCurrentValue)
                            setSelected(current, newCurrentValue);
                    }
                }
            } //end of if applyRules
        } //end of if else newCheckValue
    }

    @Override
    public String getAnswer() {
        // Labels are collected in option order. With withOther set, the last entry's own flag is
        // skipped, because the edit text alone decides it. Red selected plus other text Blue under
        // the label Other gives Red|@*Other<OTH>Blue; nothing selected gives an empty string.
        List<String> selectedCheckBoxes = new ArrayList<>();
        for (Ckb ckb : ckbs) {
            if (ckb.isSelected()) {
                if (withOther) {
                    if (ckbs.indexOf(ckb) != ckbs.size() - 1) {
                        selectedCheckBoxes.add(ckb.getText());
                    }
                } else {
                    selectedCheckBoxes.add(ckb.getText());
                }
            }
        }
        if (withOther) {
            String otherVal = edt.getText().toString();
            if (GalreNorUtil.hasValue(otherVal)) {
                selectedCheckBoxes.add(ckbs.get(ckbs.size() - 1).getText() + "<OTH>" + otherVal);
            }
        }
        return TextUtils.join("|@*", selectedCheckBoxes);
    }

    @Override
    public void setAnswer(String answer) {
        GalreNorUtil.logD("CheckboxGridRow setAnswer: "+answer);
        // A null answer changes nothing, so current selections stay as they are.
        if (answer != null) {
            // "|@#" is accepted as an alternate separator and normalised to "|@*".
            if (answer.contains("|@#")) {
                answer = answer.replace("|@#", "|@*");
            }
            // Pattern.quote is needed because | and * are regex metacharacters in split.
            List<String> ans = Arrays.asList(answer.split(Pattern.quote("|@*")));
            for (String option : ans) {
                // Each part is applied with the rules on, so a stored unique option again disables
                // the others.
                checkOtherTextPrefix(option);
            }
        }
    }

    private void setEditTextTheme() {
        ThemeTwo theme2 = ThemeManager.getInstance().getTheme2();
        // The theme is applied only when theme2 and its default theme exist.
        if (theme2 != null && theme2.getDefaultTheme() != null) {
            setEditTextTheme(edt, theme2.getBodyIconColor());
            edt.setTextColor(GalreNorUtil.getColorFromString(theme2.getInputTextColor()));
            edt.setPadding(5, 5, 5, 5);
        }
    }


    /**
     * Selects the option that a part names, leaving it selected when an earlier part (such as the
     * check-all option) already selected it.
     */
    private void checkOtherTextPrefix(String ans) {
        for (Ckb ckb : ckbs) {
            // For a part such as Other<OTH>Blue, the label before the marker picks the option and
            // the rest fills the edit box. Setting that text fires the text watcher, which selects
            // the same option again.
            if (ans.contains("<OTH>")) {
                String[] split = ans.split("<OTH>");
                if (ckb.getText().equals(split[0])) {
                    setSelected(ckb, true, true);
                    edt.setText(split[1]);
                }
            } //end of if for ans.contains
            else {
                if (ans.equals(ckb.getText())) {
                    setSelected(ckb, true, true);
                }
            }
        }

    }

    @Override
    public void showError() {

    }

    @Override
    public void clear() {
        super.clear();
    }
}
