/*
 * Renders one checkbox question as a row of a grid: on tablets the question text sits in a
 * weighted left column beside one icon per option, and on phones the options wrap into rows of
 * four. renderOptions builds a fresh ckbs list of Ckb entries whose views send clicks to this
 * control, and when withOther is set the last option is tied to the etOther text box. Visible grid
 * controls in a shared control list coordinate through setVisibility so that only the first
 * visible one shows the header row of option labels, and a change to that flag through
 * setFirstQuestionForGrid rebuilds the views. setControlList must be called before visibility
 * changes, because setVisibility reads the list.
 */
package com.galrenor.library.customcontrols;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrenor.library.R;
import com.galrenor.library.customlistener.QuestionHolder;
import com.galrenor.library.manager.ThemeManager;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.manager.daomodels.ThemeOne;
import com.galrenor.library.model.Ckb;
import com.galrenor.library.utils.GalreNorUtil;
import com.galrenor.library.utils.ZoomedTextView;
import com.ralvanix.application.TGApplication;
import com.ralvanix.util.TGAndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckboxGrid1 extends CheckBoxBase {

    /**
     * Free-text box taken from the row layout; it is themed and linked to the last option only
     * when withOther is set.
     */
    private EditText etOther;
    /**
     * When true, the tablet layout adds a header row of option labels and aligns the question text
     * to the bottom.
     */
    private boolean isFirstQuestionForGrid;
    /**
     * Index of this control within controlList; setVisibility scans the entries before it, then
     * the entries from it onward.
     */
    private int positionInControlList = 0;
    private List<BaseControl> controlList;


    /**
     * Picks the row layout by device type before any views are built, so initView looks up ids in
     * the matching layout. The public constructor sets listener only after this call returns, so
     * listener is still unset while the views are first built.
     */
    private CheckboxGrid1(QuestionTable question, Context context) {
        super(question, true, context);
        setContext(context);
        if (TGAndroidUtil.isTablet())
            setRow(R.layout.row_group_checkbox_grid);
        else
            setRow(R.layout.row_question_type_checkbox_top_text);
        initView(context);
        afterInit();
    }

    public CheckboxGrid1(QuestionTable question, QuestionHolder listener) {
        this(question, listener.getContext());
        this.listener = listener;
    }

    /**
     * Rebuilds only on a real change, because initView replaces ckbs with new unselected entries
     * and re-inflates every option view.
     */
    public void setFirstQuestionForGrid(boolean firstQuestionForGrid) {
        boolean oldVal = isFirstQuestionForGrid;
        isFirstQuestionForGrid = firstQuestionForGrid;
        if (oldVal != firstQuestionForGrid) {
            initView(context);
        }
    }


    @Override
    public void initView(final Context context) {
        // setDrawableForTheme1 runs first; renderOptions then gives each option image
        // coloredDrawableOff.
        setDrawableForTheme1();
        renderOptions();
    }

    @Override
    protected void renderOptions() {
        // Each render starts a new list, so the entries from an earlier render are dropped.
        ckbs = new ArrayList<>();
        etOther = (EditText) view.findViewById(R.id.etOther);
        final ThemeOne theme = ThemeManager.getInstance().getTheme1();
        if (withOther) {
            setEditTextTheme(etOther, theme.getBodyIconColor());
            etOther.setTextColor(GalreNorUtil.getColorFromString(theme.getInputTextColor()));
            etOther.setPadding(5, 5, 5, 5);
            // Relative padding is set as well on API levels above 16, where setPaddingRelative is
            // available.
            if (Build.VERSION.SDK_INT > 16) {
                etOther.setPaddingRelative(5, 5, 5, 5);
            }
        }

        List<String> options = optionsRelatedManipulations(withOther);
        if (TGAndroidUtil.isTablet())
            initViewForTablet(options, theme);
        else {
            // Only the phone path runs the base class initView before laying out the options.
            super.initView(context);
            initViewForMobile(context, options, theme);
        }

    }

    /**
     * for setting UI programatically
     */
    private void initViewForTablet(final List<String> options, final ThemeOne theme) {
        // Starts as the params for the question column; the width of 0 lets the weights set below
        // split the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        setQuestionText();
        // txtDummy copies the question text but stays INVISIBLE, so it takes the same space as the
        // visible question without drawing anything.
        TextView txtDummy = (TextView) view.findViewById(R.id.txtDummy);

        View otherSpace = view.findViewById(R.id.otherSpace);
        txtDummy.setText(this.question.getQuestionText());
        txtDummy.setVisibility(View.INVISIBLE);
        if (this.isFirstQuestionForGrid) {
            txtQuestion.setGravity(Gravity.BOTTOM);
            txtQuestion.setPadding(0, 0, 0, 10);
        }
        LinearLayout radioLayout = (LinearLayout) view.findViewById(R.id.linRadio);
        LinearLayout linOption = (LinearLayout) view.findViewById(R.id.linOption);
        LinearLayout linOptionRoot = (LinearLayout) view.findViewById(R.id.linOptionRoot);
        radioLayout.removeAllViews();
        linOption.removeAllViews();
        // With no options the containers stay empty and the method returns before the focus
        // listener is attached.
        if (!GalreNorUtil.hasValue(options)) {
            return;
        }

        // The question column and the option column are weighted 4 to 6 for up to three options, 3
        // to 7 for exactly four, and 2 to 8 for five or more; with 6 options the question gets
        // 2/10 of the width.
        if (options.size() <= 3) {  // for option size 3 or lesser
            params = getLayoutParamsForOptionSizeThree(radioLayout, linOption, params, txtDummy, otherSpace);
        }
        if (options.size() == 4) {  // for option size 4
            params = getLayoutParamsForOptionSizeFour(radioLayout, linOption, params, txtDummy, otherSpace);
        }
        if (options.size() >= 5) {
            params.weight = 2;
            params.gravity = Gravity.CENTER_VERTICAL;
            if (this.isFirstQuestionForGrid) {
                params.gravity = Gravity.BOTTOM;
            }
            txtQuestion.setLayoutParams(params);
            txtDummy.setLayoutParams(params);
            otherSpace.setLayoutParams(params);
            params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 8;
            radioLayout.setLayoutParams(params);
            linOption.setLayoutParams(params);
            // With five or more options the other box gets a fixed 40dp height and the same weight
            // of 8 as the option column.
            LinearLayout.LayoutParams otherBoxParams = new LinearLayout.LayoutParams(0, (int) context.getResources().getDimension(R.dimen._40dp));
            otherBoxParams.weight = 8;
            etOther.setLayoutParams(otherBoxParams);
        }
        // Leaving the other box saves the answer through autoSaveData.
        etOther.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    autoSaveData();
                }
            }
        });
        // One params object is shared by every option view and every header label built in this
        // loop.
        LinearLayout.LayoutParams optionParams = new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int optionSize = options.size();
        for (int i = 0; i < options.size(); i++) {
            final String option = options.get(i);
            View singleOption = View.inflate(TGApplication.getContext(), R.layout.custom_radio_top_label, null);
            ImageView img = (ImageView) singleOption.findViewById(R.id.img);
            img.setBackground(coloredDrawableOff);
            TextView txtLabel = (TextView) singleOption.findViewById(R.id.txtLabel);
            // Header label for this option; it is added to linOption only for the first question
            // of the grid.
            ZoomedTextView headerLabel = new ZoomedTextView(getContext());
            txtLabel.setText(option + " ");
            // The label inside each option view is hidden on tablets, so option names appear only
            // in the header row.
            txtLabel.setVisibility(View.GONE);
            txtLabel.setTextColor(GalreNorUtil.getColorFromString(theme.getQuestionTextColor()));
            // The image id, the view tag and the Ckb id all equal the option's index i, which ties
            // a clicked view back to its entry in ckbs.
            img.setId(i);
            img.setTag(R.string.tag_option_text, option);

            singleOption.setTag(i);
            singleOption.setTag(R.string.tag_question_model, question);
            singleOption.setOnClickListener(this);

            Ckb ckb = new Ckb();
            ckb.setId(i);
            ckb.setText(option);
            ckb.setSelected(false);
            ckb.setView(singleOption);
            ckbs.add(ckb);


            optionParams.setMargins(0, 0, 0, 5);
            optionParams.weight = 1;
            singleOption.setLayoutParams(optionParams);
            ((LinearLayout) singleOption).setGravity(Gravity.CENTER_HORIZONTAL);
            // With withOther set, the last option carries the other box.
            if (this.withOther && options.indexOf(option) == options.size() - 1) {
                ckb.setOtherBox(etOther);
            }
            if (this.isFirstQuestionForGrid) {
                setOptionLayoutForFirstQuestionGrid(theme, linOption, linOptionRoot, optionParams, optionSize, headerLabel, option);
            }
            radioLayout.addView(singleOption);
        }

    }

    /**
     * Shows the header container and adds one centred label with the option's text. It is called
     * once per option with the params the option icons use, so the labels line up above the icons.
     * On tablets, 2 or 3 options use the _14sp dimension in pixels and any other count uses 18sp.
     */
    private void setOptionLayoutForFirstQuestionGrid(ThemeOne theme, LinearLayout linOption, LinearLayout linOptionRoot, LinearLayout.LayoutParams optionParams, int optionSize, TextView txtLabel, String option) {
        linOptionRoot.setVisibility(View.VISIBLE);
        txtLabel.setText(option);
        if (TGAndroidUtil.isTablet()) {
            if (optionSize == 3 || optionSize == 2)
                txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, TGApplication.getContext().getResources().getDimension(R.dimen._14sp));
            else
                txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        txtLabel.setTextColor(GalreNorUtil.getColorFromString(theme.getQuestionTextColor()));
        txtLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        txtLabel.setLayoutParams(optionParams);
        linOption.addView(txtLabel);
    }


    /**
     * for tablet only
     */
    private LinearLayout.LayoutParams getLayoutParamsForOptionSizeFour(LinearLayout radioLayout, LinearLayout linOption, LinearLayout.LayoutParams params, TextView txtDummy, View otherSpace) {
        // Four options: the question column gets weight 3 and the option containers weight 7; the
        // returned params are the ones set on the option containers.
        params.weight = 3;
        params.gravity = Gravity.CENTER_VERTICAL;
        if (this.isFirstQuestionForGrid) {
            params.gravity = Gravity.BOTTOM;
        }
        txtQuestion.setLayoutParams(params);
        txtDummy.setLayoutParams(params);
        otherSpace.setLayoutParams(params);
        params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 7;
        radioLayout.setLayoutParams(params);
        linOption.setLayoutParams(params);
        return params;
    }


    /**
     * for tablet only
     */
    private LinearLayout.LayoutParams getLayoutParamsForOptionSizeThree(LinearLayout radioLayout, LinearLayout linOption, LinearLayout.LayoutParams params, TextView txtDummy, View otherSpace) {
        // Up to three options: the question column gets weight 4 against 6 for the option
        // containers.
        params.weight = 4;
        params.gravity = Gravity.CENTER_VERTICAL;
        if (this.isFirstQuestionForGrid) {
            params.gravity = Gravity.BOTTOM;
        }
        txtQuestion.setLayoutParams(params);
        txtDummy.setLayoutParams(params);
        otherSpace.setLayoutParams(params);
        params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 6;
        radioLayout.setLayoutParams(params);
        linOption.setLayoutParams(params);
        return params;
    }

    /**
     * Lays the options out in rows with weightSum 4 and weight 1 each, so every option takes a
     * quarter of the row width, even in a short last row.
     */
    private void initViewForMobile(Context context, final List<String> options, final ThemeOne theme) {
        LinearLayout radioLayout = (LinearLayout) view.findViewById(R.id.linRadio);
        radioLayout.removeAllViews();
        if (GalreNorUtil.hasValue(options)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 3);
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setWeightSum(4);
            float textSize = TGApplication.getContext().getResources().getDimension(R.dimen._14sp);


            for (int i = 0; i < options.size(); i++) {
                final String option = options.get(i);
                View singleOption = View.inflate(TGApplication.getContext(), R.layout.custom_radio_top_label, null);
                ImageView img = (ImageView) singleOption.findViewById(R.id.img);
                img.setBackground(coloredDrawableOff);
                TextView txtLabel = (TextView) singleOption.findViewById(R.id.txtLabel);
                txtLabel.setText(option);
                txtLabel.setTextColor(GalreNorUtil.getColorFromString(theme.getQuestionTextColor()));
                // The label's tag holds the option's index.
                txtLabel.setTag(options.indexOf(option));
                if (TGAndroidUtil.isTablet()) {
                    txtLabel.setTextSize(textSize);
                }
                img.setVisibility(View.VISIBLE);
                img.setId(i);
                img.setTag(R.string.tag_option_text, option);
                singleOption.setTag(i);
                singleOption.setTag(R.string.tag_question_model, question);
                singleOption.setOnClickListener(this);

                Ckb ckb = new Ckb();
                ckb.setId(i);
                ckb.setText("" + option);
                ckb.setSelected(false);
                ckb.setView(singleOption);

                if (this.withOther && options.indexOf(option) == options.size() - 1) {
                    ckb.setOtherBox(etOther);
                }
                ckbs.add(ckb);

                // params is shared by all options; the weight of 3 given in its constructor is
                // overwritten here before any view uses it.
                params.setMargins(0, 0, 0, 5);
                params.weight = 1;

                singleOption.setLayoutParams(params);
                rowLayout.addView(singleOption);

                // every fourth option closes the current row
                if (i % 4 == 3) {
                    // Indices 3, 7, 11 and so on end a row, and a new empty row is started for the
                    // next option.
                    radioLayout.addView(rowLayout);
                    rowLayout = new LinearLayout(getContext());
                    rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    rowLayout.setWeightSum(4);
                }


            }
            // A partly filled last row still has to be added. With 6 options, the first row is
            // added when i is 3, indices 4 and 5 stay in the second row, and 6 % 4 = 2 adds that
            // row here. With 8 options the row opened after index 7 is empty and is left out.
            if (options.size() % 4 != 0)
                radioLayout.addView(rowLayout);
        }
    }


    @Override
    public void clear() {
        super.clear();
        setAnswer(null);
    }


    /**
     * Hiding clears the answer. When visibility actually changes, the visible grid controls from
     * this position onward are updated: the first one gets the header only if no visible grid
     * control comes before it in the list, and the rest get none.
     */
    @Override
    public void setVisibility(boolean visibility) {
        // Read before the base call changes it, so the early return below can tell whether
        // visibility really changed.
        boolean wasVisible = isVisible();
        super.setVisibility(visibility);
        if (!visibility) clear();
        if (wasVisible == visibility) return;
        boolean hasPreviousControl = false;
        // Example: controls 0 and 2 are visible grids and control 1 (this one) becomes visible;
        // control 0 sets hasPreviousControl, so controls 1 and 2 both get false.
        for (int i = 0; i < positionInControlList; i++) {
            if (controlList.get(i) instanceof CheckboxGrid1 &&
                    controlList.get(i).isVisible()) {
                hasPreviousControl = true;
                break;
            }
        }

        for (int i = positionInControlList; i < controlList.size(); i++) {
            if (controlList.get(i) instanceof CheckboxGrid1 &&
                    controlList.get(i).isVisible()) {
                ((CheckboxGrid1) controlList.get(i))
                        .setFirstQuestionForGrid(!hasPreviousControl);
                hasPreviousControl = true;
            }


        }
    }

    /**
     * Stores the shared list and this control's index in it; setVisibility needs both.
     */
    public void setControlList(List<BaseControl> controlList, int position) {
        this.controlList = controlList;
        this.positionInControlList = position;

    }

}
