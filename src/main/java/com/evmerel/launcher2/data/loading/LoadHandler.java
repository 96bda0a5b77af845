package com.evmerel.launcher2.data.loading;

/**
 * Handler of the load that the load manager keeps a field for.
 */
public class LoadHandler {
}
