/*
 * Reports connectivity through ConnectivityManager: whether the active network is connected, a
 * label for its type, and whether it has Wi-Fi transport. The first two share
 * getActiveNetworkInfo2, which turns a missing service or a failed lookup into null, so callers
 * see "not connected" instead of an exception.
 */
package com.vivo.upgradelibrary.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.vivo.upgradelibrary.common.log.LogUtils;

public final class NetworkUtils {

  public static boolean isNetworkConnected(Context context) {
    if (context == null) {
      return false;
    }

    NetworkInfo info = getActiveNetworkInfo2(context);
    int type = -1;
    if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
      type = info.getType();
    }

    // -1 stands for no connected network; any connected type counts, including types other than
    // mobile and Wi-Fi.
    return type != -1;
  }

  public static String getNetworkTypeName(Context context) {
    if (context == null) {
      return null;
    }

    NetworkInfo info = getActiveNetworkInfo2(context);
    if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
      int type = info.getType();
      switch (type) {
        case ConnectivityManager.TYPE_MOBILE:
          // Joins extra info and subtype name; for example, "internet" and "LTE" give
          // "internet_LTE". Connected types other than mobile and Wi-Fi fall through to null.
          return info.getExtraInfo() + "_" + info.getSubtypeName();
        case ConnectivityManager.TYPE_WIFI:
          return info.getTypeName();
      }
    }

    return null;
  }

  /**
   * 是否包含Wi-Fi传输
   *
   * @param context 上下文
   * @return 当前活动网络包含Wi-Fi传输时为 true
   */
  public static boolean hasWifiTransport(Context context) {
    if (context == null) {
      return false;
    }
    try {
      ConnectivityManager connectivityService =
              (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivityService != null) {
        // Queries the capabilities of the current active network. If none are returned, the method
        // falls through to false, and exceptions are logged and also give false.
        Network activeNetwork = connectivityService.getActiveNetwork();
        NetworkCapabilities networkCapabilities =
                connectivityService.getNetworkCapabilities(activeNetwork);
        if (networkCapabilities != null) {
          return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
      }
    } catch (Exception e) {
      LogUtils.error("NetWorkHelperUtils", "Exception:" + e, e);
    }
    return false;
  }

  private static NetworkInfo getActiveNetworkInfo2(Context context) {
    if (context == null) {
      return null;
    }

    NetworkInfo result = null;
    try {
      ConnectivityManager cm =
              (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      result = cm.getActiveNetworkInfo();
    } catch (Exception e) {
      LogUtils.info("NetWorkHelperUtils", "getConnectionInfo ", e);
    }

    return result;
  }
}
