/*
 * Holds survey theme colours with built-in defaults, read through getters; ThemeOne and ThemeTwo
 * extend it with their own colours.
 */
package com.galrenor.library.manager.daomodels;

/**
 * A survey's colours, as "#RRGGBB".
 */
public class GalreNorTheme {

    String bodyIconColor = "#1565C0";
    String inputTextColor = "#212121";

    public String getBodyIconColor() {
        return bodyIconColor;
    }

    public String getInputTextColor() {
        return inputTextColor;
    }
}
