package com.android.quickstep.gesture.otheractivity;

/**
 * The states of the split screen and small window buttons shown during the multi-window gesture,
 * as MultiWindowBaseBtnViewController plays them.
 */
public final class MultiWindowViewStatus {
    /**
     * Private: only getString uses these values, to name a status int in the log.
     */
    private static final int NO_SHOW = 0;
    private static final int SHOW_BACKGROUND = 1;
    private static final int SHOW_CONTENT = 2;
    private static final int CHECKED = 3;
    private static final int NOT_CHECKED_EXIT = 4;
    private static final int FINISH = 5;

    private MultiWindowViewStatus() {
    }

    /**
     * @return the name of the status, for the log.
     */
    public static String getString(int status) {
        switch (status) {
            case NO_SHOW:
                return "NO_SHOW";
            case SHOW_BACKGROUND:
                return "SHOW_BACKGROUND";
            case SHOW_CONTENT:
                return "SHOW_CONTENT";
            case CHECKED:
                return "CHECKED";
            case NOT_CHECKED_EXIT:
                return "NOT_CHECKED_EXIT";
            case FINISH:
                return "FINISH";
            default:
                // An unknown value is named rather than rejected; 7, for example, logs as
                // "UNKNOWN(7)".
                return "UNKNOWN(" + status + ")";
        }
    }
}
