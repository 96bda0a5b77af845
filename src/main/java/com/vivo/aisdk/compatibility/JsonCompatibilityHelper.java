/*
 * Decodes a versioned JSON envelope by reflection. It reads the "ver" field and finds the class
 * mapped to that version, or to the nearest lower version whose class loads. It then calls the
 * public method named by "type" on a fresh instance of that class, passing the "data" object.
 * Loaded classes and looked-up methods are cached in two maps, each guarded by its own lock, so
 * repeated decodes skip the reflection lookups.
 */
package com.vivo.aisdk.compatibility;

import android.text.TextUtils;

import com.vivo.aisdk.support.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCompatibilityHelper {
  private final Map<String, Class<?>> mClasses = new HashMap<>();
  private final Map<String, Method> mMethods = new HashMap<>();

  /**
   * Returns null for empty input, a non-numeric version or no loadable class. A missing "ver",
   * "type" or "data" field throws JSONException, and a missing method throws
   * NoSuchMethodException.
   */
  public Object doDecode(String json) throws IllegalAccessException, java.lang.InstantiationException,
          NoSuchMethodException, InvocationTargetException, JSONException {

    if (TextUtils.isEmpty(json)) {
      LogUtils.i("doDecode", "input json is empty");
      return null;
    }

    JSONObject jsonObject = new JSONObject(json);
    String version = jsonObject.getString("ver");

    int versionCode;
    try {
      versionCode = Integer.parseInt(version);
    } catch (NumberFormatException e) {
      LogUtils.i("doDecode", "json version error : " + version);
      return null;
    }

    // Version 2 input is returned unchanged as the raw string, with no reflection.
    if (versionCode == 2) {
      return json;
    }

    String preferredTargetClass = null;
    Class<?> clazz = null;
    synchronized (mClasses) {
      // Falls back one version at a time. For ver "4", if the class for 4 does not load, it tries
      // 3, then 2, then 1, and stops at the first that loads. A version of zero or less skips the
      // loop and ends in the not-found return.
      while (versionCode > 0) {
        preferredTargetClass = IPCJsonConstants.getTargetClass(String.valueOf(versionCode));

        clazz = mClasses.get(preferredTargetClass);
        if (null == clazz) {
          try {
            clazz = Class.forName(preferredTargetClass);
            mClasses.put(preferredTargetClass, clazz);
          } catch (ClassNotFoundException e) {
            e.printStackTrace();
          }
        }

        if (null != clazz) {
          LogUtils.d("doDecode" , "found class " + preferredTargetClass);
          break;
        }
        versionCode--;
      }
    }

    if (null == clazz) {
      LogUtils.i("json_compat", "not found any class for " + preferredTargetClass);
      return null;
    }

    String type = jsonObject.getString("type");
    Method method = null;

    synchronized (mMethods) {
      // The cache key joins the class name and the method name with "#", so methods with the same
      // name on different classes get separate entries.
      method = mMethods.get(clazz.getName() + "#" + type);

      if (null == method) {
        method = clazz.getMethod(type,
                JSONObject.class);
        mMethods.put(clazz.getName() + "#" + type, method);
      }
    }

    if (null == method) {
      LogUtils.i("json_compat", "not found any method for " + type);
      return null;
    }

    LogUtils.d("method = " + method.getName() + ", class = " + clazz.getName());
    // Each call builds a new instance, so the class needs an accessible no-argument constructor.
    return method.invoke(clazz.newInstance(),
            jsonObject.getJSONObject("data"));
  }
}
