package searchutil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Package queries of the open search client.
 */
public class PackageUtils {

    /**
     * True when an installed service answers the given action.
     */
    public static boolean hasService(Context context, String action) {
        if (context == null || action == null) {
            return false;
        }
        // Matches on the action alone, so a service in any installed package counts. A null result
        // counts as none.
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(new Intent(action), 0);
        return services != null && !services.isEmpty();
    }
}
