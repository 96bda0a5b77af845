/*
 * Stores a single QualityInfo or DiscardDetailInfo object as JSON in a named MMKV store. The key
 * is "quality" or "discard", chosen by the target class, and the last object read or written is
 * kept in memory. For other classes write does nothing and read returns the in-memory value
 * unchanged. clear empties the store and deletes its backing file and ".crc" companion from the
 * MMKV root. An empty name leaves the store unset, so the other methods require a non-empty name.
 */
package com.vivo.vcodecommon.cache;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.FileUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.event.quality.bean.DiscardDetailInfo;
import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;

import storage.MMKVStore;

public class MMKVCacheImpl<T> implements ICache<T> {

    private static final String TAG = RuleUtil.genTag(MMKVCacheImpl.class);

    private T mSerializedData;
    private final Class<T> mClass;
    private final String mFileName;
    private MMKVStore mMmkvSlim;
    private final String mTag;
    private static final String MMKV_SUFFIX_CRC = ".crc";

    public MMKVCacheImpl(Class<T> targetClass, String name) {
        mClass = targetClass;
        mTag = RuleUtil.genTag(mClass);
        mFileName = name;
        if (TextUtils.isEmpty(mFileName)) {
            return;
        }
        mMmkvSlim = new MMKVStore(mFileName);

        // The instance is created only when the MMKV file is valid; otherwise the in-memory value
        // stays null until read or write sets it.
        if (!MMKV.isFileValid(mFileName)) {
            LogUtil.e(TAG, "CacheImpl invalid params");
        } else {
            try {
                mSerializedData = mClass.newInstance();
            } catch (Exception e) {
                LogUtil.e(mTag, "Error:", e);
            }
        }
    }

    @Override
    public void clear() {
        //内存清除，文件未清除，下一次被加载
        mMmkvSlim.clearStore();
        //磁盘清除
        if (!TextUtils.isEmpty(mFileName) && !TextUtils.isEmpty(MMKV.getRootDir())) {
            // The in-memory store is cleared first, then both files are deleted so they are not
            // loaded again.
            FileUtil.deleteFile(MMKV.getRootDir() + "/" + mFileName);
            FileUtil.deleteFile(MMKV.getRootDir() + "/" + mFileName + MMKV_SUFFIX_CRC);
        }
    }

    @Override
    public T read() {
        //打开缓存
        if (QualityInfo.class.isAssignableFrom(mClass)) {
            // A missing key passes null to the JSON converter, and its result replaces the
            // in-memory value.
            String qualityInfoString = mMmkvSlim.getString("quality", null);
            mSerializedData = (T) JsonUtil.json2qualityInfo(qualityInfoString);
        } else if (DiscardDetailInfo.class.isAssignableFrom(mClass)) {
            String qualityInfoString = mMmkvSlim.getString("discard", null);
            mSerializedData = (T) JsonUtil.json2discardDetailInfo(qualityInfoString);
        }
        return mSerializedData;
    }

    @Override
    public void write(T data) {
        //打开缓存
        String content = null;
        String key = null;
        if (QualityInfo.class.isAssignableFrom(mClass)) {
            content = JsonUtil.qualityInfo2json((QualityInfo) data);
            key = "quality";
        } else if (DiscardDetailInfo.class.isAssignableFrom(mClass)) {
            content = JsonUtil.discardDetailInfo2json((DiscardDetailInfo) data);
            key = "discard";
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // 超过上限时先清空缓存
        if (mMmkvSlim.size() > 122880L) {
            mMmkvSlim.clear();
        }
        mMmkvSlim.putString(key, content);
        mSerializedData = data;
    }
}
