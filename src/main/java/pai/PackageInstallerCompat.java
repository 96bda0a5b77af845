package pai;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInstaller;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Base type for install-session tracking; callers obtain the single shared implementation through
 * getInstance rather than constructing one.
 */
public abstract class PackageInstallerCompat {

    /**
     * Instance of this class.
     */
    public static volatile PackageInstallerCompat instance;
    /**
     * The lock.
     */
    public static final Object lock = new Object();

    /**
     * Event dispatched by package installer to indicate an session has created or updated.
     */
    public static final class SessionEvent {

        /**
         * 1: 安装中, 0: 安装成功, 2: 安装失败
         */
        public final int status;
        public final ComponentName component;
        public final String packageName;
        public final int progress;

        /**
         * The component is built from the package name with an empty class name, so it identifies
         * a package rather than a launchable activity.
         */
        public SessionEvent(final String packageName, final int status, final int progress) {
            this.status = status;
            this.packageName = packageName;
            this.component = new ComponentName(packageName, "");
            this.progress = progress;
        }

        /**
         * A session reported by the installer is always treated as in progress (status 1); a
         * finished session is reported through ofStatus instead.
         */
        public SessionEvent(@NonNull final PackageInstaller.SessionInfo info) {
            this.status = 1;
            this.packageName = info.getAppPackageName();
            this.component = new ComponentName(this.packageName, "");
            // The installer reports progress as a fraction from 0 to 1, so 0.42 becomes 42; the
            // cast truncates, so 0.999 gives 99.
            this.progress = (int) (info.getProgress() * 100);
        }

        @NonNull
        public static SessionEvent fromSessionInfo(final PackageInstaller.SessionInfo info) {
            return new SessionEvent(info);
        }

        @NonNull
        public static SessionEvent ofStatus(
                final int status, @NonNull final String packageName) {
            // Progress is fixed at 0 because a status event carries only success or failure, not a
            // percentage.
            return new SessionEvent(packageName, status, 0);
        }
    }

    /**
     * Returns the instance of this class.
     *
     * @param context The context.
     * @return The instance.
     */
    @NonNull
    @SuppressLint("SecDev_Quality_DR_42")
    public static PackageInstallerCompat getInstance(@NonNull final Context context) {
        // Double-checked locking: the volatile field lets the first unlocked read skip the lock
        // once the instance exists, and the second check inside the lock keeps two racing threads
        // from each building and registering an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // Only the first caller's context is used; later contexts are ignored.
                    instance = new PackageInstallerCompatVL(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns active install sessions whose installer is allowed.
     *
     * @return The list
     */
    public abstract List<PackageInstaller.SessionInfo> getAllVerifiedSessions();
}
