package com.vivo.vipc.common.database.api;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;

import java.util.ArrayList;

import util2.VipcLog;

/**
 * <p>
 * DatabaseActionCallBackBase 操作数据库回调的基础实现
 * </p>
 */
public class DatabaseActionCallBackBase implements DatabaseActionCallBack {
    /**
     * Every callback below logs under this fixed tag, so mTag is never read by the shown methods
     * and a tag passed to the constructor does not change log output.
     */
    private static final String TAG = "DatabaseActionCallBackBase";
    private final String mTag;

    /**
     * Default base with no side effects beyond debug logging; subclasses override only the
     * callbacks they care about and inherit logging for the rest.
     */
    public DatabaseActionCallBackBase() {
        mTag = TAG;
    }

    /**
     * The tag is stored but the logging calls in this class use TAG, not mTag.
     */
    public DatabaseActionCallBackBase(String tag) {
        mTag = tag;
    }

    /**
     * 注册模块/通知回调
     * @param actionId 操作ID标识该唯一一次操作
     * @param triggeredReason 触发原因
     * @param type 注册类型
     * @param pkgName 调用注册的包名
     * @param modulePath 注册的模块路径
     * @param resultUri 注册成功的资源标识
     */
    @Override
    @WorkerThread
    public void onRegisterModuleDone(int actionId, int triggeredReason, int type,
            @NonNull String pkgName, @Nullable String modulePath, Uri resultUri) {
        // Only logs; resultUri may be null when registration fails, and string concatenation
        // prints it as "null" rather than throwing.
        VipcLog.debug(TAG, "onRegisterModuleDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason +
                ",type=" + type + ",pkgName=" + pkgName + ",modulePath=" + modulePath + ",resultUri="
                + resultUri);
    }

    /**
     * 注销模块/通知回调
     * @param actionId 操作ID标识该唯一一次操作
     * @param triggeredReason 触发原因
     * @param type 注销类型
     * @param pkgName 调用注销的包名
     * @param modulePath 注销的模块路径
     * @param rowDeleted 删除的结果影响行数
     */
    @Override
    @WorkerThread
    public void onUnregisterModuleDone(int actionId, int triggeredReason, int type,
            @NonNull String pkgName, @Nullable String modulePath, int rowDeleted) {
        // rowDeleted of zero means nothing matched; this base does not treat it as an error.
        VipcLog.debug(TAG, "onUnregisterModuleDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason +
                ",type=" + type + ",pkgName=" + pkgName + ",modulePath=" + modulePath + ",rowDeleted="
                + rowDeleted);
    }

    /**
     * 查询模块/通知回调
     * @param actionId 操作ID标识该唯一一次操作
     * @param triggeredReason 触发原因
     * @param type 查询类型
     * @param pkgName 调用查询的包名
     * @param modulePath 提供的模块路径
     * @param entities 模块注册列表
     */
    @Override
    @WorkerThread
    public void onGetModulesDone(int actionId, int triggeredReason, int type, @NonNull String pkgName,
            @Nullable String modulePath, ArrayList<RegisterTableEntity> entities) {
        // entities is not annotated and may be null or empty; concatenation calls its toString,
        // which lists every entity, so large results produce long log lines.
        VipcLog.debug(TAG, "onGetModulesDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason +
                ",type=" + type + ",pkgName=" + pkgName + ",modulePath=" + modulePath + ",entities="
                + entities);
    }

    /**
     * 更新模块/通知回调
     * @param actionId 操作ID标识该唯一一次操作
     * @param triggeredReason 触发原因
     * @param type 更新类型
     * @param pkgName 调用更新的包名
     * @param modulePath 提供的模块路径
     * @param rowUpdated 更新到的结果影响行数
     */
    @Override
    @WorkerThread
    public void onUpdateModuleDone(int actionId, int triggeredReason, int type, @NonNull String pkgName,
            @Nullable String modulePath, int rowUpdated) {
        // rowUpdated is logged as given; zero rows is passed through without any distinction from
        // success.
        VipcLog.debug(TAG, "onUpdateModuleDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason +
                ",type=" + type + ",pkgName=" + pkgName + ",modulePath=" + modulePath + ",rowUpdated="
                + rowUpdated);
    }

    /**
     * source identifies where the unavailability was detected; the base only logs it and does not
     * retry or clean up.
     */
    @Override
    @WorkerThread
    public void onProducerUnavailable(int source, int actionId, int triggeredReason, @NonNull String producerPkgName) {
        VipcLog.debug(TAG, "onProducerUnavailable: source=" + source +
                ",actionId=" + actionId +
                ",triggeredReason=" + triggeredReason +
                ",producerPkgName=" + producerPkgName);
    }

    /**
     * Not marked as a worker-thread callback, so overrides must not assume they run off the main
     * thread.
     */
    @Override
    public void onProducerAvailable(int source, @NonNull String producerPkgName) {
        VipcLog.debug(TAG, "onProducerAvailable: source=" + source +
                ",producerPkgName=" + producerPkgName);
    }

    /**
     * 异常回调
     * @param actionId 操作ID标识该唯一一次操作
     * @param triggeredReason 触发原因
     * @param e 异常信息
     * @param err 错误信息
     */
    @Override
    public void onDatabaseError(int actionId, int triggeredReason, @Nullable Exception e, @Nullable Error err) {
        // Either e or err may be null, and both may be set; an override should check each before
        // use rather than assume one of them is present.
        VipcLog.debug(TAG, "onDatabaseError: actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",exception=" + e
                + ",error=" + err);
    }

    /**
     * 插入通知数据回调
     * @param actionId 操作ID标识该唯一一次操作
     * @param triggeredReason 触发原因
     * @param pkgName 调用插入操作的包名
     * @param modulePath 提供的模块路径
     * @param notifyName 通知名
     * @param resultUri 插入返回的uri资源
     */
    @Override
    @WorkerThread
    public void onInsertNotificationDone(int actionId, int triggeredReason, @NonNull String pkgName,
            @NonNull String modulePath, @NonNull String notifyName, Uri resultUri) {
        // The log labels pkgName as producerPkgName and notifyName as notificationId; searches of
        // logs must use those labels.
        VipcLog.debug(TAG, "onInsertNotificationDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason +
                ",producerPkgName=" + pkgName + ",modulePath=" + modulePath + ",notificationId=" + notifyName +
                ",resultUri=" + resultUri);
    }

    /**
     * 更新通知结果回调
     * @param actionId 操作ID标识该唯一一次操作
     * @param triggeredReason 触发原因
     * @param pkgName 调用更新的包名
     * @param modulePath 提供的模块路径
     * @param notifyName 通知名
     * @param rowUpdated 更新到的结果影响行数
     */
    @Override
    @WorkerThread
    public void onUpdateNotificationDone(int actionId, int triggeredReason, @NonNull String pkgName,
            @NonNull String modulePath, @Nullable String notifyName, int rowUpdated) {
        // notifyName may be null here, meaning the update was not restricted to one notification
        // name.
        VipcLog.debug(TAG, "onUpdateNotificationDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason +
                ",producerPkgName=" + pkgName + ",modulePath=" + modulePath + ",notificationId=" + notifyName +
                ",rowUpdated=" + rowUpdated);
    }

    /**
     * 查询通知回调
     * @param actionId 操作ID标识该唯一一次操作
     * @param triggeredReason 触发原因
     * @param pkgName 调用查询的包名
     * @param modulePath 提供的模块路径
     * @param notifyName 通知名
     * @param entities 通知列表
     */
    @Override
    @WorkerThread
    public void onGetNotificationsDone(int actionId, int triggeredReason, @NonNull String pkgName,
            @Nullable String modulePath, @Nullable String notifyName, ArrayList<NotificationTableEntity> entities) {
        // Both modulePath and notifyName may be null, widening the query; entities is printed
        // whole.
        VipcLog.debug(TAG, "onGetNotificationsDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason +
                ",producerPkgName=" + pkgName + ",modulePath=" + modulePath + ",notificationId=" + notifyName +
                ",entities=" + entities);
    }

    /**
     * 删除通知回调
     * @param actionId 操作ID标识该唯一一次操作
     * @param triggeredReason 触发原因
     * @param pkgName 调用删除的包名
     * @param modulePath 提供的模块路径
     * @param notifyName 通知名
     * @param rowDeleted 删除的结果影响行数
     */
    @Override
    @WorkerThread
    public void onDeleteNotificationDone(int actionId, int triggeredReason, @NonNull String pkgName,
            @Nullable String modulePath, @Nullable String notifyName, int rowDeleted) {
        // A null modulePath or notifyName widens the delete, so rowDeleted can exceed one.
        VipcLog.debug(TAG, "onDeleteNotificationDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason +
                ",producerPkgName=" + pkgName + ",modulePath=" + modulePath + ",notificationId=" + notifyName +
                ",rowDeleted=" + rowDeleted);
    }
}
