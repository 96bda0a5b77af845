/*
 * Collects, for each discard reason, how many times each event id was counted, keeping one
 * id-to-count map per reason plus a creation timestamp. onIncrease turns a numeric discard code
 * into the map to update, creating that map on first use, and reports whether the code was
 * recognised. sizeOver estimates the byte size of the maps with getMapLength and tells the caller
 * when a group of them passes 512 KiB. The getters and setters expose and replace each field
 * directly. Every map stays null until its code is first counted or a setter fills it.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.Keep;

import com.vivo.vcodeimpl.event.quality.IIncrementationDetail;

import java.util.Map;

import app.cache.util.ParamUtil;

@Keep
public class DiscardDetailInfo implements IIncrementationDetail {
    /**
     * Each map is keyed by event id and holds a count. onIncrease creates an ArrayMap, but the
     * setters may install any Map, which must accept put because counting writes into it in place.
     */
    private Map<String, Long> mDbError;
    private Map<String, Long> mEventConfigIsNull;
    private Map<String, Long> mEventIsClose;
    private Map<String, Long> mEventSizeOverLimit;
    private Map<String, Long> mEventTriggerSum;
    private Map<String, Long> mFileNoPermission;
    private Map<String, Long> mFileRetryMax;
    private Map<String, Long> mGetDbError;
    private Map<String, Long> mNoLeftSpace;
    private Map<String, Long> mOthers;
    private Map<String, Long> mParams;
    private Map<String, Long> mReachSaveNumThreshold;
    /**
     * onIncrease has no discard code for this map, so only setReachStNumThreshold fills it.
     */
    private Map<String, Long> mReachStNumThreshold;
    /**
     * Milliseconds since the epoch at construction, unless replaced through setTime.
     */
    private long mTime = System.currentTimeMillis();
    private Map<String, Long> mTooFrequently;
    private Map<String, Long> mTypeErrorParams;
    private Map<String, Long> mUploadSuccessSum;

    /**
     * Adds one to each listed id, reading its current count through ParamUtil.getLong. A repeated
     * id is counted once per occurrence, so {"a","a"} raises a by 2. Null or empty ids change
     * nothing, but by then onIncrease has already created the map.
     */
    private void calcEventCount(Map<String, Long> map, String[] ids) {
        if (ids != null && ids.length > 0) {
            for (String id : ids) {
                map.put(id, Long.valueOf(ParamUtil.getLong(map, id) + 1));
            }
        }
    }

    // Each entry counts the key's bytes plus 8 bytes for its Long value.
    private long getMapLength(Map<String, Long> map) {
        long length = 0;
        // A null map and an empty map both measure 0.
        if (map != null) {
            if (!map.isEmpty()) {
                // Example: keys "abc" and "de" give (3+8)+(2+8)=21. An empty key adds only 8, a
                // null key adds nothing because it fails the String check, and getBytes uses the
                // platform default charset.
                for (Object key : map.keySet()) {
                    int keyLength = 0;
                    if (key instanceof String) {
                        String keyStr = (String) key;
                        long valueLength = 8;
                        if (!TextUtils.isEmpty(keyStr)) {
                            keyLength = keyStr.getBytes().length;
                        }
                        length += valueLength + keyLength;
                    }
                }
            }
            return length;
        }
        return 0;
    }

    public Map<String, Long> getDbError() {
        return this.mDbError;
    }

    public Map<String, Long> getEventConfigIsNull() {
        return this.mEventConfigIsNull;
    }

    public Map<String, Long> getEventIsClose() {
        return this.mEventIsClose;
    }

    public Map<String, Long> getEventSizeOverLimit() {
        return this.mEventSizeOverLimit;
    }

    public Map<String, Long> getEventTriggerSum() {
        return this.mEventTriggerSum;
    }

    public Map<String, Long> getFileNoPermission() {
        return this.mFileNoPermission;
    }

    public Map<String, Long> getFileRetryMax() {
        return this.mFileRetryMax;
    }

    /**
     * Filled by code 15 and also by code 1; see onIncrease.
     */
    public Map<String, Long> getGetDbError() {
        return this.mGetDbError;
    }

    public Map<String, Long> getNoLeftSpace() {
        return this.mNoLeftSpace;
    }

    public Map<String, Long> getOthers() {
        return this.mOthers;
    }

    public Map<String, Long> getParams() {
        return this.mParams;
    }

    public Map<String, Long> getReachSaveNumThreshold() {
        return this.mReachSaveNumThreshold;
    }

    public Map<String, Long> getReachStNumThreshold() {
        return this.mReachStNumThreshold;
    }

    public long getTime() {
        return this.mTime;
    }

    public Map<String, Long> getTooFrequently() {
        return this.mTooFrequently;
    }

    public Map<String, Long> getTypeErrorParams() {
        return this.mTypeErrorParams;
    }

    public Map<String, Long> getUploadSuccessSum() {
        return this.mUploadSuccessSum;
    }

    /**
     * Code mapping: 0 reach-save threshold, 1 no left space plus get-DB error, 2 size over limit,
     * 3 DB error, 5 no permission, 6 retry max, 7 too frequently, 11 config null, 12 closed, 15
     * get-DB error, 19 params, 20 type-error params, 100 others, 101 trigger sum, 102 upload
     * success. Any other code, such as 4, 8 or 13, returns false and creates no map. Every mapped
     * code returns true even when ids is null.
     */
    public boolean onIncrease(int discardCode, String[] ids) {
        if (discardCode != 0) {
            if (discardCode != 1) {
                switch (discardCode) {
                    case 2:
                        // Each branch creates its map on first use and then counts the ids into
                        // it.
                        if (this.mEventSizeOverLimit == null) {
                            this.mEventSizeOverLimit = new ArrayMap();
                        }
                        calcEventCount(this.mEventSizeOverLimit, ids);
                        return true;
                    case 3:
                        if (this.mDbError == null) {
                            this.mDbError = new ArrayMap();
                        }
                        calcEventCount(this.mDbError, ids);
                        return true;
                    case 5:
                        if (this.mFileNoPermission == null) {
                            this.mFileNoPermission = new ArrayMap();
                        }
                        calcEventCount(this.mFileNoPermission, ids);
                        return true;
                    case 6:
                        if (this.mFileRetryMax == null) {
                            this.mFileRetryMax = new ArrayMap();
                        }
                        calcEventCount(this.mFileRetryMax, ids);
                        return true;
                    case 7:
                        if (this.mTooFrequently == null) {
                            this.mTooFrequently = new ArrayMap();
                        }
                        calcEventCount(this.mTooFrequently, ids);
                        return true;
                    default:
                        // Codes not handled by the outer switch land here; the nested switches are
                        // one dispatch split into ranges.
                        switch (discardCode) {
                            case 11:
                                if (this.mEventConfigIsNull == null) {
                                    this.mEventConfigIsNull = new ArrayMap();
                                }
                                calcEventCount(this.mEventConfigIsNull, ids);
                                return true;
                            case 12:
                                if (this.mEventIsClose == null) {
                                    this.mEventIsClose = new ArrayMap();
                                }
                                calcEventCount(this.mEventIsClose, ids);
                                return true;
                            case 15:
                                // counted in mGetDbError below
                                break;
                            case 19:
                                if (this.mParams == null) {
                                    this.mParams = new ArrayMap();
                                }
                                calcEventCount(this.mParams, ids);
                                return true;
                            default:
                                // 20 is tested before the innermost switch and counted in
                                // mTypeErrorParams after it.
                                if (discardCode != 20) {
                                    switch (discardCode) {
                                        case 100:
                                            if (this.mOthers == null) {
                                                this.mOthers = new ArrayMap();
                                            }
                                            calcEventCount(this.mOthers, ids);
                                            return true;
                                        case 101:
                                            if (this.mEventTriggerSum == null) {
                                                this.mEventTriggerSum = new ArrayMap();
                                            }
                                            calcEventCount(this.mEventTriggerSum, ids);
                                            return true;
                                        case 102:
                                            if (this.mUploadSuccessSum == null) {
                                                this.mUploadSuccessSum = new ArrayMap();
                                            }
                                            calcEventCount(this.mUploadSuccessSum, ids);
                                            return true;
                                        // Unrecognised code: nothing is created or counted.
                                        default:
                                            return false;
                                    }
                                }
                                if (this.mTypeErrorParams == null) {
                                    this.mTypeErrorParams = new ArrayMap();
                                }
                                calcEventCount(this.mTypeErrorParams, ids);
                                return true;
                        }
                }
            } else {
                if (this.mNoLeftSpace == null) {
                    this.mNoLeftSpace = new ArrayMap();
                }
                calcEventCount(this.mNoLeftSpace, ids);
            }
            // Reached for code 15 through its break and for code 1 after its no-left-space count,
            // so both feed mGetDbError.
            if (this.mGetDbError == null) {
                this.mGetDbError = new ArrayMap();
            }
            calcEventCount(this.mGetDbError, ids);
        } else {
            // Code 0 only; it does not touch mGetDbError.
            if (this.mReachSaveNumThreshold == null) {
                this.mReachSaveNumThreshold = new ArrayMap();
            }
            calcEventCount(this.mReachSaveNumThreshold, ids);
        }
        return true;
    }

    /**
     * The map is stored as given, and onIncrease later writes into it directly.
     */
    public void setDbError(Map<String, Long> dbError) {
        this.mDbError = dbError;
    }

    public void setEventConfigIsNull(Map<String, Long> eventConfigIsNull) {
        this.mEventConfigIsNull = eventConfigIsNull;
    }

    public void setEventIsClose(Map<String, Long> eventIsClose) {
        this.mEventIsClose = eventIsClose;
    }

    public void setEventSizeOverLimit(Map<String, Long> eventSizeOverLimit) {
        this.mEventSizeOverLimit = eventSizeOverLimit;
    }

    public void setEventTriggerSum(Map<String, Long> eventTriggerSum) {
        this.mEventTriggerSum = eventTriggerSum;
    }

    public void setFileNoPermission(Map<String, Long> fileNoPermission) {
        this.mFileNoPermission = fileNoPermission;
    }

    public void setFileRetryMax(Map<String, Long> fileRetryMax) {
        this.mFileRetryMax = fileRetryMax;
    }

    public void setGetDbError(Map<String, Long> getDbError) {
        this.mGetDbError = getDbError;
    }

    public void setNoLeftSpace(Map<String, Long> noLeftSpace) {
        this.mNoLeftSpace = noLeftSpace;
    }

    public void setOthers(Map<String, Long> others) {
        this.mOthers = others;
    }

    public void setParams(Map<String, Long> params) {
        this.mParams = params;
    }

    public void setReachSaveNumThreshold(Map<String, Long> reachSaveNumThreshold) {
        this.mReachSaveNumThreshold = reachSaveNumThreshold;
    }

    /**
     * sizeOver does not measure this map.
     */
    public void setReachStNumThreshold(Map<String, Long> reachStNumThreshold) {
        this.mReachStNumThreshold = reachStNumThreshold;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public void setTooFrequently(Map<String, Long> tooFrequently) {
        this.mTooFrequently = tooFrequently;
    }

    public void setTypeErrorParams(Map<String, Long> typeErrorParams) {
        this.mTypeErrorParams = typeErrorParams;
    }

    public void setUploadSuccessSum(Map<String, Long> uploadSuccessSum) {
        this.mUploadSuccessSum = uploadSuccessSum;
    }

    /**
     * Returns true at the first total above 524288 bytes (512 KiB); a total exactly equal is not
     * over. The trigger-sum and upload-success maps are each judged alone. A running total then
     * adds the size-over-limit, DB-error, retry-max, no-permission, too-frequently, config-null,
     * closed, type-error and params maps. The no-left-space, get-DB-error, others and both
     * threshold maps are not measured.
     */
    public boolean sizeOver() {
        long eventTriggerSumLength = getMapLength(this.mEventTriggerSum);
        // Example: 50,000 three-byte ids measure 50,000 × 11 = 550,000, which is over the limit.
        if (eventTriggerSumLength > 524288) {
            return true;
        }
        long uploadSuccessSumLength = getMapLength(this.mUploadSuccessSum);
        if (uploadSuccessSumLength > 524288) {
            return true;
        }
        long eventSizeOverLimitLength = getMapLength(this.mEventSizeOverLimit);
        if (eventSizeOverLimitLength > 524288) {
            return true;
        }
        long dbErrorLength = getMapLength(this.mDbError);
        // From here the size-over-limit length carries a running total, so these maps share one
        // 512 KiB limit.
        long eventSizeOverLimitLength2 = eventSizeOverLimitLength + dbErrorLength;
        if (eventSizeOverLimitLength2 > 524288) {
            return true;
        }
        long fileRetryMaxLength = getMapLength(this.mFileRetryMax);
        long eventSizeOverLimitLength3 = eventSizeOverLimitLength2 + fileRetryMaxLength;
        if (eventSizeOverLimitLength3 > 524288) {
            return true;
        }
        long fileNoPermissionLength = getMapLength(this.mFileNoPermission);
        long eventSizeOverLimitLength4 = eventSizeOverLimitLength3 + fileNoPermissionLength;
        if (eventSizeOverLimitLength4 > 524288) {
            return true;
        }
        long tooFrequentlyLength = getMapLength(this.mTooFrequently);
        long eventSizeOverLimitLength5 = eventSizeOverLimitLength4 + tooFrequentlyLength;
        if (eventSizeOverLimitLength5 > 524288) {
            return true;
        }
        long eventConfigIsNullLength = getMapLength(this.mEventConfigIsNull);
        long eventSizeOverLimitLength6 = eventSizeOverLimitLength5 + eventConfigIsNullLength;
        if (eventSizeOverLimitLength6 > 524288) {
            return true;
        }
        long eventIsCloselength = getMapLength(this.mEventIsClose);
        long eventSizeOverLimitLength7 = eventSizeOverLimitLength6 + eventIsCloselength;
        if (eventSizeOverLimitLength7 > 524288) {
            return true;
        }
        long typeErrorParamsLength = getMapLength(this.mTypeErrorParams);
        long eventSizeOverLimitLength8 = eventSizeOverLimitLength7 + typeErrorParamsLength;
        if (eventSizeOverLimitLength8 > 524288) {
            return true;
        }
        long paramsLength = getMapLength(this.mParams);
        // The last map is added inline, and the comparison gives the result.
        return eventSizeOverLimitLength8 + paramsLength > 524288;
    }
}
