/*
 * Builds the type 2 drop-down with an Other box, in a standalone or a grid layout. The constructor
 * sets insideGrid before it chooses the row layout and runs initView, because both the layout
 * choice and setOptions depend on it. Outside a grid the control also gets media, question text
 * and data lookup. Inside a grid it gets a clear button instead, and toggleOtherBox swaps the
 * drop-down for the Other box.
 */
package com.galrenor.library.customcontrols;

import android.content.Context;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galrenor.library.R;
import com.galrenor.library.customlistener.PopupListener;
import com.galrenor.library.manager.daomodels.GalreNorTheme;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.utils.DebouncedOnClickListener;
import com.galrenor.library.utils.GalreNorUtil;

/**
 * Drop down type 2 with additional text box for the "Other" option where additional text can be entered by the user
 */
public class DropDownWithText2 extends DropDownBase implements View.OnClickListener, PopupListener {

    public DropDownWithText2(QuestionTable questionModel, Context context, boolean insideGrid) {
        // Always type 2 with Other support.
        super(questionModel, false, true);
        this.insideGrid = insideGrid;
        setContext(context);
        setRow(insideGrid ? R.layout.row_question_type_dropdown_with_text2_grid : R.layout.row_question_type_dropdown_with_text2);
        initView(context);
        afterInit();
    }

    @Override
    protected void initView(Context context) {
        // Options are loaded as soon as the text field is bound, before the remaining views.
        txtDropDown = (AutoCompleteTextView) view.findViewById(R.id.txtDropdown);
        setOptions();
        etOther = (EditText) view.findViewById(R.id.etOther);
        relInfo = (RelativeLayout) view.findViewById(R.id.relInfo);

        btnClearForGrid = (ImageView) view.findViewById(R.id.img_drop_down_clear);
        imgDropDown = findViewById(R.id.img_drop_down_);

        GalreNorTheme theme = getTheme();
        setEditTextTheme(etOther, theme.getBodyIconColor());
        etOther.setTextColor(GalreNorUtil.getColorFromString(theme.getInputTextColor()));

        if (!insideGrid) {
            initMediaViews(context);
            setQuestionText();
            setDataLookup(null, theme);
        }

        checkTextSearchFeature();
        relDropdown = view.findViewById(R.id.relDropdown);

        setTextViewTheme(txtDropDown, theme.getBodyIconColor());
        txtDropDown.setTextColor(GalreNorUtil.getColorFromString(theme.getInputTextColor()));

        // Both the drop-down area and the arrow store the selection in the tag and open the dialog
        // directly, without openDropDown's auto-next cancel or keyboard hiding.
        relDropdown.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                v.setTag(selectedValueIndex);
                customAnswerDialog(v);
            }
        });

        imgDropDown.setBackground(GalreNorUtil.getDrawableFromColor(theme.getBodyIconColor(), R.drawable.ic_dropdown_type_2));
        imgDropDown.setOnTouchListener(this);
        imgDropDown.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                view.setTag(selectedValueIndex);
                customAnswerDialog(view);
            }
        });

        // Only layouts that contain the clear button wire it; clear hides the Other box, which in
        // a grid brings the drop-down back.
        if (btnClearForGrid != null) {
            btnClearForGrid.setImageDrawable(GalreNorUtil.getDrawableFromColor(theme.getBodyIconColor(), R.drawable.ic_clear_x));
            btnClearForGrid.setOnClickListener(new DebouncedOnClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    clear();
                }
            });
        }
    }

}
