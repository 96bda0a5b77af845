/*
 * Reads Android system properties through reflection and sorts the display refresh rate into
 * common rate buckets.
 */
package sybenix;

import android.content.Context;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class SystemUtil {
    public static String getSystemProperty(String str, String str2) {
        try {
            // get is static, so the receiver passed to invoke is ignored; any failure, such as the
            // class being absent, returns the given default.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class, String.class);
            return (String) method.invoke(cls, str, str2);
        } catch (Exception unused) {
            return str2;
        }
    }

    public static int getRefreshRateBucket(Context context) {
        float defaultRefreshRate = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRefreshRate();
        SybeNix.verbose("getRefreshRate", "rate=" + defaultRefreshRate);
        // Rates snap to the bucket of their range, e.g. 59.94 gives 60 and 89.9 gives 72. Rates
        // below 20 or from 150 up are cast down instead, so 165.0 gives 165 and 15.5 gives 15.
        if (defaultRefreshRate >= 20.0f && defaultRefreshRate < 59.0f) {
            return 30;
        }
        if (defaultRefreshRate >= 59.0f && defaultRefreshRate < 65.0f) {
            return 60;
        }
        if (defaultRefreshRate >= 65.0f && defaultRefreshRate < 90.0f) {
            return 72;
        }
        if (defaultRefreshRate >= 90.0f && defaultRefreshRate < 120.0f) {
            return 90;
        }
        if (defaultRefreshRate >= 120.0f && defaultRefreshRate < 140.0f) {
            return 120;
        }
        return (defaultRefreshRate >= 140.0f && defaultRefreshRate < 150.0f) ? 144 : (int) defaultRefreshRate;
    }
}
