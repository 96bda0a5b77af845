/*
 * Answers carrier module-change queries with fixed results: no module ever needs a change,
 * completion calls are ignored, and the SIM flag is 0.
 */
package com.vivo.vgc.impl;

public class VgcCbsManagerImpl {

    /**
     * {@hide}
     */
    public boolean isModuleNeedChange(String moduleName) {
        return false;
    }

    /**
     * {@hide}
     */
    public void moduleChangeComplete(String moduleName) {
    }

    /**
     * {@hide}
     */
    public int getSimCardFlag() {
        return 0;
    }

}
