package com.android.quickstep;

import android.app.Activity;
import android.os.Bundle;

/**
 * Finishes immediately on creation without showing anything.
 **/
public class LockScreenRecentsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Finishing inside onCreate means the activity never becomes visible.
        super.onCreate(savedInstanceState);
        finish();
    }
}
