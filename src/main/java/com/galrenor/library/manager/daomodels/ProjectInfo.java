/*
 * ORMLite row for the user's project, keyed by projectId; the empty constructor lets ORMLite build
 * rows when reading, and the two-argument one fills both columns.
 */
package com.galrenor.library.manager.daomodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The project the user works in.
 */
@DatabaseTable(tableName = "project_info")
public class ProjectInfo {

    /**
     * Primary key supplied by the caller, not generated by the database.
     */
    @DatabaseField(id = true)
    Integer projectId;
    @DatabaseField
    String projectName;

    public ProjectInfo() {
    }

    public ProjectInfo(Integer projectId, String projectName) {
        this.projectId = projectId;
        this.projectName = projectName;
    }

    public Integer getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }
}
