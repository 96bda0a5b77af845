package profile;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.LongSparseArray;

import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The user profiles of the current user (owner, managed and clone profiles) and their serial
 * numbers. load and refreshProfiles read them once from UserManager; until then every query goes to
 * UserManager directly.
 */
public class UserProfileRepository {
    /**
     * Guards only the creation of the instance; the cached maps are guarded by the instance's own
     * monitor.
     */
    public static final Object LOCK = new Object();
    public static UserProfileRepository instance;

    public final Context context;
    public final UserManager userManager;
    public final PackageManager packageManager;

    /** Filled by load; null until then. */
    public List<UserHandleCompat> profiles;
    public LongSparseArray<UserHandleCompat> usersBySerial;
    public HashMap<UserHandleCompat, Long> serialsByUser;

    public UserProfileRepository(Context context) {
        // The application context keeps the singleton from holding on to an activity; the given
        // context is used when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.userManager = (UserManager) this.context.getSystemService(Context.USER_SERVICE);
        this.packageManager = this.context.getPackageManager();
    }

    public static UserProfileRepository getInstance(Context context) {
        synchronized (LOCK) {
            // The context counts only on the first call; later calls get the same instance
            // whatever they pass.
            if (instance == null) {
                instance = new UserProfileRepository(context);
            }
            return instance;
        }
    }

    /**
     * Reads the profiles and their serial numbers and keeps them until the next load.
     */
    public void load() {
        // Built in locals and swapped in together under the lock. Readers thus see all three from
        // the same load, never half-built ones.
        List<UserHandleCompat> users = new ArrayList<>();
        LongSparseArray<UserHandleCompat> bySerial = new LongSparseArray<>();
        HashMap<UserHandleCompat, Long> byUser = new HashMap<>();
        List<UserHandle> handles = userManager.getUserProfiles();
        // A null list leaves empty maps, and these then answer every query: no profiles, serial
        // −1, no user, without asking UserManager.
        if (handles != null) {
            for (UserHandle handle : handles) {
                UserHandleCompat user = UserHandleCompat.fromUserHandle(handle);
                long serial = userManager.getSerialNumberForUser(handle);
                users.add(user);
                bySerial.put(serial, user);
                byUser.put(user, serial);
            }
        }
        // UserManager is queried before the lock is taken, so the lock is not held across system
        // calls.
        synchronized (this) {
            profiles = users;
            usersBySerial = bySerial;
            serialsByUser = byUser;
        }
    }

    /**
     * Called when a profile is added, removed or changes availability.
     */
    public void refreshProfiles() {
        load();
    }

    public List<UserHandleCompat> getUserProfiles() {
        synchronized (this) {
            if (profiles != null) {
                // A copy, so callers cannot change the cache.
                return new ArrayList<>(profiles);
            }
        }
        List<UserHandleCompat> users = new ArrayList<>();
        List<UserHandle> handles = userManager.getUserProfiles();
        if (handles != null) {
            for (UserHandle handle : handles) {
                users.add(UserHandleCompat.fromUserHandle(handle));
            }
        }
        return users;
    }

    public List<UserHandleCompat> getUserHandles() {
        return getUserProfiles();
    }

    public List<UserHandleCompat> getProfiles() {
        return getUserProfiles();
    }

    public long getSerialNumberForUser(UserHandleCompat user) {
        synchronized (this) {
            if (serialsByUser != null) {
                Long serial = serialsByUser.get(user);
                // After load, a profile added since is not found (−1) until refreshProfiles runs;
                // UserManager is not asked.
                return serial == null ? -1 : serial;
            }
        }
        // Before the first load a null user throws here.
        return userManager.getSerialNumberForUser(user.getUserHandle());
    }

    public long getSerialNumber(UserHandleCompat user) {
        return getSerialNumberForUser(user);
    }

    /**
     * Null when no profile has this serial number.
     */
    public UserHandleCompat getUserForSerialNumber(long serialNumber) {
        synchronized (this) {
            if (usersBySerial != null) {
                // Null for a serial number that is not cached.
                return usersBySerial.get(serialNumber);
            }
        }
        UserHandle handle = userManager.getUserForSerialNumber(serialNumber);
        return handle == null ? null : UserHandleCompat.fromUserHandle(handle);
    }

    /**
     * True when the profile is in quiet mode (a work profile that is turned off).
     */
    public boolean isQuietMode(UserHandleCompat user) {
        if (user == null || user.getUserHandle() == null) {
            return false;
        }
        return userManager.isQuietModeEnabled(user.getUserHandle());
    }

    /**
     * A profile is available when it is unlocked and not in quiet mode.
     */
    public boolean isUserAvailable(UserHandleCompat user) {
        if (user == null || user.getUserHandle() == null) {
            return false;
        }
        // Quiet mode is checked first; a profile in quiet mode is unavailable whether it is locked
        // or not.
        return !isQuietMode(user) && userManager.isUserUnlocked(user.getUserHandle());
    }

    /**
     * True when the package is installed and enabled.
     */
    public boolean isPackageAvailable(String packageName) {
        try {
            // A package that is not installed throws NameNotFoundException, answered below.
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the package is installed but disabled; a missing package is not disabled.
     */
    public boolean isPackageDisabled(String packageName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return !info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
