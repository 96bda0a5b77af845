package compat;

import android.app.PendingIntent;
import android.os.Build;

/**
 * The mutability flag a PendingIntent needs: Android 12 and later require one of
 * FLAG_MUTABLE / FLAG_IMMUTABLE, older releases know neither.
 */
public class FlagMutableWrapper {

    public static int getFlagMutable() {
        // Callers OR this into their flags; below Android 12 it adds nothing.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
    }
}
