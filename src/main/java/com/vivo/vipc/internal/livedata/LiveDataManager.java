/*
 * Singleton that moves live data between producers, a per-package notification table reached
 * through a content provider, and registered consumers. On the producer side, refreshLiveData and
 * produceAndReply run a producer wrapper on the produce executor and stamp the result with
 * package, schema, cmd and version. The db executor then inserts, updates or deletes the row by
 * module_path, or stores it as a short-lived fetch reply. On the consumer side, handleUriNotify
 * turns a table change URI into an InternalLiveData, and dispatchNotification hands it to
 * listeners of the matching provider package.
 */
package com.vivo.vipc.internal.livedata;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.common.utils.BuildInfo;
import com.vivo.vipc.consumer.api.ConsumerManager;
import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.livedata.LiveDataProducer;
import com.vivo.vipc.livedata.NuwaViewListener;
import com.vivo.vipc.livedata.NuwaViewMeta;
import com.vivo.vipc.producer.api.ProducerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import executor.TaskExecutor;
import consumerimpl.NotificationObserver;
import nuwa.NuwaPathTask;
import util2.VipcLog;

/**
 * class to manage Livedata  system all fetch , notify , insert .. should go through this .
 *
 */
public class LiveDataManager {

    /**
     * Created eagerly in the static initializer, so getInstance returns the same object for every
     * caller.
     */
    public static LiveDataManager instance;
    /**
     * Process-wide counters: refreshCount grows in refreshLiveData, fetchRequestCount in
     * onFetchRequest, fetchProduceCount and produceCount in onProduceAndNotify, and receiveCount
     * in dispatchNotification for non-fetch items.
     */
    public static AtomicLong refreshCount = new AtomicLong(0);
    public static AtomicLong fetchRequestCount = new AtomicLong(0);
    public static AtomicLong fetchProduceCount = new AtomicLong(0);
    public static AtomicLong produceCount = new AtomicLong(0);
    public static AtomicLong receiveCount = new AtomicLong(0);
    /**
     * Summed by each refresh db runnable that reaches its timing step; the delete branch returns
     * before that step.
     */
    public static long totalRunTime = 0;

    public static long lastElapsedTime = 0;

    /**
     * Stays empty until resolvePackageName gets a non-empty name, so lookups are retried until one
     * succeeds.
     */
    public String cachedPackageName = "";

    static {
        instance = new LiveDataManager();
    }

    public static LiveDataManager getInstance() {
        return instance;
    }

    // 保存所有Producer，每个Producer对应一个DelegatingLiveDataProducer
    public HashMap<LiveDataProducer, DelegatingLiveDataProducer> wrappers = new HashMap<LiveDataProducer, DelegatingLiveDataProducer>();
    //保存所有consumer
    public List<BaseLiveDataConsumer> listeners = new ArrayList<>();
    //listener lock
    public final Object lock = new Object();
    //保存属于这个包名的通知。
    public HashMap<String,NotificationObserver> fetchers = new HashMap<>();

    /**
     * Maps a Nuwa path to true once prepareNuwaPath has run its task for it; access is guarded by
     * synchronizing on this map.
     */
    public HashMap<String,Boolean> initializedPaths = new HashMap<>();

    /**
     * Static indirection used by refreshLiveData to build the db runnable for a given manager.
     */
    public static Runnable buildRefreshTask(LiveDataManager manager, Context context, InternalLiveData liveData, long beginTime, int encrypted) {
        return manager.createRefreshDbRunnable(context, liveData, beginTime, encrypted);
    }

    /**
     * The first consumer seen for a provider package creates and registers a NotificationObserver
     * on the consumer work handler and stores it in fetchers. Later consumers of the same package
     * reuse it, and removeListener unregisters it once the last consumer of that package leaves.
     */
    public void addListener(Context context, BaseLiveDataConsumer listener) {
        synchronized (lock) {
            listeners.add(listener);
            NotificationObserver notificationObserver = fetchers.get(listener.getProviderPackage());
            if (notificationObserver == null) {
                NotificationObserver tmp = NotificationObserver.create(context, ConsumerManager.getInstance(context).getWorkHandler(), listener.getProviderPackage());
                tmp.register("");
                fetchers.put(listener.getProviderPackage(),tmp);
            }
        }
        // Only logs when more than 200 consumers are held; registration is never refused.
        if(listeners.size() > 200) {
            VipcLog.warn(TAG,"may be memoery leak!!!");
        }

    }
    private static final String TAG = "LiveDataMananger";

    /**
     * 将刷新后的 livedata 写入（或更新、删除）提供方的数据表。
     */
    public final Runnable createRefreshDbRunnable(final Context context, final InternalLiveData finalLiveData, final long beginTime, final int encrypted) {
        // The returned task does blocking provider I/O; refreshLiveData posts it to the db
        // executor instead of running it on the produce thread.
        return new Runnable() {
            @Override
            public void run() {

                final String schema = finalLiveData.getSchema();
                final int cmd = finalLiveData.getCmd();
                String packageName = finalLiveData.getPackageName();
                // Rows are keyed by schema and cmd joined with a dash, e.g. schema "weather" with
                // cmd 2 gives "weather-2". That key is looked up below, so a refresh finds the row
                // of its own schema and cmd pair.
                String modulePath = schema + "-" + cmd;
                Uri uri = NotificationTable.buildTabUri(packageName);

                Cursor cursor = null;
                //先double check.看当前数据是否存在
                Long id =  null;
                ContentProviderClient client = null;
                try {
                    //这里不用close. 调用release即可。
                    client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
                    cursor = client.query(uri, null,
                            "module_path=?",
                            new String[]{modulePath}, null);
                    // Only the first matching row's _id is read; any further rows with the same
                    // module_path are ignored.
                    if(cursor != null) {
                        while(cursor.moveToNext()) {
                            id = cursor.getLong(cursor.getColumnIndex("_id"));
                            break;
                        }
                    }

                    // A null id here means no row yet, which later selects the insert branch
                    // rather than update.
                    if(id == null) {
                        VipcLog.warn(TAG,"createRfreshLiveDataDBRunnable: can not find   id = " + id);
                    }

                }catch (Exception e) {
                    // A failed query also leaves id null, so the task goes on to insert, or to the
                    // logging-only delete branch, instead of stopping.
                    VipcLog.error(TAG,"createRfreshLiveDataDBRunnable: exception=" + e.getMessage(),e);
                } catch (UnsatisfiedLinkError e2) {
                    VipcLog.error(TAG,"createRfreshLiveDataDBRunnable: error=" + e2);
                } finally {
                    // Client and cursor are released separately, each swallowing its own failure
                    // so one cannot stop the other from closing.
                    if(client != null) {
                        try {
                            client.release();
                        }catch (Exception innner) {
                            // do nothing
                        }
                    }
                    if (cursor != null) {
                        try {
                            cursor.close();
                        }catch (Exception innner) {
                            // do nothing
                        }
                    }
                }

                // With no ProducerManager nothing is written, but the elapsed time is still added
                // to totalRunTime.
                ProducerManager producerManager = ProducerManager.getInstance(context);
                if(producerManager != null) {

                // DELETE status is checked before the id, so a delete with no existing row only
                // logs and never falls into insert.
                boolean isDeleteLivedata = finalLiveData.getStatus() == LiveData.Status.DELETE ;
                if(isDeleteLivedata) {
                    VipcLog.debug(TAG,"delete schema : "  + schema + ", livedata = " + finalLiveData.toString());
                    if(id != null) {
                        // The id found above is copied into the item so deleteLiveData targets
                        // that row.
                        finalLiveData._id = id;
                        boolean deleteFlag = LiveDataUtil.deleteLiveData(context,finalLiveData,true);
                        if(deleteFlag) {
                            onProduceAndNotify(false, "delete", finalLiveData);
                        }
                    }else {
                        VipcLog.warn(TAG,"delete schema fail, no exist : "  + schema + ", livedata = " + finalLiveData.toString());
                    }
                    // Returning here skips the totalRunTime accounting at the end of the task.
                    return;
                }

                //当前的业务逻辑是 1. 每个schema 下的livedata只能有 0-1条数据.

                if(id != null) { //说明已经存在。
                    VipcLog.debug(TAG,"update schema : "  + schema + ", livedata = " + finalLiveData.toString());

                    // encrypted is forwarded only on the insert path; the update call does not
                    // receive it.
                    final boolean insertFlag = LiveDataUtil.updateLiveData(producerManager, context, id, finalLiveData);

                    if (insertFlag) {
                        onProduceAndNotify(false, "update", finalLiveData);
                    }

                } else {


                    // Insert happens when the lookup found no row or failed, so a producer's first
                    // refresh for a schema and cmd creates the row.
                    final boolean insertFlag = LiveDataUtil.insertLiveData(producerManager, context, finalLiveData, encrypted);

                    if (insertFlag) {
                        onProduceAndNotify(false, "insert", finalLiveData);
                    }

                    VipcLog.debug(TAG,"insert schema : "  + schema + ", livedata = " + finalLiveData.toString());
                }
              }

                // beginTime is taken in refreshLiveData before either task is posted, so the span
                // includes time queued on both executors.
                long endTime = SystemClock.elapsedRealtime();
                endTime = endTime - beginTime;
                totalRunTime += endTime;

            }
        };
    }

    /**
     * Removes the consumer, then scans the remaining ones for the same provider package. Only when
     * none is left is that package's observer taken out of fetchers and unregistered, the reverse
     * of the per-package creation in addListener.
     */
    public void removeListener(BaseLiveDataConsumer listener) {
        synchronized (lock) {
            List<BaseLiveDataConsumer> listeners = this.listeners;
            String packageName = listener.getProviderPackage();
            if(listeners != null) listeners.remove(listener);
            boolean unregisterObject = true;
            for(BaseLiveDataConsumer listener_ : listeners) {
                if(TextUtils.equals(listener_.getProviderPackage(), packageName)) {
                    unregisterObject = false;
                }
            }

            if(unregisterObject) {
                NotificationObserver notificationObserver = fetchers.remove(packageName);
                if(notificationObserver != null) {
                    notificationObserver.unregister();
                }
            }
        }
     }

    /**
     * 为 fetch 请求产出 livedata，并写入数据库供请求方读取。
     */
    public void produceAndReply(final Context context, final LiveDataProducer producer, final LiveDataFetchRequest request) {
        // Runs on the produce executor. request.onEnd2() is called at the end whether or not the
        // insert succeeded, but a negative version throws out of the task before reaching it.
        TaskExecutor.getInstance().executeProduce(new Runnable() {
            @Override
            public void run() {

                final String schema = producer.getSchema();
                VipcLog.debug(TAG,"notifyLiveDataChanged schema : " + schema);
                LiveData result;
                try {
                    // A null result or any exception from the producer is turned into an error
                    // LiveData with code -3, so the steps below always have an object to stamp and
                    // insert.
                    result = getProducerWrapper(producer).produce(context, request.cmd, request.param);
                    if(result == null) {
                        result = LiveData.obtain(-3, producer.getClass().getName() + " produce livedata return null");
                        VipcLog.warn(TAG, "null result return from schema : " + schema);
                    }
                }
                catch (Exception ex) {
                    result = LiveData.obtain(-3, "crash while produce liveData!",ex);
                    VipcLog.error(TAG,"schema[" + schema + "] cause exception: " + ex.getMessage(),ex);
                }

                String callerPackageName = resolvePackageName(context);
                // The cast needs the produced LiveData to be an InternalLiveData; any other
                // subclass throws ClassCastException here.
                InternalLiveData finalInnerLivedata = (InternalLiveData) result;
                // fetchId and fetchFromPkgName mark the row as a fetch reply; handleUriNotify uses
                // them to pass it only to the package that asked.
                finalInnerLivedata.fetchId = request.fetchId;
                finalInnerLivedata.packageName = callerPackageName;
                finalInnerLivedata.schema = schema;
                finalInnerLivedata.cmd = request.cmd;
                finalInnerLivedata.fetchFromPkgName = request.fromPkgName;
                finalInnerLivedata.version = producer.getVersion();
                // A negative version throws a RuntimeException out of the task, so no row is
                // written and onEnd2 is not called.
                if(result.getVersion() < 0) {
                    throw new RuntimeException(producer.getClass().getName() + " getVersion() must >= 0");
                }

                final boolean insertSuccess;
                ProducerManager producerManager = ProducerManager.getInstance(context);
                if(producerManager != null) {
                    long currentTime = System.currentTimeMillis();
                    // Fetch replies get an absolute expiry 5000 ms after creation, e.g. created at
                    // 1,000,000 ms they expire at 1,005,000 ms.
                    long expiredTime = currentTime + 5000L;
                    insertSuccess = LiveDataUtil.insertLiveDataInternal(producerManager,context, finalInnerLivedata, 2, expiredTime,producer.isEncryptEnable());
                }else {
                    insertSuccess = false;
                }
                // A failed insert is only logged; the requester gets no row for this fetchId.
                if(insertSuccess) {
                    onProduceAndNotify(true, "insert", finalInnerLivedata);
                }else {
                    VipcLog.warn(TAG,"insert error. should' not run here!! liveData : " + finalInnerLivedata);
                }
                request.onEnd2();

            }
        });

    }

    /**
     * Delete needs no db read: it rebuilds a DELETE item from the schema and cmd query parameters
     * and dispatches it directly. Insert and update read the row by id on the db executor and set
     * its status. For fetch replies the row is kept only when this package asked for it, and it is
     * deleted after reading. Any other non-empty action reaches the db task and is dropped there.
     */
    public void handleUriNotify(final Context context, final Uri notifyUri, final String callerPackageName) {
        final String action = notifyUri.getQueryParameter("arg_trigger_action");
        VipcLog.debug(TAG,"doLiveDataUriNotify : " + notifyUri + ", action = " + action);

        // A -1 id is only logged; delete still copies it into the item, and insert or update still
        // query by it.
        final long id = LiveDataUtil.parseIdFromUri(notifyUri);
        if(id == -1) {
            VipcLog.warn(TAG," id  should not -1. ");
        }
        if(TextUtils.isEmpty(action)) {
            VipcLog.warn(TAG," empty action!!!!! ");
            return;
        }else if("delete".equals(action)) { //如果数据都被删除掉了，那么就没有必要去查询数据库了
            final String schema = notifyUri.getQueryParameter("schema");
            final String cmdStr = notifyUri.getQueryParameter("cmd");
            // A missing or non-numeric cmd stays -1, and the delete is abandoned, so a delete
            // notice needs both a cmd and a non-empty schema.
            int cmd1 = -1;
            try {
               cmd1 = Integer.parseInt(cmdStr);
            }catch (Exception ex) {
                // do nothing
            }
            final int cmd = cmd1;
            if(cmd != -1 && !TextUtils.isEmpty(schema)) {
                // Only key fields are filled in and no payload is attached; consumers see the item
                // through its DELETE status.
                final InternalLiveData item = new InternalLiveData(null, 0, null);
                item._id = id;
                item.packageName = callerPackageName;
                item.cmd = cmd;
                item.schema = schema;
                item.setStatus(LiveData.Status.DELETE);
                TaskExecutor.getInstance().executeDispatch(new Runnable() {
                    @Override
                    public void run() {
                        dispatchNotification(false, item);
                    }
                });
                return;
            }else {
                VipcLog.warn(TAG," handle delete notify fail!");
                return;
            }



        }

        //当前是insert 或者 update,先将数据库数据fetch过来，再对数据做处理。
        TaskExecutor.getInstance().executeDb(new Runnable() {
            @Override
            public void run() {
                //查询到数据. 如果取不到数据，说明数据已经被删除了。
                boolean fetchFlag = false;

                final boolean isUpdate = TextUtils.equals("update", action);
                boolean isInsert = TextUtils.equals("insert", action);
                if(!isUpdate && !isInsert) {
                    VipcLog.error(TAG," should not run here!!!!");
                    return;
                }
                // A null result means the row is already gone, so nothing is dispatched.
                final InternalLiveData item = LiveDataUtil.queryLiveData(context,callerPackageName,id);
                if(item == null) {
                    VipcLog.warn(TAG," can't query LiveData  ,notifuUrl =  " + notifyUri);
                    return;
                }
                //将status 设置一下。
                item.setStatus( isUpdate ?  LiveData.Status.UPDATED : LiveData.Status.NEW);

                // produceAndReply stores fetch rows with current millis plus 5000 as expiry and a
                // fetchId. A row is treated as a fetch reply only if expiredTime exceeds 1000 and
                // fetchId is positive.
                boolean isFetchLiveData = item.getExpiredTime() > 1000L && item.fetchId > 0L;
                if(isFetchLiveData) { // 自己通过fetch拉取的livedata
                    String currentProcessName =   resolvePackageName(context);
                    // A fetch reply requested by another package is skipped entirely: it is
                    // neither deleted nor dispatched here.
                    if(!currentProcessName.equals(item.fetchFromPkgName)) {
                        VipcLog.debug(TAG," no my fetch data, skip!");
                        return;
                    }
                    // The fetch row is removed right after being read; if that delete fails, the
                    // item is still dispatched as a fetch result.
                    boolean deleteFlag = LiveDataUtil.deleteLiveData(context,item,false);
                    if(!deleteFlag) {
                        VipcLog.warn(TAG, " delete fetch liveData fail!!!!");
                    }
                    fetchFlag = true;

                }
                final boolean isFetch = fetchFlag;
                // isFetch decides whether dispatchNotification calls dispatchResult or
                // notifyListeners.
                TaskExecutor.getInstance().executeDispatch(new Runnable() {
                    @Override
                    public void run() {
                        dispatchNotification(isFetch,item);
                    }
                });
            }
        });


    }

    /**
     * Producer-driven refresh: produce on the produce executor, stamp identity fields, then hand
     * the table write to the db executor. context2 is passed to the producer as its param.
     */
    public void refreshLiveData(final Context context, final LiveDataProducer producer, final int cmd, final ContentValues context2) {

        final String schema = producer.getSchema();

        VipcLog.debug(TAG,"doRefreshLiveData schema : " + schema + ", cmd :" + cmd);
        refreshCount.incrementAndGet();
        // Captured before the produce task is queued; the db runnable measures from it.
        final long beginTime = SystemClock.uptimeMillis();

        TaskExecutor.getInstance().executeProduce(new Runnable() {
            @Override
            public void run() {

                LiveData result;

                try {
                    result = getProducerWrapper(producer).produce(context,cmd,context2);
                    if(result == null) {
                        result = LiveData.obtain(-3, producer.getClass().getName() + " produce livedata return null");
                        VipcLog.warn(TAG, "null result return from schema : " + schema);
                    }

                }
                catch (Exception ex) {
                    result = LiveData.obtain( -3, "crash while produce liveData!",ex);
                    VipcLog.error(TAG,"schema[" + schema + "] cause exception: " + ex.getMessage(),ex);
                }


                String callerPackageName = resolvePackageName(context);
                InternalLiveData finalInnerLivedata = (InternalLiveData) result;
                // No fetchId or fetchFromPkgName is stamped here, unlike produceAndReply, and no
                // expiry is set.
                finalInnerLivedata.packageName = callerPackageName;
                finalInnerLivedata.schema = schema;
                finalInnerLivedata.cmd = cmd;
                finalInnerLivedata.version = producer.getVersion();
                if(result.getVersion() < 0) {
                    throw new RuntimeException(producer.getClass().getName() + " getVersion() must >= 0");
                }

                // The db task looks the row up by schema and cmd first, so once a row exists later
                // refreshes of that pair update it.
                Runnable realTask =  buildRefreshTask(LiveDataManager.this,context,finalInnerLivedata,beginTime,producer.isEncryptEnable());
                TaskExecutor.getInstance().executeDb(realTask);


            }
        });
    }

    /**
     * Linear scan over the ProducerManager's producers; the first one with an equal schema wins.
     * Null is returned when the manager, the array or a match is missing. TextUtils.equals treats
     * two nulls as equal, so a null schema matches a producer whose schema is null.
     */
    public final LiveDataProducer findProducer(Context context, String schema) {
        ProducerManager producerManager = ProducerManager.getInstance(context);
        LiveDataProducer[] producers = null;
        if(producerManager == null) {
            VipcLog.warn(TAG,"prodcuerManager = null");
            return null;
        }else {
            producers = producerManager.getLiveDataProducers();
        }

        if(producers != null) {
            for(LiveDataProducer producer : producers) {
                if(TextUtils.equals(schema,producer.getSchema())) {
                    return producer;
                }
            }
        }else {
            VipcLog.warn(TAG,"producers = null");
            return  null;
        }
        return null;
    }

    /**
     * Copies under lock so dispatchNotification can iterate without holding it while consumers are
     * added or removed.
     */
    public BaseLiveDataConsumer[] snapshotListeners() {
        synchronized (lock) {
            if(listeners != null) {
                return listeners.toArray(new BaseLiveDataConsumer[listeners.size()]);
            }else {
                return null;
            }
        }
    }

    /**
     * An empty name from BuildInfo is not cached, so the next call asks again; once set, the
     * cached name is returned without further lookups.
     */
    public String resolvePackageName(Context context) {

        if(TextUtils.isEmpty(cachedPackageName)) {
            String pkgName = BuildInfo.getPackageName(context);
            if(!TextUtils.isEmpty(pkgName)) {
                cachedPackageName = pkgName;
            }
        }
        return cachedPackageName;

    }

    /**
     * 获取 producer 的封装类，同一个 producer 复用同一个封装。
     */
    public synchronized DelegatingLiveDataProducer getProducerWrapper(LiveDataProducer producer) {
        // A producer that is already a DelegatingLiveDataProducer, such as FixedLiveDataProducer,
        // is used as is and never stored in wrappers. Others get one wrapper each, found by
        // HashMap equality on the producer, and the method is synchronized on the manager so two
        // threads cannot create two wrappers.
        if(producer instanceof DelegatingLiveDataProducer) {
            return (DelegatingLiveDataProducer) producer;
        }
        DelegatingLiveDataProducer finalProducer = wrappers.get(producer);
        if( finalProducer== null) {
            finalProducer = new DelegatingLiveDataProducer(producer);
            wrappers.put(producer,finalProducer);
        }
        return finalProducer;
    }

    /**
     * Runs the NuwaPathTask for a path once per process unless forceUpdateNuwaFile is set. The
     * whole check, delete, run and mark sequence holds the initializedPaths lock, so concurrent
     * callers for any path wait, and the task runs on the caller's thread.
     */
    public void prepareNuwaPath(Context context, String nuwaPath, boolean forceUpdateNuwaFile) {
        synchronized (initializedPaths) {
            boolean needPrepare ;
            L: {
                Boolean isDone = initializedPaths.get(nuwaPath);
                // A missing entry and false both mean the path has not been prepared yet.
                if ((isDone != null && isDone)) {
                    needPrepare = false;
                } else {
                    needPrepare = true;
                }
            }
            if(!needPrepare && !forceUpdateNuwaFile) {
               return;
            }

            // A forced update first deletes the existing file for this path under the fixed base
            // directory. A failed delete is only logged, and the task runs regardless.
            if(forceUpdateNuwaFile) {//强制更新文件，此时忽略结果。
                File nuwaSourceFile = new File("/data/bbkcore" + File.separator + nuwaPath);
                boolean result = true;
                if(nuwaSourceFile.exists()) {
                    result = nuwaSourceFile.delete();
                }
                VipcLog.debug(TAG,"force delete nuwaPath: " + nuwaSourceFile.getAbsolutePath() + ", forceDelteOk: " + result);
            }

            NuwaPathTask.create(context,nuwaPath).run();

            // The path is marked only after the task returns; if run throws, the next call tries
            // again.
            initializedPaths.put(nuwaPath,true);
        }
    }

    /**
     * Returns true once a producer for request.schema is found and production is queued, not when
     * it finishes; false means no producer owns the schema.
     */
    public boolean onFetchRequest(Context context, final LiveDataFetchRequest request) {

        fetchRequestCount.incrementAndGet();
        VipcLog.info(TAG,"onFetchRequestP(): fetchId = " + request.fetchId + ",schema = "
                + request.schema + ",cmd =" + request.cmd + ",fromPkgName= " + request.fromPkgName);
        LiveDataProducer producer = findProducer(context,request.schema);
        if(producer != null) {
            LiveDataManager.getInstance().produceAndReply(context, producer, request);
            return true;
        }else {
            return false;
        }
    }

    /**
     * Only counts and logs: fetch replies go to fetchProduceCount, refresh writes to produceCount.
     */
    public void onProduceAndNotify(boolean isFetch, String msg, InternalLiveData liveData) {
        if(isFetch) {
            fetchProduceCount.incrementAndGet();
        }else {
            produceCount.incrementAndGet();
        }

        VipcLog.info(TAG,"onProduceAndNotifyP(): isFetch: " + isFetch + " ,op: " + msg + ", schema :" + liveData.schema + " ,cmd = " + liveData.cmd + ", errorCode = " + liveData.errorCode);
    }

    /**
     * Passes an item to each registered consumer whose provider package equals item.packageName.
     * Fetch replies go to dispatchResult, other changes to notifyListeners, and only the latter
     * are counted in receiveCount.
     */
    public void dispatchNotification(boolean isFetch, @NonNull  final InternalLiveData item) {

        final BaseLiveDataConsumer[] consumers;
        VipcLog.info(TAG,"onRereiveLiveDataC(): isFetch: " + isFetch + ", schema :" + item.schema + " ,cmd = " + item.cmd + ", errorCode = " + item.errorCode);

        if(!isFetch) receiveCount.incrementAndGet();

        // A null ConsumerManager stops the dispatch; the returned manager is not otherwise used
        // here.
        ConsumerManager consumerManager = ConsumerManager.getInstance(null);
        if(consumerManager == null) {
            return;
        }
        // Iterates a copy, so consumers added or removed during dispatch do not affect this pass.
        consumers = snapshotListeners();
        if(consumers == null || consumers.length ==0) {
            return;
        }
        for(BaseLiveDataConsumer consumer : consumers) {

                if(consumer != null) {
                    // equals is called on getProviderPackage(), so a consumer returning null there
                    // throws out of the loop.
                    if(consumer.getProviderPackage().equals(item.packageName)) {
                        VipcLog.debug(TAG," dispatcherNotification(),  liveData : " + item);
                        if(isFetch) {
                            consumer.dispatchResult(item);
                        }else {
                            consumer.notifyListeners(item);
                        }
                    }
                }
        }
    }

    /**
     * Handles events sent by sendEvent from another package: bizId picks the producer by schema,
     * and the two Nuwa view events go to that producer's NuwaViewListener for cmd. A click returns
     * true even without meta or listener, while an exposure returns true only when a listener was
     * called. Unknown events, a missing producer and any exception return false.
     */
    public boolean receiveEvent(Context context, String fromPkgName, String bizId, int cmd, String event, ContentValues params) {
        VipcLog.debug(TAG,"receiveEvent : " + fromPkgName + "," + bizId + "," + cmd + "," + event);

        boolean isMatched = false;
        LiveDataProducer producer = findProducer(context,bizId);
        if(producer == null) {
            return false;
        }
        try {
            if("___NUWA_VIEW_ON_CLICK".equals(event)) {
                NuwaViewMeta nuwaViewMeta = producer.getNuwaViewMeta(context,cmd);
                if(nuwaViewMeta != null) {
                    NuwaViewListener listener = nuwaViewMeta.getNuwaViewListener();
                    if(listener != null) {
                         String nuwaJsonContent = params.getAsString("nuwaJsonContent");
                         String viewId = params.getAsString("viewId");
                         listener.onClick(bizId,cmd,viewId,fromPkgName,nuwaJsonContent);

                    }
                }
                isMatched = true;
            }else if("___NUWA_VIEW_ON_EXPOSURE".equals(event)) {

                NuwaViewMeta nuwaViewMeta = producer.getNuwaViewMeta(context,cmd);
                if(nuwaViewMeta != null) {
                    NuwaViewListener listener = nuwaViewMeta.getNuwaViewListener();
                    if(listener != null) {
                        Boolean isExposure = params.getAsBoolean("exposure");
                        String nuwaJsonContent = params.getAsString("nuwaJsonContent");
                        // A missing exposure value is passed on as false.
                        listener.onExposure(bizId,cmd,isExposure == null ? false : isExposure,fromPkgName,nuwaJsonContent);
                        isMatched = true;
                    }
                }

            }
        }catch (Exception ex) {
            VipcLog.warn(TAG,ex.getMessage(),ex);
        }

        return isMatched;
    }

    public boolean sendEvent(Context context, String pkgName, String bizId,
                             int cmd, String event, ContentValues params) {
        VipcLog.debug(TAG,"sendEvent : " + pkgName + "," + bizId + "," + cmd + "," + event);

        String authority = pkgName + ".vipc";
        final Uri notifyUri = Uri
                .parse("content://" + authority + "/" + "send_vipc_event")
                .buildUpon()
                .appendQueryParameter("bizId", bizId)
                .appendQueryParameter("cmd","" + cmd)
                .appendQueryParameter("event", event)
                .appendQueryParameter("fromPkgName",resolvePackageName(context))
                .build();
        ContentProviderClient client = null;
        int updateResult = 0;
        try {
            // Null params become an empty ContentValues before update is called.
            if(params == null) {
                params = new ContentValues();
            }
            client = context.getContentResolver().acquireUnstableContentProviderClient(notifyUri);
            if(client != null) {
                updateResult = client.update(notifyUri,params,null,null);

           }
        } catch (Exception e) {
            VipcLog.warn(TAG, "dofetch: exception=" + e.getMessage(), e);
        } catch (UnsatisfiedLinkError e2) {
            VipcLog.error(TAG, "dofetch: error=" + e2);
        } finally {

            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    VipcLog.error(TAG, "dofetch: closeUnstableContentProvider:" + e);
                }
            }
        }
        // True only when the provider's update reports more than zero rows; a missing provider or
        // any failure gives false.
        return updateResult > 0;
    }
}
