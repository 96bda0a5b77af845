/*
 * Finds the state of the active behavior live wallpaper, either from a JSON string in system
 * settings or by querying a content provider that the wallpaper package names in its manifest
 * metadata. init must run first to store the application context; the query methods return null
 * while it is missing. getCurrentState picks the source, getCurrentStateFromProvider resolves the
 * authority and sends a JSON request through queryCallState, and parseState turns either JSON
 * string into a BehaviorState.
 */
package app.wallpaper.behavior;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Set;

import log2.Logger;

import org.json.JSONObject;

public class WallpaperStateProvider {
    /**
     * Shared instance guarded by lock; volatile so getInstance's double-checked creation hands
     * other threads a complete object.
     */
    public static volatile WallpaperStateProvider instance;
    public static Object lock = new Object();
    
    /**
     * Result column that queryCallState reads from the provider's first row.
     */
    public static String columnNameKey = "SPCOLUMNNAME";
    public boolean enabled = false;

    /**
     * Set once by init to the application context. Until then it is null, and the query methods
     * log and return null.
     */
    public Context appContext = null;
    public String packageName;
    
    // No callback is registered, so this always yields null.
    public static StateCallback resolveCallback(WallpaperStateProvider provider) {
        return null;
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that creates this provider. The
     * first getInstance call must therefore come from a thread that has a looper, or construction
     * throws.
     */
    public ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            resolveCallback(WallpaperStateProvider.this);
        }
    };

    public interface StateCallback {
    }

    public HashMap < String, Context > cache = new HashMap < String, Context > ();

    public byte[] buffer = new byte[4096];

    public WallpaperStateProvider() {
    }

    public static WallpaperStateProvider getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new WallpaperStateProvider();
                }
            }
        }
        return instance;
    }

    public final String queryCallState(String providerAuthority, @NonNull String methodKey, @Nullable String args) {
        if (appContext == null) {
            Logger.error("BehaviorWallpaperUtilsV2", "[call] context is null");
            return null;
        }


        Cursor cursor = null;
        String resultValue = null;
        try {
            Uri callUri = Uri.parse("content://" + providerAuthority + "/call");
            if (args != null) {
                cursor = appContext.getContentResolver().query(callUri, null, methodKey, new String[] {
                    args
                }, null);

            } else {

                cursor = appContext.getContentResolver().query(callUri, null, methodKey, null, null);
            }
            if (cursor != null && cursor.moveToNext()) {
                int resultColumnIndex = cursor.getColumnIndex(columnNameKey);
                if (resultColumnIndex > -1) {
                    resultValue = cursor.getString(resultColumnIndex);
                }
                Logger.info2("BehaviorWallpaperUtilsV2", "[call]" + resultValue);
            }
        } catch (Exception e) {
            Logger.error("BehaviorWallpaperUtilsV2", "Call fail:" + e.getMessage());

        } finally {
            // Closed in finally so the cursor is released on the exception path too.
            if (cursor != null) {
                cursor.close();

            }
        }


        return resultValue;
    }

    /**
     * Returns an empty string, not null, when no live wallpaper is set, because WallpaperManager
     * then reports no WallpaperInfo; callers test the result with TextUtils.isEmpty.
     */
    public final String getLiveWallpaperPackage(Context context) {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        String pkgName = "";
        if (manager == null) {
            return pkgName;
        }
        WallpaperInfo info = manager.getWallpaperInfo();
        if (info != null) {
            ComponentName component = info.getComponent();
            if (component != null) {
                pkgName = component.getPackageName();

            }
        }


        return pkgName;
    }

    /**
     * Prefers the behavior_livewallpaper_state setting. It falls back to the provider when that
     * string is empty, fails to parse, names another package, or has enabled set. Only a parsed
     * state for the current wallpaper with enabled false is returned directly. args is passed
     * through unchanged to the provider request.
     */
    public BehaviorState getCurrentState(HashMap < String, Object > args) {
        Logger.debug("BehaviorWallpaperUtilsV2" , "[getCurrentState]START");
        if (appContext == null) {
            Logger.error("BehaviorWallpaperUtilsV2", "[getCurrentState] context is null");
            return null;
        }

        String liveWallpaperPkgName = getLiveWallpaperPackage(appContext);
        if (TextUtils.isEmpty(liveWallpaperPkgName)) {
            Logger.info2("BehaviorWallpaperUtilsV2", "[getCurrentState]fail to get live wallpaper name");
            return null;
        }
        ContentResolver contentResolver = appContext.getContentResolver();
        String systemState = Settings.System.getString(contentResolver, "behavior_livewallpaper_state");
        if (TextUtils.isEmpty(systemState)) {
            Logger.info2("BehaviorWallpaperUtilsV2", "[getCurrentState]fail to get behavior live wallpaper state string");
            return getCurrentStateFromProvider(liveWallpaperPkgName, args);
        } else {

            Logger.info2("BehaviorWallpaperUtilsV2", "behavior_livewallpaper_state is :" + systemState);
            BehaviorState stateObj = parseState(systemState);
            if (stateObj == null) {
                Logger.info2("BehaviorWallpaperUtilsV2", "[getCurrentState]fail to get behavior live wallpaper state bean");
                return getCurrentStateFromProvider(liveWallpaperPkgName, args);
            } else if (!liveWallpaperPkgName.equals(stateObj.info.packageName)) {
                Logger.info2("BehaviorWallpaperUtilsV2", "[getCurrentState]fail to check current behavior live wallpaper state: current wallpaper is " + liveWallpaperPkgName + ", state is " + stateObj.info.packageName);
                return getCurrentStateFromProvider(liveWallpaperPkgName, args);
            } else if (stateObj.enabled) {
                return getCurrentStateFromProvider(liveWallpaperPkgName, args);
            } else {
                return stateObj;
            }
        }
    }

    /**
     * Queries the provider only when the package name contains the fixed behavior-wallpaper
     * fragment and the package's manifest metadata has a behavior_wallpaper entry; that entry's
     * value is the provider authority.
     */
    public BehaviorState getCurrentStateFromProvider(String pkgName, HashMap < String, Object > args) {
        String serverAuthorities = null;
        try {
            boolean isBehaviorWallpaper = pkgName.contains("com.vivo.livewallpaper.behavior");
            if (!isBehaviorWallpaper) {
                Logger.info2("BehaviorWallpaperUtilsV2", "[getCurrentStateFromProvider] " + pkgName + " is not behavior wallpaper");
                return null;
            }
            ApplicationInfo applicationInfo = appContext.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (!metaData.containsKey("behavior_wallpaper")) {
                Logger.info2("BehaviorWallpaperUtilsV2", "[getCurrentStateFromProvider]fail to get behavior live wallpaper authorities");
                return null;
            }
            serverAuthorities = metaData.getString("behavior_wallpaper");
        } catch (Exception ignored) {

        }
        // Also reached after a swallowed exception above, such as an uninstalled package or a null
        // metadata bundle. In that case authorities is still null and the call returns null.
        Logger.info2("BehaviorWallpaperUtilsV2", "[getCurrentStateFromProvider] pkgName is " + pkgName + ", authorities is " + serverAuthorities);
        if (serverAuthorities == null) {
            return null;
        }

        String stateStr = null;
        try {
            // callPkgName is written first, so an args entry with the same key replaces it. For
            // example, args holding mode=1 give a body of {"callPkgName":<this app's
            // package>,"mode":1}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("callPkgName", appContext.getPackageName());

            if (args != null) {
                Set < String > Keys = args.keySet();
                for (String key: Keys) {
                    jsonObject.put(key, args.get(key));
                }
            }

            stateStr = queryCallState(serverAuthorities, "get_current_state", jsonObject.toString());

        } catch (Exception e) {
            Logger.error("BehaviorWallpaperUtilsV2", "" + e.getMessage());
        }
        if (TextUtils.isEmpty(stateStr)) {
            Logger.info2("BehaviorWallpaperUtilsV2", "[getCurrentStateFromProvider]fail to get behavior live wallpaper state string -2");
            return null;
        }
        BehaviorState stateObj = parseState(stateStr);
        if (stateObj == null) {
            Logger.info2("BehaviorWallpaperUtilsV2", "[getCurrentStateFromProvider]fail to get behavior live wallpaper state bean -2");
            return null;
        }
        Logger.debug( "BehaviorWallpaperUtilsV2" , "[getCurrentStateFromProvider]END");
        return stateObj;
    }

    /**
     * A new Gson is made per call. Any parse failure yields null, which callers treat the same as
     * a missing state string.
     */
    public final BehaviorState parseState(String stateJson) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(stateJson, BehaviorState.class);
        } catch (Exception e1) {
            Logger.warn("BehaviorState", "get behavior state bean fail");
            return null;
        }
    }

    /**
     * Only the first call with a non-null context has any effect: later calls return early once
     * appContext is set, and a null context leaves the provider uninitialised.
     */
    public void init(Context context) {

        Logger.debug( "BehaviorWallpaperUtilsV2" , "[init]:");
        if (appContext != null) {
            Logger.info2("BehaviorWallpaperUtilsV2", "[init]: app context is not null, don't need to init");
            return;
        }
        if (context == null) {
            return;
        }
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an activity or other short-lived context.
        appContext = context.getApplicationContext();
        packageName = appContext.getPackageName();
        cache.clear();
    }
}
