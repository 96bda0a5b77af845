/*
 * An Android bound service that hands external callers a FenvaTecService binder, letting them
 * control and query the singleton FenvaTecLauncher. A remote caller first registers its
 * LauncherCallback, which is kept statically so other code can fetch it through
 * getLauncherCallback without a service instance. Drag toggles go to IconProcessManager. The show
 * request is posted to the launcher's handler. A keyguard holder is created lazily on first
 * request. When the service is destroyed, the stored callback is asked to release.
 */
package com.evmerel.fenvatec.xspace;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.evmerel.launcher2.keyguardstatechanged.KeyguardStateCallback;
import com.evmerel.fenvatec.LauncherCallback;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.FenvaTecService;
import com.evmerel.fenvatec.iconProcess.IconProcessManager;
import com.evmerel.fenvatec.keyguardstatechanged.remote.KeyguardStateHolder;
import com.evmerel.fenvatec.util.log.LogUtils2;

public class VSLauncherXSpaceService extends Service {
    /**
     * Static so it outlives any single binding; written only by the remote setLauncherCallback
     * call.
     */
    private static LauncherCallback launcherCallback;
    /**
     * Stays null until the first getKeyguardState call creates it.
     */
    private KeyguardStateCallback keyguardState;

    private IBinder binder = new FenvaTecService.Stub() {

        /**
         * 外部系统需要主动设置Launcher的callback对象
         *
         * @param callback 需要设置的Launcher的callback对象
         * @throws RemoteException 调用外部系统异常
         */
        @Override
        public void setLauncherCallback(LauncherCallback callback) throws RemoteException {
            launcherCallback = callback;
        }

        /**
         * 设置拖动状态
         *
         * @param dragEnable 拖动状态
         */
        @Override
        public void setDragEnabled(boolean dragEnable) throws RemoteException {
            IconProcessManager.getInstance().setDragEnabled(dragEnable);
        }

        @Override
        public boolean isFenvaTecRunning() throws RemoteException {
            // Reports true only when an instance exists, is neither destroyed nor finishing, and
            // has no home animation pending; each failing case is logged separately.
            boolean r = false;
            final FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
            if (launcher == null) {
                LogUtils2.d("LauncherXSpaceService", "isFenvaTecRunning launcher is null: ");
            } else if (launcher.isDestroyed() || launcher.isFinishing()) {
                LogUtils2.d("LauncherXSpaceService", "isFenvaTecRunning launcher is gone:" + launcher.isDestroyed() + "," + launcher.isFinishing());
            } else if(launcher.isHomeAnimPending()){
                LogUtils2.d("LauncherXSpaceService", "isFenvaTecRunning isFenvaTecClosed ");
            }else {
                r = true;
            }
            return r;
        }

        @Override
        public int showFenvaTec() {
            LogUtils2.d("LauncherXSpaceService", "receive remote call showing virtual system: " + FenvaTecLauncher.getInstance());
            if (FenvaTecLauncher.getInstance() == null) {
                return 2; // no launcher instance
            }

            // Posting hands the animation to the launcher's handler instead of running it on the
            // binder thread that received the call.
            FenvaTecLauncher.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // the anim controller only exists once the launcher went through onCreate
                    if (FenvaTecLauncher.getInstance().getStepAnimController() == null) {
                        LogUtils2.w("LauncherXSpaceService", "no welcomeAnimHelper, not reach onCreate?");
                        return;
                    }
                    FenvaTecLauncher.getInstance().getStepAnimController().startAnim();
                }
            });
            // The value 1 means the work was posted, not that the animation ran; the posted task
            // may still return early without an anim controller.
            return 1; // launcher instance exists
        }

        @Override
        public KeyguardStateCallback getKeyguardState() throws RemoteException {
            // Double-checked locking on the stub object. If two binder calls arrive together and
            // both see null, only the first to enter the lock creates the holder, and the second
            // reuses it.
            if (keyguardState == null) {
                synchronized (this){
                    if (keyguardState == null) {
                        keyguardState = new KeyguardStateHolder();
                    }
                }
            }
            return keyguardState;
        }
    };

    public static LauncherCallback getLauncherCallback() {
        return launcherCallback;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils2.d("LauncherXSpaceService", "LauncherXSpaceService onBind");
        // Every bind receives the same stub, so all clients share the callback and keyguard state.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils2.d("LauncherXSpaceService", "LauncherXSpaceService onCreate");
    }

    @Override
    public void onDestroy() {
        // Copying to a local keeps the null check and the release call on the same reference, even
        // if a remote call replaces the field in between.
        LauncherCallback callback = launcherCallback;
        if (null != callback) {
            try {
                callback.release();
            } catch (RemoteException e) {
                // A failed remote release is only logged, so shutdown continues and
                // super.onDestroy still runs.
                LogUtils2.d("LauncherXSpaceService", "LauncherXSpaceService onDestroy exception:" + e);
            }
        }
        super.onDestroy();
        LogUtils2.d("LauncherXSpaceService", "LauncherXSpaceService onDestroy");
    }


    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        LogUtils2.d("LauncherXSpaceService", "LauncherXSpaceService onRebind");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils2.d("LauncherXSpaceService", "LauncherXSpaceService onUnbind");
        // Returns the base class's result unchanged and adds only logging.
        return super.onUnbind(intent);
    }
}
