package com.galrenor.library.views.dashboard;

import android.app.Activity;

/**
 * The dashboard, opened after a login; this program only opens it.
 */
public class DashboardActivity extends Activity {
}
