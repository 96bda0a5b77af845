package com.evmerel.launcher2.data.loading;

/**
 * Handler of load states that the load manager keeps a field for.
 */
public class LoadStateHandler {
}
