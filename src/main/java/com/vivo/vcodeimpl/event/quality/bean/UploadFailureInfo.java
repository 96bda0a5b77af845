package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.vivo.vcodeimpl.event.quality.IIncrementation;

/**
 * Counts of failed uploads by reason. The type codes follow the field order: 0 not uploaded, 1
 * network error, 2 network type not matched, 3 authentication, 4 rate limit, 5 others, 6 compress,
 * 7 thread pool discarded, 8 crypto, 9 params illegal.
 */
@Keep
public class UploadFailureInfo implements IIncrementation {
    /**
     * Code 0 sits among the failure reasons, so a sum over all ten counters includes it.
     */
    private long mNotUploaded;
    private long mNetErr;
    private long mNetNotMatch;
    private long mAuthenticationFail;
    private long mRateLimit;
    /**
     * Code 5 is the named catch-all, yet unknown codes never reach it: they return false instead.
     */
    private long mOthers;
    private long mCompress;
    private long mThreadPoolDiscarded;
    private long mCrypto;
    private long mParamsIllegal;

    @Override
    public boolean onIncrease(int type, long delta) {
        // Codes 0 to 9 map one to one onto the fields in declaration order; the next new code
        // would be 10.
        switch (type) {
            case 0:
                // delta is added as given, so a batch counts in one call: delta 3 on code 1 adds
                // three to mNetErr.
                mNotUploaded += delta;
                break;
            case 1:
                mNetErr += delta;
                break;
            case 2:
                mNetNotMatch += delta;
                break;
            case 3:
                mAuthenticationFail += delta;
                break;
            case 4:
                mRateLimit += delta;
                break;
            case 5:
                mOthers += delta;
                break;
            case 6:
                mCompress += delta;
                break;
            case 7:
                mThreadPoolDiscarded += delta;
                break;
            case 8:
                mCrypto += delta;
                break;
            case 9:
                mParamsIllegal += delta;
                break;
            default:
                // Leaves every counter as it was, so the caller can tell the code was not taken.
                return false;
        }
        return true;
    }

    public long getNotUploaded() {
        return mNotUploaded;
    }

    /**
     * Setters overwrite outright; counting goes through onIncrease.
     */
    public void setNotUploaded(long notUploaded) {
        mNotUploaded = notUploaded;
    }

    public long getNetErr() {
        return mNetErr;
    }

    public void setNetErr(long netErr) {
        mNetErr = netErr;
    }

    public long getNetNotMatch() {
        return mNetNotMatch;
    }

    public void setNetNotMatch(long netNotMatch) {
        mNetNotMatch = netNotMatch;
    }

    public long getAuthenticationFail() {
        return mAuthenticationFail;
    }

    public void setAuthenticationFail(long authenticationFail) {
        mAuthenticationFail = authenticationFail;
    }

    public long getRateLimit() {
        return mRateLimit;
    }

    public void setRateLimit(long rateLimit) {
        mRateLimit = rateLimit;
    }

    public long getOthers() {
        return mOthers;
    }

    public void setOthers(long others) {
        mOthers = others;
    }

    public long getCompress() {
        return mCompress;
    }

    public void setCompress(long compress) {
        mCompress = compress;
    }

    public long getThreadPoolDiscarded() {
        return mThreadPoolDiscarded;
    }

    public void setThreadPoolDiscarded(long threadPoolDiscarded) {
        mThreadPoolDiscarded = threadPoolDiscarded;
    }

    public long getCrypto() {
        return mCrypto;
    }

    public void setCrypto(long crypto) {
        mCrypto = crypto;
    }

    public long getParamsIllegal() {
        return mParamsIllegal;
    }

    public void setParamsIllegal(long paramsIllegal) {
        mParamsIllegal = paramsIllegal;
    }
}
