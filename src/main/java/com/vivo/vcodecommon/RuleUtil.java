/*
 * Collects the limits the library applies to ids, file payloads and paths, builds log tags, and
 * parses "key:value&key:value" strings into a map. The validators are pure checks on null, length
 * or range and have no side effects.
 */
package com.vivo.vcodecommon;

import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.HashMap;

/**
 * 合规规则；
 */
public final class RuleUtil {
  public static final String FIELD_SEPARATOR = "&";
  public static final String KEY_VALUE_SEPARATOR = ":";

  public static final int FILE_DATA_LIMIT = 1024 * 512;// 限制 512KB 以内.
  public static final int FILE_DATA_MIN_LIMIT = 0;
  public static final int ID_LEN_MIN = 2;// eventId\moduleId 最短长度


  public static final int MODULE_ID_LEN_MAX = 10;// moduleId 最大长度
  public static final int EVENT_ID_LEN_MAX = 64;// eventId 最大长度
  public static final int FILE_URI_LENGTH_LIMIT = 1000;// 保存路径最大长度
  public static final String FILES_ROOT_NAME = "vcode";

  public static final String MMKV_ROOT_NAME = "mmkv";

  public static final String METADATA_NAME_MODULE_ID = "com.vivo.vcode.moduleId";
  public static final String METADATA_NAME_NET_CONNECT = "com.vivo.vcode.netConnect";

  public static final String PACKAGE_NAME_SUFFIX = "VCodeI";
  public static final String SEPARATOR = "/";

  private RuleUtil() {
  }

  public static String genTag(Class<?> clazz) {
    // e.g. DeviceUtil.class gives "VCodeI/DeviceUtil".
    return StringUtil.concat(PACKAGE_NAME_SUFFIX, SEPARATOR, clazz.getSimpleName());
  }

  public static String genTag(String simpleName) {
    return StringUtil.concat(PACKAGE_NAME_SUFFIX, SEPARATOR, simpleName);
  }

  public static String genTag(Class<?> clazz, String tagAppendix) {
    return StringUtil.concat(PACKAGE_NAME_SUFFIX, SEPARATOR, clazz.getSimpleName(), SEPARATOR, tagAppendix);
  }

  public static boolean isLegalEventId(String eventId) {
    // The length must be within 2..64 inclusive, so a 1-character or 65-character id fails.
    return eventId != null && eventId.length() <= EVENT_ID_LEN_MAX && eventId.length() >= ID_LEN_MIN;
  }

  public static boolean isLegalModuleId(String moduleId) {
    return moduleId != null && moduleId.length() <= MODULE_ID_LEN_MAX && moduleId.length() >= ID_LEN_MIN;
  }

  public static boolean isLegalStartTime(long startTime) {
    return startTime != 0;
  }

  public static boolean isLegalFileSize(int size) {
    // Accepts 1 to 524288 bytes; 0 is rejected because the lower bound is exclusive.
    return size > FILE_DATA_MIN_LIMIT && size <= FILE_DATA_LIMIT;
  }

  public static boolean isLegalFileUri(String fileUri) {
    // The limit is exclusive: a 999-character path passes and a 1000-character path fails.
    return !TextUtils.isEmpty(fileUri) && fileUri.length() < FILE_URI_LENGTH_LIMIT;
  }

  public static boolean isLegalDataSize(byte[] data, int totalLength) {
    // The declared totalLength must equal the actual array length before the size range is
    // checked.
    if (data == null || data.length != totalLength) {
      return false;
    }
    if (!isLegalFileSize(data.length)) {
      return false;
    }
    return true;
  }

  /**
   * 将拼接成单个字符串的数据转换为 HashMap 存储.
   * @param tag 日志 tag
   * @param data 待转换为 map 的 字符串
   * @return 返回构建出来的map ,数据 非法的话返回空, 数据为null ,则返回null
   */
  public static HashMap<String, String> toMap(String tag, String data) {
    if (data == null) {
      return null;
    }
    // e.g. "a:1&b:x:y&:z&c" gives {a=1, b=x:y}: ":z" has an empty key and "c" has no separator, so
    // both are logged and skipped. An empty string gives an empty map, not null.
    String[] fieldArr = data.split(FIELD_SEPARATOR);
    int len = fieldArr.length;// 大小可预期，避免频繁扩容。
    HashMap<String, String> retMap = new HashMap<String, String>(len);
    for (String field : fieldArr) {
      if (TextUtils.isEmpty(field)) {
        continue;
      }
      String[] kvArr = field.split(KEY_VALUE_SEPARATOR, 2);// 只按第一个分隔符拆分，value 中的分隔符需要保留。
      if (kvArr.length != 2) {
        LogUtil.e(tag == null ? "unknow" : tag, "toMap error, skip for field ->" + field);
        continue;
      }
      String key = kvArr[0];
      String value = kvArr[1];
      if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
        LogUtil.e(tag == null ? "unknow" : tag, "toMap error, skip for field ->" + field);
        continue;
      }
      // A repeated key keeps the value from its last field.
      retMap.put(key, value);
    }
    return retMap;
  }
}
