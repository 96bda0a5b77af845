/*
 * Exposes a register table and a notification table from one shared SQLite database to other apps
 * through content URIs, and also accepts two update-only URIs that start live-data fetch requests
 * and deliver events. Every entry point first runs checkProviderPermission, which admits callers
 * by a settings-matching signature or by a whitelist asset. onCreate must run before any request:
 * it sets the authority prefix, fills the shared UriMatcher, opens the database helper and loads
 * the whitelist. After a write that changes at least one row, a notify URI is built with the
 * trigger action, a version marker and any source parameters, then passed to
 * BusConfig.notifyChange. Single-row notification writes also call onNotificationNotify, and
 * notification inserts purge expired rows now and then.
 */
package com.vivo.vipc.producer.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.common.database.tables.RegisterTable;
import com.vivo.vipc.common.utils.BuildInfo;
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.storage.Storage;
import com.vivo.vipc.databus.utils.PackageUtil;
import com.vivo.vipc.internal.livedata.LiveDataFetchRequest;
import com.vivo.vipc.internal.livedata.LiveDataManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import signature.PackageSignatures;

import vipc.database.VipcOpenHelper;

import util2.VipcLog;

public class VipcProvider extends ContentProvider {

    protected static final String TAG = "VipcProvider";
    /**
     * Built with -1 as the no-match code, so any URI that fits no pattern returns -1 and reaches
     * the default branches. The matcher is static and shared by every instance, and initUriMatcher
     * fills it.
     */
    protected static final UriMatcher s_urlMatcher = new UriMatcher(-1);
    /**
     * Name of the query parameter added to notify URIs; this class always gives it the value "3".
     */
    public static final String KEY_DB_VERSION = "dbver";
    /**
     * Match codes registered in initUriMatcher. Only update handles URL_FETCG_LIVE_DATA and
     * URL_VIPC_EVENT, and only query handles URL_NOTIFICATION_QUERY_COUNT.
     */
    protected static final int URL_REGISTER = 1;
    protected static final int URL_REGISTER_ID = 2;
    protected static final int URL_NOTIFICATION = 3;
    protected static final int URL_NOTIFICATION_ID = 4;
    protected static final int URL_FETCG_LIVE_DATA = 5;
    protected static final int URL_NOTIFICATION_QUERY_COUNT = 6;
    protected static final int URL_VIPC_EVENT = 7;

    /**
     * Assigned in onCreate from VipcOpenHelper.getInstance; every database entry point reads from
     * it.
     */
    protected VipcOpenHelper mOpenHelper = null;
    /**
     * Raw "whitelistapp" property text from the asset. It stays null when the asset or the
     * property is missing, and then the whitelist step in checkProviderPermission is skipped.
     */
    private String mWhiteListApp = null;

    /**
     * Purge interval for checkExpireNotifications, counted in notification inserts.
     */
    private static final int CHECK_EXPIRE_NOTIFICATION_TOKEN_COUNT = 100;
    /**
     * Number of calls since the last purge; only checkExpireNotifications reads or writes it.
     */
    private int checkExpireNotificationsToken = 0;

    /**
     * Returned by update when a live data request or event was accepted.
     */
    public static final int FETCH_REQUEST_SUCCESS = 1;

    /**
     * Purges expired notifications on every 100th call and returns at once on the others. For
     * example, calls 1 to 99 leave the counter at 1 to 99 and return; on call 100, 100 % 100 == 0,
     * so the counter goes back to 0 and rows with type=2 and an expired_time earlier than now are
     * deleted. A failed delete is logged and not rethrown, so the insert that triggered the purge
     * still goes ahead.
     */
    private void checkExpireNotifications(SQLiteDatabase db) {
        checkExpireNotificationsToken++;
        if ((checkExpireNotificationsToken % CHECK_EXPIRE_NOTIFICATION_TOKEN_COUNT) != 0) {
            return;
        }
        // The reset keeps the counter small, and the next purge comes after another 100 calls.
        checkExpireNotificationsToken = 0;

        long now = System.currentTimeMillis();
        // The current time in milliseconds goes into the clause as a literal number, not as a
        // bound argument.
        String selection = "type=2 and expired_time < " + now;
        int count;
        try{
            count = db.delete("notification", selection, null);
            // The log line also reports how many milliseconds the delete took.
            VipcLog.info(TAG, "checkExpireNotifications ,count=" + count + ", spend time=" + (System.currentTimeMillis() - now));
        }catch(Exception e){
            VipcLog.warn(TAG, e.getMessage());
        }
    }

    /**
     * Returns true when BusConfig has checking turned off. Otherwise it works out the caller's
     * package name and admits the caller if its signing signature equals that of
     * com.android.settings or if the package is on the whitelist. It reads Binder caller identity,
     * so it only works while the incoming IPC call is being handled, which is why every entry
     * point calls it first.
     */
    private boolean checkProviderPermission() {
        if (!BusConfig.isPermissionCheckOpen()) {
            return true;
        }

        // getCallingPackage can be empty, so the package is then looked up from the calling uid
        // instead.
        String callingPackageName = getCallingPackage();
        if (TextUtils.isEmpty(callingPackageName)) {
            int callingUid = Binder.getCallingUid();
            callingPackageName = PackageUtil.getPackagesForUid(getContext(), callingUid);
            // If the uid lookup yields nothing, or the uid is 1000, the package is looked up from
            // the calling pid instead.
            if (TextUtils.isEmpty(callingPackageName) || callingUid == 1000) {
                callingPackageName = PackageUtil.getPackageNameForPid(getContext(), Binder.getCallingPid());
            }
        }

        // Reference signature; every caller's signature is compared against it.
        String systemSignature = PackageSignatures.getAppSignature(getContext(), "com.android.settings");
        String callingAppSignature = PackageSignatures.getAppSignature(getContext(), callingPackageName);
        // An unknown package has no signature (""), which must not count as a match.
        if (!TextUtils.isEmpty(systemSignature) && TextUtils.equals(systemSignature, callingAppSignature)) {
            // 签名校验通过
            VipcLog.debug(TAG,"checkProviderPermission Signature " + systemSignature + " match!!!");
            return true;
        }

        // The whitelist is split on any run of characters other than letters, digits, '_' and '.',
        // so commas, spaces and semicolons all act as separators, and a package must equal one
        // entry exactly. For example, "a.b, c.d" becomes ["a.b", "c.d"], which admits "c.d" but
        // not "c".
        if (mWhiteListApp != null && callingPackageName != null
                && Arrays.asList(mWhiteListApp.split("[^A-Za-z0-9_.]+")).contains(callingPackageName)) {
            // 白名单放过
            VipcLog.debug(TAG,"checkProviderPermission whitelist contains " + callingPackageName +"!!!");
            return true;
        }

        // Neither check passed, so the caller is denied and both signatures are logged for
        // diagnosis.
        VipcLog.debug(TAG,"checkProviderPermission false!!! systemSignature=" + systemSignature + ", callingAppSignature=" + callingAppSignature + ", callingPackageName=" + callingPackageName);
        return false;
    }

    /**
     * Joins two WHERE clauses with AND and puts each in parentheses, so an OR inside one clause
     * cannot widen the other. If either clause is null or empty, the other is returned unchanged,
     * and if both are empty selection2 is returned as is. For example, "type=1 OR type=2" and
     * "_id=5" give "(type=1 OR type=2) AND (_id=5)".
     */
    public static String concatSelections(String selection1, String selection2) {
        if (TextUtils.isEmpty(selection1)) {
            return selection2;
        } else if (TextUtils.isEmpty(selection2)) {
            return selection1;
        } else {
            return "(" + selection1 + ") AND (" + selection2 + ")";
        }
    }

    /**
     * Returns the host app's package name, which onCreate uses both to initialise logging and as
     * the authority prefix.
     */
    private String getAuthorityPrefix() {
        return BuildInfo.getPackageName(getContext());
    }

    /**
     * Loads whitelist.properties from the app's assets into mWhiteListApp. Any failure, such as a
     * missing asset, is logged and leaves the field null, and the finally block closes the stream
     * on every path.
     */
    private void initWhiteList() {
        InputStream pis = null;
        try {
            Properties pro = new Properties();
            pis = getContext().getAssets().open("whitelist.properties");
            if (pis != null) {
                pro.load(pis);
                mWhiteListApp = pro.getProperty("whitelistapp");
            }
            VipcLog.debug(TAG,"initWhiteList mWhiteListApp=" + mWhiteListApp);
        } catch (Exception e) {
            VipcLog.error(TAG,"initWhiteList Exception " + e);
        } finally {
            try {
                if (pis != null) {
                    pis.close();
                }
            } catch (IOException e) {
                VipcLog.error(TAG,"initWhiteList close Exception " + e);
            }
        }
    }

    /**
     * Looks up a Storage for arg, then checks permission, and returns null if the caller is
     * denied. When a storage exists it handles method with extras; otherwise the call falls
     * through to ContentProvider's default implementation.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Storage storage = BusConfig.getStorage(arg);
        if (!checkProviderPermission()) {
            VipcLog.error(TAG,"call permission denied");
            return null;
        }

        if (storage != null) {
            // The class loader is set before the storage reads extras, so Parcelable values in the
            // bundle can be rebuilt with this library's classes.
            extras.setClassLoader(VipcProvider.class.getClassLoader());
            return storage.call(method, extras);
        } else {
            VipcLog.error(TAG,"call Storage==null method=" + method + ", arg=" + arg);
        }
        return super.call(method, arg, extras);
    }

    /**
     * Returns the number of deleted rows. The result is 0 when permission is denied, the database
     * cannot be opened, the URI matches no pattern, or the SQL delete throws. Change notifications
     * go out only when at least one row was removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        VipcLog.debug(TAG,"delete uri=" + uri + ", selection=" + selection + ", selectionArgs=" + Arrays.toString(selectionArgs));
        if (!checkProviderPermission()) {
            VipcLog.error(TAG,"delete permission denied");
            return 0;
        }

        int count = 0;
        SQLiteDatabase db = null;
        // Opening the database is wrapped here and a failure gives 0; insert and update do not
        // wrap this step.
        try {
            db = mOpenHelper.getWritableDatabase();
        } catch (Exception e) {
            VipcLog.error(TAG,"delete getWritableDatabase exception " + e.getMessage());
        }

        if (db == null) {
            return 0;
        }

        int match = s_urlMatcher.match(uri);
        switch (match) {
            case URL_REGISTER: {
                try {
                    count = db.delete("register", selection, selectionArgs);
                } catch (Exception e) {
                    VipcLog.error(TAG,"delete SQLiteException " + e.getMessage());
                }
                VipcLog.debug(TAG," delete URL_REGISTER count=" + count);
                // Without both source parameters, observers get the bare register table URI. With
                // both, the URI also carries dbver=3, arg_source_type and arg_pkg_name, so
                // observers can tell which source changed.
                if (count > 0) {
                    String key = uri.getQueryParameter("arg_source_type");
                    String pkgName = uri.getQueryParameter("arg_pkg_name");
                    Uri notifyUri = RegisterTable.getTableUri();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(pkgName)) {
                        notifyUri = RegisterTable.getTableUri().buildUpon().appendQueryParameter(KEY_DB_VERSION, "3").appendQueryParameter("arg_source_type", key).appendQueryParameter("arg_pkg_name", pkgName).build();
                    }
                    BusConfig.notifyChange(getContext(), notifyUri);
                    VipcLog.debug(TAG,"delete type=" + key + ", pkgName=" + pkgName + ", notify uri=" + notifyUri);
                }
                break;
            }
            case URL_REGISTER_ID: {
                // The row id from the last path segment is ANDed with the caller's selection. For
                // example, register/7 with "pkg=?" becomes "(pkg=?) AND (_id=7)".
                selection = concatSelections(selection, BaseColumns._ID + "=" + uri.getLastPathSegment());
                try {
                    count = db.delete("register", selection, selectionArgs);
                } catch (Exception e) {
                    VipcLog.error(TAG,"delete SQLiteException " + e.getMessage());
                }
                VipcLog.debug(TAG," delete URL_REGISTER_ID count=" + count);
                if (count > 0) {
                    String key = uri.getQueryParameter("arg_source_type");
                    String pkgName = uri.getQueryParameter("arg_pkg_name");
                    Uri notifyUri = RegisterTable.getTableUri();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(pkgName)) {
                        // Same as the table-wide case, except the notify URI keeps the row id as a
                        // path segment, and when the source parameters are missing a bare table/id
                        // URI is sent.
                        notifyUri = RegisterTable.getTableUri().buildUpon().appendPath(uri.getLastPathSegment()).appendQueryParameter(KEY_DB_VERSION, "3").appendQueryParameter("arg_source_type", key).appendQueryParameter("arg_pkg_name", pkgName).build();
                    } else {
                        notifyUri = RegisterTable.getTableUri().buildUpon().appendPath(uri.getLastPathSegment()).build();
                    }
                    BusConfig.notifyChange(getContext(), notifyUri);
                    VipcLog.debug(TAG,"delete type=" + key + ", pkgName=" + pkgName + ", notify uri=" + notifyUri);
                }
                break;
            }
            case URL_NOTIFICATION: {
                try {
                    count = db.delete("notification", selection, selectionArgs);
                } catch (Exception e) {
                    VipcLog.error(TAG,"delete SQLiteException " + e.getMessage());
                }
                VipcLog.debug(TAG," delete URL_NOTIFICATION count=" + count);
                if (count > 0) {
                    // When the helper returns a module-path builder, the notification goes to that
                    // path; otherwise it goes to the table URI. Both forms carry
                    // arg_trigger_action=delete and dbver=3.
                    Uri.Builder moduleNotifyUriBuilder = getNotificationTableModuleNotifyUriBuilder(uri);
                    Uri newModulePathUri = moduleNotifyUriBuilder == null ? null : moduleNotifyUriBuilder.appendQueryParameter("arg_trigger_action", "delete").appendQueryParameter(KEY_DB_VERSION, "3").build();
                    if (newModulePathUri == null) {
                        newModulePathUri = NotificationTable.getTableUri().buildUpon()
                                .appendQueryParameter("arg_trigger_action", "delete")
                                .appendQueryParameter(KEY_DB_VERSION, "3").build();
                        BusConfig.notifyChange(getContext(), newModulePathUri);
                        VipcLog.debug(TAG,"delete notify table uri=" + newModulePathUri);
                    } else {
                        BusConfig.notifyChange(getContext(), newModulePathUri);
                        VipcLog.debug(TAG,"delete notify newModulePathUri=" + newModulePathUri);
                    }
                }
                break;
            }
            case URL_NOTIFICATION_ID: {
                // The id clause goes into a new variable, so the caller's selection stays as it
                // was and appears in the log next to the final clause.
                String selectionWithId = concatSelections(selection, BaseColumns._ID + "=" + uri.getLastPathSegment());
                try {
                    count = db.delete("notification", selectionWithId, selectionArgs);
                } catch (Exception e) {
                    VipcLog.error(TAG,"delete SQLiteException " + e.getMessage());
                }

                VipcLog.debug(TAG," delete URL_NOTIFICATION_ID count=" + count + ", finalSelection=" + selectionWithId);

                if (count > 0) {
                    Uri.Builder moduleNotifyUriBuilder = getNotificationTableModuleNotifyUriBuilder(uri);
                    String liveDataAction = uri.getQueryParameter("arg_livedata_action");
                    Uri.Builder notifyUriBuilder;
                    if (moduleNotifyUriBuilder != null) {
                        // The notification/# pattern only matches digits, so the last segment is
                        // parsed as a long and appended as the id to the module path.
                        notifyUriBuilder = ContentUris.appendId(moduleNotifyUriBuilder, Long.parseLong(uri.getLastPathSegment())).appendQueryParameter("arg_trigger_action", "delete");
                    } else {
                        notifyUriBuilder = NotificationTable.getTableUri().buildUpon().appendPath(uri.getLastPathSegment()).appendQueryParameter("arg_trigger_action", "delete");

                        VipcLog.debug(TAG,"update notify table uri with id");
                    }
                    // A live-data delete passes on its action, schema and cmd. If the schema is
                    // missing, break leaves the switch without any notification, yet the deleted
                    // count is still returned.
                    if (!TextUtils.isEmpty(liveDataAction)) {
                        notifyUriBuilder.appendQueryParameter("arg_livedata_action", liveDataAction);
                        String schema = uri.getQueryParameter("schema");
                        if (TextUtils.isEmpty(schema)) {
                            // no notification without a schema for live data deletes
                            break;
                        }
                        notifyUriBuilder.appendQueryParameter("schema", schema);
                        notifyUriBuilder.appendQueryParameter("cmd", uri.getQueryParameter("cmd"));
                    }
                    notifyUriBuilder.appendQueryParameter(KEY_DB_VERSION, "3");
                    Uri notifyUri = notifyUriBuilder.build();
                    BusConfig.notifyChange(getContext(), notifyUri);
                    // Called after the broadcast, with the same URI observers received.
                    onNotificationNotify("delete", notifyUri);
                }
                break;
            }
            default:
                break;
        }
        return count;
    }

    /**
     * Reads arg_module_path from the request URI and passes it to
     * NotificationTable.buildNotifyUriWithModulePathSegments. Callers treat a null result as
     * having no module path and fall back to the table URI.
     */
    public Uri.Builder getNotificationTableModuleNotifyUriBuilder(Uri uri) {
        String modulePath = uri.getQueryParameter("arg_module_path");
        VipcLog.debug(TAG,"getNotificationTableModuleNotifyUriBuilder modulePath=" + modulePath);
        return NotificationTable.buildNotifyUriWithModulePathSegments(modulePath);
    }

    @Override
    public String getType(Uri uri) {
        VipcLog.debug(TAG,"getType uri=" + uri);
        return null;
    }

    /**
     * Registers all patterns under VipcDbConstants.sAuthority, but only when that value is
     * non-empty; otherwise nothing is added and every URI matches -1. onCreate initialises the
     * authority prefix before calling this.
     */
    public void initUriMatcher() {
        if (!TextUtils.isEmpty(VipcDbConstants.sAuthority)) {
            UriMatcher urlMatcher = s_urlMatcher;
            urlMatcher.addURI(VipcDbConstants.sAuthority, "register", URL_REGISTER);
            urlMatcher.addURI(VipcDbConstants.sAuthority, "register/#", URL_REGISTER_ID);

            urlMatcher.addURI(VipcDbConstants.sAuthority, "notification", URL_NOTIFICATION);
            urlMatcher.addURI(VipcDbConstants.sAuthority, "notification/#", URL_NOTIFICATION_ID);
            // "count" contains no digits, so it never matches the notification/# pattern and
            // reaches its own code.
            urlMatcher.addURI(VipcDbConstants.sAuthority, "notification/count", URL_NOTIFICATION_QUERY_COUNT);

            urlMatcher.addURI(VipcDbConstants.sAuthority, "fetchlive_data", URL_FETCG_LIVE_DATA);
            urlMatcher.addURI(VipcDbConstants.sAuthority, "send_vipc_event", URL_VIPC_EVENT);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        VipcLog.debug(TAG,"insert uri=" + uri + ", values={" + values + "}");
        if (!checkProviderPermission()) {
            VipcLog.error(TAG,"insert permission denied");
            return null;
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Uri returnUri = null;

        int match = s_urlMatcher.match(uri);
        switch (match) {
            case URL_REGISTER:
            case URL_REGISTER_ID: {
                // rowId stays -1 when insertOrThrow throws, and the rowId > 0 check below then
                // skips the return URI and the notification.
                long rowId = -1;
                try {
                    rowId = db.insertOrThrow("register", null, values);
                } catch (Exception e) {
                    VipcLog.exception(TAG,"insert SQLException URL_REGISTER inserting " + rowId, e);
                }

                VipcLog.debug(TAG,"insert URL_REGISTER row=" + rowId);
                if (rowId > 0) {
                    // The same URI is returned to the caller and sent to observers, so both see
                    // the same source parameters.
                    returnUri = ContentUris.withAppendedId(RegisterTable.getTableUri(), rowId);
                    String key = uri.getQueryParameter("arg_source_type");
                    String pkgName = uri.getQueryParameter("arg_pkg_name");
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(pkgName)) {
                        returnUri = returnUri.buildUpon().appendQueryParameter("arg_source_type", key).appendQueryParameter("arg_pkg_name", pkgName).appendQueryParameter(KEY_DB_VERSION, "3").build();
                    }
                    BusConfig.notifyChange(getContext(), returnUri);
                    VipcLog.debug(TAG,"insert type=" + key + ", pkgName=" + pkgName + ", notify returnUri=" + returnUri);
                }
                break;
            }
            case URL_NOTIFICATION:
            case URL_NOTIFICATION_ID: {
                // The purge counter advances once per notification insert, before the new row is
                // written.
                checkExpireNotifications(db);

                long rowId = -1;
                try {
                    rowId = db.insertOrThrow("notification", null, values);
                } catch (Exception e) {
                    VipcLog.exception(TAG,"insert SQLException URL_NOTIFICATION inserting " + rowId, e);
                }

                VipcLog.debug(TAG,"insert URL_NOTIFICATION row=" + rowId);
                if (rowId > 0) {
                    // The returned URI is notification/<rowId>, plus arg_livedata_action when the
                    // request carried one; it has no dbver or trigger parameter.
                    String liveDataAction = uri.getQueryParameter("arg_livedata_action");
                    if (!TextUtils.isEmpty(liveDataAction)) {
                        returnUri = NotificationTable.getTableUri().buildUpon().appendPath(String.valueOf(rowId)).appendQueryParameter("arg_livedata_action", liveDataAction).build();
                    } else {
                        returnUri = NotificationTable.getTableUri().buildUpon().appendPath(String.valueOf(rowId)).build();
                    }
                    VipcLog.debug(TAG,"insert returnUri=" + returnUri);

                    Uri notifyUri;
                    Uri.Builder moduleNotifyUriBuilder = getNotificationTableModuleNotifyUriBuilder(uri);
                    // The notify URI is the module path plus the row id when a builder exists;
                    // otherwise it is the returned URI. Both get arg_trigger_action=insert and
                    // dbver=3. For example, with row 12, no module path and no live-data action,
                    // observers see notification/12?arg_trigger_action=insert&dbver=3.
                    Uri newModulePathUri = moduleNotifyUriBuilder == null ? null : ContentUris.appendId(moduleNotifyUriBuilder, rowId).appendQueryParameter(KEY_DB_VERSION, "3").appendQueryParameter("arg_trigger_action", "insert").build();
                    if (newModulePathUri == null) {
                        notifyUri = returnUri.buildUpon().appendQueryParameter("arg_trigger_action", "insert").appendQueryParameter(KEY_DB_VERSION, "3").build();
                    } else {
                        notifyUri = newModulePathUri;
                    }

                    // Passes the inserter's fetchId on unchanged, so observers see the same value.
                    String fetchId = uri.getQueryParameter("fetchId");
                    if (!TextUtils.isEmpty(fetchId)) {
                        notifyUri = notifyUri.buildUpon().appendQueryParameter("fetchId", fetchId).build();
                    }

                    BusConfig.notifyChange(getContext(), notifyUri);

                    onNotificationNotify("insert", notifyUri);
                }
                break;
            }
            default:
                break;
        }
        return returnUri;
    }

    @Override
    public boolean onCreate() {
        VipcLog.init(getAuthorityPrefix());
        VipcLog.debug(TAG,"onCreate");
        VipcDbConstants.initAuthorityPrefix(getAuthorityPrefix());
        initUriMatcher();
        mOpenHelper = VipcOpenHelper.getInstance(getContext());
        initWhiteList();
        return true;
    }

    /**
     * Hook called by insert, delete and update after a single notification row is broadcast; this
     * default only logs at warn level.
     */
    public void onNotificationNotify(String action, Uri uri) {
        VipcLog.warn(TAG,"onNotificationNotify action=" + action + ", uri=" + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        VipcLog.debug(TAG,"query uri=" + uri + ", projection=" + Arrays.toString(projection) + ", selection=" + selection + ", selectionArgs=" + Arrays.toString(selectionArgs) + ", sortOrder = " + sortOrder);
        try {
            if (!checkProviderPermission()) {
                VipcLog.error(TAG,"query permission denied");
                return null;
            }

            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // 设置为严格模式
            qb.setStrict(true);
            int match = s_urlMatcher.match(uri);
            switch (match) {
                case URL_REGISTER: {
                    qb.setTables("register");
                    break;
                }
                case URL_REGISTER_ID: {
                    qb.setTables("register");
                    // appendWhere limits the query to the id in the path, and SQLiteQueryBuilder
                    // ANDs that with the caller's selection.
                    qb.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
                    break;
                }
                case URL_NOTIFICATION: {
                    qb.setTables("notification");
                    break;
                }
                case URL_NOTIFICATION_QUERY_COUNT: {
                    qb.setTables("notification");
                    // The caller's projection, sort order and query_limit are ignored here; the
                    // cursor holds one row with the count of matching notifications.
                    String[] countProjection = new String[]{"count(" + BaseColumns._ID + ")"};
                    return qb.query(db, countProjection, selection, selectionArgs, null, null, null);
                }
                case URL_NOTIFICATION_ID: {
                    qb.setTables("notification");
                    qb.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
                    // For notification/#, the caller's selection is dropped, so only the id in the
                    // path decides which row matches.
                    selection = null;
                    break;
                }
                default:
                    break;
            }

            // Used as the LIMIT clause; when the parameter is absent it is null and no limit is
            // applied.
            String query_limit = uri.getQueryParameter("query_limit");
            return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, query_limit);
        } catch (Exception e) {
            VipcLog.exception(TAG,"query invoked exception ", e);
        }

        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        VipcLog.debug(TAG,"update uri=" + uri + ", values=" + values + ", selection=" + selection + ", selectionArgs=" + Arrays.toString(selectionArgs));

        if (!checkProviderPermission()) {
            VipcLog.error(TAG,"update permission denied");
            return 0;
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;

        int match = s_urlMatcher.match(uri);
        switch (match) {
            case URL_REGISTER: {
                try {
                    count = db.update("register", values, selection, selectionArgs);
                } catch (Exception e) {
                    VipcLog.error(TAG,"update Exception URL_REGISTER " + e.getMessage());
                }
                VipcLog.debug(TAG," update URL_REGISTER count=" + count);
                if (count > 0) {
                    String key = uri.getQueryParameter("arg_source_type");
                    String pkgName = uri.getQueryParameter("arg_pkg_name");
                    Uri notifyUri = RegisterTable.getTableUri();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(pkgName)) {
                        notifyUri = RegisterTable.getTableUri().buildUpon().appendQueryParameter("arg_source_type", key).appendQueryParameter("arg_pkg_name", pkgName).appendQueryParameter(KEY_DB_VERSION, "3").build();
                    }
                    BusConfig.notifyChange(getContext(), notifyUri);
                    VipcLog.debug(TAG,"update type=" + key + ", pkgName=" + pkgName + ", notify uri=" + notifyUri);
                }
                break;
            }
            case URL_REGISTER_ID: {
                // The id clause is ANDed with the caller's selection, as in delete, so only that
                // row can change.
                String selectionWithId = concatSelections(selection, BaseColumns._ID + "=" + uri.getLastPathSegment());
                try {
                    count = db.update("register", values, selectionWithId, selectionArgs);

                } catch (Exception e) {
                    VipcLog.error(TAG,"update SQLiteException URL_REGISTER_ID:" + e.getMessage());
                }
                VipcLog.debug(TAG," update URL_REGISTER_ID count=" + count);
                if (count > 0) {
                    String key = uri.getQueryParameter("arg_source_type");
                    String pkgName = uri.getQueryParameter("arg_pkg_name");
                    Uri notifyUri = RegisterTable.getTableUri();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(pkgName)) {
                        notifyUri = RegisterTable.getTableUri().buildUpon().appendPath(uri.getLastPathSegment()).appendQueryParameter(KEY_DB_VERSION, "3").appendQueryParameter("arg_source_type", key).appendQueryParameter("arg_pkg_name", pkgName).build();
                    } else {
                        notifyUri = RegisterTable.getTableUri().buildUpon().appendPath(uri.getLastPathSegment()).build();
                    }
                    BusConfig.notifyChange(getContext(), notifyUri);
                    VipcLog.debug(TAG,"update type=" + key + ", pkgName=" + pkgName + ", notify uri=" + notifyUri);
                }
                break;
            }
            case URL_NOTIFICATION: {
                try {
                    count = db.update("notification", values, selection, selectionArgs);
                } catch (Exception e) {
                    VipcLog.error(TAG,"update SQLiteException URL_NOTIFICATION " + e.getMessage());
                }

                VipcLog.debug(TAG," update URL_NOTIFICATION count=" + count);

                if (count > 0) {
                    Uri.Builder moduleNotifyUriBuilder = getNotificationTableModuleNotifyUriBuilder(uri);
                    // Same notify rule as the table-wide delete: the module path when available,
                    // else the table URI, with arg_trigger_action=update and dbver=3.
                    Uri newModulePathUri = moduleNotifyUriBuilder == null ? null : moduleNotifyUriBuilder.appendQueryParameter("arg_trigger_action", "update").appendQueryParameter(KEY_DB_VERSION, "3").build();
                    if (newModulePathUri == null) {
                        newModulePathUri = NotificationTable.getTableUri().buildUpon()
                                .appendQueryParameter("arg_trigger_action", "update")
                                .appendQueryParameter(KEY_DB_VERSION, "3").build();
                        BusConfig.notifyChange(getContext(), newModulePathUri);
                        VipcLog.debug(TAG,"update notify table uri=" + newModulePathUri);
                    } else {
                        BusConfig.notifyChange(getContext(), newModulePathUri);
                        VipcLog.debug(TAG,"update notify newModulePathUri=" + newModulePathUri);
                    }
                }
                break;
            }
            case URL_NOTIFICATION_ID: {
                String selectionWithId = concatSelections(selection, BaseColumns._ID + "=" + uri.getLastPathSegment());
                try {
                    count = db.update("notification", values, selectionWithId, selectionArgs);
                } catch (Exception e) {
                    VipcLog.error(TAG,"update SQLiteException URL_NOTIFICATION_ID " + e.getMessage());
                }

                VipcLog.debug(TAG," update URL_NOTIFICATION_ID count=" + count);

                if (count > 0) {
                    Uri.Builder moduleNotifyUriBuilder = getNotificationTableModuleNotifyUriBuilder(uri);
                    Uri.Builder notifyUriBuilder;
                    if (moduleNotifyUriBuilder == null) {
                        VipcLog.debug(TAG,"update notify table uri with id");
                        notifyUriBuilder = NotificationTable.getTableUri().buildUpon().appendPath(uri.getLastPathSegment());
                    } else {
                        VipcLog.debug(TAG,"update notify table uri without Id");
                        // The digits-only id segment is parsed as a long and appended after the
                        // module path.
                        notifyUriBuilder = ContentUris.appendId(moduleNotifyUriBuilder, Long.parseLong(uri.getLastPathSegment()));
                    }

                    notifyUriBuilder.appendQueryParameter("arg_trigger_action", "update");
                    // Unlike delete, an update passes on only the live-data action, and it
                    // notifies even when no schema is given.
                    String liveDataAction = uri.getQueryParameter("arg_livedata_action");
                    if (!TextUtils.isEmpty(liveDataAction)) {
                        notifyUriBuilder.appendQueryParameter("arg_livedata_action", liveDataAction);
                    }
                    Uri notifyUri = notifyUriBuilder.appendQueryParameter(KEY_DB_VERSION, "3").build();
                    BusConfig.notifyChange(getContext(), notifyUri);
                    onNotificationNotify("update", notifyUri);
                }
                break;
            }
            case URL_FETCG_LIVE_DATA: {
                // The schema value comes from the bizId parameter, not from a parameter named
                // schema.
                String schema = uri.getQueryParameter("bizId");
                String cmdString = uri.getQueryParameter("cmd");
                String fromPkgName = uri.getQueryParameter("fromPkgName");
                String fetchIdString = uri.getQueryParameter("fetchId");

                VipcLog.debug(TAG,"update URL_FETCG_LIVE_DATA schema=" + schema + ", cmd=" + cmdString + ", fromPkgName=" + fromPkgName + ", fetchId=" + fetchIdString);
                // Checks run in this order: cmd, fetchId, schema, fromPkgName. Any failure breaks
                // out with count still 0. For example, cmd "abc", or a missing cmd, makes
                // Integer.parseInt throw NumberFormatException, which is logged, and 0 is
                // returned.
                int cmd = 0;
                try {
                    cmd = Integer.parseInt(cmdString);
                } catch (Exception e) {
                    VipcLog.warn(TAG,"update error cmdString=" + cmdString);
                    break;
                }

                long fetchId = 0;
                try {
                    fetchId = Long.parseLong(fetchIdString);
                } catch (Exception e) {
                    VipcLog.warn(TAG,"update error fetchIdString=" + fetchIdString);
                    break;
                }

                if (TextUtils.isEmpty(schema)) {
                    VipcLog.warn(TAG,"update error schema ");
                    break;
                }

                if (TextUtils.isEmpty(fromPkgName)) {
                    VipcLog.warn(TAG,"update error fromPkgNmae");
                    break;
                }
                // The ContentValues sent with the update go into the request as its payload.
                LiveDataFetchRequest fetchRequest = LiveDataFetchRequest.create(fetchId, schema, cmd, fromPkgName, values);

                // 通知LiveData，请求已开始
                fetchRequest.onBegin();

                // The result is 1 only when LiveDataManager accepts the request; if it is
                // rejected, onEnd2 closes the request that onBegin opened.
                if (LiveDataManager.getInstance().onFetchRequest(getContext(), fetchRequest)) {
                    count = FETCH_REQUEST_SUCCESS;
                } else {

                    // 无效请求，通知LiveData，请求已结束
                    fetchRequest.onEnd2();

                    VipcLog.warn(TAG,"update URL_FETCG_LIVE_DATA error fetchId=" + fetchIdString);
                }
                break;
            }
            case URL_VIPC_EVENT: {
                // Checked like a fetch, but with no fetchId and a required event parameter. There
                // is no onBegin/onEnd2 pairing, and 1 is returned only when receiveEvent reports
                // success.
                String schema = uri.getQueryParameter("bizId");
                String cmdString = uri.getQueryParameter("cmd");
                String fromPkgName = uri.getQueryParameter("fromPkgName");
                String event = uri.getQueryParameter("event");
                VipcLog.debug(TAG,"update URL_VIPC_EVENT schema=" + schema + ", cmd=" + cmdString + ", fromPkgName=" + fromPkgName + ", event=" + event);
                int cmd = 0;
                try {
                    cmd = Integer.parseInt(cmdString);
                } catch (Exception e) {
                    VipcLog.warn(TAG,"update error cmd=" + cmdString);
                    break;
                }

                if (TextUtils.isEmpty(schema)) {
                    VipcLog.warn(TAG,"update error schema");
                    break;
                }

                if (TextUtils.isEmpty(fromPkgName)) {
                    VipcLog.warn(TAG,"update error fromPkgNmae");
                    break;
                }

                if (TextUtils.isEmpty(event)) {
                    VipcLog.warn(TAG,"update error event");
                    break;
                }

                if (LiveDataManager.getInstance().receiveEvent(getContext(), fromPkgName, schema, cmd, event, values)) {
                    count = FETCH_REQUEST_SUCCESS;
                }
                break;
            }
            default:
                break;
        }

        return count;
    }

}
