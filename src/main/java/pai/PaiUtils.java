/*
 * Static helpers for pai items: finding a system package that receives a given broadcast together
 * with its Resources, building market and launcher intents, and resolving "string/" references
 * against the launcher's resources with that system package as fallback.
 * findSystemReceiverResources is shared by resolvePaiString and PaiManager.createItemInfo.
 */
package pai;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.evmerel.launcher2.LauncherApplication;

import java.util.List;

import log2.Logger;

public class PaiUtils {

    /**
     * 查找系统中注册该广播接收者的资源信息
     * @param action 广播
     * @param pm 包管理器
     * @return Pair<String, Resources> String:包名, Resources:资源信息
     */
    public static Pair<String, Resources> findSystemReceiverResources(String action,
                                                                      PackageManager pm) {
        // Receivers are checked in the order the query returns; the first system app whose
        // Resources load wins, a NameNotFoundException moves on to the next, and null means none
        // qualified.
        final List<ResolveInfo> ris = pm.queryBroadcastReceivers(new Intent(action), 0 /* flags */);

        for (ResolveInfo ri : ris) {
            final ActivityInfo activityInfo = ri.activityInfo;
            // Only receivers whose owning application has FLAG_SYSTEM set are considered.
            if (activityInfo == null || (activityInfo.applicationInfo.flags
                    & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }

            final String packageName = activityInfo.packageName;
            try {
                return Pair.create(packageName, pm.getResourcesForApplication(packageName));
            } catch (PackageManager.NameNotFoundException ex) {
                Logger.warn("PaiUtils", "Failed to find resources for " + packageName);
            }
        }

        return null;
    }

    /**
     * 根据包名构建成对应的application中Market intent.
     */
    public static Intent buildMarketIntent(String packageName) {
        Uri marketUri = new Uri.Builder().scheme("market").authority("details")
                .appendQueryParameter("id", packageName).build();
        // The referrer extra is an android-app URI with the launcher's own package as authority.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW)
                .setData(marketUri)
                .putExtra("android.intent.extra.REFERRER",
                        new Uri.Builder().scheme("android-app")
                                .authority(LauncherApplication.getInstance().getPackageName())
                                .build());
        // Restricts the intent to the single package named here, so no other app resolves it.
        marketIntent.setPackage("com.android.vending");
        return marketIntent;
    }

    /**
     * 获取运营应用的本地化信息
     * <p>
     * 组表的原始内容可能是:
     * pai文件夹内的: content="string/pai_book"
     * 网上已安装未点亮运营安装包内的: title="@string/pai_book"
     *
     * @param stringName 组表中的内容
     * @return 当前系统语言/设备对应的语言
     */
    public static String resolvePaiString(String stringName) {
        Logger.debug("PaiUtils", "getPaiResString stringName:" + stringName);
        // Null or input without "string/" is returned unchanged. Both "@string/pai_book" and
        // "string/pai_book" give "pai_book", since everything after the first "string/" is taken.
        if (stringName != null && stringName.contains("string/")) {
            String prefix = "string/";
            String find = stringName.substring(stringName.indexOf(prefix) + prefix.length());
            try {
                if (!TextUtils.isEmpty(stringName)) {
                    // An unknown name gives identifier 0 and getString then throws
                    // NotFoundException, which sends the lookup to the config app.
                    int identifier = LauncherApplication.getInstance().getResources().getIdentifier(find, "string",
                            LauncherApplication.getInstance().getPackageName());
                    find = LauncherApplication.getInstance().getResources().
                            getString(identifier);
                }
            } catch (Resources.NotFoundException e) {
                Logger.warn("PaiUtils", e.toString());
                Pair<String, Resources> customizationApkInfo = PaiUtils.findSystemReceiverResources(
                        "android.autoinstalls.config.action.PLAY_AUTO_INSTALL",
                        LauncherApplication.getInstance().getPackageManager());
                Logger.debug("PaiUtils", "customizationApkInfo:" + customizationApkInfo);
                // If both lookups fail, the bare name such as "pai_book" is returned rather than
                // the original input.
                if (null != customizationApkInfo) {
                    try {
                        int identifier = customizationApkInfo.second.getIdentifier(find, "string",
                                customizationApkInfo.first);
                        find = customizationApkInfo.second.getString(identifier);
                        Logger.debug("PaiUtils", "find folder name in pai config app:" + find);
                    } catch (Resources.NotFoundException ee) {
                        Logger.warn("PaiUtils", ee.toString());
                    }
                }
            }
            Logger.debug("PaiUtils", "getPaiResString find:" + find);
            return find;
        }
        return stringName;
    }

    /**
     * Builds the same action, category and flags that createAppInfo sets on its launch intent.
     */
    public static Intent buildLauncherIntent(ComponentName className) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(className).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }
}
