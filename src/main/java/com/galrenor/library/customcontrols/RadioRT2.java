/*
 * Renders the default radio question as a table in table_main with two options per row. Each
 * option's model, view tag, circle image and media-check tag share a 1-based id. An option shows
 * either a plain radio circle or, when the question has option media, a framed image with its own
 * check icon; setOptionSelected in RadioBase updates whichever it finds. renderOptions rebuilds
 * the table and the radios list on every call, dropping any earlier selection state. With isType1
 * and isGrid both false, a click does not save directly but may trigger auto-next.
 */
package com.galrenor.library.customcontrols;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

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
 * Customized control to render default Radio Button Question Type.
 *
 */
public class RadioRT2 extends RadioBase {

    public RadioRT2(QuestionTable question, Context context) {
        super(question, context, false, false);

        this.setContext(context);
        setRow(R.layout.row_question_type_radio_right_text2_tablelayout);
        initView(context);
        afterInit();
    }


    @Override
    protected void initView(Context context) {
        optionsRelatedManipulations(false);

        renderOptions();
    }


    @Override
    protected void renderOptions() {
        // Media and the option media group load first, because the loop below checks that group to
        // choose between circle and image.
        initMediaViews(context);
        initFieldOptionsMediaGroup();
        setQuestionText();

        ThemeTwo theme2 = ThemeManager.getInstance().getTheme2();

        int optionsTextColor = GalreNorUtil.getColorFromString(theme2.getBodyTextColor());

        // Icons are recreated from the current theme on every render; the theme is used here
        // without a null check.
        coloredDrawableOff = GalreNorUtil.getDrawableFromColor(theme2.getBodyIconColor(), R.drawable.ic_radio_off);
        coloredDrawableOn = GalreNorUtil.getDrawableFromColor(theme2.getBodyIconColor(), R.drawable.ic_circle_on2);

        setDataLookup(null, theme2);

        TableLayout tlMain = (TableLayout) view.findViewById(R.id.table_main);
        if (tlMain != null) {
            // Clearing the table lets renderOptions run again without duplicating rows.
            tlMain.removeAllViews();
        }

        // A new list drops any selection state from an earlier render.
        radios = new ArrayList<>();

        // With no options left after filtering, the table stays empty and radios stays an empty
        // list.
        List<String> optionsList = question.getFilteredOptionsList(question.getQuestionId());
        if (!GalreNorUtil.hasValue(optionsList))
            return;

        // Add layout params for each row option
        TableRow.LayoutParams lp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1.0f);
        TableRow tr = null;

        // media
        int mediaImgWidth = getMediaWidth(0.25, 0.3, 0.32, 0.37);


        for (int i = 0; i < optionsList.size(); i++){
            final String option = optionsList.get(i);

            View optionView = View.inflate(TGApplication.getContext(), R.layout.custom_radio_right_label2, null);
            ImageView imgMedia = optionView.findViewById(R.id.imgMedia);
            final ImageView imgMediaCheck = optionView.findViewById(R.id.imgMediaCheck);
            FrameLayout frameLayout = optionView.findViewById(R.id.frameMedia);

            // The frame's background must be a GradientDrawable for this cast; it gets a 1-pixel
            // border in the theme icon colour.
            GradientDrawable gd = (GradientDrawable) frameLayout.getBackground();
            gd.setStroke(1, GalreNorUtil.getColorFromString(theme2.getBodyIconColor()));

            //Now set the check image
            final ImageView img = optionView.findViewById(R.id.img);
            img.setBackground(coloredDrawableOff);

            TextView textView = optionView.findViewById(R.id.txtLabel);

            textView.setText(option);
            textView.setTextColor(optionsTextColor);

            // show the media image when the options have media
            if (getFieldOptionsMediaGroupList().isEmpty()) {
                frameLayout.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
            } else {
                LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(mediaImgWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                frameLayout.setLayoutParams(linParams);
                imgMedia.setImageResource(R.drawable.ic_no_image);
                String url = getMediaUrl(option);
                loadImage(url, imgMedia, textView);
                frameLayout.setVisibility(View.VISIBLE);
                img.setVisibility(View.GONE);
            }

            imgMediaCheck.setBackground(GalreNorUtil.getDrawableFromColor(theme2.getBodyIconColor(), R.drawable.ic_radio_off));
            // The tag must be media_check_ plus the model id for setOptionSelected to find it: the
            // third option gets media_check_3.
            imgMediaCheck.setTag("media_check_" + (i+1));

            img.setId(i+1);
            img.setTag(R.string.tag_option_text, option);
            optionView.setTag(i+1);// used for determining the radio button clicked
            optionView.setTag(R.string.tag_question_model,question);
            optionView.setOnClickListener(this);

            // creating a model to mange select/unselect radio items
            NRadioModel model = new NRadioModel();
            model.setId(i+1);
            model.setText(option);
            model.setSelected(false);
            model.setView(optionView);// set the view in the model holding id, text, and selection state
            radios.add(model);

            // The margins are the same on every pass; start and end margins are also set above API
            // 16, so they follow the layout direction.
            lp.setMargins((int) getResources().getDimension(R.dimen._35dp), (int) getResources().getDimension(R.dimen._10dp),
                    (int) getResources().getDimension(R.dimen._25dp), (int) getResources().getDimension(R.dimen._10dp));
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                lp.setMarginStart((int) getResources().getDimension(R.dimen._35dp));
                lp.setMarginEnd((int) getResources().getDimension(R.dimen._25dp));
            }

            optionView.setLayoutParams(lp);

            // two options per row: a new row starts with every odd (1-based) option
            int j = (i + 1) % 2;
            if(j == 1) {
                tr = new TableRow(TGApplication.getContext());

                tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                tr.setPadding((int) getResources().getDimension(R.dimen._40dp),
                        0, (int) getResources().getDimension(R.dimen._25dp), 0);
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    tr.setPaddingRelative((int) getResources().getDimension(R.dimen._40dp),
                            0, (int) getResources().getDimension(R.dimen._25dp), 0);
                }
            }

            if(tr != null)
                tr.addView(optionView);

            // when total options to be rendered are odd, e.g. 5, 7, 9, etc, for last option adding a new fake empty View it will be similar to optionView.
            if(tr != null && optionsList.size() == i + 1 && j == 1) {
                View viewReplicatedOption = new View(TGApplication.getContext());
                viewReplicatedOption.setLayoutParams(lp);
                tr.addView(viewReplicatedOption);
            }

            // The same row is added once per option; removing it first avoids adding a view that
            // already has a parent, which Android rejects with an exception.
            tlMain.removeView(tr);
            tlMain.addView(tr);
        }// end of loop/adding of all radio options
    }
}
