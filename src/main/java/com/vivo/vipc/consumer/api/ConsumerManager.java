/*
 * Gives consumers one entry point for subscribing to producer packages and reading their module
 * and notification rows from per-producer tables. It builds query, insert, update, delete and
 * register actions on the base database manager and runs them on the calling thread or in the
 * background. Registration records module paths per producer, attaches a register observer and a
 * notification observer, and chains a full module query (reason 5103) with per-module register
 * writes and notification queries. Database results reach the inner proxy, which drops suppressed
 * ids and posts RecycledArgs messages; handleMainThreadMessage turns these into ConsumerCallback
 * calls. The module rows returned under 5103 fill the cache that createAndBindCard reads.
 */
package com.vivo.vipc.consumer.api;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.action.delete.NotificationTableDeleteAction;
import com.vivo.vipc.common.database.action.delete.RegisterTableDeleteAction;
import com.vivo.vipc.common.database.action.insert.NotificationTableInsertAction;
import com.vivo.vipc.common.database.action.insert.RegisterTableInsertAction;
import com.vivo.vipc.common.database.action.query.NotificationTableQueryAction;
import com.vivo.vipc.common.database.action.query.RegisterTableQueryAction;
import com.vivo.vipc.common.database.action.update.NotificationTableUpdateAction;
import com.vivo.vipc.common.database.action.update.RegisterTableUpdateAction;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;
import com.vivo.vipc.common.database.processor.ActionProcessor;
import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.common.database.tables.RegisterTable;
import com.vivo.vipc.internal.manager.BaseDatabaseManager;
import com.vivo.vipc.internal.livedata.LiveDataManager;
import com.vivo.vipc.livedata.LiveData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import consumerimpl.DefaultConsumerExceptionHandler;
import consumerimpl.NotificationObserver;
import consumerimpl.NuwaApiManager;
import consumerimpl.RegisterObserver;

import util2.RecycledArgs;
import util2.VipcLog;

/**
 * 消费者管理器，是用户操作数据库的入口类
 */
public class ConsumerManager extends BaseDatabaseManager<ConsumerManager, ConsumerCallback> {

    private static final String TAG = "ConsumerManager";

    /**
     * Main-thread message codes posted by the proxy and by the work handler's 6109 branch.
     * handleMainThreadMessage acts on them only when the base handler has already returned false.
     */
    private static final int DISPATCH_NEW_NOTIFICATION = 21001;
    private static final int DISPATCH_NOTIFICATION_UPDATED = 21002;
    private static final int DISPATCH_NOTIFICATION_REMOVED = 21003;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     * dispose sets it back to null.
     */
    private volatile static ConsumerManager mInstance;

    /**
     * Supplies the card manager used by every card create, update and release call here. It is
     * fetched once, in the constructor.
     */
    private NuwaApiManager mNuwaApiNmanger;

    /**
     * 已完成注册的模块缓存
     */
    private Map<String, ArrayList<String>> mRegisteredModules = new ConcurrentHashMap<>();
    /**
     * 已完成注册的消息观察者缓存
     */
    private Map<String, NotificationObserver> mNotificationObservers = new ConcurrentHashMap<>();
    /**
     * 已完成注册的元数据观察者缓存
     */
    private Map<String, RegisterObserver> mRegisterObservers = new ConcurrentHashMap<>();
    /**
     * 已完成注册的模块元数据缓存
     */
    private Map<String, ConcurrentHashMap<String, RegisterTableEntity>> mRegisterTableEntities = new ConcurrentHashMap<>();
    /**
     * 屏蔽消息集合
     */
    private ArrayList<Long> mSuppressNotifications = new ArrayList<>();

    /**
     * Stays null until setConsumerExceptionHandler is called. Until then the getter builds a new
     * default handler on each call and does not store it.
     */
    private ConsumerExceptionHandler mConsumerExceptionHandler;

    /**
     * Receives this manager's database action results. Notification query results are stripped of
     * suppressed ids and rerouted by reason code. Module query results with reason 5103 refresh
     * the module cache instead of reaching listeners. The remaining overrides forward unchanged to
     * the base callback.
     */
    public class ConsumerDatabaseActionCallBackProxy
            extends BaseDatabaseManager<ConsumerManager, ConsumerCallback>.DatabaseCallback {

        public ConsumerDatabaseActionCallBackProxy() {
            super();
        }

        /**
         * 根据触发原因，将查询到的消息作为新增或更新消息分发到主线程
         */
        @Override
        public void onGetNotificationsDone(int actionId, int triggeredReason,
                                           @NonNull String producerPkgName, @Nullable String modulePath,
                                           @Nullable String notificationId,
                                           ArrayList<NotificationTableEntity> entities) {
            VipcLog.debug(TAG, "onGetNotificationsDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason
                    + ",producerPkgName=" + producerPkgName + ",modulePath=" + modulePath + ",notificationId="
                    + notificationId + ",entities=" + entities);

            // Suppressed ids are removed from the passed list itself, before any branch runs. So
            // the new, updated and default dispatches never carry an entity whose mId is in
            // mSuppressNotifications.
            filterSuppressNotifications(entities);

            // The reason code picks the route. 6103 (per-module query during registration) and
            // 6105 (single-id re-query from the work handler) become new-notification messages.
            // 6104, 6106, 6107, 6108 and 6110 become update messages. 6109 results are dropped
            // here, because handleWorkThreadMessage posts removals itself. Every other code goes
            // to the base dispatchGetNotificationsDone.
            switch (triggeredReason) {
                case 6103:
                case 6105:
                    {
                        RecycledArgs args = RecycledArgs.obtain();
                        // An empty list after filtering posts nothing, so observers never get
                        // onNewNotification with an empty list. This happens, for example, when
                        // every returned id is suppressed.
                        if (entities.size() > 0) {
                            VipcLog.debug(TAG, "onGetNotificationsDone: start dispatch new notification");
                            args.intArg1 = actionId;
                            args.arg1 = producerPkgName;
                            args.arg2 = modulePath;
                            args.arg3 = notificationId;
                            args.arg4 = entities;
                            // Listeners are called from the main thread, not from the thread that
                            // ran the query. handleMainThreadMessage recycles the args holder
                            // after dispatch.
                            dispatchMainThreadMessage(DISPATCH_NEW_NOTIFICATION, args);
                        } else {
                            VipcLog.debug(TAG, "onGetNotificationsDone: bail out as there is no notification");
                        }
                    }
                    break;
                case 6104:
                case 6106:
                case 6107:
                case 6108:
                case 6110:
                    {
                        RecycledArgs args = RecycledArgs.obtain();
                        // Unlike the new-notification branch, this posts even when the filtered
                        // list is empty.
                        VipcLog.debug(TAG, "onGetNotificationsDone: start dispatch update notification");
                        args.intArg1 = actionId;
                        args.arg1 = producerPkgName;
                        args.arg2 = modulePath;
                        args.arg3 = notificationId;
                        args.arg4 = entities;
                        dispatchMainThreadMessage(DISPATCH_NOTIFICATION_UPDATED, args);
                    }
                    break;
                case 6109:
                    break;
                default:
                    // Other reasons, such as 6102 used by the public getNotification builders and
                    // methods, reach listeners through the base class dispatch rather than through
                    // the main-thread messages above.
                    dispatchGetNotificationsDone(actionId, triggeredReason, producerPkgName, modulePath, notificationId, entities);
                    break;
            }
        }

        /**
         * Notification delete, update and insert results, and module register, unregister and
         * update results, are handled entirely by the base callback.
         */
        @Override
        public void onDeleteNotificationDone(int actionId, int triggeredReason, @NonNull String producerPkgName,
                                             @NonNull String modulePath, @Nullable String notificationId, int result) {
            super.onDeleteNotificationDone(actionId, triggeredReason, producerPkgName, modulePath, notificationId, result);
        }

        @Override
        public void onUpdateNotificationDone(int actionId, int triggeredReason, @NonNull String producerPkgName, @NonNull String modulePath, @Nullable String notificationId, int result) {
            super.onUpdateNotificationDone(actionId, triggeredReason, producerPkgName, modulePath, notificationId, result);
        }

        @Override
        public void onInsertNotificationDone(int actionId, int triggeredReason, @NonNull String producerPkgName, @NonNull String modulePath, @NonNull String notificationId, Uri uri) {
            super.onInsertNotificationDone(actionId, triggeredReason, producerPkgName, modulePath, notificationId, uri);
        }

        @Override
        public void onGetModulesDone(int actionId, int triggeredReason, int type, @NonNull String producerPkgName, @Nullable String modulePath, ArrayList<RegisterTableEntity> entities) {
            VipcLog.debug(TAG, "onGetModulesDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason
                    + ",type=" + type + ",pkgName=" + producerPkgName + ",modulePath=" + modulePath + ",entities=" + entities);
            // Only reason 5103, issued by getAllProducerModules, stays internal. Its full module
            // list replaces this producer's cache. Every other reason, 5102 included, is forwarded
            // to listeners.
            if (triggeredReason != 5103) {
                dispatchGetModulesDone(actionId, triggeredReason, type, producerPkgName, modulePath, entities);
            } else {
                ConcurrentHashMap<String, RegisterTableEntity> registerTableEntitiesMap =
                        getRegisterTableEntitiesMap(producerPkgName);
                // Clearing first makes the cache match the latest query exactly, so modules no
                // longer in the table stop resolving in createAndBindCard. An empty result leaves
                // the producer's cache empty.
                registerTableEntitiesMap.clear();
                for (RegisterTableEntity entity: entities) {
                    // Keyed by module path, so if two rows share a path only the later one is
                    // kept.
                    registerTableEntitiesMap.put(entity.mModulePath, entity);
                }
                VipcLog.debug(TAG, " update registerTableEntitiesMap by onGetModulesDone()");
                for (Map.Entry<String, RegisterTableEntity> entry: registerTableEntitiesMap.entrySet()) {
                    VipcLog.debug(TAG, "  registerTableEntitiesMap info key=" + entry.getKey() + ", value=" + entry.getValue());
                }
            }

        }

        @Override
        public void onRegisterModuleDone(int actionId, int triggeredReason, int type, @NonNull String producerPkgName, @Nullable String modulePath, Uri uri) {
            super.onRegisterModuleDone(actionId, triggeredReason, type, producerPkgName, modulePath, uri);
        }

        @Override
        public void onUnregisterModuleDone(int actionId, int triggeredReason, int type, @NonNull String producerPkgName, @Nullable String modulePath, int result) {
            super.onUnregisterModuleDone(actionId, triggeredReason, type, producerPkgName, modulePath, result);
        }

        @Override
        public void onUpdateModuleDone(int actionId, int triggeredReason, int type, @NonNull String producerPkgName, @Nullable String modulePath, int result) {
            super.onUpdateModuleDone(actionId, triggeredReason, type, producerPkgName, modulePath, result);
        }

        /**
         * Diffs a full result set against cachedArray by mId, fills the three output lists, then
         * makes entities the new cache. Example: cache {1:A, 2:B, 3:C}, entities [A, B2 with id 2
         * not equal to B, D with id 4], suppressedIds [4]. Id 1 is unchanged. Id 2 goes to
         * updatedEntities. Id 4 is skipped. Id 3 is left over and goes to deleteEntities. The
         * cache becomes {1, 2, 4}.
         */
        private void calcNotificationsAndRefresh(@NonNull LongSparseArray<NotificationTableEntity> cachedArray,
                                                 @NonNull ArrayList<NotificationTableEntity> entities,
                                                 @NonNull ArrayList<NotificationTableEntity> insertedEntities,
                                                 @NonNull ArrayList<NotificationTableEntity> updatedEntities,
                                                 @NonNull ArrayList<NotificationTableEntity> deleteEntities,
                                                 @NonNull ArrayList<Long> suppressedIds) {

            // 先计算这次完整的数据包含缓存数据中的哪些项是新插入的？更新过的？减去后剩下的就是删除的
            for (NotificationTableEntity entity : entities) {
                NotificationTableEntity notificationTableEntity = cachedArray.get(entity.mId);
                // Every seen id is removed, suppressed or not, so only rows missing from entities
                // remain in cachedArray for the delete pass below.
                cachedArray.remove(entity.mId);

                // A suppressed id produces neither an insert nor an update, but the refill loop
                // below still caches it. After it is unsuppressed it counts as already present,
                // not as new.
                if (suppressedIds.contains(entity.mId)) {
                    continue;
                }

                if (notificationTableEntity == null) {
                    insertedEntities.add(entity);
                } else {
                    // Uses NotificationTableEntity.equals. An entity equal to its cached copy
                    // produces no output.
                    if (!notificationTableEntity.equals(entity)) {
                        updatedEntities.add(entity);
                    }
                }
            }
            VipcLog.debug(TAG, "calcNotificationsAndRefresh: insertedEntities=" + insertedEntities);
            VipcLog.debug(TAG, "calcNotificationsAndRefresh: updatedEntities=" + updatedEntities);

            // 将剩下的缓存数据项是统一加入到删除列表中
            for (int i = 0; i < cachedArray.size(); i++) {
                deleteEntities.add(cachedArray.valueAt(i));
            }
            VipcLog.debug(TAG, "calcNotificationsAndRefresh: deleteEntities=" + deleteEntities);

            // 清空整个缓存内容
            cachedArray.clear();

            // 将全量消息数据添加做为缓存内容
            for (NotificationTableEntity entity : entities) {
                // The cache is rebuilt from the full list rather than patched, so afterwards it
                // equals exactly the last entities passed in.
                cachedArray.put(entity.mId, entity);
            }
            VipcLog.debug(TAG, "calcNotificationsAndRefresh: cachedArray=" + cachedArray);
        }
    }

    /**
     * Removes every entity whose mId is in mSuppressNotifications from the given list, using the
     * iterator so removal during traversal is allowed. The id is boxed and matched by value.
     * Example: ids [5, 7, 9] with suppressed [7] leave [5, 9]. Both the proxy and
     * registerModuleWithSqlConstraintSync call this before handing results on.
     */
    private void filterSuppressNotifications(ArrayList<NotificationTableEntity> entities) {
        VipcLog.debug(TAG,  "filterSuppressNotifications: entities=" + entities
                + ",mSuppressNotifications=" + mSuppressNotifications);
        Iterator<NotificationTableEntity> iterator = entities.iterator();
        while (iterator.hasNext()) {
            NotificationTableEntity entity = iterator.next();
            if (mSuppressNotifications.contains(entity.mId)) {
                iterator.remove();
            }
        }
        VipcLog.debug(TAG,  "filterSuppressNotifications: done entities" + entities);
    }

    /**
     * Builds a query over every module row in the producer's register table, tagged with the given
     * reason (5103 at every call site here), and chains it with after. If the name is empty or
     * checkProducerExistAndNotify rejects it, after is returned unchanged: a caller passing null
     * gets null, and a caller building a chain keeps what it had.
     */
    private ActionProcessor getAllProducerModules(@NonNull String producerPkgName, int triggeredReason,
                                                  @Nullable ActionProcessor after) {
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "getAllProducerModules: invalid producer pkg name");
            return after;
        }
        if (!checkProducerExistAndNotify(producerPkgName)) {
            VipcLog.debug(TAG,  "getAllProducerModules: invalid producer");
            return after;
        }
        Uri uri = RegisterTable.buildTabUri(producerPkgName);
        return RegisterTableQueryAction.create(mContext, uri, triggeredReason,
                mDatabaseActionCallBack, 0, producerPkgName,
                null, false).after(after);
    }

    /**
     * 单例模式使用，返回消费者管理器对象。
     *
     * @param context 上下文，必须传递有效的 context
     * @return 消费者管理器实例
     */
    public static ConsumerManager getInstance(@NonNull Context context) {
        // While mInstance is null, a null context returns null. Once an instance exists, it is
        // returned whatever context is passed. The application context is stored, so the singleton
        // does not keep the caller's own context.
        if (mInstance == null && context != null) {
            synchronized (ConsumerManager.class) {
                // Checked again inside the lock, so two threads that both saw null create only one
                // manager.
                if (mInstance == null) {
                    mInstance = new ConsumerManager(context.getApplicationContext(), null, null);
                }
            }
        }
        return mInstance;
    }

    /**
     * Lazily creates and caches one notification observer per producer, bound to mWorkHandler.
     * Creating it does not register it; registration happens in the register and unregister paths.
     */
    private NotificationObserver getNotificationObserver(@NonNull String producerPkgName) {
        NotificationObserver notificationObserver = mNotificationObservers.get(producerPkgName);
        if (notificationObserver == null) {
            notificationObserver = NotificationObserver.create(mContext, mWorkHandler, producerPkgName);
            mNotificationObservers.put(producerPkgName, notificationObserver);
        }
        return notificationObserver;
    }

    /**
     * Lazily creates one register observer per producer on the work handler. The registration
     * paths register it only when the producer's module list is empty at that moment.
     */
    private RegisterObserver getRegisterObserver(@NonNull String producerPkgName) {
        RegisterObserver registerObserver = mRegisterObservers.get(producerPkgName);
        if (registerObserver == null) {
            registerObserver = RegisterObserver.create(mContext, mWorkHandler, producerPkgName);
            mRegisterObservers.put(producerPkgName, registerObserver);
        }
        return registerObserver;
    }

    /**
     * Returns the producer's map from module path to register row, creating and storing an empty
     * one on first use so callers can always write into it. The 5103 results fill this map and
     * createAndBindCard reads it.
     */
    private ConcurrentHashMap<String, RegisterTableEntity> getRegisterTableEntitiesMap(@NonNull String producerPkgName) {
        ConcurrentHashMap<String, RegisterTableEntity> RegisterTableEntitiesMap =
                mRegisterTableEntities.get(producerPkgName);
        if (RegisterTableEntitiesMap == null) {
            RegisterTableEntitiesMap = new ConcurrentHashMap<String, RegisterTableEntity>();
            mRegisterTableEntities.put(producerPkgName, RegisterTableEntitiesMap);
        }
        return RegisterTableEntitiesMap;
    }
    /**
     * Per-producer list of module paths the consumer asked for. An empty list marks a producer
     * whose register observer still needs registering. The list's full contents are what the
     * notification observer is registered with.
     */
    private ArrayList<String> getRegisteredModuleList(@NonNull String producerPkgName) {
        ArrayList<String> strings = mRegisteredModules.get(producerPkgName);
        if (strings == null) {
            strings = new ArrayList<>();
            mRegisteredModules.put(producerPkgName, strings);
        }
        return strings;
    }

    /**
     * Drops every cached entry whose key starts with modulePath, not only the exact match.
     * Example: removing "a/b" also removes "a/b/c" and "a/bc", while "a/x" stays.
     */
    private void removeRegisterTableEntities(@NonNull String producerPkgName, @NonNull String modulePath) {
        VipcLog.debug(TAG,  "removeRegisterTableEntities: producerPkgName=" + producerPkgName
                + ", modulePath=" + modulePath);
        ConcurrentHashMap<String, RegisterTableEntity> registerTableEntitiesMap =
                getRegisterTableEntitiesMap(producerPkgName);
        VipcLog.debug(TAG,  "removeRegisterTableEntities: registerTableEntitiesMap=" + registerTableEntitiesMap);

        Iterator<Map.Entry<String, RegisterTableEntity>> iterator =
                registerTableEntitiesMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, RegisterTableEntity> value = iterator.next();
            String cachedModulePath = value.getKey();
            VipcLog.debug(TAG,  "removeRegisterTableEntities: cachedModulePath=" + cachedModulePath);
            if (cachedModulePath.startsWith(modulePath)) {
                iterator.remove();
            }
        }
        VipcLog.debug(TAG,  "removeRegisterTableEntities: done registerTableEntitiesMap=" + registerTableEntitiesMap);
    }

    /**
     * 在指定容器中创建并绑定一个卡片。
     *
     * @param notificationTableEntity 绑定的消息列
     * @return 返回卡片视图
     */
    public View createAndBindCard(@NonNull Context context, @Nullable ViewGroup parent,
                                  @NonNull NotificationTableEntity notificationTableEntity) {
        // A null entity, or a missing producer or module path, returns null rather than throwing,
        // so callers must null-check the view.
        if (notificationTableEntity == null) {
            VipcLog.debug(TAG,  "createAndBindCard: notificationTableEntity null");
            return null;
        }
        if (TextUtils.isEmpty(notificationTableEntity.mProducerPkgName)) {
            VipcLog.debug(TAG,  "createAndBindCard: producer pkg null");
            return null;
        }
        if (TextUtils.isEmpty(notificationTableEntity.mModulePath)) {
            VipcLog.debug(TAG,  "createAndBindCard: module path null");
            return null;
        }
        ConcurrentHashMap<String, RegisterTableEntity> registerTableEntitiesMap =
                getRegisterTableEntitiesMap(notificationTableEntity.mProducerPkgName);
        // Exact-path lookup in the cache filled by 5103 module queries and by
        // registerModuleWithSqlConstraintSync. A producer that was never registered, or whose
        // module query has not filled the cache yet, yields no entity and so no card.
        RegisterTableEntity registerTableEntity = registerTableEntitiesMap.get(notificationTableEntity.mModulePath);
        if (registerTableEntity == null) {
            VipcLog.debug(TAG,  "createAndBindCard: registerTableEntity is null");
            for (Map.Entry<String, RegisterTableEntity> entry: registerTableEntitiesMap.entrySet()) {
                VipcLog.debug(TAG,  "  registerTableEntitiesMap info key=" + entry.getKey() +
                        ", value=" + entry.getValue());
            }
            return null;
        }
        // Building the card needs both the module's register row and the notification row.
        return mNuwaApiNmanger.getCardManager().createCardView(context, parent, registerTableEntity, notificationTableEntity);
    }

    public NuwaView createAndBindCard(@NonNull Context context, @Nullable ViewGroup parent, @NonNull LiveData liveData) {
        // This overload only checks that the LiveData names a package. It does not consult the
        // module cache.
        if (liveData == null) {
            VipcLog.debug(TAG,  "createAndBindCard: liveData null");
            return null;
        }
        if (TextUtils.isEmpty(liveData.getPackageName())) {
            VipcLog.debug(TAG,  "createAndBindCard: producer pkg null");
            return null;
        }
        return mNuwaApiNmanger.getCardManager().createNuwaView(context, parent, liveData);
    }

    /**
     * 构造消息删除操作请求对象
     */
    public NotificationTableDeleteAction deleteNotificationAction(@NonNull String producerPkgName, @Nullable String modulePath,
                                                                  @Nullable String notificationId, boolean triggerObserver) {
        // Builds the action but does not run it. Reason 8102 tags its callback, which the proxy
        // forwards straight to the base handler. Like the other builders here, it is addressed
        // with RegisterTable.buildTabUri.
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "deleteNotificationAction: invalid producer pkg name");
            return null;
        }
        Uri uri = RegisterTable.buildTabUri(producerPkgName);
        return super.deleteNotificationAction(uri, 8102,
                mDatabaseActionCallBack, producerPkgName,
                modulePath, notificationId, triggerObserver);
    }

    public RegisterTableDeleteAction deleteRegisterAction(@NonNull String producerPkgName, @Nullable String modulePath, boolean triggerObserver) {
        // Reason 7101. Unlike the notification builders, it passes no producer name to the base
        // method, only the URI and the module path.
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "deleteRegisterAction: invalid producer pkg name");
            return null;
        }
        Uri uri = RegisterTable.buildTabUri(producerPkgName);
        return super.deleteRegisterAction(uri, 7101,
                mDatabaseActionCallBack, modulePath, triggerObserver);
    }

    /**
     * 构造消息查询操作请求对象
     */
    public NotificationTableQueryAction getNotificationAction(@NonNull String producerPkgName, @Nullable String modulePath,
                                                              @Nullable String notificationId, boolean triggerObserver) {
        // Reason 6102 results are not among the proxy's special cases, so they go to the base
        // dispatchGetNotificationsDone once suppressed ids are removed.
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "getNotificationAction: invalid producer pkg name");
            return null;
        }
        Uri uri = RegisterTable.buildTabUri(producerPkgName);
        return super.getNotificationAction(uri, 6102,
                mDatabaseActionCallBack, producerPkgName,
                modulePath, notificationId, triggerObserver);
    }

    public RegisterTableQueryAction getRegisterAction(@NonNull String producerPkgName, @Nullable String modulePath, boolean triggerObserver) {
        // Passes the base class field mPkgName as the package argument. Reason 5102 results are
        // forwarded to listeners, because only 5103 is cached.
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "getRegisterAction: invalid producer pkg name");
            return null;
        }
        Uri uri = RegisterTable.buildTabUri(producerPkgName);
        return super.getRegisterAction(uri, 5102,
                mDatabaseActionCallBack, mPkgName, modulePath, triggerObserver);
    }


    public void dispatchNewNotification(int actionId, @NonNull String producerPkgName,
                                        @NonNull String modulePath, @Nullable String notificationId,
                                        @NonNull ArrayList<NotificationTableEntity> insertedEntities) {
        // Runs on the main thread when reached from handleMainThreadMessage. The mObservers lock
        // is held for the whole loop, and every callback receives the same list instance.
        synchronized (mObservers) {
            for (ConsumerCallback observer : mObservers) {
                observer.onNewNotification(actionId, producerPkgName, modulePath, notificationId, insertedEntities);
            }
        }
    }

    public void dispatchNotificationUpdated(int actionId, @NonNull String producerPkgName,
                                            @NonNull String modulePath, @Nullable String notificationId,
                                            @NonNull ArrayList<NotificationTableEntity> updatedEntities) {
        // Same locking and threading as the new-notification dispatch. The list may be empty,
        // since the update branch posts regardless of size.
        synchronized (mObservers) {
            for (ConsumerCallback observer : mObservers) {
                observer.onNotificationUpdated(actionId, producerPkgName, modulePath, notificationId, updatedEntities);
            }
        }
    }

    public void dispatchNotificationRemoved(int actionId, @NonNull String producerPkgName,
                                            @NonNull String modulePath,
                                            long removedId) {
        // When posted from the work handler's 6109 branch, actionId is -2 and removedId is the row
        // id taken from the message.
        synchronized (mObservers) {
            for (ConsumerCallback observer : mObservers) {
                observer.onNotificationRemoved(actionId, producerPkgName, modulePath, removedId);
            }
        }
    }

    public void updateCardContent(@NonNull NotificationTableEntity notificationTableEntity) {
        // Forwards to the card manager only; no cache, observer or suppress state here changes.
        mNuwaApiNmanger.getCardManager().updateCardContent(notificationTableEntity);
    }

    /**
     * 更新模块的数据库单次接口，这里是异步的
     *
     * @param producerPkgName 产品方包名
     * @param modulePath      模块路径
     * @param status          更新标志，需大于0，否则返回失败
     * @return 失败返回-2
     */
    public int updateModuleAsync(@NonNull String producerPkgName, @NonNull String modulePath, int status) {
        // Every failure returns -2, this class's async failure code, while updateModuleSync
        // returns -1.
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "updateModuleAsync: invalid producer pkg name");
            return -2;
        }
        if (!checkProducerExistAndNotify(producerPkgName)) {
            VipcLog.debug(TAG,  "updateModuleAsync: invalid producer");
            return -2;
        }
        // Only positive status values are written. For example, status 0 or -3 logs and returns -2
        // without touching the database. Reason 3102 and a null extra argument go to the base
        // updateModuleAsync.
        if (status > 0) {
            Uri uri = RegisterTable.buildTabUri(producerPkgName);
            return updateModuleAsync(uri, 3102,
                    modulePath, null, status);
        } else {
            VipcLog.debug(TAG,  "updateModuleAsync: invalid update wake up flag");
            return -2;
        }
    }

    /**
     * 更新模块的数据库单次接口，这里是同步的
     *
     * @param producerPkgName 产品方包名
     * @param modulePath      模块路径
     * @param status         更新标志，需大于0，否则返回失败
     * @return 更新结果，失败返回-1
     */
    public int updateModuleSync(@NonNull String producerPkgName, @NonNull String modulePath, int status) {
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "updateModuleSync: invalid producer pkg name");
            return -1;
        }
        if (!checkProducerExistAndNotify(producerPkgName)) {
            VipcLog.debug(TAG,  "updateModuleSync: invalid producer");
            return -1;
        }
        // Same positive-status rule as the async version. A failure here returns -1, and success
        // returns the base updateModuleSync's result from the calling thread.
        if (status > 0) {
            Uri uri = RegisterTable.buildTabUri(producerPkgName);
            return updateModuleSync(uri, 3102,
                    modulePath, null, status);
        } else {
            VipcLog.debug(TAG,  "updateModuleSync: invalid wake up flag");
            return -1;
        }
    }

    /**
     * 构造消息更新操作请求对象
     */
    public NotificationTableUpdateAction updateNotificationAction(@NonNull String producerPkgName, @NonNull String modulePath,
                                                                  @NonNull String notificationId) {
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "updateNotificationAction: invalid producer pkg name");
            return null;
        }
        Uri uri = RegisterTable.buildTabUri(producerPkgName);
        // Reason 4102. The action is only built; the caller decides when and where to run it.
        return super.updateNotificationAction(uri, 4102,
                mDatabaseActionCallBack, producerPkgName, modulePath, notificationId);
    }

    public RegisterTableUpdateAction updateRegisterAction(@NonNull String producerPkgName, @NonNull String modulePath) {
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "updateRegisterAction: invalid producer pkg name");
            return null;
        }
        Uri uri = RegisterTable.buildTabUri(producerPkgName);
        // Uses the same reason 3102 as updateModuleAsync and updateModuleSync.
        return super.updateRegisterAction(uri, 3102,
                mDatabaseActionCallBack, modulePath);
    }

    /**
     * 构造消息插入请求对象
     */
    public NotificationTableInsertAction insertNotificationAction(@NonNull String producerPkgName, @NonNull String modulePath,
                                                                  @NonNull String notificationId,
                                                                  @NonNull String extend,
                                                                  @Nullable String ext,
                                                                  int status, long number, int timeStamp) {
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "insertNotificationAction: invalid producer pkg name");
            return null;
        }
        Uri uri = RegisterTable.buildTabUri(producerPkgName);
        // Reason 2102. All field values pass through unchanged; only the producer name is
        // validated here.
        return super.insertNotificationAction(uri, 2102,
                mDatabaseActionCallBack, producerPkgName, modulePath, notificationId, extend, ext, status, number, timeStamp);
    }

    public RegisterTableInsertAction insertRegisterAction(@NonNull String producerPkgName, @NonNull String modulePath,
                                                          @Nullable String explain,
                                                          int type, int status) {
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "insertRegisterAction: invalid producer pkg name");
            return null;
        }
        Uri uri = RegisterTable.buildTabUri(producerPkgName);
        // Reason 1102, the same code the registration paths use for their per-module register
        // writes.
        return super.insertRegisterAction(uri, 1102,
                mDatabaseActionCallBack, modulePath, explain, type, status);
    }

    /**
     * 释放指定的卡片
     */
    public void releaseCard(long uniqueId) {
        // The card manager identifies cards by uniqueId. Nothing is cached for them in this class.
        mNuwaApiNmanger.getCardManager().removeCard(uniqueId);
    }

    public void releaseOtherCardsExcept(long uniqueId) {
        mNuwaApiNmanger.getCardManager().releaseOtherCards(uniqueId);
    }

    public void releaseAllCards() {
        mNuwaApiNmanger.getCardManager().releaseAllCards();
    }

    /**
     * Adds id at most once, so a single unSuppressNotification fully clears it. Suppressed ids are
     * stripped from proxy results and sync registration results. They also block the work
     * handler's 6105 and 6107 re-query, and turn a 6109 removal into a silent drop from this list.
     */
    public void suppressNotification(long id) {
        VipcLog.debug(TAG, "suppressNotification: id=" + id);
        synchronized (mSuppressNotifications) {
            if (mSuppressNotifications.contains(id)) {
                VipcLog.debug(TAG, "suppressNotification: already included");
            } else {
                mSuppressNotifications.add(id);
            }
        }
    }

    public void unSuppressNotification(long id) {
        VipcLog.debug(TAG, "unSuppressNotification: id=" + id);
        synchronized (mSuppressNotifications) {
            if (mSuppressNotifications.contains(id)) {
                // Passing a long makes Java box it to Long and call remove(Object), so the id is
                // removed by value, not by index.
                mSuppressNotifications.remove(id);
            } else {
                VipcLog.debug(TAG, "unSuppressNotification: already excluded");
            }
        }
    }

    private void suppressNotification(@NonNull String producerPkgName, @Nullable String modulePath,
                                      @Nullable String notificationId, long id) {
    }

    public ConsumerExceptionHandler getConsumerExceptionHandler() {
        // When no handler was set, a new DefaultConsumerExceptionHandler is built on each call, so
        // any state kept in it does not persist between calls.
        if (mConsumerExceptionHandler == null) {
            return new DefaultConsumerExceptionHandler();
        }
        return mConsumerExceptionHandler;
    }

    public void setConsumerExceptionHandler(ConsumerExceptionHandler consumerExceptionHandler) {
        // Passing null makes the getter fall back to a fresh default handler again.
        mConsumerExceptionHandler = consumerExceptionHandler;
    }

    private ConsumerManager(@NonNull Context context, @Nullable Looper workLooper, @Nullable String logTag) {
        // Private so that instances come only from getInstance. The literal 1 and the looper and
        // tag go to the base constructor unchanged.
        super(context, 1, workLooper, logTag);

        mNuwaApiNmanger = NuwaApiManager.getInstance(context);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public DatabaseActionCallBack getDatabaseActionCallBackProxy() {
        // Returns a new proxy on each call. Every proxy reads this manager's suppress list and
        // module cache.
        return new ConsumerDatabaseActionCallBackProxy();
    }

    @Override
    public void dispose() {
        // The base dispose runs first. Then each per-producer cache is emptied and nulled, every
        // observer is released, the suppress list is cleared and the card manager is destroyed.
        // Clearing mInstance last makes the next getInstance build a new manager. The nulled
        // fields mean this instance is not meant to be used again.
        super.dispose();
        // The null checks let a second dispose call skip the parts already torn down.
        if (mRegisteredModules != null) {
            for (Map.Entry<String, ArrayList<String>> entry : mRegisteredModules.entrySet()) {
                ArrayList<String> modules = entry.getValue();
                modules.clear();
            }

            mRegisteredModules.clear();
            mRegisteredModules = null;
        }

        if (mNotificationObservers != null) {
            for (Map.Entry<String, NotificationObserver> entry : mNotificationObservers.entrySet()) {
                NotificationObserver notificationObserver = entry.getValue();
                // Observers are released here, not just unregistered as in the unregister paths.
                notificationObserver.release();
            }

            mNotificationObservers.clear();
            mNotificationObservers = null;
        }

        if (mRegisterObservers != null) {
            for (Map.Entry<String, RegisterObserver> entry : mRegisterObservers.entrySet()) {
                RegisterObserver notificationObserver = entry.getValue();
                notificationObserver.release();
            }

            mRegisterObservers.clear();
            mRegisterObservers = null;
        }

        if (mRegisterTableEntities != null) {
            for (Map.Entry<String, ConcurrentHashMap<String, RegisterTableEntity>> entry :
                    mRegisterTableEntities.entrySet()) {
                ConcurrentHashMap<String, RegisterTableEntity> registerTableEntitiesMap = entry.getValue();
                registerTableEntitiesMap.clear();
            }

            mRegisterTableEntities.clear();
            mRegisterTableEntities = null;
        }

        if (mSuppressNotifications != null) {
            mSuppressNotifications.clear();
            mSuppressNotifications = null;
        }
        if (mNuwaApiNmanger != null) {
            // Only the card manager's cards are destroyed; mNuwaApiNmanger itself is kept.
            mNuwaApiNmanger.getCardManager().destroy();
        }
        mInstance = null;
    }

    @Override
    public boolean handleMainThreadMessage(Message msg) {
        // The base handler goes first. Only messages it does not consume, and that carry a
        // RecycledArgs, are handled here.
        if (super.handleMainThreadMessage(msg)) {
            return true;
        }
        if (msg.obj != null && msg.obj instanceof RecycledArgs) {
            RecycledArgs args = (RecycledArgs) msg.obj;
            // The slots match what the proxy and the 6109 branch fill: intArg1 is the action id,
            // arg1 the producer, arg2 the module path, arg3 the notification id (or the removed id
            // as a Long), arg4 the entity list.
            switch (msg.what) {
                case DISPATCH_NEW_NOTIFICATION:
                    dispatchNewNotification(args.intArg1, (String) args.arg1, (String) args.arg2,
                            (String) args.arg3, (ArrayList<NotificationTableEntity>) args.arg4);
                    break;
                case DISPATCH_NOTIFICATION_UPDATED:
                    dispatchNotificationUpdated(args.intArg1, (String) args.arg1, (String) args.arg2,
                            (String) args.arg3, (ArrayList<NotificationTableEntity>) args.arg4);
                    break;
                case DISPATCH_NOTIFICATION_REMOVED:
                    dispatchNotificationRemoved(args.intArg1, (String) args.arg1, (String) args.arg2,
                            (Long) args.arg3);
                    break;
                default:
                    VipcLog.debug(TAG, "MainThreadHandler handleMessage unexpected event.");
                    break;
            }

            // The holder goes back through recycle once dispatch is done, also for unknown codes.
            // The entity list it carried has already been handed to listeners.
            args.recycle();
            return true;
        }
        return false;
    }

    @Override
    public boolean handleWorkThreadMessage(Message msg) {
        // Same ordering as the main-thread handler: base first, then only RecycledArgs messages.
        if (super.handleWorkThreadMessage(msg)) {
            return true;
        }
        if (msg.obj != null && msg.obj instanceof RecycledArgs) {
            RecycledArgs args = (RecycledArgs) msg.obj;
            switch (msg.what) {
                // Re-reads the producer's full module list in the background. The result returns
                // to onGetModulesDone with reason 5103 and replaces the module cache.
                case 5103: {
                    String producerPkgName = (String) args.arg1;
                    if (TextUtils.isEmpty(producerPkgName)) {
                        VipcLog.debug(TAG,  "WorkThreadHandler handleMessage invalid producer pkg name");
                        return false;
                    }
                    ActionProcessor actionProcessor = getAllProducerModules(producerPkgName,
                            5103, null);
                    if (actionProcessor != null) {
                        actionProcessor.executeOnBackgroundThread();
                    }
                    break;
                }
                // Re-queries a single notification through a per-id URI with -1 in both time
                // slots, unless the id is suppressed. The result returns to onGetNotificationsDone
                // under the same reason, where 6105 becomes a new notification and 6107 an update.
                // arg4 is passed to executeOnBackgroundThread.
                case 6105:
                case 6107: {
                    // The casts unbox arg1 and arg4, so a null or differently typed slot throws
                    // here.
                    long id = (long) args.arg1;
                    String producerPkgName = (String) args.arg2;
                    String modulePath = (String) args.arg3;
                    int timeStamp = (int) args.arg4;
                    if (!mSuppressNotifications.contains(id)) {
                        ActionProcessor actionProcessor = getNotification(
                                NotificationTable.buildTabUri(producerPkgName, id), msg.what,
                                mDatabaseActionCallBack, producerPkgName, modulePath, null, true, -1, -1,
                                null, null, null);
                        if  (actionProcessor != null) {
                            actionProcessor.executeOnBackgroundThread(timeStamp);
                        }
                    } else {
                        VipcLog.debug(TAG,  "WorkThreadHandler handleMessage suppress message");
                    }
                    break;
                }

                // A removal is posted to the main thread with action id -2 and the removed id in
                // arg3. If the id is suppressed, nothing is dispatched and the id leaves the
                // suppress list, so the suppression ends with the row's removal.
                case 6109: {
                    long id = (long) args.arg1;
                    String producerPkgName = (String) args.arg2;
                    String modulePath = (String) args.arg3;
                    if (!mSuppressNotifications.contains(id)) {
                        RecycledArgs recycledArgs = RecycledArgs.obtain();
                        recycledArgs.intArg1 = -2;
                        recycledArgs.arg1 = producerPkgName;
                        recycledArgs.arg2 = modulePath;
                        recycledArgs.arg3 = id;
                        dispatchMainThreadMessage(DISPATCH_NOTIFICATION_REMOVED, recycledArgs);
                    } else {
                        VipcLog.debug(TAG,  "WorkThreadHandler handleMessage suppress message");
                        mSuppressNotifications.remove(id);
                    }
                    break;
                }
                // Live-data changes: a Uri in arg1 and an id in arg2 go to LiveDataManager. Any
                // other arg1 is logged and reported as unhandled.
                case 8103: {
                    if (args.arg1 instanceof Uri) {
                        String notificationId = (String) args.arg2;
                        Uri uri = (Uri) args.arg1;
                        LiveDataManager.getInstance().handleUriNotify(mContext, uri, notificationId);
                        return true;
                    } else {
                        VipcLog.warn(TAG,  "WorkThreadHandler handleMessage invalid live data");
                        return false;
                    }
                }
                // Any other code re-queries the module's notifications with msg.what as the
                // reason, the current time in the minTimeStamp slot and -1 as maxTimeStamp.
                // onGetNotificationsDone then routes the result by that same code; for example,
                // 6104 or 6108 becomes an update dispatch.
                default: {
                    String producerPkgName = (String) args.arg2;
                    String modulePath = (String) args.arg3;
                    ActionProcessor actionProcessor = getNotification(
                            NotificationTable.buildTabUri(producerPkgName), msg.what,
                            mDatabaseActionCallBack, producerPkgName,
                            modulePath, null, true, System.currentTimeMillis(),
                            -1, null, null, null);
                    if  (actionProcessor != null) {
                        actionProcessor.executeOnBackgroundThread();
                    }
                    break;
                }
            }

            args.recycle();
            return true;
        }
        return false;
    }

    /**
     * 注意，这里是同步执行的方法，建议子线程调用
     *
     * @param producerPkgName 产品方包名
     * @param modulePath      模块路径
     * @return 模块查询的结果
     */
    public ArrayList<RegisterTableEntity> getModuleSync(@NonNull String producerPkgName, @Nullable String modulePath) {
        // Runs on the calling thread. An empty or rejected producer returns null.
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "getModuleSync: invalid producer pkg name");
            return null;
        }
        if (!checkProducerExistAndNotify(producerPkgName)) {
            VipcLog.debug(TAG,  "getModuleSync: invalid producer");
            return null;
        }

        // modulePath must be non-empty as well, or null is returned. The final false separates
        // single-module lookups from getAllModulesSync and getAllModulesAsync, which pass true
        // with the producer-wide path.
        if (!TextUtils.isEmpty(modulePath)) {
            return getModuleSync(RegisterTable.buildTabUri(producerPkgName),
                    5102, mPkgName, modulePath, false);
        } else {
            VipcLog.debug(TAG,  "getModuleAsync: invalid module path");
            return null;
        }

    }

    /**
     * 注意，这里是异步执行的方法
     *
     * @param producerPkgName 产品方包名
     * @param modulePath      模块路径
     * @return 查询请求的结果，失败返回-2
     */
    public int getModuleAsync(@NonNull String producerPkgName, @NonNull String modulePath) {
        // Same checks as getModuleSync, with -2 as the failure code. Reason 5102 results are
        // forwarded to listeners by onGetModulesDone, not cached.
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "getModuleAsync: invalid producer pkg name");
            return -2;
        }
        if (!checkProducerExistAndNotify(producerPkgName)) {
            VipcLog.debug(TAG,  "getModuleAsync: invalid producer");
            return -2;
        }
        if (!TextUtils.isEmpty(modulePath)) {
            return getModuleAsync(RegisterTable.buildTabUri(producerPkgName),
                    5102, mPkgName, modulePath, false);
        } else {
            VipcLog.debug(TAG,  "getModuleAsync: invalid module path");
            return -2;
        }
    }

    /**
     * 同步获取所有已经注册的模块，这里主要返回的是数据库中注册的所有暗码
     *
     * @param producerPkgName 指定产品方包名
     */
    public ArrayList<RegisterTableEntity> getAllModulesSync(@NonNull String producerPkgName) {
        // Looks up the path that VipcDbConstants.buildModulePath derives from the package name,
        // with the final flag set to true. The result is returned on the calling thread.
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "getAllModulesSync: invalid producer pkg name");
            return null;
        }
        if (!checkProducerExistAndNotify(producerPkgName)) {
            VipcLog.debug(TAG,  "getAllModulesSync: invalid producer");
            return null;
        }
        return getModuleSync(RegisterTable.buildTabUri(producerPkgName),
                5102, mPkgName,
                VipcDbConstants.buildModulePath(producerPkgName), true);
    }

    /**
     * 异步获取所有已经注册的模块，这里主要返回的是数据库中注册的所有暗码
     *
     * @param producerPkgName 指定产品方包名
     */
    public int getAllModulesAsync(@NonNull String producerPkgName) {
        // Async form of getAllModulesSync. Its 5102 reason means onGetModulesDone forwards the
        // rows to listeners instead of replacing the module cache.
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "getAllModulesAsync: invalid producer pkg name");
            return -2;
        }
        if (!checkProducerExistAndNotify(producerPkgName)) {
            VipcLog.debug(TAG,  "getAllModulesAsync: invalid producer");
            return -2;
        }
        return getModuleAsync(RegisterTable.buildTabUri(producerPkgName),
                5102, mPkgName,
                VipcDbConstants.buildModulePath(producerPkgName), true);
    }

    /**
     * 这里是同步执行的方法，建议在子线程中执行该方法
     *
     * @param producerPkgName 产品方包名
     * @param modulePath      模块路径
     * @return 消息查询的结果
     */
    public ArrayList<NotificationTableEntity> getNotificationSync(@NonNull String producerPkgName, @Nullable String modulePath) {
        // Queries with all statuses included, the current time in the minTimeStamp slot, -1 as
        // maxTimeStamp and no selection or order.
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "getNotificationSync: invalid producer pkg name");
            return null;
        }
        if (!checkProducerExistAndNotify(producerPkgName)) {
            VipcLog.debug(TAG,  "getNotificationSync: invalid producer");
            return null;
        }

        return getNotificationSync(NotificationTable.buildTabUri(producerPkgName),
                6102,
                producerPkgName, modulePath, null,
                true, System.currentTimeMillis(), -1, null, null);
    }

    /**
     * @param producerPkgName 产品方包名
     * @return 消息查询的结果
     */
    public int getNotificationAsync(@NonNull String producerPkgName, @Nullable String modulePath) {
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "getNotificationAsync: invalid producer pkg name");
            return -2;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            VipcLog.debug(TAG,  "getNotificationAsync: invalid producer");
            return -2;
        }
        // The base async method takes includeAllStatus last, after the selection and order, where
        // the sync form takes it right after the notification id.
        return getNotificationAsync(NotificationTable.buildTabUri(producerPkgName),
                6102,
                producerPkgName, modulePath, null,
                System.currentTimeMillis(), -1, null, null, true);
    }

    /**
     * 注意，这里是同步执行的方法，建议子线程调用
     *
     * @param producerPkgName 产品方包名
     * @param modulePath      模块路径
     * @return 消息查询的结果
     */
    public ArrayList<NotificationTableEntity> getNotificationSync(@NonNull String producerPkgName, @Nullable String modulePath, @Nullable String notificationId) {
        // Adds a notification id to narrow the query. The time slots and status flag match the
        // two-argument overload.
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "getNotificationSync: invalid producer pkg name");
            return null;
        }
        if (!checkProducerExistAndNotify(producerPkgName)) {
            VipcLog.debug(TAG,  "getNotificationSync: invalid producer");
            return null;
        }
        return getNotificationSync(NotificationTable.buildTabUri(producerPkgName),
                6102,
                producerPkgName, modulePath, notificationId,
                true, System.currentTimeMillis(), -1, null, null);
    }

    /**
     * 注意，这里是异步执行的方法建议在UI中执行
     *
     * @param producerPkgName 产品方包名
     * @return 消息查询的结果
     */
    public int getNotificationAsync(@NonNull String producerPkgName, @Nullable String modulePath, @Nullable String notificationId) {
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "getNotificationAsync: invalid producer pkg name");
            return -2;
        }
        if (!checkProducerExistAndNotify(producerPkgName)) {
            VipcLog.debug(TAG,  "getNotificationAsync: invalid producer");
            return -2;
        }
        // Async twin of the id-narrowed query. A failure returns -2 instead of null.
        return getNotificationAsync(NotificationTable.buildTabUri(producerPkgName),
                6102,
                producerPkgName, modulePath, notificationId,
                System.currentTimeMillis(), -1, null, null, true);
    }

    /**
     * 注意，这里是同步执行的方法，建议子线程调用
     *
     * @param producerPkgName 产品方包名
     * @return 消息查询的结果
     */
    public ArrayList<NotificationTableEntity> getNotificationSync(@NonNull String producerPkgName, @Nullable String modulePath, @Nullable String notificationId, int timeStamp, int number) {
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "getNotificationSync: invalid producer pkg name");
            return null;
        }
        if (!checkProducerExistAndNotify(producerPkgName)) {
            VipcLog.debug(TAG,  "getNotificationSync: invalid producer");
            return null;
        }
        // timeStamp and number go into the same two slots that the long overload fills with
        // minTimeStamp and maxTimeStamp.
        return getNotificationSync(NotificationTable.buildTabUri(producerPkgName),
                6102,
                producerPkgName, modulePath,
                notificationId, true, timeStamp, number, null,
                null);
    }

    /**
     * 注意，这里是异步执行的方法，建议在UI中执行
     *
     * @param producerPkgName 产品方包名
     * @return 消息查询的结果
     */
    public int getNotificationAsync(@NonNull String producerPkgName, @Nullable String modulePath,
                                    @Nullable String notificationId, int timeStamp, int number) {
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "getNotificationAsync: invalid producer pkg name");
            return -2;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            VipcLog.debug(TAG,  "getNotificationAsync: invalid producer");
            return -2;
        }
        // Same slot mapping as the sync version, with includeAllStatus fixed to true in last
        // position.
        return getNotificationAsync(NotificationTable.buildTabUri(producerPkgName),
                6102,
                producerPkgName, modulePath,
                notificationId, timeStamp, number, null,
                null, true);
    }

    /**
     * 注意，这里是同步执行的方法，建议子线程调用
     *
     * @param producerPkgName 产品方包名
     * @return 消息查询的结果
     */
    public ArrayList<NotificationTableEntity> getNotificationSync(@NonNull String producerPkgName, @Nullable String modulePath,
                                                                  @Nullable String notificationId,
                                                                  long minTimeStamp, long maxTimeStamp,
                                                                  String sqlSelection,
                                                                  String sqlOrder,
                                                                  boolean includeAllStatus) {
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "getNotificationSync: invalid producer pkg name");
            return null;
        }
        if (!checkProducerExistAndNotify(producerPkgName)) {
            VipcLog.debug(TAG,  "getNotificationSync: invalid producer");
            return null;
        }
        // Fully parameterized form. sqlSelection and sqlOrder pass through unchanged to the base
        // query, and only the producer is validated.
        return getNotificationSync(NotificationTable.buildTabUri(producerPkgName),
                6102,
                producerPkgName, modulePath,
                notificationId, includeAllStatus, minTimeStamp, maxTimeStamp,
                sqlSelection, sqlOrder);
    }

    /**
     * 注意，这里是异步执行的方法，建议在UI中执行
     *
     * @param producerPkgName 产品方包名
     * @return 消息查询的结果
     */
    public int getNotificationAsync(@NonNull String producerPkgName, @Nullable String modulePath,
                                    @Nullable String notificationId,
                                    long minTimeStamp, long maxTimeStamp,
                                    String sqlSelection,
                                    String sqlOrder,
                                    boolean includeAllStatus) {
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG, "getNotificationAsync: invalid producer pkg name");
            return -2;
        }
        if (!checkProducerExistAndNotify(producerPkgName)) {
            VipcLog.debug(TAG, "getNotificationAsync: invalid producer");
            return -2;
        }
        // Async twin of the fully parameterized query, with includeAllStatus moved to the end for
        // the base method.
        return getNotificationAsync(NotificationTable.buildTabUri(producerPkgName),
                6102,
                producerPkgName, modulePath, notificationId,
                minTimeStamp, maxTimeStamp,
                sqlSelection, sqlOrder, includeAllStatus);
    }

    /**
     * 注册指定包名下面的一系列模块
     * 注意，这里是异步执行的方法
     *
     * @param producerPkgName 消息提供方包名
     * @param modulePaths     模块暗码
     * @return 注册请求的结果，失败返回-2
     */
    public int registerModuleAsync(@NonNull String producerPkgName, @NonNull String... modulePaths) {
        // Registration type 1 is the default used by both short overloads.
        return registerModuleAsync(producerPkgName, 1, modulePaths);
    }

    /**
     * 注册指定包名下面的一系列模块
     * 注意，这里是同步执行的方法，建议在子线程中执行
     *
     * @param producerPkgName 消息提供方包名
     * @param modulePaths     模块暗码
     * @return 注册后同步返回的消息数据
     */
    public ArrayList<NotificationTableEntity> registerModuleSync(@NonNull String producerPkgName,
                                                                 @NonNull String... modulePaths) {
        // Blocks until the notification rows for the given paths are read, using type 1.
        return registerModuleSync(producerPkgName, 1, modulePaths);
    }

    /**
     * 按指定注册类型注册指定包名下面的一系列模块
     * 注意，这里是异步执行的方法
     *
     * @param producerPkgName 消息提供方包名
     * @param type            注册类型
     * @param modulePaths     模块暗码
     * @return 注册请求的结果，失败返回-2
     */
    public int registerModuleAsync(@NonNull String producerPkgName, int type,
                                   @NonNull String... modulePaths) {
        // Builds the whole chain with no prior processor, the current time in the minTimeStamp
        // slot, -1 for maxTimeStamp and all statuses, then starts it in the background. A null
        // chain (bad producer or no module paths) returns -2.
        ActionProcessor actionProcessor = registerModuleWithSqlConstraintAsync(producerPkgName, type,
                System.currentTimeMillis(), -1L, null, null, true, null, modulePaths);
        return actionProcessor != null ? actionProcessor.executeOnBackgroundThread(): -2;
    }

    /**
     * 按指定注册类型注册指定包名下面的一系列模块
     * 注意，这里是同步执行的方法，建议在子线程中执行
     *
     * @param producerPkgName 消息提供方包名
     * @param type            注册类型
     * @param modulePaths     模块暗码
     * @return 注册后同步返回的消息数据
     */
    public ArrayList<NotificationTableEntity> registerModuleSync(@NonNull String producerPkgName, int type,
                                                                 @NonNull String... modulePaths) {
        // Same defaults as the async overload, but notification rows come back directly.
        return registerModuleWithSqlConstraintSync(producerPkgName, type, System.currentTimeMillis(), -1L,
                null, null, true, modulePaths);
    }

    /**
     * 注册指定包名下面的一系列模块，构造带查询条件的注册请求链
     *
     * @param producerPkgName 消息提供方包名
     * @param type            注册类型
     * @param modulePaths     模块暗码
     * @return 构造的请求处理器，参数无效时返回传入的处理器
     */
    public ActionProcessor registerModuleWithSqlConstraintAsync(@NonNull String producerPkgName, int type,
                                                          long minTimeStamp, long maxTimeStamp,
                                                          @Nullable String sqlSelection,
                                                          @Nullable String sqlOrder, boolean includeAllStatus,
                                                          ActionProcessor actionProcessor,
                                                          @NonNull String... modulePaths) {
        // Every early exit returns the incoming processor untouched, which lets
        // registerPackagesAsync keep chaining past a package that fails validation.
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "registerModuleWithSqlConstraintAsync: invalid producer pkg name");
            return actionProcessor;
        }
        if (!checkProducerExistAndNotify(producerPkgName)) {
            VipcLog.debug(TAG,  "registerModuleWithSqlConstraintAsync: invalid producer");
            return actionProcessor;
        }
        if (modulePaths != null && modulePaths.length != 0) {
            ArrayList<String> moduleList = getRegisteredModuleList(producerPkgName);
            NotificationObserver notificationObserver = getNotificationObserver(producerPkgName);

            // A producer with no recorded modules gets its register observer registered here: on
            // its first registration, or on the first one after its list was emptied.
            if (moduleList.size() == 0) {
                getRegisterObserver(producerPkgName).register();
            }

            // The 5103 full module query is chained before the per-module actions, and its result
            // refreshes the module cache that createAndBindCard reads.
            actionProcessor = getAllProducerModules(producerPkgName, 5103, actionProcessor);

            boolean moduleChanged = false;
            // Each non-empty path appends a register write (reason 1102, the given type, status 1)
            // and a notification query (reason 6103), whose results reach listeners as new
            // notifications. Paths already in the list are still written and queried again; only
            // new paths set moduleChanged.
            for (String modulePath : modulePaths) {
                if (TextUtils.isEmpty(modulePath)) {
                    VipcLog.debug(TAG,  "registerModuleWithSqlConstraintAsync: invalid module path");
                    continue;
                }
                if (!moduleList.contains(modulePath)) {
                    moduleList.add(modulePath);
                    moduleChanged = true;
                }

                Uri uri = RegisterTable.buildTabUri(producerPkgName);
                actionProcessor = registerModule(uri, 1102,
                        mDatabaseActionCallBack, modulePath, null, type, 1, actionProcessor);

                uri = NotificationTable.buildTabUri(producerPkgName);
                actionProcessor = getNotification(uri, 6103,
                        mDatabaseActionCallBack, producerPkgName, modulePath, null, includeAllStatus, minTimeStamp, maxTimeStamp, sqlSelection, sqlOrder,
                        actionProcessor);
            }

            // The notification observer is re-registered with the complete list, not just the
            // added paths. Example: with list [a], a call with a and b makes the list [a, b] and
            // re-registers with both. A later call with a alone leaves the observer as it is.
            if (moduleChanged) {
                notificationObserver.unregister();
                notificationObserver.register(moduleList.toArray(new String[0]));
            }

            // The module list and observers are already updated here. The database work happens
            // only when the caller runs this processor, as registerModuleAsync and
            // registerPackagesAsync do.
            return actionProcessor;
        } else {
            VipcLog.debug(TAG,  "registerModuleWithSqlConstraintAsync: invalid module paths");
            return actionProcessor;
        }
    }

    /**
     * 注册指定包名下面的一系列模块
     * 注意，这里是同步执行的方法，建议在子线程中执行，返回的数据为注册成功后所有时间戳在最小和最大时间戳中间的消息
     *
     * @param producerPkgName 消息提供方包名
     * @param type            注册类型
     * @param modulePaths     模块暗码
     * @return 注册后同步返回的消息数据
     */
    public ArrayList<NotificationTableEntity> registerModuleWithSqlConstraintSync(@NonNull String producerPkgName, int type,
                                                                                  long minTimeStamp, long maxTimeStamp,
                                                                                  @Nullable String sqlSelection,
                                                                                  @Nullable String sqlOrder, boolean includeAllStatus,
                                                                                  @NonNull String... modulePaths) {
        // Same validation and observer setup as the async builder, but the work is split. The 5103
        // module query runs on this thread, register writes run in the background with no
        // callback, and the notification reads run on this thread and return after suppressed ids
        // are removed.
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "registerModuleWithSqlConstraintSync: invalid producer pkg name");
            return null;
        }
        if (!checkProducerExistAndNotify(producerPkgName)) {
            VipcLog.debug(TAG,  "registerModuleWithSqlConstraintSync: invalid producer");
            return null;
        }
        if (modulePaths != null && modulePaths.length != 0) {
            ArrayList<String> moduleList = getRegisteredModuleList(producerPkgName);
            NotificationObserver notificationObserver = getNotificationObserver(producerPkgName);

            if (moduleList.size() == 0) {
                getRegisterObserver(producerPkgName).register();
            }

            ArrayList<RegisterTableEntity> result = new ArrayList<RegisterTableEntity>();
            ActionProcessor actionProcessor = getAllProducerModules(producerPkgName,
                    5103, null);

            if (actionProcessor != null) {
                ArrayList<RegisterTableEntity> allModulesList =
                        (ArrayList<RegisterTableEntity>) actionProcessor.executeOnCurrentThread();
                result.addAll(allModulesList);
            }
            // Rows are merged with put, so cached modules missing from this result stay, unlike
            // onGetModulesDone, which clears first.
            ConcurrentHashMap<String, RegisterTableEntity> registerTableEntitiesMap =
                    getRegisterTableEntitiesMap(producerPkgName);
            for (RegisterTableEntity registerTableEntity: result) {
                registerTableEntitiesMap.put(registerTableEntity.mModulePath, registerTableEntity);
            }
            VipcLog.debug(TAG,  " update registerTableEntitiesMap by registerModuleWithSqlConstraintSync()");
            for (Map.Entry<String, RegisterTableEntity> entry: registerTableEntitiesMap.entrySet()) {
                VipcLog.debug(TAG,  "  registerTableEntitiesMap info key=" + entry.getKey() +
                        ", value=" + entry.getValue());
            }

            // Two separate chains are kept, one for register writes and one for notification
            // reads, because only the reads feed the return value.
            actionProcessor = null;
            ActionProcessor notificationActionProcessor = null;
            boolean moduleChanged = false;
            for (String modulePath : modulePaths) {
                if (TextUtils.isEmpty(modulePath)) {
                    VipcLog.debug(TAG,  "registerModuleWithSqlConstraintSync: invalid module path");
                    continue;
                }
                if (!moduleList.contains(modulePath)) {
                    moduleList.add(modulePath);
                    moduleChanged = true;
                }

                Uri uri = RegisterTable.buildTabUri(producerPkgName);
                // A null callback means these write results never reach the proxy or listeners.
                actionProcessor = registerModule(uri, 1102,
                        null, modulePath, null, type, 1, actionProcessor);

                uri = NotificationTable.buildTabUri(producerPkgName);
                notificationActionProcessor = getNotification(uri, 6103,
                        null, producerPkgName, modulePath, null, includeAllStatus, minTimeStamp, maxTimeStamp, sqlSelection, sqlOrder,
                        notificationActionProcessor);
            }

            if (moduleChanged) {
                notificationObserver.unregister();
                notificationObserver.register(moduleList.toArray(new String[0]));
            }
            // The register writes are started but not awaited, so the notification read below may
            // run before they are stored.
            if (actionProcessor != null) {
                actionProcessor.executeOnBackgroundThread();
            }
            // Starts as an empty list, so when no read chain was built (every path empty) an empty
            // list is returned, not null.
            ArrayList<NotificationTableEntity> notificationList = new ArrayList<>();
            if (notificationActionProcessor != null) {
                notificationList = (ArrayList<NotificationTableEntity>) notificationActionProcessor.executeOnCurrentThread();
            }
            VipcLog.debug(TAG, "registerModuleWithSqlConstraintSync: notifications filter before=" + notificationList);
            filterSuppressNotifications(notificationList);
            VipcLog.debug(TAG, "registerModuleWithSqlConstraintSync: notifications filter after=" + notificationList);

            return notificationList;
        } else {
            VipcLog.debug(TAG,  "registerModuleWithSqlConstraintSync: invalid module paths");
            return null;
        }
    }

    /**
     * 注册使用该应用包名订阅的所有模块
     *
     * @return 注册请求的结果，失败返回-2
     */
    public int registerPackagesAsync(@NonNull String... packageNames) {
        // Registration type 1 is the default, as in registerModuleAsync.
        return registerPackagesAsync(1, packageNames);
    }

    /**
     * 注册使用该应用包名订阅的所有模块
     *
     * @param type 注册类型
     * @return 注册请求的结果，失败返回-2
     */
    public int registerPackagesAsync(int type, @NonNull String... packageNames) {
        // Each package is registered under the module path built from its own name, and all of
        // them are chained into one processor that is started once. A package that fails
        // validation leaves the processor as it was. If every package fails, -2 is returned.
        if (packageNames == null || packageNames.length == 0) {
            VipcLog.debug(TAG,  "registerPackagesAsync: invalid producer pkg names");
            return -2;
        }
        ActionProcessor actionProcessor = null;
        for (String packageName : packageNames) {
            actionProcessor = registerModuleWithSqlConstraintAsync(packageName, type, System.currentTimeMillis(), -1L, null, null, true, actionProcessor, VipcDbConstants.buildModulePath(packageName));
        }
        return actionProcessor != null ? actionProcessor.executeOnBackgroundThread() : -2;
    }

    /**
     * 取消包列表的注册，取消后不再接收该包相关的消息
     *
     * @return 解注册请求的结果，失败返回-2
     */
    public int unregisterPackagesAsync(@NonNull String... pkgNames) {
        // For each package, in-memory state is dropped first: its module list, both observers
        // (unregistered and removed) and its cached module rows. Only then is the name validated.
        // For a valid producer, a database unregister with reason 7001 on the package-wide path is
        // chained. The chain is started once, and -2 is returned if none was built.
        if (pkgNames == null || pkgNames.length == 0) {
            VipcLog.debug(TAG,  "registerPackagesAsync: invalid module paths");
            return -2;
        }
        ActionProcessor actionProcessor = null;
        for (String producerPkgName : pkgNames) {
            getRegisteredModuleList(producerPkgName).clear();
            mRegisteredModules.remove(producerPkgName);

            getNotificationObserver(producerPkgName).unregister();
            mNotificationObservers.remove(producerPkgName);

            getRegisterObserver(producerPkgName).unregister();
            mRegisterObservers.remove(producerPkgName);

            mRegisterTableEntities.remove(producerPkgName);

            if (TextUtils.isEmpty(producerPkgName)) {
                VipcLog.debug(TAG,  "unregisterPackagesAsync: invalid producer pkg name");
                continue;
            }

            if (!checkProducerExistAndNotify(producerPkgName)) {
                VipcLog.debug(TAG,  "unregisterPackagesAsync: invalid producer");
                continue;
            }

            Uri uri = RegisterTable.buildTabUri(producerPkgName);
            actionProcessor = unregisterModule(uri, 7001,
                    mDatabaseActionCallBack, VipcDbConstants.buildModulePath(producerPkgName), true, actionProcessor);
        }

        return actionProcessor != null ? actionProcessor.executeOnBackgroundThread() : -2;
    }

    /**
     * 取消订阅的模块注册
     *
     * @param modulePath      模块为指定的注册订阅暗码
     * @return 解注册结果，失败返回-1
     */
    public int unregisterModuleSync(@NonNull String producerPkgName, @NonNull String modulePath) {
        // Returns -1 for bad input, and also when the path is not in this producer's registered
        // list; in that case the database is not touched.
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "unregisterModuleSync: invalid producer pkg name");
            return -1;
        }
        if (!checkProducerExistAndNotify(producerPkgName)) {
            VipcLog.debug(TAG,  "unregisterModuleSync: invalid producer");
            return -1;
        }
        if (TextUtils.isEmpty(modulePath)) {
            VipcLog.debug(TAG,  "unregisterModuleAsync: invalid module path");
            return -1;
        }
        ArrayList<String> moduleList = getRegisteredModuleList(producerPkgName);
        // If other modules remain, the observer is re-registered with the rest and cached rows
        // under this path prefix are dropped. If none remain, every per-producer entry goes and
        // the register observer is unregistered, so a later registration starts fresh. Example:
        // with list [a, b], unregistering a leaves the observer on [b].
        if (moduleList.remove(modulePath)) {
            NotificationObserver notificationObserver = getNotificationObserver(producerPkgName);
            notificationObserver.unregister();
            if (moduleList.size() > 0) {
                notificationObserver.register(moduleList.toArray(new String[0]));
                removeRegisterTableEntities(producerPkgName, modulePath);
            } else {
                mRegisteredModules.remove(producerPkgName);
                mNotificationObservers.remove(producerPkgName);

                getRegisterObserver(producerPkgName).unregister();
                mRegisterObservers.remove(producerPkgName);

                mRegisterTableEntities.remove(producerPkgName);
            }
            Uri uri = RegisterTable.buildTabUri(producerPkgName);
            // The database unregister runs on this thread with reason 7001 and false as the last
            // argument, while unregisterPackagesAsync passes true.
            return unregisterModuleSync(uri, 7001,
                    modulePath, false);
        } else {
            return -1;
        }
    }

    /**
     * 取消订阅的模块注册
     *
     * @param modulePath      模块为指定的注册订阅暗码
     * @return 解注册请求的结果，失败返回-2
     */
    public int unregisterModuleAsync(@NonNull String producerPkgName, @NonNull String modulePath) {
        // Same validation as unregisterModuleSync, but with -2 as the failure code.
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.debug(TAG,  "unregisterModuleAsync: invalid producer pkg name");
            return -2;
        }
        if (!checkProducerExistAndNotify(producerPkgName)) {
            VipcLog.debug(TAG,  "unregisterModuleAsync: invalid producer");
            return -2;
        }
        if (TextUtils.isEmpty(modulePath)) {
            VipcLog.debug(TAG,  "unregisterModuleAsync: invalid module path");
            return -2;
        }

        ArrayList<String> moduleList = getRegisteredModuleList(producerPkgName);
        // In-memory bookkeeping matches the sync version: the observer is re-registered with the
        // remaining modules, or every per-producer entry is dropped when the list becomes empty.
        if (moduleList.remove(modulePath)) {
            NotificationObserver notificationObserver = getNotificationObserver(producerPkgName);
            notificationObserver.unregister();

            if (moduleList.size() > 0) {
                notificationObserver.register(moduleList.toArray(new String[0]));
                removeRegisterTableEntities(producerPkgName, modulePath);
            } else {
                mRegisteredModules.remove(producerPkgName);
                mNotificationObservers.remove(producerPkgName);


                getRegisterObserver(producerPkgName).unregister();
                mRegisterObservers.remove(producerPkgName);

                mRegisterTableEntities.remove(producerPkgName);
            }

            Uri uri = RegisterTable.buildTabUri(producerPkgName);
            // Only the database unregister is deferred to the background. The observer and cache
            // changes above have already taken effect.
            return unregisterModuleAsync(uri, 7001,
                    modulePath, false);
        } else {
            return -2;
        }
    }
}
