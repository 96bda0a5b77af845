package com.vivo.vcodeimpl.identifier;

import android.content.Context;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * Supplies the device identifiers put into reported events. The identifier the app set through
 * TrackerConfig is asked first; the OAID, VAID, AAID and GUID fall back to the system identifier
 * service when the app gave none (or gave an empty value).
 */
public final class IdentifierManager {
    private static final String TAG = RuleUtil.genTag(IdentifierManager.class);

    /**
     * volatile, so an identifier set on one thread is seen by getters on other threads without a
     * lock.
     */
    private volatile IIdentifier mIdentifier;

    private IdentifierManager() {
    }

    public static IdentifierManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * @param identifier the app's identifier, or null to use the system service only
     */
    public void setIdentifier(IIdentifier identifier) {
        LogUtil.d(TAG, "setIdentifier " + (identifier != null));
        mIdentifier = identifier;
    }

    /**
     * The EMMC id, ASID, DID, SN and GAID have no system fallback: they are null whenever no
     * identifier is set.
     */
    public String getEmmcid() {
        // Each getter reads the field once into a local, so a setIdentifier(null) from another
        // thread between the check and the call cannot cause a NullPointerException.
        IIdentifier identifier = mIdentifier;
        return identifier == null ? null : identifier.getEmmcid();
    }

    public String getAsid() {
        IIdentifier identifier = mIdentifier;
        return identifier == null ? null : identifier.getAsid();
    }

    public String getDid() {
        IIdentifier identifier = mIdentifier;
        return identifier == null ? null : identifier.getDid();
    }

    public String getSn() {
        IIdentifier identifier = mIdentifier;
        return identifier == null ? null : identifier.getSN();
    }

    public String getGaid() {
        IIdentifier identifier = mIdentifier;
        return identifier == null ? null : identifier.getGaid();
    }

    public String getGuid() {
        IIdentifier identifier = mIdentifier;
        String guid = identifier == null ? null : identifier.getGuid();
        // An empty string counts as missing, the same as null, so the system service is asked
        // instead.
        if (isEmpty(guid)) {
            Context context = getContext();
            // With no context available, the app's value is returned unchanged, whether null or
            // empty.
            guid = context == null ? guid : com.vivo.identifier.IdentifierManager.getGUID(context);
        }
        return guid;
    }

    public String getOaid() {
        IIdentifier identifier = mIdentifier;
        String oaid = identifier == null ? null : identifier.getOaid();
        if (isEmpty(oaid)) {
            Context context = getContext();
            oaid = context == null ? oaid : com.vivo.identifier.IdentifierManager.getOAID(context);
        }
        return oaid;
    }

    public String getVaid() {
        IIdentifier identifier = mIdentifier;
        String vaid = identifier == null ? null : identifier.getVaid();
        if (isEmpty(vaid)) {
            Context context = getContext();
            vaid = context == null ? vaid : com.vivo.identifier.IdentifierManager.getVAID(context);
        }
        return vaid;
    }

    public String getAaid() {
        IIdentifier identifier = mIdentifier;
        String aaid = identifier == null ? null : identifier.getAaid();
        if (isEmpty(aaid)) {
            Context context = getContext();
            aaid = context == null ? aaid : com.vivo.identifier.IdentifierManager.getAAID(context);
        }
        return aaid;
    }

    private static Context getContext() {
        TrackerConfigImpl config = TrackerConfigImpl.getInstance();
        return config == null ? null : config.getContext();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * The holder class is first loaded by getInstance, so the single instance is built lazily, and
     * class initialisation makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final IdentifierManager INSTANCE = new IdentifierManager();
    }
}
