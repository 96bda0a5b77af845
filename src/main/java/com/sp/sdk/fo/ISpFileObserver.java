package com.sp.sdk.fo;

/** Watches a path for file events, locally or through the super process. */
public interface ISpFileObserver {
    void onEvent(int event, String path);

    void startWatching();

    void stopWatching();
}
