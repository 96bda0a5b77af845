/*
 * Acts as a process-wide singleton through which a producer reads and writes two content-provider
 * tables, one for module registrations and one for notifications, each addressed by a URI built
 * from the package name. It also pushes LiveData refreshes to registered LiveDataProducer objects.
 * Nearly every public method is an overload that fills in a table URI, a fixed request code, the
 * package name and default values, then delegates to BaseDatabaseManager. The producer list is
 * shared state guarded by its own monitor; the LiveData paths snapshot it and use the first
 * producer whose schema equals the tag. dispose clears the singleton, both URIs and the list.
 */
package com.vivo.vipc.producer.api;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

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
import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;
import com.vivo.vipc.common.database.processor.ActionProcessor;
import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.common.database.tables.RegisterTable;
import com.vivo.vipc.internal.livedata.FixedLiveDataProducer;
import com.vivo.vipc.internal.livedata.InternalLiveData;
import com.vivo.vipc.internal.livedata.LiveDataManager;
import com.vivo.vipc.internal.manager.BaseDatabaseManager;
import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.livedata.LiveDataProducer;

import java.util.ArrayList;
import java.util.List;

import fetch.FetchTask;
import util2.VipcLog;

@SuppressLint("WrongConstant")
public class ProducerManager extends BaseDatabaseManager<ProducerManager, ProducerCallback> {

    /**
     * Returned from getTag and used as the log tag by the module registration and update methods.
     */
    private static final String TAG = "ProducerManager";
    /**
     * Declared volatile so the unlocked first read in getInstance sees a fully constructed
     * manager; dispose sets it back to null so the next getInstance builds a new one.
     */
    private static volatile ProducerManager mInstance;
    /**
     * Only stored and returned here; nothing in this class invokes it.
     */
    private ProduceExceptionHandler mProduceExceptionHandler;

    /**
     * Every access here locks on this list object itself. dispose replaces the reference with
     * null, which the two LiveData dispatch methods test for before they lock.
     */
    private List<LiveDataProducer> liveDataProducerList = new ArrayList<>();
    /**
     * Both table URIs are built once in the constructor from the package name and serve every
     * overload that does not take an explicit Uri.
     */
    private Uri mRegisterTableUri;
    private Uri mNotificationTableUri;

    /**
     * The URIs are built after super returns because they read the inherited mPkgName. The
     * expired-notification delete has to come after them because it targets mNotificationTableUri.
     */
    private ProducerManager(@NonNull Context context, @Nullable Looper looper, @Nullable String remote) {
        super(context, 0, looper, remote);
        mRegisterTableUri = RegisterTable.buildTabUri(mPkgName);
        mNotificationTableUri = NotificationTable.buildTabUri(mPkgName);

        // Each construction queues one delete of expired notifications for this package, so the
        // table is pruned whenever a new singleton is made, including after dispose.
        deleteExpiredNotificationAsync();
    }

    /**
     * Delivers one LiveData to the first registered producer whose schema equals tag, wrapping it
     * in a FixedLiveDataProducer so the refresh carries that data. Returns false only when the
     * list or the context is null. When no schema matches it throws NullPointerException rather
     * than returning false, so any return after the loop is true. Example: producers with schemas
     * "a", "b", "b" and tag "b" refresh only the second.
     */
    private boolean dispatcherLiveData(boolean isDelete, String tag, int action, LiveData liveData) {
        // Reading both fields into locals once means a concurrent dispose that nulls the list
        // cannot make the later lock or loop dereference null.
        Context context = mContext;
        List<LiveDataProducer> liveDataProducerList = this.liveDataProducerList;
        if (liveDataProducerList != null && context != null) {
            LiveDataProducer[] array;
            // The copy is taken under the lock and the loop runs on the copy, so producers can be
            // registered or removed during a refresh without ConcurrentModificationException.
            synchronized (liveDataProducerList) {
                array = liveDataProducerList.toArray(new LiveDataProducer[liveDataProducerList.size()]);
            }
            boolean match = false;
            // On the non-delete path, a liveData that is not an InternalLiveData fails this cast
            // with ClassCastException. A null liveData passes the cast and is replaced below when
            // isDelete is true.
            InternalLiveData internalLiveData = (InternalLiveData) liveData;
            // For deletes the caller's data is ignored. A fresh InternalLiveData with null and
            // zero contents, DELETE status and the action as its command is sent instead.
            if (isDelete) {
                internalLiveData = new InternalLiveData(null, 0, null);
                internalLiveData.setStatus(LiveData.Status.DELETE);
                internalLiveData.setCmd(action);
            }
            for (LiveDataProducer p : array) {
                if (TextUtils.equals(tag, p.getSchema())) {
                    LiveDataProducer producer = new FixedLiveDataProducer(p, internalLiveData);
                    LiveDataManager.getInstance().refreshLiveData(context, producer, action, null);
                    match = true;
                    // Stopping at the first match means later producers sharing the same schema
                    // are never refreshed by this call.
                    break;
                }
            }
            if (!match) {
                throw new NullPointerException("cant find LiveDataProducer which  schema  = " + tag);
            }
            return match;
        }
        return false;
    }

    /**
     * Double-checked locking creates the manager at most once until dispose, and stores the
     * application context rather than the caller's. A null context on the first call leaves
     * mInstance null and returns null. Once the manager exists, later calls ignore their context
     * argument.
     */
    public static ProducerManager getInstance(@NonNull Context context) {
        if (mInstance == null) {
            synchronized (ProducerManager.class) {
                if (mInstance == null && context != null) {
                    mInstance = new ProducerManager(context.getApplicationContext(), null, null);
                }
            }
        }
        return mInstance;
    }

    /**
     * The four no-argument delete forms pass a null fetch id to the String overloads further down,
     * which target mNotificationTableUri for this package.
     */
    public int deleteAllNotificationsAsync() {
        return deleteAllNotificationsAsync(null);
    }

    public int deleteAllNotificationsSync() {
        return deleteAllNotificationsSync(null);
    }

    public int deleteExpiredNotificationAsync() {
        return deleteExpiredNotificationAsync(null);
    }

    public int deleteExpiredNotificationSync() {
        return deleteExpiredNotificationSync(null);
    }

    /**
     * Passes null data because dispatcherLiveData builds its own DELETE payload. Throws
     * NullPointerException when no registered producer has a schema equal to tag.
     */
    public boolean deleteLiveData(String tag, int action) {
        return dispatcherLiveData(true, tag, action, null);
    }

    /**
     * Builds, but does not run, a delete action against a caller-supplied URI, bound to this
     * manager's callback and package. It uses request code 8001, shared by every notification
     * delete here except the expired-notification ones.
     */
    public NotificationTableDeleteAction deleteNotificationAction(@NonNull Uri uri,
                                                                  @Nullable String tag, @Nullable String action, boolean isForce) {
        return super.deleteNotificationAction(uri, 8001, mDatabaseActionCallBack, mPkgName, tag, action, isForce);
    }

    /**
     * Unlike the tag/action overload further down, which always deletes from
     * mNotificationTableUri, this one deletes from the given uri.
     */
    public int deleteNotificationAsync(@NonNull Uri uri,
                                       @Nullable String tag, @Nullable String action) {
        return deleteNotificationAsync(uri, 8001, mPkgName, tag, action, true, -1);
    }

    public int deleteNotificationSync(@NonNull Uri uri, @Nullable String tag, @Nullable String action) {
        return deleteNotificationSync(uri, 8001, mPkgName, tag, action, false, -1);
    }

    /**
     * The caller supplies the registration URI here, while deleteRegisterAction(String, boolean)
     * always uses mRegisterTableUri.
     */
    public RegisterTableDeleteAction deleteRegisterAction(@NonNull Uri uri, @Nullable String path, boolean isForce) {
        return super.deleteRegisterAction(uri, 7001, mDatabaseActionCallBack, path, isForce);
    }

    /**
     * Calls super first, then drops the singleton so getInstance builds a fresh manager. With the
     * list nulled, dispatcherLiveData and notifyLiveDataChanged return false from then on.
     */
    @Override
    public void dispose() {
        super.dispose();
        mInstance = null;
        if (mRegisterTableUri != null) {
            mRegisterTableUri = null;
        }
        if (mNotificationTableUri != null) {
            mNotificationTableUri = null;
        }
        liveDataProducerList = null;
    }

    /**
     * Passing null archivePaths is what separates the all-modules forms from getModuleAsync and
     * getModuleSync with explicit paths.
     */
    public int getAllModulesAsync() {
        return getModuleAsync(null);
    }

    public ArrayList<RegisterTableEntity> getAllModulesSync() {
        return getModuleSync(null);
    }

    /**
     * A new proxy object is created on every call rather than cached.
     */
    @Override
    public DatabaseActionCallBack getDatabaseActionCallBackProxy() {
        return new ProducerDatabaseActionCallBackProxy();
    }

    /**
     * Every override here only forwards to DatabaseCallback, so results are handled exactly as in
     * the base callback. Each method is the point where producer-specific handling for one result
     * type can be added.
     */
    public class ProducerDatabaseActionCallBackProxy extends DatabaseCallback {
        @Override
        public void onDeleteNotificationDone(int requestType, int result, @NonNull String tag,
                                             @NonNull String action, @Nullable String fetchId, int deletedRows) {
            super.onDeleteNotificationDone(requestType, result, tag, action, fetchId, deletedRows);
        }

        @Override
        public void onGetModulesDone(int requestType, int result, int resultCode,
                                     @NonNull String path, @Nullable String archivePaths, ArrayList<RegisterTableEntity> entityList) {
            super.onGetModulesDone(requestType, result, resultCode, path, archivePaths, entityList);
        }

        @Override
        public void onGetNotificationsDone(int requestType, int result, @NonNull String tag,
                                           @NonNull String action, @Nullable String fetchId, ArrayList<NotificationTableEntity> entityList) {
            super.onGetNotificationsDone(requestType, result, tag, action, fetchId, entityList);
        }

        @Override
        public void onInsertNotificationDone(int requestType, int result, @NonNull String tag,
                                             @NonNull String action, @NonNull String fetchId, Uri uri) {
            super.onInsertNotificationDone(requestType, result, tag, action, fetchId, uri);
        }

        @Override
        public void onRegisterModuleDone(int requestType, int result, int resultCode,
                                         @NonNull String path, @Nullable String archivePaths, Uri uri) {
            super.onRegisterModuleDone(requestType, result, resultCode, path, archivePaths, uri);
        }

        @Override
        public void onUnregisterModuleDone(int requestType, int result, int statusCode,
                                           @NonNull String path, @Nullable String archivePaths, int effectRows) {
            super.onUnregisterModuleDone(requestType, result, statusCode, path, archivePaths, effectRows);
        }

        @Override
        public void onUpdateModuleDone(int requestType, int result, int statusCode,
                                       @NonNull String path, @Nullable String archivePaths, int effectRows) {
            super.onUpdateModuleDone(requestType, result, statusCode, path, archivePaths, effectRows);
        }

        @Override
        public void onUpdateNotificationDone(int requestType, int result, @NonNull String tag,
                                             @NonNull String action, @Nullable String fetchId, int effectRows) {
            super.onUpdateNotificationDone(requestType, result, tag, action, fetchId, effectRows);
        }
    }

    /**
     * Returns a snapshot copied under the lock, so changing the returned array does not change the
     * registrations.
     */
    public LiveDataProducer[] getLiveDataProducers() {
        synchronized (liveDataProducerList) {
            return liveDataProducerList.toArray(new LiveDataProducer[liveDataProducerList.size()]);
        }
    }

    /**
     * Module queries always read this package's registration table with request code 5001 and the
     * false flag; archivePaths is the only caller-controlled argument.
     */
    public int getModuleAsync(@Nullable String archivePaths) {
        return getModuleAsync(mRegisterTableUri, 5001, mPkgName, archivePaths, false);
    }

    public ArrayList<RegisterTableEntity> getModuleSync(@Nullable String archivePaths) {
        return getModuleSync(mRegisterTableUri, 5001, mPkgName, archivePaths, false);
    }

    /**
     * isForce fills the same argument slot that getNotificationAction(String, String, boolean)
     * fills with localOnly.
     */
    public NotificationTableQueryAction getNotificationAction(@NonNull Uri uri, @Nullable String tag,
                                                              @Nullable String action, boolean isForce) {
        return super.getNotificationAction(uri, 6001, mDatabaseActionCallBack, mPkgName, tag, action, isForce);
    }

    /**
     * The query window starts at the current clock time with a dead time of -1L, and action is
     * left null.
     */
    public int getNotificationAsync(@Nullable String tag) {
        return getNotificationAsync(mNotificationTableUri, 6001, mPkgName, tag, null, System.currentTimeMillis(), -1L, null, null, true);
    }

    /**
     * Same clock-based start and -1L dead time as getNotificationAsync(String). In this sync
     * signature the true flag comes before the time arguments, while in the async form it comes
     * last.
     */
    public ArrayList<NotificationTableEntity> getNotificationSync(@Nullable String tag) {
        return getNotificationSync(mNotificationTableUri, 6001, mPkgName, tag, null, true, System.currentTimeMillis(), -1L, null, null);
    }

    public ProduceExceptionHandler getProduceExceptionHandler() {
        return mProduceExceptionHandler;
    }

    /**
     * Always targets this package's registration table; only path and localOnly come from the
     * caller.
     */
    public RegisterTableQueryAction getRegisterAction(@Nullable String path, boolean localOnly) {
        return super.getRegisterAction(mRegisterTableUri, 5001, mDatabaseActionCallBack, mPkgName, path, localOnly);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Defaults expireTime to 1 and delegates to the four-argument form.
     */
    public Uri insertLiveDataNotificationSync(Long fetchId, @NonNull String path, InsertNotificationInterceptor interceptor) {
        return insertLiveDataNotificationSync(fetchId, path, interceptor, 1);
    }

    /**
     * Defaults are null update columns, priority -1, expire -2L and a final flag of 1.
     * insertNotificationAsync(tag, action, fetchId) and insertNotificationSync(inTag, action,
     * fetchId) use the same values.
     */
    public NotificationTableInsertAction insertNotificationAction(@NonNull String tag, @NonNull String action, @NonNull String fetchId) {
        return super.insertNotificationAction(mNotificationTableUri, 2001, mDatabaseActionCallBack, mPkgName,
                tag, action, fetchId, null, -1, -2L, 1);
    }

    public int insertNotificationAsync(@NonNull String tag, @NonNull String action, @NonNull String fetchId) {
        return insertNotificationAsync(mNotificationTableUri, 2001, mPkgName,
                tag, action, fetchId, null, -1, -2L, 1);
    }

    public Uri insertNotificationSync(@NonNull String tag, @NonNull String path, InsertNotificationInterceptor interceptor) {
        return insertNotificationSync(tag, path, interceptor, 1);
    }

    /**
     * liveData must be an InternalLiveData because dispatcherLiveData casts it. Throws
     * NullPointerException when no schema matches tag.
     */
    public boolean insertOrUpdateLiveData(String tag, int action, LiveData liveData) {
        return dispatcherLiveData(false, tag, action, liveData);
    }

    public RegisterTableInsertAction insertRegisterAction(@NonNull String path, @Nullable String fetchId,
                                                          int priority, int expireTime) {
        return super.insertRegisterAction(mRegisterTableUri, 1001, mDatabaseActionCallBack, path, fetchId, priority, expireTime);
    }

    public NuwaJsonContent.Builder newNuwaJsonBuilder() {
        return NuwaJsonContent.newBuilder();
    }

    /**
     * Passing null is equivalent to an empty set, because the three-argument form replaces null
     * with new ContentValues.
     */
    public boolean notifyLiveDataChanged(String tag, int action) {
        return notifyLiveDataChanged(tag, action, null);
    }

    /**
     * Duplicates by equals are ignored, so registering the same producer twice leaves a single
     * entry.
     */
    public void registerLiveDataProducer(LiveDataProducer dataProducer) {
        synchronized (liveDataProducerList) {
            if (!liveDataProducerList.contains(dataProducer)) {
                liveDataProducerList.add(dataProducer);
            }
        }
    }

    /**
     * The encrypt flag is applied only when the producer is newly added; re-registering a producer
     * that is already listed keeps its earlier flag.
     */
    public void registerLiveDataProducerWithEncrypt(int encryptType, LiveDataProducer dataProducer) {
        synchronized (liveDataProducerList) {
            if (!liveDataProducerList.contains(dataProducer)) {
                dataProducer.setEncryptFlag(encryptType);
                liveDataProducerList.add(dataProducer);
            }
        }
    }

    /**
     * Each producer is added through registerLiveDataProducer, which takes the lock once per
     * producer, so other threads can observe a partly registered batch.
     */
    public void registerLiveDataProducers(LiveDataProducer... dataProducer) {
        for (LiveDataProducer producer : dataProducer) {
            registerLiveDataProducer(producer);
        }
    }

    /**
     * Returns -2 when the producer check fails or no paths are given. Each path is chained onto
     * one ActionProcessor by passing the previous one back in, so two paths yield a single
     * processor. That processor runs once on a background thread and its int result is returned.
     * The trailing 0 and 1 occupy the slots that registerModuleWithEncryptAsync fills with 0 and
     * encryptFlag.
     */
    public int registerModuleAsync(@Nullable String fetchId, @NonNull String... paths) {
        if (!checkProducerExistAndNotify(mPkgName)) {
            VipcLog.debug(TAG, "registerModuleAsync: invalid producer");
            return -2;
        }
        if (paths == null || paths.length == 0) {
            VipcLog.debug(TAG, "registerModuleAsync: invalid module paths");
            return -2;
        }
        // A non-empty fetchId starts a FetchTask before any module is registered; a null or empty
        // one skips it.
        if (!TextUtils.isEmpty(fetchId)) {
            FetchTask.create(mContext, fetchId).execute();
        }

        ActionProcessor actionProcessor = null;
        for (String path : paths) {
            actionProcessor = registerModule(mRegisterTableUri, 1001, mDatabaseActionCallBack,
                    path, fetchId, 0, 1, actionProcessor);
        }

        return actionProcessor != null ? actionProcessor.executeOnBackgroundThread() : -2;
    }

    /**
     * Same validation, fetch and chaining as registerModuleAsync, but with no callback and run on
     * the calling thread. Returns null instead of -2 on invalid input; otherwise returns the
     * processor's result cast to a list of URIs.
     */
    public ArrayList<Uri> registerModuleSync(@Nullable String fetchId, @NonNull String... paths) {
        if (!checkProducerExistAndNotify(mPkgName)) {
            VipcLog.debug(TAG, "registerModuleSync: invalid producer");
            return null;
        }
        if (paths == null || paths.length == 0) {
            VipcLog.debug(TAG, "registerModuleSync: invalid module paths");
            return null;
        }
        if (!TextUtils.isEmpty(fetchId)) {
            FetchTask.create(mContext, fetchId).execute();
        }

        ActionProcessor actionProcessor = null;
        for (String path : paths) {
            actionProcessor = registerModule(mRegisterTableUri, 1001, null,
                    path, fetchId, 0, 1, actionProcessor);
        }

        return actionProcessor != null ? (ArrayList<Uri>) actionProcessor.executeOnCurrentThread() : null;
    }

    /**
     * The tag parameter is used as the fetch id, both for the FetchTask and for every registered
     * path. encryptFlag replaces the 1 that registerModuleAsync passes.
     */
    public int registerModuleWithEncryptAsync(@Nullable String tag, int encryptFlag, @NonNull String... paths) {
        if (!checkProducerExistAndNotify(mPkgName)) {
            VipcLog.debug(TAG, "registerModuleAsync: invalid producer");
            return -2;
        }
        if (paths == null || paths.length == 0) {
            VipcLog.debug(TAG, "registerModuleAsync: invalid module paths");
            return -2;
        }
        if (!TextUtils.isEmpty(tag)) {
            FetchTask.create(mContext, tag).execute();
        }

        ActionProcessor actionProcessor = null;
        for (String path : paths) {
            actionProcessor = registerModule(mRegisterTableUri, 1001, mDatabaseActionCallBack,
                    path, tag, 0, encryptFlag, actionProcessor);
        }

        return actionProcessor != null ? actionProcessor.executeOnBackgroundThread() : -2;
    }

    public void setProduceExceptionHandler(ProduceExceptionHandler ProduceExceptionHandler) {
        this.mProduceExceptionHandler = ProduceExceptionHandler;
    }

    /**
     * Removes by equals; removing a producer that was never registered changes nothing.
     */
    public void unRegisterLiveDataProducer(LiveDataProducer dataProducer) {
        synchronized (liveDataProducerList) {
            liveDataProducerList.remove(dataProducer);
        }
    }

    /**
     * A null archivePaths is what the all-modules unregister forms pass, with request code 7001
     * and the false flag.
     */
    public int unregisterAllModulesAsync() {
        return unregisterModuleAsync(null);
    }

    public int unregisterAllModulesSync() {
        return unregisterModuleSync(null);
    }

    public int unregisterModuleAsync(@Nullable String archivePaths) {
        return unregisterModuleAsync(mRegisterTableUri, 7001, archivePaths, false);
    }

    public int unregisterModuleSync(@Nullable String archivePaths) {
        return unregisterModuleSync(mRegisterTableUri, 7001, archivePaths, false);
    }

    /**
     * Example: fetchId 7 yields the notification table URI with an extra path segment 7 and the
     * query arg_livedata_action=true. The tag passed on is an empty string.
     */
    public int updateLiveDataNotificationSync(long fetchId, @NonNull String path, UpdateNotificationInterceptor interceptor) {
        Uri uri = mNotificationTableUri.buildUpon().appendPath("" + fetchId).appendQueryParameter("arg_livedata_action", "true").build();
        return updateNotificationSync(uri, 4001, mPkgName, "", path, interceptor);
    }

    /**
     * A null or empty layout path returns -2 here but -1 from updateModuleSync, so each caller
     * must compare against its own method's failure value. archivePath is not checked.
     */
    public int updateModuleAsync(@NonNull String archivePath, @NonNull String nuwaLayoutPath) {
        if (TextUtils.isEmpty(nuwaLayoutPath)) {
            VipcLog.debug(TAG, "updateModuleAsync: invalid nuwa layout path");
            return -2;
        }
        return updateModuleAsync(mRegisterTableUri, 3001, archivePath, nuwaLayoutPath, 0);
    }

    public int updateModuleSync(@NonNull String archivePath, @NonNull String nuwaLayoutPath) {
        if (TextUtils.isEmpty(nuwaLayoutPath)) {
            VipcLog.debug(TAG, "updateModuleSync: invalid nuwa layout path");
            return -1;
        }
        return updateModuleSync(mRegisterTableUri, 3001, archivePath, nuwaLayoutPath, 0);
    }

    /**
     * Builds, but does not run, an update action for a caller-supplied URI, using this manager's
     * callback and package.
     */
    public NotificationTableUpdateAction updateNotificationAction(
            @NonNull Uri uri, @NonNull String tag, @NonNull String action) {
        return super.updateNotificationAction(uri, 4001, mDatabaseActionCallBack, mPkgName, tag, action);
    }

    /**
     * fetchId travels as a string, with null update columns, priority -1 and expire -1L.
     */
    public int updateNotificationAsync(@NonNull Uri uri, @NonNull String tag, @NonNull String action, String fetchId) {
        return updateNotificationAsync(uri, 4001, mPkgName, tag, action, fetchId, null, -1, -1L);
    }

    public int updateNotificationSync(@NonNull Uri uri, @NonNull String tag, @NonNull String action, String fetchId) {
        return updateNotificationSync(uri, 4001, mPkgName, tag, action, fetchId, null, -1, -1L);
    }

    public RegisterTableUpdateAction updateRegisterAction(@NonNull Uri uri, @NonNull String path) {
        return super.updateRegisterAction(uri, 3001, mDatabaseActionCallBack, path);
    }

    /**
     * fetchId occupies the slot that deleteNotificationAsync(inTag, action) fills with the tag,
     * and the action is null.
     */
    public int deleteAllNotificationsAsync(@Nullable String fetchId) {
        return deleteNotificationAsync(mNotificationTableUri, 8001, mPkgName, fetchId, null, false, -1);
    }

    public int deleteAllNotificationsSync(@Nullable String fetchId) {
        return deleteNotificationSync(mNotificationTableUri, 8001, mPkgName, fetchId, null, false, -1);
    }

    /**
     * Expired-notification deletes use request code 8002, unlike the 8001 shared by the other
     * notification deletes.
     */
    public int deleteExpiredNotificationAsync(@Nullable String fetchId) {
        return deleteExpiredNotificationAsync(mNotificationTableUri, 8002, mPkgName, fetchId, false);
    }

    public int deleteExpiredNotificationSync(@Nullable String fetchId) {
        return deleteExpiredNotificationSync(mNotificationTableUri, 8002, mPkgName, fetchId, false);
    }

    /**
     * forceDeleteAll fills the slot that the Uri-based deleteNotificationAction fills with
     * isForce.
     */
    public NotificationTableDeleteAction deleteNotificationAction(@Nullable String inTag, @Nullable String action,
                                                                  boolean forceDeleteAll) {
        return super.deleteNotificationAction(mNotificationTableUri, 8001, mDatabaseActionCallBack, mPkgName, inTag, action, forceDeleteAll);
    }

    /**
     * The tag/action deletes, sync and async, both pass false and -1 after the action.
     */
    public int deleteNotificationAsync(@Nullable String inTag, @Nullable String action) {
        return deleteNotificationAsync(mNotificationTableUri, 8001, mPkgName, inTag, action, false, -1);
    }

    public int deleteNotificationSync(@Nullable String inTag, @Nullable String action) {
        return deleteNotificationSync(mNotificationTableUri, 8001, mPkgName, inTag, action, false, -1);
    }

    /**
     * The fetch id here and the path in the Uri-based deleteRegisterAction are forwarded in the
     * same argument slot.
     */
    public RegisterTableDeleteAction deleteRegisterAction(@Nullable String fetchId, boolean forceDeleteAll) {
        return super.deleteRegisterAction(mRegisterTableUri, 7001, mDatabaseActionCallBack, fetchId, forceDeleteAll);
    }

    public NotificationTableQueryAction getNotificationAction(@Nullable String tag, @Nullable String action,
                                                              boolean localOnly) {
        return super.getNotificationAction(mNotificationTableUri, 6001, mDatabaseActionCallBack, mPkgName, tag, action, localOnly);
    }

    /**
     * The query window starts at the current clock time, as in getNotificationAsync(String).
     */
    public int getNotificationAsync(@Nullable String inTag, @Nullable String action) {
        return getNotificationAsync(mNotificationTableUri, 6001, mPkgName, inTag, action, System.currentTimeMillis(), -1L, null, null, true);
    }

    /**
     * Passes -2L as the effective time rather than the current clock time that
     * getNotificationSync(String) uses.
     */
    public ArrayList<NotificationTableEntity> getNotificationSync(@Nullable String inTag, @Nullable String action) {
        return getNotificationSync(mNotificationTableUri, 6001, mPkgName, inTag, action, true, -2L, -1L, null, null);
    }

    /**
     * Marks the insert as a LiveData action through the arg_livedata_action query parameter and
     * runs it on the calling thread.
     */
    public Uri insertLiveDataNotificationSync(Long fetchId, @NonNull String path, InsertNotificationInterceptor interceptor,
                                              int expireTime) {
        Uri uri = mNotificationTableUri.buildUpon().appendQueryParameter("arg_livedata_action", "true").build();

        // Example: fetchId 42 appends fetchId=42. A null or negative id such as -1 adds no fetchId
        // parameter, so the insert carries none.
        if (fetchId != null && fetchId >= 0) {
            uri = uri.buildUpon().appendQueryParameter("fetchId", fetchId.toString()).build();
        }

        // The callback is null because the result is read directly from executeOnCurrentThread;
        // the tag is an empty string.
        ActionProcessor actionProcessor = insertNotification(uri, 2001, null, mPkgName, "", path, interceptor, null, expireTime);
        if (actionProcessor != null) {
            ArrayList<Uri> uris = (ArrayList<Uri>) actionProcessor.executeOnCurrentThread();
            VipcLog.debug(getTag(), "insertNotificationSync: uris=" + uris);
            // Only the first URI is returned. Null comes back when no processor was built or the
            // insert produced no URIs.
            if (uris != null && uris.size() > 0) {
                return uris.get(0);
            }
        }
        return null;
    }

    /**
     * An int fourth argument selects this overload, and a long one selects
     * insertNotificationAction(inTag, action, fetchId, long) further down. The literal's type
     * therefore decides which base arguments the value reaches.
     */
    public NotificationTableInsertAction insertNotificationAction(@NonNull String inTag,
                                                                  @NonNull String action, @NonNull String fetchId, int expireTime) {
        return super.insertNotificationAction(mNotificationTableUri, 2001, mDatabaseActionCallBack, mPkgName,
                inTag, action, fetchId, null, -1, -2L, expireTime);
    }

    /**
     * As with insertNotificationAction, an int fourth argument binds here and a long one binds to
     * the long expireTime overload.
     */
    public int insertNotificationAsync(@NonNull String inTag, @NonNull String action,
                                       @NonNull String fetchId, int expireTime) {
        return insertNotificationAsync(mNotificationTableUri, 2001, mPkgName,
                inTag, action, fetchId, null, -1, -2L, expireTime);
    }

    /**
     * Runs the insert synchronously with no callback and returns the first resulting URI, or null.
     */
    public Uri insertNotificationSync(@NonNull String inTag, @NonNull String path, InsertNotificationInterceptor interceptor,
                                      int expireTime) {
        ActionProcessor actionProcessor = insertNotification(mNotificationTableUri,
                2001, null, mPkgName, inTag, path, interceptor, null, expireTime);
        if (actionProcessor != null) {
            ArrayList<Uri> uris = (ArrayList<Uri>) actionProcessor.executeOnCurrentThread();
            VipcLog.debug(getTag(), "insertNotificationSync: uris=" + uris);
            if (uris != null && uris.size() > 0) {
                return uris.get(0);
            }
        }
        return null;
    }

    /**
     * Refreshes the first producer whose schema equals tag with the given values, passing the
     * producer itself instead of a FixedLiveDataProducer wrapper. Unlike dispatcherLiveData it
     * returns false when no schema matches instead of throwing. It also returns false after
     * dispose or when there is no context.
     */
    public boolean notifyLiveDataChanged(String tag, int action, ContentValues values) {
        Context context = mContext;
        List<LiveDataProducer> liveDataProducerList = this.liveDataProducerList;

        if (liveDataProducerList != null && context != null) {
            LiveDataProducer[] array;
            synchronized (liveDataProducerList) {
                array = liveDataProducerList.toArray(new LiveDataProducer[liveDataProducerList.size()]);
            }

            boolean match = false;
            // Null values become an empty ContentValues, so refreshLiveData never receives null
            // from this method.
            if (values == null) {
                values = new ContentValues();
            }
            for (LiveDataProducer producer : array) {
                if (TextUtils.equals(tag, producer.getSchema())) {
                    LiveDataManager.getInstance().refreshLiveData(context, producer, action, values);
                    match = true;
                    break;
                }
            }
            return match;
        }
        return false;
    }

    public NotificationTableUpdateAction updateNotificationAction(
            @NonNull String tag, @NonNull String action) {
        return super.updateNotificationAction(mNotificationTableUri, 4001, mDatabaseActionCallBack, mPkgName, tag, action);
    }

    /**
     * The long fetchId is forwarded as the final argument, after a null fetch-id string, null
     * columns and priority -1.
     */
    public int updateNotificationAsync(@NonNull String tag, @NonNull String action, long fetchId) {
        return updateNotificationAsync(mNotificationTableUri, 4001, mPkgName, tag, action, null, null, -1, fetchId);
    }

    public int updateNotificationSync(@NonNull String tag, @NonNull String action, long fetchId) {
        return updateNotificationSync(mNotificationTableUri, 4001, mPkgName, tag, action, null, null, -1, fetchId);
    }

    public RegisterTableUpdateAction updateRegisterAction(@NonNull String archivePath) {
        return super.updateRegisterAction(mRegisterTableUri, 3001, mDatabaseActionCallBack, archivePath);
    }

    /**
     * effectiveTime and deadTime come from the caller instead of the clock and -1L defaults; the
     * true flag is kept.
     */
    public ArrayList<NotificationTableEntity> getNotificationSync(@Nullable String inTag, @Nullable String action,
                                                                  long effectiveTime, long deadTime) {
        return getNotificationSync(mNotificationTableUri, 6001, mPkgName, inTag, action, true, effectiveTime, deadTime, null, null);
    }

    public int getNotificationAsync(@Nullable String inTag, @Nullable String action, long effectiveTime,
                                    long deadTime) {
        return getNotificationAsync(mNotificationTableUri, 6001, mPkgName, inTag, action, effectiveTime, deadTime, null, null, true);
    }

    /**
     * Priority and expireTime come from the caller, with null update columns and a final flag of
     * 1.
     */
    public Uri insertNotificationSync(@NonNull String inTag, @NonNull String path, @NonNull String fetchId,
                                      int priority, long expireTime) {
        return insertNotificationSync(mNotificationTableUri, 2001, mPkgName, inTag, path, fetchId, null, priority, expireTime, 1);
    }

    public NotificationTableInsertAction insertNotificationAction(@NonNull String inTag,
                                                                  @NonNull String action, @NonNull String fetchId, int priority, long expireTime) {
        return super.insertNotificationAction(mNotificationTableUri, 2001, mDatabaseActionCallBack, mPkgName,
                inTag, action, fetchId, null, priority, expireTime, 1);
    }

    /**
     * Priority and expireTime come from the caller; update columns stay null and the final flag is
     * 1.
     */
    public int insertNotificationAsync(@NonNull String inTag, @NonNull String action,
                                       @NonNull String fetchId, int priority, long expireTime) {
        return insertNotificationAsync(mNotificationTableUri, 2001, mPkgName,
                inTag, action, fetchId, null, priority, expireTime, 1);
    }

    /**
     * Uses the same defaults as insertNotificationAction(tag, action, fetchId): null columns, -1,
     * -2L and 1.
     */
    public Uri insertNotificationSync(@NonNull String inTag, @NonNull String action, @NonNull String fetchId) {
        return insertNotificationSync(mNotificationTableUri, 2001, mPkgName, inTag, action, fetchId, null, -1, -2L, 1);
    }

    public int updateNotificationAsync(@NonNull String inTag, @NonNull String action, String fetchId) {
        return updateNotificationAsync(mNotificationTableUri, 4001, mPkgName, inTag, action, fetchId, null, -1, -1L);
    }

    public int updateNotificationSync(@NonNull String inTag, @NonNull String action, String fetchId) {
        return updateNotificationSync(mNotificationTableUri, 4001, mPkgName, inTag, action, fetchId, null, -1, -1L);
    }

    /**
     * updateColumn, priority and expireTime reach the base unchanged. The String-only overloads
     * fill them with null, -1 and -1L.
     */
    public int updateNotificationSync(@NonNull String inTag, @NonNull String action, String fetchId,
                                      String updateColumn, int priority, long expireTime) {
        return updateNotificationSync(mNotificationTableUri, 4001, mPkgName, inTag, action, fetchId, updateColumn, priority, expireTime);
    }

    public int updateNotificationAsync(@NonNull String inTag, @NonNull String action, String fetchId,
                                       String updateColumn, int priority, long expireTime) {
        return updateNotificationAsync(mNotificationTableUri, 4001, mPkgName, inTag, action, fetchId, updateColumn, priority, expireTime);
    }

    // The last argument is ignored; the query is never limited to local data.
    public int getNotificationAsync(@Nullable String inTag, @Nullable String action, long effectiveTime,
                                    long deadTime, @Nullable String processName, @Nullable String fetchIds, boolean localOnly) {
        // processName and fetchIds pass through unchanged, and the time window comes from the
        // caller rather than the clock.
        return getNotificationAsync(mNotificationTableUri, 6001, mPkgName, inTag, action, effectiveTime, deadTime, processName, fetchIds, false);
    }

    // The last argument is ignored; the query is never limited to local data.
    public ArrayList<NotificationTableEntity> getNotificationSync(@Nullable String inTag, @Nullable String action,
                                                                  long effectiveTime, long deadTime, @Nullable String processNames, @Nullable String fetchIds,
                                                                  boolean localOnly) {
        // processNames and fetchIds pass through unchanged, and the boolean false sits where the
        // other sync queries pass true.
        return getNotificationSync(mNotificationTableUri, 6001, mPkgName, inTag, action, false, effectiveTime, deadTime, processNames, fetchIds);
    }

    /**
     * Exposes priority, expire time and encrypt flag together, with null update columns.
     */
    public NotificationTableInsertAction insertNotificationAction(@NonNull String inTag, @NonNull String action,
                                                                  @NonNull String fetchId, int priority, long expireTime, int encryptFlag) {
        return super.insertNotificationAction(mNotificationTableUri, 2001, mDatabaseActionCallBack, mPkgName,
                inTag, action, fetchId, null, priority, expireTime, encryptFlag);
    }

    public int insertNotificationAsync(@NonNull String inTag, @NonNull String action,
                                       @NonNull String fetchId, int priority, long expireTime, int encryptFlag) {
        return insertNotificationAsync(mNotificationTableUri, 2001, mPkgName,
                inTag, action, fetchId, null, priority, expireTime, encryptFlag);
    }

    /**
     * A fourth int argument binds to this encryptFlag overload, while a long binds to
     * insertNotificationSync(inTag, action, fetchId, long). For example, passing 2 sets the
     * encrypt flag, while passing 2L sets the expire time with flag 1.
     */
    public Uri insertNotificationSync(@NonNull String inTag, @NonNull String action, @NonNull String fetchId,
                                      int encryptFlag) {
        return insertNotificationSync(mNotificationTableUri, 2001, mPkgName, inTag, action, fetchId, null, -1, -2L, encryptFlag);
    }

    /**
     * With a long expireTime, the priority defaults to -1 and the final flag to 1.
     */
    public NotificationTableInsertAction insertNotificationAction(@NonNull String inTag, @NonNull String action,
                                                                  @NonNull String fetchId, long expireTime) {
        return super.insertNotificationAction(mNotificationTableUri, 2001, mDatabaseActionCallBack, mPkgName,
                inTag, action, fetchId, null, -1, expireTime, 1);
    }

    public int insertNotificationAsync(@NonNull String inTag, @NonNull String action,
                                       @NonNull String fetchId, long expireTime) {
        return insertNotificationAsync(mNotificationTableUri, 2001, mPkgName,
                inTag, action, fetchId, null, -1, expireTime, 1);
    }

    /**
     * Takes a long expire time and an explicit encrypt flag; priority stays -1.
     */
    public NotificationTableInsertAction insertNotificationAction(@NonNull String inTag, @NonNull String action,
                                                                  @NonNull String fetchId, long expireTime, int encryptFlag) {
        return super.insertNotificationAction(mNotificationTableUri, 2001, mDatabaseActionCallBack, mPkgName,
                inTag, action, fetchId, null, -1, expireTime, encryptFlag);
    }

    public int insertNotificationAsync(@NonNull String inTag, @NonNull String action,
                                       @NonNull String fetchId, long expireTime, int encryptFlag) {
        return insertNotificationAsync(mNotificationTableUri, 2001, mPkgName,
                inTag, action, fetchId, null, -1, expireTime, encryptFlag);
    }

    public Uri insertNotificationSync(@NonNull String inTag, @NonNull String action, @NonNull String fetchId,
                                      int priority, long expireTime, int encryptFlag) {
        return insertNotificationSync(mNotificationTableUri, 2001, mPkgName, inTag, action, fetchId, null, priority, expireTime, encryptFlag);
    }

    /**
     * updateColumns is forwarded as given; null is what the shorter overloads pass in its place.
     */
    public NotificationTableInsertAction insertNotificationAction(@NonNull String inTag, @NonNull String action,
                                                                  @NonNull String fetchId, @Nullable String updateColumns, int priority, long expireTime) {
        return super.insertNotificationAction(mNotificationTableUri, 2001, mDatabaseActionCallBack, mPkgName,
                inTag, action, fetchId, updateColumns, priority, expireTime, 1);
    }

    public int insertNotificationAsync(@NonNull String inTag, @NonNull String action,
                                       @NonNull String fetchId, @Nullable String updateColumns, int priority, long expireTime) {
        return insertNotificationAsync(mNotificationTableUri, 2001, mPkgName, inTag, action, fetchId, updateColumns, priority, expireTime, 1);
    }

    public Uri insertNotificationSync(@NonNull String inTag, @NonNull String action, @NonNull String fetchId,
                                      long expireTime) {
        return insertNotificationSync(mNotificationTableUri, 2001, mPkgName, inTag, action, fetchId, null, -1, expireTime, 1);
    }

    /**
     * Every insertNotificationAction overload reaches the same base call. After the URI, request
     * code 2001, callback and package, that call takes seven values: tag, action, fetch id, update
     * columns, priority, expire time and final flag. This overload lets the caller set all seven.
     */
    public NotificationTableInsertAction insertNotificationAction(@NonNull String inTag, @NonNull String action,
                                                                  @NonNull String fetchId, @Nullable String updateColumns, int priority, long expireTime,
                                                                  int encryptFlag) {
        return super.insertNotificationAction(mNotificationTableUri, 2001, mDatabaseActionCallBack, mPkgName,
                inTag, action, fetchId, updateColumns, priority, expireTime, encryptFlag);
    }

    /**
     * The async counterpart that exposes every insert argument; the shorter async overloads fill
     * the missing ones with null, -1, -2L or 1.
     */
    public int insertNotificationAsync(@NonNull String inTag, @NonNull String action,
                                       @NonNull String fetchId, @Nullable String updateColumns, int priority, long expireTime,
                                       int encryptFlag) {
        return insertNotificationAsync(mNotificationTableUri, 2001, mPkgName, inTag, action, fetchId, updateColumns, priority, expireTime, encryptFlag);
    }

    /**
     * Long expireTime plus an explicit encrypt flag, with priority -1 and null update columns.
     */
    public Uri insertNotificationSync(@NonNull String inTag, @NonNull String action, @NonNull String fetchId,
                                      long expireTime, int encryptFlag) {
        return insertNotificationSync(mNotificationTableUri, 2001, mPkgName, inTag, action, fetchId, null, -1, expireTime, encryptFlag);
    }

    /**
     * The final flag defaults to 1; everything else comes from the caller.
     */
    public Uri insertNotificationSync(@NonNull String inTag, @NonNull String action,
                                      @NonNull String fetchId, @Nullable String updateColumns, int priority, long expireTime) {
        return insertNotificationSync(mNotificationTableUri, 2001, mPkgName, inTag, action, fetchId, updateColumns, priority, expireTime, 1);
    }

    /**
     * The fully parameterized sync insert. The other Uri-returning fetch-id overloads reach the
     * same base method with defaults filled in.
     */
    public Uri insertNotificationSync(@NonNull String inTag, @NonNull String action,
                                      @NonNull String fetchId, @Nullable String updateColumns, int priority, long expireTime,
                                      int encryptFlag) {
        return insertNotificationSync(mNotificationTableUri, 2001, mPkgName, inTag, action, fetchId, updateColumns, priority, expireTime, encryptFlag);
    }
}
