/*
 * Keeps one static enabled flag for the assistant and notifies the registered LegacyListener when
 * the flag changes after start-up. initState stores the listener and seeds the flag from two
 * system settings through queryState. It then sends an asynchronous databus request. If the reply
 * succeeds with retcode 200, the flag is taken from the returned switch value. A successful reply
 * with any other retcode re-reads the settings instead. A reply with code -1 registers
 * stateObserver on both settings, once per process, and from then on each settings change re-reads
 * them. The listener, both flags and the observer are static and shared across the process.
 */
package app.jovi;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;
import com.vivo.vipc.databus.request.StringBody;

import log3.Logger;

import org.json.JSONObject;

public class JoviStateHelper {

    /**
     * Replaced on each initState call. Every notification site checks it for null first, so a
     * missing listener only suppresses callbacks.
     */
    public static LegacyListener listener;

    /**
     * Volatile so that writes from the response callback and from the observer are visible to
     * readers on other threads.
     */
    public static volatile boolean enabled;
    /**
     * Set after the -1 fallback has registered the observers, so a repeated -1 reply does not
     * register stateObserver a second time.
     */
    public static volatile boolean requested;

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean setEnabled(boolean enabled) {
        return JoviStateHelper.enabled = enabled;
    }

    public static LegacyListener getListener() {
        return listener;
    }

    public static boolean checkEnabled(Context context) {
        return queryState(context);
    }

    public static boolean isRequested() {
        return requested;
    }

    public static boolean setRequested(boolean requested) {
        return JoviStateHelper.requested = requested;
    }

    public static void observeState(Context context) {
        registerObservers(context);
    }

    /**
     * Registers the same stateObserver for both keys with notifyForDescendants false. A change to
     * either setting therefore triggers one full re-read of both through queryState.
     */
    public static void registerObservers(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri1 = Settings.System.getUriFor("status_bar_ai_enable");
        ContentObserver observer1 = stateObserver;
        resolver.registerContentObserver(uri1, false, observer1);

        Uri uri2 = Settings.Secure.getUriFor("vivo.assistant.jovi.switch");
        ContentObserver observer2 = stateObserver;
        context.getContentResolver().registerContentObserver(uri2, false, observer2);
    }

    public static void initState(Context context, LegacyListener listener) {
        JoviStateHelper.listener = listener;
        enabled = queryState(context);
        // The reply only arrives later in onResponse, so until then enabled holds the
        // settings-based value assigned just above.
        Request.obtain("com.vivo.assistant", "biz_permission")
                .storage("mmkv")
                .action(2)
                .body(StringBody.create("{cmd: 110000}"))
                .asyncCall()
                .onSubscribe(new Subscriber() {
                    @Override
                    public void onResponse(Response response) {
                        if (response != null && response.isSuccess()) {
                            try {
                                String data = response.getStringData();
                                JSONObject jsonObject = new JSONObject(data);
                                int retCode = jsonObject.getInt("retcode");
                                if (retCode == 200) {
                                    String dataArg = jsonObject.getString("data");
                                    JSONObject jsonObject1 = new JSONObject(dataArg);
                                    int currentVal = jsonObject1.getInt("assistant_permission_switch");
                                    // Only a switch value of exactly 3 counts as enabled. For
                                    // example, a reply carrying 0 or 2 yields false.
                                    boolean currentB = currentVal == 3;
                                    Logger.info("JoviStateHelper", "mJoviStateObserver onChange vipc original="
                                            + isEnabled() + ", currentVal=" + currentB);
                                    // Notifies only on a real change, so a reply that matches the
                                    // value seeded from the settings stays silent.
                                    if (currentB != isEnabled()) {
                                        setEnabled(currentB);
                                        if (getListener() != null) {
                                            getListener().onStateChanged();
                                        }
                                    }
                                } else {
                                    // A successful reply with another retcode, such as 500, falls
                                    // back to the settings read. It uses the bus application
                                    // context rather than the one passed to initState.
                                    boolean currentVal = checkEnabled(BusConfig.getApplicationContext());
                                    Logger.info("JoviStateHelper", "mJoviStateObserver onChange vipc->setting original="
                                            + isEnabled() + ", currentVal=" + currentVal);
                                    if (currentVal != isEnabled()) {
                                        setEnabled(currentVal);
                                        if (getListener() != null) {
                                            getListener().onStateChanged();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Malformed JSON or a missing key ends here. The flag stays as it
                                // was and no observer is registered.
                                Logger.error("JoviStateHelper", "onResponse Exception:" + e.getMessage());
                            }
                        } else if (response != null && response.getCode() == -1) {
                            // Fall back to observing the settings when the service is unavailable
                            if (!isRequested()) {
                                // Uses the context given to initState, captured by the anonymous
                                // subscriber.
                                observeState(context);
                                setRequested(true);
                            }
                        }
                    }
                });
    }

    /**
     * Both settings must equal 1. The secure switch defaults to 0 when absent and the system
     * setting defaults to 1. With neither key set the result is therefore false. With the switch
     * at 1 and the system setting absent it is true.
     */
    public static boolean queryState(Context context) {
        int joviAuthorize = Settings.Secure.getInt(context.getContentResolver(),
                "vivo.assistant.jovi.switch", 0);
        int enable = Settings.System.getInt(context.getContentResolver(),
                "status_bar_ai_enable", 1);
        Logger.debug("JoviStateHelper", "queryEnableState joviAuthorize="
                + joviAuthorize + ", enable=" + enable);
        return joviAuthorize == 1 && enable == 1;
    }

    /**
     * Built during class initialisation with a Handler bound to the looper of the thread that
     * initialises the class, so onChange is delivered on that thread.
     */
    public static final ContentObserver stateObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Logger.debug("JoviStateHelper", "mJoviStateObserver onChange original=" + isEnabled());
            // Both settings are re-read whichever one changed, using the bus application context.
            boolean currentVal = checkEnabled(BusConfig.getApplicationContext());
            if (currentVal != isEnabled()) {
                setEnabled(currentVal);
                if (getListener() != null) {
                    getListener().onStateChanged();
                }
            }
        }
    };
}
