/*
 * Binds the launcher to an external service through a lazily created singleton, using an explicit
 * package-and-action intent built once in the constructor. connectService and connectAboveClient
 * share one BindServiceConnection held in a field. connectService unbinds that connection before
 * binding again, while connectAboveClient binds with it as it is. disconnectService unbinds and
 * clears the field, so the next connect makes a fresh connection object. Every bind adds
 * BIND_AUTO_CREATE, and the connection callbacks only log.
 */
package app.launcher.bind;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evmerel.launcher2.settings.LauncherSettingsObserver;

import log2.Logger;

/**
 * hi楼客户端绑定管理器类.
 */
public final class MirafenManager {

    /**
     * Built once per instance and reused by every bind call.
     */
    public Intent bindIntent;
    /**
     * Null until the first connect call and again after disconnectService. Both connect methods
     * read and set it.
     */
    public BindServiceConnection connection = null;
    /**
     * 对象的单例模式
     */
    public static volatile MirafenManager instance;

    /**
     * 构造方法创建
     */
    public MirafenManager() {
        bindIntent = createBindIntent();
    }

    /**
     * 单例模式
     *
     * @return MirafenManager
     */
    public static MirafenManager getInstance() {
        // Double-checked locking: the unlocked check avoids synchronizing once the instance
        // exists, and the second check inside the lock stops two threads from each constructing
        // one.
        if (instance == null) {
            synchronized (MirafenManager.class) {
                if (instance == null) {
                    instance = new MirafenManager();
                }
            }
        }
        return instance;
    }

    /**
     * bindService的封装方法
     *
     * @param context           Context对象
     * @param serviceConnection 在回调方法中操作服务对象的对象
     * @param flags             绑定时的标志
     * @return true成功绑定，false绑定失败
     */
    public final boolean bindLauncherService(Context context, ServiceConnection serviceConnection, int flags) {
        // BIND_AUTO_CREATE is always ORed in, so the service is created if it is not running. For
        // example, BIND_ABOVE_CLIENT becomes BIND_ABOVE_CLIENT | BIND_AUTO_CREATE. A
        // SecurityException becomes false, and any other exception goes back to the caller.
        try {
            return context.bindService(bindIntent, serviceConnection, flags | Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Logger.error("Launcher.LauncherBindManager", "Unable to connect to bindlauncher service");
            return false;
        }
    }

    /**
     * 绑定Launcher服务,特权flag
     *
     * @param context 上下文
     */
    public void connectAboveClient(Context context) {
        Logger.debug("Launcher.LauncherBindManager", "connectService With AboveClient Flag");
        // Reuses an existing connection object without unbinding it first.
        if (connection == null) {
            connection = new BindServiceConnection();
        }
        boolean connectResult = bindLauncherService(context, connection,
                Context.BIND_ABOVE_CLIENT);
        if (connectResult) {
            Logger.debug("Launcher.LauncherBindManager", "connectService connect return sucess");
        } else {
            Logger.debug("Launcher.LauncherBindManager", "connectService connect return failed");
        }
    }

    /**
     * 绑定Launcher服务,普通flag
     *
     * @param context 上下文
     */
    public void connectService(Context context) {
        Logger.debug("Launcher.LauncherBindManager", "connectService normal flag");
        try {
            if (connection == null) {
                Logger.debug("Launcher.LauncherBindManager", "connectService normal mCpuServiceConnection is null, need new it.");
                connection = new BindServiceConnection();
            } else {
                // Drops the previous binding before binding again with the same connection object.
                // If unbindService throws, the catch below also skips the new bind.
                context.unbindService(connection);
            }
            int flags;
            // A settings flag decides whether BIND_WAIVE_PRIORITY is added to
            // BIND_ADJUST_WITH_ACTIVITY.
            if (LauncherSettingsObserver.getInstance().isBindWaivePriority()) {
                flags = Context.BIND_ADJUST_WITH_ACTIVITY | Context.BIND_WAIVE_PRIORITY;
            } else {
                flags = Context.BIND_ADJUST_WITH_ACTIVITY;
            }
            boolean connectResult = bindLauncherService(context, connection,
                    flags);
            if (connectResult) {
                Logger.debug("Launcher.LauncherBindManager", "connectService normal flag connect return success bindFlag:" + flags);
            } else {
                Logger.debug("Launcher.LauncherBindManager", "connectService normal flag connect return failed bindFlag:" + flags);
            }
        } catch (Exception e) {
            Logger.warnWithThrowable("Launcher.LauncherBindManager", "connectService normal exception. e : ", e);
        }
    }

    /**
     * 创建绑定常驻进程LauncherService的Intent
     *
     * @return Intent
     */
    public Intent createBindIntent() {
        Intent intent = new Intent();
        intent.setPackage("com.vivo.mirafen");
        intent.setAction("com.vivo.mirafen.LauncherBindService");
        return intent;
    }

    /**
     * 解绑定Launcher服务
     *
     * @param context 上下文
     */
    public void disconnectService(Context context) {
        Logger.debug("Launcher.LauncherBindManager", "onDestory cpuServiceConnection = " + connection);
        // The field is cleared even when unbinding throws, so a later connect starts with a new
        // connection object. When the field is already null, nothing happens.
        if (connection != null) {
            try {
                context.unbindService(connection);
            } catch (Exception e) {
                Logger.warnWithThrowable("Launcher.LauncherBindManager", "onDestory e : ", e);
            }
            connection = null;
        }
    }

    public void onStartHost(Context launcher) {
    }

    public void onStopHost(Context launcher) {
    }

    /**
     * 绑定服务事件
     */
    public class BindServiceConnection implements ServiceConnection {

        /**
         * Only logs. The binder is not stored anywhere.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.debug("Launcher.LauncherBindManager", "LauncherBindManager onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug("Launcher.LauncherBindManager", "LauncherBindManager onServiceDisconnected");
        }

    }
}
