package intents;

import android.content.Intent;

import java.util.Objects;

/**
 * Intent comparison for launcher items.
 */
public class IntentUtils {

    /**
     * Two intents start the same thing when action, data, type, package, component and
     * categories match (Intent.filterEquals); extras and flags are not compared.
     */
    public static boolean isSameIntent(Intent a, Intent b) {
        if (a == null || b == null) {
            // Two nulls count as the same; a null and a non-null do not.
            return Objects.equals(a, b);
        }
        return a.filterEquals(b);
    }
}
