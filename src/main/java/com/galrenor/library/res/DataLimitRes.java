package com.galrenor.library.res;

import com.google.gson.annotations.SerializedName;

/**
 * The data-limit answer: terminate when the limit is reached.
 */
public class DataLimitRes {

    @SerializedName("Terminate")
    private boolean terminate;

    public boolean isTerminate() {
        return terminate;
    }
}
