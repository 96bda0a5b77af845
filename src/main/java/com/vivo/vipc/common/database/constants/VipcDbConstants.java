/*
 * Builds and parses vipc module URIs, derives per-app database file names, and checks whether a
 * producer's content provider is installed. A producer's authority is its package name plus
 * ".vipc": checkProducerExist adds this suffix and getProducerPkgNameFromUri strips it.
 * initAuthorityPrefix writes the shared static sAuthority, and validateAuthority throws until that
 * call has set it. Database and journal names come from the app package name and sit under
 * /data/bbkcore.
 */
package com.vivo.vipc.common.database.constants;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.common.utils.BuildInfo;

import util2.VipcLog;

public final class VipcDbConstants {
    private static final String TAG = "VipcDbConstants";

    public static final String DATABASE_NAME = "vipc.db";
    private static final String DATABASE_NAME_SUFFIX = "vipc_";
    public static final String DATABASE_FILE_JOURNAL_SUFFIX = "-journal";
    public static final String VIVO_DATA_BBKCORE_DIR_PATH = "/data/bbkcore";
    public static final String VIPC_IO_ERROR_RECORD_FILE_NAME = "vipc_io_error_record.txt";

    public static final String MODULE_SCHEME = "module";
    public static final String MODULE_AUTHORITY = "com.vivo.vipc";
    public static final String FECTH_LIVE_DATA = "fetchlive_data";
    public static final String SEND_VIPC_EVENT = "send_vipc_event";

    /**
     * Shared mutable state: empty until initAuthorityPrefix runs, and validateAuthority treats
     * empty as uninitialized.
     */
    public static String sAuthority = "";
    public static final String sAuthoritySuffix = ".vipc";
    public static String getModulePath(@Nullable String modulePath) {
        VipcLog.debug(TAG, "getModulePath moduleFullPath=" + modulePath);
        if (TextUtils.isEmpty(modulePath)) {
            return null;
        }
        String returnVal = null;
        final Uri uri = Uri.parse(modulePath);
        returnVal = uri.getPath();
        VipcLog.debug(TAG, "getModulePath result=" + returnVal);
        return returnVal;
    }

    public static String buildModulePath(@NonNull String producerAuthorityName, @NonNull String... modules) {
        if (TextUtils.isEmpty(producerAuthorityName) || producerAuthorityName.indexOf(".") == -1 || modules == null) {
            IllegalArgumentException payload = new IllegalArgumentException("invalid argument will cause vipc can't work correctly");
            VipcLog.errorWithThrowable(TAG, "invalid argument producer pkg name or modules", payload);
            throw payload;
        }
        Uri.Builder builder = new Uri.Builder().scheme(VipcDbConstants.MODULE_SCHEME).authority(producerAuthorityName);
        for (int i = 0; i < modules.length; i ++) {
            builder.appendPath(modules[i]);
        }
        String returnVal = builder.build().toString();
        VipcLog.debug(TAG, "buildModulePath result=" + returnVal);
        return returnVal;
    }

    public static String getProducerPkgNameFromUri(Uri uri) {
        VipcLog.debug(TAG, "getProducerPkgNameFromUri uri=" + uri);
        if (uri == null) {
            VipcLog.error(TAG, "getProducerPkgNameFromUri uri is null");
            return null;
        }
        String authority = uri.getAuthority();
        // replace removes every ".vipc" occurrence, not only a trailing one: authority
        // "com.a.vipc" gives "com.a".
        String pkgName = authority.replace(sAuthoritySuffix, "");
        VipcLog.debugIfEnabled(TAG, "getProducerPkgNameFromUri pkgName=" + pkgName);
        return pkgName;
    }

    public static void initAuthorityPrefix(String prefix) {
        // Prefix "com.a" stores "com.a.vipc", the same form checkProducerExist(String) builds from
        // a package name.
        sAuthority = prefix + sAuthoritySuffix;
        VipcLog.debug(TAG, "initAuthorityPrefix sAuthority=" + sAuthority);
    }

    public static void validateAuthority() {
        // Throwing here makes callers fail at once instead of working with an empty authority.
        if (TextUtils.isEmpty(sAuthority)) {
            IllegalArgumentException e = new IllegalArgumentException("Vipc Provider is not initialized yet," +
                    "have you declared the VipcProvider?");
            VipcLog.errorWithThrowable(TAG, "invalid authority", e);
            throw e;
        }
    }

    public static final int DATABASE_VERSION = 3;
    public static final int ENABLE_ENCRYPT = 1;
    public static final int DISABLE_ENCRYPT = 2;

    public static String getDatabaseName(Context context) {
        // The regex "\\." matches a literal dot, and the dots are replaced before ".db" is
        // appended, so package "com.a.b" gives "vipc_com_a_b.db".
        return (DATABASE_NAME_SUFFIX + BuildInfo.getPackageName(context))
                .replaceAll("\\.", "_") + ".db";
    }

    public static String getDatabaseJournalName(Context context) {
        // For package "com.a.b" this is "vipc_com_a_b.db-journal", which matches SQLite's
        // rollback-journal naming.
        return getDatabaseName(context) + DATABASE_FILE_JOURNAL_SUFFIX;
    }

    public static String getDatabasePath(Context context) {
        // Absolute path, for example "/data/bbkcore/vipc_com_a_b.db", rather than the app's own
        // database directory.
        return VIVO_DATA_BBKCORE_DIR_PATH + "/" + getDatabaseName(context);
    }

    public static String getDatabaseJournalPath(Context context) {
        return VIVO_DATA_BBKCORE_DIR_PATH + "/" + getDatabaseJournalName(context);
    }

    /**
     * This overload passes the URI authority unchanged, while the String overload appends ".vipc"
     * to a package name first.
     */
    public static boolean checkProducerExist(@NonNull Context context, Uri uri) {
        VipcLog.debug(TAG, "checkProducerExist: uri=" + uri);
        if (uri == null) {
            VipcLog.error(TAG, "checkProducerExist: uri is null");
            return false;
        }
        String authority = uri.getAuthority();
        return checkProviderExist(context, authority);
    }

    public static boolean checkProducerExist(@NonNull Context context, String producerPkgName) {
        VipcLog.debug(TAG, "checkProducerExist producerPkgName=" + producerPkgName);
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.error(TAG, "checkProducerExist producer pkg name is null");
            return false;
        }
        return checkProviderExist(context, producerPkgName + sAuthoritySuffix);
    }

    public static boolean checkProviderExist(@NonNull Context context, String providerName) {
        if (context == null) {
            VipcLog.error(TAG, "checkProviderExist context is null");
            return false;
        }
        if (TextUtils.isEmpty(providerName)) {
            VipcLog.error(TAG, "checkProviderExist producer pkg name is null");
            return false;
        }
        // PackageManager returns null when no provider with this authority is visible to the
        // caller, and flags 0 requests no extra metadata.
        ProviderInfo info = context.getPackageManager().resolveContentProvider(providerName, 0);
        boolean exist = (info != null);
        VipcLog.debug(TAG, "checkProviderExist exist=" + exist + ", authority=" + providerName + ", p=" + info);
        return exist;
    }

    private VipcDbConstants() {}
}
