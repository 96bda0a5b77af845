/*
 * Supplies the hostname verifier used for cloud HTTPS connections and signs cloud requests with
 * the SDK's app id and key. The verifier is a singleton that defers to the platform default
 * HttpsURLConnection verifier. Signing reduces the URL to its path before handing it to AuthSigner
 * along with the current time.
 */
package com.vivo.aisdk.http.ssl;

import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.unifiedauth.AuthSigException;
import com.vivo.aisdk.unifiedauth.AuthSigner;

import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class CloudVerityHelper {

    private final static String TAG = "HttpsUtils";

    public static HostnameVerifier getHostnameVerifier(){
        return DefaultHostnameVerifier.getInstance();
    }



    public static class DefaultHostnameVerifier implements HostnameVerifier{
        private static DefaultHostnameVerifier INSTANCE = new DefaultHostnameVerifier();

        private DefaultHostnameVerifier() {}

        public static DefaultHostnameVerifier getInstance(){
            return INSTANCE;
        }

        @Override
        public boolean verify(String s, SSLSession sslSession) {
            // Resolved on every call, so a default installed later through
            // setDefaultHostnameVerifier takes effect.
            return  HttpsURLConnection.getDefaultHostnameVerifier().verify(s,sslSession);
        }
    }

    public static void signCloudRequest(String method, String url, Map<String, String> headerParams,Map<String,String> bodyParams){
        try {
            String[] urls = url.toString().split("\\?");
            // Keeps only the path, with query dropped and scheme and host stripped; a split that
            // yields no pieces falls back to /.
            url = null == urls || 0 == urls.length ? "/":urls[0].replaceFirst("(http|https)://([^/])*","");
            // Sign request
            AuthSigner.signRequest(SdkGlobalHolder.getInstance().getAppId(), SdkGlobalHolder.getInstance().getAppKey(),method, url, headerParams, bodyParams , System.currentTimeMillis());
        }catch (AuthSigException e){
            LogUtils.e(TAG, "cloudSignature AuthSigException,e = " + e.getMessage());
        }
        catch(Exception e){
            LogUtils.e(TAG, "cloudSignature Exception,e =  " + e.getMessage());
        }
    }
}
