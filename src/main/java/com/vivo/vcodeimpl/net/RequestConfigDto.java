package com.vivo.vcodeimpl.net;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The body of a config request: the device description, the request type and the modules whose
 * config is asked for, with the version and times of the config each already has.
 */
@Keep
public class RequestConfigDto {
    /**
     * Every field is a String and stays null until set; the module list is stored by reference,
     * not copied.
     */
    private String mDid;
    private String mCm;
    private String mPrd;
    private String mSvs;
    private String mRom;
    private String mAdro;
    private String mType;
    private String mVs;
    private String mDType;
    private List<RequestModuleDto> mMdls;

    @Keep
    public static class RequestModuleDto {
        private String mMid;
        private String mMvs;
        /**
         * mCtime and mPtime are 0 when never set, so an unset time cannot be told apart from a
         * zero one.
         */
        private long mCtime;
        private long mPtime;

        public String getMid() {
            return mMid;
        }

        public void setMid(String mid) {
            mMid = mid;
        }

        public String getMvs() {
            return mMvs;
        }

        public void setMvs(String mvs) {
            mMvs = mvs;
        }

        public long getCtime() {
            return mCtime;
        }

        public void setCtime(long ctime) {
            mCtime = ctime;
        }

        public long getPtime() {
            return mPtime;
        }

        public void setPtime(long ptime) {
            mPtime = ptime;
        }
    }

    public String getDid() {
        return mDid;
    }

    public void setDid(String did) {
        mDid = did;
    }

    public String getCm() {
        return mCm;
    }

    public void setCm(String cm) {
        mCm = cm;
    }

    public String getPrd() {
        return mPrd;
    }

    public void setPrd(String prd) {
        mPrd = prd;
    }

    public String getSvs() {
        return mSvs;
    }

    public void setSvs(String svs) {
        mSvs = svs;
    }

    public String getRom() {
        return mRom;
    }

    public void setRom(String rom) {
        mRom = rom;
    }

    public String getAdro() {
        return mAdro;
    }

    public void setAdro(String adro) {
        mAdro = adro;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getVs() {
        return mVs;
    }

    public void setVs(String vs) {
        mVs = vs;
    }

    public String getdType() {
        return mDType;
    }

    /**
     * Here both accessors use a lower-case d; in PostEventDataDto the setter is setDType.
     */
    public void setdType(String dType) {
        mDType = dType;
    }

    public List<RequestModuleDto> getMdls() {
        return mMdls;
    }

    /**
     * The list is kept as given, so later changes by the caller show in the request.
     */
    public void setMdls(List<RequestModuleDto> mdls) {
        mMdls = mdls;
    }
}
