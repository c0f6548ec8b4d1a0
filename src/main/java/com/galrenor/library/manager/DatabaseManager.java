package com.galrenor.library.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galrenor.library.manager.daomodels.AccountInfo;
import com.galrenor.library.manager.daomodels.AllQuestionsTable;
import com.galrenor.library.manager.daomodels.AnswerTable;
import com.galrenor.library.manager.daomodels.CascadeOptionsTable;
import com.galrenor.library.manager.daomodels.ProjectInfo;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.manager.daomodels.SectionsTable;
import com.galrenor.library.manager.daomodels.SurveyAnswerMaster;
import com.galrenor.library.manager.daomodels.SurveyMasterTable;
import com.galrenor.library.manager.daomodels.UserInfo;
import com.galrenor.library.model.Project;
import com.galrenor.library.res.LoginRes;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralvanix.application.TGApplication;

import java.sql.SQLException;
import java.util.List;

/**
 * The app's database (ORMLite on SQLite): the survey definitions the library's caller stores
 * (through getDao), the answers and the surveys taken.
 */
public class DatabaseManager {

    private static final String DATABASE_NAME = "galrenor.db";
    private static final int DATABASE_VERSION = 1;
    private static final Class<?>[] TABLES = {AllQuestionsTable.class, QuestionTable.class, AnswerTable.class,
            SectionsTable.class, SurveyAnswerMaster.class, UserInfo.class, AccountInfo.class, ProjectInfo.class, SurveyMasterTable.class, CascadeOptionsTable.class};

    private static DatabaseManager instance;
    private final Context context;
    private final Helper helper;

    private DatabaseManager(Context context) {
        this.context = context;
        this.helper = new Helper(context);
    }

    /**
     * One manager for the application's context.
     */
    public static synchronized DatabaseManager getInstance() {
        Context context = TGApplication.getContext();
        if (instance == null || instance.context != context) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    /** Values go to SQLite as bound arguments. */
    private static SelectArg arg(Object value) {
        return new SelectArg(value);
    }

    public <T> Dao<T, Object> getDao(Class<T> table) throws SQLException {
        return helper.getDao(table);
    }

    public QuestionTable getAudioBackgroundQuestion(Integer questionId) throws SQLException {
        return getDao(QuestionTable.class).queryBuilder().where().eq("questionId", arg(questionId))
                .and().eq("audioBackground", arg(true)).queryForFirst();
    }

    public AllQuestionsTable getQuestionWithPlaceHolder(String variableName, int formId) throws SQLException {
        return getDao(AllQuestionsTable.class).queryBuilder().where().eq("variableName", arg(variableName))
                .and().eq("formId", arg(formId)).queryForFirst();
    }

    public QuestionTable getQuestionWithPlaceHolder(String variableName, boolean isForPageExpression) throws SQLException {
        return getDao(QuestionTable.class).queryBuilder().where().eq("variableName", arg(variableName)).queryForFirst();
    }

    private Where<AnswerTable, Object> answerOf(Integer questionId, String surveyUUID, String formUUID, Integer formNo) throws SQLException {
        return getDao(AnswerTable.class).queryBuilder().where().eq(AnswerTable.QUESTION_ID, arg(questionId))
                .and().eq(AnswerTable.SURVEY_UUID, arg(surveyUUID)).and().eq(AnswerTable.FORM_UUID, arg(formUUID))
                .and().eq(AnswerTable.FORM_NO, arg(formNo));
    }

    public AnswerTable getAnswerForQuestionId(Integer questionId, String surveyUUID, String formUUID, Integer formNo, Integer formId) throws SQLException {
        return answerOf(questionId, surveyUUID, formUUID, formNo).and().eq(AnswerTable.FORM_ID, arg(formId)).queryForFirst();
    }

    /**
     * Stores the answer, replacing the one stored for the same question of the same form.
     */
    public void insertAnswerIntoDatabase(Integer questionId, String answer, String metaData, SurveyAnswerMaster surveyAnswerMaster, Integer formNo, Integer formId) throws SQLException {
        AnswerTable answerTable = getAnswerForQuestionId(questionId, surveyAnswerMaster.getSurveyUUID(), surveyAnswerMaster.getFormUUID(), formNo, formId);
        if (answerTable == null) {
            answerTable = new AnswerTable(questionId, surveyAnswerMaster.getSurveyUUID(), surveyAnswerMaster.getFormUUID(), formNo, formId);
        }
        answerTable.setAnswer(answer);
        answerTable.setMetaData(metaData);
        getDao(AnswerTable.class).createOrUpdate(answerTable);
    }

    /**
     * Deletes the question's answer in the survey's form (a negated id: the order a data lookup
     * stored for it).
     */
    public void deleteAnswerFromDatabase(Integer questionId, SurveyAnswerMaster surveyAnswerMaster, Integer formNo) throws SQLException {
        DeleteBuilder<AnswerTable, Object> delete = getDao(AnswerTable.class).deleteBuilder();
        delete.where().eq(AnswerTable.QUESTION_ID, arg(questionId)).and().eq(AnswerTable.SURVEY_UUID, arg(surveyAnswerMaster.getSurveyUUID()))
                .and().eq(AnswerTable.FORM_UUID, arg(surveyAnswerMaster.getFormUUID())).and().eq(AnswerTable.FORM_NO, arg(formNo));
        delete.delete();
    }

    public CascadeOptionsTable getCascadeOptionForQuestion(Integer questionId) throws SQLException {
        return getDao(CascadeOptionsTable.class).queryBuilder().where().eq("questionId", arg(questionId)).queryForFirst();
    }

    public List<CascadeOptionsTable> getCascadeQuestionIdsWithHigherLevel(Integer level, String block, Integer formId) throws SQLException {
        return getDao(CascadeOptionsTable.class).queryBuilder().where().gt("level", arg(level)).and().eq("block", arg(block))
                .and().eq("formId", arg(formId)).query();
    }

    /**
     * The options of a cascading question when its parent has the given answer; null when none.
     */
    public CascadeOptionsTable getCascadeOptions(Integer questionId, String parentOption) throws SQLException {
        return getDao(CascadeOptionsTable.class).queryBuilder().where().eq("questionId", arg(questionId))
                .and().eq("parentOption", arg(parentOption)).queryForFirst();
    }

    /**
     * The logged-in user replaces any one stored before; likewise its account and project.
     */
    public void insertUserInfo(LoginRes loginRes) throws SQLException {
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
                    TableUtils.createTable(connectionSource, table);
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        }
    }
}
