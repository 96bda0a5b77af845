/*
 * Measures how long passes between begin and end for each trace name, using uptime, and logs the
 * result in milliseconds. Start times live in one shared map, and every access holds its lock.
 */
package com.vivo.vcodecommon;

import android.os.SystemClock;
import android.util.ArrayMap;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * Description : 统计sdk耗时
 */
@Keep
public class TraceUtil {

  private static final int MAX = 200;
  private static final ArrayMap<String, Long> TAGS = new ArrayMap<>();

  public static void begin(String tag, String trace) {
    if (tag == null || trace == null) {
      return;
    }
    synchronized (TAGS) {
      // Once more than MAX traces are open, new marks are dropped until some end.
      if (TAGS.size() > MAX) {
        LogUtil.w(tag, "Trace reach threshold, ignore the mark: " + trace);
        return;
      }
      Long start = TAGS.get(trace);
      if (start != null) {
        LogUtil.w(tag, "Trace ignore the present mark: " + trace);
      }
      // A repeated begin replaces the earlier start time.
      TAGS.put(trace, SystemClock.uptimeMillis());
      LogUtil.d(tag, trace + " begin");
    }
  }

  public static void end(String tag, String trace) {
    if (tag == null || trace == null) {
      return;
    }
    long end = SystemClock.uptimeMillis();
    synchronized (TAGS) {
      // Removing the start lets the same trace name be measured again.
      Long start = TAGS.remove(trace);
      if (start != null) {
        LogUtil.d(tag, StringUtil.concat(trace, " end [", end - start, " ms]"));
      } else {
        LogUtil.w(tag, "Trace no begin: " + trace);
      }
    }
  }
}
