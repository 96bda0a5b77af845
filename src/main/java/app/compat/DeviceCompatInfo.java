/*
 * Describes the running device and converts it to and from JSON: its form factor, SDK level, OS
 * release, ROM version, a fixed launcher version and a product model. Both constructors call init
 * first to read live values. The string constructor then overwrites them from JSON, so the first
 * missing or malformed key stops the parse, and that field and every later one keep their live
 * value. The form factor travels as an int code, and detectDeviceType, getDeviceTypeName and
 * isFlip agree on it.
 */
package app.compat;

import android.os.Build;

import com.android.quickstep.utils.FeatureUtils;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import app.util3.SystemPropertyUtils;
import log2.Logger;

public class DeviceCompatInfo {

    public int deviceType = 0;
    public int systemVersion = 0;
    public String androidVersion = "";
    public String romVersion = "";
    public int launcherVersion = 0;
    public String productName = "";

    public DeviceCompatInfo() {
        init();
    }

    public final void init() {
        deviceType = detectDeviceType();
        androidVersion = Build.VERSION.RELEASE;
        romVersion = String.valueOf(FeatureUtils.ROM_VERSION);
        // A constant rather than a value read from the installed package, so every instance
        // reports the same launcher version.
        launcherVersion = 141000240;
        // Falls back to an empty string when the system property is absent.
        productName = SystemPropertyUtils.get("ro.vivo.product.model", "");
        systemVersion = Build.VERSION.SDK_INT;
    }

    /**
     * Asks the platform's device-info class by reflection. Any failure, such as the class being
     * missing, leaves the default "phone". That default maps to 0, as does any unrecognised or
     * null name.
     */
    public int detectDeviceType() {
        String type = "phone";
        try {
            Class<?> clazz = Class.forName("android.util.FtDeviceInfo"); // 获取类
            Method deviceTypeMethod = clazz.getMethod("getDeviceType"); // 获取方法
            type = (String) deviceTypeMethod.invoke(null); // 调用获取结果,参数为方法所在类对象，静态方法用null代替。
        } catch (Exception e) {
            Logger.debug("DeviceCompatInfo","getDeviceType Exception: " + e);
        }
        Logger.debug("DeviceCompatInfo","getDeviceType: type = " + type);
        if ("foldable".equals(type)) {
            return 1;
        } else if ("tablet".equals(type)) {
            return 11;
        } else if ("flip".equals(type)) {
            return 10;
        } else {
            return 0;
        }
    }

    public String getDeviceTypeName() {
        if (deviceType == 1) {
            return "foldable";
        } else if (deviceType == 11) {
            return "tablet";
        } else if (deviceType == 10) {
            return "flip";
        } else {
            return "phone";
        }
    }

    public boolean isFlip() {
        return deviceType == 10;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A flip device is written as 0, so reading it back through the JSON constructor makes
            // it a phone and isFlip returns false.
            if (deviceType == 10) {
                jsonObject.put("deviceType", 0);
            } else {
                jsonObject.put("deviceType", deviceType);
            }
            jsonObject.put("systemVersion", systemVersion);
            jsonObject.put("androidVersion", androidVersion);
            jsonObject.put("romVersion", romVersion);
            jsonObject.put("launcherVersion", launcherVersion);
            jsonObject.put("productName", productName);
        } catch (JSONException e) {
            Logger.errorWithThrowable("DeviceCompatInfo", "DeviceCompatInfo toJson", e);
        }
        return jsonObject.toString();
    }

    public DeviceCompatInfo(String json) {
        init();
        try {
            JSONObject jsonObject = new JSONObject(json);
            deviceType = jsonObject.getInt("deviceType");
            systemVersion = jsonObject.getInt("systemVersion");
            androidVersion = jsonObject.getString("androidVersion");
            romVersion = jsonObject.getString("romVersion");
            launcherVersion = jsonObject.getInt("launcherVersion");
            productName = jsonObject.getString("productName");
        } catch (Exception e) {
            Logger.errorWithThrowable("DeviceCompatInfo", "DeviceCompatInfo", e);
        }
    }
}
