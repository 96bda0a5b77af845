package com.vivo.vgc;

import com.vivo.vgc.dpm.VivoDevicePolicyManager;
import com.vivo.vgc.impl.VivoDevicePolicyManagerImpl;

/**
 * Hands out the customisation SDK's managers.
 */
public class VivoVgcFactory {

    /** {@hide} */
    public static VivoDevicePolicyManager getDevicePolicyManager() {
        // Callers get only the interface type and do not depend on the implementation class.
        return VivoDevicePolicyManagerImpl.getInstance();
    }
}
