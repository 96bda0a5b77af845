package com.vivo.vcodeimpl.net;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The body of an event upload: the device and module description shared by all events, then the
 * events. JsonUtil.postEventDataDto2json writes it with the server's short keys. The device type
 * is set with setDType and read with getdType.
 */
@Keep
public class PostEventDataDto {
    /**
     * Every device field is a String, numeric ones included, and stays null until its setter is
     * called.
     */
    private String mGaid_limited;
    private String mDType;
    private String mNr;
    private String mTr;
    private String mAdro;
    private String mPrd;
    private String mModel;
    private String mDid;
    private String mVaid;
    private String mOaid;
    private String mAaid;
    private String mGaid;
    private String mGuid;
    private String mAsid;
    private String mCm;
    private String mEt;
    private String mSvs;
    private String mP;
    private String mRom;
    private String mCustom;
    private String mS1Time;
    private String mS1Type;
    private String mS2Time;
    private String mS2Type;
    private String mSdk;
    private String mImplVer;
    private String mMpkg;
    private String mMvc;
    private String mMvn;
    private String mPs;
    private String mTier;
    private String mOsn;
    private String mOsv;
    private String mE;
    private String mMid;
    private String mSn;
    private String mExtCom;
    private String mIds;
    /**
     * setEvents keeps the caller's list itself, not a copy, so later changes to that list show up
     * in this body.
     */
    private List<PostEvent> mEvents;

    /**
     * One event of the upload: its ids, time, params and the device ids it was taken with.
     */
    @Keep
    public static class PostEvent {
        /**
         * Each event has its own id fields, so an event's ids can differ from the ids at the top
         * of the upload.
         */
        private String mDid;
        private String mSn;
        private String mVaid;
        private String mAaid;
        private String mOaid;
        private String mGaid;
        private String mGuid;
        private String mAsid;
        private String mE;
        private String mStatus;
        private String mReason;
        private String mEventId;
        private String mSct;
        private String mParams;
        private String mSid;
        private String mTid;
        private String mSt;
        private String mTo;
        private String mNo;
        private String mType;
        private String mMs;
        private String mPreParams;
        private String mRid;
        /**
         * The only non-string field. It is 0 when never set, so an unset duration looks the same
         * as a zero one.
         */
        private long mDuration;

        public String getDid() {
            return mDid;
        }

        public void setDid(String did) {
            mDid = did;
        }

        public String getSn() {
            return mSn;
        }

        public void setSn(String sn) {
            mSn = sn;
        }

        public String getVaid() {
            return mVaid;
        }

        public void setVaid(String vaid) {
            mVaid = vaid;
        }

        public String getAaid() {
            return mAaid;
        }

        public void setAaid(String aaid) {
            mAaid = aaid;
        }

        public String getOaid() {
            return mOaid;
        }

        public void setOaid(String oaid) {
            mOaid = oaid;
        }

        public String getGaid() {
            return mGaid;
        }

        public void setGaid(String gaid) {
            mGaid = gaid;
        }

        public String getGuid() {
            return mGuid;
        }

        public void setGuid(String guid) {
            mGuid = guid;
        }

        public String getAsid() {
            return mAsid;
        }

        public void setAsid(String asid) {
            mAsid = asid;
        }

        public String getE() {
            return mE;
        }

        public void setE(String e) {
            mE = e;
        }

        public String getStatus() {
            return mStatus;
        }

        public void setStatus(String status) {
            mStatus = status;
        }

        public String getReason() {
            return mReason;
        }

        public void setReason(String reason) {
            mReason = reason;
        }

        public String getEventId() {
            return mEventId;
        }

        public void setEventId(String eventId) {
            mEventId = eventId;
        }

        public String getSct() {
            return mSct;
        }

        public void setSct(String sct) {
            mSct = sct;
        }

        public String getParams() {
            return mParams;
        }

        public void setParams(String params) {
            mParams = params;
        }

        public String getSid() {
            return mSid;
        }

        public void setSid(String sid) {
            mSid = sid;
        }

        public String getTid() {
            return mTid;
        }

        public void setTid(String tid) {
            mTid = tid;
        }

        public String getSt() {
            return mSt;
        }

        public void setSt(String st) {
            mSt = st;
        }

        public String getTo() {
            return mTo;
        }

        public void setTo(String to) {
            mTo = to;
        }

        public String getNo() {
            return mNo;
        }

        public void setNo(String no) {
            mNo = no;
        }

        public String getType() {
            return mType;
        }

        public void setType(String type) {
            mType = type;
        }

        public String getMs() {
            return mMs;
        }

        public void setMs(String ms) {
            mMs = ms;
        }

        public String getPreParams() {
            return mPreParams;
        }

        public void setPreParams(String preParams) {
            mPreParams = preParams;
        }

        public String getRid() {
            return mRid;
        }

        public void setRid(String rid) {
            mRid = rid;
        }

        public long getDuration() {
            return mDuration;
        }

        public void setDuration(long duration) {
            mDuration = duration;
        }
    }

    /**
     * The accessor names keep the field's underscore.
     */
    public String getGaid_limited() {
        return mGaid_limited;
    }

    public void setGaid_limited(String gaid_limited) {
        mGaid_limited = gaid_limited;
    }

    /**
     * Unlike RequestConfigDto, whose setter is setdType, this setter capitalises the D while the
     * getter does not.
     */
    public String getdType() {
        return mDType;
    }

    public void setDType(String dType) {
        mDType = dType;
    }

    public String getNr() {
        return mNr;
    }

    public void setNr(String nr) {
        mNr = nr;
    }

    public String getTr() {
        return mTr;
    }

    public void setTr(String tr) {
        mTr = tr;
    }

    public String getAdro() {
        return mAdro;
    }

    public void setAdro(String adro) {
        mAdro = adro;
    }

    public String getPrd() {
        return mPrd;
    }

    public void setPrd(String prd) {
        mPrd = prd;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public String getDid() {
        return mDid;
    }

    public void setDid(String did) {
        mDid = did;
    }

    public String getVaid() {
        return mVaid;
    }

    public void setVaid(String vaid) {
        mVaid = vaid;
    }

    public String getOaid() {
        return mOaid;
    }

    public void setOaid(String oaid) {
        mOaid = oaid;
    }

    public String getAaid() {
        return mAaid;
    }

    public void setAaid(String aaid) {
        mAaid = aaid;
    }

    public String getGaid() {
        return mGaid;
    }

    public void setGaid(String gaid) {
        mGaid = gaid;
    }

    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    public String getAsid() {
        return mAsid;
    }

    public void setAsid(String asid) {
        mAsid = asid;
    }

    public String getCm() {
        return mCm;
    }

    public void setCm(String cm) {
        mCm = cm;
    }

    public String getEt() {
        return mEt;
    }

    public void setEt(String et) {
        mEt = et;
    }

    public String getSvs() {
        return mSvs;
    }

    public void setSvs(String svs) {
        mSvs = svs;
    }

    public String getP() {
        return mP;
    }

    public void setP(String p) {
        mP = p;
    }

    public String getRom() {
        return mRom;
    }

    public void setRom(String rom) {
        mRom = rom;
    }

    public String getCustom() {
        return mCustom;
    }

    public void setCustom(String custom) {
        mCustom = custom;
    }

    public String getS1Time() {
        return mS1Time;
    }

    public void setS1Time(String s1Time) {
        mS1Time = s1Time;
    }

    public String getS1Type() {
        return mS1Type;
    }

    public void setS1Type(String s1Type) {
        mS1Type = s1Type;
    }

    public String getS2Time() {
        return mS2Time;
    }

    public void setS2Time(String s2Time) {
        mS2Time = s2Time;
    }

    public String getS2Type() {
        return mS2Type;
    }

    public void setS2Type(String s2Type) {
        mS2Type = s2Type;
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

    public String getMpkg() {
        return mMpkg;
    }

    public void setMpkg(String mpkg) {
        mMpkg = mpkg;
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

    public String getPs() {
        return mPs;
    }

    public void setPs(String ps) {
        mPs = ps;
    }

    public String getTier() {
        return mTier;
    }

    public void setTier(String tier) {
        mTier = tier;
    }

    public String getOsn() {
        return mOsn;
    }

    public void setOsn(String osn) {
        mOsn = osn;
    }

    public String getOsv() {
        return mOsv;
    }

    public void setOsv(String osv) {
        mOsv = osv;
    }

    public String getE() {
        return mE;
    }

    public void setE(String e) {
        mE = e;
    }

    public String getMid() {
        return mMid;
    }

    public void setMid(String mid) {
        mMid = mid;
    }

    public String getSn() {
        return mSn;
    }

    public void setSn(String sn) {
        mSn = sn;
    }

    public String getExtCom() {
        return mExtCom;
    }

    public void setExtCom(String extCom) {
        mExtCom = extCom;
    }

    public String getIds() {
        return mIds;
    }

    public void setIds(String ids) {
        mIds = ids;
    }

    /**
     * This is the stored list itself, so edits made through it change this body.
     */
    public List<PostEvent> getEvents() {
        return mEvents;
    }

    /**
     * Null and empty lists are stored as given, with no check.
     */
    public void setEvents(List<PostEvent> events) {
        mEvents = events;
    }

}
