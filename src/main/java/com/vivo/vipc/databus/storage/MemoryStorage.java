/*
 * Stores byte arrays and Bundles in the process-wide VipcCache under the key authority + "_" +
 * key, either directly or across processes through a content provider. Each public put/take method
 * asks isSelf whether the authority belongs to the current package; if so it touches VipcCache
 * directly, otherwise it sends a ContentProviderClient.call to the provider's "memory" uri. On the
 * receiving side, call maps the method name back to the same local insert/query helpers and wraps
 * the outcome in a Bundle. The sender and call must therefore use the same method-name and
 * bundle-key strings. The schema travels with every request but is only logged and never becomes
 * part of the cache key.
 */
package com.vivo.vipc.databus.storage;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.utils.BusUtil;

import util2.VipcLog;

/**
 * 内存数据存储
 */
public class MemoryStorage implements Storage {

    /**
     * Used only to reach the ContentResolver for cross-process calls; it is the application
     * context from BusConfig.
     */
    private Context mContext;
    private final String TAG = "MemoryStorage";

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile MemoryStorage mInstance = null;

    /**
     * Method names passed to ContentProviderClient.call and matched again in the switch of call;
     * both ends must use the same strings.
     */
    private final String PUT = "put";
    private final String PUT_COMPLEX = "putComplex";
    private final String TAKE = "take";
    private final String TAKE_COMPLEX = "takeComplex";

    /**
     * Bundle keys shared by outgoing requests, the unpacking in call, and the replies read back by
     * the ByProvider methods.
     */
    private final String _KEY = "key";
    private final String _SCHEMA = "schema";
    private final String _AUTHORITY = "authority";
    private final String _DATA = "data";
    private final String _EXTRA = "extra";
    private final String _RESULT = "result";

    private MemoryStorage(Context context) {
        mContext = context;
    }

    /**
     * The first null check avoids locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from creating two instances.
     */
    public static MemoryStorage getInstance() {
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (MemoryStorage.class) {
            if (mInstance != null) {
                return mInstance;
            }
            mInstance = new MemoryStorage(BusConfig.getApplicationContext());
            return mInstance;
        }
    }

    /**
     * Writes into the local cache under a module key, e.g. authority "com.a.bus" and key "k" give
     * "com.a.bus_k", so equal keys under different schemas overwrite each other. It always reports
     * true.
     */
    private boolean insert(String authority, String schema, String key, byte[] val) {
        String module = authority + "_" + key;
        VipcCache.getInstance().putOriginal(module, val);
        VipcLog.debug(TAG, "insert success authority=" + authority
                + ", schema=" + schema + ", keyWord=" + key + ", data=" + val);
        return true;
    }

    private boolean insertByProvider(String authority, String schema, String key, byte[] val) {
        // The target uri is built by BusUtil from the authority and the fixed "memory" segment;
        // the remote provider's call receives this request.
        Uri uri = BusUtil.getUriWithUserID(authority, "memory");
        ContentProviderClient client = null;
        try {
            // An unstable client means the death of the provider process shows up as an exception,
            // caught below, rather than taking this process down too.
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                VipcLog.error(TAG, "insertByProvider client=null, uri=" + uri);
                return false;
            }
            Bundle extra = new Bundle();
            extra.putString(_AUTHORITY, authority);
            extra.putString(_SCHEMA, schema);
            extra.putString(_KEY, key);
            extra.putByteArray(_DATA, val);
            Bundle res = client.call(PUT, "memory", extra);
            if (res == null) {
                VipcLog.error(TAG, "insertByProvider bundle=null, uri=" + uri);
                return false;
            }
            // getBoolean yields false when the reply has no result entry, so an empty reply counts
            // as failure.
            boolean result = res.getBoolean(_RESULT);
            VipcLog.debug(TAG, "insertByProvider result=" + result + ", uri=" + uri
                    + ", authority=" + authority
                    + ", schema=" + schema + ", keyWord=" + key + ", data=" + val);
            return result;
        } catch (Throwable t) {
            VipcLog.error(TAG, "insertByProvider authority=" + authority
                    + ", schema=" + schema + ", throwable=" + t.getMessage());
            return false;
        } finally {
            // The client is released on every path after it was acquired, including the early
            // returns above.
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    VipcLog.error(TAG, "insertByProvider exception: " + e.getMessage());
                }
            }
        }
    }

    private boolean insertComplex(String authority, String schema, String key, Bundle val) {
        String module = authority + "_" + key;
        VipcCache.getInstance().putComplex(module, val);
        VipcLog.debug(TAG, "insertComplex success authority=" + authority
                + ", schema=" + schema + ", keyWord=" + key + ", complexData=" + val);
        return true;
    }

    private boolean insertComplexByProvider(String authority, String schema, String key, Bundle val) {
        Uri uri = BusUtil.getUriWithUserID(authority, "memory");
        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                VipcLog.error(TAG, "insertComplexByProvider client=null, uri=" + uri);
                return false;
            }
            Bundle extra = new Bundle();
            extra.putString(_AUTHORITY, authority);
            extra.putString(_SCHEMA, schema);
            extra.putString(_KEY, key);
            // The whole Bundle goes under the extra key; the PUT_COMPLEX case in call reads it
            // back with getParcelable.
            extra.putParcelable(_EXTRA, val);
            Bundle res = client.call(PUT_COMPLEX, "memory", extra);
            if (res == null) {
                VipcLog.error(TAG, "insertComplexByProvider bundle=null, uri=" + uri);
                return false;
            }
            boolean result = res.getBoolean(_RESULT);
            VipcLog.debug(TAG, "insertComplexByProvider result=" + result + ", uri=" + uri
                    + ", schema=" + schema + ", keyWord=" + key + ", complexData=" + val);
            return result;
        } catch (Throwable t) {
            VipcLog.error(TAG, "insertComplexByProvider authority=" + authority
                    + ", schema=" + schema + ", throwable=" + t.getMessage());
            return false;
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    VipcLog.error(TAG, "insertComplexByProvider exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Decides locality by substring: authority "com.x.app.bus" with package "com.x.app" gives
     * true. If either string is empty the result is false, so the request goes through the
     * provider.
     */
    private boolean isSelf(String tag, String authority) {
        boolean isSelfProcess = false;
        String currentPkgName = BusUtil.pkgName();
        if (!TextUtils.isEmpty(authority) && !TextUtils.isEmpty(currentPkgName)) {
            isSelfProcess = authority.contains(currentPkgName);
        }
        VipcLog.debug(TAG, tag + " isSelfProcess=" + isSelfProcess + ", authority="
                + authority + ", current pkgName=" + currentPkgName);
        return isSelfProcess;
    }

    /**
     * Returns null when nothing is cached under that module key.
     */
    private byte[] query(String authority, String schema, String key) {
        String module = authority + "_" + key;
        byte[] data = VipcCache.getInstance().getOriginal(module);
        VipcLog.debug(TAG, "query module=" + module + ", keyWord=" + key
                + ", schema=" + schema + ", from coreCache data=" + data);
        return data;
    }

    private byte[] queryByProvider(String authority, String schema, String key) {
        byte[] data = null;
        Uri uri = BusUtil.getUriWithUserID(authority, "memory");
        VipcLog.debug(TAG, "queryByProvider uri=" + uri + ", schema=" + schema + ", keyWord=" + key);

        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                VipcLog.error(TAG, "queryByProvider client=null, uri=" + uri);
                return null;
            }
            Bundle extra = new Bundle();
            extra.putString(_AUTHORITY, authority);
            extra.putString(_SCHEMA, schema);
            extra.putString(_KEY, key);
            Bundle bundle = client.call(TAKE, "memory", extra);
            if (bundle == null) {
                VipcLog.error(TAG, "queryByProvider bundle=null, uri=" + uri);
                return null;
            }
            // Stays null if the reply has no data entry, for example when the remote cache held
            // nothing.
            data = bundle.getByteArray(_DATA);
        } catch (Throwable t) {
            VipcLog.error(TAG, "queryByProvider authority=" + authority
                    + ", schema=" + schema + ", throwable=" + t.getMessage());
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    VipcLog.error(TAG, "queryByProvider exception: " + e.getMessage());
                }
            }
        }
        return data;
    }

    private Bundle queryComplex(String authority, String schema, String key) {
        String module = authority + "_" + key;
        Bundle data = VipcCache.getInstance().getComplex(module);
        VipcLog.debug(TAG, "queryComplex module=" + module + ", keyWord=" + key
                + ", schema=" + schema + ", from complexCoreCache data=" + data);
        return data;
    }

    private Bundle queryComplexByProvider(String authority, String schema, String key) {
        Bundle data = null;
        Uri uri = BusUtil.getUriWithUserID(authority, "memory");
        VipcLog.debug(TAG, "queryComplexByProvider uri=" + uri + ", schema=" + schema + ", keyWord=" + key);

        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                VipcLog.error(TAG, "queryComplexByProvider client=null, uri=" + uri);
                return null;
            }
            Bundle extra = new Bundle();
            extra.putString(_AUTHORITY, authority);
            extra.putString(_SCHEMA, schema);
            extra.putString(_KEY, key);
            Bundle bundle = client.call(TAKE_COMPLEX, "memory", extra);
            if (bundle == null) {
                VipcLog.error(TAG, "queryComplexByProvider bundle=null, uri=" + uri);
                return null;
            }
            // Sets this class's loader on the reply before it is unparceled, so the nested Bundle
            // can be read back with classes from this app.
            bundle.setClassLoader(getClass().getClassLoader());
            data = bundle.getParcelable(_EXTRA);
        } catch (Throwable t) {
            VipcLog.error(TAG, "queryComplexByProvider authority=" + authority
                    + ", schema=" + schema + ", throwable=" + t.getMessage());
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    VipcLog.error(TAG, "queryComplexByProvider exception: " + e.getMessage());
                }
            }
        }
        return data;
    }

    /**
     * Local authorities go straight to the cache; any other authority is forwarded to its
     * provider, whose call then does the same local insert.
     */
    @Override
    public boolean put(String authority, String schema, String key, byte[] val) {
        if (isSelf("insert", authority)) {
            return insert(authority, schema, key, val);
        } else {
            return insertByProvider(authority, schema, key, val);
        }
    }

    @Override
    public boolean putComplex(String authority, String schema, String key, Bundle val) {
        if (isSelf("insertComplex", authority)) {
            return insertComplex(authority, schema, key, val);
        } else {
            return insertComplexByProvider(authority, schema, key, val);
        }
    }

    /**
     * Returns null both when the value is absent and when the remote lookup fails.
     */
    @Override
    public byte[] take(String authority, String schema, String key) {
        if (isSelf("query", authority)) {
            return query(authority, schema, key);
        } else {
            return queryByProvider(authority, schema, key);
        }
    }

    @Override
    public Bundle takeComplex(String authority, String schema, String key) {
        if (isSelf("queryComplex", authority)) {
            return queryComplex(authority, schema, key);
        } else {
            return queryComplexByProvider(authority, schema, key);
        }
    }

    /**
     * Provider-side entry point. It unpacks the request that a ByProvider method built in another
     * process and runs the local cache helper here. An unknown method gets an empty Bundle, which
     * the sender reads as false or null.
     */
    @Override
    public Bundle call(String method, Bundle extras) {
        VipcLog.debug(TAG, "call " + method);
        switch (method) {
            case PUT: {
                String authority = extras.getString(_AUTHORITY);
                String schema = extras.getString(_SCHEMA);
                String keyWord = extras.getString(_KEY);
                byte[] data = extras.getByteArray(_DATA);
                // The provider process always writes to its own cache, so isSelf is not consulted
                // again and no call can bounce back to another provider.
                boolean result = insert(authority, schema, keyWord, data);
                Bundle retResult = new Bundle();
                retResult.putBoolean(_RESULT, result);
                return retResult;
            }
            case TAKE: {
                String authority = extras.getString(_AUTHORITY);
                String schema = extras.getString(_SCHEMA);
                String keyWord = extras.getString(_KEY);
                byte[] data = query(authority, schema, keyWord);
                Bundle retData = new Bundle();
                // A null lookup is still put into the reply, and the sender's getByteArray then
                // returns null.
                retData.putByteArray(_DATA, data);
                return retData;
            }
            case PUT_COMPLEX: {
                String authority = extras.getString(_AUTHORITY);
                String schema = extras.getString(_SCHEMA);
                String keyWord = extras.getString(_KEY);
                // The Bundle arrives nested under the extra key, as packed by
                // insertComplexByProvider.
                Bundle data = extras.getParcelable(_EXTRA);
                boolean result = insertComplex(authority, schema, keyWord, data);
                Bundle retResult = new Bundle();
                retResult.putBoolean(_RESULT, result);
                return retResult;
            }
            case TAKE_COMPLEX: {
                String authority = extras.getString(_AUTHORITY);
                String schema = extras.getString(_SCHEMA);
                String keyWord = extras.getString(_KEY);
                // The stored Bundle is returned wrapped under the extra entry of the reply.
                Bundle retData = new Bundle();
                retData.putParcelable(_EXTRA, queryComplex(authority, schema, keyWord));
                return retData;
            }
            default:
                // Unrecognized method names fall through to here; the sender reads this empty
                // reply as false for puts and null for takes.
                return new Bundle();
        }
    }
}
