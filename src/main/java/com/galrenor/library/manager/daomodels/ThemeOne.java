package com.galrenor.library.manager.daomodels;

/**
 * The theme of type 1 screens.
 */
public class ThemeOne extends GalreNorTheme {

    String questionTextColor = "#212121";

    public String getQuestionTextColor() {
        return questionTextColor;
    }
}
