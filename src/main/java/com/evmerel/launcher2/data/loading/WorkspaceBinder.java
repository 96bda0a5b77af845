package com.evmerel.launcher2.data.loading;

/**
 * Binder of the workspace that the load manager keeps a field for.
 */
public class WorkspaceBinder {
}
