/*
 * Holds the parameters and default headers for one request. The constructor adds four fixed
 * headers; callers then add pairs through putParam or fillParams, which gathers device, system and
 * app values from a Context. HttpDownloader reads headersBuilder and getParams, appending the
 * pairs to the url for GET or asking toRequestBody for a form body for POST. Both maps are
 * HashMaps, so the order of pairs in urls, bodies and toString is unspecified.
 */
package app.http;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.foldernamerecommend.AccessNetworkUtils;
import com.vivo.identifier.IdentifierManager;
import com.vivo.security.SecurityCipherException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.compat.DeviceCompatInfo;
import device.DeviceUtils;
import app.util2.IpAddressUtils;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.LocaleIndexer;
import log2.Logger;
import okhttp3.Headers;
import okhttp3.RequestBody;

public class RequestParams {
    public final Headers.Builder headersBuilder;
    public Map<String, String> params;
    public Map<String, String> extras;

    public RequestParams() {
        headersBuilder = new Headers.Builder();
        params = new HashMap<>();
        extras = new HashMap<>();

        initHeaders();
    }

    /**
     * A null key or value is dropped without notice, and an existing key is overwritten.
     */
    public void putParam(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        params.put(key, value);
    }

    /**
     * Maps 1 to "1" and 2 to "0"; any other value gives null, which putParam would drop.
     */
    public String toFlag(long flag) {
        if (flag == 1) {
            return "1";
        } else if (flag == 2) {
            return "0";
        }
        return null;
    }

    public Map<String, String> getParams() {
        // Returns the live map, so changes made through it show up in later urls and bodies.
        return this.params;
    }

    /**
     * An empty map becomes an empty body with no media type. Otherwise the map goes through the
     * security client when one exists; if it throws SecurityCipherException, the plain params are sent instead.
     */
    public RequestBody toRequestBody() {
        if (params.isEmpty()) {
            return RequestBody.create(null, "");
        }
        Map<String, String> tokenParams = params;
        if (AccessNetworkUtils.getSecurityClient() != null) {
            try {
                tokenParams = AccessNetworkUtils.getSecurityClient().encodeUrlParams(params);
                Logger.debug("SolnoVex.RequestParams", "createUrl, encode url success.");
            } catch (SecurityCipherException e) {
                tokenParams = params;
                Logger.debug("SolnoVex.RequestParams",
                    "createUrl, errorCode = " + e.getErrorCode());
            }
        }
        // FormRequestBody URL-encodes each key and value again after any change the security
        // client made.
        return new FormRequestBody(tokenParams);
    }

    public final void initHeaders() {
        // Headers.Builder.add appends rather than replaces, so each call to initHeaders adds these
        // four again; the constructor calls it once.
        headersBuilder.add("Referer", "https://api.store.example");
        headersBuilder.add("Host", "api.store.example");
        headersBuilder.add("User-Agent", "com.evmerel.launcher2_solnovex");
        headersBuilder.add("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    }

    public void fillParams(Context context) {
        String networkType;
        putParam("trace_pkg", "com.evmerel.launcher2");
        networkType = DeviceUtils.getNetworkType(context);
        // A missing network type is sent as the literal text "null" rather than dropped.
        putParam("nt", networkType == null ? "null" : networkType);
        putParam("model", DeviceUtils.getModel());
        putParam("oaid", DeviceUtils.getOaid());
        putParam("vaid", DeviceUtils.getVaid());
        putParam("vcType", "UNKNOW_CARD");
        putParam("app_version", Integer.toString(
            LauncherUtilities.getPackageVersionCode(context, LauncherSpecialConstants.appStorePackage)));

        putParam("elapsedtime", Long.toString(SystemClock.elapsedRealtime()));
        putParam("an", Build.VERSION.RELEASE);
        putParam("av", Integer.toString(Build.VERSION.SDK_INT));
        // cloud_folder_version and vc carry the same fixed number.
        putParam("cloud_folder_version", Integer.toString(141000240));
        putParam("vc", Integer.toString(141000240));

        putParam("inner_model", DeviceUtils.getInnerModel());
        putParam("ppi", Integer.toString((int) LauncherEnvironmentManager.getInstance().getScreenDensity()));
        try {
            String str =
                Integer.toString(Settings.System.getInt(context.getContentResolver(), "screen_brightness"));
            putParam("screenBrightness", str);
        } catch (Settings.SettingNotFoundException e) {
            // A missing brightness setting only leaves out screenBrightness; filling goes on with
            // the next pairs.
            Logger.error("RequestParams", "initParams brightness settings not found: " + e);
        }
        putParam("language", LocaleIndexer.getInstance().getLanguage2());
        try {
            // With a null receiver this returns the last sticky battery intent; if that is null,
            // the getIntExtra call throws and the catch skips the battery pair.
            Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int curBatteryVoltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int batteryTotal = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int batteryStatusVoltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            if (batteryTotal > 0) {
                // The value is voltage times level over scale, e.g. 4000 * 50 / 100 = 2000. A
                // missing scale, a voltage of 0 or a level of -1 adds no pair.
                int bLevel = (batteryStatusVoltage * curBatteryVoltage) / batteryTotal;
                if (bLevel > 0) {
                    putParam("batteryLevel", Integer.toString(bLevel));
                }
            }
        } catch (Exception e) {
            Logger.error("RequestParams", "initParams get batteryStatus failed");
        }

        putParam("sysVersion", DeviceUtils.getSysVersion());
        putParam("timestamp", String.valueOf(System.currentTimeMillis()));
        // ANDROID_ID can come back null, and putParam then leaves it out.
        putParam("androidId",
            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        putParam("clientPackage", context.getPackageName());
        putParam("deviceType", new DeviceCompatInfo().getDeviceTypeName());
        putParam("ip", IpAddressUtils.getIpAddress());
        putParam("make", "acme");
        putParam("screensize",
            LauncherEnvironmentManager.getInstance().getScreenWidth() + "_"
                + LauncherEnvironmentManager.getInstance().getScreenHeight());
        putParam("aaid", IdentifierManager.getAAID(context));
    }

    @Override
    public String toString() {
        // Joins the raw pairs with "&" in map order without encoding, e.g. {a=1, b=x y} gives
        // "a=1&b=x y".
        StringBuilder sb = new StringBuilder();

        Iterator<String> it = this.params.keySet().iterator();
        while (it.hasNext()) {
            String k = it.next();
            String v = this.params.get(k);
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(k).append("=").append(v);
        }

        return sb.toString();
    }
}
