package com.vivo.vcodecommon.module;

import android.text.TextUtils;

/**
 * Ids of the events the SDK reports by itself for a module, in the form "moduleId|suffix" that
 * EventConfigCache builds its default configs with. Quality (00002) and discard (00041) are the
 * two events that the defaults restrict to wifi; 00003 to 00007 are the launch, exit, duration,
 * exception and first-launch events. The exposure, public first-launch and account events follow
 * them and have no default config, so they are reported only when the server's config names them.
 */
public final class CommonEventUtil {
    public static final String SEPARATOR = "|";

    public static final String QUALITY = "00002";
    public static final String LAUNCH = "00003";
    public static final String EXIT = "00004";
    public static final String DURATION = "00005";
    public static final String EXCEPTION = "00006";
    public static final String FIRST_LAUNCH = "00007";
    public static final String EXPOSURE = "00008";
    public static final String PUB_FIRST_LAUNCH = "00009";
    public static final String ACCOUNT = "00010";
    public static final String DISCARD = "00041";

    private CommonEventUtil() {
    }

    private static String compose(String moduleId, String suffix) {
        return moduleId + SEPARATOR + suffix;
    }

    public static String getQualityEventId(String moduleId) {
        return compose(moduleId, QUALITY);
    }

    public static String getDiscardEventId(String moduleId) {
        return compose(moduleId, DISCARD);
    }

    public static String getLaunchEventId(String moduleId) {
        return compose(moduleId, LAUNCH);
    }

    public static String getExitEventId(String moduleId) {
        return compose(moduleId, EXIT);
    }

    public static String getDurationEventId(String moduleId) {
        return compose(moduleId, DURATION);
    }

    public static String getExceptionEventId(String moduleId) {
        return compose(moduleId, EXCEPTION);
    }

    public static String getFirstLaunchEventId(String moduleId) {
        return compose(moduleId, FIRST_LAUNCH);
    }

    public static String getExposureEventId(String moduleId) {
        return compose(moduleId, EXPOSURE);
    }

    public static String getPubFirstLaunchEventId(String moduleId) {
        return compose(moduleId, PUB_FIRST_LAUNCH);
    }

    public static String getAccountEventId(String moduleId) {
        return compose(moduleId, ACCOUNT);
    }

    /**
     * Whether the id is a quality or discard event of any module; those are the SDK's own reports
     * and are not rate limited.
     */
    public static boolean isQualityEvent(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            return false;
        }
        return eventId.endsWith(SEPARATOR + QUALITY) || eventId.endsWith(SEPARATOR + DISCARD);
    }
}
