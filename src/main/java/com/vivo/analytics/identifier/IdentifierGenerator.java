/*
 * Chooses one Identifier implementation at construction and forwards every Identifier call to it.
 * The SDK-backed ExIdentifierImpl is used only when neither the region check nor
 * SdkConfig.overseasMode marks overseas use and the SDK's JLibrary class can be loaded; otherwise
 * GuidIdentifier is used. getGuid returns a value only in the GuidIdentifier case.
 */
package com.vivo.analytics.identifier;

import android.content.Context;

import com.vivo.analytics.NoPorGuard;
import com.vivo.analytics.core.SdkConfig;
import com.vivo.analytics.util.LogUtil;
import com.vivo.analytics.util.RegionUtil;

@NoPorGuard
public class IdentifierGenerator implements Identifier {
    private static final String TAG = "IdentifierGenerator";
    private Identifier mDdentifier;

    public IdentifierGenerator(int delayTime) {
        boolean dependMas = RegionUtil.isOverseas() || SdkConfig.overseasMode;
        if (!dependMas && isExternal()) {
            mDdentifier = new ExIdentifierImpl(delayTime);
        } else {
            mDdentifier = new GuidIdentifier();
        }
    }

    private static boolean isExternal() {
        try {
            // Class.forName throws rather than returning null when the class is absent, so that
            // case ends in the catch and gives false.
            return Class.forName("com.bun.miitmdid.core.JLibrary") != null;
        } catch (Exception e) {
            LogUtil.e(TAG, "JLibrary class not found");
        }
        return false;
    }

    @Deprecated
    public static void setAndroidMinSdkVersion(int version) {
        // The minimum level is set only when the SDK class can be loaded; otherwise the call does
        // nothing.
        if (isExternal()) {
            ExIdentifierImpl.setMinSdkVersion(version);
        }
    }

    @Override
    public String getAAID() {
        return mDdentifier.getAAID();
    }

    public String getGuid() {
        // The SDK-backed implementation has no guid, so an empty string is returned in that case.
        if (mDdentifier instanceof GuidIdentifier) {
            return ((GuidIdentifier) mDdentifier).getGuid();
        } else {
            return "";
        }
    }

    @Override
    public String getOAID() {
        return mDdentifier.getOAID();
    }

    @Override
    public String getUDID() {
        return mDdentifier.getUDID();
    }

    @Override
    public String getVAID() {
        return mDdentifier.getVAID();
    }

    @Override
    public void init(Context context) {
        mDdentifier.init(context);
    }

    @Override
    public boolean isSupported() {
        return mDdentifier.isSupported();
    }
}
