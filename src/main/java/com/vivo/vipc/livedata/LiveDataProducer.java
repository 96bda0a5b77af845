/*
 * Base class for the producer side. A subclass names its schema and version and builds a LiveData
 * for each cmd and parameter set in produce. It can optionally supply Nuwa view meta, which
 * defaults to null.
 */
package com.vivo.vipc.livedata;

import android.content.ContentValues;
import android.content.Context;

public abstract class LiveDataProducer {

    /**
     * Starts at 1. isEncryptEnable returns it as an int, and setEncryptFlag stores any int without
     * checking it.
     */
    private int encryptFlag = 1;

    /**
     * 获取数据清单，通配标识符
     */
    public abstract String getSchema();

    /**
     * 用于数据表述符的版本控制
     */
    public abstract int getVersion();

    public abstract LiveData produce(Context context, int cmd, ContentValues bundle);

    /**
     * 获取Nuwa卡片的元信息，默认返回 null
     *
     * @param context
     * @param cmd
     */
    public NuwaViewMeta getNuwaViewMeta(Context context, int cmd) {
        return null;
    }

    /**
     * 是否需要加密传输
     */
    public int isEncryptEnable() {
        return encryptFlag;
    }

    /**
     * 开启或关闭加密传输
     * @param enable
     */
    public void setEncryptFlag(int enable) {
        encryptFlag = enable;
    }

}
