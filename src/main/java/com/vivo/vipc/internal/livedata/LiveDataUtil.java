/*
 * Moves live data between InternalLiveData objects and rows of the notification table, reached
 * through a ContentProvider and through ProducerManager. Insert and update flatten a record into
 * columns. The payload goes to the JSON text column as a string or to the blob column, and cmd
 * goes to priority. The layout path goes to reserved text 0, the fetch package and error message
 * to reserved texts 1 and 2, and version plus error code are packed into reserved int 0.
 * queryLiveData reads a row back by package and id, and copyEntityToLiveData reverses the mapping;
 * provider failures are logged and reported as false or null.
 */
package com.vivo.vipc.internal.livedata;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.vipc.common.database.action.insert.NotificationTableInsertAction;
import com.vivo.vipc.common.database.action.update.NotificationTableUpdateAction;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.internal.manager.BaseDatabaseManager;
import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.producer.api.ProducerManager;

import util2.VipcLog;

public class LiveDataUtil {

    public static void copyEntityToLiveData(LiveData liveData, NotificationTableEntity entity) {
        InternalLiveData internalLiveData = (InternalLiveData) liveData;

        // Non-empty JSON text wins; the blob is used only when the text is empty and a blob
        // exists. A row with neither leaves data as the text column's null or empty value.
        if (!TextUtils.isEmpty(entity.mNuwaJsonContent) || entity.mBlobData == null) {
            internalLiveData.data = entity.mNuwaJsonContent;
        } else {
            internalLiveData.data = entity.mBlobData;
        }

        internalLiveData._id = entity.mId;
        // Mirrors the insert mapping: priority holds cmd and notification id holds schema.
        internalLiveData.cmd = entity.mPriority;
        internalLiveData.schema = entity.mNotificationId;
        internalLiveData.nuwaLayoutPath = entity.mReservedText0;
        internalLiveData.updateTime = entity.mUpdatedTime;
        internalLiveData.packageName = entity.mProducerPkgName;
        internalLiveData.fetchFromPkgName = entity.mReservedText1;
        internalLiveData.fetchId = entity.mReservedInt1;
        internalLiveData.setExpiredTime(entity.mExpiredTime);

        // Version is taken from the packed reserved int 0, not from reserved int 2.
        int[] versionAndError = unpackVersionAndErrorCode(entity.mReservedInt0);
        internalLiveData.version = versionAndError[0];
        internalLiveData.errorCode = versionAndError[1];
        internalLiveData.errorMsg = entity.mReservedText2;
    }

    /**
     * 删除
     */
    public static boolean deleteLiveData(Context context, InternalLiveData liveData, boolean notifyDelete) {
        VipcLog.debug("LiveDataUtil", "notify: " + notifyDelete +" , deleteLiveData : " + liveData);
        // The record's row id becomes the last path segment of the package's table URI, and
        // arg_livedata_action=true is added as a query parameter.
        Uri.Builder uriB = NotificationTable.buildTabUri(liveData.getPackageName()).buildUpon().appendPath(liveData._id + "");
        uriB.appendQueryParameter("arg_livedata_action", "true");
        if (notifyDelete) {
            // With notifyDelete the record's cmd and schema are also passed as query parameters;
            // without it only the id and flag are sent.
            uriB.appendQueryParameter("cmd", liveData.cmd + "")
                    .appendQueryParameter("schema", liveData.schema + "");
        }

        Uri uri = uriB.build();
        ContentProviderClient contentProviderClient = null;
        try {
            contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            // Gives true only when at least one row was deleted. Any exception or
            // UnsatisfiedLinkError, including one from a null client when no provider is found, is
            // logged and ends in false.
            int result = contentProviderClient.delete(uri, "", null);
            return result > 0;
        } catch (Exception e) {
            VipcLog.warn("LiveDataUtil", "deleteLiveData: " + "exception=" + e.getMessage(), e);
        } catch (UnsatisfiedLinkError e) {
            VipcLog.warn("LiveDataUtil", "deleteLiveData: " + "error=" + e);
        } finally {
            if (contentProviderClient != null) {
                try {
                    // The client is released whether delete succeeded or failed, and release
                    // errors are swallowed so they cannot replace the result.
                    contentProviderClient.release();
                } catch (Exception ex) {

                }
            }
        }
        return false;
    }

    public static byte[] getBlobDataSafe(InternalLiveData internalLiveData) {
        if (internalLiveData.data == null) {
            return null;
        }
        byte[] bytes = null;
        try {
            // getDataAsBlob throws for any non-byte[] payload, and that becomes null here, so a
            // String or JSON payload yields no blob.
            bytes = internalLiveData.getDataAsBlob();
        } catch (Exception ignore) {
        }
        return bytes;
    }

    public static String getStringDataSafe(InternalLiveData internalLiveData) {
        if (internalLiveData.data == null) {
            return null;
        }
        String str = null;
        try {
            // The reverse of getBlobDataSafe: a byte[] payload makes getDataAsString throw and
            // yields null. Insert and update therefore fill at most one of the text and blob
            // columns.
            str = internalLiveData.getDataAsString();
        } catch (Exception ignore) {
        }
        return str;
    }

    public static long parseIdFromUri(Uri uri) {
        long id;
        try {
            // A null or non-numeric last segment raises NumberFormatException and gives -1; a URI
            // ending in /42 gives 42.
            id = Long.parseLong(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            id = -1;
        }
        return id;
    }

    public static boolean insertLiveData(final ProducerManager pm, Context context, final InternalLiveData liveData, final int nuwaVersion) {
        // Plain inserts use type 1 and expiredTime -2; other values come only through direct
        // insertLiveDataInternal calls.
        return insertLiveDataInternal(pm, context, liveData, 1, -2L, nuwaVersion);
    }

    public static boolean insertLiveDataInternal(final ProducerManager pm, Context context, final InternalLiveData liveData,
                                         final int type, final long expiredTime, final int version) {
        final String nuwaLayoutPath = liveData.getNuwaLayoutPath();
        final String schema = liveData.getSchema();
        final String jsonContent = getStringDataSafe(liveData);
        final byte[] blobData = getBlobDataSafe(liveData);

        Long fixId = null;
        // Type 2 reuses the record's fetchId as the row id; any other type passes null, leaving
        // the id to the insert.
        if (type == 2) {
            fixId = new Long(liveData.fetchId);
        } else {
            String nid = liveData.getSchema();
            int p = liveData.getCmd();
        }

        final long reservedInt0 = packVersionAndErrorCode(liveData.version, liveData.errorCode);

        // The in-memory record gets the same expiredTime that is written to the row.
        liveData.setExpiredTime(expiredTime);
        Uri id = pm.insertLiveDataNotificationSync(fixId,
                schema, new BaseDatabaseManager.InsertNotificationInterceptor() {
                    @Override
                    public NotificationTableInsertAction applyInsert(NotificationTableInsertAction act) {
                        return act
                                .beginBuildEntity()
                                .setNuwaJsonContent(jsonContent)
                                .setDeepLink("")
                                .setReservedText0(nuwaLayoutPath)
                                .setProducerPkgName(liveData.getPackageName())
                                .setReservedInt0(reservedInt0)
                                .setReservedInt1(liveData.fetchId)
                                .setReservedInt2(version)
                                .setReservedText1(liveData.fetchFromPkgName)
                                .setReservedText2(liveData.errorMsg)
                                .setBlobData(blobData)
                                .setType(type)
                                .setPriority(liveData.getCmd())
                                .setExpiredTime(expiredTime)
                                .endBuildEntity();
                    }
                }, version);
        // A null URI from ProducerManager counts as a failed insert.
        return id != null;
    }

    public static long packVersionAndErrorCode(int version, int error) {
        // Error code goes in the high 32 bits and version in the low 32, so version 3 and error 5
        // give 0x0000000500000003. Masking the version with 0xFFFFFFFFL keeps a negative version
        // from sign-extending into the error bits.
        return (((long) error << 32) & 0xFFFFFFFF00000000L) | ((long) version & 0xFFFFFFFFL);
    }

    public static InternalLiveData queryLiveData(Context context, String pkgName, long id) {

        Uri uri = NotificationTable.buildTabUri(pkgName, id);

        ContentProviderClient contentProviderClient = null;
        Cursor cursor = null;
        NotificationTableEntity entity = null;
        try {
            contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            cursor = contentProviderClient.query(uri,
                    NotificationTable.FULL_PROJECTION.getColumnNames(),
                    "",
                    null,
                    null);
            // Only the first row is read; when there is none it is logged and the result stays
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                entity = new NotificationTableEntity(context, cursor);
            } else {
                VipcLog.warn("LiveDataUtil", "queryLiveData: " + "can not find " + "  id = " + id);
            }
        } catch (Exception e) {
            VipcLog.warn("LiveDataUtil", "queryLiveData: " + "exception=" + e.getMessage(), e);
        } catch (UnsatisfiedLinkError e) {
            VipcLog.warn("LiveDataUtil", "queryLiveData: " + "error=" + e);
        } finally {
            if (contentProviderClient != null) {
                try {
                    contentProviderClient.release();
                } catch (Exception ex) {

                }
            }

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {

                }
            }
        }

        if (entity != null) {
            // The -2 error code is only a starting value; copyEntityToLiveData overwrites it with
            // the stored one.
            InternalLiveData liveData = new InternalLiveData(null, -2, null);
            copyEntityToLiveData(liveData, entity);
            return liveData;
        }
        return null;
    }

    public static int[] unpackVersionAndErrorCode(Long num) {
        int version = (int) (num & 0xFFFFFFFFL);
        // The arithmetic shift restores the sign of the high half: 0xFFFFFFFF00000003 unpacks to
        // version 3 and error -1.
        int errorCode = (int) ((num & 0xFFFFFFFF00000000L) >> 32);
        return new int[]{version, errorCode};
    }

    public static boolean updateLiveData(final ProducerManager pm, Context context,
                                   final long id, final InternalLiveData liveData) {
        final String schema = liveData.getSchema();
        final String jsonContent = getStringDataSafe(liveData);
        final byte[] blobData = getBlobDataSafe(liveData);
        final String nuwaLayoutPath = liveData.getNuwaLayoutPath();

        final long reservedInt0 = packVersionAndErrorCode(liveData.version, liveData.errorCode);
        // Unlike insert, update always writes type 1, expiredTime -2 and reserved int 1 as 0. It
        // does not set reserved int 2 or change the record's own expiredTime, and success means at
        // least one row changed.
        int num = pm.updateLiveDataNotificationSync(id, schema,
                new BaseDatabaseManager.UpdateNotificationInterceptor() {
                    @Override
                    public NotificationTableUpdateAction applyUpdate(NotificationTableUpdateAction act) {
                        return act
                                .beginBuildEntity()
                                .setNuwaJsonContent(jsonContent)
                                .setDeepLink("")
                                .setReservedText0(nuwaLayoutPath)
                                .setProducerPkgName(liveData.getPackageName())
                                .setReservedInt0(reservedInt0)
                                .setReservedInt1(0L)
                                .setReservedText1(liveData.fetchFromPkgName)
                                .setReservedText2(liveData.errorMsg)
                                .setBlobData(blobData)
                                .setType(1)
                                .setPriority(liveData.getCmd())
                                .setExpiredTime(-2L)
                                .endBuildEntity();
                    }
                });
        return num > 0;
    }
}
