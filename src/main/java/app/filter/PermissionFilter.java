/*
 * Blocks a request unless it is a RequestDTO whose requesting package is on a fixed allow-list and
 * is signed like the com.android.settings package. Signatures are compared as lowercase hex
 * SHA-256 digests of the signing certificate, computed by getPackageSignature through
 * computeSignatureHash.
 */
package app.filter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.vivo.assistant.baseapp.entity.BaseDTO;
import com.vivo.assistant.baseapp.entity.RequestDTO;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import log3.Logger;

/**
 *  description：权限拦截器
 */
public class PermissionFilter implements Filter {

    private final static String TAG = "NorlaTia_PermissionFliter";

    @Override
    public boolean isFiltered(Context context, BaseDTO data) {
        // Anything that is not a RequestDTO, including null, is blocked.
        if (!(data instanceof RequestDTO)) {
            Logger.debug(TAG, "data isn' match RequestDTO");
            return true;
        }

        RequestDTO entity = (RequestDTO) data;
        boolean clientPkgAllowed = isAllowedClient(entity.getRequestPkg());
        // The allow-list is checked first, so the two package-manager lookups in isSameSignature
        // only run for listed packages.
        if (clientPkgAllowed && isSameSignature(context, entity.getRequestPkg())) {
            return false;
        }

        return true;
    }

    // 只允许这些客户端包名发起请求
    public final boolean isAllowedClient(String requestPkg) {
        boolean isAllowed =  "com.vivo.mirafen".equals(requestPkg)
                || "com.evmerel.launcher2".equals(requestPkg)
                || "com.evmerel.SuperPowerSave".equals(requestPkg)
                || "com.vivo.launchercopilot".equals(requestPkg);

        Logger.debug(TAG, "isClientPkgAllowed:" + isAllowed);
        return isAllowed;
    }

    // 获取应用签名的SHA-256摘要（多个签名时取最后一个）
    public static String getPackageSignature(Context context, String pkgName) {
        String sign = "";
        try {
            PackageManager pm = context.getPackageManager();
            // A package that cannot be found throws here, and the catch below leaves the result as
            // the empty string.
            PackageInfo info = pm.getPackageInfo(pkgName, pm.GET_SIGNATURES);
            Signature[] signs = info.signatures;
            if (signs != null) {
                for (Signature sig : signs) {
                    sign  = computeSignatureHash(sig, "SHA-256");
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getSignatures2 exception : "  + e);
        }
        return sign;
    }

    public static String computeSignatureHash(Signature signature, String ALGORITHM) {
        byte[] signatureBytes = signature.toByteArray();

        String code = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(ALGORITHM);
            byte[] thumbprint = messageDigest.digest(signatureBytes);
            StringBuilder hexString = new StringBuilder();
            for (byte aThumbprint : thumbprint) {
                // ORing with 0x100 always gives three hex digits, and substring(1, 3) keeps the
                // low two, so byte 0x0A becomes "10a" and then "0a", keeping the leading zero.
                final String appendString = Integer.toHexString(0x100 | (aThumbprint & 0xff)).substring(1, 3);
                hexString.append(appendString);
            }
            code = hexString.toString();
        }catch (NoSuchAlgorithmException e1){
            Logger.error(TAG, "getSignatureString exception : "  + e1);
            // When the algorithm is unavailable, the string "error!" is returned instead of a
            // digest.
            code = "error!";
        }

        return code;
    }

    // requestPkg是否和服务端为同一签名
    public final boolean isSameSignature(Context context, String requestPkg) {
        boolean isSignSame = false;
        String pkgName = "com.android.settings";
        String serverSignature = getPackageSignature(context, pkgName);
        String clientSignature = getPackageSignature(context, requestPkg);
        // TextUtils.equals is true when both strings are null or hold the same characters.
        isSignSame = TextUtils.equals(serverSignature, clientSignature);

        Logger.debug(TAG, "isSignSame:" + isSignSame);
        return isSignSame;
    }
}
