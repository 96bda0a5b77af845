package com.evmerel.launcher2.data.loading;

/**
 * State of a load that the load manager keeps a field for.
 */
public class LoadState {
}
