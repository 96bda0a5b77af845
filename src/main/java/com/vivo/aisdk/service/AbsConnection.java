/*
 * Binds to a remote service for one client and keeps the binding in line with what the caller
 * asked for, using a single background thread shared by every instance. bindService and
 * unbindService record the wanted state in isShouldConnect and post MSG_CONNECT or MSG_DISCONNECT.
 * handleMessage then acts on that thread, falling back to the default package and action when the
 * configured server app is not installed. Package broadcasts keep isServerExists current.
 * serviceReady lets the PendingList on the same looper replay queued requests. init must run
 * before any binding, because connect and the package checks use mContext.
 */
package com.vivo.aisdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.PackageUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbsConnection<T> implements ServiceConnection, Handler.Callback,
        PackageManager.IPackageListener{
    private static final String TAG = "AbsConnection";
    private static final int MSG_CONNECT = 2;
    private static final int MSG_DISCONNECT = 3;
    private String mTag;
    private String mPackage, mAction;
    private Context mContext;
    /**
     * Created by the first constructor and shared by all instances; sLiveCount counts instances
     * built but not yet destroyed, so the thread is quit only when that count reaches zero.
     */
    private static HandlerThread sConnectionThread;
    private static int sLiveCount = 0;
    private boolean mReleased = false;
    /**
     * Static, so this one lock is shared by all instances; it guards the shared thread and live
     * count and also every instance's mSerial and mCallbacks.
     */
    private static final Object mSync = new Object();
    private int mSerial = 0;
    /**
     * Maps a serial number to its callback object; increaseSerial fills it and decreaseSerial
     * takes entries out.
     */
    private final Map<Integer, T> mCallbacks = new HashMap<Integer, T>();
    /**
     * Set only by serviceReady and cleared on disconnect, so connected and ready are separate
     * states: the binder can be attached before the remote side has reported it is ready.
     */
    protected final AtomicBoolean isServiceReady = new AtomicBoolean(false);
    private final AtomicBoolean isDestroy = new AtomicBoolean(false);
    private AtomicBoolean mConnected = new AtomicBoolean(false);
    private AtomicBoolean isServerExists = new AtomicBoolean(false);
    /**
     * The state the caller wants, as opposed to mConnected, which is the actual state;
     * handleMessage compares the two before binding or unbinding.
     */
    private AtomicBoolean isShouldConnect = new AtomicBoolean(false);
    protected final PendingList<T> mPendingList;
    private Handler mHandler;

    public abstract String getName();

    public abstract String getDefaultAction();

    public abstract String getDefaultPackage();

    /**
     * getName() is called here, during construction, so subclass field initializers have not yet
     * run when it executes.
     */
    public AbsConnection()  {
        synchronized (mSync) {
            if (sConnectionThread == null) {
                sConnectionThread = new HandlerThread("AISdk-Connection-Thread");
                sConnectionThread.start();
            }
            sLiveCount++;
            mTag = getName() == null? TAG : getName();
            // The handler and the pending list share one looper, so connect, disconnect and retry
            // work for all instances runs one message at a time on the same thread.
            mHandler = new Handler(sConnectionThread.getLooper(), this);
            mPendingList = new PendingList<T>(sConnectionThread.getLooper());
        }
    }

    public void onDestroy() throws Exception {};

    private synchronized boolean shouldConnect() {
        return isShouldConnect.get();
    }

    /**
     * Returns at once; the bind itself happens later in handleMessage, and nothing is posted if
     * the binder is already attached.
     */
    public synchronized void bindService() {//尝试绑定service
        LogUtils.i(TAG,"bindService, action = " + mAction);
        isShouldConnect.set(true);//设置为应该绑定状态
        if (isConnected()) {//已经绑定，无需操作，返回
            LogUtils.i(TAG,"is connected, return");
            return;
        }
        mHandler.sendEmptyMessage(MSG_CONNECT);//通知线程开始绑定操作
    }

    public synchronized void unbindService() {
        LogUtils.i(TAG,"unbindService, action = " + mAction);
        isShouldConnect.set(false);//设置为应该解绑状态
        if (!isConnected()) {//未绑定，无需操作，返回
            LogUtils.i(TAG,"is not connected, return");
            return;
        }
        // Drops any queued MSG_CONNECT, so a bind requested earlier cannot run after this unbind
        // request.
        mHandler.removeCallbacksAndMessages(null);//移除所有与该Handler有关的未执行动作
        mHandler.sendEmptyMessage(MSG_DISCONNECT);//通知线程开始解绑操作
    }

    /**
     * 利用AIDL和Service互相通信需要绑定Service
     * @param action 绑定服务action
     * @param packageName 包名
     * @return 成功返回0，否则返回错误码：
     *     -1: 参数为空
     *     -7: 绑定服务安全限制
     *     -3: 绑定服务时出现其他异常
     */
    public int connect(String action, String packageName) {
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(packageName)) {
            LogUtils.w(mTag, "Connection error, parameter empty :" + action + "," + packageName);
            return -1;
        }
        Intent i = new Intent(action);
        i.setPackage(packageName);

        try {//AIDL形式绑定service
            // 0 is returned whenever bindService does not throw; the link itself is confirmed
            // later through onServiceConnected.
            mContext.bindService(i, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            LogUtils.e("bindService error " + e);
            return -7;
        } catch (Exception e) {
            LogUtils.e("bindService error " + e);
            return -3;
        }
        LogUtils.i(mTag, "connect to " + action + ", " + packageName);
        return 0;
    }

    /**
     * Removes and returns the callback stored under the serial; returns null if that serial was
     * never stored or was already taken.
     */
    public final T decreaseSerial(int serial) {
        synchronized (mSync) {
            T t = mCallbacks.get(serial);
            mCallbacks.remove(serial);
            return t;
        }
    }

    /**
     * The isDestroy check makes repeat calls log and return, but the flag is set only after the
     * whole teardown succeeds.
     */
    public void destroy() {
        if (isDestroy.get()) {
            LogUtils.e(mTag, "had destroy !");
            return;
        }
        synchronized (mSync) {
            try {
                mHandler.removeCallbacksAndMessages(null);
                PackageManager.getInstance().removePackageListener(this);
                mPendingList.destroy();
                // The thread is static, so its looper is quit only when the last live
                // AbsConnection instance is destroyed.
                if (!mReleased) {
                    // mReleased ensures this instance lowers the shared count at most once, even
                    // if destroy is entered again after an exception.
                    mReleased = true;
                    sLiveCount--;
                }
                // After the last instance is gone the looper is quit and the field cleared, so the
                // next constructor starts a fresh thread.
                if (sLiveCount <= 0) {
                    if (sConnectionThread != null && sConnectionThread.getLooper() != null) {
                        sConnectionThread.getLooper().quit();
                    }
                    if (sConnectionThread != null) {
                        sConnectionThread = null;
                    }
                }
                disconnect();
                onDestroy();
                isDestroy.set(true);
            } catch (Exception e) {
                LogUtils.e(mTag, "on destroy error: " + e);
            }
        }
    }

    public int getReqServiceVersion() {
        return 1;
    }

    /*
     *  执行的逻辑：
     *    1、服务端不存在时：
     *       1.1、目标包是默认包名以及服务名，返回不处理
     *       1.2、否则设置成默认包名以及服务名
     *    2、判断是否应该绑定，否则返回不处理
     *    3、尝试绑定操作，如果：
     *       3.1、已经绑定，不需要处理，所以返回
     *       3.2、参数为空，即需要绑定的包名以及服务名为空，则用默认的
     *       3.3、禁止绑定，属于内部错误，用禁止绑定标志表示，不用做处理
     *
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CONNECT:
                // Example: if mPackage is a custom package that is not installed, the defaults are
                // swapped in and checked, and the code goes on to bind with them; on the next
                // message, if the defaults are also missing, the else branch stops.
                if (!isServeExist()) {//服务不存在，即提供服务的服务端包还没安装
                    LogUtils.i(TAG, "server app not exist : " + mPackage + " - " + mAction);
                    if (!TextUtils.equals(mPackage, getDefaultPackage())
                            || !TextUtils.equals(mAction, getDefaultAction())) {
                        //服务端未安装时用默认包和默认服务
                        mPackage = getDefaultPackage();
                        mAction = getDefaultAction();
                        // Even when the default component is also absent, this message still goes
                        // on to the shouldConnect check and a bind attempt.
                        isServerExists.set(PackageUtils.isComponentExists(mContext, mAction, mPackage));
                    } else {
                        break;//不进行绑定操作
                    }
                }
                if (!shouldConnect()) {//如果不应该去进行绑定操作
                    break;
                }
                LogUtils.i(TAG, "connect to " + mPackage + ", " + mAction);
                if (isConnected()) {//如果已经进行绑定操作
                    LogUtils.i(TAG, "is connected, return");
                    break;
                }
                int res = connect(mAction, mPackage);//尝试进行绑定操作
                LogUtils.i(TAG, "try connection, res = " + res);
                // An empty target is replaced with the defaults for the next MSG_CONNECT; nothing
                // is retried in this pass.
                if (-1 == res) {//目标包和服务名为空，用默认包名和服务名
                    if(TextUtils.isEmpty(mAction) || TextUtils.isEmpty(mPackage)) {
                        mPackage = getDefaultPackage();
                        mAction = getDefaultAction();
                    }
                } else if (-7 == res) {//禁止绑定操作
                    // A SecurityException stops further attempts: needConnect posts nothing until
                    // bindService sets the flag again.
                    isShouldConnect.set(false);
                }
                break;
            case MSG_DISCONNECT:
                // Unbinds only when the server exists, the caller no longer wants a binding, and a
                // binding is attached; if any check fails, the message is ignored.
                if (!isServeExist()) {
                    LogUtils.i(TAG, "server app not exist : " + mPackage + mAction);
                    break;
                }
                if (shouldConnect()) {
                    break;
                }
                if (!isConnected()) {
                    break;
                }
                LogUtils.i(TAG, "try unbind service " + mPackage + " - " + mAction);
                disconnect();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run too, which for a plain Handler
        // does nothing.
        return false;
    }

    /**
     * Serials count up from 0 with post-increment, so the first three callbacks get 0, 1 and 2;
     * after Integer.MAX_VALUE the int wraps to negative values.
     */
    public final int increaseSerial(T t) {
        synchronized (mSync) {
            int serial = mSerial++;
            mCallbacks.put(serial, t);
            return serial;
        }
    }

    /**
     * Must be called before bindService; the listener registration is dropped if
     * PackageManager.init has not run yet, because addPackageListener ignores calls until the list
     * exists.
     */
    public void init(Context c, String packageName, String action) {
        if (c == null) {
            throw new NullPointerException("can not init with null context");
        }
        mContext = c;
        mAction = action;
        mPackage = packageName;
        if (!PackageUtils.isComponentExists(mContext, action, packageName)) {//服务端未安装
            isServerExists.set(false);
        } else {
            isServerExists.set(true);
        }
        PackageManager.getInstance().addPackageListener(this);
        isDestroy.set(false);
    }

    public boolean isConnected() {
        return mConnected.get();
    }

    public boolean isRemoteServiceReady() {
        return isServiceReady.get();
    }

    public boolean isServeExist() {
        return isServerExists.get();
    }

    /**
     * Re-posts MSG_CONNECT only while a binding is wanted, for example after the server package
     * has been installed.
     */
    public boolean needConnect() {
        if (shouldConnect()) {
            mHandler.sendEmptyMessage(MSG_CONNECT);
            return true;
        }
        return false;
    }

    @Override
    public void onPackageAdded(String packageName) {
        // Only the current mPackage counts; the server is marked present only if the component
        // resolves as well, so an install without the action leaves the flag unchanged.
        if (TextUtils.equals(mPackage, packageName)) {//检测到目标服务端包安装
            if (PackageUtils.isComponentExists(mContext, mAction, mPackage)) {
                isServerExists.set(true);
            }
            LogUtils.i(TAG, mPackage + " add");
        }
    }

    @Override
    public void onPackageRemoved(String packageName) {
        if (TextUtils.equals(mPackage, packageName)) {
            isServerExists.set(false);
            LogUtils.i(TAG, mPackage + " remove");
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mConnected.set(true);
        // Clears any queued connect or disconnect messages, since the binder is now attached.
        mHandler.removeCallbacksAndMessages(null);
        LogUtils.i(mTag, "onServiceConnected " + name);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Readiness is lost along with the binder; requests must wait for the next serviceReady.
        isServiceReady.set(false);
        mConnected.set(false);
        LogUtils.e(mTag, "onServiceDisconnected " + name);
    }

    public void serviceReady() {
        LogUtils.i(mTag, "on service Ready");
        isServiceReady.set(true);
        // Wakes the PendingList so requests queued while the service was not ready are run again
        // on the shared thread.
        mPendingList.postRetryPending();
    }

    /**
     * Runs on the shared thread from handleMessage and on the caller's thread from destroy; if
     * unbindService throws, the error is logged and both flags stay as they were.
     */
    public void disconnect() {
        try {
            mContext.unbindService(this);
            mConnected.set(false);
            isServiceReady.set(false);
            onDestroy();
        } catch (SecurityException e) {
            LogUtils.e("unbindService error " + e);
        } catch (Exception e) {
            LogUtils.e("unbindService error " + e);
        }
    }

    /**
     * Stores under a serial chosen by the caller, replacing any entry with that key, and does not
     * advance mSerial.
     */
    public final void increaseSerial(T t, int serial) {
        synchronized (mSync) {
            mCallbacks.put(serial, t);
        }
    }
}
