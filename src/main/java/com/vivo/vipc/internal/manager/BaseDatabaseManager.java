/*
 * Builds, validates and runs database actions on a producer's content URI for the register table
 * and the notification table, and passes their results on to registered observers. Each operation
 * comes in three layers: an *Action method that validates the URI, the producer and the key
 * strings and creates the action; a chaining method that configures the action and links it after
 * an optional earlier ActionProcessor; and Async/Sync wrappers that run the chain in the
 * background or on the calling thread. Async runs report through a DatabaseCallback proxy whose
 * overrides call the dispatch* methods, and those methods walk mObservers under its monitor. A
 * work-thread handler carries producer-existence messages, and handling them also retires
 * per-package CheckProducerRunnable entries kept in a shared concurrent map. dispose detaches
 * observers, quits the internally created thread and clears the handlers.
 */
package com.vivo.vipc.internal.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.action.delete.NotificationTableDeleteAction;
import com.vivo.vipc.common.database.action.delete.RegisterTableDeleteAction;
import com.vivo.vipc.common.database.action.insert.NotificationTableInsertAction;
import com.vivo.vipc.common.database.action.insert.RegisterTableInsertAction;
import com.vivo.vipc.common.database.action.query.NotificationTableQueryAction;
import com.vivo.vipc.common.database.action.query.RegisterTableQueryAction;
import com.vivo.vipc.common.database.action.untils.NotificationEntityBuilderDelegate;
import com.vivo.vipc.common.database.action.untils.RegisterEntityBuilderDelegate;
import com.vivo.vipc.common.database.action.update.NotificationTableUpdateAction;
import com.vivo.vipc.common.database.action.update.RegisterTableUpdateAction;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.api.DatabaseActionCallBackBase;
import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;
import com.vivo.vipc.common.database.processor.ActionProcessor;
import com.vivo.vipc.common.utils.BuildInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import util2.CheckProducerRunnable;
import util2.ExponentialBackoff;
import util2.RecycledArgs;
import util2.VipcLog;

/**
 * AM is the concrete manager type and DAC the observer callback type held by ObserverRegistry. A
 * subclass must supply getTag. It can override handleMainThreadMessage, handleWorkThreadMessage or
 * getDatabaseActionCallBackProxy to change how messages are handled or where results go.
 */
public abstract class BaseDatabaseManager<AM extends BaseDatabaseManager, DAC extends DatabaseActionCallBack>
        extends ObserverRegistry<AM, DAC> {

    /**
     * These are separate numeric ranges for Message.what codes. The producer codes below, 10001
     * and 10002, fall between WORK_MSG_BASE (10000) and WORK_MSG_SUB_BASE (11000), so they sit in
     * the work-thread range.
     */
    protected static final int MAIN_MSG_BASE = 20000;
    protected static final int MAIN_MSG_SUB_BASE = 21000;
    protected static final int WORK_MSG_BASE = 10000;
    protected static final int WORK_MSG_SUB_BASE = 11000;

    /**
     * Sync variants return this when validation produced no action to run, so nothing was
     * executed. The Async variants return INVALID_TASK_ID (-2) in the same case, which lets a
     * caller tell the two kinds of wrapper apart.
     */
    public static final int INVALID_OPERATION_RESULT = -1;
    public static final int INVALID_TASK_ID = -2;

    /**
     * These are message codes posted to the work handler. handleWorkThreadMessage expects a
     * RecycledArgs with both of them and turns them into onProducerUnavailable and
     * onProducerAvailable observer calls.
     */
    public static final int PRODUCER_NONEXISTENT = 10001;
    public static final int PRODUCER_EXISTENT = 10002;

    /**
     * Holds the application context when getApplicationContext returns one, otherwise the context
     * passed in. dispose sets it to null.
     */
    protected Context mContext;
    /**
     * Passed unchanged as the type argument to every register-table action factory called in this
     * class.
     */
    protected int mType;
    /**
     * Resolved once in the constructor by BuildInfo.getPackageName, after the optional package
     * name has been handed to BuildInfo.setOverridePkgName.
     */
    protected String mPkgName;
    /**
     * Every Async wrapper passes this proxy, so background results reach the observers. Sync
     * wrappers pass null instead and take the result from the return value of
     * executeOnCurrentThread.
     */
    protected DatabaseActionCallBack mDatabaseActionCallBack;

    /**
     * Set by initWorkThreadHandler only when the constructor received no looper. dispose quits
     * this thread and leaves a caller-supplied looper running.
     */
    protected HandlerThread mWorkHandlerThread;
    protected Looper mWorkLooper;
    /**
     * The work handler delivers to handleWorkThreadMessage. The main-thread handler delivers to
     * handleMainThreadMessage, which by default handles nothing. dispose sets both to null, and
     * after that dispatchWorkMessage and dispatchMainThreadMessage post nothing and return false.
     */
    protected Handler mWorkHandler;
    protected Handler mMainThreadHandler;

    /**
     * Maps a producer package name to one CheckProducerRunnable. Caller threads write it through
     * startCheckProducersExist and stopCheckProducersExist, and the work thread writes it in
     * handleWorkThreadMessage, hence the ConcurrentHashMap.
     */
    private Map<String, CheckProducerRunnable> mCheckProducerRunnableMap;

    /**
     * A null context is logged and rejected with IllegalArgumentException. getTag() runs here, and
     * again inside the DatabaseCallback constructor, before any subclass constructor body has run,
     * so a subclass's getTag must not depend on the subclass's own fields.
     */
    public BaseDatabaseManager(@NonNull Context context, int type, @Nullable Looper workLooper,
                               @Nullable String packageName) {
        if (context == null) {
            final IllegalArgumentException exception =
                    new IllegalArgumentException("context is null, can't created manager");
            VipcLog.error(getTag(), "invalid context", exception);
            throw exception;
        }

        // If getApplicationContext returns null, the constructor keeps the context it was given
        // instead of failing.
        final Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            VipcLog.debug(getTag(), "init with application context");
            mContext = applicationContext;
        } else {
            VipcLog.debug(getTag(), "fallback to non-application context");
            mContext = context;
        }
        mType = type;
        // The proxy is created during construction, so Async calls made on a fully built manager
        // always receive a non-null callback.
        mDatabaseActionCallBack = getDatabaseActionCallBackProxy();
        // The looper must be stored before initWorkThreadHandler runs, because that method starts
        // its own HandlerThread only when this value is null.
        mWorkLooper = workLooper;
        initWorkThreadHandler();
        initMainThreadHandler();
        // The map is created after the handlers. startCheckProducersExist hands mWorkHandler to
        // each runnable it stores here.
        mCheckProducerRunnableMap = new ConcurrentHashMap<>();
        BuildInfo.setOverridePkgName(packageName);
        mPkgName = BuildInfo.getPackageName(mContext);
    }

    /**
     * Returns the result of the existence check unchanged. On a miss it also posts
     * PRODUCER_NONEXISTENT to the work thread, so the caller gets false at once and observers hear
     * about the missing producer later. Every *Action factory in this class calls one of these
     * overloads, so a rejected operation on a missing producer produces both a null return and an
     * observer callback.
     */
    public boolean checkProducerExistAndNotify(Uri uri) {
        boolean result = VipcDbConstants.checkProducerExist(mContext, uri);
        VipcLog.debug(getTag(), "checkProducerExistAndNotify: result=" + result);
        if (!result) {
            // report the missing producer to observers on the work thread
            final RecycledArgs recycledArgs = RecycledArgs.obtain();
            // Sets frame type 1001, reason INVALID_TASK_ID (-2) and error -1, which
            // handleWorkThreadMessage reads back as intArg1, intArg2 and intArg3. The frame type
            // is 1001 and not 1002, so the handler leaves mCheckProducerRunnableMap untouched for
            // these messages.
            recycledArgs.intArg1 = 1001;
            recycledArgs.intArg2 = INVALID_TASK_ID;
            recycledArgs.intArg3 = -1;
            // The package name is taken from the URI, so observers receive a package name rather
            // than the URI itself.
            recycledArgs.arg1 = VipcDbConstants.getProducerPkgNameFromUri(uri);
            // handleWorkThreadMessage recycles this RecycledArgs after it has read the fields.
            dispatchWorkMessage(PRODUCER_NONEXISTENT, recycledArgs);
        }
        return result;
    }

    /**
     * Works like the URI overload, but checks by package name and reports that name exactly as
     * given.
     */
    public boolean checkProducerExistAndNotify(String producerPkgName) {
        boolean result = VipcDbConstants.checkProducerExist(mContext, producerPkgName);
        VipcLog.debug(getTag(), "checkProducerExistAndNotify: result=" + result);
        if (!result) {
            // report the missing producer to observers on the work thread
            final RecycledArgs recycledArgs = RecycledArgs.obtain();
            recycledArgs.intArg1 = 1001;
            recycledArgs.intArg2 = INVALID_TASK_ID;
            recycledArgs.intArg3 = -1;
            recycledArgs.arg1 = producerPkgName;
            dispatchWorkMessage(PRODUCER_NONEXISTENT, recycledArgs);
        }
        return result;
    }

    /**
     * Chains a notification delete whose where clause has a maximum expired time of
     * System.currentTimeMillis(), after preActionProcessor. The timestamp is taken when the chain
     * is built, not when it runs, so a background run that starts later uses that earlier bound.
     * If validation fails, preActionProcessor is returned as it is and this step drops out of the
     * chain; with a null predecessor the result is null.
     */
    @Nullable
    public ActionProcessor deleteExpiredNotification(@NonNull Uri uri, int consumerType,
                                                     @Nullable DatabaseActionCallBack callBack,
                                                     @NonNull String srcModulePath,
                                                     @Nullable String pkgName,
                                                     boolean isPersist,
                                                     @Nullable ActionProcessor preActionProcessor) {
        ActionProcessor result = null;
        final NotificationTableDeleteAction notificationTableDeleteAction =
                deleteNotificationAction(uri, consumerType, callBack, srcModulePath, pkgName, null,
                        isPersist);
        if (notificationTableDeleteAction != null) {
            result = notificationTableDeleteAction.beginBuildExactlyWhere()
                    .setMaxExpiredTime(System.currentTimeMillis())
                    .endBuildExactlyWhere()
                    .after(preActionProcessor);
        } else {
            result = preActionProcessor;
        }
        return result;
    }

    /**
     * Runs the expired-notification delete in the background with the observer proxy. Returns the
     * task id from executeOnBackgroundThread, or INVALID_TASK_ID (-2) when validation left nothing
     * to schedule.
     */
    public int deleteExpiredNotificationAsync(@NonNull Uri uri, int consumerType,
                                              @NonNull String srcModulePath,
                                              @Nullable String pkgName,
                                              boolean isPersist) {
        int taskId = INVALID_TASK_ID;
        final ActionProcessor actionProcessor =
                deleteExpiredNotification(uri, consumerType, mDatabaseActionCallBack, srcModulePath,
                        pkgName, isPersist, null);
        if (actionProcessor != null) {
            taskId = actionProcessor.executeOnBackgroundThread();
        }
        return taskId;
    }

    /**
     * Runs on the calling thread with no callback and returns the processor result cast to int.
     * Returns INVALID_OPERATION_RESULT (-1) when validation failed. The cast throws
     * ClassCastException if the processor returns something other than an Integer.
     */
    public int deleteExpiredNotificationSync(@NonNull Uri uri, int consumerType,
                                             @NonNull String srcModulePath, @Nullable String pkgName,
                                             boolean isPersist) {
        int taskId = INVALID_OPERATION_RESULT;
        final ActionProcessor actionProcessor =
                deleteExpiredNotification(uri, consumerType, null, srcModulePath,
                        pkgName, isPersist, null);
        if (actionProcessor != null) {
            taskId = (int) actionProcessor.executeOnCurrentThread();
        }
        return taskId;
    }

    /**
     * Uses the same chaining rule as deleteExpiredNotification, but adds priority to the where
     * clause instead of an expiry bound. The rows are further selected by whatever srcModulePath,
     * notificationId and pkgName give the factory.
     */
    @Nullable
    public ActionProcessor deleteNotification(@NonNull Uri uri, int consumerType, @Nullable DatabaseActionCallBack callBack,
                                              @NonNull String srcModulePath, @Nullable String notificationId, @Nullable String pkgName,
                                              boolean isPersist,
                                              int priority,
                                              @Nullable ActionProcessor preActionProcessor) {
        ActionProcessor result = null;
        final NotificationTableDeleteAction notificationTableDeleteAction =
                deleteNotificationAction(uri, consumerType, callBack, srcModulePath, notificationId,
                        pkgName, isPersist);
        if (notificationTableDeleteAction != null) {
            result = notificationTableDeleteAction.beginBuildExactlyWhere()
                    .setPriority(priority)
                    .endBuildExactlyWhere()
                    .after(preActionProcessor);
        } else {
            result = preActionProcessor;
        }
        return result;
    }

    /**
     * Checks in this order: null URI, producer existence, empty srcModulePath. Because the
     * producer check comes second, an empty srcModulePath on a missing producer still posts
     * PRODUCER_NONEXISTENT before the method returns null. notificationId and pkgName may be null
     * and go to the factory unchecked.
     */
    public NotificationTableDeleteAction deleteNotificationAction(@NonNull Uri uri, int consumerType, @Nullable DatabaseActionCallBack callBack, @NonNull String srcModulePath, @Nullable String notificationId, @Nullable String pkgName, boolean isPersist) {
        NotificationTableDeleteAction result = null;
        if (uri == null) {
            VipcLog.debug(getTag(), "deleteNotificationAction: invalid uri");
            return null;
        }
        if (!checkProducerExistAndNotify(uri)) {
            VipcLog.debug(getTag(), "deleteNotificationAction: invalid producer");
            return null;
        }
        if (TextUtils.isEmpty(srcModulePath)) {
            VipcLog.debug(getTag(), "deleteNotificationAction: invalid producer pkg name");
            return null;
        }
        result = NotificationTableDeleteAction.create(mContext, uri, consumerType, callBack, srcModulePath, notificationId, pkgName, isPersist);
        return result;
    }

    /**
     * Background variant with the observer proxy. Returns the task id, or INVALID_TASK_ID (-2) if
     * no action was built.
     */
    public int deleteNotificationAsync(@NonNull Uri uri, int consumerType, @NonNull String srcModulePath, @Nullable String notificationId, @Nullable String pkgName, boolean isPersist, int priority) {
        int taskId = INVALID_TASK_ID;
        final ActionProcessor actionProcessor =
                deleteNotification(uri, consumerType, mDatabaseActionCallBack, srcModulePath, notificationId,
                        pkgName, isPersist, priority, null);
        if (actionProcessor != null) {
            taskId = actionProcessor.executeOnBackgroundThread();
        }
        return taskId;
    }

    /**
     * Calling-thread variant with no callback. Returns the processor's int result, or
     * INVALID_OPERATION_RESULT (-1) if no action was built.
     */
    public int deleteNotificationSync(@NonNull Uri uri, int consumerType,
                                      @NonNull String srcModulePath, @Nullable String notificationId,
                                      @Nullable String pkgName, boolean isPersist,
                                      int priority) {
        int count = INVALID_OPERATION_RESULT;
        final ActionProcessor actionProcessor =
                deleteNotification(uri, consumerType, null, srcModulePath, notificationId,
                        pkgName, isPersist, priority, null);
        if (actionProcessor != null) {
            count = (int) actionProcessor.executeOnCurrentThread();
        }
        return count;
    }

    /**
     * Checks only the URI and the producer, so a null or empty srcModulePath is passed straight to
     * the factory, unlike the notification factories. mType is passed as the register type.
     */
    public RegisterTableDeleteAction deleteRegisterAction(@NonNull Uri uri, int consumerType, @Nullable DatabaseActionCallBack callBack, @Nullable String srcModulePath, boolean isPersist) {
        RegisterTableDeleteAction result = null;
        if (uri == null) {
            VipcLog.debug(getTag(), "deleteRegisterAction: invalid uri");
            return null;
        }
        if (!checkProducerExistAndNotify(uri)) {
            VipcLog.debug(getTag(), "deleteRegisterAction: invalid producer");
            return null;
        }
        result = RegisterTableDeleteAction.create(mContext, uri, consumerType, callBack,  mType,
                srcModulePath, isPersist);
        return result;
    }

    /**
     * Calls every non-null observer while holding the mObservers monitor. The observers run on
     * whichever thread calls this method; for Async operations that is the thread that invokes
     * DatabaseCallback.
     */
    public void dispatchDatabaseError(int consumerType, int database, Exception exception, Error error) {
        synchronized (mObservers) {
            for (DAC observer : mObservers) {
                if (observer != null) {
                    observer.onDatabaseError(consumerType, database, exception, error);
                }
            }
        }
    }

    /**
     * Called by DatabaseCallback.onDeleteNotificationDone. It passes count and the identifying
     * strings on to each non-null observer unchanged.
     */
    public void dispatchDeleteNotificationDone(int consumerType, int database,
                                               String srcModulePath, String notificationId,
                                               String pkgName,
                                               int count) {
        synchronized (mObservers) {
            for (DAC observer : mObservers) {
                if (observer != null) {
                    observer.onDeleteNotificationDone(consumerType, database, srcModulePath,
                            notificationId, pkgName, count);
                }
            }
        }
    }

    /**
     * Passes the queried register rows to each observer as the same list instance. An observer
     * that changes the list changes it for the observers that come after it.
     */
    public void dispatchGetModulesDone(int consumerType, int providerType, int frameWorkType,
                                       @NonNull String srcModulePath, String pkgName,
                                       ArrayList<RegisterTableEntity> result) {
        synchronized (mObservers) {
            for (DAC observer : mObservers) {
                if (observer != null) {
                    observer.onGetModulesDone(consumerType, providerType, frameWorkType,
                            srcModulePath, pkgName, result);
                }
            }
        }
    }


    /**
     * Passes the queried notification rows to each observer as one shared list, in the order the
     * observers are stored.
     */
    public void dispatchGetNotificationsDone(int consumerType, int frameWorkType, String srcModulePath, String notificationId, String pkgName, ArrayList<NotificationTableEntity> result) {
        synchronized (mObservers) {
            for (DAC observer : mObservers) {
                if (observer != null) {
                    observer.onGetNotificationsDone(consumerType, frameWorkType, srcModulePath, notificationId, pkgName, result);
                }
            }
        }
    }

    /**
     * Passes on the URI from a completed insert. Observers are called under the same mObservers
     * monitor as the other dispatch methods.
     */
    public void dispatchInsertNotificationDone(int consumerType, int frameWorkType, String srcModulePath, String notificationId, String pkgName, Uri result) {
        synchronized (mObservers) {
            for (DAC observer : mObservers) {
                if (observer != null) {
                    observer.onInsertNotificationDone(consumerType, frameWorkType, srcModulePath, notificationId, pkgName, result);
                }
            }
        }
    }

    /**
     * Posts obj to the main looper and returns true. After dispose the handler is null, so the
     * message is only logged, nothing is posted, and false is returned.
     */
    public boolean dispatchMainThreadMessage(int what, Object obj) {
        boolean result = false;
        if (mMainThreadHandler != null) {
            VipcLog.debug(getTag(), "dispatchMainThreadMessage: what=" + what + "obj=" + obj);
            mMainThreadHandler.obtainMessage(what, obj).sendToTarget();
            result = true;
        } else {
            VipcLog.debug(getTag(), "dispatchMainThreadMessage: ignore what=" + what + "obj=" + obj);
        }
        return result;
    }

    /**
     * Reached in two ways: directly from DatabaseCallback on the callback's thread, and from
     * handleWorkThreadMessage on the work thread when a PRODUCER_EXISTENT message arrives.
     */
    public void dispatchProducerAvailable(int consumerType, String srcModulePath) {
        synchronized (mObservers) {
            for (DAC observer : mObservers) {
                if (observer != null) {
                    observer.onProducerAvailable(consumerType, srcModulePath);
                }
            }
        }
    }

    /**
     * Forwards error and reason in the order received, with observers called while the mObservers
     * monitor is held.
     */
    public void dispatchProducerUnavailable(int consumerType, int error, int reason,
                                            String srcModulePath) {
        synchronized (mObservers) {
            for (DAC observer : mObservers) {
                if (observer != null) {
                    observer.onProducerUnavailable(consumerType, error, reason, srcModulePath);
                }
            }
        }
    }


    /**
     * Reports a finished module registration together with the URI returned by the insert.
     */
    public void dispatchRegisterModuleDone(int consumerType, int database,
                                           int frameworkType,
                                           String srcModulePath,
                                           String typeModulePath, Uri result) {
        synchronized (mObservers) {
            for (DAC observer : mObservers) {
                if (observer != null) {
                    observer.onRegisterModuleDone(consumerType, database, frameworkType,
                            srcModulePath, typeModulePath, result);
                }
            }
        }
    }

    /**
     * Reports a finished unregistration, passing on the processor's int result.
     */
    public void dispatchUnregisterModuleDone(int consumerType, int database, int frameworkType,
                                             String srcModulePath, String typeModulePath,
                                             int unregisterResult) {
        synchronized (mObservers) {
            for (DAC observer : mObservers) {
                if (observer != null) {
                    observer.onUnregisterModuleDone(consumerType, database, frameworkType,
                            srcModulePath, typeModulePath, unregisterResult);
                }
            }
        }
    }

    /**
     * Reports a finished module update, passing on the processor's int result.
     */
    public void dispatchUpdateModuleDone(int consumerType, int database, int frameworkType, String srcModulePath, String typeModulePath, int updateResult) {
        synchronized (mObservers) {
            for (DAC observer : mObservers) {
                if (observer != null) {
                    observer.onUpdateModuleDone(consumerType, database, frameworkType, srcModulePath, typeModulePath, updateResult);
                }
            }
        }
    }

    /**
     * Reports a finished notification update, passing on the processor's int result.
     */
    public void dispatchUpdateNotificationDone(int consumerType, int frameWorkType, String srcModulePath, String notificationId, String pkgName, int updateResult) {
        synchronized (mObservers) {
            for (DAC observer : mObservers) {
                if (observer != null) {
                    observer.onUpdateNotificationDone(consumerType, frameWorkType, srcModulePath, notificationId, pkgName, updateResult);
                }
            }
        }
    }

    /**
     * Posts obj to the work looper, so handleWorkThreadMessage sees it in order with other work
     * messages. Returns false and posts nothing once dispose has cleared the handler.
     */
    public boolean dispatchWorkMessage(int what, Object obj) {
        boolean result = false;
        if (mWorkHandler != null) {
            VipcLog.debug(getTag(), "dispatchWorkMessage: what=" + what + "obj=" + obj);
            mWorkHandler.obtainMessage(what, obj).sendToTarget();
            result = true;
        } else {
            VipcLog.debug(getTag(), "dispatchWorkMessage: ignore what=" + what + "obj=" + obj);
        }
        return result;
    }

    /**
     * Observers are removed first, so any result that arrives afterwards reaches no observer.
     * quitSafely lets the messages that are already due run and drops the delayed ones. After this
     * call both dispatch*Message methods return false.
     */
    public void dispose() {
        VipcLog.debug(getTag(), "dispose");
        unregisterAllObservers();

        if (mContext != null) {
            mContext = null;
        }

        if (mWorkHandlerThread != null) {
            mWorkHandlerThread.quitSafely();
            mWorkHandlerThread = null;
        }

        if (mWorkHandler != null) {
            mWorkHandler = null;
        }

        if (mMainThreadHandler != null) {
            mMainThreadHandler = null;
        }
    }

    /**
     * Called from the constructor to fill mDatabaseActionCallBack, so an override runs before the
     * subclass's fields are set. Each call returns a new DatabaseCallback.
     */
    public DatabaseActionCallBack getDatabaseActionCallBackProxy() {
        return new DatabaseCallback();
    }

    /**
     * Chains a register-table query after preActionProcessor. The query is defined entirely by the
     * factory arguments, with no where-clause or entity changes. If validation fails,
     * preActionProcessor itself is returned.
     */
    @Nullable
    public ActionProcessor getModule(@NonNull Uri uri, int consumerType, @Nullable DatabaseActionCallBack callBack,
                                     @NonNull String providerModulePath, @Nullable String pkgName, boolean applyToHistory,
                                     @Nullable ActionProcessor preActionProcessor) {
        ActionProcessor result = null;
        final RegisterTableQueryAction registerTableQueryAction =
                getRegisterAction(uri, consumerType, callBack, providerModulePath, pkgName,
                        applyToHistory);
        if (registerTableQueryAction != null) {
            result = registerTableQueryAction.after(preActionProcessor);
        } else {
            result = preActionProcessor;
        }
        return result;
    }

    /**
     * Background query with the observer proxy, so the rows arrive through onGetModulesDone.
     * Returns the task id or INVALID_TASK_ID (-2).
     */
    public int getModuleAsync(@NonNull Uri uri, int consumerType,
                              @NonNull String providerModulePath, @Nullable String pkgName,
                              boolean applyToHistory) {
        int taskId = INVALID_TASK_ID;
        final ActionProcessor actionProcessor =
                getModule(uri, consumerType, mDatabaseActionCallBack, providerModulePath, pkgName,
                        applyToHistory, null);
        if (actionProcessor != null) {
            taskId = actionProcessor.executeOnBackgroundThread();
        }
        return taskId;
    }

    /**
     * Returns null both when validation fails and when the processor returns null, so the return
     * value alone does not show which one happened.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<RegisterTableEntity> getModuleSync(@NonNull Uri uri, int consumerType,
                                                        @NonNull String providerModulePath, @Nullable String pkgName,
                                                        boolean applyToHistory) {
        ArrayList<RegisterTableEntity> result = null;
        final ActionProcessor actionProcessor =
                getModule(uri, consumerType, null, providerModulePath, pkgName,
                        applyToHistory, null);
        if (actionProcessor != null) {
            result = (ArrayList<RegisterTableEntity>) actionProcessor.executeOnCurrentThread();
        }
        return result;
    }

    /**
     * Builds the where clause from the minimum and maximum expired times and always calls
     * setIncludePersistNotification(true), whatever isPersist is. It then sets limit and sortOrder
     * outside the where builder and chains the query after preActionProcessor. If validation
     * fails, preActionProcessor comes back unchanged.
     */
    @Nullable
    public ActionProcessor getNotification(@NonNull Uri uri, int consumerType, @Nullable DatabaseActionCallBack callBack,
                                           @NonNull String srcModulePath, @Nullable String notificationId, @Nullable String pkgName,
                                           boolean isPersist,
                                           long minExpiredTime,
                                           long maxExpiredTime,
                                           @Nullable String limit,
                                           @Nullable String sortOrder,
                                           @Nullable ActionProcessor preActionProcessor) {
        ActionProcessor result = null;
        final NotificationTableQueryAction notificationTableQueryAction =
                getNotificationAction(uri, consumerType, callBack, srcModulePath, notificationId,
                        pkgName, isPersist);
        if (notificationTableQueryAction != null) {
            result = ((NotificationTableQueryAction)
                    notificationTableQueryAction.beginBuildExactlyWhere()
                    .setMinExpiredTime(minExpiredTime)
                    .setMaxExpiredTime(maxExpiredTime)
                    .setIncludePersistNotification(true)
                    .endBuildExactlyWhere())
                    .setLimit(limit)
                    .setSortOrder(sortOrder)
                    .after(preActionProcessor);
        } else {
            result = preActionProcessor;
        }
        return result;
    }

    /**
     * Checks in the same order as deleteNotificationAction: URI, then producer, then
     * srcModulePath. A missing producer is therefore reported to observers even when srcModulePath
     * is empty.
     */
    public NotificationTableQueryAction getNotificationAction(@NonNull Uri uri, int consumerType, @Nullable DatabaseActionCallBack callBack, @NonNull String srcModulePath, @Nullable String notificationId, @Nullable String pkgName, boolean isPersist) {
        NotificationTableQueryAction result = null;
        if (uri == null) {
            VipcLog.debug(getTag(), "getNotificationAction: invalid uri");
            return null;
        }
        if (!checkProducerExistAndNotify(uri)) {
            VipcLog.debug(getTag(), "getNotificationAction: invalid producer");
            return null;
        }
        if (TextUtils.isEmpty(srcModulePath)) {
            VipcLog.debug(getTag(), "getNotificationAction: invalid producer pkg name");
            return null;
        }
        result = NotificationTableQueryAction.create(mContext, uri, consumerType, callBack,
                srcModulePath, notificationId, pkgName, isPersist);
        return result;
    }


    /**
     * isPersist comes last in this parameter list, but in getNotificationSync it comes before the
     * expiry bounds. Callers that switch between the two must reorder their arguments.
     */
    public int getNotificationAsync(@NonNull Uri uri, int consumerType,
                                    @NonNull String srcModulePath, @Nullable String notificationId,
                                    @Nullable String pkgName,
                                    long minExpiredTime, long maxExpiredTime,
                                    @Nullable String limit,
                                    @Nullable String sortOrder,
                                    boolean isPersist) {
        int taskId = INVALID_TASK_ID;
        final ActionProcessor actionProcessor =
                getNotification(uri, consumerType, mDatabaseActionCallBack, srcModulePath, notificationId,
                        pkgName, isPersist, minExpiredTime, maxExpiredTime, limit, sortOrder,
                        null);
        if (actionProcessor != null) {
            taskId = actionProcessor.executeOnBackgroundThread();
        }
        return taskId;
    }

    /**
     * Runs the query on the calling thread and casts the result to a notification list. Returns
     * null when validation fails.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<NotificationTableEntity> getNotificationSync(@NonNull Uri uri,
                                                                  int consumerType,
                                                                  @NonNull String srcModulePath,
                                                                  @Nullable String notificationId,
                                                                  @Nullable String pkgName,
                                                                  boolean isPersist,
                                                                  long minExpiredTime,
                                                                  long maxExpiredTime,
                                                                  @Nullable String limit,
                                                                  @Nullable String sortOrder) {
        ArrayList<NotificationTableEntity> result = null;
        final ActionProcessor actionProcessor =
                getNotification(uri, consumerType, null, srcModulePath, notificationId,
                        pkgName, isPersist, minExpiredTime, maxExpiredTime, limit, sortOrder,
                        null);
        if (actionProcessor != null) {
            result = (ArrayList<NotificationTableEntity>) actionProcessor.executeOnCurrentThread();
        }
        return result;
    }

    /**
     * This factory checks providerModulePath before the producer, unlike the others. An empty path
     * therefore returns null without posting PRODUCER_NONEXISTENT.
     */
    public RegisterTableQueryAction getRegisterAction(@NonNull Uri uri, int consumerType, @Nullable DatabaseActionCallBack callBack,
                                                      @NonNull String providerModulePath, @Nullable String pkgName, boolean applyToHistory) {
        RegisterTableQueryAction result = null;
        if (uri == null) {
            VipcLog.debug(getTag(), "getRegisterAction: invalid uri");
            return null;
        }
        if (TextUtils.isEmpty(providerModulePath)) {
            VipcLog.debug(getTag(), "getRegisterAction: invalid pkg name");
            return null;
        }
        if (!checkProducerExistAndNotify(uri)) {
            VipcLog.debug(getTag(), "getRegisterAction: invalid producer");
            return null;
        }
        result = RegisterTableQueryAction.create(mContext, uri, consumerType, callBack,
                mType, providerModulePath, pkgName, applyToHistory);
        return result;
    }

    /**
     * Returns null after dispose.
     */
    public Handler getWorkHandler() {
        return mWorkHandler;
    }

    /**
     * This is the default hook for main-thread messages: it handles nothing and returns false.
     * MainThreadHandler ignores the return value, so an override only needs to act on the message.
     */
    public boolean handleMainThreadMessage(Message msg) {
        boolean result = false;
        return result;
    }

    /**
     * Handles only messages whose obj is a RecycledArgs and whose what is PRODUCER_EXISTENT or
     * PRODUCER_NONEXISTENT, and returns true for those. Any other message is left alone and false
     * is returned, so a subclass override can tell whether the message was consumed here.
     */
    public boolean handleWorkThreadMessage(Message msg) {
        boolean result = false;
        Object o = msg.obj;
        if (o != null && o instanceof RecycledArgs) {
            RecycledArgs args = null;
            int frameType = 0;
            int reason = 0;
            String pkgName = null;
            // Each case reads all the fields it needs into locals before calling args.recycle() at
            // the end of the case.
            switch (msg.what) {
                // intArg1 carries the frame type and arg1 the package name. Observers are notified
                // first; after that the pending check for the package may be retired.
                case PRODUCER_EXISTENT:
                    result = true;
                    args = (RecycledArgs) o;
                    frameType = args.intArg1;
                    pkgName = (String) args.arg1;
                    dispatchProducerAvailable(frameType, pkgName);
                    // the producer answered, so its pending check is no longer needed
                    if (frameType == 1002 && !TextUtils.isEmpty(pkgName)) {
                        VipcLog.debug(getTag(), "handleWorkThreadMessage: recycle exist " + pkgName);
                        // Only runnables stored by startCheckProducersExist live in the map, so a
                        // package that was never being checked is skipped.
                        CheckProducerRunnable checkProducerRunnable =
                                mCheckProducerRunnableMap.get(pkgName);
                        if (checkProducerRunnable != null) {
                            VipcLog.debug(getTag(), "handleWorkThreadMessage: exist runnable=" + checkProducerRunnable);
                            checkProducerRunnable.recycle();
                            mCheckProducerRunnableMap.remove(pkgName);
                        }
                    }
                    args.recycle();
                    break;
                // Unpacks frame type, reason and error from intArg1, intArg2 and intArg3. A
                // message from checkProducerExistAndNotify carries 1001, -2 and -1, so observers
                // receive those values and the map cleanup below is skipped.
                case PRODUCER_NONEXISTENT:
                    result = true;
                    args = (RecycledArgs) o;
                    frameType = args.intArg1;
                    reason = args.intArg2;
                    int error = args.intArg3;
                    pkgName = (String) args.arg1;
                    dispatchProducerUnavailable(frameType, reason, error, pkgName);
                    // For frame type 1002 with a non-empty package name, the stored runnable is
                    // recycled and removed. A later startCheckProducersExist for that name then
                    // creates a new runnable instead of reusing the old one.
                    if (frameType == 1002 && !TextUtils.isEmpty(pkgName)) {
                        VipcLog.debug(getTag(), "handleWorkThreadMessage: non-exist recycle " + pkgName);
                        CheckProducerRunnable checkProducerRunnable =
                                mCheckProducerRunnableMap.get(pkgName);
                        if (checkProducerRunnable != null) {
                            VipcLog.debug(getTag(), "handleWorkThreadMessage: non-exist runnable=" + checkProducerRunnable);
                            checkProducerRunnable.recycle();
                            mCheckProducerRunnableMap.remove(pkgName);
                        }
                    }
                    args.recycle();
                    break;
            }
        }
        return result;
    }

    /**
     * A second call keeps the existing handler. The handler is always bound to the main looper,
     * whatever work looper is in use.
     */
    public void initMainThreadHandler() {
        if (mMainThreadHandler != null) {
            return;
        }
        mMainThreadHandler = new MainThreadHandler(Looper.getMainLooper());
    }

    /**
     * When no looper was supplied, starts a HandlerThread named after getTag().
     * HandlerThread.getLooper blocks until that thread's looper is ready, so mWorkLooper is
     * non-null afterwards. A new handler is created only when none exists.
     */
    public void initWorkThreadHandler() {
        if (mWorkLooper == null) {
            VipcLog.debug(getTag(), "init work thread by us");
            mWorkHandlerThread = new HandlerThread(getTag());
            mWorkHandlerThread.start();
            mWorkLooper = mWorkHandlerThread.getLooper();
        }
        if (mWorkHandler == null) {
            VipcLog.debug(getTag(), "init work handler");
            mWorkHandler = new WorkThreadHandler(mWorkLooper);
        }
    }

    /**
     * Creates the insert with null content and deep link, priority -1 and expired time -2. The
     * interceptor can overwrite these through the entity builder; with a null interceptor these
     * are the values inserted. If the interceptor returns null, or validation fails,
     * preActionProcessor is returned in place of a new step.
     */
    @Nullable
    public ActionProcessor insertNotification(@NonNull Uri uri, int consumerType,
                                              @Nullable DatabaseActionCallBack callBack,
                                              @NonNull String srcModulePath,
                                              @NonNull String pkgName,
                                              @NonNull String notificationId,
                                              InsertNotificationInterceptor interceptor,
                                              @Nullable ActionProcessor preActionProcessor,
                                              int taskType) {
        ActionProcessor result = null;
        NotificationTableInsertAction insertNotificationAction =
                insertNotificationAction(uri, consumerType, callBack, srcModulePath,
                        pkgName, notificationId, null,
                        null, -1, -2L, taskType);
        if (insertNotificationAction != null && interceptor != null) {
            insertNotificationAction = interceptor.applyInsert(insertNotificationAction);
        }
        if (insertNotificationAction != null) {
            result = insertNotificationAction.after(preActionProcessor);
        } else {
            result = preActionProcessor;
        }
        return result;
    }

    /**
     * Runs insertNotification in the background with the observer proxy and passes the interceptor
     * along. Returns the task id, or INVALID_TASK_ID (-2) if no action was built.
     */
    public int insertNotificationAsync(@NonNull Uri uri, int consumerType,
                                       @NonNull String srcModulePath,
                                       @NonNull String pkgName,
                                       @NonNull String notificationId,
                                       InsertNotificationInterceptor interceptor,
                                       int priority, long expiredTime,
                                       int taskType) {
        int taskId = INVALID_TASK_ID;
        final ActionProcessor actionProcessor =
                insertNotification(uri, consumerType, mDatabaseActionCallBack, srcModulePath, pkgName,
                        notificationId, interceptor, null, taskType);
        if (actionProcessor != null) {
            taskId = actionProcessor.executeOnBackgroundThread();
        }
        return taskId;
    }

    /**
     * Checks the URI, the producer, then a non-empty srcModulePath and notificationId, in that
     * order. pkgName, nuwaJsonContent and deepLink are not checked here and go to the factory as
     * given.
     */
    @Nullable
    public NotificationTableInsertAction insertNotificationAction(@NonNull Uri uri, int consumerType,
                                                                  @Nullable DatabaseActionCallBack callBack,
                                                                  @NonNull String srcModulePath,
                                                                  @NonNull String pkgName,
                                                                  @NonNull String notificationId,
                                                                  @NonNull String nuwaJsonContent,
                                                                  @Nullable String deepLink,
                                                                  int priority, long expiredTime,
                                                                  int taskType) {
        NotificationTableInsertAction result = null;
        if (uri == null) {
            VipcLog.debug(getTag(), "insertNotificationAction: invalid uri");
            return null;
        }
        if (!checkProducerExistAndNotify(uri)) {
            VipcLog.debug(getTag(), "insertNotificationAction: invalid producer");
            return null;
        }
        if (TextUtils.isEmpty(srcModulePath)) {
            VipcLog.debug(getTag(), "insertNotificationAction: invalid producer pkg name");
            return null;
        }
        if (TextUtils.isEmpty(notificationId)) {
            VipcLog.debug(getTag(), "insertNotificationAction: invalid notification id");
            return null;
        }
        result = NotificationTableInsertAction.create(mContext, uri, consumerType, callBack,
                srcModulePath, pkgName, notificationId, nuwaJsonContent, deepLink, priority,
                expiredTime, taskType);
        return result;
    }

    /**
     * Sets the entity values through an anonymous interceptor and runs the insert on the calling
     * thread. Returns the first URI from the resulting list, or null when validation failed or the
     * list is null or empty.
     */
    @SuppressWarnings("unchecked")
    public Uri insertNotificationSync(@NonNull Uri uri, int consumerType,
                                      @NonNull String srcModulePath,
                                      @NonNull String pkgName,
                                      @NonNull String notificationId,
                                      @NonNull String nuwaJsonContent,
                                      @Nullable String deepLink,
                                      int priority, long expiredTime,
                                      int taskType) {
        Uri result = null;
        final ActionProcessor actionProcessor =
                insertNotification(uri, consumerType, null, srcModulePath, pkgName,
                        notificationId, new InsertNotificationInterceptor() {
                            @Override
                            public NotificationTableInsertAction applyInsert(NotificationTableInsertAction builder) {
                                return builder.beginBuildEntity()
                                        .setNuwaJsonContent(nuwaJsonContent)
                                        .setDeepLink(deepLink)
                                        .setPriority(priority)
                                        .setExpiredTime(expiredTime)
                                        .endBuildEntity();
                            }
                        }, null, taskType);
        if (actionProcessor != null) {
            final ArrayList<Uri> uris =
                    (ArrayList<Uri>) actionProcessor.executeOnCurrentThread();
            VipcLog.debug(getTag(), "insertNotificationSync: uris=" + uris);
            if (uris != null && uris.size() > 0) {
                result = uris.get(0);
            }
        }
        return result;
    }
    
    /**
     * Checks the URI, the producer and a non-empty srcModulePath. pkgName may be null. mType is
     * passed as the register type.
     */
    public RegisterTableInsertAction insertRegisterAction(@NonNull Uri uri, int consumerType,
                                                          @Nullable DatabaseActionCallBack callBack,
                                                          @NonNull String srcModulePath, @Nullable String pkgName,
                                                          int priority, int taskType) {
        RegisterTableInsertAction result = null;
        if (uri == null) {
            VipcLog.debug(getTag(), "insertRegisterAction: invalid uri");
            return null;
        }
        if (!checkProducerExistAndNotify(uri)) {
            VipcLog.debug(getTag(), "insertRegisterAction: invalid producer");
            return null;
        }
        if (TextUtils.isEmpty(srcModulePath)) {
            VipcLog.debug(getTag(), "insertRegisterAction: invalid module path");
            return null;
        }
        result = RegisterTableInsertAction.create(mContext, uri, consumerType, callBack, mType,
                srcModulePath, pkgName, priority, taskType);
        return result;
    }

    /**
     * Chains the register insert after preActionProcessor, or returns preActionProcessor when
     * insertRegisterAction rejects the arguments.
     */
    public ActionProcessor registerModule(@NonNull Uri uri, int consumerType, @Nullable DatabaseActionCallBack callBack, @NonNull String srcModulePath, @Nullable String pkgName, int priority, int taskType, @Nullable ActionProcessor preActionProcessor) {
        ActionProcessor result = null;
        final RegisterTableInsertAction registerTableInsertAction =
                insertRegisterAction(uri, consumerType, callBack, srcModulePath,
                        pkgName, priority, taskType);
        if (registerTableInsertAction != null) {
            result = registerTableInsertAction.after(preActionProcessor);
        } else {
            result = preActionProcessor;
        }
        return result;
    }

    /**
     * Both register wrappers fix taskType at 1. A different task type is only reachable by calling
     * registerModule directly.
     */
    public int registerModuleAsync(@NonNull Uri uri, int consumerType,
                                   @NonNull String srcModulePath, @Nullable String pkgName,
                                   int priority) {
        int taskId = INVALID_TASK_ID;
        final ActionProcessor actionProcessor =
                registerModule(uri, consumerType, mDatabaseActionCallBack, srcModulePath, pkgName,
                        priority,
                        1, null);
        if (actionProcessor != null) {
            taskId = actionProcessor.executeOnBackgroundThread();
        }
        return taskId;
    }

    /**
     * Runs the register insert on the calling thread and returns the first URI of the resulting
     * list. Returns null on a validation failure or when the list is empty.
     */
    @SuppressWarnings("unchecked")
    public Uri registerModuleSync(@NonNull Uri uri, int consumerType,
                                  @NonNull String srcModulePath, @Nullable String pkgName,
                                  int priority) {
        Uri result = null;
        final ActionProcessor actionProcessor =
                registerModule(uri, consumerType, null, srcModulePath, pkgName, priority,
                        1, null);
        if (actionProcessor != null) {
            final ArrayList<Uri> uris =
                    (ArrayList<Uri>) actionProcessor.executeOnCurrentThread();
            VipcLog.debug(getTag(), "registerModuleSync: uris=" + uris);
            if (uris != null && uris.size() > 0) {
                result = uris.get(0);
            }
        }
        return result;
    }

    /**
     * For each name, reuses the stored runnable or creates one bound to mWorkHandler with the
     * given delay and count, then calls startCheck on it in both cases. For example, two calls
     * with the same name create one runnable and call startCheck on it twice. A null or empty
     * array is logged and ignored. A null name makes ConcurrentHashMap.get throw
     * NullPointerException.
     */
    public void startCheckProducersExist(long mills, int times, String... producerPkgNames) {
        if (producerPkgNames == null || producerPkgNames.length == 0) {
            VipcLog.debug(getTag(), "startCheckProducersExist: invalid producer pkg names");
            return;
        }
        for (String lateProducer : producerPkgNames) {
            VipcLog.debug(getTag(), "startCheckProducersExist: producerPkgName=" + lateProducer);
            CheckProducerRunnable checkProducerRunnable = mCheckProducerRunnableMap.get(lateProducer);
            if (checkProducerRunnable == null) {
                checkProducerRunnable = CheckProducerRunnable.create(mContext, lateProducer,
                        mWorkHandler, mills, times);
                VipcLog.debug(getTag(), "startCheckProducersExist: create runnable=" + checkProducerRunnable);
                mCheckProducerRunnableMap.put(lateProducer, checkProducerRunnable);
            }
            checkProducerRunnable.startCheck();
        }
    }

    /**
     * Passes ExponentialBackoff.oneHourDelay as the delay and -2 as times. CheckProducerRunnable
     * decides how those values are used.
     */
    public void startCheckProducersExist(String... producerPkgNames) {
        startCheckProducersExist(ExponentialBackoff.oneHourDelay, -2, producerPkgNames);
    }

    /**
     * For each listed name, stops, recycles and removes the stored runnable. Names without an
     * entry are skipped, so stopping the same name twice does nothing the second time.
     */
    public void stopCheckProducersExist(String... producerPkgNames) {
        if (producerPkgNames == null || producerPkgNames.length == 0) {
            VipcLog.debug(getTag(), "stopCheckProducersExist: invalid producer pkg names");
            return;
        }
        VipcLog.debug(getTag(), "stopCheckProducersExist");
        for (String lateProducer : producerPkgNames) {
            VipcLog.debug(getTag(), "stopCheckProducersExist: producerPkgName=" + lateProducer);
            CheckProducerRunnable checkProducerRunnable = mCheckProducerRunnableMap.get(lateProducer);
            if (checkProducerRunnable != null) {
                VipcLog.debug(getTag(), "stopCheckProducersExist: runnable=" + checkProducerRunnable);
                checkProducerRunnable.stopCheck();
                checkProducerRunnable.recycle();
                mCheckProducerRunnableMap.remove(lateProducer);
            }
        }
    }

    /**
     * modulePath may be null, because deleteRegisterAction does not check it. applyToHistory is
     * passed into the factory's isPersist position.
     */
    @Nullable
    public ActionProcessor unregisterModule(@NonNull Uri uri, int consumerType,
                                            @Nullable DatabaseActionCallBack callBack,
                                            @Nullable String modulePath, boolean applyToHistory,
                                            @Nullable ActionProcessor preActionProcessor) {
        ActionProcessor result = null;
        final RegisterTableDeleteAction registerTableDeleteAction =
                deleteRegisterAction(uri, consumerType, callBack, modulePath, applyToHistory);
        if (registerTableDeleteAction != null) {
            result = registerTableDeleteAction.after(preActionProcessor);
        } else {
            result = preActionProcessor;
        }
        return result;
    }

    /**
     * Background unregister with the observer proxy. Returns the task id or INVALID_TASK_ID (-2).
     */
    public int unregisterModuleAsync(@NonNull Uri uri, int consumerType,
                                     @Nullable String modulePath, boolean applyToHistory) {
        int taskId = INVALID_TASK_ID;
        final ActionProcessor actionProcessor =
                unregisterModule(uri, consumerType, mDatabaseActionCallBack, modulePath,
                        applyToHistory, null);
        if (actionProcessor != null) {
            taskId = actionProcessor.executeOnBackgroundThread();
        }
        return taskId;
    }

    /**
     * Calling-thread unregister. Returns the processor's int result, or INVALID_OPERATION_RESULT
     * (-1) when validation failed.
     */
    public int unregisterModuleSync(@NonNull Uri uri, int consumerType,
                                    @Nullable String modulePath, boolean applyToHistory) {
        int updateResult = INVALID_OPERATION_RESULT;
        final ActionProcessor actionProcessor =
                unregisterModule(uri, consumerType, null, modulePath, applyToHistory, null);
        if (actionProcessor != null) {
            updateResult = (int) actionProcessor.executeOnCurrentThread();
        }
        return updateResult;
    }

    /**
     * Opens the entity builder with beginInternalBuildEntity, sets the layout path and wake-up
     * flag, and ends back on the update action before chaining it. If validation fails,
     * preActionProcessor is returned.
     */
    @Nullable
    public ActionProcessor updateModule(@NonNull Uri uri, int consumerType,
                                        @Nullable DatabaseActionCallBack callBack,
                                        @NonNull String srcModulePath,
                                        @NonNull String nuwaLayoutPath,
                                        int wakeUpFlag,
                                        @Nullable ActionProcessor preActionProcessor) {
        ActionProcessor result = null;
        final RegisterTableUpdateAction registerTableUpdateAction =
                updateRegisterAction(uri, consumerType, callBack, srcModulePath);
        if (registerTableUpdateAction != null) {
            result = ((RegisterTableUpdateAction) ((RegisterEntityBuilderDelegate) registerTableUpdateAction
                    .beginInternalBuildEntity())
                    .setNuwaLayoutPath(nuwaLayoutPath)
                    .setWakeUpFlag(wakeUpFlag)
                    .endBuildEntity())
                    .after(preActionProcessor);
        } else {
            result = preActionProcessor;
        }
        return result;
    }

    /**
     * Background module update. Returns the task id or INVALID_TASK_ID (-2).
     */
    public int updateModuleAsync(@NonNull Uri uri, int consumerType,
                                 @NonNull String srcModulePath, @NonNull String nuwaLayoutPath,
                                 int wakeUpFlag) {
        int taskId = INVALID_TASK_ID;
        final ActionProcessor actionProcessor =
                updateModule(uri, consumerType, mDatabaseActionCallBack, srcModulePath, nuwaLayoutPath,
                        wakeUpFlag, null);
        if (actionProcessor != null) {
            taskId = actionProcessor.executeOnBackgroundThread();
        }
        return taskId;
    }

    /**
     * Calling-thread module update. Returns the processor's int result or INVALID_OPERATION_RESULT
     * (-1).
     */
    public int updateModuleSync(@NonNull Uri uri, int consumerType,
                                @NonNull String srcModulePath,
                                @NonNull String nuwaLayoutPath, int wakeUpFlag) {
        int updateResult = INVALID_OPERATION_RESULT;
        final ActionProcessor actionProcessor =
                updateModule(uri, consumerType, null, srcModulePath, nuwaLayoutPath, wakeUpFlag,
                        null);
        if (actionProcessor != null) {
            updateResult = (int) actionProcessor.executeOnCurrentThread();
        }
        return updateResult;
    }

    /**
     * No entity values are set here; any values come only from the interceptor. A null interceptor
     * chains the update as created. If the interceptor returns null, the step is dropped and
     * preActionProcessor is returned.
     */
    @Nullable
    public ActionProcessor updateNotification(@NonNull Uri uri, int consumerType,
                                              @Nullable DatabaseActionCallBack callBack,
                                              @NonNull String srcModulePath,
                                              @NonNull String pkgName,
                                              @NonNull String notificationId,
                                              UpdateNotificationInterceptor interceptor,
                                              ActionProcessor preActionProcessor) {
        ActionProcessor result = null;
        NotificationTableUpdateAction builder =
                updateNotificationAction(uri, consumerType, callBack, srcModulePath, pkgName,
                        notificationId);
        if (builder != null && interceptor != null) {
            builder = interceptor.applyUpdate(builder);
        }
        if (builder != null) {
            result = builder.after(preActionProcessor);
        } else {
            result = preActionProcessor;
        }
        return result;
    }

    /**
     * Background update with the observer proxy. Returns the task id, or INVALID_TASK_ID (-2) if
     * validation or the interceptor left no action.
     */
    public int updateNotificationAsync(@NonNull Uri uri, int consumerType,
                                       @NonNull String srcModulePath, @NonNull String pkgName,
                                       @NonNull String notificationId,
                                       UpdateNotificationInterceptor interceptor) {
        int taskId = INVALID_TASK_ID;
        final ActionProcessor actionProcessor =
                updateNotification(uri, consumerType, mDatabaseActionCallBack, srcModulePath,
                        pkgName, notificationId, interceptor, null);
        if (actionProcessor != null) {
            taskId = actionProcessor.executeOnBackgroundThread();
        }
        return taskId;
    }

    /**
     * Checks in the same order as insertNotificationAction: URI, producer, srcModulePath, then
     * notificationId. pkgName is not checked.
     */
    @Nullable
    public NotificationTableUpdateAction updateNotificationAction(@NonNull Uri uri, int consumerType, @Nullable DatabaseActionCallBack callBack, @NonNull String srcModulePath, @NonNull String pkgName, @NonNull String notificationId) {
        NotificationTableUpdateAction result = null;
        if (uri == null) {
            VipcLog.debug(getTag(), "updateNotificationAction: invalid uri");
            return null;
        }
        if (!checkProducerExistAndNotify(uri)) {
            VipcLog.debug(getTag(), "updateNotificationAction: invalid producer");
            return null;
        }
        if (TextUtils.isEmpty(srcModulePath)) {
            VipcLog.debug(getTag(), "updateNotificationAction: invalid producer pkg name");
            return null;
        }
        if (TextUtils.isEmpty(notificationId)) {
            VipcLog.debug(getTag(), "updateNotificationAction: invalid notification");
            return null;
        }
        result = NotificationTableUpdateAction.create(mContext, uri, consumerType, callBack, srcModulePath, pkgName, notificationId);
        return result;
    }

    /**
     * Calling-thread update. Returns the processor's int result, or INVALID_OPERATION_RESULT (-1)
     * when no action was built.
     */
    public int updateNotificationSync(@NonNull Uri uri, int consumerType,
                                      @NonNull String srcModulePath, @NonNull String pkgName,
                                      @NonNull String notificationId,
                                      UpdateNotificationInterceptor interceptor) {
        int updateResult = INVALID_OPERATION_RESULT;
        final ActionProcessor actionProcessor =
                updateNotification(uri, consumerType, null, srcModulePath, pkgName,
                        notificationId, interceptor, null);
        if (actionProcessor != null) {
            updateResult = (int) actionProcessor.executeOnCurrentThread();
        }
        return updateResult;
    }

    /**
     * Checks the URI, the producer and a non-empty srcModulePath. mType is passed as the register
     * type.
     */
    public RegisterTableUpdateAction updateRegisterAction(@NonNull Uri uri, int consumerType,
                                                          @Nullable DatabaseActionCallBack callBack,
                                                          @NonNull String srcModulePath) {
        RegisterTableUpdateAction result = null;
        if (uri == null) {
            VipcLog.debug(getTag(), "updateRegisterAction: invalid uri");
            return null;
        }
        if (!checkProducerExistAndNotify(uri)) {
            VipcLog.debug(getTag(), "updateRegisterAction: invalid producer");
            return null;
        }
        if (TextUtils.isEmpty(srcModulePath)) {
            VipcLog.debug(getTag(), "updateRegisterAction: invalid module path");
            return null;
        }
        result = RegisterTableUpdateAction.create(mContext, uri, consumerType, callBack, mType,
                srcModulePath);
        return result;
    }

    /**
     * Each override first runs the DatabaseActionCallBackBase behaviour and then passes the same
     * arguments to every observer through the matching dispatch method. This happens on the thread
     * that invoked the callback.
     */
    public class DatabaseCallback extends DatabaseActionCallBackBase {

        /**
         * Tags the base with the manager's getTag(). This constructor runs during the manager's
         * own constructor.
         */
        public DatabaseCallback() {
            super(BaseDatabaseManager.this.getTag());
        }

        @Override
        public void onDatabaseError(int consumerType, int database, @Nullable Exception e, @Nullable Error error) {
            super.onDatabaseError(consumerType, database, e, error);
            dispatchDatabaseError(consumerType, database, e, error);
        }

        @Override
        public void onDeleteNotificationDone(int consumerType, int database, @NonNull String srcModulePath, @NonNull String notificationId, @Nullable String pkgName, int count) {
            super.onDeleteNotificationDone(consumerType, database, srcModulePath, notificationId, pkgName, count);
            dispatchDeleteNotificationDone(consumerType, database, srcModulePath, notificationId, pkgName, count);
        }

        @Override
        public void onGetModulesDone(int consumerType, int providerType, int frameworkType, @NonNull String srcModulePath, @Nullable String pkgName, ArrayList<RegisterTableEntity> result) {
            super.onGetModulesDone(consumerType, providerType, frameworkType, srcModulePath, pkgName, result);
            dispatchGetModulesDone(consumerType, providerType, frameworkType, srcModulePath, pkgName, result);
        }

        @Override
        public void onGetNotificationsDone(int consumerType, int database, @NonNull String srcModulePath, @NonNull String notificationId, @Nullable String pkgName, ArrayList<NotificationTableEntity> result) {
            super.onGetNotificationsDone(consumerType, database, srcModulePath, notificationId, pkgName, result);
            dispatchGetNotificationsDone(consumerType, database, srcModulePath, notificationId, pkgName, result);
        }

        @Override
        public void onInsertNotificationDone(int consumerType, int database, @NonNull String srcModulePath, @NonNull String notificationId, @NonNull String pkgName, Uri result) {
            super.onInsertNotificationDone(consumerType, database, srcModulePath,
                    notificationId, pkgName, result);
            dispatchInsertNotificationDone(consumerType, database, srcModulePath,
                    notificationId, pkgName, result);
        }

        /**
         * Delivers to observers directly on the invoking thread. The PRODUCER_EXISTENT message
         * path delivers the same notice from the work thread instead.
         */
        @Override
        public void onProducerAvailable(int consumerType, @NonNull String srcModulePath) {
            super.onProducerAvailable(consumerType, srcModulePath);
            dispatchProducerAvailable(consumerType, srcModulePath);
        }

        /**
         * Relays error and reason in the order received.
         */
        @Override
        public void onProducerUnavailable(int consumerType, int error, int reason, @NonNull String srcModulePath) {
            super.onProducerUnavailable(consumerType, error, reason, srcModulePath);
            dispatchProducerUnavailable(consumerType, error, reason, srcModulePath);
        }

        @Override
        public void onRegisterModuleDone(int consumerType, int database, int frameworkType,
                                         @NonNull String srcModulePath,
                                         @Nullable String typeModulePath,
                                         Uri result) {
            super.onRegisterModuleDone(consumerType, database, frameworkType, srcModulePath,
                    typeModulePath, result);
            dispatchRegisterModuleDone(consumerType, database, frameworkType, srcModulePath,
                    typeModulePath, result);
        }

        @Override
        public void onUnregisterModuleDone(int consumerType, int database, int frameworkType,
                                           @NonNull String srcModulePath,
                                           @Nullable String typeModulePath, int unregisterResult) {
            super.onUnregisterModuleDone(consumerType, database, frameworkType, srcModulePath,
                    typeModulePath, unregisterResult);
            dispatchUnregisterModuleDone(consumerType, database, frameworkType, srcModulePath,
                    typeModulePath, unregisterResult);
        }

        @Override
        public void onUpdateModuleDone(int consumerType, int database, int frameworkType, @NonNull String srcModulePath, @Nullable String typeModulePath, int updateResult) {
            super.onUpdateModuleDone(consumerType, database, frameworkType, srcModulePath,
                    typeModulePath, updateResult);
            dispatchUpdateModuleDone(consumerType, database, frameworkType, srcModulePath,
                    typeModulePath, updateResult);
        }

        @Override
        public void onUpdateNotificationDone(int consumerType, int database, @NonNull String srcModulePath, @NonNull String notificationId, @Nullable String pkgName, int updateResult) {
            super.onUpdateNotificationDone(consumerType, database, srcModulePath, notificationId, pkgName, updateResult);
            dispatchUpdateNotificationDone(consumerType, database, srcModulePath, notificationId,
                    pkgName, updateResult);
        }
    }

    /**
     * Routes each main-looper message to handleMainThreadMessage and ignores the boolean it
     * returns.
     */
    public class MainThreadHandler extends Handler {

        public MainThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            VipcLog.debug(getTag(), "MainThreadHandler handleMessage:" + msg);
            handleMainThreadMessage(msg);
        }
    }

    /**
     * Routes each work-looper message to handleWorkThreadMessage and ignores the boolean it
     * returns.
     */
    public class WorkThreadHandler extends Handler {

        public WorkThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            VipcLog.debug(getTag(), "WorkThreadHandler handleMessage:" + msg);
            handleWorkThreadMessage(msg);
        }
    }

    /**
     * Receives the newly created insert action and returns the action to chain. Returning null
     * removes the insert from the chain.
     */
    public interface InsertNotificationInterceptor {

        NotificationTableInsertAction applyInsert(NotificationTableInsertAction builder);
    }

    /**
     * Receives the newly created update action and returns the action to chain. Returning null
     * removes the update from the chain.
     */
    public interface UpdateNotificationInterceptor {

        NotificationTableUpdateAction applyUpdate(NotificationTableUpdateAction builder);
    }

    /**
     * Fills the update entity with content, deep link, priority and expired time through an
     * interceptor, then delegates to the interceptor-based Async overload. Null content or link
     * values are passed to the builder as given.
     */
    public int updateNotificationAsync(@NonNull Uri uri, int consumerType, @NonNull String srcModulePath,
                                       @NonNull String pkgName, @NonNull String notificationId,
                                       @Nullable String nuwaJsonContent, @Nullable String deepLink,
                                       int priority, long expiredTime) {
        return updateNotificationAsync(uri, consumerType, srcModulePath, pkgName,
                notificationId, new UpdateNotificationInterceptor() {
                    @Override
                    public NotificationTableUpdateAction applyUpdate(NotificationTableUpdateAction builder) {
                        return ((NotificationEntityBuilderDelegate<NotificationTableUpdateAction>) builder.beginInternalBuildEntity())
                                .setNuwaJsonContent(nuwaJsonContent)
                                .setDeepLink(deepLink)
                                .setPriority(priority)
                                .setExpiredTime(expiredTime)
                                .endBuildEntity();
                    }
                });
    }

    /**
     * Calling-thread counterpart of the value-based overload above. Returns the processor's int
     * result or INVALID_OPERATION_RESULT (-1).
     */
    public int updateNotificationSync(@NonNull Uri uri, int consumerType,
                                      @NonNull String srcModulePath,
                                      @NonNull String pkgName,
                                      @NonNull String notificationId,
                                      @Nullable String nuwaJsonContent,
                                      @Nullable String deepLink,
                                      int priority, long expiredTime) {
        return updateNotificationSync(uri, consumerType, srcModulePath, pkgName,
                notificationId, new UpdateNotificationInterceptor() {
                    @Override
                    public NotificationTableUpdateAction applyUpdate(NotificationTableUpdateAction builder) {
                        return ((NotificationEntityBuilderDelegate<NotificationTableUpdateAction>) builder.beginInternalBuildEntity())
                                .setNuwaJsonContent(nuwaJsonContent)
                                .setDeepLink(deepLink)
                                .setPriority(priority)
                                .setExpiredTime(expiredTime)
                                .endBuildEntity();
                    }
                });
    }

    /**
     * Builds an insert interceptor from the values and delegates to the interceptor-based
     * overload. The entity values reach the row only through that interceptor.
     */
    public int insertNotificationAsync(@NonNull Uri uri, int consumerType,
                                       @NonNull String srcModulePath,
                                       @NonNull String pkgName,
                                       @NonNull String notificationId,
                                       @NonNull String nuwaJsonContent,
                                       @Nullable String deepLink,
                                       int priority, long expiredTime,
                                       int taskType) {
        final InsertNotificationInterceptor interceptor = new InsertNotificationInterceptor() {
            @Override
            public NotificationTableInsertAction applyInsert(NotificationTableInsertAction builder) {
                return builder.beginBuildEntity()
                        .setNuwaJsonContent(nuwaJsonContent)
                        .setDeepLink(deepLink)
                        .setPriority(priority)
                        .setExpiredTime(expiredTime)
                        .endBuildEntity();
            }
        };
        return insertNotificationAsync(uri, consumerType, srcModulePath, pkgName, notificationId,
                interceptor, priority, expiredTime, taskType);
    }


    /**
     * Used for every log line, as the name of the internally created work thread, and as the
     * DatabaseCallback tag. It is called from the constructor, so it must return a value without
     * needing subclass state.
     */
    public abstract String getTag();
}
