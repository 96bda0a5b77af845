package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.vivo.vcodeimpl.event.quality.IIncrementation;

/**
 * Counts of requests to the server by result, shared by the config and module-list counts. The
 * type codes follow the field order: 0 success, 1 server 500, 2 server 400, 3 server data error,
 * 4 data parse, 5 connect fail, 6 others, 7 server 501.
 */
@Keep
public abstract class RequestFailureInfo implements IIncrementation {
    /**
     * Codes follow the field order. A new counter goes at the end with the next code, as mSrv501
     * takes 7 after mOthers at 6, so existing codes keep their meaning.
     */
    private long mSuccess;
    private long mSrv500;
    private long mSrv400;
    private long mServerDataError;
    private long mDataParse;
    private long mConnectFail;
    private long mOthers;
    private long mSrv501;

    @Override
    public boolean onIncrease(int type, long delta) {
        // Shared by ConfigFailureInfo and ModuleFailureInfo, so changing a code here changes how
        // both count.
        switch (type) {
            case 0:
                // Success is counted through the same call as failures; code 0 with delta 1 adds
                // one.
                mSuccess += delta;
                break;
            case 1:
                mSrv500 += delta;
                break;
            case 2:
                mSrv400 += delta;
                break;
            case 3:
                mServerDataError += delta;
                break;
            case 4:
                mDataParse += delta;
                break;
            case 5:
                mConnectFail += delta;
                break;
            case 6:
                mOthers += delta;
                break;
            case 7:
                mSrv501 += delta;
                break;
            // Unknown codes return false and leave every counter unchanged.
            default:
                return false;
        }
        return true;
    }

    public long getSuccess() {
        return mSuccess;
    }

    public void setSuccess(long success) {
        mSuccess = success;
    }

    public long getSrv500() {
        return mSrv500;
    }

    public void setSrv500(long srv500) {
        mSrv500 = srv500;
    }

    public long getSrv400() {
        return mSrv400;
    }

    public void setSrv400(long srv400) {
        mSrv400 = srv400;
    }

    public long getServerDataError() {
        return mServerDataError;
    }

    public void setServerDataError(long serverDataError) {
        mServerDataError = serverDataError;
    }

    public long getDataParse() {
        return mDataParse;
    }

    public void setDataParse(long dataParse) {
        mDataParse = dataParse;
    }

    public long getConnectFail() {
        return mConnectFail;
    }

    public void setConnectFail(long connectFail) {
        mConnectFail = connectFail;
    }

    public long getOthers() {
        return mOthers;
    }

    public void setOthers(long others) {
        mOthers = others;
    }

    public long getSrv501() {
        return mSrv501;
    }

    public void setSrv501(long srv501) {
        mSrv501 = srv501;
    }
}
