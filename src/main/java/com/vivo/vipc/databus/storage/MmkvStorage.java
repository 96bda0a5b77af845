/*
 * Keeps key-value data for this package in VipcCache and reaches other packages through their
 * content providers. put, putComplex, take and takeComplex first test whether the authority names
 * this package. If it does, they read or write VipcCache directly under the module key authority +
 * "_" + key. Otherwise they pack their arguments into a Bundle and call the provider at the
 * authority's "mmkv" URI with one of four method names. call is the receiving side of that
 * exchange: it unpacks the same Bundle keys and runs the matching local cache operation, so both
 * sides must agree on every string constant.
 */
package com.vivo.vipc.databus.storage;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.utils.BusUtil;

import util2.VipcLog;

public class MmkvStorage implements Storage{
  private final String TAG = "MmkvStorage";
  /**
   * Method names sent through ContentProviderClient.call and matched by call; a name the receiver
   * does not know gets an empty Bundle back, which the sender reads as false or null.
   */
  private final String PUT = "put";
  private final String PUT_COMPLEX = "putComplex";
  private final String TAKE = "take";
  private final String TAKE_COMPLEX = "takeComplex";
  /**
   * Bundle keys shared by the outgoing provider requests and the incoming call handler.
   */
  private final String _KEY = "key";
  private final String _SCHEMA = "schema";
  private final String _AUTHORITY = "authority";
  private final String _DATA = "data";
  private final String _EXTRA = "extra";
  private final String _RESULT = "result";
  private Context mContext;
  /**
   * Volatile so the unsynchronized first read in getInstance sees a fully constructed instance.
   */
  private static volatile MmkvStorage mInstance = null;

  private MmkvStorage(Context context) {
    mContext = context;
  }

  /**
   * Double-checked locking creates one instance, and the application context is captured from
   * BusConfig only on the first call, so BusConfig must already hold it by then.
   */
  public static MmkvStorage getInstance() {
    if(mInstance != null) {
      return mInstance;
    }
    synchronized (MmkvStorage.class) {
      if (mInstance != null) {
        return mInstance;
      }
      mInstance = new MmkvStorage(BusConfig.getApplicationContext());
    }
    return mInstance;
  }

  /**
   * The schema is only logged and is not part of the module key, so two schemas with the same
   * authority and key share one cache entry; the result is always true.
   */
  private boolean insert(String authority,String schema, String key, byte[] data) {
    String module = authority + "_" + key;
    VipcCache.getInstance().putOriginal(module, data);
    VipcLog.debug(TAG, "insert success authority=" + authority + ", schema=" + schema + ", keyWord="
            + key + ", data=" + data);
    return true;
  }

  /**
   * Returns false when no client can be acquired, when the provider returns null, or when anything
   * is thrown; otherwise returns the provider's "result" boolean, which is false if absent.
   */
  private boolean insertByProvider(String authority,String schema, String key, byte[] data) {
    Uri uri = BusUtil.getUriWithUserID(authority, "mmkv");
    ContentProviderClient client = null;
    BaseBundle bundle = null;
    boolean result = false;
    try {
      // An unstable client lets a crash of the provider's process surface here as an exception,
      // which the catch below turns into false.
      client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
      if(client == null) {
        VipcLog.error(TAG, "insertByProvider client=null, uri=" + uri);
      } else {
        Bundle bundleData = new Bundle();
        bundleData.putString(_AUTHORITY, authority);
        bundleData.putString(_SCHEMA, schema);
        bundleData.putString(_KEY, key);
        bundleData.putByteArray(_DATA, data);
        bundle = client.call(PUT, "mmkv", bundleData);
        if(bundle == null) {
          VipcLog.error(TAG, "insertByProvider bundle=null, uri=" + uri);
        } else {
          result = bundle.getBoolean(_RESULT);
          VipcLog.debug(TAG, "insertByProvider result=" + result + ", uri=" + uri + ", authority=" + authority
                  + ", schema=" + schema + ", keyWord=" + key + ", data=" + data);
        }
      }
    } catch (Throwable throwable) {
      VipcLog.error(TAG,"insertByProvider authority=" + authority + ", schema=" +
              schema + ", throwable=" + throwable.getMessage());
      return false;
    } finally {
      // Runs on every path, including the early return in the catch, so the client is always
      // released once acquired.
      if(client != null) {
        try {
          client.release();
        } catch (Exception exception) {
          VipcLog.error(TAG, "insertByProvider exception: " + exception.getMessage());
        }
      }
    }
    return result;
  }

  /**
   * Stores the Bundle under the same authority + "_" + key module key as insert, but through
   * VipcCache's complex entry point; the result is always true.
   */
  private boolean insertComplex(String authority,String schema, String key,Bundle complexData) {
    String module = authority + "_" + key;
    VipcCache.getInstance().putComplex(module, complexData);
    VipcLog.debug(TAG, "insertComplex success authority=" + authority + ", schema=" + schema + ", keyWord="
            + key + ", complexData=" + complexData);
    return true;
  }

  /**
   * Same request and failure handling as insertByProvider, except that the Bundle travels nested
   * under "extra" and the provider method is "putComplex".
   */
  private boolean insertComplexByProvider(String authority,String schema, String key,Bundle complexData) {
    Uri uri = BusUtil.getUriWithUserID(authority, "mmkv");
    ContentProviderClient client = null;
    BaseBundle bundle = null;
    boolean result = false;
    try {
      client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
      if(client == null) {
        VipcLog.error(TAG, "insertComplexByProvider client=null, uri=" + uri);
      } else {
        Bundle bundleData = new Bundle();
        bundleData.putString(_AUTHORITY, authority);
        bundleData.putString(_SCHEMA, schema);
        bundleData.putString(_KEY, key);
        bundleData.putParcelable(_EXTRA, complexData);
        bundle = client.call(PUT_COMPLEX, "mmkv", bundleData);
        if(bundle == null) {
          VipcLog.error(TAG, "insertComplexByProvider bundle=null, uri=" + uri);
        } else {
          result = bundle.getBoolean(_RESULT);
          VipcLog.debug(TAG, "insertComplexByProvider result=" + result + ", uri=" + uri
                  + ", schema=" + schema + ", keyWord=" + key + ", complexData=" + complexData);
        }
      }
    } catch (Throwable throwable) {
      VipcLog.error(TAG,"insertComplexByProvider authority=" + authority + ", schema=" +
              schema + ", throwable=" + throwable.getMessage());
      return false;
    } finally {
      if(client != null) {
        try {
          client.release();
        } catch (Exception exception) {
          VipcLog.error(TAG, "insertComplexByProvider exception: " + exception.getMessage());
        }
      }
    }
    return result;
  }

  /**
   * Substring test: with package name "com.example.app", authority "com.example.app.provider"
   * counts as self and takes the local path. An empty authority or package name yields false and
   * sends the request through a provider.
   */
  private boolean isSelf(String type, String authority) {
    String selfPkgName = BusUtil.pkgName();
    boolean isSelfPackage = false;
    if(!TextUtils.isEmpty(authority) && !TextUtils.isEmpty(selfPkgName)) {
      isSelfPackage = authority.contains(selfPkgName);
    }
    VipcLog.debug(TAG, type + " isSelfProcess=" + isSelfPackage + ", authority=" + authority
            + ", current pkgName=" + selfPkgName);
    return isSelfPackage;
  }

  /**
   * Returns whatever VipcCache holds for the module key, which may be null when nothing was
   * stored.
   */
  private byte[] query(String authority,String schema, String key) {
    String module = authority + "_" + key;
    byte[] data = VipcCache.getInstance().getOriginal(module);
    VipcLog.debug(TAG, "query module=" + module + ", keyWord=" + key + ", schema=" + schema +
            ", from coreCache data=" + data);
    return data;
  }

  /**
   * Yields null when the client or reply is missing or anything is thrown; errors are logged and
   * never rethrown.
   */
  private byte[] queryByProvider(String authority,String schema, String key){
    Uri uri = BusUtil.getUriWithUserID(authority, "mmkv");
    VipcLog.debug(TAG, "queryByProvider uri=" + uri + ", schema=" + schema + ", keyWord=" + key );
    Bundle bundle = null;
    ContentProviderClient client = null;
    byte[] data = null;
    try {
      client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
      if(client == null) {
        VipcLog.error(TAG, "queryByProvider client=null, uri=" + uri);
      } else {
        Bundle bundleData = new Bundle();
        bundleData.putString(_AUTHORITY, authority);
        bundleData.putString(_SCHEMA, schema);
        bundleData.putString(_KEY, key);
        bundle = client.call(TAKE, "mmkv", bundleData);
        if(bundle == null) {
          VipcLog.error(TAG, "queryByProvider bundle=null, uri=" + uri);
        } else {
          data = bundle.getByteArray(_DATA);
        }
      }
    } catch (Throwable throwable) {
      VipcLog.error(TAG,"queryByProvider authority=" + authority + ", schema=" +
              schema + ", throwable=" + throwable.getMessage());
    } finally {
      if(client != null) {
        try {
          client.release();
        } catch (Exception exception) {
          VipcLog.error(TAG, "queryByProvider exception: " + exception.getMessage());
        }
      }
    }
    return data;
  }

  private Bundle queryComplex(String authority,String schema, String key) {
    String module = authority + "_" + key;
    Bundle data = VipcCache.getInstance().getComplex(module);
    VipcLog.debug(TAG, "queryComplex module=" + module + ", keyWord=" + key + ", schema=" + schema +
            ", from complexCoreCache data=" + data);
    return data;
  }

  /**
   * Mirrors queryByProvider but unwraps a Bundle stored under "extra" in the reply.
   */
  private Bundle queryComplexByProvider(String authority,String schema, String key){
    Uri uri = BusUtil.getUriWithUserID(authority, "mmkv");
    VipcLog.debug(TAG, "queryComplexByProvider uri=" + uri + ", schema=" + schema + ", keyWord=" + key );
    Bundle bundle = null;
    ContentProviderClient client = null;
    Bundle data = null;
    try {
      client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
      if(client == null) {
        VipcLog.error(TAG, "queryComplexByProvider client=null, uri=" + uri);
      } else {
        Bundle bundleData = new Bundle();
        bundleData.putString(_AUTHORITY, authority);
        bundleData.putString(_SCHEMA, schema);
        bundleData.putString(_KEY, key);
        bundle = client.call(TAKE_COMPLEX, "mmkv", bundleData);
        if(bundle == null) {
          VipcLog.error(TAG, "queryComplexByProvider bundle=null, uri=" + uri);
        } else {
          // The reply arrives parcelled, so a class loader is set before the nested Bundle is
          // read; this lets its Parcelable contents be rebuilt with this code's classes.
          bundle.setClassLoader(getClass().getClassLoader());
          data = (Bundle) bundle.getParcelable(_EXTRA);
        }
      }
    } catch (Throwable throwable) {
      VipcLog.error(TAG,"queryComplexByProvider authority=" + authority + ", schema=" +
              schema + ", throwable=" + throwable.getMessage());
    } finally {
      if(client != null) {
        try {
          client.release();
        } catch (Exception exception) {
          VipcLog.error(TAG, "queryComplexByProvider exception: " + exception.getMessage());
        }
      }
    }
    return data;
  }

  @Override
  public Bundle call(String method, Bundle extras) {
    VipcLog.debug(TAG, "call " + method);
    switch (method) {
      case PUT: {
        // The boolean is wrapped under "result", where insertByProvider reads it.
        boolean result = insert(extras.getString(_AUTHORITY), extras.getString(_SCHEMA),
                extras.getString(_KEY), extras.getByteArray(_DATA));
        Bundle bundle = new Bundle();
        bundle.putBoolean(_RESULT, result);
        return bundle;
      }
      case PUT_COMPLEX: {
        boolean result = insertComplex(extras.getString(_AUTHORITY), extras.getString(_SCHEMA),
                extras.getString(_KEY), (Bundle) extras.getParcelable(_EXTRA));
        Bundle bundle = new Bundle();
        bundle.putBoolean(_RESULT, result);
        return bundle;
      }
      case TAKE: {
        // A missing entry puts null under "data", which the remote queryByProvider receives as
        // null.
        byte[] data = query(extras.getString(_AUTHORITY), extras.getString(_SCHEMA), extras.getString(_KEY));
        Bundle bundle = new Bundle();
        bundle.putByteArray(_DATA, data);
        return bundle;
      }
      // The stored Bundle is returned wrapped under "extra", where queryComplexByProvider reads it.
      case TAKE_COMPLEX: {
        Bundle data = queryComplex(extras.getString(_AUTHORITY), extras.getString(_SCHEMA),
                extras.getString(_KEY));
        Bundle bundle = new Bundle();
        bundle.putParcelable(_EXTRA, data);
        return bundle;
      }
      // Unknown methods fall through to an empty reply instead of an error.
      default:
        break;
    }
    return new Bundle();
  }

  @Override
  public boolean put(String authority, String schema, String key, byte[] data) {
    if(isSelf("insert", authority)){
      return insert(authority, schema, key, data);
    } else {
      return insertByProvider(authority, schema, key, data);
    }
  }

  @Override
  public boolean putComplex(String authority, String schema, String key, Bundle complexData) {
    if(isSelf("insertComplex", authority)){
      return insertComplex(authority,schema,key,complexData);
    } else {
      return insertComplexByProvider(authority,schema,key,complexData);
    }

  }

  @Override
  public byte[] take(String authority, String schema, String key) {
    if(isSelf("query", authority)){
      return query(authority,schema,key);
    } else {
      return queryByProvider(authority,schema,key);
    }
  }

  @Override
  public Bundle takeComplex(String authority, String schema, String key) {
    if(isSelf("queryComplex", authority)){
      return queryComplex(authority,schema,key);
    } else {
      return queryComplexByProvider(authority,schema,key);
    }
  }

}
