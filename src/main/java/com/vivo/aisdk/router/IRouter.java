package com.vivo.aisdk.router;

/** One AI module's entry for RouterManager: connect it, release it, and make its frame. */
public interface IRouter {
    /**
     * The frame made here is the IFrame that AISdkManager.useXxx() hands out.
     */
    IFrame createFrame();

    void initFrame();

    void releaseFrame();
}
