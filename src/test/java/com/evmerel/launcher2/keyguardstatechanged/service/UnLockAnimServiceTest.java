package com.evmerel.launcher2.keyguardstatechanged.service;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import anim.UnLockAnimManager;
import keyguard.KeyguardStateChanged;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 22: the keyguard binds the unlock-animation service and reports the device locked, then unlocked. */
@RunWith(RobolectricTestRunner.class)
public class UnLockAnimServiceTest {
    @Test
    public void keyguardLockThenUnlockIsRecordedForTheAnimation() throws Exception {
        KeyguardStateChanged keyguard = new KeyguardStateChanged.Stub.Proxy(
                Robolectric.buildService(UnLockAnimService.class).create().get().onBind(new Intent()));
        assertTrue(UnLockAnimService.serviceConnected);

        keyguard.onUserPresent();
        assertTrue(UnLockAnimManager.getInstance().isKeyguardLocked());
        assertFalse(UnLockAnimManager.getInstance().hasUnlocked());

        keyguard.onScreenOn();
        assertTrue(UnLockAnimManager.getInstance().hasUnlocked());
    }
}
