package com.galrenor.library.manager.daomodels;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * A cascading question: its level in its block. Below level 1, one row per option of the parent
 * (the question one level up) gives the options shown when the parent has that answer.
 */
@DatabaseTable(tableName = "cascade_options")
public class CascadeOptionsTable {

    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    Integer questionId;
    @DatabaseField
    Integer level;
    @DatabaseField
    String block;
    @DatabaseField
    Integer formId;
    @DatabaseField
    Integer parentQuestionId;
    @DatabaseField
    String parentOption;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    ArrayList<String> options;

    public Integer getQuestionId() {
        return questionId;
    }

    public Integer getLevel() {
        return level;
    }

    public String getBlock() {
        return block;
    }

    public Integer getFormId() {
        return formId;
    }

    public Integer getParentQuestionId() {
        return parentQuestionId;
    }

    public ArrayList<String> getOptions() {
        return options != null ? options : new ArrayList<>();
    }
}
