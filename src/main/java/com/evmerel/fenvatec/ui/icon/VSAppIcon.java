/*
 * Base app icon view that binds an item to its icon, title, activate flag and accessibility text.
 * In updateAppIcon, the icon options are applied and a drawable is chosen: a preloaded one, a
 * DualIconAnimator bitmap for one package in container -100 or -101 when enabled, or the
 * IconAnimConfig icon. Then the title and flag are set, a user badge is added for non-default
 * users, and an unavailable form is applied before setIcon. Download updates set the title and
 * content description from status text before the parent handles them. Notification, switch and
 * refresh work is posted to the launcher's handler and dropped when the launcher or its handler is
 * null.
 */
package com.evmerel.fenvatec.ui.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.BitmapIconDrawable;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.icon.IconAnimConfig;
import com.evmerel.fenvatec.data.icon.IconCache;
import com.evmerel.fenvatec.data.info.BindOptions;
import com.evmerel.fenvatec.data.info.DownloadInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.ui.helper.anim.DualIconAnimator;
import com.evmerel.fenvatec.ui.theme.HomeIconTheme;
import com.evmerel.fenvatec.util.AppConstants;
import com.evmerel.fenvatec.util.BitmapUtils;
import com.evmerel.fenvatec.util.display.DisplayUtils;
import com.evmerel.fenvatec.util.log.Logger;
import com.evmerel.fenvatec.util.system.InputMethodUtils;

/**
 * 虚拟系统应用图标控件类
 */
public class VSAppIcon extends VSShortcutIcon {

    public VSAppIcon(final Context context) {
        this(context, null);
    }

    public VSAppIcon(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 根据上下文获取图标缓存
     *
     * @param appInfo 图标缓存中对应的信息
     */
    private Drawable loadDrawable(ItemInfo appInfo, BindOptions options) {
        // For an unavailable or disabled item of type 31, the icon config is queried an extra time
        // when IconCache has no entry. Either way, the returned drawable is the icon config's.
        if (options != null && (options.getAvailableState() != 0 || options.isDisabled())) {
            if (appInfo.getItemType() == 31) {
                if (IconCache.getInstance().getCachedIcon(appInfo) == null) {
                    IconAnimConfig.getInstance().getIcon(appInfo);
                }
            }
        }
        return IconAnimConfig.getInstance().getIcon(appInfo);
    }

    @Override
    public void onDownloadInfoChanged(DownloadInfo downloadInfo, BindOptions options) {
        Logger.debug("Launcher.FenvaTecAppIcon", "updateDownloadProgress: " + downloadInfo);

        // Type 30 items skip download handling entirely, including the parent call.
        if (downloadInfo.getItemType() == 30) {
            Logger.info("Launcher.FenvaTecAppIcon", "app has installed, do not handle download update msg!");
            return;
        }

        // A non-empty status title wins over the options title. When both are empty the title is
        // left as it was, but the parent is still called.
        String appName = downloadInfo.getStatusTitle();
        //修改图标标题
        if (!TextUtils.isEmpty(appName)) {
            setTitle(appName);
            setDownloadDescription(downloadInfo, appName);
            Logger.debug("Launcher.FenvaTecAppIcon", "setTitle: " + appName);
        } else if (options != null && !TextUtils.isEmpty(options.getTitle())) {
            setTitle(options.getTitle().toString());
            setContentDescription(downloadInfo);
            Logger.debug("Launcher.FenvaTecAppIcon", "setTitle: " + options.getTitle());
        }

        super.onDownloadInfoChanged(downloadInfo, options);
    }

    /**
     * updateAllAppIcon picks full options or notification-only options. Both run inside the posted
     * runnable, after the null checks made at posting time.
     */
    public void updateNotificationNum(final DownloadInfo downloadInfo,
                                      final BindOptions options, final boolean updateAllAppIcon) {
        Logger.logCategory("Launcher.FenvaTecAppIcon", AppConstants.NOTIFICATION_TAG,
                "updateNotificationNumByNumChange updateAllAppIcon : " + updateAllAppIcon + ", " + options);
        if (downloadInfo == null) {
            return;
        }

        if (FenvaTecLauncher.getInstance() == null || FenvaTecLauncher.getInstance().getHandler() == null) {
            return;
        }
        FenvaTecLauncher.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (updateAllAppIcon) {
                    downloadInfo.applyOptions(getContext(), options);
                } else {
                    downloadInfo.applyNotificationOptions(getContext(), options, false);
                }
                // While the launcher is missing, stopped or paused, the info is only marked as
                // pending. Otherwise the pending mark is cleared and the view refreshed.
                if (FenvaTecLauncher.getInstance() == null || FenvaTecLauncher.getInstance().isStopped() || FenvaTecLauncher.getInstance().isPaused()) {

                    Logger.logCategory("Launcher.FenvaTecAppIcon", AppConstants.NOTIFICATION_TAG, "updateNotificationNumByNumberChange:Launcher status=  "
                            + (FenvaTecLauncher.getInstance() == null ? null
                            : "isStop= " + FenvaTecLauncher.getInstance().isStopped() + "; isPaused= "
                            + FenvaTecLauncher.getInstance().isPaused()));

                    downloadInfo.setPendingUpdate(true);
                } else {
                    downloadInfo.setPendingUpdate(false);

                    // For VSAllAppIcon views, a refresh runs only when isSameAppInfo matches both
                    // component and user. Other views always refresh.
                    if (downloadInfo.getIconView() instanceof VSAllAppIcon) {
                        if (isSameAppInfo(downloadInfo, options)) {
                            Logger.logCategory("Launcher.FenvaTecAppIcon", AppConstants.NOTIFICATION_TAG, "AllAppIcon updateNotificationNum");
                            onInfoUpdated(options);
                        }
                    } else {
                        Logger.logCategory("Launcher.FenvaTecAppIcon", AppConstants.NOTIFICATION_TAG, "AppIcon updateNotificationNum" + options);
                        onInfoUpdated(options);
                    }
                }
            }
        });
    }

    /**
     * The description defaults to the app name. Downloading adds status and percent; paused,
     * waiting and installing add only the status; any other non-empty name uses the status text.
     * Example: name "Foo", the downloading string, and progress 45 give "Foo,<downloading>,45%".
     */
    public void setDownloadDescription(DownloadInfo downloadInfo, String name) {
        if (downloadInfo != null) {
            String contentDesc = downloadInfo.getAppName();
            if (!TextUtils.isEmpty(name)) {
                if (name.equals(getContext().getString(R.string.status_downloading))) {
                    contentDesc = downloadInfo.getAppName() + "," + name + "," + downloadInfo.getProgress() + "%";
                } else if (name.equals(getContext().getString(R.string.status_purse)) || name.equals(getContext().getString(R.string.status_waitting)) || name.equals(getContext().getString(R.string.status_installing))) {
                    contentDesc = downloadInfo.getAppName() + "," + name;
                } else {
                    contentDesc = downloadInfo.getStatusText();
                }
            }
            setContentDescription(contentDesc);
        }
    }

    @Override
    public boolean isAcceptingInfo(ItemInfo info, BindOptions options) {
        return updateAppIcon(info, options, false, null);
    }

    /**
     * Switch options are applied with a null source before onInfoUpdated, both on the handler
     * thread.
     */
    public void updateNotificationNumWhenSwitchChange(final DownloadInfo downloadInfo, final BindOptions options) {
        Logger.logCategory("Launcher.FenvaTecAppIcon", AppConstants.NOTIFICATION_TAG, "updateNotificationNumWhenSwitchChange");

        if (FenvaTecLauncher.getInstance() == null || FenvaTecLauncher.getInstance().getHandler() == null) {
            return;
        }

        FenvaTecLauncher.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                downloadInfo.applySwitchOptions(getContext(), null, options, true);
                onInfoUpdated(options);
            }
        });
    }

    /**
     * A non-null preIconLoaded skips every icon lookup but still goes through badging and the
     * unavailable conversion below.
     */
    public boolean updateAppIcon(ItemInfo info, BindOptions options, boolean isSameInfo, final Drawable preIconLoaded) {
        Logger.debug("Launcher.FenvaTecAppIcon", "updateIcon: " + info);
        info.applyIconOptions(getContext(), null, options);

        Drawable iconDrawable = preIconLoaded;
        if (preIconLoaded == null) {
            //Tips 应用优先使用替换位图
            if ("com.vivo.Tips".equals(info.getPackageName())
                    && FenvaTecLauncherEnvironmentManager.getInstance().isTipsIconEnabled() && info != null
                    && (info.getContainer() == -100L
                    || info.getContainer() == -101L)) {
                // Falls back to loadDrawable when DualIconAnimator has no bitmap.
                Bitmap drawable = DualIconAnimator.getIconBitmap();
                iconDrawable = drawable != null ? new BitmapIconDrawable(getResources(), drawable) : loadDrawable(info, options);
            } else {
                iconDrawable = loadDrawable(info, options);
            }
        }

        // Skipped on a rebind of the same info, matching the flag update below.
        if (!isSameInfo) {
            onInfoUpdated(options);
        }

        //修改图标标题
        if (info.getItemType() != 32) {
            if (options != null && !TextUtils.isEmpty(info.getBindOptions().getTitle())) {
                String appName = info.getBindOptions().getTitle().toString();
                setTitle(appName);
            }
        } else {
            if (info instanceof DownloadInfo) {
                String appName = ((DownloadInfo) info).downloadEntry.getTitle();
                Logger.debug("Launcher.FenvaTecAppIcon", "updateIcon title : " + appName);
                setTitle(appName);
            }
        }
        if (!isSameInfo) {
            // The flag shows only when the theme wants it, the container is not -101 and the
            // layout mode is 0. In every other case it is hidden.
            if (HomeIconTheme.getInstance().shouldShowAppFlag(info) && info.getContainer() != -101L
                    && DisplayUtils.getLayoutMode() == 0) {
                showActivateFlag();
            } else {
                hideActivateFlag();
            }
        }

        // Any exception while badging is logged, and the unbadged drawable is kept.
        if (!info.isDefaultUser() && info.getBindOptions().getUser() != null) {
            try {
                iconDrawable = InputMethodUtils.getPackageManager().getUserBadgedIcon(
                        iconDrawable, info.getBindOptions().getUser().getUserHandle());

            } catch (Exception e) {
                Logger.error("Launcher.FenvaTecAppIcon", "updateIcon e : ", e);
            }
        }


        if (options != null) {
            Logger.debug("Launcher.FenvaTecAppIcon", "available:" + info.getBindOptions().getAvailableState());
        }
        if (options != null) {
            // Here a disabled item also gets the unavailable form, not only a non-zero available
            // state.
            if ((options.getAvailableState() != 0) || options.isDisabled()) {
                iconDrawable = BitmapUtils.toUnavailableDrawable(iconDrawable);
            }
        }
        setIcon(iconDrawable);
        return true;
    }

    /**
     * The download info's icon view must be non-null. The result is true only when that view has a
     * presenter with an info, and the options carry a component name and user equal to that
     * info's. Any null along the way gives false.
     */
    public boolean isSameAppInfo(DownloadInfo downloadInfo, BindOptions options) {
        return (downloadInfo.getIconView().getPresenter() != null) && (downloadInfo.getIconView().getPresenter().getInfo() != null)
                        && (options != null) && (options.getComponentName() != null) && (options.getUser() != null)
                        && (options.getComponentName().equals(downloadInfo.getIconView().getPresenter().getInfo().getComponentName()))
                        && (options.getUser().equals(downloadInfo.getIconView().getPresenter().getInfo().getUser()));
    }

    /**
     * The icon is re-fetched on the handler and badged on a best-effort basis. The unavailable
     * form depends only on a non-zero available state, not on isDisabled.
     */
    public void refreshIcon(final DownloadInfo downloadInfo, final BindOptions options) {
        if (downloadInfo == null) {
            return;
        }

        if (FenvaTecLauncher.getInstance() == null
                || FenvaTecLauncher.getInstance().getHandler() == null) {
            return;
        }

        FenvaTecLauncher.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Drawable iconDrawable = IconAnimConfig.getInstance().getIcon(downloadInfo);
                if (!downloadInfo.isDefaultUser() && downloadInfo.getBindOptions().getUser() != null) {
                    try {
                        iconDrawable = InputMethodUtils.getPackageManager().getUserBadgedIcon(iconDrawable, downloadInfo.getBindOptions().getUser().getUserHandle());
                    } catch (Exception e) {
                        Logger.error("Launcher.FenvaTecAppIcon", "updateIconChange,getUserBadgedIcon exception:", e);
                    }
                }
                if (options != null) {
                    if (options.getAvailableState() != 0) {
                        iconDrawable = BitmapUtils.toUnavailableDrawable(iconDrawable);
                    }
                }
                setIcon(iconDrawable);
            }
        });
    }

    public void setContentDescription(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            // The default text is "name,status". Installing appends a resource suffix, and
            // downloading appends the bare progress number. Example: "Foo,<downloading>45".
            String info = (downloadInfo.getAppName() + "," + downloadInfo.getStatusText());
            if (!TextUtils.isEmpty(downloadInfo.getStatusText()) && (downloadInfo.getStatusText().equals(getContext().getString(R.string.status_installing)))) {
                info = (downloadInfo.getAppName() + "," + downloadInfo.getStatusText()) + getContext().getString(R.string.download_icon_content_append);
            } else if (!TextUtils.isEmpty(downloadInfo.getStatusText()) && (downloadInfo.getStatusText().equals(getContext().getString(R.string.status_downloading)))) {
                int progress = downloadInfo.getProgress();
                info = (downloadInfo.getAppName() + "," + downloadInfo.getStatusText()) + String.valueOf(progress);
            }
            setContentDescription(info);
        }
    }
}
