package app.push.filter;

import java.util.ArrayList;

/**
 * Holds a list of package names.
 */
public final class PushPackageRegistry {
    public static String[] testPackages = {
            "com.vivo.pushservice",
            "com.vivo.pushdemo.test",
            "com.vivo.sdk.test"
    };
    public ArrayList<String> packages;

    // -- Constructor --

    public PushPackageRegistry() {
        this.packages = new ArrayList<>();
    }

    // -- Singleton access via initialization-on-demand holder idiom --

    public static final class SingletonHolder {
        /**
         * Created when SingletonHolder is first touched, the first getInstance call. The field is
         * public and not final, so it can be replaced.
         */
        public static PushPackageRegistry INSTANCE = new PushPackageRegistry();

        public static PushPackageRegistry getInstance() {
            return INSTANCE;
        }
    }

    public static PushPackageRegistry getInstance() {
        return SingletonHolder.getInstance();
    }

    // -- Package check --

    /**
     * Returns true if the package list exists and is not empty.
     */
    public final boolean hasPackages() {
        // Nothing shown adds to the list, so this stays false unless other code fills packages.
        return this.packages != null && this.packages.size() != 0;
    }
}
