/*
 * Stand-in for android.os.FtBuild, the device maker's build-information class in its framework
 * (not in Android's SDK and served by no registry). It reads the same system properties the
 * device sets; on a device or host without them the ROM version is 0 and the OS is the maker's
 * default one.
 */
package android.os;

public class FtBuild {

    private static final String DEFAULT_OS_NAME = "Funtouch";

    /**
     * The ROM version, for example 13.5 from "rom_13.5"; 0 when the property is missing.
     */
    public static float getRomVersion() {
        String version = SystemProperties.get("ro.vivo.rom.version", "");
        String number = version.replaceAll("[^0-9.]", "");
        if (number.isEmpty()) {
            return 0f;
        }
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * The OS name, for example "Funtouch" or "vos".
     */
    public static String getOsName() {
        return SystemProperties.get("ro.vivo.os.name", DEFAULT_OS_NAME);
    }

    /**
     * The product (model) name, for example "PD1821".
     */
    public static String getProductName() {
        return SystemProperties.get("ro.vivo.product.model", Build.MODEL);
    }

    /**
     * Whether the device is an overseas (not mainland China) build.
     */
    public static boolean isOverSeas() {
        return "yes".equals(SystemProperties.get("ro.vivo.product.overseas", "no"));
    }
}
