/*
 * Builds the type 1 drop-down question with an Other text box. Construction fixes the row layout,
 * binds and themes the views, wires the arrow and info buttons, then loads options and text-search
 * behaviour from DropDownBase. Each edit in the Other box reports a change, and leaving the box
 * saves the answer for type 1 controls outside sub-forms.
 */
package com.galrenor.library.customcontrols;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galrenor.library.R;
import com.galrenor.library.customlistener.QuestionHolder;
import com.galrenor.library.manager.ThemeManager;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.manager.daomodels.SurveyMasterTable;
import com.galrenor.library.manager.daomodels.ThemeOne;
import com.galrenor.library.utils.DebouncedOnClickListener;
import com.galrenor.library.utils.GalreNorUtil;
import com.galrenor.library.utils.SurveySession;
import com.ralvanix.application.TGApplication;

public class DropDownWithText extends DropDownBase implements View.OnClickListener {

    /**
     * The listener is assigned after the private constructor has run initView, so it is null
     * during setup; the info button reads it only when tapped.
     */
    public DropDownWithText(QuestionTable questionModel, Context context, QuestionHolder listener) {
        this(questionModel, context);
        this.listener = listener;
    }

    private DropDownWithText(QuestionTable question, Context context) {
        // Always type 1 with Other support.
        super(question, true, true);
        setContext(context);
        setRow(R.layout.row_question_type_dropdown);
        initView(context);
        afterInit();
    }

    /**
     * @param context: The context of the main screen
     */
    @Override
    protected void initView(Context context) {
        super.initView(context);
        txtDropDown = (AutoCompleteTextView) view.findViewById(R.id.txt_drop_down);
        relInfo = (RelativeLayout) view.findViewById(R.id.relInfo);
        etOther = (EditText) view.findViewById(R.id.etOther);
        imgDropDown = findViewById(R.id.imgDropdownBtn);
        // Theme
        ThemeOne theme = ThemeManager.getInstance().getTheme1();

        etOther.setTextColor(GalreNorUtil.getColorFromString(theme.getInputTextColor()));
        etOther.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit of the Other text reports a change through onValueChanged(true).
                onValueChanged(true);
            }
        });

        etOther.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes on a hidden box are ignored; losing focus saves the answer only
                // for type 1 controls outside sub-forms.
                if (etOther.getVisibility() != View.VISIBLE) return;
                SurveyMasterTable surveyMasterTable = SurveySession.instance().getSurveyMasterTable();
                if (!hasFocus && surveyMasterTable != null && !surveyMasterTable.isSubForm() && isType1)
                    saveToDatabase(null);
            }
        });


        setDataLookup(null, theme);
        txtDropDown.setTextColor(GalreNorUtil.getColorFromString(theme.getBodyIconColor()));
        txtDropDown.setHintTextColor(GalreNorUtil.getColorFromString(theme.getQuestionTextColor()));
        imgDropDown.setBackground(GalreNorUtil.getDrawableFromColor(theme.getBodyIconColor(), R.drawable.ic_dropdown_type_2));
        // The touch listener tints the arrow while it is pressed; the click opens the dialog
        // through openDropDown, which sets the selection tag itself.
        imgDropDown.setOnTouchListener(this);
        imgDropDown.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                openDropDown(view);
            }
        });

        // info button is visible only when a short description exists
        relInfo.setVisibility(View.INVISIBLE);
        if (GalreNorUtil.hasValue(question.getQuestionShortDescription()))
            relInfo.setVisibility(View.VISIBLE);

        relInfo.setBackground(GalreNorUtil.getDrawableFromColor(theme.getBodyIconColor(), R.drawable.info_button));
        relInfo.setOnTouchListener(this);
        relInfo.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (listener != null)
                    listener.infoButtonClick(question.getQuestionShortDescription());
            }
        });
        questionView = new View(TGApplication.getContext());
        questionView.setTag(R.string.tag_question_model, question);

        setTextViewTheme(txtDropDown, theme.getBodyIconColor());
        // This input-text color is applied last, so it overrides the icon color set on the field
        // earlier.
        txtDropDown.setTextColor(GalreNorUtil.getColorFromString(theme.getInputTextColor()));

        // setOptions may push a parsed list onto the question, and it runs before
        // checkTextSearchFeature reads the question's options for auto-complete.
        setOptions();
        checkTextSearchFeature();
    }


}
