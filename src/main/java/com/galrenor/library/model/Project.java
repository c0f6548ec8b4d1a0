/*
 * Gson model of one project in the login answer; the SerializedName keys map the server's
 * ProjectId and ProjectName fields, and there are no setters.
 */
package com.galrenor.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * A project the logged-in user works in.
 */
public class Project {

    @SerializedName("ProjectId")
    private Integer projectId;
    @SerializedName("ProjectName")
    private String projectName;

    public Integer getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }
}
