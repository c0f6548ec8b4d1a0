package com.galrenor.library.views;

import android.app.Activity;

/**
 * The login screen; this program only opens it.
 */
public class LoginActivity extends Activity {
}
