/*
 * Remembers the observers and protect records this process registered with the system service, and
 * sends them again after the service dies. A background handler thread retries once a second until
 * it can link a death recipient to the service binder. On a death, each observer's retry budget is
 * reset and a re-register pass is queued. Each pass re-registers the observers that still have
 * budget, sends the protect list again, and queues itself once more while the service is missing
 * or some observer still has retries.
 */
package com.sp.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;

import com.sp.sdk.SpSystemStateManager.SystemStateRecord;
import com.sp.sdk.ams.SpAms;
import com.sp.sdk.log.SdkLog;
import com.sp.sdk.observer.ISpActivityObserver;
import com.sp.sdk.observer.ISpMiscObserver;
import com.sp.sdk.observer.ISpProcessObserver;
import com.sp.sdk.proc.SpProcessManager;
import com.sp.sdk.protect.SpProtectRecord;
import com.sp.sdk.reflect.ServiceManagerDelegate;
import com.sp.sdk.scene.SpSystemStateManagerImpl;
import com.sp.sdk.scene.observer.ISpSystemStateObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class SpObserverReRegisterMgr {

    /**
     * Each observer gets up to ten failed re-register attempts per service death; after that it
     * waits for the next death.
     */
    private final static int MAX_RETRY_TIMES = 10;

    /**
     * Copies the elements of a List into a new list without checking their type; anything that is
     * not a List, including null, gives an empty list.
     */
    private<T> List<T> objToList(Object obj){
        List<T> listValue = new ArrayList<T>();
        if (obj instanceof List<?>) {
            for (Object o : (List<?>) obj) {
                listValue.add((T) o);
            }
        }
        return listValue;
    }

    /**
     * Both kinds of work run on the one sp_reregister thread, so death linking and re-registration
     * never overlap.
     */
    public class H extends Handler {

        private static final int WHAT_LISTEN_DEATH = 1;
        private static final int WHAT_TRY_REREGISTER = 2;

        private H(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_LISTEN_DEATH:
                handleListenDeath();
                break;
            case WHAT_TRY_REREGISTER:
                handleReRegister();
                break;
            }
        }
    }

    /**
     * The holder class is initialised on the first call, so the instance and its thread are
     * created once, when first needed.
     */
    public static SpObserverReRegisterMgr getInstance() {
        return Instance.INSTANCE;
    }

    public static class Instance {

        private static final SpObserverReRegisterMgr INSTANCE = new SpObserverReRegisterMgr();

        private Instance() {
        }
    }

    private H mHandler;

    private SpObserverReRegisterMgr() {
        HandlerThread t = new HandlerThread("sp_reregister");
        t.start();
        // mHandler must be set before scheduleListenDeath runs, because that method does nothing
        // while mHandler is null.
        mHandler = new H(t.getLooper());
        scheduleListenDeath();
    }

    private ISpServiceManager getService() {
        IBinder binder = ServiceManagerDelegate.getInstance().checkService(
                IISpServiceManager.SERVICE_NAME);
        if (binder != null) {
            return SpServiceStub.asInterface(binder);
        }
        return null;
    }

    /**
     * Both steps need the service; when it is not back yet, or when an observer failed and still
     * has retries, another pass follows one second later.
     */
    private void handleReRegister() {
        ISpServiceManager mgr = getService();
        if (mgr != null) {
            doRegister(mgr);
        }
        if (mgr != null) {
            doReAddProtect(mgr);
        }
        if (mgr == null || hasPendingRegister()) {
            scheduleTryReRegister();
        }
    }

    /**
     * While the service restarts, checkService can return null, and the call on it then throws;
     * like any other linkToDeath failure, this is logged and tried again one second later.
     */
    private void handleListenDeath() {
        try {
            IBinder binder = ServiceManagerDelegate.getInstance()
                    .checkService(IISpServiceManager.SERVICE_NAME);
            binder.linkToDeath(new IBinder.DeathRecipient() {

                @Override
                public void binderDied() {
                    onBinderDied();
                }
            }, 0);
        } catch (Exception e) {
            SdkLog.w("linkToDeath failed", e);
            scheduleListenDeath();
            return;
        }
    }


    private void resetRegister() {
        synchronized (mObserver) {
            for (Entry<IInterface, ObserverData> e : mObserver.entrySet()) {
                ObserverData data = e.getValue();
                data.resetRetry();
            }
        }
    }

    /**
     * Runs on a binder thread and only resets budgets and queues work; linking again is required
     * because the old binder is dead.
     */
    private void onBinderDied() {
        SdkLog.i("server died");
        resetRegister();
        scheduleTryReRegister();
        scheduleListenDeath();
    }

    private boolean hasPendingRegister() {
        synchronized (mObserver) {
            for (Entry<IInterface, ObserverData> e : mObserver
                    .entrySet()) {
                ObserverData data = e.getValue();
                if (data.needRetry()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removing any pending message first keeps at most one queued, so repeated calls move the
     * attempt to one second from now instead of stacking up.
     */
    private void scheduleListenDeath(){
        if (mHandler != null) {
            mHandler.removeMessages(H.WHAT_LISTEN_DEATH);
            mHandler.sendEmptyMessageDelayed(H.WHAT_LISTEN_DEATH, 1000);
        }
    }

    private void scheduleTryReRegister(){
        if (mHandler != null) {
            mHandler.removeMessages(H.WHAT_TRY_REREGISTER);
            mHandler.sendEmptyMessageDelayed(H.WHAT_TRY_REREGISTER, 1000);
        }
    }

    /**
     * Chooses the re-register call by the observer's interface, and the cookie must have the type
     * that call expects: a String list for process observers and a SystemStateRecord list for
     * system state observers. A type that matches none of them is logged and reported as a
     * success, so it is not retried.
     */
    private boolean callRegister(String owner, IInterface callback, Object cookie) {
        if (callback instanceof ISpActivityObserver) {
            return SpAms.getInstance().reRegisterActivityObserver(owner,
                    (ISpActivityObserver) callback);
        } else if (callback instanceof ISpProcessObserver) {
            return SpProcessManager.getInstance().reRegisterProcessObserver(owner,
                    (ISpProcessObserver) callback, (List<String>) cookie);
        } else if (callback instanceof ISpMiscObserver) {
            return SpAms.getInstance().reRegisterMiscObserver(owner, (ISpMiscObserver) callback);
        } else if (callback instanceof ISpSystemStateObserver) {
            return SpSystemStateManagerImpl.reRegisterSystemStateObserver(owner,
                    (ISpSystemStateObserver) callback, (ArrayList<SystemStateRecord>) cookie);
        } else {
            SdkLog.e("Can not match Observer!");
        }
        return true;
    }
    
    
    /**
     * Entries are keyed by the observer object, so registering the same observer again replaces
     * its owner and cookie and gives it the full retry budget again.
     */
    private void addRegister(String owner, IInterface callback, Object cookie) {
        synchronized (mObserver) {
            mObserver.put(callback, new ObserverData(owner, callback, cookie));
        }
    }
    
    
    private void removeRegister(IInterface callback) {
        synchronized (mObserver) {
            mObserver.remove(callback);
        }
    }
    
    
    /**
     * Removing an equal record before adding it keeps a single copy and moves it to the end with
     * the new values; null or empty input does nothing.
     */
    public  void addProtectList(List<SpProtectRecord> list){
        if (list != null && list.size() > 0) {
            synchronized (mProtectAllList) {
                for (SpProtectRecord item : list) {
                    if (mProtectAllList.contains(item)) {
                        // 保证加保护的唯一性，去掉重复逻辑
                        mProtectAllList.remove(item);
                    }
                    mProtectAllList.add(item);
                }
            }
        }
    }
    
    public  void  removeProtectList(List<SpProtectRecord> list){
        if (list != null && list.size() > 0) {
            synchronized (mProtectAllList) {
                for (SpProtectRecord item : list) {
                    if (mProtectAllList.contains(item)) {
                        mProtectAllList.remove(item);
                    }
                }
            }
        }
    }
    
    public void removeAllProtectList(){
        synchronized (mProtectAllList) {
            mProtectAllList.clear();
        }
    }
    
    
    public void  register(String owner, IInterface callback,Object cookie){
        if (callback == null) {
            SdkLog.e("record register failed.");
            return;
        }
        addRegister(owner,callback,cookie);
    }
    
    public void unregister(IInterface callback) {
        if (callback == null) {
            return;
        }
        removeRegister(callback);
    }

    /**
     * With a list, only those states are removed from the observer's recorded states and the rest
     * are stored again; with null, the observer is removed completely; an observer that was never
     * recorded is left alone.
     */
    public void unregister(IInterface callback, List<SystemStateRecord> list){
        if(list != null){
            synchronized (mObserver) {
                ObserverData sd = mObserver.get(callback);
                if (sd != null) {
                    // 注意，需要判空
                    List<SystemStateRecord> currentRecord = objToList(sd.cookie);
                    // 假如我是注册A,B,C，然后删掉B，那么我这个业务现在监听的是A,C
                    HashSet<SystemStateRecord> set1 = new HashSet<SystemStateRecord>(
                            currentRecord);
                    HashSet<SystemStateRecord> set2 = new HashSet<SystemStateRecord>(list);

                    HashSet<SystemStateRecord> set = new HashSet<SystemStateRecord>();
                    set.addAll(set1);
                    // For example, recorded states A, B and C minus B leave A and C; going through
                    // sets also drops duplicates and does not keep the order.
                    set.removeAll(set2);

                    ArrayList<SystemStateRecord> listResult = new ArrayList<SystemStateRecord>();
                    listResult.addAll(set);

                    // This runs while the mObserver lock is held; unregister and register take the
                    // same lock again, which the same thread is allowed to do.
                    unregister(callback);
                    register(sd.owner, callback, listResult);
                }
            }
        }else{
            unregister(callback);
        }
    }
    


    /**
     * leftRetryTimes counts the attempts that remain, and zero means the observer is either
     * registered again or given up.
     */
    public class ObserverData {

        String owner;
        IInterface observer;
        int leftRetryTimes;
        Object cookie;

        private boolean needRetry() {
            return leftRetryTimes > 0;
        }

        private void resetRetry() {
            this.leftRetryTimes = MAX_RETRY_TIMES;
        }

        private void retriedAndSuccess() {
            leftRetryTimes = 0;
        }

        /**
         * For example, starting from 10, ten failed passes bring the count to 0 and log once, on
         * the last pass; later calls leave it at 0.
         */
        private void retriedOnce() {
            if (leftRetryTimes > 0) {
                leftRetryTimes--;
            }
            if (leftRetryTimes == 0) {
                SdkLog.e("Retried failed");
            }
        }

        private ObserverData(String owner, IInterface observer,Object cookie) {
            this.owner = owner;
            this.observer = observer;
            this.cookie = cookie;
            leftRetryTimes = MAX_RETRY_TIMES;
        }

    }


    // form observer to observer record
    private final HashMap<IInterface, ObserverData> mObserver = new HashMap<IInterface, ObserverData>();

    /**
     * Only entries with budget left are tried: a success sets the budget to 0 and a failure uses
     * up one attempt, so a later pass skips observers that already succeeded.
     */
    private void doRegister(ISpServiceManager sps) {

        synchronized (mObserver) {
            for (Entry<IInterface, ObserverData> e : mObserver.entrySet()) {
                ObserverData data = e.getValue();
                if (data.needRetry()) {
                    if (callRegister(data.owner, data.observer, data.cookie)) {
                        data.retriedAndSuccess();
                    } else {
                        data.retriedOnce();
                    }
                }
            }
        }
    }

    private final List<SpProtectRecord> mProtectAllList = new ArrayList<SpProtectRecord>();
    

    /**
     * A record whose getReTime is positive takes that value as its timeout; any other record is
     * removed from the list. The remaining list is then sent to the protect manager in a single
     * call, with this process's uid, pid and package name.
     */
    private void doReAddProtect(ISpServiceManager manager) {
        SdkLog.i("doReAddProtect");
        synchronized (mProtectAllList) {
            if (mProtectAllList.size() <= 0) {
                SdkLog.e("protect list is null");
                return;
            }
            // Looping with an explicit iterator allows records to be removed through it during the
            // loop; removing them through the list instead would throw
            // ConcurrentModificationException.
            Iterator<SpProtectRecord> iterator = mProtectAllList.iterator();
            while (iterator.hasNext()) {
                SpProtectRecord record = iterator.next();
                if (record != null) {

                    int time = record.getReTime();
                    if (time > 0) {
                        record.timeout = time;
                    } else {
                        // 删除时有锁，不用加锁
                        iterator.remove();
                        SdkLog.e("protect Record is timeout");
                    }

                } else {
                    SdkLog.e("protect Record is null");
                }
            }

            SuperSdk.getInstance().getProtectManager().doAddProtectList(true, android.os.Process.myUid(),
                    android.os.Process.myPid(), SuperSdk.getInstance().getModulePackageName(), mProtectAllList);
        }
    }
}
