/*
 * Static helpers for the SDK: permission and network checks, validation of numeric and string
 * settings, a lazily cached screen size and overseas flag, and helpers that write internal marker
 * entries into request parameter maps and read them back. The network checks and the screen sizing
 * fetch their Context from SdkGlobalHolder instead of taking it as an argument. The
 * data-parse-version helpers work in order: buildParmasWithDataVer writes the marker before a
 * request, and getDataParseVer reads and strips it so that isNewDataParseVersion can test the
 * result. The cloud-verify pair likewise writes and tests a single flag entry.
 */
package com.vivo.aisdk.support;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.vivo.aisdk.SdkGlobalHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class Utils {

    private static final boolean DEBUG = true;
    private static final String URL_DEBUG = "1";
    private static final String URL_PRE = "2";

    /**
     * Private constructor, so the class cannot be instantiated from outside and is used only
     * through its static methods.
     */
    private Utils() {}

    //检查定位权限
    public static boolean checkLocationPermission(Context context) {
        if (null == context) {
            return false;
        }
        // Both fine and coarse location must be granted. Holding only coarse location still logs a
        // warning and returns false.
        boolean locPermission = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!locPermission){
            LogUtils.w("checkLocPermission denied!");
            return false;
        }
        return true;
    }

    /**
     * access logVal valid
     */
    public static boolean checkLogValueValid(int logVal){
            // Only these five values pass. Each one is a run of low one bits, from binary 11 up to
            // 111111, so values such as 1 or 5 are rejected.
            return logVal == 3 ||
                    logVal == 7 ||
                    logVal == 15 ||
                    logVal == 31 ||
                    logVal == 63;
    }
    /**
     * 判断网络状态
     */
    public static boolean isNetworkConnected() {
        // Returns false when no Context is registered or ACCESS_NETWORK_STATE is not granted.
        // Otherwise it returns true only if there is an active network and that network reports
        // itself available.
        Context mContext = SdkGlobalHolder.getInstance().getContext();
        boolean result = false;
        if (null != mContext) {
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED){
                LogUtils.w("has no permission, can not judge network access");
                return false;
            }
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // test for connection
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (null != activeNetworkInfo) {
                result = activeNetworkInfo.isAvailable();
            }
        }
        return result;
    }

    /**
     * Unlike isNetworkConnected, this asks for the Wi-Fi network's info specifically and requires
     * it to be connected. A device that is only on mobile data therefore returns false.
     */
    public static boolean isWifiConnected() {
        Context mContext = SdkGlobalHolder.getInstance().getContext();
        NetworkInfo info;
        boolean result = false;
        if (null != mContext) {
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED){
                LogUtils.w("has no permission, can not judge network access");
                return false;
            }
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null){
                return false;
            }
            info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (null != info) {
                result = info.isConnected();
            }
        }
        return result;
    }

    /**
     * 请求模式数据是否合法
     */
    public static boolean checkRequestModeValid(int requestMode){
        // Accepts exactly 1, 2 or 4. Combinations such as 3 are rejected.
        if ((requestMode == 1) || (requestMode == 2) || (requestMode == 4)){
            return true;
        }
        return false;
    }

    public static boolean isDebug() {
        return false;
    }

    /**
     * 不允许小于一天也不允许大于半个月
     */
    private static final long ONE_DAY = 24 * 60 * 60;
    private static final long HALF_MONTH = 15 * 24 * 60 * 60;

    /**
     * Both bounds count seconds (86400 and 1296000) and both are inclusive: 86400 passes, while
     * 86399 and 1296001 fail.
     */
    public static boolean isQueryIntervalValid(long interval){
        return interval >= ONE_DAY && interval <= HALF_MONTH;
    }

    private static final String[] CountryISO = {
            "BD",  //孟加拉国
            "HK",  //香港
            "ID",  //印尼
            "ID,FING", //印尼金融
            "IN",  //印度
            "IN,FING", //印度金融
            "KH",  //柬埔寨
            "LK",  //斯里兰卡
            "MM",  //缅甸
            "MY",  //马来西亚
            "NP",  //尼泊尔
            "PH",  //菲律宾
            "PK",  //巴基斯坦
            "RU", //俄罗斯
            "RU,FIFA","RU,FING", //足球
            "SG",  //新加坡
            "SG,FING", //新加坡金融
            "TH",   //泰国
            "TH,AIS",//泰国AIS
            "TW",   //台湾
            "VN", //越南
            "KZ"   //科萨克斯
    };

    /**
     * Uses a case-sensitive whole-string match against CountryISO, where compound entries like
     * "ID,FING" are single strings. "ID" and "ID,FING" pass; "id" and "ID,AIS" fail; null or empty
     * returns false.
     */
    public static boolean isValidCountryCode(String code){
        if (TextUtils.isEmpty(code)){
            return false;
        }
        for (String temp : CountryISO){
            if (code.equals(temp)){
                return true;
            }
        }
        return false;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(){
        // Both getters call initScreenSize first, so the first call of either one fills both
        // cached dimensions.
        initScreenSize();
        return sHeight;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(){
        initScreenSize();
        return sWidth;
    }

    private static int sWidth;
    private static int sHeight;
    /**
     * Caches the size on first use, keyed on sWidth still being 0. If the WindowManager is
     * unavailable, the new DisplayMetrics stays at 0, so the lookup is tried again on the next
     * call instead of staying cached.
     */
    private static void initScreenSize(){
        if (sWidth == 0){
            Context context = SdkGlobalHolder.getInstance().getContext();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(dm);
            }
            sHeight = dm.heightPixels;
            sWidth = dm.widthPixels;
        }
    }

    private static final String KEY_DATA_PARSE_VER = "dataParseVer";
    //发起一个请求将数据类型封装到参数里
    public static Map<String, String> buildParmasWithDataVer(Map<String, String> params){
        // A null map is replaced by a new HashMap, so callers must use the returned map rather
        // than expect their own argument to have been filled.
        if (null == params){
            params = new HashMap<>();
        }
        //用于做数据解析区分
        params.put(KEY_DATA_PARSE_VER , "2");
        // The value "2" is what makes isNewDataParseVersion return true once getDataParseVer reads
        // it back.
        return params;
    }

    /**
     * 获取向服务器请求数据的版本号，
     * 如果参数列表不存在约定的数据版本号 默认为为1
     * @param params 请求参数
     * @return 版本号
     */
    public static int getDataParseVer(Map<String, String> params){
        // Stays 1 when the map is null, lacks the key, or holds a value that cannot be parsed.
        int version = 1;
        if (null != params && params.containsKey(KEY_DATA_PARSE_VER)){
            try {
                version = Integer.parseInt(params.get(KEY_DATA_PARSE_VER));
                LogUtils.d("getDataParseVer, version:" + version);
            }catch (Exception e){
                LogUtils.w("getDataParseVer parse error!");
            }
            // The key is removed whenever it is present, even if parsing failed, so the caller's
            // map is changed and a second call returns 1. For example, {dataParseVer:"2"} gives 2
            // and "x" gives 1, and both remove the entry.
            params.remove(KEY_DATA_PARSE_VER);
        }

        return version;
    }

    /**
     * 判断当前的版本号是不是新的数据返回格式
     * @param dataParseVer 版本号
     * @return true 新数据 ， false 旧数据
     */
    public static boolean isNewDataParseVersion(int dataParseVer){
        // Any version above 1 counts as the new format; 1 and the default do not.
        if (dataParseVer > 1){
            return true;
        }

        return false;
    }

    public static boolean isNeedRealTimeEntity(String source){
        return "HOTEL".equals(source)
                || "CATER".equals(source);
    }
    // 参数解析为对应类型
    public static int parse2Int(String input , int defaultVal){
        if (TextUtils.isEmpty(input)){
            return defaultVal;
        }
        int result = defaultVal;
        try{
            // Integer.valueOf rejects surrounding spaces, decimals and out-of-range values, and
            // each of these falls back to defaultVal. "42" gives 42, while " 42" or "4.2" gives
            // the default.
            result = Integer.valueOf(input);
        }catch (Exception e){
            result = defaultVal;
        }
        return result;
    }

    // 参数解析为对应类型
    public static boolean parse2Bool(String input , boolean defaultVal){
        if (TextUtils.isEmpty(input)){
            return defaultVal;
        }
        boolean result = defaultVal;
        try{
            // defaultVal is used only for empty input. Any other text is false unless it is "true"
            // in any case or exactly "1", so parse2Bool("yes", true) returns false.
            result = "true".equalsIgnoreCase(input) || "1".equals(input);
        }catch (Exception e){
            result = defaultVal;
        }
        return result;
    }

    //判断是否需要实时定位的数据实体
    //解析结果格式 [{"ner":"ORG","original":"锦江","value":"锦江","normalized":"锦江"},
    //      {"ner":"HOTEL","original":"国际酒店","value":"国际酒店","normalized":"国际酒店"}]
    //目前实时定位的实体 HOTEL, CATER
    public static boolean needRealTimeLocation(String entityStr){
        if(TextUtils.isEmpty(entityStr)){
            return false;
        }
        // A parse failure, including an element that is not an object, is logged and gives false.
        // Elements before the failing one have already been checked.
        try{
            JSONArray jsonArray = new JSONArray(entityStr);
            for(int i=0; i<jsonArray.length(); i++){
                String source = jsonArray.getJSONObject(i).optString("ner");
                // Returns on the first element whose ner is HOTEL or CATER. A missing ner becomes
                // an empty string, which matches neither.
                if(isNeedRealTimeEntity(source)){
                    return true;
                }
            }

        }catch(Exception e){
            LogUtils.i("needRealTimeLoc ERROR " + e);
        }
        return false;
    }

    private static String sIsOverSea;

    public static boolean isOverseas() {
        if(TextUtils.isEmpty(sIsOverSea)){
            // Read once and then cached; a missing property defaults to "no". Only the exact value
            // "yes" makes the result true.
            sIsOverSea = SystemPropertiesUtils.getSystemProperty("ro.vivo.product.overseas", "no");
        }
        return "yes".equals(sIsOverSea);
    }

    public static boolean isNeedCloudVerity(Map<String,String> params) {
        if (null == params) {
            return false;
        }
        // Only the exact lowercase string "true" enables cloud verification; any other value, or a
        // missing key, returns false.
        if (params.containsKey("_AISDK_INNER_isCloudVerify")) {
            String ret = params.get("_AISDK_INNER_isCloudVerify");
            return "true".equals(ret);
        }
        return false;
    }

    /**
     * Sets the flag that isNeedCloudVerity checks. As with buildParmasWithDataVer, a null map is
     * replaced, so the returned map must be used.
     */
    public static Map<String,String> appendCloudVerityFlag(Map<String,String> params) {
        if (null == params) {
            params = new HashMap<>();
        }
        params.put("_AISDK_INNER_isCloudVerify","true");
        return params;
    }

    //初始化结果码对应的描述
    public static String getInitResultMsg(int resultCode) {
        // Fallback text for any code not listed in the switch.
        String msg = "init sdk failed";
        switch(resultCode) {
            case 200: msg = "success";break;
            case 10001: msg = "init params illegal, context is null";break;
            case 10002: msg = "init params illegal, userId is null";break;
            case 10003: msg = "init params illegal, appId is null";break;
            case 10101: msg = "init verity loadLibrary  error";break;
            case 10102: msg = "init verity nativeVerify Exception";break;
            case 10103: msg = "init verity no success";break;
            default:break;
        }
        return msg;
    }

}
