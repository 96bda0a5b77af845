package com.evmerel.launcher2.data.loading;

/**
 * Results of a loader pass that the load manager keeps (pending and deferred).
 */
public class LoaderResults {
}
