/*
 * Hands out the two theme objects of the survey held by SurveySession, parsing them from that
 * survey's stored JSON on each call through one shared instance. When no survey is set or parsing
 * yields null, a newly built default theme is returned instead.
 */
package com.galrenor.library.manager;

import com.galrenor.library.manager.daomodels.SurveyMasterTable;
import com.galrenor.library.manager.daomodels.ThemeOne;
import com.galrenor.library.manager.daomodels.ThemeTwo;
import com.galrenor.library.utils.GalreNorUtil;
import com.galrenor.library.utils.SurveySession;

/**
 * The running survey's theme, else the default one; never null.
 */
public class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public ThemeOne getTheme1() {
        SurveyMasterTable survey = SurveySession.instance().getSurveyMasterTable();
        ThemeOne theme = survey == null ? null : (ThemeOne) GalreNorUtil.fromJson(survey.getTheme1(), ThemeOne.class);
        // A fresh default object is built on every such call.
        return theme != null ? theme : new ThemeOne();
    }

    public ThemeTwo getTheme2() {
        SurveyMasterTable survey = SurveySession.instance().getSurveyMasterTable();
        ThemeTwo theme = survey == null ? null : (ThemeTwo) GalreNorUtil.fromJson(survey.getTheme2(), ThemeTwo.class);
        return theme != null ? theme : new ThemeTwo();
    }
}
