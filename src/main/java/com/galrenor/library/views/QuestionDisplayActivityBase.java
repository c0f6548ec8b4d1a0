/*
 * Runs a paged questionnaire screen on top of per-question controls that concrete subclasses
 * create and lay out. startSurvey prepares a fresh answer master in SurveySession, loads the
 * form's page ids into pageList and shows the first page; showPage rebuilds the controls, grouped
 * by template block, and re-runs the skip rules. Next validates and saves the visible answers and
 * checks page expressions and exit conditions; branching conditions then pick the next page, and
 * answers on skipped pages are deleted. Past the last page the finish path gathers location and
 * hands over to saveSurveyData. Skip rules, cascades, data lookups and formulas read answers from
 * on-page controls first, and otherwise from stored answers keyed by the session's survey, form
 * UUID, form number and form id.
 */
package com.galrenor.library.views;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.galrenor.library.R;
import com.galrenor.library.customcontrols.AllCheckBaseControl;
import com.galrenor.library.customcontrols.BarCodeBase;
import com.galrenor.library.customcontrols.BaseControl;
import com.galrenor.library.customcontrols.CheckboxGrid1;
import com.galrenor.library.customcontrols.DropDownBase;
import com.galrenor.library.customcontrols.LocationBase;
import com.galrenor.library.customcontrols.RadioBase;
import com.galrenor.library.customcontrols.SubFormControl;
import com.galrenor.library.customlistener.CustomLocationListener;
import com.galrenor.library.manager.DatabaseManager;
import com.galrenor.library.manager.GalreNorSharedPreferences;
import com.galrenor.library.manager.daomodels.AllQuestionsTable;
import com.galrenor.library.manager.daomodels.AnswerTable;
import com.galrenor.library.manager.daomodels.BranchingQuestionnaire;
import com.galrenor.library.manager.daomodels.CascadeOptionsTable;
import com.galrenor.library.manager.daomodels.DisabledQuestions;
import com.galrenor.library.manager.daomodels.ProjectInfo;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.manager.daomodels.ScoreTable;
import com.galrenor.library.manager.daomodels.SkipQuestionTable;
import com.galrenor.library.manager.daomodels.SurveyAnswerMaster;
import com.galrenor.library.manager.daomodels.SurveyMasterTable;
import com.galrenor.library.manager.daomodels.UserInfo;
import com.galrenor.library.model.DataLookupAdditionalAnswers;
import com.galrenor.library.model.GalreNorAlertModel;
import com.galrenor.library.model.QuestionAnswer;
import com.galrenor.library.req.DataLimitReq;
import com.galrenor.library.req.GalreNorJsonBodyRequest;
import com.galrenor.library.res.ApiResponse;
import com.galrenor.library.res.DataLimitRes;
import com.galrenor.library.res.Labels;
import com.galrenor.library.service.AnswerFilteringHandler;
import com.galrenor.library.service.ServiceApiCall;
import com.galrenor.library.service.UploadDataProcess;
import com.galrenor.library.service.WebService;
import com.galrenor.library.utils.GalreNorUtil;
import com.galrenor.library.utils.LocationHelper;
import com.galrenor.library.utils.SurveySession;
import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.ralvanix.application.TGApplication;
import com.ralvanix.model.dialog.TGAlertDialog;
import com.ralvanix.service.TGIResponseListener;
import com.ralvanix.service.TGResponse;
import com.ralvanix.session.TGSession;
import com.ralvanix.util.TGUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.jsoup.helper.StringUtil;

public abstract class QuestionDisplayActivityBase extends BaseActivity implements CustomLocationListener {
    /**
     * mPageId is the id of the page on screen and mPageIndex is its position in pageList; every
     * place that moves between pages updates both. mPageId has no value until startSurvey finds a
     * page.
     */
    Integer mPageId, mPageIndex = 0;
    /**
     * One inner list per group on the current page, in order of first appearance; showPage
     * replaces the whole list. Most methods here walk it without a null check, so they expect
     * showPage to have run.
     */
    public ArrayList<List<BaseControl>> controls;
    /**
     * Holds at most one entry per lookup question id, which addDisableQuestionsList enforces.
     * getFromDisableQuestionList and enableDisableBaseOnDataLookup iterate it without a null
     * check, so an entry must have been added first.
     */
    public List<DisabledQuestions> disabledQuestionsList;
    /**
     * -1 means no parent question; saveSurveyForUpload writes the sub form answer only for values
     * above -1.
     */
    public Integer parentQuestionId = -1;
    public boolean isEditableMode;
    List<Integer> pageList;
    /**
     * Ids of pages left by moving forward. onPreviousClicked pops them, so Previous retraces the
     * path actually taken, branch jumps included, rather than stepping back through pageList.
     */
    Stack<Integer> visitedPages;
    /**
     * True only while showPage builds controls. Change callbacks fired by restored answers are
     * then ignored, and the skip rules do not clear hidden answers during loading.
     */
    boolean isLoadingQuestions = false;
    boolean locationFetched = false;

    /**
     * Timeout pair created by isLocationEnable: after 60 seconds the runnable stops location work,
     * and stopLocationRelated removes it earlier.
     */
    public Handler timeHandler;
    public Runnable timeRunnable;
    /**
     * Kept as a field so the error callback can hand this same request to errorMessage.
     */
    GalreNorJsonBodyRequest validateDataLimitRequest;
    /**
     * Gson target for a sub form question's stored metadata, read by calculatePlaceHolderText to
     * count entries. The set is a TreeSet, so a repeated UUID counts once. Both accessors recreate
     * the set when it is null, which can be the case after Gson deserialization.
     */
    class MetaData {
        int childQuestionType = 1;
        public String childQuestionId;
        private Set<String> formUUIDs = new TreeSet<>();

        public void addFormUUID(String formUUID) {
            if (formUUIDs == null) {
                formUUIDs = new TreeSet<>();
            }
            formUUIDs.add(formUUID);
        }

        public Set<String> getFormUUIDs() {
            if (formUUIDs == null) {
                formUUIDs = new TreeSet<>();
            }
            return formUUIDs;
        }
    }

    /**
     * The LinearLayout that showPage clears and fills; the skip rules also look up controls in it
     * by their question-id tag.
     */
    public abstract View getBaseView();

    /**
     * Called after a gallery image is copied and after a non-mock location update on the image
     * path.
     */
    protected abstract void setImageOrVideo();

    /**
     * Last step of the finish path. onLocationUpdate passes true once a location arrives;
     * onFinishClicked passes its own isFinishButton when it does not wait for one.
     */
    protected abstract void saveSurveyData(boolean isLocationUpdated);

    /**
     * Chooses between two screen variants. It decides, among other things, how the ranking layout
     * scrolls, whether saveCurrentAnswers copies location answers to preferences, and whether the
     * survey sequence and sub form entries are written on upload.
     */
    protected abstract boolean isType1();

    protected abstract DialogInterface.OnClickListener getEndSurveyNegativeBtnListener();

    /**
     * Called when the data limit service answers without termination, with isTerminate true, the
     * page-expression flag as forNextButtonClick, and the auto-next flag.
     */
    public abstract void onDataLimitQuotaExecute(boolean isTerminate, boolean forNextButtonClick, boolean isAutoNext);

    /**
     * Called when Continue is pressed on the last page-expression popup during a Next press.
     */
    public abstract void onPageExpressionContinueClickedForNextButton(boolean isAutoNext);

    /**
     * The control this screen type holds for the question; null when it holds none.
     */
    abstract BaseControl createControl(QuestionTable question);

    /**
     * Starts the survey put into SurveySession: a new answer master, the form's pages, the first
     * page shown.
     */
    void startSurvey() {
        // The buttons come from the activity layout, so the content view must be set before this
        // runs.
        findViewById(R.id.btnNext).setOnClickListener(v -> onNextClicked(false));
        findViewById(R.id.btnPrevious).setOnClickListener(v -> onPreviousClicked());
        // A new answer master must exist before the first page, because answer lookups and
        // deletions key on it and on its form number.
        prepareSurveyAnswerMasterInSession();
        visitedPages = new Stack<>();
        try {
            // Page ids for the form, in the order the database returns them; a query failure falls
            // back to an empty list.
            pageList = DatabaseManager.getInstance().getPageIds(SurveySession.instance().getFormId());
        } catch (SQLException e) {
            GalreNorUtil.logE("", e);
            pageList = new ArrayList<>();
        }
        // With no pages nothing is shown and mPageId stays unset.
        if (pageList.isEmpty()) return;
        mPageIndex = 0;
        mPageId = pageList.get(0);
        showPage();
    }

    /**
     * Shows the page mPageId: a control per question, one group per template block, with the
     * stored answers; then the skip rules run while the page is still loading.
     */
    void showPage() {
        // Raised first so controls restoring stored answers do not set off onValueChanged's rule
        // handling.
        isLoadingQuestions = true;
        LinearLayout page = (LinearLayout) getBaseView();
        page.removeAllViews();
        // Groups keep the order in which their first question appears, and a question without a
        // template block gets its own key, "#" plus its id. Example: questions 5 (block A), 6 (no
        // block) and 7 (block A) give groups A = [5, 7] and #6 = [6], while the views are still
        // added in question order 5, 6, 7.
        Map<String, List<BaseControl>> groups = new LinkedHashMap<>();
        try {
            for (QuestionTable question : DatabaseManager.getInstance().getQuestionsForPage(SurveySession.instance().getFormId(), mPageId)) {
                BaseControl control = createControl(question);
                // A question with no control for this screen type is left out of both the layout
                // and controls.
                if (control == null) continue;
                String group = GalreNorUtil.hasValue(question.getTemplateBlock()) ? question.getTemplateBlock() : "#" + question.getQuestionId();
                if (!groups.containsKey(group)) groups.put(group, new ArrayList<BaseControl>());
                groups.get(group).add(control);
                addQuestionViewToGroup(page, control);
            }
        } catch (SQLException e) {
            GalreNorUtil.logE("", e);
        }
        // This group order is the order used afterwards by validation, saving and lookups.
        controls = new ArrayList<>(groups.values());
        for (List<BaseControl> group : controls) {
            for (int i = 0; i < group.size(); i++) {
                // Each grid control is given its whole group and its own position in it.
                if (group.get(i) instanceof CheckboxGrid1) ((CheckboxGrid1) group.get(i)).setControlList(group, i);
            }
        }
        // On the UI thread runOnUiThread runs at once. The skip rules therefore apply visibility
        // while the flag is still true, and they do not clear the answers of questions they hide.
        skipQuestionHideShow();
        isLoadingQuestions = false;
    }

    /**
     * Next: the page's answers are validated and saved and the exit rules checked, then the next
     * page shows; past the last page the survey finishes.
     */
    void onNextClicked(boolean isAutoNext) {
        // Only a result of 1 moves on. 2 comes from a failed validation or a page-expression
        // popup, 7 from a pending data limit check, and other values from the matching condition.
        if (getAnswerAvailable(true, true, true, isAutoNext) == 1) moveToNextPage(isAutoNext);
    }

    /**
     * On the last position the survey finishes instead. Otherwise fetchNextPageId sets mPageId and
     * mPageIndex to the next page before returning 1, so the current id is kept first for the back
     * stack. Example: pageList [10, 20, 30] on page 10 with no branching: the index becomes 1,
     * page 20 shows and 10 is pushed.
     */
    void moveToNextPage(boolean isAutoNext) {
        if (mPageIndex >= pageList.size() - 1) {
            onFinishClicked(true);
            return;
        }
        Integer page = mPageId;
        // Page expressions are not checked again (false) because getAnswerAvailable already
        // checked them, and end-survey popups are allowed. Only a return of 1 shows the new page.
        if (fetchNextPageId(true, true, false, isAutoNext, true) == 1) {
            visitedPages.push(page);
            showPage();
        }
    }

    /**
     * Answers are saved without validation, and then the last page left by moving forward is
     * shown. On the first page the stack is empty and nothing happens.
     */
    void onPreviousClicked() {
        if (visitedPages.isEmpty()) return;
        saveCurrentAnswers();
        mPageId = visitedPages.pop();
        mPageIndex = pageList.indexOf(mPageId);
        showPage();
    }

    public Context getContext() {
        return this;
    }

    public void infoButtonClick(String shortDescription) {
        showAlertDialog(new TGAlertDialog(Labels.instance().getAlert(), shortDescription, Labels.instance().getOk()));
    }

    /**
     * A changed answer re-runs the skip and filtering rules; a cascading parent, saved first,
     * refreshes its children.
     */
    public void onValueChanged(BaseControl control) {
        // Ignores changes made while a page is loading.
        if (isLoadingQuestions) return;
        try {
            // Saved before its children refresh, so their options are filtered by the new parent
            // value.
            if (DatabaseManager.getInstance().getCascadeOptionForQuestion(control.getQuestion().getQuestionId()) != null) {
                control.saveToDatabase();
                clearCascadingQuestions(control.getQuestion());
            }
        } catch (SQLException e) {
            GalreNorUtil.logE("", e);
        }
        // Every skip rule on the page is re-run, not only those that depend on this control.
        skipQuestionHideShow();
    }

    /**
     * Same path as Next, except that isAutoNext travels on through validation, branching, the data
     * limit and page-expression callbacks.
     */
    public void performAutoNext() {
        onNextClicked(true);
    }

    /**
     * When the page already holds the layout with id dragLinearLayout, created by
     * setUpRankingTemplate, the control is added there and made draggable by its frameDrag child.
     * Otherwise it is appended to the page.
     */
    public void addQuestionViewToGroup(LinearLayout linearLayout, ViewGroup view) {
        DragLinearLayout dragLinearLayout = linearLayout.findViewById(R.id.dragLinearLayout);
        if (dragLinearLayout != null) {
            GalreNorUtil.logD("SetQuestionsAsync addQuestionToGroup: " + dragLinearLayout.getChildCount());
            dragLinearLayout.addView(view);
            dragLinearLayout.setViewDraggable(view, view.findViewById(R.id.frameDrag));
        } else {
            linearLayout.addView(view);
        }
    }

    /**
     * Ranking answers are rank numbers starting at 1, while drag positions start at 0, so onSwap
     * converts both and swaps the two ranks. Example: dragging the item at position 0 to position
     * 2 gives ranks "1" and "3"; the control answering "1" becomes "3" and the one answering "3"
     * becomes "1". Every control in rankingControls is then saved, changed or not.
     */
    public void setUpRankingTemplate(LinearLayout linearLayout, List<BaseControl> rankingControls) {
        // Type 1 wraps the list to its content; the other variant fills the parent inside a
        // ScrollView with fillViewport set.
        int height = isType1() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        DragLinearLayout dragLinearLayout = new DragLinearLayout(TGApplication.getContext());
        dragLinearLayout.setOrientation(LinearLayout.VERTICAL);
        dragLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        // This id is how addQuestionViewToGroup finds the layout.
        dragLinearLayout.setId(R.id.dragLinearLayout);
        dragLinearLayout.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen._15dp));
        dragLinearLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            @Override
            public void onSwap(View firstView, int pos1, View swapView, int pos2) {
                GalreNorUtil.logE("onSwap: " + pos1 + " to " + pos2);
                pos1++;
                pos2++;
                String p1 = pos1 + "", p2 = pos2 + "";
                for (int i = 0; i < rankingControls.size(); i++) {
                    BaseControl baseControl = rankingControls.get(i);
                    if (baseControl.getAnswer().equalsIgnoreCase(p1)) {
                        baseControl.setAnswer(p2);
                        baseControl.onValueChanged();
                    } else if (baseControl.getAnswer().equalsIgnoreCase(p2)) {
                        baseControl.setAnswer(p1);
                        baseControl.onValueChanged();
                    }
                    baseControl.saveToDatabase();
                }
            }
        });

        if (isType1()) {
            linearLayout.addView(dragLinearLayout);
        } else {
            ScrollView scrollView = new ScrollView(getApplicationContext());
            scrollView.setFillViewport(true);
            scrollView.addView(dragLinearLayout);
            linearLayout.addView(scrollView);
        }
    }

    /**
     * Sub forms and a missing survey master never upload here. An upload also needs the
     * auto-upload preference set to true and an internet connection; any exception is only logged.
     */
    void uploadCollectedData() {
        try {

            SurveyMasterTable surveyMasterTable = SurveySession.instance().getSurveyMasterTable();
            if (surveyMasterTable == null || surveyMasterTable.isSubForm()) {
                return;
            }
            if (TGUtil.hasValue(GalreNorSharedPreferences.getAutoUpload()) && GalreNorSharedPreferences.getAutoUpload() && isInternetAvailable()) {
                UploadDataProcess.getInstance().uploadCollectedData();
            }
        } catch (Exception e) {
            GalreNorUtil.logD(e.toString());
        }
    }

    /**
     * Builds a fresh master with user, project, new survey and form UUIDs, start time, filter
     * column, survey id and locale, and puts it in SurveySession with form number 1. It then
     * prepares the section's questions and stores the master. A missing user or project row leaves
     * those fields unset.
     */
    void prepareSurveyAnswerMasterInSession() {
        SurveyAnswerMaster surveyAnswerMaster = new SurveyAnswerMaster();
        try {
            ProjectInfo projectInfo = DatabaseManager.getInstance().getProjectInfo();
            UserInfo userInfo = DatabaseManager.getInstance().getUserInfo();

            if (userInfo != null) {
                surveyAnswerMaster.setUserId(userInfo.getUserId());
                surveyAnswerMaster.setUserName(userInfo.getLoginName());
            }

            if (projectInfo != null) {
                surveyAnswerMaster.setProjectLanguageId(projectInfo.getProjectId());
            }
        } catch (SQLException e) {
            GalreNorUtil.logE("", e);
        }
        surveyAnswerMaster.setSurveyUUID(GalreNorUtil.getRandomUUID());
        surveyAnswerMaster.setFormUUID(GalreNorUtil.getRandomUUID());
        surveyAnswerMaster.setSurveyStartedOn(GalreNorUtil.currentDateTime());
        surveyAnswerMaster.setFilterColumnId(GalreNorSharedPreferences.getFilterColumnId());
        // The session must already hold a survey master table, because these calls dereference it.
        surveyAnswerMaster.setSurveyId(SurveySession.instance().getSurveyMasterTable().getId());
        surveyAnswerMaster.setLocaleId(SurveySession.instance().getSurveyMasterTable().getLanguageId());
        SurveySession.instance().setSurveyAnswerMaster(surveyAnswerMaster);
        SurveySession.instance().setFormNo(1);
        try {
            // Question preparation keys on the sections table's form id, and it runs before
            // startSurvey reads the page ids.
            DatabaseManager.getInstance().transferQuestions(SurveySession.instance().getSectionsTable().getFormId());
            DatabaseManager.getInstance().randomizeQuestions(SurveySession.instance().getSectionsTable().getFormId());
        } catch (SQLException e) {
            GalreNorUtil.logE("", e);
        }

        try {
            // The master is stored at the start; saveSurveyForUpload stores it again with its end
            // time.
            DatabaseManager.getInstance().insertMasterForUpload(surveyAnswerMaster);
        } catch (Exception e) {
            GalreNorUtil.logE(e);
        }

        GalreNorUtil.logD("QuestionDisplayActivityBase prepareSurveyAnswerMasterInSession: " + new Gson().toJson(surveyAnswerMaster));
    }

    /**
     * Needs API 21. An exact "#ffffff", in any letter case, is replaced by "#efefef"; other
     * spellings of white, such as "#fff", pass through unchanged.
     */
    void setNavigationBarColor(String primaryVariantColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if ("#ffffff".equalsIgnoreCase(primaryVariantColor)) {
                primaryVariantColor = "#efefef";
            }
            getWindow().setNavigationBarColor(GalreNorUtil.getColorFromString(primaryVariantColor));
        }
    }

    /**
     * Children are the cascade entries the query returns for a higher level than the parent, in
     * the same block and form. Children with a control on this page refresh their options, and the
     * rest lose their stored answers. Example: the query returns questions 8 and 9 and only 8 is
     * on the page, so 8 refreshes and the stored answer of 9 is deleted.
     */
    public void clearCascadingQuestions(QuestionTable parentQuestion) {
        GalreNorUtil.logD("clearCascadingQuestions for [" + parentQuestion.getQuestionId() + " : " + parentQuestion.getQuestionText() + "]");
        try {
            CascadeOptionsTable parentQuestionEntity = DatabaseManager.getInstance().getCascadeOptionForQuestion(parentQuestion.getQuestionId());
            if (parentQuestionEntity == null) {
                return;
            }

            List<CascadeOptionsTable> childQuestionsEntities = DatabaseManager.getInstance().getCascadeQuestionIdsWithHigherLevel(parentQuestionEntity.getLevel(), parentQuestionEntity.getBlock(), parentQuestionEntity.getFormId());

            if (childQuestionsEntities.size() == 0) {
                return;
            }
            // Keyed by question id, so that removing each child found on the page leaves only the
            // off-page ones.
            HashMap<Integer, CascadeOptionsTable> childCascadeOptions = new HashMap<>();

            for (int i = 0; i < childQuestionsEntities.size(); i++) {
                CascadeOptionsTable child = childQuestionsEntities.get(i);
                childCascadeOptions.put(child.getQuestionId(), child);
            }

            for (int i = 0; i < controls.size(); i++) {
                List<BaseControl> baseControlList = controls.get(i);
                for (int j = 0; j < baseControlList.size(); j++) {
                    BaseControl baseControl = baseControlList.get(j);
                    CascadeOptionsTable childCascadeOption = childCascadeOptions.get(baseControl.getQuestion().getQuestionId());
                    if (childCascadeOption != null && baseControl.getQuestion().getQuestionId().intValue() == childCascadeOption.getQuestionId()) {
                        GalreNorUtil.logD("refreshOptions for [" + baseControl.getQuestion().getQuestionId() + "]");
                        childCascadeOptions.remove(baseControl.getQuestion().getQuestionId());
                        baseControl.refreshOptions();
                    }
                }
            }

            // The keys left over are children with no control on this page.
            List<Integer> offPageChildQuestionIds = new ArrayList<>(childCascadeOptions.keySet());

            // No controls left for deleting
            if (offPageChildQuestionIds.size() == 0) {
                return;
            }

            for (int i = 0; i < offPageChildQuestionIds.size(); i++) {
                DatabaseManager.getInstance().deleteAnswerFromDatabase(offPageChildQuestionIds.get(i), SurveySession.instance().getSurveyAnswerMaster(), SurveySession.instance().getFormNo());
            }
        } catch (SQLException e) {
            GalreNorUtil.logE("QuestionDisplayActivity clearCascadingQuestions: ", e);
        }
    }

    /**
     * Synchronized, so two calls cannot interleave. In a sub form, only the parent question's sub
     * form answer is written, and only when parentQuestionId is set. Otherwise the session master
     * is taken, given an end time if it has none, and stored.
     */
    synchronized void saveSurveyForUpload() {
        if (SurveySession.instance().isSubForm()) {
            if (parentQuestionId > -1) {
                try {
                    DatabaseManager.getInstance().insertParentQuestionAsSubFormAnswer(parentQuestionId, SurveySession.instance().getSurveyAnswerMaster(), SurveySession.instance().getFormNo(), SurveySession.instance().getFormId());
                } catch (Exception e) {
                    GalreNorUtil.logE("", e);
                }
            }
            return;
        }
        SurveyAnswerMaster surveyAnswerMaster = SurveySession.instance().getSurveyAnswerMaster();
        if (surveyAnswerMaster != null) {
            // Cleared from the session before storing, so a second call finds no master and writes
            // nothing.
            SurveySession.instance().setSurveyAnswerMaster(null);
            if (!GalreNorUtil.hasValue(surveyAnswerMaster.getSurveyEndedOn())) {
                surveyAnswerMaster.setSurveyEndedOn(GalreNorUtil.currentDateTime());
            }
            try {
                GalreNorUtil.logE("saveSurveyForUpload insertMasterForUpload: " + surveyAnswerMaster);
                DatabaseManager.getInstance().insertMasterForUpload(surveyAnswerMaster);
                // Type 1 also records the survey sequence and, for a master that is not a sub
                // form, its sub form entries.
                if (isType1()) {
                    saveSurveySequence(surveyAnswerMaster.getSurveyUUID(), SurveySession.instance().getFormId());
                    if (!surveyAnswerMaster.getSubForm()) {
                        DatabaseManager.getInstance().insertSubFormEntriesInSurveyAnswerMaster(surveyAnswerMaster);
                    }
                }
            } catch (SQLException e) {
                GalreNorUtil.logE("insertMasterForUpload", e);
            }
        }
    }

    private void saveSurveySequence(String surveyUUID, Integer formId) {
        try {
            // Editable mode writes no sequence; failures are logged.
            if (!isEditableMode) {
                DatabaseManager.getInstance().insertSavedSurveySequence(surveyUUID, formId);
            }
        } catch (SQLException e) {
            GalreNorUtil.logE("", e);
        }
    }

    /**
     * Audio stops and every control on the page is paused, and onResume resumes them. Before the
     * first page, controls is null and both do nothing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopAudioOfOtherQuestions();
        callPauseResumeForAllControls(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        callPauseResumeForAllControls(false);
    }

    private void callPauseResumeForAllControls(boolean isForPausing) {
        if (controls != null) {
            for (int i = 0; i < controls.size(); i++) {
                List<BaseControl> baseControls = controls.get(i);
                for (int j = 0; j < baseControls.size(); j++) {
                    BaseControl baseControl = baseControls.get(j);
                    if (isForPausing) {
                        baseControl.onPause();
                    } else {
                        baseControl.onResume();
                    }
                }
            }
        }
    }

    /**
     * Pauses each control's question audio and makes cascading drop downs drop a value that is no
     * longer valid. Any exception ends the pass and is logged.
     */
    public void stopAudioOfOtherQuestions() {
        try {
            if (controls != null && controls.size() > 0) {
                for (int i = 0; i < controls.size(); i++) {
                    List<BaseControl> baseControls = controls.get(i);
                    if (baseControls != null && baseControls.size() > 0)
                        for (BaseControl baseControl : baseControls) {
                            baseControl.pauseAudioMediaOfQuestion(false);
                            // Info field type 11 is the cascading drop down
                            if (baseControl instanceof DropDownBase && baseControl.getQuestion().getInfoFieldType() == 11) {
                                baseControl.clearIfInvalid();
                            }
                        }
                }
            }
        } catch (Exception e) {
            GalreNorUtil.logE(e);
        }
    }

    private boolean displaySkipQuestionForOtherControl(String answerOfDisablingQuestion, SkipQuestionTable skipQuestionTable) {
        return checkAnswer(answerOfDisablingQuestion, skipQuestionTable.getOperatorSign(), skipQuestionTable.getAnswer());
    }

    private boolean displaySkipQuestionForDateControl(String answerOfDisablingQuestion, SkipQuestionTable skipQuestionTable) {
        return checkAnswerForDateControl(answerOfDisablingQuestion, skipQuestionTable.getOperatorSign(), skipQuestionTable.getAnswer());
    }

    /**
     * Returns the first entry for the id, or null when there is none. The list must already exist.
     */
    public DisabledQuestions getFromDisableQuestionList(Integer forQuestionId) {
        for (DisabledQuestions disabledQuestions : disabledQuestionsList) {
            if (disabledQuestions.getQuestionId().equals(forQuestionId)) {
                return disabledQuestions;
            }
        }
        return null;
    }


    /**
     * Creates the list on first use and removes any entry with the same question id. The new entry
     * therefore always ends up last, and ids stay unique.
     */
    public void addDisableQuestionsList(DisabledQuestions disabledQuestions) {
        if (disabledQuestionsList == null) {
            disabledQuestionsList = new ArrayList<>();
        }

        for (int i = 0; i < disabledQuestionsList.size(); i++) {
            if (disabledQuestionsList.get(i).getQuestionId().equals(disabledQuestions.getQuestionId())) {
                disabledQuestionsList.remove(i);
                break;
            }
        }
        disabledQuestionsList.add(disabledQuestions);
    }

    /**
     * questionId is the lookup question, and its entry's request-success flag becomes the opposite
     * of isEnable. Only when enabling, controls in its fill list get their full options back with
     * invalid answers dropped, or are cleared. Controls in its question list are toggled. The
     * second toggle argument is true for the lookup question itself, and the third is true when
     * another entry listing the same control has its flag set. Example: entries for lookups 3 and
     * 4 both list control 5, and 4's flag is set; enabling for 3 calls toggleEnableControl(true,
     * false, true) on 5.
     */
    public void enableDisableBaseOnDataLookup(Integer questionId, boolean isEnable) {
        GalreNorUtil.logD("QuestionDisplayActivity enableDisableBaseOnDataLookup: " + isEnable);
        DisabledQuestions disabledQuestions = null;
        for (DisabledQuestions entry : disabledQuestionsList) {
            if (entry.getQuestionId().equals(questionId)) {
                disabledQuestions = entry;
                break;
            }
        }
        // An id with no entry changes nothing.
        if (disabledQuestions == null) {
            return;
        }
        disabledQuestions.setRequestSuccess(!isEnable);

        // With both lists empty, only the flag changes.
        if (disabledQuestions.getQuestionIdList().size() == 0 && disabledQuestions.getFillAnswerForQuestionIdList().size() == 0) {
            return;
        }

        boolean areOtherQuestionsPresentWithApiCallFailed;
        for (int i = 0; i < controls.size(); i++) {
            List<BaseControl> baseControls = controls.get(i);
            for (int k = 0; k < baseControls.size(); k++) {
                BaseControl baseControl = baseControls.get(k);
                int questionIdToCheck = baseControl.getQuestion().getQuestionId();

                if (isEnable && disabledQuestions.getFillAnswerForQuestionIdList().contains(questionIdToCheck)) {
                    if (GalreNorUtil.isWithOptions(baseControl.getQuestion().getAnswerTypeCodeId())) {
                        baseControl.setFilteredOptions(baseControl.getQuestion().getOptions(), false, false, 0, false, 0);
                        baseControl.clearIfInvalid();

                    } else {
                        baseControl.clear();
                    }
                }

                if (!disabledQuestions.getQuestionIdList().contains(questionIdToCheck)) {
                    continue;
                }

                // Reset for every control, and disabling never sets it.
                areOtherQuestionsPresentWithApiCallFailed = false;
                if (isEnable) {
                    for (DisabledQuestions otherEntry : disabledQuestionsList) {
                        GalreNorUtil.logD("Checking enableDisableBaseOnDataLookup: " + otherEntry.getQuestionId() + " for control  " + questionIdToCheck + " isRequestSuccess:" + otherEntry.isRequestSuccess());
                        if (!otherEntry.getQuestionId().equals(disabledQuestions.getQuestionId()) && otherEntry.getQuestionIdList().contains(questionIdToCheck) && otherEntry.isRequestSuccess()) {
                            areOtherQuestionsPresentWithApiCallFailed = true;
                            break;
                        }
                    }
                }

                GalreNorUtil.logD(" enableDisableBaseOnDataLookup: enableOnlyCancelButton: " + areOtherQuestionsPresentWithApiCallFailed);
                baseControl.toggleEnableControl(isEnable, questionIdToCheck == disabledQuestions.getQuestionId(), areOtherQuestionsPresentWithApiCallFailed);
            }
        }
    }

    /**
     * A null id returns null, not the default. Otherwise the stored answer for the session's
     * survey UUID, form UUID, form number and form id is returned; a missing row, an empty answer
     * or any exception gives the default.
     */
    private String getAnswerForQuestionId(Integer questionId, String defaultValue) {
        if (questionId == null) {
            return null;
        }
        try {
            AnswerTable answerTable = DatabaseManager.getInstance().getAnswerForQuestionId(questionId, SurveySession.instance().getSurveyUUID(), SurveySession.instance().getFormUUID(), SurveySession.instance().getFormNo(), SurveySession.instance().getFormId());
            return answerTable != null && GalreNorUtil.hasValue(answerTable.getAnswer()) ? answerTable.getAnswer() : defaultValue;
        } catch (Exception e) {

        }
        return defaultValue;
    }

    /**
     * Same lookup against the parent survey's keys, used by skip rules in a sub form that refer to
     * the parent. A parent missing from the session ends in the default through the caught
     * exception.
     */
    private String getAnswerForQuestionIdParent(Integer questionId, String defaultValue) {
        if (questionId == null) {
            return null;
        }
        try {
            AnswerTable answerTable = DatabaseManager.getInstance().getAnswerForQuestionId(questionId, SurveySession.instance().getParentSurveyAnswerMaster().getSurveyUUID(), SurveySession.instance().getParentFormUUID(), SurveySession.instance().getParentFormNo(), SurveySession.instance().getParentSectionsTable().getFormId());
            return answerTable != null && GalreNorUtil.hasValue(answerTable.getAnswer()) ? answerTable.getAnswer() : defaultValue;
        } catch (Exception e) {

        }
        return defaultValue;
    }

    /**
     * A control on the page wins over storage, and appending "" turns a null control answer into
     * the text "null". Off-page questions give the stored answer or "".
     */
    public String getAnswerForQuestion(int questionId) throws SQLException {
        BaseControl baseControl;
        if ((baseControl = getControl(questionId)) != null)
            return baseControl.getAnswer() + "";
        return getAnswerForQuestionId(questionId, "");
    }

    /**
     * Reads the stored metadata instead of the answer; formula placeholders use it for sub form
     * questions.
     */
    private String getMetadataForQuestionId(Integer questionId, String defaultValue) {
        if (questionId == null) {
            return null;
        }
        try {
            AnswerTable answerTable = DatabaseManager.getInstance().getAnswerForQuestionId(questionId, SurveySession.instance().getSurveyUUID(), SurveySession.instance().getFormUUID(), SurveySession.instance().getFormNo(), SurveySession.instance().getFormId());
            return answerTable != null && GalreNorUtil.hasValue(answerTable.getMetaData()) ? answerTable.getMetaData() : defaultValue;
        } catch (Exception ignored) {

        }
        return defaultValue;
    }

    /**
     * Saves every control, visible or not, without validation, for example before going back a
     * page. Type 1 copies a location answer such as "12.5,77.6" into the survey coordinates in
     * preferences, and media players are stopped.
     */
    public void saveCurrentAnswers() {
        for (int i = 0; i < controls.size(); i++) {
            for (BaseControl baseControl : controls.get(i)) {
                GalreNorUtil.logD("saveCurrentAnswers saveToDatabase:" + baseControl);
                baseControl.saveToDatabase();

                if (isType1()) {
                    if (baseControl instanceof LocationBase) {
                        String answer = baseControl.getAnswer();
                        if (answer != null && !answer.isEmpty()) {
                            String[] latLng = answer.split(",");
                            Double latitude = Double.valueOf(latLng[0]);
                            Double longitude = Double.valueOf(latLng[1]);
                            // We have the values of latitude and longitude
                            GalreNorSharedPreferences.storeSurveyLatitude(latitude);
                            GalreNorSharedPreferences.storeSurveyLongitude(longitude);
                        }
                    }
                }
                if (baseControl.getMediaPlayer() != null) {
                    baseControl.getMediaPlayer().stop();
                }
            }
        }
    }

    /**
     * Collects the answers of listed questions that have a control on this page, in page order;
     * ids without a control are absent. With validation on, the first visible invalid control
     * returns a failure holding an empty list and that control. Hidden controls are added without
     * validation.
     */
    public DataLookupAdditionalAnswers getAnswerValues(List<Integer> questionIds, boolean performValidation) {
        DataLookupAdditionalAnswers dataLookupAdditionalAnswers = new DataLookupAdditionalAnswers();
        for (int i = 0; i < controls.size(); i++) {
            for (BaseControl baseControl : controls.get(i)) {

                if (questionIds.contains(baseControl.getQuestion().getQuestionId())) {
                    if (performValidation) {
                        if (baseControl.isVisible() && !baseControl.validate()) {
                            dataLookupAdditionalAnswers.setSuccess(false);
                            dataLookupAdditionalAnswers.clearList();
                            dataLookupAdditionalAnswers.setControl(baseControl);
                            return dataLookupAdditionalAnswers;
                        }
                    }
                    dataLookupAdditionalAnswers.addToList(new QuestionAnswer(baseControl.getQuestion().getQuestionId(), baseControl.getAnswer()));
                }
            }
        }
        return dataLookupAdditionalAnswers;
    }

    /**
     * isForImage picks the path. On the image path, a location flagged as mock in its extras is
     * discarded, and a real one is stamped onto the media and shown. Either way, a null location
     * included, the flag is reset and location work stops.
     */
    @Override
    public void onLocationUpdate(Location location) {
        GalreNorUtil.logD("onLocationUpdate base >>" + location);
        if (isForImage) {
            boolean isFakeGPSOn = false;
            if (location != null) {
                Bundle bundle = location.getExtras();
                if (bundle != null) {
                    isFakeGPSOn = bundle.getBoolean("mockLocation", false);
                }
                if (!isFakeGPSOn) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    timeStampItAndSave();
                    setImageOrVideo();
                }

            }
            isForImage = false;
            stopLocationRelated();
        } else {
            // On the finishing path, the fix is stored in preferences and on the session master (a
            // null fix leaves the last coordinates), tracking stops, and saveSurveyData(true) runs.
            // This completes the wait started in onFinishClicked.
            if (location != null) {
                GalreNorSharedPreferences.storeLatitude(location.getLatitude());
                GalreNorSharedPreferences.storeLongitude(location.getLongitude());

                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }


            removeCustomLocationListener(this);
            stopLocationUpdates();
            disconnectGoogleApiClient();
            dismissLoadingProgress();
            SurveySession.instance().getSurveyAnswerMaster().setLatitude(this.latitude);
            SurveySession.instance().getSurveyAnswerMaster().setLongitude(this.longitude);

            // A sub form also logs the coordinates against its form number and id.
            if (SurveySession.instance().isSubForm()) {
                DatabaseManager.getInstance().logSubFormLatLong(SurveySession.instance().getSurveyAnswerMaster(),
                        SurveySession.instance().getFormNo(),
                        SurveySession.instance().getFormId(),
                        this.latitude,
                        this.longitude);
            }

            saveSurveyData(true);
        }
    }

    /**
     * Cancels the timeout first, then detaches from location services. Exceptions are ignored, so
     * it can run more than once.
     */
    public void stopLocationRelated() {
        try {
            if (timeRunnable != null) {
                timeHandler.removeCallbacks(timeRunnable);
            }
            removeCustomLocationListener(this);
            stopLocationUpdates();
            disconnectGoogleApiClient();
            dismissLoadingProgress();
        } catch (Exception ignored) {
        }
    }

    /**
     * OK deletes the answers of every page after the current one, through the last page, and then
     * finishes with isFinishButton false. Example: pageList [10, 20, 30, 40] on page 20 clears
     * pages 30 and 40. Cancel, with the subclass's listener, appears only when hideCancelButton is
     * false; forced exits pass true.
     */
    void showEndSurveyDialog(String message, boolean hideCancelButton) {
        GalreNorUtil.logD("QuestionDisplayActivityBase showEndSurveyDialog: ");
        GalreNorAlertModel model = new GalreNorAlertModel(true, Labels.instance().getAlert(), message, Labels.instance().getOk());
        model.setOnPositiveClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (pageList.size() > 0) {
                    deleteAnswersOfInBetweenPages(pageList.indexOf(mPageId) + 1, pageList.size() - 1, true);
                }
                onFinishClicked(false);
            }
        });
        if (!hideCancelButton) {
            model.setNegativeButtonText(Labels.instance().getCancel());
            model.setOnNegativeClick(getEndSurveyNegativeBtnListener());
        }
        showGSAlertDialog(model);
    }

    /**
     * The progress dialog and Glide's memory cache are released before super.onDestroy; failures
     * are logged.
     */
    @Override
    protected void onDestroy() {
        try {
            dismissLoadingProgress();
            Glide.get(this).clearMemory();
        } catch (Exception e) {
            GalreNorUtil.logE("", e);
        }
        super.onDestroy();
    }

    /**
     * Location controls are locked first, and the stored coordinates, or 0.0, become the default.
     * Then one of three paths runs. Without storage permission, it is requested with code 4 and
     * nothing is saved. When the survey captures location in the background or requires it and a
     * location permission is granted, it waits for an update and leaves saving to
     * onLocationUpdate. Otherwise the default coordinates go on the master and the survey is saved
     * now.
     */
    void onFinishClicked(boolean isFinishButton) {
        if (controls != null && controls.size() > 0) {
            for (int i = 0; i < controls.size(); i++) {
                List<BaseControl> baseControlList = controls.get(i);
                for (BaseControl baseControl : baseControlList) {
                    if (baseControl instanceof LocationBase) {
                        ((LocationBase) baseControl).disableLocationClick();
                    }
                }
            }
        }

        try {
            latitude = (TGUtil.hasValue(GalreNorSharedPreferences.getLatitude())) ? GalreNorSharedPreferences.getLatitude() : 0.0;
            longitude = (TGUtil.hasValue(GalreNorSharedPreferences.getLongitude())) ? GalreNorSharedPreferences.getLongitude() : 0.0;
        } catch (Exception e) {
            GalreNorUtil.logD(e.toString());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
        } else if (SurveySession.instance().getSurveyMasterTable() != null && (SurveySession.instance().getSurveyMasterTable().isBackgroundLocationCapture() || SurveySession.instance().getSurveyMasterTable().isCaptureLocationMandatory()) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Without Play services the method returns here and saves nothing.
            if (LocationHelper.isPlayServicesUnavailable(this)) {
                return;
            }
            showLoadingProgress(Labels.instance().getBackGroundLocationSavingData());
            connectGoogleApiClient();
            addCustomLocationListener(this);

        } else {
            SurveySession.instance().getSurveyAnswerMaster().setLatitude(this.latitude);
            SurveySession.instance().getSurveyAnswerMaster().setLongitude(this.longitude);
            saveSurveyData(isFinishButton);
        }
    }

    /**
     * For each control, a sub form question's visibility first follows its max length. Then the
     * skip rules where it is the parent run, then answer filtering, and finally a calculated field
     * not marked for display is hidden. On the UI thread the skip rules apply at once, so that
     * last step overrides them.
     */
    public void skipQuestionHideShow() {
        if (!GalreNorUtil.hasValue(controls)) {
            return;
        }
        for (int i = 0; i < controls.size(); i++) {
            for (BaseControl eachBaseControl : controls.get(i)) {

                // Answer type 37 is the sub form
                if (eachBaseControl.getQuestion().getAnswerTypeCodeId() == 37) {
                    BaseControl.MetaData metaData = eachBaseControl.getMetaDataClass();
                    // A sub form stays visible with no max length, with a max that resolves to
                    // non-zero, or when a sub form control already has entries. A max that
                    // resolves to 0 hides it only while no entry exists.
                    if (!GalreNorUtil.hasValue(eachBaseControl.getQuestion().getMaxLength())) {
                        eachBaseControl.setVisibility(View.VISIBLE);
                    } else if (getMaxValueIfFormula(eachBaseControl.getQuestion().getMaxLength()) != 0) {
                        eachBaseControl.setVisibility(View.VISIBLE);
                    } else if (eachBaseControl instanceof SubFormControl && metaData != null && !metaData.getFormUUIDs().isEmpty()) {
                        eachBaseControl.setVisibility(View.VISIBLE);
                    } else {
                        eachBaseControl.setVisibility(View.GONE);
                    }
                }
                checkAllConditionsOfSingleQuestion(eachBaseControl.getQuestion().getQuestionId());
                AnswerFilteringHandler.checkAllConditionsOfSingleQuestion(this, eachBaseControl.getQuestion().getQuestionId());

                // Info field type 12 is a calculated field
                if (eachBaseControl.getQuestion().getInfoFieldType() == 12 && !eachBaseControl.getQuestion().getDisplay()) {
                    eachBaseControl.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A plain number is parsed as a long. Anything else has its placeholders replaced and the
     * result parsed as an int, so "{{Q1}}" with answer "3" gives 3. Empty input or an empty result
     * gives 0. A result that is not an integer, such as an unresolved placeholder, throws
     * NumberFormatException to the caller.
     */
    public long getMaxValueIfFormula(String questionMaxLength) {
        long maxVal = 0;
        if (StringUtil.isNumeric(questionMaxLength)) {
            maxVal = Long.parseLong(questionMaxLength);
        } else {
            if (GalreNorUtil.hasValue(questionMaxLength)) {
                questionMaxLength = replacePlaceholdersForFormula(questionMaxLength, false);
                if (!questionMaxLength.equals("")) {
                    maxVal = Integer.parseInt(questionMaxLength);
                }
            }
        }
        return maxVal;
    }

    /**
     * Looks up the rules for which this question is the one shown or hidden. With none, or on a
     * query failure, nothing changes and the question counts as shown.
     */
    public boolean checkAllConditionsOfSingleQuestion(int questionId) {
        List<SkipQuestionTable> skipQuestionTableList = null;
        try {
            skipQuestionTableList = DatabaseManager.getInstance().checkIfSkipConfigExistForParentQuestion(questionId);
        } catch (SQLException e) {
            GalreNorUtil.logE("", e);
        }
        if (GalreNorUtil.hasValue(skipQuestionTableList)) {
            return checkAllConditionsOfSingleQuestion(skipQuestionTableList);
        }
        return true;
    }


    /**
     * The target is the first rule's parent question, found in the page view by its tag. The
     * decision is returned even when that control is not on the page. When it is, visibility is
     * set on the UI thread, and a hidden control is cleared unless a page is loading.
     */
    boolean checkAllConditionsOfSingleQuestion(List<SkipQuestionTable> skipQuestionTableList) {
        Integer questionId = skipQuestionTableList.get(0).getParentQuestionId();

        final BaseControl baseControl = (BaseControl) getBaseView().findViewWithTag(questionId);
        boolean shouldDisplayQuestion = displaySkipQuestion(skipQuestionTableList);

        if (GalreNorUtil.hasValue(baseControl)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is read when the runnable runs, not when it was posted.
                    if (!shouldDisplayQuestion && !isLoadingQuestions) {
                        baseControl.clear();
                    }
                    baseControl.setVisibility(shouldDisplayQuestion);
                }
            });
        }
        return shouldDisplayQuestion;
    }


    /**
     * Rules combine with OR. A rule without an AND block stands alone, and one with a block needs
     * every rule the database returns for that parent and block. The first satisfied alternative
     * ends the search. Example: r1 and r2 in block B1 plus r3 without a block show the question
     * when r1 and r2 both hold, or when r3 holds. An empty block list leaves the result false, and
     * a query failure skips that rule.
     */
    private boolean displaySkipQuestion(List<SkipQuestionTable> skipQuestionTableList) {
        boolean conditionSatisfied = false;
        for (SkipQuestionTable skipQuestionTable : skipQuestionTableList) {
            if (conditionSatisfied) {
                break;
            }
            if (GalreNorUtil.hasValue(skipQuestionTable.getAndConditionBlock())) {
                try {
                    List<SkipQuestionTable> otherSkipQuestionTableList = DatabaseManager.getInstance().getOtherConditionsForBlock(skipQuestionTable.getParentQuestionId(), skipQuestionTable.getAndConditionBlock());
                    for (SkipQuestionTable questionTable : otherSkipQuestionTableList) {
                        conditionSatisfied = checkIfThisSpecificConditionIsSatisfied(questionTable);
                        if (!conditionSatisfied) {
                            break;
                        }
                    }
                } catch (SQLException e) {
                    GalreNorUtil.logE("", e);
                }
            } else {
                try {
                    conditionSatisfied = checkIfThisSpecificConditionIsSatisfied(skipQuestionTable);
                } catch (SQLException e) {
                    GalreNorUtil.logE("", e);
                }
            }
        }
        return conditionSatisfied;
    }

    /**
     * The answer comes from the control on the page. Failing that, a rule on the parent survey
     * uses the parent's stored answer to the question with that variable name, and any other rule
     * uses this form's stored answer. A missing stored answer is passed on as null, and a question
     * that cannot be found makes the rule false.
     */
    private boolean checkIfThisSpecificConditionIsSatisfied(SkipQuestionTable skipQuestionTable) throws
            SQLException {
        QuestionTable question = null;

        String answerForQuestion = null;
        BaseControl baseControl = getControl(skipQuestionTable.getQuestionId());
        if (baseControl != null) {
            question = baseControl.getQuestion();
            answerForQuestion = baseControl.getAnswer();
            if (question != null) {
                return displaySkipQuestionForSingleControl(skipQuestionTable, question.getAnswerTypeCodeId(), answerForQuestion);
            }
        } else { // control is not on the current page
            if (skipQuestionTable.isParentSurvey()) {
                AllQuestionsTable parentQuestion = DatabaseManager.getInstance().getQuestions(SurveySession.instance().getParentSectionsTable().getFormId(), skipQuestionTable.getParentSurveyVariableName());
                if (parentQuestion != null) {
                    answerForQuestion = getAnswerForQuestionIdParent(parentQuestion.getQuestionId(), null);
                }
                if (parentQuestion != null) {
                    return displaySkipQuestionForSingleControl(skipQuestionTable, parentQuestion.getAnswerTypeCodeId(), answerForQuestion);
                }
            } else {
                question = DatabaseManager.getInstance().getQuestions(SurveySession.instance().getFormId(), skipQuestionTable.getQuestionId());
                answerForQuestion = getAnswerForQuestionId(skipQuestionTable.getQuestionId(), null);
                if (question != null) {
                    return displaySkipQuestionForSingleControl(skipQuestionTable, question.getAnswerTypeCodeId(), answerForQuestion);
                }
            }

        }

        return false;
    }

    private boolean displaySkipQuestionForSingleControl(SkipQuestionTable
                                                                skipQuestionTable, Integer answerType, String answerForQuestion) {
        // Answer type 17 is the date control
        if (answerType == 17) {
            return displaySkipQuestionForDateControl(answerForQuestion, skipQuestionTable);
        } else {
            return displaySkipQuestionForOtherControl(answerForQuestion, skipQuestionTable);
        }
    }

    /**
     * Linear search of the page's controls; it returns null for a question not on the page.
     * questionId is unboxed, so it must not be null.
     */
    public BaseControl getControl(Integer questionId) {
        for (int i = 0; i < controls.size(); i++) {
            List<BaseControl> baseControlList = controls.get(i);
            for (BaseControl eachBaseControl : baseControlList) {
                if (eachBaseControl.getQuestion().getQuestionId() == questionId.intValue()) {
                    return eachBaseControl;
                }
            }
        }
        return null;
    }

    /**
     * Only calculated fields (info field type 12) that have a formula are considered, and the
     * variable must appear exactly as {{X}}, {{COUNT(X)}} or {{WEIGHT(X)}}. Example: formula
     * "{{A}}+{{COUNT(B)}}" is returned for A and for B, while "{{AB}}" does not match A.
     */
    public List<BaseControl> getControlsWithFormulaContainingGivenVariable(String variableName) {
        List<BaseControl> eligibleList = new ArrayList<>();
        for (int i = 0; i < controls.size(); i++) {
            List<BaseControl> baseControlList = controls.get(i);
            for (BaseControl eachBaseControl : baseControlList) {
                if (eachBaseControl.getQuestion().getInfoFieldType() == 12) {
                    if (eachBaseControl.getQuestion().getFormula() == null) {
                        continue;
                    }
                    if (eachBaseControl.getQuestion().getFormula().contains("{{" + variableName + "}}") || eachBaseControl.getQuestion().getFormula().contains("{{COUNT(" + variableName + ")}}") || eachBaseControl.getQuestion().getFormula().contains("{{WEIGHT(" + variableName + ")}}")) {
                        eligibleList.add(eachBaseControl);
                    }
                }
            }
        }
        return eligibleList;
    }

    /**
     * Replaces the placeholders of the formula with the actual answers
     */
    public String replacePlaceholdersForFormula(String formula, boolean
            isForPageExpression) {

        // Each placeholder is resolved in turn. Text containing COUNT or WEIGHT anywhere takes
        // those branches, with the name taken from inside the parentheses; other text is looked up
        // as a variable, with isForPageExpression passed to the lookup. Sub form questions supply
        // their metadata and others their answer, with null becoming "". A placeholder whose
        // question is not found stays in the text, and an exception skips only that placeholder.
        List<String> placeholders = GalreNorUtil.getQuestionTextPlaceholders(formula);
        for (String questionText : placeholders) {
            try {
                String answer;
                QuestionTable questionTable;
                if (questionText.contains("COUNT")) {
                    String questionVariableName = questionText.substring(questionText.indexOf("(") + 1, questionText.indexOf(")"));
                    questionTable = DatabaseManager.getInstance().getQuestionWithPlaceHolderCheckBoxCount(questionVariableName);
                } else if (questionText.contains("WEIGHT")) {
                    String questionVariableName = questionText.substring(questionText.indexOf("(") + 1, questionText.indexOf(")"));
                    questionTable = DatabaseManager.getInstance().getQuestionWithPlaceHolderForWeight(questionVariableName);
                } else {
                    questionTable = DatabaseManager.getInstance().getQuestionWithPlaceHolder(questionText, isForPageExpression);

                }
                if (questionTable != null) {
                    if (questionTable.getAnswerTypeCodeId() == 37) {
                        answer = getMetadataForQuestionId(questionTable.getQuestionId(), "");
                    } else {
                        answer = getAnswerForQuestion(questionTable.getQuestionId());
                    }
                    if (answer == null) {
                        answer = "";
                    }
                    formula = calculatePlaceHolderText(answer, questionText, questionTable, formula);
                } else {

                    GalreNorUtil.logD("Formula [" + questionText + "]: [NULL]");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return formula;
    }

    /**
     * For plain placeholders, only "{{name}}" is replaced by the answer. COUNT and WEIGHT instead
     * return their number as the whole new formula, so "{{COUNT(Q)}}+1" with three selections
     * becomes "3". COUNT on a type outside those listed returns the formula unchanged, except type
     * 3, whose raw answer becomes the formula. A database failure returns the formula unchanged.
     */
    private String calculatePlaceHolderText(String answer, String questionText, QuestionTable
            questionTable, String formula) {
        try {
            if (questionText.contains("COUNT")) {
                if (questionTable.getAnswerTypeCodeId() == 6 || questionTable.getAnswerTypeCodeId() == 10 || questionTable.getAnswerTypeCodeId() == 41 || questionTable.getAnswerTypeCodeId() == 20) {
                    // Multiple selections are joined by "|@*", and the count is the number of
                    // parts: "a|@*b|@*c" gives "3". A single non-empty answer counts 1 and an
                    // empty one 0.
                    if (answer.contains("|@*")) {
                        answer = String.valueOf(answer.split("\\|@*").length);
                    } else {
                        if (!answer.equals("")) {
                            answer = "1";
                        } else {
                            answer = "0";
                        }
                    }
                } else if (questionTable.getAnswerTypeCodeId() == 37) {
                    // A sub form's count is the number of distinct form UUIDs in its metadata;
                    // empty or missing metadata gives "0".
                    MetaData metaData = new Gson().fromJson(answer, MetaData.class);
                    if (metaData != null && !metaData.getFormUUIDs().isEmpty()) {
                        answer = String.valueOf(metaData.getFormUUIDs().size());
                    } else {
                        answer = "0";
                    }
                } else if (questionTable.getAnswerTypeCodeId() != 3) {
                    answer = formula;
                }

            } else if (questionText.contains("WEIGHT")) {
                // The weights come from splitting the score on "|@*" and line up by position with
                // the available options. A score without the separator yields no weights.
                ScoreTable scoreTable = DatabaseManager.getInstance().getScoreList(questionTable.getQuestionId());
                List<String> selectedOptions = new ArrayList<>();
                List<String> selectedOptionsWeights = new ArrayList<>();
                if (scoreTable != null && GalreNorUtil.hasValue(scoreTable.getScore()) && scoreTable.getScore().contains("|@*")) {
                    selectedOptionsWeights = Arrays.asList(scoreTable.getScore().split(Pattern.quote("|@*")));
                }
                List<String> availableOptions = new ArrayList<>();
                // A type 23 question offers every whole number from its min to its max length as
                // options, for example 1 to 5 gives "1" to "5". The listed option types use the
                // question's options, and any other type offers none.
                if (questionTable.getAnswerTypeCodeId() == 23 && !questionTable.getMinLength().isEmpty() && !questionTable.getMaxLength().isEmpty()) {
                    for (int i = Integer.parseInt(questionTable.getMinLength()); i <= Integer.parseInt(questionTable.getMaxLength()); i++) {
                        availableOptions.add(String.valueOf(i));
                    }
                } else if (questionTable.getAnswerTypeCodeId() == 6 || questionTable.getAnswerTypeCodeId() == 20 || questionTable.getAnswerTypeCodeId() == 10 || questionTable.getAnswerTypeCodeId() == 41 || questionTable.getAnswerTypeCodeId() == 5 || questionTable.getAnswerTypeCodeId() == 40 || questionTable.getAnswerTypeCodeId() == 8 || questionTable.getAnswerTypeCodeId() == 9 || questionTable.getAnswerTypeCodeId() == 18 || questionTable.getAnswerTypeCodeId() == 32 || questionTable.getAnswerTypeCodeId() == 19 || questionTable.getAnswerTypeCodeId() == 7) {
                    availableOptions = questionTable.getOptions();
                }

                if (answer.contains("|@*")) {
                    selectedOptions = Arrays.asList(answer.split(Pattern.quote("|@*")));
                } else {
                    selectedOptions.add(answer);
                }

                // Calculate weight only when all three responses are greater than 0
                if (selectedOptions.size() > 0 && selectedOptionsWeights.size() > 0 && availableOptions.size() > 0) {
                    // Each selected option, trimmed and cut at any "<OTH>", adds the weight at the
                    // matching option's position. Example: options [Yes, No], score "2|@*5" and
                    // answer "No" give "5". If any of the three lists is empty, the formula comes
                    // back unchanged.
                    int sum = 0;
                    for (int i = 0; i < availableOptions.size(); i++) {
                        for (int j = 0; j < selectedOptions.size(); j++) {
                            String selectedOpt = selectedOptions.get(j).trim();
                            if (selectedOpt.contains("<OTH>")) {
                                selectedOpt = selectedOpt.substring(0, selectedOpt.indexOf("<OTH>"));
                            }
                            if (selectedOpt.equals(availableOptions.get(i).trim())) {
                                sum += Integer.parseInt(selectedOptionsWeights.get(i));
                            }
                        }
                    }
                    answer = String.valueOf(sum);
                } else {
                    answer = formula;
                }
            } else {
                answer = formula.replace("{{" + questionText + "}}", answer);
            }
            formula = answer;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return formula;
    }

    /**
     * Return codes: 1 means carry on, and with isNext the page has already advanced; 2 means
     * page-expression popups are showing; 7 means a data limit check has started; other values
     * come from the matching condition. Satisfied page expressions take precedence over every
     * condition. After them come branching conditions (isNext) or exit conditions (otherwise).
     * Conditions without a branch block or without an AND block act as soon as one holds, while
     * AND-block conditions act only when their whole group holds.
     */
    protected int fetchNextPageId(boolean isNext, boolean showEndSurveyPopup, boolean checkPageExp, boolean isAutoNext, boolean onNextClick) {
        try {
            if (checkPageExp) {
                // Check the page expression
                List<BranchingQuestionnaire> branchingQuestionnaireListByPageExpression = DatabaseManager.getInstance().getPageExpressions(SurveySession.instance().getFormId(), mPageId);

                List<BranchingQuestionnaire> satisfiedBranchingQuestionnaireListByPageExpression = new ArrayList<>();
                for (BranchingQuestionnaire branchingQuestionnaire : branchingQuestionnaireListByPageExpression) {
                    String expression = branchingQuestionnaire.getPageExpression();

                    // Each expression has its placeholders filled and is evaluated, and the result
                    // is compared as text with the expected answer; a null result is passed on as
                    // null.
                    expression = replacePlaceholdersForFormula(expression, false);

                    Object result = GalreNorUtil.eval(expression);

                    String resultString = result == null ? null : result.toString();

                    GalreNorUtil.logE("QuestionDisplayActivityBase fetchNextPageId: " + expression + " is: " + resultString);

                    boolean isSatisfied = checkAnswer(resultString, branchingQuestionnaire.getOperator(), branchingQuestionnaire.getAnswer());
                    if (isSatisfied) {
                        satisfiedBranchingQuestionnaireListByPageExpression.add(branchingQuestionnaire);
                    }
                }

                if (satisfiedBranchingQuestionnaireListByPageExpression.size() > 0) {
                    showPageExpressionPopup(satisfiedBranchingQuestionnaireListByPageExpression, 0, isAutoNext, onNextClick);
                    return 2; // so that survey is not ended or page does not change
                }
            }

            List<BranchingQuestionnaire> branchingQuestionnaireList;
            if (isNext) {
                branchingQuestionnaireList = DatabaseManager.getInstance().getBranchingConditions(SurveySession.instance().getFormId(), mPageId);
            } else {
                branchingQuestionnaireList = DatabaseManager.getInstance().getExitSurveyConditions(SurveySession.instance().getFormId(), mPageId);
            }

            // Groups conditions by branch block, then by AND block. TreeMap keys are strings, so
            // blocks run in text order, where "10" comes before "2".
            TreeMap<String, TreeMap<String, List<BranchingQuestionnaire>>> blocksToConditionList = new TreeMap<>();

            for (BranchingQuestionnaire branchingQuestionnaire : branchingQuestionnaireList) {
                if (!GalreNorUtil.hasValue(branchingQuestionnaire.getBranchBlock())) {
                    // Checked with side effects. A satisfied branching condition on Next changes
                    // the page, and an exit condition may open the end-survey dialog or start a
                    // data limit check, which is why 7 is returned in that case.
                    if (checkIfBranchConditionSatisfied(branchingQuestionnaire, isNext, showEndSurveyPopup, checkPageExp, isAutoNext)) {
                        if (showEndSurveyPopup && branchingQuestionnaire.isExitSurvey() && branchingQuestionnaire.getDataLimit() > 0) {
                            return 7;
                        } else {
                            return branchingQuestionnaire.getAnswerValidationResult();
                        }
                    } else {
                        continue;
                    }
                }

                // The block's map is taken or created here and put back below, so a condition
                // without an AND block still leaves an entry for its block.
                TreeMap<String, List<BranchingQuestionnaire>> andBlocksToConditionList = blocksToConditionList.get(branchingQuestionnaire.getBranchBlock());
                if (andBlocksToConditionList == null) {
                    andBlocksToConditionList = new TreeMap<>();
                }

                if (!GalreNorUtil.hasValue(branchingQuestionnaire.getAndConditionBlock())) {
                    if (checkIfBranchConditionSatisfied(branchingQuestionnaire, isNext, showEndSurveyPopup, checkPageExp, isAutoNext)) {
                        if (showEndSurveyPopup && branchingQuestionnaire.isExitSurvey() && branchingQuestionnaire.getDataLimit() > 0) {
                            return 7;
                        } else {
                            return branchingQuestionnaire.getAnswerValidationResult();
                        }
                    }
                } else {

                    List<BranchingQuestionnaire> conditions = andBlocksToConditionList.get(branchingQuestionnaire.getAndConditionBlock());
                    if (conditions == null) {
                        conditions = new ArrayList<>();
                    }
                    conditions.add(branchingQuestionnaire);
                    andBlocksToConditionList.put(branchingQuestionnaire.getAndConditionBlock(), conditions);
                }

                blocksToConditionList.put(branchingQuestionnaire.getBranchBlock(), andBlocksToConditionList);
            }

            for (String branchBlock : blocksToConditionList.keySet()) {

                TreeMap<String, List<BranchingQuestionnaire>> branchingQuestionnaireForAnd = blocksToConditionList.get(branchBlock);
                if (branchingQuestionnaireForAnd == null) {
                    continue;
                }

                for (String andBlock : branchingQuestionnaireForAnd.keySet()) {
                    List<BranchingQuestionnaire> andConditions = branchingQuestionnaireForAnd.get(andBlock);
                    boolean conditionSatisfied = true;
                    if (andConditions != null) {
                        for (BranchingQuestionnaire andCondition : andConditions) {
                            // Group members are checked with both flags false, so no page change
                            // or dialog happens until the whole group holds; the group's first
                            // condition then decides the action.
                            if (!checkIfBranchConditionSatisfied(andCondition, false, false, checkPageExp, isAutoNext)) {
                                conditionSatisfied = false;
                                break;
                            }
                        }
                    }


                    if (conditionSatisfied && andConditions != null && andConditions.size() > 0) {
                        BranchingQuestionnaire branchingQuestionnaire = andConditions.get(0);
                        if (isNext && branchingQuestionnaire.isBranching()) {
                            changePageNumber(branchingQuestionnaire.getBranchPageNumber());
                            return branchingQuestionnaire.getAnswerValidationResult();
                        } else if (showEndSurveyPopup && branchingQuestionnaire.isExitSurvey()) {
                            if (branchingQuestionnaire.getDataLimit() > 0) {
                                List<BranchingQuestionnaire> branchingQuestionnaireListForAnswers = DatabaseManager.getInstance().getBranchBlockList(branchingQuestionnaire.getBranchBlock(), SurveySession.instance().getFormId());
                                checkDataLimitConditionAPICall(branchingQuestionnaireListForAnswers, branchingQuestionnaire.getBranchBlock(), branchingQuestionnaire.isForceExit(), branchingQuestionnaire.getMessageOnEndSurvey(), checkPageExp, isAutoNext);
                                return 7;
                            } else {
                                showEndSurveyDialog(branchingQuestionnaire.getMessageOnEndSurvey(), branchingQuestionnaire.isForceExit());
                                return branchingQuestionnaire.getAnswerValidationResult();
                            }
                        } else if (isNext) {
                            GalreNorUtil.logD("QuestionDisplayActivityBase fetchNextPageId: " + "showing next page");
                            // A satisfied group that is neither branching nor exit still moves one
                            // page forward on Next.
                            mPageIndex = mPageIndex + 1;
                            mPageId = pageList.get(mPageIndex);
                            return 1;
                        } else {
                            return branchingQuestionnaire.getAnswerValidationResult();
                        }

                    }
                }
            }

        } catch (SQLException e) {
            GalreNorUtil.logE("", e);
        }
        // No matching condition, or a database failure, falls through to the next page in order.
        // moveToNextPage calls with isNext true only below the last position, which keeps the
        // index in range.
        if (isNext) {
            GalreNorUtil.logD("QuestionDisplayActivityBase fetchNextPageId: " + "showing next page");
            mPageIndex = mPageIndex + 1;
            mPageId = pageList.get(mPageIndex);
        }
        return 1;
    }

    /**
     * Without internet, only an alert is shown and the flow stops. Otherwise the stored answers of
     * the block's conditions go to the data limit service. A terminate reply opens the end-survey
     * dialog, any other successful reply calls onDataLimitQuotaExecute, and failures show an
     * error. A database failure while building the request closes the progress dialog and stops.
     */
    private void checkDataLimitConditionAPICall(List<BranchingQuestionnaire> branchingQuestionnaireListForAnswers, String branchBlock, final boolean forceExit, final String message, final boolean checkPageExp, final boolean isAutoNext) {
        if (GalreNorUtil.isInternetAvailable(this)) {
            try {
                showProgress();
                DataLimitReq req = DatabaseManager.getInstance().getAnswerForDataLimit(SurveySession.instance().getSurveyMasterTable().getId(), branchingQuestionnaireListForAnswers, branchBlock);
                GalreNorUtil.logD("checkDataLimitConditionAPICall aaaaaa BEFORE : [params]" + GalreNorUtil.json(req));
                validateDataLimitRequest = ServiceApiCall.getValidateDataLimitRequest(new TGIResponseListener<ApiResponse<DataLimitRes>>() {
                    @Override
                    public void onSuccessMainThread(ApiResponse<DataLimitRes> response) {
                        GalreNorUtil.logD("success aaaaaa response : " + response.getNetworkResponse());
                        dismissProgress();
                        if (response.isSuccess()) {
                            DataLimitRes res = response.getRes().getData();
                            if (res.isTerminate()) {
                                showEndSurveyDialog(message, forceExit);
                            } else {
                                onDataLimitQuotaExecute(true, checkPageExp, isAutoNext);
                            }
                        } else {
                            alertErrorMessage(true, response, null, true, null);
                        }
                    }

                    @Override
                    public void onError(TGResponse response) {
                        GalreNorUtil.logD("error response : " + response.getNetworkResponse() + ", status code : " + response.getStatusCode());
                        dismissProgress();
                        errorMessage(response, validateDataLimitRequest, false, Labels.instance().getErrorRequestFailed());
                    }

                    @Override
                    public void onSuccessBackgroundThread(ApiResponse<DataLimitRes> response) {

                    }
                }, req);
                WebService.performRequest(validateDataLimitRequest, true);
            } catch (SQLException e) {
                dismissProgress();
                GalreNorUtil.logE("", e);
            }
        } else {
            showAlertDialog(new GalreNorAlertModel(true, Labels.instance().getAlert(),
                    Labels.instance().getUploaddataNointernet(), Labels.instance().getOk()));
        }
    }

    /**
     * Shows one popup at a time, starting at pos. A popup that discards data has Continue and
     * Cancel. Continue opens the next popup; after the last one it calls
     * onPageExpressionContinueClickedForNextButton on the Next path and onFinishClicked(false)
     * otherwise. A popup without that flag has only OK, so the chain ends there. Example: three
     * satisfied discarding expressions need three Continue presses.
     */
    private void showPageExpressionPopup(final List<BranchingQuestionnaire> satisfiedBranchingQuestionnaireListByPageExpression, int pos, final boolean isAutoNext, final boolean onNextClick) {
        if (pos >= satisfiedBranchingQuestionnaireListByPageExpression.size()) {
            return;
        }
        final BranchingQuestionnaire branchingQuestionnaire = satisfiedBranchingQuestionnaireListByPageExpression.get(pos);
        if (branchingQuestionnaire == null) {
            return;
        }
        TGAlertDialog alertDialog;
        if (branchingQuestionnaire.getDiscardDataOnEnd()) {
            alertDialog = new TGAlertDialog(Labels.instance().getAlert(), branchingQuestionnaire.getMessageOnEndSurvey(), Labels.instance().getFiltersBtnContinue());
            alertDialog.setNegativeButtonText(Labels.instance().getCancel());
            alertDialog.setOnPositiveClick(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (pos != satisfiedBranchingQuestionnaireListByPageExpression.size() - 1) {
                        showPageExpressionPopup(satisfiedBranchingQuestionnaireListByPageExpression, pos + 1, isAutoNext, onNextClick);
                    } else {
                        if (onNextClick) {
                            onPageExpressionContinueClickedForNextButton(isAutoNext);
                        } else {
                            onFinishClicked(false);
                        }
                    }
                }
            });

        } else {
            alertDialog = new TGAlertDialog(Labels.instance().getAlert(), branchingQuestionnaire.getMessageOnEndSurvey(), Labels.instance().getOk());
        }

        showAlertDialog(alertDialog);
    }

    // This returns true only if the condition is satisfied so that it can be used with AND to check along with other conditions

    private boolean checkIfBranchConditionSatisfied(BranchingQuestionnaire branchingQuestionnaire, boolean changePageNumber, boolean showEndSurveyDialog, boolean checkPageExpression, boolean isAutoNext) {
        // The answer comes from the page or from storage, "" when there is none. A satisfied
        // condition may also act. With changePageNumber on a branching condition it jumps the
        // page. With showEndSurveyDialog on an exit condition it opens the end-survey dialog, or
        // starts the data limit check when a data limit is set.
        String questionAnswer = getAnswerValue(branchingQuestionnaire.getQuestionId());

        boolean conditionSatisfied = checkAnswer(questionAnswer, branchingQuestionnaire.getOperator(), branchingQuestionnaire.getAnswer());
        GalreNorUtil.logD("QuestionDisplayActivityBase checkIfBranchConditionSatisfied: user:" + questionAnswer + " expected:" + branchingQuestionnaire.getAnswer() + " satisfied:" + conditionSatisfied + " goto: " + branchingQuestionnaire.getBranchPageNumber() + " showPopup " + showEndSurveyDialog);

        if (conditionSatisfied && changePageNumber && branchingQuestionnaire.isBranching()) {
            changePageNumber(branchingQuestionnaire.getBranchPageNumber());
        }
        if (conditionSatisfied && showEndSurveyDialog && branchingQuestionnaire.isExitSurvey()) {
            if (branchingQuestionnaire.getDataLimit() > 0) {
                try {
                    List<BranchingQuestionnaire> branchingQuestionnaireListForAnswers = DatabaseManager.getInstance().getBranchBlockList(branchingQuestionnaire.getBranchBlock(), SurveySession.instance().getFormId());
                    checkDataLimitConditionAPICall(branchingQuestionnaireListForAnswers, branchingQuestionnaire.getBranchBlock(), branchingQuestionnaire.isForceExit(), branchingQuestionnaire.getMessageOnEndSurvey(), checkPageExpression, isAutoNext);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            } else {
                showEndSurveyDialog(branchingQuestionnaire.getMessageOnEndSurvey(), branchingQuestionnaire.isForceExit());
            }
        }
        return conditionSatisfied;
    }

    /**
     * pageNumber is a page id, looked up in pageList. The answers of the pages strictly between
     * the current page and the target are deleted. Example: in pageList [10, 20, 30, 40], jumping
     * from 10 to 40 deletes pages 20 and 30, and a backward jump deletes nothing. An id missing
     * from pageList leaves mPageIndex at -1.
     */
    public void changePageNumber(int pageNumber) {
        // Delete answers of in between pages
        deleteAnswersOfInBetweenPages(pageList.indexOf(mPageId) + 1, pageList.indexOf(pageNumber), false);

        GalreNorUtil.logD("QuestionDisplayActivityBase fetchNextPageId: " + pageNumber);
        mPageId = pageNumber;
        mPageIndex = pageList.indexOf(mPageId);
    }


    /**
     * Both arguments are positions in pageList, not page ids. Pages at positions firstIndex up to
     * lastIndex - 1 lose their stored answers. The page at lastIndex is added only when the flag
     * is true. Example: with pageList [10, 20, 30, 40], range 1 to 3 without the flag clears pages
     * 20 and 30; with the flag it clears 40 as well.
     */
    void deleteAnswersOfInBetweenPages(Integer firstIndex, int lastIndex, boolean includeLast) {
        GalreNorUtil.logD("QuestionDisplayActivityBase deleteAnswersOfInBetweenPages() called with: firstIndex = [" + firstIndex + "], lastIndex = [" + lastIndex + "], includeLast = [" + includeLast + "]");
        // Delete the answer list of other pages
        if ((lastIndex - firstIndex) >= 0) {
            List<Integer> inBetweenPageIdList = new ArrayList<>();
            for (int i = firstIndex; i < lastIndex; i++) {
                inBetweenPageIdList.add(pageList.get(i));
            }
            if (includeLast) {
                inBetweenPageIdList.add(pageList.get(lastIndex));
            }
            try {
                // All question ids of those pages are fetched at once, and then each answer is
                // deleted for the session master and form number.
                List<Integer> inBetweenQuestionIdList = DatabaseManager.getInstance().getQuestionIdsForPages(SurveySession.instance().getFormId(), inBetweenPageIdList);
                for (Integer questionId : inBetweenQuestionIdList) {
                    DatabaseManager.getInstance().deleteAnswerFromDatabase(questionId, SurveySession.instance().getSurveyAnswerMaster(), SurveySession.instance().getFormNo());
                }
            } catch (SQLException e) {
                GalreNorUtil.logE("", e);
            }
        }
    }

    private String getAnswerValue(int questionId) {
        // The on-page control comes first, then the stored answer, then "".
        for (int j = 0; j < controls.size(); j++) {
            List<BaseControl> baseControlList = controls.get(j);
            for (BaseControl eachBaseControl : baseControlList) {

                if (questionId == eachBaseControl.getQuestion().getQuestionId()) {
                    return eachBaseControl.getAnswer();
                }
            }
        }
        return getAnswerForQuestionId(questionId, "");
    }

    public void setAnswerValues(List<QuestionAnswer> answerValues) {
        // An answer for a question on the page is set on its control only when it differs, and is
        // not saved here. An answer with no control is inserted straight into storage. The first
        // matching control ends the search.
        if (answerValues == null || answerValues.size() == 0) {
            return;
        }
        for (QuestionAnswer answer : answerValues) {
            boolean isQuestionExists = false;
            for (int i = 0; i < controls.size(); i++) {
                for (BaseControl baseControl : controls.get(i)) {
                    if (answer.getQuestionId().intValue() == baseControl.getQuestion().getQuestionId().intValue()) {
                        GalreNorUtil.logD("QuestionDisplayActivityBase setAnswerValues: " + answer.getAnswer());
                        if (!baseControl.getAnswer().equals(answer.getAnswer())) {
                            baseControl.setAnswer(answer.getAnswer());
                        }
                        GalreNorUtil.logD("QuestionDisplayActivity setAnswerValues: " + answer.getQuestionId() + ":" + answer.getAnswer());
                        isQuestionExists = true;
                        break;
                    }
                }
                if (isQuestionExists) {
                    break;
                }
            }

            if (!isQuestionExists) {
                try {
                    DatabaseManager.getInstance().insertAnswerIntoDatabase(answer.getQuestionId(), answer.getAnswer(), null, SurveySession.instance().getSurveyAnswerMaster(), SurveySession.instance().getFormNo(), SurveySession.instance().getFormId());
                } catch (SQLException e) {
                    GalreNorUtil.logE("", e);
                }
            }

        }

    }

    /*
        This set answer in table
     */
    public void setAnswerValuesAfterDataLookup(List<QuestionAnswer> answerValues) {
        // For an on-page question whose result carries options, the control is cleared, the answer
        // items are saved as its order, its options are narrowed to the returned list, and the
        // answer is set. With no options but an option-type question, the answer items become both
        // the order and the options. Other controls take a differing answer, which type 1 also
        // stores outside sub forms. Example: options "A|@*B|@*C" and answer "B" give options [A,
        // B, C] and order ["B"].
        if (answerValues == null || answerValues.size() == 0) {
            return;
        }
        for (QuestionAnswer answer : answerValues) {
            boolean isQuestionExists = false;
            for (int i = 0; i < controls.size(); i++) {
                for (BaseControl baseControl : controls.get(i)) {
                    if (answer.getQuestionId().intValue() == baseControl.getQuestion().getQuestionId().intValue()) {

                        if (GalreNorUtil.hasValue(answer.getOptions())) {
                            baseControl.clear();
                            List<String> filteredOptions = new ArrayList<>(Arrays.asList(answer.getOptions().split(Pattern.quote("|@*"))));
                            List<String> answerOrder = new ArrayList<>(Arrays.asList(answer.getAnswer().split(Pattern.quote("|@*"))));

                            String jsonString = new Gson().toJson(answerOrder);
                            BaseControl.saveOrderToDatabase(jsonString, baseControl.getMetaData(), baseControl.getQuestion());

                            baseControl.setFilteredOptions(filteredOptions, false, false, 0, false, 0);
                            baseControl.setAnswer(answer.getAnswer());
                        } else if (GalreNorUtil.hasValue(answer.getAnswer()) && GalreNorUtil.isWithOptions(baseControl.getQuestion().getAnswerTypeCodeId())) {
                            baseControl.clear();
                            List<String> answerOrder = new ArrayList<>(Arrays.asList(answer.getAnswer().split(Pattern.quote("|@*"))));

                            String jsonString = new Gson().toJson(answerOrder);
                            BaseControl.saveOrderToDatabase(jsonString, baseControl.getMetaData(), baseControl.getQuestion());

                            baseControl.setFilteredOptions(answerOrder, false, false, 0, false, 0);
                            baseControl.setAnswer(answer.getAnswer());
                        } else if (!baseControl.getAnswer().equals(answer.getAnswer())) {
                            baseControl.setAnswer(answer.getAnswer());
                            try {
                                SurveyMasterTable surveyMasterTable = SurveySession.instance().getSurveyMasterTable();
                                if (surveyMasterTable != null && !surveyMasterTable.isSubForm()) {
                                    if (isType1()) {
                                        DatabaseManager.getInstance().insertAnswerIntoDatabase(answer.getQuestionId(), answer.getAnswer(), null, SurveySession.instance().getSurveyAnswerMaster(), SurveySession.instance().getFormNo(), SurveySession.instance().getFormId());
                                    }
                                }
                            } catch (SQLException e) {
                                GalreNorUtil.logE("", e);
                            }
                        }
                        GalreNorUtil.logD("QuestionDisplayActivity setAnswerValuesAfterDataLookup: " + answer.getQuestionId() + ":" + answer.getAnswer());
                        isQuestionExists = true;
                        break;
                    }
                }
                if (isQuestionExists) {
                    break;
                }
            }

            // Off-page option-type answers are saved as an order list with no metadata; others are
            // inserted as plain answers.
            if (!isQuestionExists) {
                try {
                    int answerType = DatabaseManager.getInstance().getAnswerTypeFromQuestionId(answer.getQuestionId());
                    if (GalreNorUtil.hasValue(answer.getAnswer()) && GalreNorUtil.isWithOptions(answerType)) {
                        List<String> answerList = new ArrayList<>(Arrays.asList(answer.getAnswer().split(Pattern.quote("|@*"))));
                        String jsonString = new Gson().toJson(answerList);
                        BaseControl.saveOrderToDatabase(jsonString, null, answer.getQuestionId());
                    } else {
                        DatabaseManager.getInstance().insertAnswerIntoDatabase(answer.getQuestionId(), answer.getAnswer(), null, SurveySession.instance().getSurveyAnswerMaster(), SurveySession.instance().getFormNo(), SurveySession.instance().getFormId());
                    }
                } catch (SQLException e) {
                    GalreNorUtil.logE("", e);
                }
            }

        }

    }

    /**
     * Undoes a lookup. On-page option controls get their full options back, the row stored under
     * the negated question id (42 becomes -42) is deleted, and the answer is emptied; other
     * controls are emptied if they are not already. Off-page questions only have that negated row
     * deleted.
     */
    public void resetAnswerValuesAfterDataLookup(List<QuestionAnswer> answerValues) {
        if (answerValues == null || answerValues.size() == 0) {
            return;
        }
        for (QuestionAnswer answer : answerValues) {
            boolean isQuestionExists = false;
            try {
                for (int i = 0; i < controls.size(); i++) {
                    for (BaseControl baseControl : controls.get(i)) {
                        if (answer.getQuestionId().intValue() == baseControl.getQuestion().getQuestionId().intValue()) {
                            GalreNorUtil.logD("QuestionDisplayActivityBase resetAnswerValuesAfterDataLookup: " + baseControl.getQuestion().getOptions());
                            if (GalreNorUtil.isWithOptions(baseControl.getQuestion().getAnswerTypeCodeId())) {
                                baseControl.setFilteredOptions(baseControl.getQuestion().getOptions(), false, false, 0, false, 0);
                                DatabaseManager.getInstance().deleteAnswerFromDatabase(baseControl.getQuestion().getQuestionId() * -1, SurveySession.instance().getSurveyAnswerMaster(), SurveySession.instance().getFormNo());
                                baseControl.setAnswer("");
                            } else if (!baseControl.getAnswer().equals("")) {
                                baseControl.setAnswer("");
                            }
                            GalreNorUtil.logD("QuestionDisplayActivity setAnswerValues: " + answer.getQuestionId() + ":" + answer.getAnswer());
                            isQuestionExists = true;
                            break;
                        }
                    }
                    if (isQuestionExists) {
                        break;
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (!isQuestionExists) {
                try {
                    DatabaseManager.getInstance().deleteAnswerFromDatabase(answer.getQuestionId() * -1, SurveySession.instance().getSurveyAnswerMaster(), SurveySession.instance().getFormNo());
                } catch (SQLException e) {
                    GalreNorUtil.logE("", e);
                }
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 49374 is the barcode scan request code
        if (requestCode == 49374) {
            if (controls != null) {
                for (int i = 0; i < controls.size(); i++) {
                    List<BaseControl> baseControlList = controls.get(i);
                    for (int j = 0; j < baseControlList.size(); j++) {
                        BaseControl baseControl = baseControlList.get(j);
                        // Only the first barcode control marked as clicked receives the result.
                        if (baseControl instanceof BarCodeBase) {
                            BarCodeBase barCodeBase = (BarCodeBase) baseControl;
                            if (barCodeBase.isClicked()) {
                                barCodeBase.onActivityResult(requestCode, resultCode, data);
                                return;
                            }
                        }
                    }

                }
            }
        } else if (55004 == requestCode) {
            // 55004 is the choose image from gallery request code
            if (resultCode != RESULT_CANCELED && data != null) {
                // Only a completed pick is copied, to the path kept in TGSession under "1016".
                String selectedImagePath = getPath(this, data.getData());
                copyGalleryImage(selectedImagePath);
            }
        }
    }

    /**
     * The destination path comes from TGSession. Only a successful copy refreshes the media, and
     * any exception is logged.
     */
    void copyGalleryImage(String selectedImagePath) {
        try {
            String destinationImagePath = (String) TGSession.instance().get("1016", "");
            if (copyFile(new File(selectedImagePath), new File(destinationImagePath))) {
                setImageOrVideo();
            }
        } catch (Exception e) {
            GalreNorUtil.logE("ImageBase copyGalleryImage: ", e);
        }
    }


    /**
     * Applies only when the group's first question uses the ranking template. If that question has
     * an answer, the group is sorted by rank, lowest first, with missing ranks fetched through
     * getAnswerForQuestion and cached on the question objects. An unranked control counts as 0 and
     * sorts first, and a parse failure compares as equal. Example: ranks "3", "1", "2" give the
     * order 1, 2, 3. Without an answer, the list is shuffled when the question randomizes options.
     */
    public void sortRanking(List<BaseControl> baseControlList) throws SQLException {
        // Template type 12 is the ranking template
        if (baseControlList.size() > 0 && baseControlList.get(0).getQuestion().getTemplateType() == 12) {
            if (GalreNorUtil.hasValue(getAnswerForQuestion(baseControlList.get(0).getQuestion().getQuestionId()))) {

                Collections.sort(baseControlList, new Comparator<BaseControl>() {
                    @Override
                    public int compare(BaseControl o1, BaseControl o2) {
                        try {
                            if (o1.getQuestion().getAnswer() == null || "".equals(o1.getQuestion().getAnswer())) {
                                o1.getQuestion().setAnswer(getAnswerForQuestion(o1.getQuestion().getQuestionId()));
                            }
                            if (o2.getQuestion().getAnswer() == null || "".equals(o2.getQuestion().getAnswer())) {
                                o2.getQuestion().setAnswer(getAnswerForQuestion(o2.getQuestion().getQuestionId()));
                            }
                            GalreNorUtil.logD("QuestionDisplayAct2 compare: o1:" + o1.getQuestion().getAnswer() + " o2:" + o2.getQuestion().getAnswer());
                            Integer a1 = GalreNorUtil.hasValue(o1.getQuestion().getAnswer()) ? Integer.parseInt(o1.getQuestion().getAnswer()) : 0;
                            Integer a2 = GalreNorUtil.hasValue(o2.getQuestion().getAnswer()) ? Integer.parseInt(o2.getQuestion().getAnswer()) : 0;
                            return a1 - a2;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return 0;
                    }
                });
            } else {
                if (baseControlList.get(0).getQuestion().getRandomizeOptions()) {
                    Collections.shuffle(baseControlList);
                }
            }


        }
    }

    public int getAnswerAvailable(boolean moveToNext, boolean showValidation, boolean checkPageExp,
                                  boolean isAutoNext) {
        // Groups are checked in page order, and only visible controls count. The first invalid
        // control stops the check: QuestionDisplayActivity shows the error only with
        // showValidation, while QuestionDisplayActivity2 always calls setCustomValidationMessage
        // and showValidationAlert. Valid controls are saved as they pass, so earlier ones stay
        // saved when a later one fails. A group whose template minimum is not met also stops with
        // 2. If every group passes, exit conditions decide the result.
        boolean isAnswerComplete = true;
        int returnValue = 1;
        for (int i = 0; i < controls.size(); i++) {
            List<BaseControl> baseControlList = controls.get(i);
            int templateMinVal = 0;
            int validAnswerCount = 0;

            if (!baseControlList.isEmpty() && baseControlList.get(0) != null) {
                // The minimum comes from the group's first question, and 0 means no minimum.
                templateMinVal = GalreNorUtil.convertStringToInteger(baseControlList.get(0).getQuestion().getTemplateMinVal());
            }
            for (BaseControl baseControl : baseControlList) {
                if (!baseControl.isVisible()) {
                    continue;
                }
                if (!baseControl.validate()) {
                    if (this instanceof QuestionDisplayActivity) {
                        if (showValidation) {
                            ((QuestionDisplayActivity) this).showValidationError(baseControl);
                        }
                    } else if (this instanceof QuestionDisplayActivity2) {
                        QuestionDisplayActivity2 questionDisplayActivity2 = (QuestionDisplayActivity2) this;
                        questionDisplayActivity2.setCustomValidationMessage(baseControl);
                        questionDisplayActivity2.showValidationAlert(baseControl.getError());

                    }
                    baseControl.setError("");
                    isAnswerComplete = false;
                    returnValue = 2;
                    if (baseControl instanceof LocationBase) {
                        ((LocationBase) baseControl).enableLocationClick();
                    }
                    break;
                }
                GalreNorUtil.logD("getAnswerAvailable saveToDatabase:" + baseControl);
                baseControl.saveToDatabase();
                // Unlike saveCurrentAnswers, every passing location answer here updates the survey
                // coordinates in both screen variants.
                if (baseControl instanceof LocationBase) {
                    String answer = baseControl.getAnswer();
                    if (answer != null && !answer.isEmpty()) {
                        String[] latLng = answer.split(",");
                        Double latitude = Double.valueOf(latLng[0]);
                        Double longitude = Double.valueOf(latLng[1]);
                        GalreNorSharedPreferences.storeSurveyLatitude(latitude);
                        GalreNorSharedPreferences.storeSurveyLongitude(longitude);
                    }
                }
                if (baseControl.getMediaPlayer() != null) {
                    baseControl.getMediaPlayer().stop();
                }
                // Count the valid answers towards the minimum of the template
                if (templateMinVal > 0 && GalreNorUtil.hasValue(baseControl.getAnswer()) && !(baseControl instanceof AllCheckBaseControl && ((AllCheckBaseControl) baseControl).isOtherOptionSelectedButOtherBoxEmpty()) && !(baseControl instanceof RadioBase && !baseControl.validateMandatoryQuestionWithOtherBox(baseControl.getAnswer()))) {
                    validAnswerCount++;
                }
            }

            // Example: a minimum of 2 with one valid answer shows the template message, with {0}
            // as 2 and {1} as the first question's template title.
            if (templateMinVal > 0 && validAnswerCount < templateMinVal) {
                if (showValidation) {
                    String templateMinMessage = Labels.instance().getTemplateMinVal().replace("{0}", "" + templateMinVal).replace("{1}", baseControlList.get(0).getQuestion().getTemplateTitle());
                    showAlertDialog(new GalreNorAlertModel(true, null, templateMinMessage, Labels.instance().getOk()));

                    final BaseControl baseControl = baseControlList.get(0);
                    if (isType1() && baseControl != null && baseControl.getParent() != null) {
                        baseControl.getParent().requestChildFocus(baseControl, baseControl); // Scroll to the first question
                    }
                }
                isAnswerComplete = false;
                returnValue = 2;
                break;
            }

            if (!isAnswerComplete) {
                break;
            }
        }


        // Only exit conditions are checked here (isNext is false), so the page doesn't advance.
        // moveToNext decides whether an end-survey popup may appear, and whether a page
        // expression's Continue goes on to the next page.
        if (isAnswerComplete) {
            return fetchNextPageId(false, moveToNext, checkPageExp, isAutoNext, moveToNext);
        }


        return returnValue;
    }

    public boolean isLocationEnable() {
        // Starts a location request with a loader, connects to location services and listens for
        // updates. The posted runnable stops all of it after 60000 ms (60 seconds) unless
        // stopLocationRelated runs first. It always returns true.
        locationFetched = false;
        timeHandler = new Handler();
        timeRunnable = new Runnable() {
            @Override
            public void run() {
                stopLocationRelated();
            }
        };

        timeHandler.postDelayed(timeRunnable, 60000);

        showLoadingProgress(Labels.instance().getLocationLoader());

        connectGoogleApiClient();
        addCustomLocationListener(this);
        return true;
    }

}
