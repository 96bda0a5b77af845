package device;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.evmerel.launcher2.LauncherApplication;

import java.lang.reflect.Method;

import anim2.TipsFrameAnim;
import app.util.SystemPropertyUtil;
import log2.Logger;

/**
 * Device facts the launcher reports or branches on: model and product code, the advertising id,
 * and the device-supplied Tips icon.
 */
public class DeviceUtils {
    private static final String TAG = "DeviceUtils";

    /**
     * @return the vendor model name, or the product code when the device sets none
     */
    public static String getModel() {
        String model = SystemPropertyUtil.get("ro.product.model.bbk", "");
        if (model == null || model.isEmpty()) {
            model = getProductCode();
        }
        return model;
    }

    /**
     * @return the product code ("PD1813C" style), or Build.MODEL when the property is unset
     */
    public static String getProductCode() {
        return SystemPropertyUtil.get("ro.vivo.product.model", Build.MODEL);
    }

    /**
     * Same value as getProductCode; the folder code asks under this name.
     */
    public static String getProductName() {
        return getProductCode();
    }

    /**
     * Reads the advertising id from the platform's identifier service.
     *
     * @return the id, or "" when the service is missing or the user turned it off
     */
    public static String getVaid() {
        Context context = LauncherApplication.getInstance();
        if (context == null) {
            return "";
        }
        try {
            Class<?> clazz = Class.forName("com.vivo.identifier.IdentifierManager");
            Method method = clazz.getMethod("getVAID", Context.class);
            Object vaid = method.invoke(null, context);
            return vaid instanceof String ? (String) vaid : "";
        } catch (Exception e) {
            Logger.debug(TAG, "getVaid unavailable: " + e);
            return "";
        }
    }

    /**
     * Reads the open advertising id from the platform's identifier service.
     *
     * @return the id, or "" when the service is missing or the user turned it off
     */
    public static String getOaid() {
        Context context = LauncherApplication.getInstance();
        if (context == null) {
            return "";
        }
        try {
            Class<?> clazz = Class.forName("com.vivo.identifier.IdentifierManager");
            Method method = clazz.getMethod("getOAID", Context.class);
            Object oaid = method.invoke(null, context);
            return oaid instanceof String ? (String) oaid : "";
        } catch (Exception e) {
            Logger.debug(TAG, "getOaid unavailable: " + e);
            return "";
        }
    }

    /**
     * @return the internal model code, the same value as getProductCode
     */
    public static String getInnerModel() {
        return getProductCode();
    }

    /**
     * @return the system build's display version (Build.DISPLAY)
     */
    public static String getSysVersion() {
        return Build.DISPLAY;
    }

    /**
     * @return the type name of the connected network ("WIFI", "MOBILE", ...), or null when the
     * device is offline
     */
    public static String getNetworkType(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return null;
        }
        return info.getTypeName();
    }

    /**
     * @return the Tips icon that the theme or the device supplies, or null when none can be
     * decoded
     */
    public static Bitmap getTipsIcon() {
        return TipsFrameAnim.loadBeforeUpdateIcon();
    }

    /**
     * Fits an icon of width x height into a square of maxSize, keeping its aspect.
     *
     * @return the longer side after fitting
     */
    public static int computeIconSize(int width, int height, int maxSize) {
        int longer = Math.max(width, height);
        if (longer <= 0) {
            return 0;
        }
        float scale = Math.min(1f, maxSize / (float) longer);
        return Math.round(longer * scale);
    }
}
