package com.vivo.upgradelibrary.upmode;

/**
 * Told, on the main thread, each time an upgrade reaches another step.
 */
public interface UpgradeStateCallBack {

    /**
     * UpGradeState declares no constants, so state can only be null.
     */
    void onUpgradeCallBack(UpGradeState state);
}
