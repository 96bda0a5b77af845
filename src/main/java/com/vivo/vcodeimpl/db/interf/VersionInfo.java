package com.vivo.vcodeimpl.db.interf;

import androidx.annotation.Keep;

/**
 * The versions a report is sent with: system (svs), SDK, SDK implementation, and the module's
 * version code (mvc) and name (mvn).
 */
@Keep
public class VersionInfo {
    private String mSys;
    private String mSdk;
    private String mImplVer;
    private String mMvc;
    private String mMvn;

    /**
     * Every field stays null until set.
     */
    public VersionInfo() {
    }

    /**
     * A copy of other, so a report keeps the versions it was built with.
     */
    public VersionInfo(VersionInfo other) {
        // A null other gives the same all-null result as the empty constructor.
        if (other != null) {
            mSys = other.mSys;
            mSdk = other.mSdk;
            mImplVer = other.mImplVer;
            mMvc = other.mMvc;
            mMvn = other.mMvn;
        }
    }

    public String getSys() {
        return mSys;
    }

    public void setSys(String sys) {
        mSys = sys;
    }

    public String getSdk() {
        return mSdk;
    }

    public void setSdk(String sdk) {
        mSdk = sdk;
    }

    public String getImplVer() {
        return mImplVer;
    }

    public void setImplVer(String implVer) {
        mImplVer = implVer;
    }

    public String getMvc() {
        return mMvc;
    }

    public void setMvc(String mvc) {
        mMvc = mvc;
    }

    public String getMvn() {
        return mMvn;
    }

    public void setMvn(String mvn) {
        mMvn = mvn;
    }
}
