package com.evmerel.launcher2.preferences.openinterface;

import android.content.Intent;
import android.os.Binder;

import com.evmerel.launcher2.Callers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util3.LauncherSpecialConstants;
import app.util3.SpProxy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The migration apps (easyshare, cloud) tell the launcher a transfer runs; other apps are refused. */
@RunWith(RobolectricTestRunner.class)
public class LauncherPrefServiceTest {
    private static final String SPLASH_PKG = LauncherSpecialConstants.EASY_SHARE_SPLASH.getPackageName();
    private static final String SPLASH_CLS = LauncherSpecialConstants.EASY_SHARE_SPLASH.getClassName();

    private static ILauncherPrefService bind() {
        return new ILauncherPrefService.Stub.Proxy(
                Robolectric.buildService(LauncherPrefService.class).create().get().onBind(new Intent()));
    }

    @Test
    public void easyShareMarksTheTransferOnTheOldPhone() throws Exception {
        Callers.install("com.vivo.easyshare", 10100);
        Callers.callFrom(10100);
        assertTrue(bind().setValueByKey(new Binder(), SPLASH_PKG, SPLASH_CLS,
                "set_easy_share_environment_old_phone", true));
        assertTrue(SpProxy.isEasyShareTransferring(false));
        assertFalse(SpProxy.isNewPhone(true));
    }

    @Test
    public void anotherAppIsRefused() throws Exception {
        Callers.install("com.example.other", 10101);
        Callers.callFrom(10101);
        bind().setValueByKey(new Binder(), SPLASH_PKG, SPLASH_CLS, "set_easy_share_environment_new_phone", true);
        assertFalse(SpProxy.isEasyShareTransferring(false));
        assertFalse(SpProxy.isNewPhone(false));
    }
}
