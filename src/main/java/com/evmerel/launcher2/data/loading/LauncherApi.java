package com.evmerel.launcher2.data.loading;

/**
 * Launcher interface that the load manager keeps a field for.
 */
public class LauncherApi {
}
