package com.android.quickstep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LockScreenRecentsActivityTest {
    /** Recents opened over the lock screen closes at once, showing nothing. */
    @Test
    public void finishesAsSoonAsItIsCreated() {
        // Only create() runs, so the activity must call finish() inside onCreate, before start or
        // resume can happen.
        LockScreenRecentsActivity activity = Robolectric.buildActivity(LockScreenRecentsActivity.class).create().get();
        assertTrue(activity.isFinishing());
    }
}
