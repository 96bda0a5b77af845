/*
 * Builds an app-info query URL for a batch of package names, fetches it over HTTPS, and parses the
 * reply into a map from package name to type name. Call init first. It fills the static device
 * fields and creates the shared SecurityCipher, and both buildPackageInfoUrl and parsePackageTypes
 * read them. buildPackageInfoUrl freezes the device fields into commonParams on its first call.
 * httpGet returns the response body, and parsePackageTypes tries to decode it with the cipher
 * before falling back to plain JSON.
 */
package com.evmerel.launcher2.foldernamerecommend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.FtBuild;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.httpdns.HttpDnsService;
import com.vivo.security.SecurityCipherException;
import com.vivo.security.SecurityCipher;
import com.vivo.security.SecurityInit;

import sysutil.SystemPropertiesUtils;

import log2.Logger;

import com.vivo.upgradelibrary.common.net.HostSslSocketFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util3.LauncherUtilities;

public class AccessNetworkUtils {
    private static final String TAG = "Launcher.AccessNetworkUtils";
    public static String imei = "";
    public static String model = "";
    public static String productName = "";
    public static String sysVersion = "";
    public static String romVersion = "";
    public static String appVersion = "";
    public static String elapsedTime = "";
    public static StringBuilder commonParams;
    /**
     * Stays null until init sees SecurityInit.initialize return true; while null, URLs go out
     * unencoded and responses are parsed as plain JSON.
     */
    public static SecurityCipher securityClient = null;

    @SuppressLint("SecDev_Trans_08")
    public static String httpGet(String url) {
        HttpURLConnection conn = null;
        BufferedReader br = null;
        URL mURL = null;
        try {
            mURL = new URL(url);
        } catch (MalformedURLException e) {
            Logger.logException(TAG, "doGet", e);
        }

        StringBuilder sb = new StringBuilder();
        if (mURL == null) {
            Logger.d(TAG, "doGet, url is null.");
        } else {
            try {
                conn = (HttpURLConnection) mURL.openConnection();
                // Resolve the host through HttpDNS and connect to the first IP, keeping the original Host header
                String host = mURL.getHost();
                String[] httpdnsIPs = HttpDnsService.getIpsByHostSync(host);
                if (httpdnsIPs != null && httpdnsIPs.length > 0) {
                    url = url.replaceFirst(host, httpdnsIPs[0]);
                    conn = (HttpsURLConnection) new URL(url)
                            .openConnection();
                }
                // The Host header carries the original name, because after the swap the URL itself
                // only holds the IP.
                conn.setRequestProperty("Host", host);
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                if (conn instanceof HttpsURLConnection) {
                    // The verifier below checks the certificate against the original host rather
                    // than the hostname it is given, since the connection URL may hold a bare IP
                    // that no certificate names.
                    HostSslSocketFactory tlsSocketFactory = new HostSslSocketFactory(
                            (HttpsURLConnection) conn);
                    ((HttpsURLConnection) conn).setSSLSocketFactory(tlsSocketFactory);
                    ((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return HttpsURLConnection.getDefaultHostnameVerifier()
                                    .verify(host, session);
                        }
                    });
                }

                conn.connect();

                // Only a 200 response is read; the body is decoded as UTF-8 in chunks of up to
                // 1024 chars appended to sb.
                if (conn.getResponseCode() == 200) {
                    br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    char[] buf = new char[1024];
                    int len;
                    while ((len = br.read(buf)) != -1) {
                        sb.append(buf, 0, len);
                    }
                } else {
                    Logger.d(TAG, "create connection failed : " + conn.getResponseMessage());
                }
            } catch (SocketTimeoutException e) {
                Logger.e(TAG, "doGet, SocketTimeoutException : ", e);
            } catch (IOException e) {
                Logger.e(TAG, "doGet, IOException : ", e);
            } catch (AssertionError e) {
                Logger.e(TAG, "doGet, AssertionError : ", e);
            } finally {
                // Runs on every path, including the exception paths, so the connection is dropped
                // and the reader closed even after a timeout.
                if (conn != null) {
                    conn.disconnect();
                }
                if (br != null) {
                    LauncherUtilities.closeQuietly(br);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns an empty string for a null or empty list. Otherwise each item's count is incremented
     * once and the names are joined with commas, so [a, b] gives pkgs=a,b. The result is the
     * cipher's encodeUrl2 output, or the plain URL when no cipher exists or encoding throws.
     */
    public static String buildPackageInfoUrl(ArrayList<NetworkStateListener.AppQueueItem> apps) {
        if (apps == null || apps.size() == 0) {
            return "";
        }
        apps.get(0).incrementCount();
        StringBuilder pkgBuilder = new StringBuilder(apps.get(0).getPackageName());
        for (int i = 1; i < apps.size(); i++) {
            final NetworkStateListener.AppQueueItem appQueueItem = apps.get(i);
            appQueueItem.incrementCount();
            pkgBuilder.append(",").append(appQueueItem.getPackageName());
        }
        // Built only once from the static fields, so init must run before the first call. Later
        // changes to imei, elapsedTime and the rest never reach the URL.
        if (commonParams == null) {
            commonParams = new StringBuilder();
            commonParams.append("&").append("channel").append("=").append("2");
            commonParams.append("&").append("imei").append("=").append(imei);
            commonParams.append("&").append("model").append("=").append(model);
            commonParams.append("&").append("productName").append("=").append(productName);
            commonParams.append("&").append("sysver").append("=").append(sysVersion);
            commonParams.append("&").append("romver").append("=").append(romVersion);
            commonParams.append("&").append("appver").append("=").append(appVersion);
            commonParams.append("&").append("elapsedtime").append("=").append(elapsedTime);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("https://appstore.example/third-service/appinfo").append("?");
        sb.append("pkgs").append("=").append(pkgBuilder);
        sb.append("&").append("params").append("=").append("packageName,typeName");
        sb.append(commonParams);
        String url = null;
        SecurityCipher mDataGuard = getSecurityClient();
        if (mDataGuard != null) {
            try {
                url = mDataGuard.encodeUrl2(sb.toString());
                Logger.d(TAG, "createUrl, encode url success.");
            } catch (SecurityCipherException e) {
                Logger.e(TAG, "createUrl, errorCode = " + e.getErrorCode(), e);
            }
        }
        if (url != null) {
            return url;
        } else {
            return sb.toString();
        }

    }

    /**
     * Always returns an empty string, so the imei parameter is sent empty.
     */
    public static String imei(Context context) {
        return "";
    }

    /**
     * When ro.vivo.net.entry is "yes", the net-access version property is used. Otherwise, an
     * operator entry containing CMCC_RW or equal to CMCC selects the operator version property.
     * Failing both, the bbk build version is used, and for known customize values a suffix is
     * inserted at its first underscore. Each property lookup falls back to Build.DISPLAY.
     */
    public static String sysVersion() {
        if (!TextUtils.isEmpty(sysVersion)) {
            return "";
        }
        //yes开启，no/empty都关闭 针对"yes"/"no"值判断
        String entryVersion;
        if ("yes".equals(SystemPropertiesUtils.getProperty("ro.vivo.net.entry", "no"))) {
            entryVersion = SystemPropertiesUtils.getProperty("ro.build.netaccess.version", Build.DISPLAY);
        } else {
            //异网版本判断开关
            String opEntry = SystemPropertiesUtils.getProperty("ro.vivo.op.entry", "no");
            if ((!TextUtils.isEmpty(opEntry) && (opEntry.contains("CMCC_RW"))) || "CMCC".equals(opEntry)) {
                entryVersion = SystemPropertiesUtils.getProperty("ro.vivo.op.entry.version", Build.DISPLAY);
            } else {
                //ro.build.version.bbk
                String buildVersion = SystemPropertiesUtils.getProperty("ro.build.version.bbk", Build.DISPLAY);
                String entryAlias = SystemPropertiesUtils.getProperty("ro.product.customize.bbk", "N");
                entryVersion = buildVersion;
                // A version without an underscore is returned unchanged. With one, for example,
                // PD1000_A_1.0 and CN-DX give PD1000-DX_A_1.0.
                int index = buildVersion.indexOf("_");
                if (index >= 0) {
                    if ("CN-YD".equals(entryAlias)) {
                        // For this one model under CN-YD, only the PD1421D text is swapped for
                        // PD1421L and no -YD suffix is added.
                        if ("PD1421".equals(SystemPropertiesUtils.getProperty("ro.vivo.product.model", "unknown"))) {
                            entryVersion = buildVersion.replaceFirst("PD1421D", "PD1421L");
                        } else {
                            entryVersion = buildVersion.replaceFirst("_", "-YD_");
                        }
                    } else if ("CN-DX".equals(entryAlias)) {
                        entryVersion = buildVersion.replaceFirst("_", "-DX_");
                    } else if ("CN-YD-A".equals(entryAlias)) {
                        entryVersion = buildVersion.replaceFirst("_", "-YD-A_");
                    } else if ("CN-YD-B".equals(entryAlias)) {
                        entryVersion = buildVersion.replaceFirst("_", "-YD-B_");
                    }
                }
            }
        }
        return entryVersion;
    }

    public static SecurityCipher getSecurityClient() {
        return securityClient;
    }

    /**
     * Reads the versionName of this app's own package; any exception, such as a missing package
     * entry, yields an empty string.
     */
    public static String appVersion(Context context) {
        try {
            PackageInfo packageInfo = context
                    .getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            Logger.e(TAG, "getVersion, e : ", e);
            return "";
        }
    }

    /**
     * elapsedTime is captured here only once, so the value sent in every later URL is the uptime
     * at init.
     */
    public static void init(Context context) {
        imei = imei(context);
        model = Build.MODEL;
        productName = SystemPropertiesUtils.getProperty("ro.product.name", "");
        sysVersion = sysVersion();
        romVersion = Float.toString(FtBuild.getRomVersion());
        appVersion = appVersion(context);
        elapsedTime = Long.toString(SystemClock.elapsedRealtime());
        try {
            // The cipher is created only when initialization returns true. A false result, an
            // Exception or a Throwable all leave securityClient null, and callers then fall back
            // to plain URLs and JSON.
            boolean flag = SecurityInit.initialize(context);
            Logger.d(TAG, "SecurityInit init result : " + flag);
            if (flag) {
                securityClient = new SecurityCipher(context);
            }
        } catch (Exception e) {
            securityClient = null;
            Logger.e(TAG, "Security SDK init exception : ", e);
            if (e instanceof SecurityCipherException) {
                Logger.d(TAG, "errorCode = " + ((SecurityCipherException) e).getErrorCode());
            }
        } catch (Throwable e) {
            securityClient = null;
            Logger.e(TAG, "Security SDK init Throwable : ", e);
        }
    }

    /**
     * Returns true only when the parsed object's result field is "true". Every packageName and
     * typeName pair from the value array is then put into map, and a repeated package keeps the
     * last type.
     */
    public static boolean parsePackageTypes(String jsonStr, HashMap<String,
            String> map){

        if (jsonStr != null && !jsonStr.isEmpty()) {
            String decodeResult = null;
            JSONObject jsonObject = null;
            if (securityClient != null) {
                try {
                    // The text is turned into bytes with the platform default charset and passed
                    // to decodeBinary. A null or empty result, or a cipher exception, leaves
                    // decodeResult null.
                    byte[] b = jsonStr.getBytes();
                    byte[] result = securityClient.decodeBinary(b);
                    if (result != null && result.length > 0) {
                        decodeResult = new String(result);
                        Logger.d(TAG, "parseJSON, decode json success.");
                    } else {
                        Logger.d(TAG, "parseJSON, decode json failed.");
                    }
                } catch (SecurityCipherException e) {
                    Logger.e(TAG, "parseJSON, JVQException : ", e);
                }
            }
            if (decodeResult != null) {
                try {
                    jsonObject = new JSONObject(decodeResult);
                    Logger.d(TAG, "parseJSON, decodeResult : " + decodeResult);
                } catch (JSONException e) {
                    Logger.d(TAG, "parseJSON, JSONException : " + e);
                }
            }
            try {
                // Reached when there is no cipher, decoding failed, or the decoded text was not
                // valid JSON; the raw string is then parsed as-is.
                if (jsonObject == null) {
                    Logger.d(TAG, "parseJSON, jsonStr : " + jsonStr);
                    jsonObject = new JSONObject(jsonStr);
                }
                // The reply is expected to look like
                // {"result":"true","value":[{"packageName":"p","typeName":"t"}]}. A missing key or
                // malformed entry throws into the catch below and returns false. Pairs already put
                // into map before that entry stay there.
                JSONArray jsonArray = jsonObject.getJSONArray("value");
                String flag = jsonObject.getString("result");
                if ("true".equals(flag)) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        String pkg = jsonObj.getString("packageName");
                        String type = jsonObj.getString("typeName");
                        map.put(pkg, type);
                        Logger.d(TAG, "packageName : " + pkg + ", classfication : " + type);
                    }
                    return true;
                } else {
                    Logger.d(TAG, "parseJSON - >get json failed.");
                }
            } catch (Exception e) {
                Logger.e(TAG, "parseJSON : ", e);
            }
        }
        return false;
    }

}
