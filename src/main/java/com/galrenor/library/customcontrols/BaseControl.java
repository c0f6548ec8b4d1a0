package com.galrenor.library.customcontrols;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrenor.library.R;
import com.galrenor.library.customlistener.PopupListener;
import com.galrenor.library.customlistener.QuestionHolder;
import com.galrenor.library.manager.DatabaseManager;
import com.galrenor.library.manager.ThemeManager;
import com.galrenor.library.manager.daomodels.AnswerTable;
import com.galrenor.library.manager.daomodels.CascadeOptionsTable;
import com.galrenor.library.manager.daomodels.GalreNorTheme;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.manager.daomodels.SurveyMasterTable;
import com.galrenor.library.utils.GalreNorUtil;
import com.galrenor.library.utils.SurveySession;
import com.ralvanix.application.TGApplication;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Base of every question control: a LinearLayout holding the question's row. A subclass sets its
 * context and row, builds its views in initView, then afterInit tags the control with its question
 * id and loads the stored answer. The control reaches its screen through QuestionHolder: its
 * listener, or its context when that is one.
 */
public abstract class BaseControl extends LinearLayout {

    private static final long AUTO_NEXT_DELAY = 1000;

    QuestionTable question;
    boolean isType1;
    boolean withOther;
    View view;
    Context context;
    QuestionHolder listener;
    TextView txtValidationMessage;
    TextView txtQuestion;
    boolean fromInit = true;
    boolean fromFilterFunction;
    boolean isQuestionVisibleAfterSkipConditions = true;
    boolean isQuestionVisibleAfterOptionForwarding = true;
    private String error;
    private String notifiedAnswer;
    private MediaPlayer mediaPlayer;
    private boolean pausedWhilePlaying;
    private List<String> fieldOptionsMediaGroupList = new ArrayList<>();
    private final Runnable autoNext = new Runnable() {
        @Override
        public void run() {
            QuestionHolder holder = getHolder();
            if (holder != null) holder.performAutoNext();
        }
    };

    BaseControl(QuestionTable question, boolean isType1) {
        super(TGApplication.getContext());
        setOrientation(VERTICAL);
        this.question = question;
        this.isType1 = isType1;
    }

    private QuestionHolder getHolder() {
        if (listener != null) return listener;
        return context instanceof QuestionHolder ? (QuestionHolder) context : null;
    }

    public QuestionTable getQuestion() {
        return question;
    }

    public abstract String getAnswer();

    public abstract void setAnswer(String answer);

    public abstract Boolean validate();

    void setContext(Context context) {
        this.context = context;
    }

    /**
     * Inflates the question's row into this control.
     */
    void setRow(int layoutRes) {
        view = LayoutInflater.from(context != null ? context : getContext()).inflate(layoutRes, this, false);
        addView(view);
        txtQuestion = view.findViewById(R.id.txtQuestion);
        txtValidationMessage = view.findViewById(R.id.txtValidationMessage);
    }

    protected void initView(Context context) {
        setQuestionText();
    }

    protected void renderOptions() {
    }

    void afterInit() {
        setTag(question.getQuestionId());
        setValueFromDatabase();
        notifiedAnswer = getAnswer();
        fromInit = false;
    }

    private AnswerTable getStoredAnswer(Integer questionId) {
        SurveySession session = SurveySession.instance();
        try {
            return DatabaseManager.getInstance().getAnswerForQuestionId(questionId, session.getSurveyUUID(), session.getFormUUID(), session.getFormNo(), session.getFormId());
        } catch (SQLException e) {
            GalreNorUtil.logE("BaseControl getStoredAnswer: ", e);
            return null;
        }
    }

    /**
     * Shows the answer stored for the session's form; without one, the answer a data lookup
     * stored as an order list under the negated question id.
     */
    public void setValueFromDatabase() {
        AnswerTable stored = getStoredAnswer(question.getQuestionId());
        String answer = stored == null ? null : stored.getAnswer();
        if (answer == null) {
            AnswerTable order = getStoredAnswer(-question.getQuestionId());
            if (order != null) answer = TextUtils.join("|@*", GalreNorUtil.jsonArrayToStringList(order.getAnswer()));
        }
        if (answer != null) setAnswer(answer);
    }

    public void clear() {
        setAnswer("");
    }

    /**
     * Tells the screen, once the control is built, when the answer has changed since it last did.
     */
    public void onValueChanged() {
        String answer = getAnswer();
        if (fromInit || answer.equals(notifiedAnswer)) return;
        notifiedAnswer = answer;
        QuestionHolder holder = getHolder();
        if (holder != null) holder.onValueChanged(this);
    }

    void onValueChanged(Boolean fromOtherBox) {
        onValueChanged();
    }

    public void saveToDatabase() {
        saveToDatabase(null);
    }

    /**
     * Stores the given answer, or the one on screen when null, for the session's form.
     */
    void saveToDatabase(String answer) {
        SurveySession session = SurveySession.instance();
        if (session.getSurveyAnswerMaster() == null) return;
        try {
            DatabaseManager.getInstance().insertAnswerIntoDatabase(question.getQuestionId(), answer != null ? answer : getAnswer(), getMetaData(), session.getSurveyAnswerMaster(), session.getFormNo(), session.getFormId());
        } catch (SQLException e) {
            GalreNorUtil.logE("BaseControl saveToDatabase: ", e);
        }
    }

    void autoSaveData() {
        SurveyMasterTable surveyMasterTable = SurveySession.instance().getSurveyMasterTable();
        if (surveyMasterTable != null && !surveyMasterTable.isSubForm()) saveToDatabase();
    }

    /**
     * Stores a data lookup's order list (JSON) under the negated question id.
     */
    public static void saveOrderToDatabase(String orderJson, String metaData, QuestionTable question) {
        try {
            saveOrderToDatabase(orderJson, metaData, question.getQuestionId());
        } catch (SQLException e) {
            GalreNorUtil.logE("BaseControl saveOrderToDatabase: ", e);
        }
    }

    public static void saveOrderToDatabase(String orderJson, String metaData, Integer questionId) throws SQLException {
        SurveySession session = SurveySession.instance();
        DatabaseManager.getInstance().insertAnswerIntoDatabase(-questionId, orderJson, metaData, session.getSurveyAnswerMaster(), session.getFormNo(), session.getFormId());
    }

    public String getMetaData() {
        AnswerTable stored = getStoredAnswer(question.getQuestionId());
        return stored == null ? null : stored.getMetaData();
    }

    public MetaData getMetaDataClass() {
        return (MetaData) GalreNorUtil.fromJson(getMetaData(), MetaData.class);
    }

    /**
     * The options to show: the question's current (filtered) options, with the Other option last
     * when withOther.
     */
    List<String> optionsRelatedManipulations(boolean withOther) {
        List<String> options = new ArrayList<>(question.getFilteredOptionsList(question.getQuestionId()));
        String other = question.getLastOptionText();
        if (withOther && GalreNorUtil.hasValue(other) && !options.contains(other)) options.add(other);
        return options;
    }

    /**
     * Replaces the options shown, keeping the answer where its options remain. From answer
     * filtering, a question left with no option is hidden.
     */
    public void setFilteredOptions(List<String> options, boolean fromFilter, boolean isForwarding, int breakPoint, boolean isOtherExist, int otherIndex) {
        question.setFilteredOptionsList(new ArrayList<>(options));
        if (this instanceof PopupListener) {
            List<String> shown = optionsRelatedManipulations(withOther);
            ((PopupListener) this).setOptionsFiltered(shown);
            ((PopupListener) this).onOptionsFiltered(shown);
        } else {
            String answer = getAnswer();
            renderOptions();
            setAnswer(answer);
        }
        if (fromFilter) {
            fromFilterFunction = true;
            setVisibility(GalreNorUtil.hasValue(options));
        }
    }

    /**
     * Drops the parts of the answer whose option is no longer shown.
     */
    public void clearIfInvalid() {
        String answer = getAnswer();
        if (!GalreNorUtil.hasValue(answer)) return;
        List<String> options = optionsRelatedManipulations(withOther);
        List<String> valid = new ArrayList<>();
        String[] parts = answer.split(Pattern.quote("|@*"));
        for (String part : parts) {
            if (options.contains(part.split("<OTH>")[0])) valid.add(part);
        }
        if (valid.size() < parts.length) {
            setAnswer(TextUtils.join("|@*", valid));
            onValueChanged();
        }
    }

    public void refreshOptions() {
        checkForCascadingFeature(true);
    }

    /**
     * A cascading question shows the options its parent's stored answer gives; on a refresh its
     * own answer is cleared first.
     */
    void checkForCascadingFeature(boolean refresh) {
        try {
            CascadeOptionsTable cascade = DatabaseManager.getInstance().getCascadeOptionForQuestion(question.getQuestionId());
            if (cascade == null || cascade.getParentQuestionId() == null) return;
            AnswerTable parent = getStoredAnswer(cascade.getParentQuestionId());
            CascadeOptionsTable forAnswer = parent == null ? null : DatabaseManager.getInstance().getCascadeOptions(question.getQuestionId(), parent.getAnswer());
            if (refresh) setAnswer("");
            setFilteredOptions(forAnswer == null ? new ArrayList<String>() : forAnswer.getOptions(), false, false, 0, false, 0);
        } catch (SQLException e) {
            GalreNorUtil.logE("BaseControl checkForCascadingFeature: ", e);
        }
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void setVisibility(boolean isVisible) {
        fromFilterFunction = false;
        setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void showError() {
        if (txtValidationMessage == null) return;
        txtValidationMessage.setText(error);
        txtValidationMessage.setVisibility(GalreNorUtil.hasValue(error) ? View.VISIBLE : View.GONE);
    }

    /**
     * An answer is needed, and an Other option needs its text: "Other<OTH>" fails, and so does the
     * bare Other option of a question with an other box.
     */
    public Boolean validateMandatoryQuestionWithOtherBox(String answer) {
        String otherText = GalreNorUtil.getOthersText(answer);
        boolean valid = GalreNorUtil.hasValue(answer)
                && (otherText == null ? !(withOther && answer.equals(question.getLastOptionText())) : GalreNorUtil.hasValue(otherText));
        setError(valid ? null : question.getErrorMessage());
        if (valid && txtValidationMessage != null) txtValidationMessage.setVisibility(View.GONE);
        return valid;
    }

    /**
     * Data lookup: the control is disabled while a lookup holds it; the lookup question keeps its
     * lookup button.
     */
    public void toggleEnableControl(boolean enable, boolean isLookupQuestion, boolean enableOnlyCancelButton) {
        GalreNorUtil.disableEnableControls(enable && !enableOnlyCancelButton, this);
        View lookup = findViewById(R.id.imgDataLookup);
        if (lookup != null && isLookupQuestion) {
            lookup.setEnabled(true);
            lookup.setClickable(true);
        }
    }

    /**
     * The lookup question was edited: its lookup has to run again.
     */
    void dataLookupFieldEdited() {
        View lookup = findViewById(R.id.imgDataLookup);
        if (lookup != null) lookup.setEnabled(true);
    }

    void setDataLookup(View.OnClickListener onLookup, GalreNorTheme theme) {
        ImageView lookup = view.findViewById(R.id.imgDataLookup);
        if (lookup == null) return;
        lookup.setVisibility(question.getDataLookup() ? View.VISIBLE : View.GONE);
        lookup.setColorFilter(GalreNorUtil.getColorFromString(theme.getBodyIconColor()));
        lookup.setOnClickListener(onLookup);
    }

    void setQuestionText() {
        if (txtQuestion != null && GalreNorUtil.hasValue(question.getQuestionText()))
            txtQuestion.setText(GalreNorUtil.replacePlaceholdersHtml(question.getQuestionText()));
    }

    GalreNorTheme getTheme() {
        return isType1 ? ThemeManager.getInstance().getTheme1() : ThemeManager.getInstance().getTheme2();
    }

    void setEditTextTheme(EditText editText, String color) {
        setTextViewTheme(editText, color);
    }

    void setTextViewTheme(TextView textView, String color) {
        if (textView != null && textView.getBackground() != null)
            textView.getBackground().mutate().setColorFilter(GalreNorUtil.getColorFromString(color), PorterDuff.Mode.SRC_ATOP);
    }

    void hideKeyboard(View v) {
        if (v == null) return;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    void show(Dialog dialog) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        dialog.show();
    }

    /**
     * Suggests the options as the user types; a picked one goes to the control's PopupListener.
     */
    void setAutoComplete(final AutoCompleteTextView textView, boolean showOnFocus, List<String> options) {
        textView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<>(options)));
        textView.setThreshold(1);
        textView.setOnItemClickListener((parent, item, position, id) -> {
            if (BaseControl.this instanceof PopupListener)
                ((PopupListener) BaseControl.this).onAutoCompleteItemSelected((String) parent.getItemAtPosition(position));
        });
        if (showOnFocus) {
            textView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus && textView.getWindowToken() != null) textView.showDropDown();
            });
        }
    }

    /**
     * A complete single answer: an option other than Other, with no text to type.
     */
    boolean shouldPerformAutoNextForQuestionWithOptions(String answer) {
        return GalreNorUtil.hasValue(answer) && GalreNorUtil.getOthersText(answer) == null && !answer.equals(question.getLastOptionText());
    }

    /**
     * When the survey moves on by itself, the screen goes to the next page shortly after.
     */
    void performAutoNext() {
        SurveyMasterTable surveyMasterTable = SurveySession.instance().getSurveyMasterTable();
        if (surveyMasterTable == null || !surveyMasterTable.isAutoNext()) return;
        removeCallbacks(autoNext);
        postDelayed(autoNext, AUTO_NEXT_DELAY);
    }

    void cancelAutoNext() {
        removeCallbacks(autoNext);
    }

    /**
     * The question's own media: its image, and its audio, played once ready.
     */
    void initMediaViews(Context context) {
        ImageView image = view.findViewById(R.id.imgQuestionMedia);
        if (image != null) {
            image.setVisibility(GalreNorUtil.hasValue(question.getMediaUrl()) ? View.VISIBLE : View.GONE);
            if (GalreNorUtil.hasValue(question.getMediaUrl())) GalreNorUtil.loadImage(context, question.getMediaUrl(), image);
        }
        if (mediaPlayer == null && GalreNorUtil.hasValue(question.getAudioUrl())) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(question.getAudioUrl());
                mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                GalreNorUtil.logE("BaseControl initMediaViews: ", e);
                mediaPlayer = null;
            }
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Pauses the question's audio (remembering it was playing); release also frees the player.
     */
    public void pauseAudioMediaOfQuestion(boolean release) {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pausedWhilePlaying = true;
        }
        if (release) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void onPause() {
        pauseAudioMediaOfQuestion(false);
    }

    /**
     * Audio paused while it played goes on.
     */
    public void onResume() {
        if (pausedWhilePlaying && mediaPlayer != null) mediaPlayer.start();
        pausedWhilePlaying = false;
    }

    /**
     * The options that have an image (the question's optionsMedia).
     */
    void initFieldOptionsMediaGroup() {
        fieldOptionsMediaGroupList = new ArrayList<>(question.getOptionsMedia().keySet());
    }

    List<String> getFieldOptionsMediaGroupList() {
        return fieldOptionsMediaGroupList;
    }

    String getMediaUrl(String option) {
        return question.getOptionsMedia().get(option);
    }

    void loadImage(String url, ImageView imageView, TextView label) {
        GalreNorUtil.loadImage(context, url, imageView);
    }

    /**
     * A width as a share of the screen, one share per screen size: small, normal, large, xlarge.
     */
    int getMediaWidth(double small, double normal, double large, double xlarge) {
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        double share = size == Configuration.SCREENLAYOUT_SIZE_SMALL ? small
                : size == Configuration.SCREENLAYOUT_SIZE_LARGE ? large
                : size == Configuration.SCREENLAYOUT_SIZE_XLARGE ? xlarge : normal;
        return (int) (getResources().getDisplayMetrics().widthPixels * share);
    }

    /**
     * A sub-form question's stored metadata: the forms filled for it.
     */
    public static class MetaData {

        private Set<String> formUUIDs;

        public Set<String> getFormUUIDs() {
            return formUUIDs != null ? formUUIDs : new HashSet<String>();
        }
    }
}
