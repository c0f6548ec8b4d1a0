/*
 * Shared behaviour for the time question controls. The answer is kept as formatted text in
 * txtDate. openTimePicker opens a 24-hour TimePickerDialog, seeded from that text or from the
 * current clock, and onTimeSet writes the pick back through the same formatter. Validation parses
 * the answer and compares it with the question's min and max length fields, read as times and
 * inclusive at both ends. isType1 is fixed at construction and decides whether range failures call
 * showError, whether a pick is saved at once or auto-advances, and which theme colours the icons.
 * Every way out of the picker ends with enableButtons(true).
 */
package com.galrenor.library.customcontrols;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galrenor.library.R;
import com.galrenor.library.customlistener.PopupListener;
import com.galrenor.library.manager.ThemeManager;
import com.galrenor.library.manager.daomodels.GalreNorTheme;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.manager.daomodels.SurveyMasterTable;
import com.galrenor.library.res.Labels;
import com.galrenor.library.utils.GalreNorUtil;
import com.galrenor.library.utils.SurveySession;
import com.ralvanix.application.TGApplication;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Base for the time-of-day question control: txtDate holds the answer as text in GalreNorUtil's
 * time format, and a TimePickerDialog edits it. The constructor's isType1 flag picks the theme,
 * how errors are reported and whether a pick saves or auto-advances.
 */
abstract public class TimeBase extends BaseControl implements PopupListener, View.OnTouchListener
{
    ImageView imgDatePick;
    TextView txtDate;

    /**
     * Reused for every pick. onTimeSet overwrites only hour, minute and second, so the date fields
     * keep the moment the control was created.
     */
    private final Calendar myCalendar = Calendar.getInstance();
    View questionView;

    TimeBase(QuestionTable question, boolean isType1)
    {
        super(question, isType1);
    }

    // region Override Base Methods
    @Override
    public void dismissPopup()
    {
        // Closes the picker only when one exists and is still showing. The buttons are re-enabled
        // even when no picker was ever opened.
        if (timePicker != null && timePicker.isShowing())
        {
            timePicker.dismiss();
        }
        enableButtons(true);
    }

    /**
     * Type-1 controls use the base message. Otherwise, if there is an answer and at least one of
     * the min and max bounds parses as a time, the question's own error message is stored and
     * returned. In every other case, including an empty answer or no usable bounds, the
     * incomplete-time label is stored and returned.
     */
    @Override
    public String getError()
    {
        if (isType1)
        {
            return super.getError();
        }
        else
        {
            if (GalreNorUtil.hasValue(getAnswer()))
            {
                Date maxTime = null, minTime = null;
                try
                {
                    // Either bound may be empty or in another format. A parse failure is only
                    // logged and leaves that bound null.
                    maxTime = GalreNorUtil.getTimeFormatter().parse(question.getMaxLength());
                }
                catch (ParseException e)
                {
                    GalreNorUtil.logE("", e);
                }
                try
                {
                    minTime = GalreNorUtil.getTimeFormatter().parse(question.getMinLength());
                }
                catch (ParseException e)
                {
                    GalreNorUtil.logE("", e);
                }

                if (minTime != null || maxTime != null)
                {
                    error = question.getErrorMessage();
                    return error;
                }
            }

            return error = Labels.instance().getQuestionariesAlertMessageTimeIncomplete();
        }
    }

    /**
     * Picks a range check by which bounds are present: both, min only or max only. Example, with
     * min 09:00 and max 17:00 in the formatter's pattern: 08:30 fails, while 09:00 and 17:00 pass
     * because equality is tested first. An answer that does not parse, or a question with no
     * bounds, clears error and counts as valid.
     */
    private boolean checkTime(String answer)
    {
        try
        {
            Date date = GalreNorUtil.getTimeFormatter().parse(answer);

            String min = question.getMinLength();
            String max = question.getMaxLength();

            if (GalreNorUtil.hasValue(max) && GalreNorUtil.hasValue(min))
            {
                return getBooleanForMinAndMaxLenOrValue(date, min, max);
            }
            else if (GalreNorUtil.hasValue(min) && !GalreNorUtil.hasValue(max))
            {
                return getBooleanForMinLenOrValue(date, min);
            }
            else if (GalreNorUtil.hasValue(max) && !GalreNorUtil.hasValue(min))
            {
                return getBooleanForMaxLenOrValue(date, max);
            }

        }
        catch (ParseException e)
        {
            GalreNorUtil.logE("", e);
        }

        error = "";
        return true;
    }

    /**
     * Inclusive upper-bound check. A later time fails and, for type-1 controls, fills error
     * through showError. A max that does not parse is logged and treated as a pass.
     */
    private boolean getBooleanForMaxLenOrValue(Date date, String max)
    {
        if (date == null)
            return true;
        try
        {
            if (date.equals(GalreNorUtil.getTimeFormatter().parse(max)))
            {
                error = "";
                return true;
            }
            else if (date.after(GalreNorUtil.getTimeFormatter().parse(max)))
            {
                if (isType1)
                {
                    showError();
                }
                return false;
            }
            else
            {
                error = "";
                return true;
            }
        }
        catch (ParseException e)
        {
            GalreNorUtil.logE(e);
            return true;
        }
    }

    /**
     * Lower-bound counterpart of the max check: equal or later passes, earlier fails and triggers
     * showError for type-1 controls.
     */
    private boolean getBooleanForMinLenOrValue(Date date, String min)
    {
        if (date == null)
            return true;
        try
        {
            if (date.equals(GalreNorUtil.getTimeFormatter().parse(min)))
            {
                error = "";
                return true;
            }
            else if (date.before(GalreNorUtil.getTimeFormatter().parse(min)))
            {
                if (isType1)
                {
                    showError();
                }
                return false;
            }
            else
            {
                error = "";
                return true;
            }
        }
        catch (ParseException e)
        {
            GalreNorUtil.logE(e);
            return true;
        }
    }

    /**
     * Accepts a time on either bound or between them, and rejects anything outside. Each bound is
     * parsed again for every comparison, and a parse failure on either bound makes the whole check
     * pass.
     */
    private boolean getBooleanForMinAndMaxLenOrValue(Date date, String min, String max)
    {
        if (date == null)
            return true;
        try
        {
            if (date.equals(GalreNorUtil.getTimeFormatter().parse(min)) || date.equals(GalreNorUtil.getTimeFormatter().parse(max)))
            {
                error = "";
                return true;
            }
            else if (date.before(GalreNorUtil.getTimeFormatter().parse(min)) || date.after(GalreNorUtil.getTimeFormatter().parse(max)))
            {
                if (isType1)
                {
                    showError();
                }
                return false;
            }
            else
            {
                error = "";
                return true;
            }
        }
        catch (ParseException e)
        {
            GalreNorUtil.logE(e);
            return true;
        }
    }

    /**
     * Optional questions always pass, whatever the answer holds. For required ones, both an empty
     * answer and a failed range check call setError with the mandatory-question message and return
     * false.
     */
    @Override
    public Boolean validate()
    {
        if (!question.getRequired())
        {
            return true;
        }

        if (GalreNorUtil.hasValue(getAnswer()) && checkTime(getAnswer()))
        {
            return true;
        }

        setError(getMandatoryQstnErrMsg());
        return false;
    }

    @Override
    public String getAnswer()
    {
        return txtDate.getText().toString();
    }

    /**
     * Returns null both for an empty field and for text the time formatter cannot parse. A parse
     * failure is logged together with the text.
     */
    public Date getAnswerAsDate()
    {
        String dateStr = txtDate.getText().toString();
        if (dateStr.isEmpty())
        {
            return null;
        }

        try
        {
            return GalreNorUtil.getTimeFormatter().parse(dateStr);
        }
        catch (ParseException e)
        {
            GalreNorUtil.logE("getAnswerAsDate: " + dateStr, e);
        }

        return null;
    }

    /**
     * Null or empty input clears the field, and only type-1 controls are notified through
     * onValueChanged. A non-empty answer is shown exactly as given, with no parsing and no
     * notification.
     */
    @Override
    public void setAnswer(String answer)
    {
        if (answer == null || answer.isEmpty())
        {
            txtDate.setText("");
            if(isType1)
            {
                onValueChanged();
            }
        }
        else
        {
            txtDate.setText(answer);
        }
    }

    /**
     * A message is built only for a type-1 control that has an answer and at least one parseable
     * bound. It is the question's error message, a line break, then the please-check label built
     * from the question text. Otherwise error keeps its previous value.
     */
    @Override
    public void showError()
    {
        if (isType1 && GalreNorUtil.hasValue(getAnswer()))
        {
            Date maxTime = null, minTime = null;
            try
            {
                maxTime = GalreNorUtil.getTimeFormatter().parse(question.getMaxLength());
            }
            catch (ParseException e)
            {
                GalreNorUtil.logE("", e);
            }
            try
            {
                minTime = GalreNorUtil.getTimeFormatter().parse(question.getMinLength());
            }
            catch (ParseException e)
            {
                GalreNorUtil.logE("", e);
            }

            if (minTime != null || maxTime != null)
            {
                String message = Labels.instance().getQuestionariesPleasecheck(question.getQuestionText());
                error = question.getErrorMessage() + "\n" + message;
            }
        }
    }

    @Override
    public void clear()
    {
        super.clear();
    }
    // endregion

    private TimePickerDialog timePicker;

    /**
     * Cancels any pending auto-next first. The dialog is then seeded with the answer's hour and
     * minute, or with the current time when the field is empty or unparseable.
     */
    public void openTimePicker()
    {
        cancelAutoNext();

        int hour = 0;
        int minute = 0;

        Date currentDate = getAnswerAsDate();
        if (currentDate == null)
        {
            Calendar c = Calendar.getInstance();
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }
        else
        {
            hour = currentDate.getHours();
            minute = currentDate.getMinutes();
        }

        View view1 = new View(TGApplication.getContext());
        view1.setTag(R.string.tag_question_model, question);

        timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener()
        {

            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1)
            {

                // The picked hour and minute go through myCalendar so the stored text comes from
                // the same formatter that getAnswerAsDate and the range checks parse with.
                myCalendar.set(Calendar.HOUR_OF_DAY, i);
                myCalendar.set(Calendar.MINUTE, i1);
                myCalendar.set(Calendar.SECOND, 0);
                txtDate.setText(GalreNorUtil.getTimeFormatter().format(myCalendar.getTime()));

                // Type-1 answers are saved at once unless the current survey is a subform; a null
                // survey master table skips the save. Controls that are not type 1 move on through
                // performAutoNext instead.
                SurveyMasterTable surveyMasterTable = SurveySession.instance().getSurveyMasterTable();
                if (surveyMasterTable != null && !surveyMasterTable.isSubForm() && isType1)
                {
                    saveToDatabase(null);
                }

                if(!isType1)
                {
                    performAutoNext();
                }
                enableButtons(true);

            }
        }, hour, minute, true);

        timePicker.setTitle(Labels.instance().getSelectTime());
        // Taps outside the dialog do not close it.
        timePicker.setCanceledOnTouchOutside(false);
        // Re-enables the buttons however the dialog closes.
        timePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                enableButtons(true);
            }
        });

        // The negative button clears the answer: it empties the text and its tag, re-enables the
        // buttons and saves the empty answer.
        timePicker.setButton(DialogInterface.BUTTON_NEGATIVE, Labels.instance().getClear(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                timePicker.dismiss();
                txtDate.setText("");
                txtDate.setTag(null);
                enableButtons(true);
                saveToDatabase();
            }
        });

        // TimePickerDialog acts as its own OK click handler, so pressing OK reports the picker's
        // hour and minute to onTimeSet above.
        timePicker.setButton(DialogInterface.BUTTON_POSITIVE, Labels.instance().getOk(), timePicker);

        // A dialog holds a single dismiss listener. For type-1 controls this one replaces the one
        // set above, so every close also calls onValueChanged.
        if (isType1)
        {
            timePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    enableButtons(true);
                    onValueChanged();
                }
            });
        }

        show(timePicker);
    }

    /**
     * Each view is null-checked, so a view that is not yet bound is simply skipped.
     */
    public void enableButtons(boolean b)
    {
        if (imgDatePick != null)
        {
            imgDatePick.setEnabled(b);
        }

        if (txtDate != null)
        {
            txtDate.setEnabled(b);
        }
    }

    /**
     * Tints the picker icon while it is pressed and restores the theme icon colour on release or
     * cancel. If the theme has no icon colour, the press tint stays. Returning false lets the
     * touch go on to the view's click handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                imgDatePick.setColorFilter(getResources().getColor(R.color.info_click_effect), PorterDuff.Mode.SRC_ATOP);
                imgDatePick.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(GalreNorUtil.hasValue(getTheme().getBodyIconColor()))
                    imgDatePick.setColorFilter(Color.parseColor(getTheme().getBodyIconColor()), PorterDuff.Mode.SRC_ATOP);
                break;
        }

        return false;
    }

    /**
     * Chooses theme 1 or theme 2 by control type and stops if that theme is not set. The info
     * button background and the time icon are both drawn in the body icon colour. The icon's own
     * background is removed, so only the tinted drawable shows.
     */
    public void applyThemeToControl()
    {
        GalreNorTheme theme = null;
        if (isType1)
        {
            theme = ThemeManager.getInstance().getTheme1();
        }
        else
        {
            theme = ThemeManager.getInstance().getTheme2();
        }

        if (theme == null)
        {
            return;
        }

        setTextViewTheme(txtDate, theme.getBodyIconColor());

        RelativeLayout relInfo = (RelativeLayout) view.findViewById(R.id.relInfo);
        relInfo.setBackground(GalreNorUtil.getDrawableFromColor(theme.getBodyIconColor(), R.drawable.info_button));

        imgDatePick.setBackground(null);
        imgDatePick.setImageDrawable(GalreNorUtil.getDrawableFromColor(theme.getBodyIconColor(), R.drawable.ic_time));
    }
}
