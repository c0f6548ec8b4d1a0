package com.galrenor.library.manager.daomodels;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A question of the running form: the form's questions are copied here when a survey starts.
 */
@DatabaseTable(tableName = "questions")
public class QuestionTable extends AllQuestionsTable {
}
