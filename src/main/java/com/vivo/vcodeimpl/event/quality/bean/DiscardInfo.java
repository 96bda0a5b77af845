package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.vivo.vcodeimpl.event.quality.IIncrementation;

/**
 * Counts of discarded events by reason. The codes are those of DiscardDetailInfo (0 save threshold,
 * 1 no space, 2 size over limit, 3 db error, 5 no file permission, 6 file retry max, 7 too
 * frequent, 11 no event config, 12 event closed, 100 others) plus 4 storage threshold, 15 db not
 * opened, 16 db delete error, 51 file missing, 52 file unreadable, 53 file IO error, 54 invalid
 * file deleted and 55 process name pattern error.
 */
@Keep
public class DiscardInfo implements IIncrementation {
    /**
     * The fields are not declared in code order: mOthers takes code 100, and mFileNoPermission (5)
     * comes after mFileRetryMax (6). Go by the switch, not the field list.
     */
    private long mReachSaveNumThreshold;
    private long mNoLeftSpace;
    private long mEventSizeOverLimit;
    private long mDbError;
    private long mReachStNumThreshold;
    private long mOthers;
    private long mFileRetryMax;
    private long mFileNoPermission;
    private long mTooFrequently;
    private long mEventConfigIsNull;
    private long mEventIsClose;
    private long mGetDbError;
    private long mDelDbError;
    private long mFileNotExist;
    private long mFileCannotRead;
    private long mFileIOExcetion;
    private long mFileDeleteInvalid;
    private long mPatternDBError;

    @Override
    public boolean onIncrease(int type, long delta) {
        // The codes are sparse: 8 to 10, 13, 14, 17 to 50 and 56 to 99 have no counter and fall to
        // default. Renumbering a case sends future counts to another field, so keep each case in
        // step with the codes callers pass.
        switch (type) {
            case 0:
                // delta is added as given, so one call can count a batch: delta 5 on code 0 adds
                // five.
                mReachSaveNumThreshold += delta;
                break;
            case 1:
                mNoLeftSpace += delta;
                break;
            case 2:
                mEventSizeOverLimit += delta;
                break;
            case 3:
                mDbError += delta;
                break;
            case 4:
                mReachStNumThreshold += delta;
                break;
            case 5:
                mFileNoPermission += delta;
                break;
            case 6:
                mFileRetryMax += delta;
                break;
            case 7:
                mTooFrequently += delta;
                break;
            case 11:
                mEventConfigIsNull += delta;
                break;
            case 12:
                mEventIsClose += delta;
                break;
            // 15 and 16 are apart from code 3. A failure passed with one of them counts only in
            // its own field, not also in mDbError.
            case 15:
                mGetDbError += delta;
                break;
            case 16:
                mDelDbError += delta;
                break;
            // 51 to 55 form a separate block beside the low codes; the next unused code after it
            // is 56.
            case 51:
                mFileNotExist += delta;
                break;
            case 52:
                mFileCannotRead += delta;
                break;
            case 53:
                mFileIOExcetion += delta;
                break;
            case 54:
                mFileDeleteInvalid += delta;
                break;
            case 55:
                mPatternDBError += delta;
                break;
            // 100 is the named catch-all, but only a caller passing 100 reaches it. An unknown
            // code does not fall back to it.
            case 100:
                mOthers += delta;
                break;
            // Returns false with every counter unchanged, so the caller can tell the code was not
            // taken.
            default:
                return false;
        }
        return true;
    }

    public long getReachSaveNumThreshold() {
        return mReachSaveNumThreshold;
    }

    /**
     * Setters overwrite one counter outright; counting goes through onIncrease.
     */
    public void setReachSaveNumThreshold(long reachSaveNumThreshold) {
        mReachSaveNumThreshold = reachSaveNumThreshold;
    }

    public long getNoLeftSpace() {
        return mNoLeftSpace;
    }

    public void setNoLeftSpace(long noLeftSpace) {
        mNoLeftSpace = noLeftSpace;
    }

    public long getEventSizeOverLimit() {
        return mEventSizeOverLimit;
    }

    public void setEventSizeOverLimit(long eventSizeOverLimit) {
        mEventSizeOverLimit = eventSizeOverLimit;
    }

    public long getDbError() {
        return mDbError;
    }

    public void setDbError(long dbError) {
        mDbError = dbError;
    }

    public long getReachStNumThreshold() {
        return mReachStNumThreshold;
    }

    public void setReachStNumThreshold(long reachStNumThreshold) {
        mReachStNumThreshold = reachStNumThreshold;
    }

    public long getOthers() {
        return mOthers;
    }

    public void setOthers(long others) {
        mOthers = others;
    }

    public long getFileRetryMax() {
        return mFileRetryMax;
    }

    public void setFileRetryMax(long fileRetryMax) {
        mFileRetryMax = fileRetryMax;
    }

    public long getFileNoPermission() {
        return mFileNoPermission;
    }

    public void setFileNoPermission(long fileNoPermission) {
        mFileNoPermission = fileNoPermission;
    }

    public long getTooFrequently() {
        return mTooFrequently;
    }

    public void setTooFrequently(long tooFrequently) {
        mTooFrequently = tooFrequently;
    }

    public long getEventConfigIsNull() {
        return mEventConfigIsNull;
    }

    public void setEventConfigIsNull(long eventConfigIsNull) {
        mEventConfigIsNull = eventConfigIsNull;
    }

    public long getEventIsClose() {
        return mEventIsClose;
    }

    public void setEventIsClose(long eventIsClose) {
        mEventIsClose = eventIsClose;
    }

    public long getGetDbError() {
        return mGetDbError;
    }

    public void setGetDbError(long getDbError) {
        mGetDbError = getDbError;
    }

    public long getDelDbError() {
        return mDelDbError;
    }

    public void setDelDbError(long delDbError) {
        mDelDbError = delDbError;
    }

    public long getFileNotExist() {
        return mFileNotExist;
    }

    public void setFileNotExist(long fileNotExist) {
        mFileNotExist = fileNotExist;
    }

    public long getFileCannotRead() {
        return mFileCannotRead;
    }

    public void setFileCannotRead(long fileCannotRead) {
        mFileCannotRead = fileCannotRead;
    }

    public long getFileIOExcetion() {
        return mFileIOExcetion;
    }

    public void setFileIOExcetion(long fileIOExcetion) {
        mFileIOExcetion = fileIOExcetion;
    }

    public long getFileDeleteInvalid() {
        return mFileDeleteInvalid;
    }

    public void setFileDeleteInvalid(long fileDeleteInvalid) {
        mFileDeleteInvalid = fileDeleteInvalid;
    }

    public long getPatternDBError() {
        return mPatternDBError;
    }

    public void setPatternDBError(long patternDBError) {
        mPatternDBError = patternDBError;
    }
}
