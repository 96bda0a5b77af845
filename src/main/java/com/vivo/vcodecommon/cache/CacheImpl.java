package com.vivo.vcodecommon.cache;

import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.FileUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.event.quality.bean.DiscardDetailInfo;
import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;
import com.vivo.vcodeimpl.event.session.duration.DurationInfos;
import com.vivo.vcodeimpl.event.exception.ExceptionEventInfos;

import java.io.File;

/**
 * File-backed cache: the bean is kept as JSON in one file, in the same form that
 * MMKVCacheImpl stores. Quality counters, discard details and session durations are supported;
 * other classes are neither read nor written.
 *
 * @param <T> the bean type
 */
public class CacheImpl<T> implements ICache<T> {
    private static final String TAG = RuleUtil.genTag(CacheImpl.class);
    /**
     * A file over this size is dropped before the next write, like the MMKV store's limit.
     */
    private static final long MAX_FILE_SIZE = 122880L;

    private final Class<T> mClass;
    private final File mFile;
    private T mSerializedData;

    public CacheImpl(Class<T> targetClass, File file) {
        mClass = targetClass;
        mFile = file;
        if (file == null) {
            LogUtil.e(TAG, "CacheImpl invalid params");
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized T read() {
        if (mFile == null || !mFile.exists()) {
            return mSerializedData;
        }
        String content = FileUtil.readFile(mFile);
        if (QualityInfo.class.isAssignableFrom(mClass)) {
            mSerializedData = (T) JsonUtil.json2qualityInfo(content);
        } else if (DiscardDetailInfo.class.isAssignableFrom(mClass)) {
            mSerializedData = (T) JsonUtil.json2discardDetailInfo(content);
        } else if (DurationInfos.class.isAssignableFrom(mClass)) {
            mSerializedData = (T) JsonUtil.json2durationInfoS(content);
        } else if (ExceptionEventInfos.class.isAssignableFrom(mClass)) {
            mSerializedData = (T) JsonUtil.json2exceptionEventInfoS(content);
        } else {
            LogUtil.w(TAG, "read unsupported class " + mClass.getSimpleName());
        }
        return mSerializedData;
    }

    @Override
    public synchronized void write(T data) {
        if (mFile == null) {
            return;
        }
        String content;
        if (QualityInfo.class.isAssignableFrom(mClass)) {
            content = JsonUtil.qualityInfo2json((QualityInfo) data);
        } else if (DiscardDetailInfo.class.isAssignableFrom(mClass)) {
            content = JsonUtil.discardDetailInfo2json((DiscardDetailInfo) data);
        } else if (DurationInfos.class.isAssignableFrom(mClass)) {
            content = JsonUtil.durationInfoS2json((DurationInfos) data);
        } else if (ExceptionEventInfos.class.isAssignableFrom(mClass)) {
            content = JsonUtil.exceptionEventInfoS2json((ExceptionEventInfos) data);
        } else {
            LogUtil.w(TAG, "write unsupported class " + mClass.getSimpleName());
            return;
        }
        if (mFile.length() > MAX_FILE_SIZE) {
            FileUtil.deleteFile(mFile);
        }
        if (content == null) {
            // nothing worth keeping: an empty bean leaves no file behind
            FileUtil.deleteFile(mFile);
        } else {
            FileUtil.writeFile(mFile, content);
        }
        mSerializedData = data;
    }

    @Override
    public synchronized void clear() {
        mSerializedData = null;
        FileUtil.deleteFile(mFile);
    }
}
