/*
 * Opens the SQLite database through ORMLite and runs the queries the survey screens make. Most
 * lookups build their WHERE clause with matching, which binds each value as an argument and ANDs
 * the column pairs, so nearly every method is one query on one table. Answers are keyed by
 * question id, survey UUID, form UUID, form number and form id, and insertAnswerIntoDatabase reads
 * the row under those keys before writing, keeping one row per key set. transferQuestions copies a
 * form's questions into QuestionTable, which randomizeQuestions, getPageIds and the page queries
 * then read. Sub-form entries are tied back to their parent survey through masters of their own
 * and the parent question's answer.
 */
package com.galrenor.library.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galrenor.library.manager.daomodels.AccountInfo;
import com.galrenor.library.manager.daomodels.AllQuestionsTable;
import com.galrenor.library.manager.daomodels.AnswerTable;
import com.galrenor.library.manager.daomodels.BranchingQuestionnaire;
import com.galrenor.library.manager.daomodels.CascadeOptionsTable;
import com.galrenor.library.manager.daomodels.ProjectInfo;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.manager.daomodels.SavedSurveySequence;
import com.galrenor.library.manager.daomodels.ScoreTable;
import com.galrenor.library.manager.daomodels.SectionsTable;
import com.galrenor.library.manager.daomodels.SkipQuestionTable;
import com.galrenor.library.manager.daomodels.SurveyAnswerMaster;
import com.galrenor.library.manager.daomodels.SurveyMasterTable;
import com.galrenor.library.manager.daomodels.UserInfo;
import com.galrenor.library.customcontrols.BaseControl;
import com.galrenor.library.model.AnswerFiltering;
import com.galrenor.library.model.Project;
import com.galrenor.library.model.QuestionAnswer;
import com.galrenor.library.req.DataLimitReq;
import com.galrenor.library.res.LoginRes;
import com.galrenor.library.utils.GalreNorUtil;
import com.galrenor.library.utils.SurveySession;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralvanix.application.TGApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The app's database (ORMLite on SQLite): the survey definitions the library's caller stores
 * (through getDao), the answers and the surveys taken.
 */
public class DatabaseManager {

    private static final String DATABASE_NAME = "galrenor.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Helper.onCreate creates these tables in this order; a table class missing from this list has
     * no table in a newly created database.
     */
    private static final Class<?>[] TABLES = {AllQuestionsTable.class, QuestionTable.class, AnswerTable.class,
            SectionsTable.class, SurveyAnswerMaster.class, UserInfo.class, AccountInfo.class, ProjectInfo.class, SurveyMasterTable.class, CascadeOptionsTable.class, SkipQuestionTable.class, BranchingQuestionnaire.class,
            AnswerFiltering.class, ScoreTable.class, SavedSurveySequence.class};

    /**
     * Replaced, together with its Helper, whenever the application context differs from the one it
     * holds.
     */
    private static DatabaseManager instance;
    private final Context context;
    private final Helper helper;

    private DatabaseManager(Context context) {
        this.context = context;
        // Each manager opens its own Helper, so a new instance means a new helper on the same
        // database file.
        this.helper = new Helper(context);
    }

    /**
     * One manager for the application's context.
     */
    public static synchronized DatabaseManager getInstance() {
        Context context = TGApplication.getContext();
        // Contexts are compared by identity: a different context object yields a fresh manager.
        if (instance == null || instance.context != context) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    /** Values go to SQLite as bound arguments. */
    private static SelectArg arg(Object value) {
        // Binding the value keeps quotes or other SQL text inside answers and names from being
        // read as SQL.
        return new SelectArg(value);
    }

    /**
     * The clauses column = value (IS NULL for a null value), joined by AND.
     */
    private static <T> Where<T, Object> matching(Where<T, Object> where, Object... columnsAndValues) throws SQLException {
        // The arguments alternate column name and value, so an odd count throws
        // ArrayIndexOutOfBoundsException; a value that is not null gets an equality clause.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // A null value matches rows whose column is NULL, not every row:
            // getAnswerForQuestionId with a null formNo finds only answers stored with no form
            // number.
            if (columnsAndValues[i + 1] == null) where.isNull((String) columnsAndValues[i]);
            else where.eq((String) columnsAndValues[i], arg(columnsAndValues[i + 1]));
        }
        // ORMLite's and(n) joins the last n clauses, so five pairs give and(5); a single pair
        // needs no join, and callers may chain .and() with one more clause afterwards.
        if (columnsAndValues.length > 2) where.and(columnsAndValues.length / 2);
        return where;
    }

    public <T> Dao<T, Object> getDao(Class<T> table) throws SQLException {
        // Each table is reached through the helper's DAO for its class; the id type is left as
        // Object since the tables differ.
        return helper.getDao(table);
    }

    public QuestionTable getAudioBackgroundQuestion(Integer questionId) throws SQLException {
        // Null when the question is not marked audioBackground.
        return matching(getDao(QuestionTable.class).queryBuilder().where(), "questionId", questionId, "audioBackground", true).queryForFirst();
    }

    public AllQuestionsTable getQuestionWithPlaceHolder(String variableName, int formId) throws SQLException {
        return matching(getDao(AllQuestionsTable.class).queryBuilder().where(), "variableName", variableName, "formId", formId).queryForFirst();
    }

    public QuestionTable getQuestionWithPlaceHolder(String variableName, boolean isForPageExpression) throws SQLException {
        // Only the variable name is matched, so the first row found wins when several questions
        // share it.
        return matching(getDao(QuestionTable.class).queryBuilder().where(), "variableName", variableName).queryForFirst();
    }

    public AnswerTable getAnswerForQuestionId(Integer questionId, String surveyUUID, String formUUID, Integer formNo, Integer formId) throws SQLException {
        // All five keys must match, nulls included; null when no answer is stored.
        return matching(getDao(AnswerTable.class).queryBuilder().where(), AnswerTable.QUESTION_ID, questionId, AnswerTable.SURVEY_UUID, surveyUUID,
                AnswerTable.FORM_UUID, formUUID, AnswerTable.FORM_NO, formNo, AnswerTable.FORM_ID, formId).queryForFirst();
    }

    /**
     * Stores the answer, replacing the one stored for the same question of the same form.
     */
    public void insertAnswerIntoDatabase(Integer questionId, String answer, String metaData, SurveyAnswerMaster surveyAnswerMaster, Integer formNo, Integer formId) throws SQLException {
        // Reusing the stored row keeps its id, so createOrUpdate updates it instead of adding a
        // second answer; surveyAnswerMaster must not be null.
        AnswerTable answerTable = getAnswerForQuestionId(questionId, surveyAnswerMaster.getSurveyUUID(), surveyAnswerMaster.getFormUUID(), formNo, formId);
        if (answerTable == null) {
            // A new row takes the master's survey and form UUIDs as its keys.
            answerTable = new AnswerTable(questionId, surveyAnswerMaster.getSurveyUUID(), surveyAnswerMaster.getFormUUID(), formNo, formId);
        }
        answerTable.setAnswer(answer);
        // The metadata is overwritten too, so passing null clears what was stored.
        answerTable.setMetaData(metaData);
        getDao(AnswerTable.class).createOrUpdate(answerTable);
    }

    /**
     * Deletes the question's answer in the survey's form (a negated id: the order a data lookup
     * stored for it).
     */
    public void deleteAnswerFromDatabase(Integer questionId, SurveyAnswerMaster surveyAnswerMaster, Integer formNo) throws SQLException {
        DeleteBuilder<AnswerTable, Object> delete = getDao(AnswerTable.class).deleteBuilder();
        // formId is not a key here: every row matching the other four keys goes, whatever its form
        // id.
        matching(delete.where(), AnswerTable.QUESTION_ID, questionId, AnswerTable.SURVEY_UUID, surveyAnswerMaster.getSurveyUUID(), AnswerTable.FORM_UUID, surveyAnswerMaster.getFormUUID(), AnswerTable.FORM_NO, formNo);
        delete.delete();
    }

    public CascadeOptionsTable getCascadeOptionForQuestion(Integer questionId) throws SQLException {
        return matching(getDao(CascadeOptionsTable.class).queryBuilder().where(), "questionId", questionId).queryForFirst();
    }

    public List<CascadeOptionsTable> getCascadeQuestionIdsWithHigherLevel(Integer level, String block, Integer formId) throws SQLException {
        // The block's rows in the form whose level is above the given one, so level 1 yields rows
        // of levels 2 and 3.
        return matching(getDao(CascadeOptionsTable.class).queryBuilder().where(), "block", block, "formId", formId).and().gt("level", arg(level)).query();
    }

    /**
     * The options of a cascading question when its parent has the given answer; null when none.
     */
    public CascadeOptionsTable getCascadeOptions(Integer questionId, String parentOption) throws SQLException {
        // A null parentOption matches rows whose parentOption is NULL.
        return matching(getDao(CascadeOptionsTable.class).queryBuilder().where(), "questionId", questionId, "parentOption", parentOption).queryForFirst();
    }

    /**
     * Copies the form's questions (AllQuestionsTable) into the running form's table.
     */
    public void transferQuestions(Integer formId) throws SQLException {
        Dao<QuestionTable, Object> questions = getDao(QuestionTable.class);
        // The whole table is emptied first, so QuestionTable then holds only this form's
        // questions.
        questions.deleteBuilder().delete();
        Gson gson = new Gson();
        for (AllQuestionsTable question : matching(getDao(AllQuestionsTable.class).queryBuilder().where(), "formId", formId).query()) {
            // Each row is copied by a Gson round trip, so fields carry over where the two classes
            // share a JSON name.
            questions.create(gson.fromJson(gson.toJson(question), QuestionTable.class));
        }
    }

    /**
     * On each page, the questions marked randomizeQuestion swap places among themselves at random.
     */
    public void randomizeQuestions(Integer formId) throws SQLException {
        for (Integer pageId : getPageIds(formId)) {
            // Questions not marked keep their sequence; only the marked ones on the page trade
            // values.
            List<QuestionTable> random = matching(getDao(QuestionTable.class).queryBuilder().where(), "pageId", pageId, "randomizeQuestion", true).query();
            List<Integer> sequences = new ArrayList<>();
            for (QuestionTable question : random) sequences.add(question.getSequence());
            // Example: marked questions with sequences 2, 5 and 7 may get 7, 2 and 5; the page's
            // set of sequence numbers stays the same.
            Collections.shuffle(sequences);
            for (int i = 0; i < random.size(); i++) {
                random.get(i).setSequence(sequences.get(i));
                // Each changed row is written back on its own.
                getDao(QuestionTable.class).update(random.get(i));
            }
        }
    }

    /** The running form's pages, in order. */
    public List<Integer> getPageIds(Integer formId) throws SQLException {
        // A TreeSet drops duplicates and sorts ascending, so questions on pages 3, 1 and 3 give
        // [1, 3].
        Set<Integer> pageIds = new TreeSet<>();
        for (QuestionTable question : matching(getDao(QuestionTable.class).queryBuilder().where(), "formId", formId).query()) {
            pageIds.add(question.getPageId());
        }
        return new ArrayList<>(pageIds);
    }

    /** A page's questions, in their order. */
    public List<QuestionTable> getQuestionsForPage(Integer formId, Integer pageId) throws SQLException {
        // Sorted by sequence, so the order shows any randomizeQuestions run.
        return matching(getDao(QuestionTable.class).queryBuilder().orderBy("sequence", true).where(), "formId", formId, "pageId", pageId).query();
    }

    public List<Integer> getQuestionIdsForPages(Integer formId, List<Integer> pageIds) throws SQLException {
        List<Integer> questionIds = new ArrayList<>();
        // All the form's questions are loaded and filtered in memory; the result follows the
        // query's row order, not the order of the page ids given.
        for (QuestionTable question : matching(getDao(QuestionTable.class).queryBuilder().where(), "formId", formId).query()) {
            if (pageIds.contains(question.getPageId())) questionIds.add(question.getQuestionId());
        }
        return questionIds;
    }

    public AllQuestionsTable getQuestions(Integer formId, String variableName) throws SQLException {
        return getQuestionWithPlaceHolder(variableName, formId);
    }

    public QuestionTable getQuestions(Integer formId, Integer questionId) throws SQLException {
        return matching(getDao(QuestionTable.class).queryBuilder().where(), "formId", formId, "questionId", questionId).queryForFirst();
    }

    public QuestionTable getQuestionWithPlaceHolderCheckBoxCount(String variableName) throws SQLException {
        return getQuestionWithPlaceHolder(variableName, false);
    }

    public QuestionTable getQuestionWithPlaceHolderForWeight(String variableName) throws SQLException {
        return getQuestionWithPlaceHolder(variableName, false);
    }

    public int getAnswerTypeFromQuestionId(Integer questionId) throws SQLException {
        // Read from AllQuestionsTable, so it finds questions of any stored form, not only the
        // running one.
        AllQuestionsTable question = matching(getDao(AllQuestionsTable.class).queryBuilder().where(), "questionId", questionId).queryForFirst();
        // 0 is returned both for an unknown question and for one with no type code.
        return question == null || question.getAnswerTypeCodeId() == null ? 0 : question.getAnswerTypeCodeId();
    }

    public ScoreTable getScoreList(Integer questionId) throws SQLException {
        return matching(getDao(ScoreTable.class).queryBuilder().where(), "questionId", questionId).queryForFirst();
    }

    public List<SkipQuestionTable> checkIfSkipConfigExistForParentQuestion(int questionId) throws SQLException {
        // Every skip rule keyed on this parent question; an empty list when there is none.
        return matching(getDao(SkipQuestionTable.class).queryBuilder().where(), "parentQuestionId", questionId).query();
    }

    public List<SkipQuestionTable> getOtherConditionsForBlock(Integer parentQuestionId, String andConditionBlock) throws SQLException {
        // Narrowed to the parent's rules that share one AND block.
        return matching(getDao(SkipQuestionTable.class).queryBuilder().where(), "parentQuestionId", parentQuestionId, "andConditionBlock", andConditionBlock).query();
    }

    private Where<BranchingQuestionnaire, Object> pageRules(Integer formId, Integer pageId) throws SQLException {
        // Rules come in id order; the three methods below each add one more clause to this.
        return matching(getDao(BranchingQuestionnaire.class).queryBuilder().orderBy("id", true).where(), "formId", formId, "pageId", pageId);
    }

    public List<BranchingQuestionnaire> getPageExpressions(Integer formId, Integer pageId) throws SQLException {
        return pageRules(formId, pageId).and().isNotNull("pageExpression").query();
    }

    public List<BranchingQuestionnaire> getBranchingConditions(Integer formId, Integer pageId) throws SQLException {
        return pageRules(formId, pageId).and().eq("branching", arg(true)).query();
    }

    public List<BranchingQuestionnaire> getExitSurveyConditions(Integer formId, Integer pageId) throws SQLException {
        return pageRules(formId, pageId).and().eq("exitSurvey", arg(true)).query();
    }

    public List<BranchingQuestionnaire> getBranchBlockList(String branchBlock, Integer formId) throws SQLException {
        return matching(getDao(BranchingQuestionnaire.class).queryBuilder().where(), "branchBlock", branchBlock, "formId", formId).query();
    }

    /**
     * The data-limit request: the survey, the block's limit and the running survey's answers to
     * the block's questions.
     */
    public DataLimitReq getAnswerForDataLimit(Integer surveyId, List<BranchingQuestionnaire> branchBlockList, String branchBlock) throws SQLException {
        SurveySession session = SurveySession.instance();
        List<QuestionAnswer> answers = new ArrayList<>();
        int dataLimit = 0;
        for (BranchingQuestionnaire rule : branchBlockList) {
            // The block's limit is the largest any rule gives, so limits 10 and 25 yield 25; an
            // empty list yields 0 and no answers.
            dataLimit = Math.max(dataLimit, rule.getDataLimit());
            // Answers come from the session's running form; an unanswered question is sent as an
            // empty string.
            AnswerTable answer = getAnswerForQuestionId(rule.getQuestionId(), session.getSurveyUUID(), session.getFormUUID(), session.getFormNo(), session.getFormId());
            answers.add(new QuestionAnswer(rule.getQuestionId(), answer == null ? "" : answer.getAnswer()));
        }
        return new DataLimitReq(surveyId, branchBlock, dataLimit, answers);
    }

    public List<AnswerFiltering> getAnswerFilteringDataForParent(Integer questionId) throws SQLException {
        // Rows keyed on this question through questionId.
        return matching(getDao(AnswerFiltering.class).queryBuilder().where(), "questionId", questionId).query();
    }

    public List<AnswerFiltering> getAnswerFilteringData(Integer dependentQuestionId) throws SQLException {
        // Rows keyed on the question through dependentQuestionId instead.
        return matching(getDao(AnswerFiltering.class).queryBuilder().where(), "dependentQuestionId", dependentQuestionId).query();
    }

    public List<AnswerFiltering> checkIfAnswerFilterConfigExistForParentQuestion(int questionId) throws SQLException {
        return getAnswerFilteringDataForParent(questionId);
    }

    public List<AnswerFiltering> getOtherFilteringForAndBlock(Integer questionId, String andConditionBlock) throws SQLException {
        return matching(getDao(AnswerFiltering.class).queryBuilder().where(), "questionId", questionId, "andConditionBlock", andConditionBlock).query();
    }

    public List<AnswerFiltering> getOtherFilteringForBlock(Integer questionId, String andBlock, String andConditionBlock) throws SQLException {
        // Narrowed to rows sharing both the AND block and the AND condition block.
        return matching(getDao(AnswerFiltering.class).queryBuilder().where(), "questionId", questionId, "andBlock", andBlock, "andConditionBlock", andConditionBlock).query();
    }

    /**
     * Stores the survey's master; once it has an end time it waits for upload.
     */
    public void insertMasterForUpload(SurveyAnswerMaster surveyAnswerMaster) throws SQLException {
        // createOrUpdate inserts a master not stored yet and updates a stored one, so the same
        // call serves each later change to the master.
        getDao(SurveyAnswerMaster.class).createOrUpdate(surveyAnswerMaster);
    }

    /**
     * Each sub-form entry filled in the survey (answers under another form UUID) gets a master of
     * its own, ended with the survey.
     */
    public void insertSubFormEntriesInSurveyAnswerMaster(SurveyAnswerMaster surveyAnswerMaster) throws SQLException {
        Gson gson = new Gson();
        for (AnswerTable answer : matching(getDao(AnswerTable.class).queryBuilder().where(), AnswerTable.SURVEY_UUID, surveyAnswerMaster.getSurveyUUID())
                .and().ne(AnswerTable.FORM_UUID, arg(surveyAnswerMaster.getFormUUID())).query()) {
            // A master is made only for a form UUID that has none, so an entry with many answers
            // still gets one: the master created for its first answer is found for the rest.
            if (matching(getDao(SurveyAnswerMaster.class).queryBuilder().where(), SurveyAnswerMaster.FORM_UUID, answer.getFormUUID()).countOf() == 0) {
                // The Gson copy takes every field of the survey's master; only the form UUID and
                // the sub-form flag then change.
                SurveyAnswerMaster entry = gson.fromJson(gson.toJson(surveyAnswerMaster), SurveyAnswerMaster.class);
                entry.setFormUUID(answer.getFormUUID());
                entry.setSubForm(true);
                getDao(SurveyAnswerMaster.class).create(entry);
            }
        }
    }

    /**
     * A sub-form entry's coordinates, kept on its master.
     */
    public void logSubFormLatLong(SurveyAnswerMaster surveyAnswerMaster, Integer formNo, Integer formId, double latitude, double longitude) {
        surveyAnswerMaster.setLatitude(latitude);
        surveyAnswerMaster.setLongitude(longitude);
        try {
            insertMasterForUpload(surveyAnswerMaster);
        } catch (SQLException e) {
            // A failure is logged, not thrown, so the caller goes on without the coordinates
            // stored.
            GalreNorUtil.logE("DatabaseManager logSubFormLatLong: ", e);
        }
    }

    /**
     * The sub-form entry is recorded on the parent question's answer in the parent survey: its
     * metadata lists the entries' form UUIDs and the answer counts them.
     */
    public void insertParentQuestionAsSubFormAnswer(Integer parentQuestionId, SurveyAnswerMaster surveyAnswerMaster, Integer formNo, Integer formId) throws SQLException {
        SurveySession session = SurveySession.instance();
        SurveyAnswerMaster parent = session.getParentSurveyAnswerMaster();
        // The parent survey's master and section come from the session and must be set, or this
        // throws NullPointerException.
        Integer parentFormId = session.getParentSectionsTable().getFormId();
        AnswerTable stored = getAnswerForQuestionId(parentQuestionId, parent.getSurveyUUID(), parent.getFormUUID(), session.getParentFormNo(), parentFormId);
        BaseControl.MetaData metaData = stored == null ? null : (BaseControl.MetaData) GalreNorUtil.fromJson(stored.getMetaData(), BaseControl.MetaData.class);
        // A TreeSet keeps the UUIDs sorted and unique, so recording the same entry twice does not
        // count it twice.
        Set<String> formUUIDs = new TreeSet<>(metaData == null ? new TreeSet<String>() : metaData.getFormUUIDs());
        formUUIDs.add(surveyAnswerMaster.getFormUUID());
        // Example: stored formUUIDs ["a","b"] plus entry "c" store the answer "3", plus "b" keep
        // "2"; the metadata is written in the shape MetaData reads back.
        insertAnswerIntoDatabase(parentQuestionId, String.valueOf(formUUIDs.size()), new Gson().toJson(Collections.singletonMap("formUUIDs", formUUIDs)),
                parent, session.getParentFormNo(), parentFormId);
    }

    public void insertSavedSurveySequence(String surveyUUID, Integer formId) throws SQLException {
        // Each call adds a row; nothing is replaced.
        getDao(SavedSurveySequence.class).create(new SavedSurveySequence(surveyUUID, formId));
    }

    /** Surveys ended and not uploaded yet. */
    public List<SurveyAnswerMaster> getSurveysForUpload() throws SQLException {
        // Both conditions must hold: an end time is set and the uploaded flag is false.
        return getDao(SurveyAnswerMaster.class).queryBuilder().where().isNotNull(SurveyAnswerMaster.SURVEY_ENDED_ON)
                .and().eq(SurveyAnswerMaster.UPLOADED, arg(false)).query();
    }

    public List<AnswerTable> getAnswersForForm(String surveyUUID, String formUUID) throws SQLException {
        // All answers of one form entry in a survey, in no set order.
        return matching(getDao(AnswerTable.class).queryBuilder().where(), AnswerTable.SURVEY_UUID, surveyUUID, AnswerTable.FORM_UUID, formUUID).query();
    }

    /**
     * The logged-in user replaces any one stored before; likewise its account and project.
     */
    public void insertUserInfo(LoginRes loginRes) throws SQLException {
        // Only the id and name from the login are kept.
        replace(UserInfo.class, new UserInfo(loginRes.getUserId(), loginRes.getUserName()));
    }

    public void insertAccountInfo(LoginRes loginRes) throws SQLException {
        replace(AccountInfo.class, new AccountInfo(loginRes.getAccountId(), loginRes.getAccountName()));
    }

    public void insertProjectInfo(Project project) throws SQLException {
        replace(ProjectInfo.class, new ProjectInfo(project.getProjectId(), project.getProjectName()));
    }

    public UserInfo getUserInfo() throws SQLException {
        return getDao(UserInfo.class).queryBuilder().queryForFirst();
    }

    public ProjectInfo getProjectInfo() throws SQLException {
        return getDao(ProjectInfo.class).queryBuilder().queryForFirst();
    }

    /**
     * Every row is deleted before the insert, so the table ends with this one row, which
     * getUserInfo and getProjectInfo then return.
     */
    private <T> void replace(Class<T> table, T row) throws SQLException {
        Dao<T, Object> dao = getDao(table);
        dao.deleteBuilder().delete();
        dao.create(row);
    }

    private static class Helper extends OrmLiteSqliteOpenHelper {

        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                for (Class<?> table : TABLES) {
                    // Tables are created in the order TABLES lists them.
                    TableUtils.createTable(connectionSource, table);
                }
            } catch (SQLException e) {
                // onCreate cannot throw SQLException, so a failure is rethrown unchecked and
                // opening the database fails.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        }
    }
}
