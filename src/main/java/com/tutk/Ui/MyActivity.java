package com.tutk.Ui;

import android.app.Activity;

/**
 * Base of the add-camera activities, which host their steps as fragments of android.app.
 */
public class MyActivity extends Activity {
}
