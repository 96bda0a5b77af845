package app.util3;

/** Constants shared by the launcher's lifecycle logs. */
public final class AppConstants {
    /** Prefix of the lifecycle log lines of the home activity. */
    public static final String TAG = "LauncherLifecycle";

    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private AppConstants() {
    }
}
