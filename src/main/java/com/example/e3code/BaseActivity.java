package com.example.e3code;

import android.app.Activity;

/**
 * Superclass of the app's screens.
 */
public class BaseActivity extends Activity {
}
