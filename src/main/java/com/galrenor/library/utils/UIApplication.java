package com.galrenor.library.utils;

import com.ralvanix.application.TGApplication;

/**
 * The app's application class (AndroidManifest.xml).
 */
public class UIApplication extends TGApplication {
}
