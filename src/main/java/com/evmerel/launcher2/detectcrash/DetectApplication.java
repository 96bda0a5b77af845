/*
 * Installs a crash handler while the application's base context is attached and registers this
 * application to receive its callbacks. All three callbacks do nothing.
 */
package com.evmerel.launcher2.detectcrash;

import android.app.Application;
import android.content.Context;

import androidx.annotation.CallSuper;

import crash.ExceptionHandler;

import crash.CrashHandler;

public class DetectApplication extends Application implements ExceptionHandler {
    @Override
    public void onUncaughtException(Thread t, Throwable e, boolean enterSafeMode) {
    }

    @Override
    public void onBlackScreen(Throwable e) {
    }

    @Override
    public void enterSafeMode() {
    }

    @Override
    @CallSuper
    public void attachBaseContext(Context base) {
        // The base context is set before the crash handler is installed and attached.
        super.attachBaseContext(base);
        CrashHandler.install();
        CrashHandler.attach(this);
    }
}
