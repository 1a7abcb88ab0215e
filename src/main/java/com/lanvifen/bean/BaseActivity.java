package com.lanvifen.bean;

import android.app.Activity;

/**
 * Activity type held in MainApplication's activity stack.
 */
public class BaseActivity extends Activity {
}
