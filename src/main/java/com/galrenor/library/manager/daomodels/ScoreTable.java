package com.galrenor.library.manager.daomodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A question's option weights, in option order, joined by "|@*".
 */
@DatabaseTable(tableName = "scores")
public class ScoreTable {

    @DatabaseField(id = true)
    Integer questionId;
    @DatabaseField
    String score;

    public String getScore() {
        return score;
    }
}
