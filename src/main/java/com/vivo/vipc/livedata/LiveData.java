/*
 * Defines the abstract data carrier passed between producer and consumer. Subclasses supply the
 * schema, version, cmd, id, source package and update time, the payload as a blob, string, JSON or
 * NuwaJsonContent, and an error code with its message. Success is derived only from the error
 * code, and status is reported through that success check. Static factories build InternalLiveData
 * instances, and two nested listener interfaces deliver pushed changes and the results of one-off
 * fetches.
 */
package com.vivo.vipc.livedata;

import com.vivo.vipc.internal.livedata.InternalLiveData;
import com.vivo.vipc.producer.api.NuwaJsonContent;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 通用数据载体基类
 * 子类根据业务通信协议来解析和构造不同的数据内容
 *
 * 方法说明：
 * 1.getSchema()：获取数据清单，通配标识符
 * 2.getVersion()：获取数据版本
 * 3.getCmd()：获取数据命令号
 * 4.getId()：获取数据id（用于多实例）
 * 5.getPackageName()：获取该数据的生产端的包名
 * 6.getStatus()：判断数据是否更新
 * 7.getUpdateTime();获取数据更新时间
 * 8.getDataAsBlob();获取二进制数据
 * 9.getDataAsString();获取String类型数据
 * 10.getDataAsJSONObject();获取json数据
 * 11.getErrorCode();获取错误码
 * 12.getErrorMessage();获取错误信息
 * 13.isSuccess();请求是否成功
 */
public abstract class LiveData implements Serializable {

    public enum Status {
        NEW,        /** 有新数据*/
        UPDATED,    /** 数据更新*/
        DELETE,     /** 数据删除*/
        ERROR       /** 数据缺省*/
    }

    /**
     * Subclasses set this field. If it is never set, getStatus returns null for a successful
     * carrier rather than a Status value.
     */
    protected Status mStatus;

    /**
     * 获取数据清单，通配标识符
     */
    public abstract String getSchema();

    /**
     * 获取数据版本
     */
    public abstract int getVersion();

    /**
     * 获取数据命令号
     */
    public abstract int getCmd();

    /**
     * 获取数据id（用于多实例）
     */
    public abstract Long getId();

    /**
     * 获取该数据的生产端的包名
     */
    public abstract String getPackageName();

    /**
     * 判断数据是否更新
     */
    public Status getStatus() {
        // The stored status is returned only while the error code is SUCCESS. For example, code -6
        // (ERROR_C_TIME_OUT) makes isSuccess false, so the result is ERROR even if mStatus is NEW
        // or UPDATED.
        if (isSuccess()) {
            return mStatus;
        }
        return Status.ERROR;
    }

    /**
     * 获取数据更新时间
     */
    public abstract long getUpdateTime();

    /**
     * 获取Nuwa卡片资源相对路径
     */
    public abstract String getNuwaLayoutPath();


    /**
     * 获取Nuwa卡片数据
     */
    public abstract NuwaJsonContent getDataAsNuwaJsonContent();

    /**
     * 获取二进制数据
     */
    public abstract byte[] getDataAsBlob();

    /**
     * 获取String类型数据
     */
    public abstract String getDataAsString();

    /**
     * 获取json数据
     */
    public abstract JSONObject getDataAsJSONObject();

    /**
     * 设置数据
     */
    public abstract LiveData setData(String data);

    /**
     * 设置数据
     */
    public abstract LiveData setData(byte[] data);

    /**
     * 设置数据
     */
    public abstract LiveData setData(JSONObject data);

    /**
     * 获取错误码
     */
    public abstract int getErrorCode();

    /**
     * 获取错误信息
     */
    public abstract String getErrorMessage();

    /**
     * 设置数据
     */
    public abstract LiveData setData(NuwaJsonContent jsonContent);

    /**
     * 请求是否成功
     */
    public boolean isSuccess() {
        // Any code other than 0 counts as failure, including UNKNOW (-1).
        return getErrorCode() == ErrorCode.SUCCESS;
    }

    /**
     * 常用数据变化的监听回调
     */
    public interface ChangedListener {
        /**
         * @param cmd 改变的CMD
         * @param data 最新的数据 {@link LiveData}
         */
        void onChanged(int cmd, LiveData data);
    }

    /**
     * 业务请求一次性数据的的返回监听
     */
    public interface GetListener {
        /**
         * @param success 数据请求是否成功
         * @param data 本次返回的最新的数据{@link LiveData}
         */
        void onGet(boolean success, LiveData data);
    }

    /**
     * 复制一个 {@link LiveData}
     */
    public static LiveData copy(LiveData liveData) {
        // The argument must be an InternalLiveData. Any other LiveData subclass makes this cast
        // throw ClassCastException.
        return new InternalLiveData((InternalLiveData) liveData);
    }

    /**
     * 创建一个空{@link LiveData}
     */
    public static LiveData obtain() {
        // The error code is SUCCESS and the message is null, so the result reports isSuccess true
        // before any data has been set on it.
        return new InternalLiveData(null, ErrorCode.SUCCESS, null);
    }

    /**
     * 根据错误码和错误信息创建{@link LiveData}
     */
    public static LiveData obtain(int errorCode, String errorMessage) {
        return new InternalLiveData(null, errorCode, errorMessage);
    }

    /**
     * Works like the two-argument factory but also hands the causing exception to
     * InternalLiveData.
     */
    public static LiveData obtain(int errorCode, String errorMessage, Exception error) {
        return new InternalLiveData(null, errorCode, errorMessage, error);
    }

    /**
     * Zero means success and every failure code here is negative. isSuccess compares only against
     * SUCCESS, so any code a subclass reports that is not listed here also counts as failure.
     */
    public interface ErrorCode {
        int UNKNOW = -1;
        int SUCCESS = 0;
        int ERROR_C = -2; // Consumer期间异常
        int ERROR_P = -3; // Producer异常
        int ERROR_C_APPLICATION_IS_DEAD = -4; // Consumer中目标应用没有安装或者没运行的异常。
        int ERROR_FIND_PROCUDER_FAIL = -5; // 未找到生产者
        int ERROR_C_TIME_OUT = -6; // 数据请求超时失败
    }
}
