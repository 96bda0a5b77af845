/*
 * Keeps a cached flag mirroring the system setting user_experience_improve_plan, read once when
 * the singleton is built and refreshed by a content observer. Callers read it through isEnabled.
 * The observer only updates it between registerObserver and unregisterObserver, which are
 * synchronized and guarded by registered, so repeated calls do nothing.
 */
package lanlelor;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

public final class LanleLorMonitor {

    public static final String TAG = RuleUtil.genTag(LanleLorMonitor.class);

    /**
     * Field initializers run in textual order, so context must stay above resolver and enabled,
     * whose initializers use it.
     */
    public final Context context = TrackerConfigImpl.getInstance().getContext();
    public final ContentResolver resolver = context.getContentResolver();
    public final SettingObserver observer = new SettingObserver(null);

    /**
     * volatile because onChange writes it on the observer's thread while isEnabled reads it
     * elsewhere; it is true only when the setting is exactly 1, and a missing setting reads as 0.
     */
    public volatile boolean enabled = readSystemSetting();
    public boolean registered;

    public LanleLorMonitor() {}

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, when the class loader
     * initializes this nested class.
     */
    public static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        public static final LanleLorMonitor INSTANCE = new LanleLorMonitor();

        public static LanleLorMonitor getInstance() {
            return INSTANCE;
        }
    }

    public static LanleLorMonitor getInstance() {
        return InstanceHolder.getInstance();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public final boolean readSystemSetting() {
        return 1 == Settings.System.getInt(context.getContentResolver(),
                "user_experience_improve_plan", 0);
    }

    public class SettingObserver extends ContentObserver {

        public SettingObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            enabled = readSystemSetting();
            LogUtil.i(TAG, "onChange:" + enabled);
        }
    }

    public synchronized void registerObserver() {
        if (!registered) {
            Uri sInfoUri = Settings.System.getUriFor("user_experience_improve_plan");
            ContentResolver resolver = context.getContentResolver();
            resolver.registerContentObserver(sInfoUri, false, observer);
            registered = true;
        }
    }

    public synchronized void unregisterObserver() {
        if (registered) {
            resolver.unregisterContentObserver(observer);
            registered = false;
        }
    }
}
