/*
 * Renders one question as a row of radio cells inside a TableRow given by the caller, using
 * 0-based option indexes as model ids, cell tags and image ids. When the template type is 4, the
 * last option becomes an other edit box instead of a radio cell. Typing non-empty text there
 * selects it through setCheckedPill, and losing focus triggers autoSaveData. Radio cells select
 * through the inherited onClick; this control is a grid row with isType1 false, so clicks neither
 * save directly nor auto-advance.
 */
package com.galrenor.library.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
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
import com.galrenor.library.model.NRadioModel;
import com.galrenor.library.utils.GalreNorUtil;
import com.ralvanix.application.TGApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of radio buttons rendered inside a grid table row.
 *
 */
public class RadioGridRow extends RadioBase {
    /**
     * Receives the option cells; when it is null no option is rendered.
     */
    private final TableRow tableRow;
    /**
     * The other box of this row, assigned only when an other cell is built; setEditTextTheme reads
     * it.
     */
    private EditText edt;
    private final Activity context;
    private final int cellWidth;
    private final int cellHeight;

    public RadioGridRow(QuestionTable question, Activity context, TableRow tableRow, int cellWidth, int cellHeight) {
        super(question, context, false, true);
        this.setContext(context);
        setRow(R.layout.row_group_grid_table_row2);
        this.tableRow = tableRow;
        this.context = context;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        // Replaces the base rule: here only template type 4 adds an other cell, whatever the
        // answer type.
        withOther = (question.getTemplateType() == 4);
        // The cells are built before afterInit runs.
        initView(context);
        afterInit();
    }


    @Override
    protected void initView(Context context) {

        radios = new ArrayList<>();

        ThemeTwo theme2 = ThemeManager.getInstance().getTheme2();

        // The theme is read without a null check here, and the on icon differs from the one
        // setDrawable loads.
        coloredDrawableOff = GalreNorUtil.getDrawableFromColor(theme2.getBodyIconColor(), R.drawable.ic_radio_off);
        coloredDrawableOn = GalreNorUtil.getDrawableFromColor(theme2.getBodyIconColor(), R.drawable.ic_radio_on);

        final List<String> optionsList = question.getOptions();
        // With no options or no row, radios stays empty and nothing is shown.
        if(!GalreNorUtil.hasValue(optionsList) || tableRow == null)
            return;

        // add option Ui
        for (int i = 0; i < optionsList.size(); i++) {
            View optionView = initRadioButtonView(optionsList, optionsList.get(i), i);
            tableRow.addView(optionView);
        }
    }

    /**
     * This method gets the view, adds an option to it, style it and create a model to manage the
     * selected state
     */
    private View initRadioButtonView(final List<String> optionsList, String option, final int index) {
        // set model
        NRadioModel model = new NRadioModel();
        // The 0-based index is the model id and matches the cell tag and image id set below, so
        // onClick and the TextWatcher select the same model.
        model.setId(index);
        model.setText(option);
        model.setSelected(false);

        View cellView;
        // check for other option
        if (withOther && index == optionsList.size() - 1) {
            cellView = View.inflate(TGApplication.getContext(), R.layout.grid_edit_text2, null);
            edt = cellView.findViewById(R.id.etOther);
            setEditTextTheme();

            edt.setImeOptions(EditorInfo.IME_ACTION_DONE);
            model.setOtherBox(edt);
            edt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text does not select, so the text that setOptionSelected clears on
                    // deselect does not select the option again.
                    if (GalreNorUtil.hasValue(s.toString())) {
                        setCheckedPill(index);
                    }
                }
            });

            edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus saves the typed other text, since grid rows do not save on
                    // click.
                    if (!hasFocus)
                        autoSaveData();
                }
            });

        } else {

            cellView = View.inflate(TGApplication.getContext(), R.layout.new_radio_for_grid, null);
            // only radio button to be set in the else case, the edittext for other selection
            // is to be set above only.

            ImageView img = cellView.findViewById(R.id.img);
            img.setBackground(coloredDrawableOff);
            img.setId(index);
            img.setTag(R.string.tag_option_text, option);
            cellView.setOnClickListener(this);
        }

        cellView.setTag(index);
        cellView.setTag(R.string.tag_question_model, question);
        model.setView(cellView);
        radios.add(model);

        if (cellView instanceof RelativeLayout)
            ((RelativeLayout) cellView).setGravity(Gravity.CENTER);

        // set layout params
        TableRow.LayoutParams lp = new TableRow.LayoutParams(cellWidth, cellHeight, 1.0f);

        final int paddingStartEnd = 3;
        final int paddingTop = 3;

        cellView.setPadding(3, 3, 3, 4);
        // Relative padding is set only above API 16; the plain setPadding call above covers older
        // versions with the same values.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            cellView.setPaddingRelative(paddingStartEnd, paddingTop, paddingStartEnd, 4);
        }

        // the caller adds the view to the row
        cellView.setLayoutParams(lp);

        return cellView;
    }


    /**
     * This method sets the theme for the {@link EditText}  controls
     */
    private void setEditTextTheme() {
        ThemeTwo theme2 = ThemeManager.getInstance().getTheme2();
        // The edit box is themed only when a theme with a default theme is present; it uses the
        // edt field assigned just before the call.
        if (theme2 != null && theme2.getDefaultTheme() != null) {

            setEditTextTheme(edt, theme2.getBodyIconColor());
            edt.setTextColor(GalreNorUtil.getColorFromString(theme2.getInputTextColor()));
            edt.setPadding(5, 5, 5, 5);
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                edt.setPaddingRelative(5, 5, 5, 5);
            }
        }
    }


    /**
     * Cells are created in initView, so there is nothing to re-render here.
     */
    @Override
    protected void renderOptions() {
        // nothing to be done
    }
}
