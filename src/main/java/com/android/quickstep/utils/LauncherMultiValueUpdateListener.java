package com.android.quickstep.utils;

/**
 * The {@link MultiValueUpdateListener} of the launcher's own window animations.
 */
public abstract class LauncherMultiValueUpdateListener extends MultiValueUpdateListener {
}
