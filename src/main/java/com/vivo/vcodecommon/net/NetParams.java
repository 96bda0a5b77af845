/*
 * Builds the parameter maps sent with requests and turns maps into URL-encoded query strings. The
 * constructor reads package name and version data once from the APK at a fixed path, falling back
 * to fixed defaults, and getBaseParam combines those values with device identifiers and the APK's
 * signature digest. getLastMutableParam then adds values that change on every call, and the static
 * map2String and combineUrl encode a map for a POST body or append it to a URL, as BaseRequest
 * does.
 */
package com.vivo.vcodecommon.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;

import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数构造的工具类负责参数的拼接
 */
public class NetParams {

    private static final String TAG = "NetUtil";

    private static final String DEFAULT_ENCODE_TYPE = "UTF-8";

    /**
     * Sent as "ssv" whenever the signature digest of the APK at mApkPath cannot be obtained.
     */
    private static final String PLATFORM_MD5 = "CB3817D94474EE58AB37D0825BD25F69";

    private static final String APK_PATH = "/data/bbkcore/vcode/VCodeImpl.apk";

    private Context mContext;

    private String mPackageName;

    /**
     * Holds -1 only until init, which the constructor always calls and which always assigns it.
     */
    private int mVersionCode = -1;

    private String mVersionName;

    private String mApkPath;

    /**
     * 构造方法
     *
     * @param context Context
     */
    public NetParams(Context context) {
        mContext = context;
        mApkPath = APK_PATH;
        // The package info may be null, in which case init falls back to fixed package name and
        // version values.
        PackageInfo packageInfo = PackageUtil.getApkPackageInfo(mContext, mApkPath);
        init(packageInfo);
    }

    /**
     * 拼接Url
     *
     * @param url url
     * @param params 参数
     * @return 返回拼接后的url
     */
    public static String combineUrl(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        if (!url.contains("?")) {
            sb.append("?");
        } else {
            sb.append("&");
        }
        sb.append(map2String(params));
        return sb.toString();
    }

    /**
     * 通过PackageInfo初始化packageName、versionCode和versionName
     *
     * @param packageInfo PackageInfo
     */
    private void init(PackageInfo packageInfo) {
        if (packageInfo != null) {
            mPackageName = packageInfo.packageName;
            mVersionCode = packageInfo.versionCode;
            mVersionName = packageInfo.versionName;
        } else {
            mPackageName = "com.vivo.vcodeimpl";
            mVersionCode = 1000;
            mVersionName = "1.0.0.0";
        }
    }

    /**
     * Map转换String
     *
     * @param map 传入的Map参数
     * @return 返回处理后的字符串
     */
    public static String map2String(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String encodeKey = entry.getKey();
                String encodeValue = entry.getValue();
                // A null key or value is appended unencoded, which StringBuilder writes as "null";
                // others are form-encoded, so {"a b": "c&d"} becomes "a+b=c%26d".
                if (encodeKey != null) {
                    encodeKey = URLEncoder.encode(encodeKey, DEFAULT_ENCODE_TYPE);
                }
                if (encodeValue != null) {
                    encodeValue = URLEncoder.encode(encodeValue, DEFAULT_ENCODE_TYPE);
                }
                // Every pair gets a leading "&"; encoding turns any "&" inside keys or values into
                // %26, so the first "&" is always the leading one that replaceFirst removes below.
                sb.append("&");
                sb.append(encodeKey);
                sb.append("=");
                sb.append(encodeValue);
            }
        } catch (UnsupportedEncodingException e) {
            // If the encoding were rejected, the pairs appended so far are still returned.
            LogUtil.e(TAG, "not support encoding type " + DEFAULT_ENCODE_TYPE);
        }
        return sb.toString().replaceFirst("&", "");
    }

    public String getApkPath() {
        return mApkPath;
    }

    /**
     * 获得BaseParams map
     *
     * @param sdkVersion SDK版本号
     * @return 返回 params
     */
    public Map<String, String> getBaseParam(long sdkVersion) {
        // HashMap keeps no fixed order, so the parameter order in the resulting query string can
        // vary.
        Map<String, String> params = new HashMap<>();
        //机型
        params.put("model", SystemUtil.getModelName());
        //系统版本
        params.put("romVersion", SystemUtil.getRomVersion());
        //ufsid
        params.put("e", SystemUtil.getUfsid());
        // Only one of vaid and imei carries a value: with VMS support vaid is added and imei is
        // empty, otherwise vaid is omitted and imei is filled.
        boolean supportVms = SystemUtil.isEnvSupportVms();
        //VAID 若不支持VMS则不传vaid,vaid、imei 满足1个即可
        if (supportVms) {
            params.put("vaid", SystemUtil.getVaid(mContext));
        }
        //IMEI 若支持VMS则imei传入空
        params.put("imei", supportVms ? "" : SystemUtil.getImei(mContext));
        //Android API 等级
        params.put("av", String.valueOf(Build.VERSION.SDK_INT));
        //操作系统字符串
        params.put("an", Build.VERSION.RELEASE);
        //服务端签名
        String signatureMd5 = PackageUtil.getApkSignatureMd5(mContext, mApkPath);
        signatureMd5 = signatureMd5 == null ? PLATFORM_MD5 : signatureMd5;
        params.put("ssv", signatureMd5);

        //VCodeImpl apk版本名
        params.put("versionName", mVersionName);
        //SDK版本号
        params.put("sdkVersion", String.valueOf(sdkVersion));
        //VCodeImpl apk版本号
        params.put("versionCode", Integer.toString(mVersionCode));
        return params;
    }

    /**
     * 获得可变数据参数 map
     *
     * @param map Map
     * @return 返回 获得的map
     */
    public Map<String, String> getLastMutableParam(Map<String, String> map) {
        // A non-null map is changed in place and returned, so the caller's own map gains these
        // keys; null gets a fresh map.
        Map<String, String> params = map != null ? map : new HashMap<String, String>();
        //系统开机时长
        params.put("elapsedtime", Long.toString(SystemClock.elapsedRealtime()));
        //联网类型
        params.put("nt", NetworkUtils.getConnectionTypeName(mContext));
        //空选项用作占位
        params.put("s", "-1");
        return params;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
