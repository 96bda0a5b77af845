package com.evmerel.launcher2.keyguardstatechanged.service;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

import anim.UnLockAnimManager;
import keyguard.KeyguardStateChanged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The keyguard binds the unlock-animation service and reports the device locked, then unlocked; the home
 * screen plays the unlock animation chosen in the unlock animation settings on its drag layer.
 */
@RunWith(RobolectricTestRunner.class)
public class UnLockAnimServiceTest {
    @Test
    public void unlockPlaysTheChosenAnimationOnTheDragLayer() throws Exception {
        ShadowSystemProperties.override("ro.vivo.rom.version", "rom_13.0"); // before ROM 12 no animation is chosen
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        KeyguardStateChanged keyguard = new KeyguardStateChanged.Stub.Proxy(
                Robolectric.buildService(UnLockAnimService.class).create().get().onBind(new Intent()));
        assertTrue(UnLockAnimService.serviceConnected);
        UnLockAnimManager unlock = UnLockAnimManager.getInstance();
        // As UnlockAnimSettings stores the choice: 1 brings the home screen in from 0.85 of its size, 2 from 6 times.
        for (int type : new int[]{1, 2}) {
            Settings.System.putInt(launcher.getContentResolver(), "unlock_enter_launcher_animation", type);
            keyguard.onUserPresent();
            assertTrue(unlock.isKeyguardLocked());
            assertFalse(unlock.hasUnlocked());
            Wait.until(() -> unlock.getCurrentUnLockAnim() == type);

            ShadowChoreographer.setPaused(true); // frames come with the clock, so the animation is seen while it runs
            keyguard.onScreenOn();
            assertTrue(unlock.hasUnlocked());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            assertTrue(unlock.isUnlockAnimRunning());
            float scale = launcher.getDragLayer().getScaleX();
            assertTrue("scale " + scale, type == 1 ? scale < 1f : scale > 1f);
            ShadowChoreographer.setPaused(false);
            Wait.until(() -> !unlock.isUnlockAnimRunning());
            assertEquals(1f, launcher.getDragLayer().getScaleX(), 0f);
        }
    }
}
