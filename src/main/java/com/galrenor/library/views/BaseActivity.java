package com.galrenor.library.views;

import android.app.Activity;

/**
 * The library's screens.
 */
public abstract class BaseActivity extends Activity {
}
