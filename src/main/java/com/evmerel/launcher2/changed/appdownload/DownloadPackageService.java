/*
 * Bound service that gives an app-store process an ILauncherService binder for reporting
 * downloads, and holds the state the download tasks share. onCreate sets up the AppFilterManager
 * and two title strings. Until it runs the manager is null, which every task checks first. The
 * tasks call findOrCreateInfo to get the AppInfo behind a new entry, and initDownloadMessage to
 * copy a DownloadPackageData into an AppEntryInfo before they dispatch the change event.
 */
package com.evmerel.launcher2.changed.appdownload;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.evmerel.appstore.openinterface.DownloadPackageData;
import com.evmerel.appstore.openinterface.ILauncherService;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.AppEntryInfo;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;

import java.util.ArrayList;
import java.util.HashMap;

import filter.AppFilterManager;
import com.android.launcher3.util.LogUtils;
import app.launcher.LauncherModel;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;

/**
 * 外部程序的消息支持
 */
public class DownloadPackageService extends Service {
    private static final String TAG = "DownloadPackageService";
    /** 管理类 */
    public AppFilterManager downloadPackageManager = null;

    /**
     * 原来title的集合
     */
    public HashMap<String, String> originalTitles = new HashMap<>();

    /**
     * Placeholder title the store may send. initDownloadMessage compares it case-insensitively and
     * shows localizedTitle instead. Both titles are loaded from resources in onCreate.
     */
    public String defaultTitle;

    public String localizedTitle;

    /**
     * Built along with the service instance, before onCreate runs, and returned from every onBind,
     * so all clients share one stub.
     */
    public ILauncherService.Stub binder = new LauncherServiceStub(this);

    public AppFilterManager getDownloadPackageManager() {
        return downloadPackageManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadPackageManager = AppFilterManager.getInstance(this.getApplicationContext());
        defaultTitle = getResources().getString(R.string.l_downloadPackage_default_title);
        localizedTitle = getResources().getString(R.string.l_downloadPackage_title);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 按包名查找对应的AppInfo，找不到就新建一个
     */
    public final AppInfo findOrCreateInfo(String packageName) {
        AppInfo info = null;
        // A null package gets a bare AppInfo with no component and no model lookup.
        if (null == packageName) {
            //创建info
            return new AppInfo(true, false);
        }
        Context ctx = this.getApplicationContext();
        //根据packcagename得到AppInfo
        ArrayList<AppInfo> apps = LauncherModel.getInstance(ctx).getWidgetsInModelList();
        int count = apps.size();
        for (int i = 0; i < count; i++) {
            // Matches on the package part of each model entry's component. Entries without a
            // component are skipped, and the first match wins.
            if (null != apps.get(i).getAttribute().getComponentName()
                    && packageName.equals(apps.get(i).getAttribute().getComponentName().getPackageName())) {
                info = apps.get(i);
                break;
            }
        }
        if (info == null) {
            // 找不到，创建info
            info = new AppInfo(true, false);
            ItemAttribute itemAttr = info.getAttribute();
            // No real activity is known yet, so a placeholder component with the literal class
            // name DownloadPackage serves as both the intent target and the component name.
            ComponentName component = new ComponentName(packageName, "DownloadPackage");
            Intent intent = new Intent();
            intent.setComponent(component);
            itemAttr.setIntent(intent, 0L);
            itemAttr.setComponentName(component, 0L);
            // on the workspace like any new app; the workspace gives it a free cell when it binds it
            info.getLocation().setContainer(-100L);
        } else {
            //找到info，从列表中移除
            apps.remove(info);
        }
        return info;
    }

    /**
     * 用下载数据填充条目信息
     */
    public final void initDownloadMessage(DownloadPackageData data, AppEntryInfo appEntryInfo) {
        // Null data or a null entry leaves the entry untouched.
        if (null == data || null == appEntryInfo) {
            return;
        }
        String packageName = data.mPackageName;
        String extraTitle = data.mTitle;
        String orignalTitle;
        int curright = appEntryInfo.getFlags();
        // 创建下载时记录原title，其余情况从集合中取
        if (curright == 1) {
            orignalTitle = data.mOrginalTitle;
            SpProxy.setDownloadApp(packageName, orignalTitle);
            originalTitles.put(packageName, data.mOrginalTitle);
        } else {
            orignalTitle = originalTitles.get(packageName);
        }
        int progress = data.mProgress;
        AppInfo exInfo = downloadPackageManager.findAppInfo(packageName);
        // The filter manager's AppInfo keeps the original title as its extra title, which is the
        // fallback below when the store sends no title.
        if (!TextUtils.isEmpty(orignalTitle) && exInfo != null) {
            exInfo.setExtraTitle(orignalTitle);
        }
        // Status 2 or 4 forces progress to 100 whatever mProgress says. Any other status clamps
        // progress into 0..100, so -5 becomes 0 and 130 becomes 100.
        if (data.mStatus == 2
                || data.mStatus == 4) {
            progress = 100;
            appEntryInfo.updateTypeLabel(this.getApplicationContext(), 2,
                    100);
        } else {
            if (progress <= 0) {
                progress = 0;
            } else if (progress >= 100) {
                progress = 100;
            }
        }
        String imagePath = data.mIconPath;
        String extraPackageName = data.mIconUrl;
        int extraVersion = data.mVersion;

        appEntryInfo.setClassName(orignalTitle);//原title
        appEntryInfo.setCount(progress);//下载进度
        appEntryInfo.setStyleVersion(extraVersion);
        // This replaces the flag the caller set with the store's status, so after this call the
        // entry's flags hold data.mStatus rather than the task's event code.
        appEntryInfo.setFlags(data.mStatus);//下载状态
        final CharSequence titleByPackageNameWhenExist = LauncherUtilities.getAppLabel(this.getApplicationContext(), packageName);
        LogUtils.d(TAG, "initDownloadMessage titleByPackageNameWhenExist : " + titleByPackageNameWhenExist + ", title:" + extraTitle + ", orgTitle:" + orignalTitle + ", packageName : " + packageName);
        // The store title is applied only when the package has no installed label. A title equal
        // to defaultTitle, ignoring case, is shown as localizedTitle.
        if (titleByPackageNameWhenExist == null) {
            //本地无此应用
            if (!"".equals(extraTitle) && extraTitle != null) {
                if (extraTitle.equalsIgnoreCase(defaultTitle)) {
                    extraTitle = localizedTitle;
                }
                appEntryInfo.setTypeLabel(extraTitle);
            }
        }
        // With no store title, the label falls back first to the AppInfo's saved original title,
        // then to the installed app's label. If neither exists, the type label is left as built.
        if (TextUtils.isEmpty(extraTitle)) {//当extra为空时
            if (exInfo != null) {
                LogUtils.i(TAG, "download original title : " + exInfo.getExtraTitle());
            }
            if (exInfo != null && !TextUtils.isEmpty(exInfo.getExtraTitle())) {
                appEntryInfo.setTypeLabel(exInfo.getExtraTitle());
            } else if (titleByPackageNameWhenExist != null) {
                appEntryInfo.setTypeLabel(titleByPackageNameWhenExist.toString());
            }
        }
        // The icon URL goes in through setPackageName, and only when the data carries an icon
        // path.
        if (imagePath != null) {
            appEntryInfo.setPackageName(extraPackageName);
        }
    }
}
