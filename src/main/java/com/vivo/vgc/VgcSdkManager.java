/*
 * Exposes a shared facade for reading VGC configuration values and carrier and module-change
 * state, and forwards each call unchanged to one of two helper objects. The typed getters and
 * getVersion go to VgcSdkManagerImpl. The SIM-card flag and module-change calls go to
 * VgcCbsManagerImpl. isVgcActivated is static and reads a system property without touching either
 * helper.
 */
package com.vivo.vgc;

import android.content.ContentValues;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Singleton;

import com.vivo.vgc.impl.VgcCbsManagerImpl;
import com.vivo.vgc.impl.VgcSdkManagerImpl;

import java.util.List;

public class VgcSdkManager {

    /**
     * {@hide}
     */
    public static final String ACTION_CBS_UPDATE_RES = "vivo.intent.action.CBS_UPDATE_RES";

    /**
     * {@hide}
     */
    public static final int FLAG_BOTH_CARRIER = 17;

    /**
     * {@hide}
     */
    public static final int FLAG_NONE_CARRIER = 0;

    /**
     * {@hide}
     */
    public static final int FLAG_SIM1_CARRIER = 1;

    /**
     * {@hide}
     */
    public static final int FLAG_SIM2_CARRIER = 16;

    /**
     * Builds one VgcSdkManager lazily on the first getInstance call and returns that cached object
     * on every later call.
     */
    private static Singleton<VgcSdkManager> sDefaultVivoVgcSdkManager = new Singleton<VgcSdkManager>() {
        /**
         * {@hide}
         */
        @Override
        public VgcSdkManager create() {
            return new VgcSdkManager();
        }
    };
    private VgcSdkManagerImpl mVgcSdkManagerImpl;
    private VgcCbsManagerImpl mVgcCbsManagerImpl;

    /**
     * The constructor is public, so an instance made directly gets its own new pair of helpers
     * instead of sharing the singleton's helpers.
     */
    public VgcSdkManager() {
        this.mVgcSdkManagerImpl = new VgcSdkManagerImpl();
        this.mVgcCbsManagerImpl = new VgcCbsManagerImpl();
        Log.e("VgcSdkManager", "VgcSdkManager init versionName:1.0.0.2");
    }

    /** {@hide} */
    public static VgcSdkManager getInstance() {
        return sDefaultVivoVgcSdkManager.get();
    }

    /** {@hide} */
    public static boolean isVgcActivated() {
        // Returns false when the property is unset or cannot be read as a boolean.
        return SystemProperties.getBoolean("ro.vivo.vgc.activate", false);
    }

    /**
     * {@hide}
     */
    public boolean getBool(String key, boolean defaultValue) {
        // The typed getters, this one included, pass the key and fallback straight to
        // VgcSdkManagerImpl without any checks, so null keys or defaults reach that class
        // unchanged.
        return mVgcSdkManagerImpl.getBool(key, defaultValue);
    }

    /**
     * {@hide}
     */
    public ContentValues getContentValues(String key, ContentValues defaultValue) {
        return mVgcSdkManagerImpl.getContentValues(key, defaultValue);
    }

    /**
     * {@hide}
     */
    public String getFile(String key, String defaultValue) {
        return mVgcSdkManagerImpl.getFile(key, defaultValue);
    }

    /**
     * {@hide}
     */
    public int getInt(String key, int defaultValue) {
        return mVgcSdkManagerImpl.getInt(key, defaultValue);
    }

    /**
     * {@hide}
     */
    public int getSimCardFlag() {
        // With the VgcCbsManagerImpl shown, this always yields 0, which equals FLAG_NONE_CARRIER.
        return mVgcCbsManagerImpl.getSimCardFlag();
    }

    /**
     * {@hide}
     */
    public String getString(String key, String defaultValue) {
        return mVgcSdkManagerImpl.getString(key, defaultValue);
    }

    /**
     * {@hide}
     */
    public List<String> getStringList(String key, List<String> defaultValue) {
        return mVgcSdkManagerImpl.getStringList(key, defaultValue);
    }

    /**
     * {@hide}
     */
    public String getVersion() {
        return mVgcSdkManagerImpl.getVersion();
    }

    /**
     * {@hide}
     */
    public boolean isModuleNeedChange(String moduleName) {
        return this.mVgcCbsManagerImpl.isModuleNeedChange(moduleName);
    }

    /**
     * {@hide}
     */
    public void moduleChangeComplete(String moduleName) {
        this.mVgcCbsManagerImpl.moduleChangeComplete(moduleName);
    }

}
