/*
 * Gives a do-nothing implementation of the BackupRestoreBase callbacks, together with the shared
 * codes and keys that callers use when they exchange data with it. Every override reports failure
 * or absence. onInit, onBackup and onRestore return false, onRead returns -1 and getInfo returns
 * null. The write, finish, close and cancel hooks ignore their input.
 */
package com.vivo.easytransfer.chunk;

import android.content.Context;

/**
 * The TYPE_ codes are distinct single bits from 0x01 to 0x100, so OR-ing several still lets each
 * be tested alone. The MODE_ codes are consecutive integers 0 to 6 and are not distinct bits.
 * Among the backup types, DATA_ALL is 3, the same value as ENCRYPT_ONLY OR ENCRYPT_NOT (1 | 2).
 */
public class DataBackupRestore extends BackupRestoreBase {

    // 以下类型通过setInfo接口和getInfo接口进行数据交互
    // sdk版本
    public static final int TYPE_SDK_VERSION = 0x01;
    // 断点信息
    public static final int TYPE_BREAK_POINT_INFO = 0x02;
    // 不加密的类型
    public static final int TYPE_ENCRYPT_NOT_COUNT = 0x04;
    // 加密的类型
    public static final int TYPE_ENCRYPT_ONLY_COUNT = 0x08;
    // 数据的总size
    public static final int TYPE_DATA_TOTAL_SIZE = 0x10;
    // 数据的总count
    public static final int TYPE_DATA_TOTAL_COUNT = 0x20;
    // 下载是否已经完成
    public static final int TYPE_DOWNLOAD_FINISH = 0x40;
    // 是否需要重新下载
    public static final int TYPE_NEED_REDOWNLOAD = 0x80;
    // 扩展参数,用于传递字符串数据；
    public static final int TYPE_EXTRA = 0x100;

    // 获取信息
    public static final int MODE_GET_INFO = 0;
    // 设置信息
    public static final int MODE_SET_INFO = 1;

    // 执行备份
    public static final int MODE_DATA_BACKUP = 2;
    // 执行恢复
    public static final int MODE_DATA_RESTORE = 3;

    // 获取数据
    public static final int MODE_GET_DATA = 4;
    // 设置数据
    public static final int MODE_SET_DATA = 5;
    // 取消数据传输
    public static final int MODE_CANCEL = 6;

    public static final String KEY_EXTRA = "extra";

    /**
     * 断点信息
     */
    public static final String KEY_BREAK_POINT_INFO = "break_point";

    /**
     * These KEY_ strings are plain identifiers, and no method in this class reads or writes them.
     */
    public static final String KEY_SDK_VERSION = "version";
    public static final String KEY_ENCRYPT_NOT_COUNT = "encrypt_not_count";
    public static final String KEY_ENCRYPT_ONLY_COUNT = "encrypt_only_count";
    public static final String KEY_DATA_TOTAL_COUNT = "data_total_count";
    public static final String KEY_DATA_TOTAL_SIZE = "data_total_size";
    /**
     * 数据是否下载完成
     */
    public static final String KEY_DOWNLOAD_FINISH = "download_finish";
    /**
     * 是否需要重新下载
     */
    public static final String KEY_NEED_REDOWNLOAD = "need_redownload";


    // 备份类型
    // 仅加密数据
    public static final int ENCRYPT_ONLY = 1;
    // 不加密数据
    public static final int ENCRYPT_NOT = 2;
    // 两种都包含
    public static final int DATA_ALL = 3;


    public DataBackupRestore() {
    }

    /**
     * Reports that this instance cannot be initialized, whatever context and app type are passed.
     */
    @Override
    public boolean onInit(Context ctx, int appType) {
        return false;
    }

    @Override
    public void onClose() {

    }

    @Override
    public int onRead(byte[] buf) {
        // Returns -1 with nothing copied into buf, the usual convention for no data available.
        return -1;
    }


    @Override
    public void onReadFinish(int success) {
    }

    /**
     * Neither restore overload nor either backup overload below invokes its callback, so a caller
     * gets only the false result and no progress.
     */
    @Override
    public boolean onRestore(ProgressCallBack callback) {
        return false;
    }

    @Override
    public boolean onRestore(ProgressCallBackWithEncrypt callback, int type) {
        return false;
    }

    @Override
    public void onWrite(byte[] buf, int offset, int len) {
    }

    @Override
    public void onWriteFinish(int success) {
    }

    @Override
    public boolean onBackup(ProgressCallBack callback) {
        return false;
    }

    @Override
    public boolean onBackup(ProgressCallBackWithEncrypt callback, int type) {
        return false;
    }

    /**
     * Returns null rather than an empty string for every key, so callers must null-check the
     * result.
     */
    @Override
    public String getInfo(int key) {
        return null;
    }

    /**
     * Rejects every key and value, and nothing is stored, so a later getInfo still returns null.
     */
    @Override
    public boolean setInfo(int key, String value) {
        return false;
    }

    /**
     * No-op, because nothing here ever starts a transfer that could be stopped.
     */
    @Override
    public void cancel() {
    }

}
