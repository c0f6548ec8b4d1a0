package com.galrenor.library.manager.daomodels;

/**
 * The theme of type 2 screens; defaultTheme names the theme it is based on.
 */
public class ThemeTwo extends GalreNorTheme {

    String bodyTextColor = "#212121";
    String defaultTheme = "default";

    public String getBodyTextColor() {
        return bodyTextColor;
    }

    public String getDefaultTheme() {
        return defaultTheme;
    }
}
