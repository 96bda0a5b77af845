package appstore;

import android.net.Uri;

/**
 * The app store's download records, which the loader reads on its first pass (columns
 * package_name, package_status, progress_amount, icon_url, package_title, package_icon).
 * The app store is another app: without it the query returns no cursor.
 */
public final class AppStoreContract {
    /**
     * The authority must match the one the app store declares, or the query finds no provider.
     */
    public static final String AUTHORITY = "com.evmerel.appstore.download";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/download");

    private AppStoreContract() {
    }
}
