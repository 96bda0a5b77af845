/*
 * Binds an app or download item's data to its icon view. It picks the drawable, applies a per-user
 * badge and grays the icon when the attribute has a nonzero order index or is expandable, or the
 * item is hidden; it also sets the title, the activate flag and TalkBack text. applyIconUpdate
 * does this on the calling thread. onBindInfo, postIconUpdate, updateNotificationNum and
 * refreshNotificationOnSwitch post their view changes to the launcher's handler, returning
 * silently when the launcher or its handler is missing. lastTitle and needsAnnounce carry state
 * between calls.
 */
package com.evmerel.launcher2.ui.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Trace;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;

import app.launcher.accessibility.TalkBackManager;
import launcher.appflag.AppActivateFlagManager;
import app.badge.NotificationBadgeSwitchManager;
import device.DeviceUtils;
import app.iconcache.IconCache;
import log2.Logger;
import sysutil.SystemServices;
import app.theme.ThemeUtils;
import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherSpecialConstants;
import app.util3.SpProxy;
import app.util3.TraceHelper;

/**
 * 用户app的item视图
 */
public class AppIcon extends ShortcutIcon {
    /**
     * Last download label applied by onItemInfoChanged; a later call with the same label is
     * skipped, so title and accessibility text are not reset.
     */
    public String lastTitle;
    /**
     * Set when applyIconUpdate handles a type-32 AppInfo; while set, updateAccessibilityText
     * announces its label and the next titled applyIconUpdate announces the title with button
     * hints, then clears it.
     */
    public boolean needsAnnounce = false;

    public AppIcon(Context context) {
        this(context, null);
    }

    public AppIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canAcceptDrop(ItemInfo2 dragInfo, ItemAttribute itemAttribute) {
        // Runs a full icon update with b false, so bindInfo and the activate flag run, and no
        // preset drawable; applyIconUpdate ends by returning true, so every drop is accepted after
        // the view is refreshed.
        return applyIconUpdate(dragInfo, itemAttribute, false, null, false);
    }

    /**
     * Builds the content description and the TalkBack click delegate from a download label; four
     * string resources each select their own suffix and delegate action, and any other label falls
     * back to the plain app title.
     */
    public void updateAccessibilityText(AppInfo info, String extraTitle) {
        if (info == null) {
            return;
        }
        String downloadApp = info.getExtraTitle();
        // The label is read once from SpProxy and cached on info, so later calls use info's copy.
        if (null == downloadApp) {
            downloadApp = SpProxy.getDownloadApp(info.getPackageName3());
            info.setExtraTitle(downloadApp);
        }
        // An empty label stops here, after the caching step, leaving the description unchanged.
        if (TextUtils.isEmpty(extraTitle)) {
            return;
        }
        if (extraTitle.equals(getContext().getString(2131887546))) {
            String contentDescription = downloadApp + "," + extraTitle;
            if (needsAnnounce) {
                String announceText = info.getExtraTitle()
                    + getResources().getString(2131887546);
                TalkBackManager.getInstance().sendAnnouncement(announceText);
            }
            setContentDescription(contentDescription);
            TalkBackManager.setDelegate(this, null, getResources()
                .getString(2131887375), false);
        } else if (extraTitle.equals(getContext().getString(2131887550))) {
            String announceText = info.getExtraTitle()
                + getResources().getString(2131887374);
            if (needsAnnounce) {
                TalkBackManager.getInstance().sendAnnouncement(announceText);
            }

            String contentDescription = downloadApp + "," + extraTitle
                + getResources().getString(2131886642);
            setContentDescription(contentDescription);
            TalkBackManager.setDelegate(this, null, getResources()
                .getString(2131887376), false);
        } else if (extraTitle.equals(getContext().getString(2131887549))) {
            String contentDescription = downloadApp + "," + extraTitle
                + getResources().getString(2131887485);
            setContentDescription(contentDescription);
            TalkBackManager.setDelegate(this, null, null, false);
        } else if (extraTitle.equals(getContext().getString(2131887553))) {
            String contentDescription = downloadApp + "," + extraTitle;
            setContentDescription(contentDescription);
            TalkBackManager.setDelegate(this, null, null, false);
        } else {
            String extraTitleApp = info.getTitle();
            setContentDescription(extraTitleApp);
            TalkBackManager.setDelegate(this, null, getResources()
                .getString(2131887342), false);
        }
    }

    /**
     * Default drawable lookup through IconManager; resolveIconDrawable uses it for every item that
     * is not a morph icon with a presenter.
     */
    public final Drawable loadIconDrawable(ItemInfo2 info, ItemAttribute itemAttribute) {
        if (itemAttribute != null && (itemAttribute.getOrderIndex() != 0 ||
            itemAttribute.isExpandable()) && info.getType() == 31) {
            Bitmap cached = IconCache.getInstance().getExistingCacheIcon(info);
            Drawable icon = cached != null ? new CopyableBitmapDrawable(getResources(), cached) : null;
            if (icon == null) {
                icon = IconManager.getInstance().getDrawable(info);
            }
        }
        return IconManager.getInstance().getDrawable(info);
    }

    /**
     * The drawable is computed by the caller and captured; the posted runnable rebinds the
     * attribute, sets the title when info's attribute has one, updates the activate flag and sets
     * the drawable without animation.
     */
    public void postDynamicIconUpdate(final ItemInfo2 info, final ItemAttribute itemAttribute, final Drawable drawable) {
        if (Launcher.getInstance() == null) {
            return;
        }

        if (null == Launcher.getInstance().getHandler()) {
            return;
        }

        Launcher.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Trace.traceBegin(8L, "updateDynamicIconUi_" + info.getTitle());
                bindInfo(itemAttribute);

                if (itemAttribute != null && !TextUtils.isEmpty(info.getAttribute().getTitle())) {
                    setTitle(info.getAttribute().getTitle().toString());
                }
                // The flag shows only for activatable items whose order index is not -101 while
                // the environment reports animation disabled; otherwise it is hidden, so a reused
                // view drops a stale flag.
                if (AppActivateFlagManager.getInstance().isActivatable(info) && (info.getOrderIndex() != -101L)
                    && LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                    showActivateFlag();
                } else {
                    hideActivateFlag();
                }
                if (AppIcon.this instanceof AllAppIcon) {
                    ((AllAppIcon) AppIcon.this).setIconDrawable(drawable, false, null);
                } else {
                    AppIcon.this.setIconDrawable(drawable, false, null);
                }
                Trace.traceEnd(8L);
            }
        });
    }

    @Override
    public void onItemInfoChanged(AppInfo appInfo, ItemAttribute itemAttribute) {
        Logger.debug("Launcher.AppIcon", "updateDownloadProgress: " + appInfo);
        // Type-30 items return before anything, including the superclass handler.
        if (appInfo.getType() == 30) {
            Logger.warn("Launcher.AppIcon", "app has installed, do not handle download update msg!");
            return;
        }
        String downloadAppTitle = appInfo.getExtraKey();
        // With no download label the title comes from the attribute; otherwise a new label
        // replaces the title unless it equals one fixed string resource. Example: label "A" on two
        // calls sets the title once, since lastTitle is "A" on the second.
        if (TextUtils.isEmpty(downloadAppTitle)) {
            if (itemAttribute != null && !TextUtils.isEmpty(itemAttribute.getTitle())) {
                setTitle(itemAttribute.getTitle().toString());
                setContentDescription(appInfo);
                Logger.debug("Launcher.AppIcon", "setTitle: " + itemAttribute.getTitle());
            }
        } else if (!downloadAppTitle.equals(lastTitle)
            && !getContext().getString(2131887045).equals(downloadAppTitle)) {
            setTitle(downloadAppTitle);
            Logger.debug("Launcher.AppIcon", "setTitle: " + downloadAppTitle);
            lastTitle = downloadAppTitle;
            updateAccessibilityText(appInfo, downloadAppTitle);
        }
        // Every call that gets past the type check ends in the superclass handler.
        super.onItemInfoChanged(appInfo, itemAttribute);
    }

    @Override
    public void onBindInfo(ItemInfo2 info, ItemAttribute itemAttribute) {

        Logger.debug("Launcher.AppIcon", "updateDynamicIcon info: " + info);
        // Refreshes info's location and attribute before resolving, so the checks below read
        // current values.
        info.updateLocationAndAttribute(getContext(), null, itemAttribute);
        Drawable icon = resolveIconDrawable(info, itemAttribute);
        // Group items and items without a user skip badging; if the package manager throws, the
        // unbadged icon is kept.
        if (!info.isAppGroup() && info.getAttribute().getUser() != null) {
            try {
                icon = SystemServices.getPackageManager().getUserBadgedIcon(icon, info.getAttribute().getUser().getUserHandle());
            } catch (Exception e) {
                Logger.errorWithThrowable("Launcher.AppIcon", "updateDynamicIcon ctsIcon e : ", e);
            }
        }
        if (itemAttribute != null) {
            Logger.debug("Launcher.AppIcon", "updateDynamicIcon available:" + info.getAttribute().getOrderIndex() +
                ",isDisabled:" + itemAttribute.isExpandable());
        }
        // The attribute test comes first, so an item that is both hidden and has a nonzero order
        // index is grayed once; morph icons get the drawable directly on this thread, while every
        // other path posts it.
        if (itemAttribute != null && (itemAttribute.getOrderIndex() != 0 ||
            itemAttribute.isExpandable())) {
            Drawable grayIcon = BitmapUtils.toGrayCustomDrawable(icon);
            postDynamicIconUpdate(info, itemAttribute, grayIcon);
        } else if (info.isHidden()) {
            Drawable grayIcon = BitmapUtils.toGrayCustomDrawable(icon);
            postDynamicIconUpdate(info, itemAttribute, grayIcon);
        } else if (this instanceof MorphItemIcon) {
            ((MorphItemIcon) this).onDropPreview(info, itemAttribute, icon);
        } else {
            postDynamicIconUpdate(info, itemAttribute, icon);
        }
    }

    /**
     * Thread-agnostic counterpart of onBindInfo: a non-null drawable is used as is, otherwise one
     * is resolved; b true skips bindInfo and the activate-flag update, and animate is forwarded to
     * the gray and morph setters.
     */
    public boolean applyIconUpdate(ItemInfo2 info, ItemAttribute itemAttribute, boolean b, Drawable drawable, boolean animate) {
        Logger.debug("Launcher.AppIcon", "updateIcon:" + info.getTitle());
        TraceHelper.sInstance.beginTraceWithResult("updateIcon: " + info.getTitle() + "," + info.getScreenId());
        info.updateLocationAndAttribute(getContext(), null, itemAttribute);
        Drawable icon;
        if (drawable != null) {
            icon = drawable;
        } else {

            // For the one hard-coded package, when the environment flags its icon as customized
            // and the order index is -100 or -101, the bitmap comes from DeviceUtils.getTipsIcon;
            // a null bitmap falls back to normal resolution.
            if ("com.vivo.Tips".equals(info.getPackageName3())
                && LauncherEnvironmentManager.getInstance().isTipsIconCustomized()
                && (info.getOrderIndex() == -100L || info.getOrderIndex() == -101L)) {
                Bitmap bitmap = DeviceUtils.getTipsIcon();
                if (bitmap == null) {
                    icon = resolveIconDrawable(info, itemAttribute);
                } else {
                    icon = new CopyableBitmapDrawable(this.getResources(), bitmap);
                }
            } else {
                icon = resolveIconDrawable(info, itemAttribute);
            }
        }

        if (!b) {
            bindInfo(itemAttribute);
        }

        // Type-32 AppInfo items get TalkBack text from their extra info's type label and arm
        // needsAnnounce instead of setting a title.
        if (info.getType() == 32) {
            if (info instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) info;
                String downloadAppTitle = appInfo.extraInfo.getTypeLabel();
                Logger.debug("Launcher.AppIcon", "updateIcon title : " + downloadAppTitle);
                updateAccessibilityText(appInfo, downloadAppTitle);
                needsAnnounce = true;
            }
        } else if (itemAttribute != null && !TextUtils.isEmpty(info.getAttribute().getTitle())) {
            setTitle(info.getAttribute().getTitle().toString());
            // Once armed, this branch announces title, a separator and both button descriptions,
            // sets click and long-click delegates, then disarms so the announcement happens once.
            if (needsAnnounce) {
                String positiveButtonDescription = getResources()
                    .getString(2131887448,
                        getResources().getString(2131887342));
                String negativeButtonDescription = getResources()
                    .getString(2131887450,
                        getResources().getString(2131887343));
                String announceText = info.getAttribute().getTitle().toString()
                    + getResources().getString(2131886247)
                    + positiveButtonDescription + negativeButtonDescription;
                TalkBackManager.getInstance().sendAnnouncement(announceText);
                setContentDescription(info.getAttribute().getTitle().toString());
                TalkBackManager.setClickAndLongClickDelegate(this, null, getResources()
                        .getString(2131887342),
                    getResources()
                        .getString(2131887343),
                    false);
                needsAnnounce = false;
            }
        }

        if (!b) {
            if (AppActivateFlagManager.getInstance().isActivatable(info) && (info.getOrderIndex() != -101L)
                && LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                showActivateFlag();
            } else {
                hideActivateFlag();
            }
        }
        // Badging runs after the drawable is chosen, so a caller-supplied drawable is badged too.
        if (!info.isAppGroup() && info.getAttribute().getUser() != null) {
            try {
                icon = SystemServices.getPackageManager().getUserBadgedIcon(icon, info.getAttribute().getUser().getUserHandle());
            } catch (Exception e) {
                Logger.errorWithThrowable("Launcher.AppIcon", "ctsIcon e : ", e);
            }
        }
        if (itemAttribute != null) {
            Logger.debug("Launcher.AppIcon", "updateIcon available:" + info.getAttribute().getOrderIndex() + ",isDisabled:" + itemAttribute.isExpandable());
        }
        // Gray and morph paths honour animate; the plain path uses the two-argument setter, which
        // takes no animate flag.
        if (itemAttribute != null && (itemAttribute.getOrderIndex() != 0 ||
            itemAttribute.isExpandable())) {
            icon = BitmapUtils.toGrayCustomDrawable(icon);
            if (this instanceof AllAppIcon) {
                setIconDrawable(icon, animate, null);
            } else {
                super.setIconDrawable(icon, animate, null);
            }
        } else if (info.isHidden()) {
            icon = BitmapUtils.toGrayCustomDrawable(icon);
            if (this instanceof AllAppIcon) {
                setIconDrawable(icon, animate, null);
            } else {
                super.setIconDrawable(icon, animate, null);
            }
        } else if (this instanceof MorphItemIcon) {
            ((MorphItemIcon) this).setMorphItemIcon(icon, animate, false);
        } else {
            // A null info is passed here, so the setter gets only the drawable.
            setIconDrawable(icon, (ItemInfo2) null);
        }
        TraceHelper.sInstance.endTraceInstance();
        return true;
    }

    /**
     * Morph icons with a cell-and-span get a theme-regenerated drawable from their presenter,
     * marked for reload first; item type 3 or a missing presenter falls back to loadIconDrawable,
     * as does any other icon.
     */
    public final Drawable resolveIconDrawable(ItemInfo2 info, ItemAttribute itemAttribute) {
        Drawable icon;
        // 图标由MorphItemIcon的presenter按当前主题重新生成
        if (info != null && info.getItemIcon() != null
            && info.getItemIcon() instanceof MorphItemIcon && info.getItemIcon().getCellAndSpan()
            != null) {
            MorphItemIcon morphItemIcon = (MorphItemIcon) info.getItemIcon();
            if (morphItemIcon.getCellAndSpan().getItemType() == 3) {
                icon = loadIconDrawable(info, itemAttribute);
            } else if (morphItemIcon.getPresenter() != null) {
                morphItemIcon.getPresenter().setNeedReloadDrawable(true);
                morphItemIcon.getPresenter().initMorphWithStyle(ThemeUtils.getCurrentThemeStyle());
                icon = morphItemIcon.getPresenter().getMorphDrawable(morphItemIcon.getCellAndSpan());
            } else {
                icon = loadIconDrawable(info, itemAttribute);
            }
        } else {
            icon = loadIconDrawable(info, itemAttribute);
        }
        return icon;
    }

    /**
     * A null info returns before posting; the drawable is fetched inside the runnable, on the
     * handler's thread, rather than by the caller.
     */
    public void postIconUpdate(final AppInfo info, final ItemAttribute itemAttribute) {
        if (info == null) {
            return;
        }
        if (Launcher.getInstance() == null) {
            return;
        }
        if (Launcher.getInstance().getHandler() == null) {
            return;
        }
        Launcher.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Trace.traceBegin(8L, "updateIcon_" + (itemAttribute != null ? itemAttribute.getPackageName4() : "nu-ll"));
                Drawable drawable = IconManager.getInstance().getDrawable(info);
                if (!info.isAppGroup() && info.getAttribute().getUser() != null) {
                    try {
                        drawable = SystemServices.getPackageManager().getUserBadgedIcon(drawable, info.getAttribute().getUser().getUserHandle());
                    } catch (Exception e) {
                        Logger.errorWithThrowable("Launcher.AppIcon", "updateIconChange,getUserBadgedIcon exception:", e);
                    }
                }
                // Only a nonzero order index grays here; expandable or hidden items are not grayed
                // by this path.
                if (itemAttribute != null && itemAttribute.getOrderIndex() != 0) {
                    drawable = BitmapUtils.toGrayCustomDrawable(drawable);
                }
                AppIcon.this.setIconDrawable(drawable, (ItemInfo2) null);
                Trace.traceEnd(8L);
            }
        });
    }

    /**
     * Posts a badge refresh: syncs the attribute's hide flag with the badge switches, updates
     * info, then rebinds unless the launcher is loading or dragging. A null info returns before
     * posting.
     */
    public void updateNotificationNum(final AppInfo info, final ItemAttribute itemAttribute, final boolean isAllAppUpdate) {
        Logger.debugTagged("Launcher.AppIcon",
            LauncherSpecialConstants.badgeNumBusiness,
            "updateNotificationNumByNumChange updateAllAppIcon : " + isAllAppUpdate + ", "
            + itemAttribute);
        if (info == null) {
            return;
        }

        if (Launcher.getInstance() == null) {
            return;
        }

        if (null == Launcher.getInstance().getHandler()) {
            return;
        }

        Launcher.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                boolean isEnable = NotificationBadgeSwitchManager.getInstance()
                    .isBadgeOn(info.getPackageName3(),
                        info.getType() == 31);
                boolean isPackageCarEnable = NotificationBadgeSwitchManager.getInstance()
                    .isShowBadge(info.getPackageName3(),
                        info.getType() == 31);
                // When badges are on and the hide flag equals the show flag, hide is set to the
                // inverse of show. Example: show true and hide true gives hide false.
                // itemAttribute is dereferenced only when the badge switch is on, so it must be
                // non-null then.
                if (isEnable && (itemAttribute.isHideNotification() == isPackageCarEnable)) {
                    itemAttribute.setHideNotification(!isPackageCarEnable);
                }
                if (isAllAppUpdate) {
                    info.updateFromAllApp(AppIcon.this.getContext(), itemAttribute);
                } else {
                    info.updateNotificationState(AppIcon.this.getContext(), itemAttribute, false);
                }
                // A missing launcher, a loading workspace or enabled dragging marks info selected
                // and skips the rebind; otherwise the mark is cleared before rebinding.
                if (Launcher.getInstance() == null || Launcher.getInstance().isWorkspaceLoading() || Launcher.getInstance().isDragEnabled()) {
                    Logger.debugTagged("Launcher.AppIcon", LauncherSpecialConstants.badgeNumBusiness,
                        "updateNotificationNumByNumberChange:Launcher status=  " + (Launcher.getInstance() == null ? null :
                            "isStop= " + Launcher.getInstance().isWorkspaceLoading() + "; isPaused= " + Launcher.getInstance().isDragEnabled()));
                    info.setSelected(true);
                    return;
                } else {
                    info.setSelected(false);
                }
                // An AllAppIcon rebinds only when the attribute's component and user match its
                // presenter's info; other icons always rebind.
                if (info.getAppIcon() instanceof AllAppIcon) {
                    if (matchesPresenterInfo(info, itemAttribute)) {
                        Logger.debugTagged("Launcher.AppIcon",
                            LauncherSpecialConstants.badgeNumBusiness,
                            "AllAppIcon updateNotificationNum");
                        bindInfo(itemAttribute);
                    }
                } else {
                    Logger.debugTagged("Launcher.AppIcon",
                        LauncherSpecialConstants.badgeNumBusiness,
                        "AppIcon updateNotificationNum"+String.valueOf(itemAttribute));
                    bindInfo(itemAttribute);
                }
            }

        });
    }

    /**
     * Posts a notification-attribute refresh, passing true, followed by a rebind; info is used
     * inside the runnable without a null check, so callers must pass one.
     */
    public void refreshNotificationOnSwitch(final AppInfo info, final ItemAttribute itemAttribute) {

        Logger.debugTagged("Launcher.AppIcon",
            LauncherSpecialConstants.badgeNumBusiness,
            "updateNotificationNumWhenSwitchChange");
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        Handler handler = launcher.getHandler();
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                info.updateNotificationAttribute(getContext(), null, itemAttribute, true);
                bindInfo(itemAttribute);
            }
        });
    }

    /**
     * True only when every link from info to its presenter's info is non-null, the attribute has a
     * component and a user, and both equal the presenter info's component and user handle; any
     * null gives false.
     */
    public boolean matchesPresenterInfo(AppInfo appInfo, ItemAttribute itemAttribute) {
        return !(appInfo.getAppIcon() == null
            || appInfo.getAppIcon().getPresenter() == null
            ||
            appInfo.getAppIcon().getPresenter().getInfo() == null
            || itemAttribute == null
            || itemAttribute.getComponentName() == null ||
            itemAttribute.getUser() == null
            ||
            !itemAttribute.getComponentName().equals(appInfo.getAppIcon().getPresenter().getInfo().getComponent2())
            || !itemAttribute.getUser().equals(appInfo.getAppIcon().getPresenter().getInfo().getUserHandle()));
    }

    /**
     * Description is "extraTitle,title", with one resource string appended when the title equals a
     * first label, or the extra index when it equals a second, e.g. index 42 gives "…,title42". A
     * null appInfo leaves the description unchanged.
     */
    public void setContentDescription(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        String text = appInfo.getExtraTitle() + "," + appInfo.getTitle();
        if (!TextUtils.isEmpty(appInfo.getTitle()) && appInfo.getTitle()
            .equals(getContext().getString(2131887549))) {
            text = appInfo.getExtraTitle() + "," + appInfo.getTitle()
                + getContext().getString(2131886464);
        } else if (!TextUtils.isEmpty(appInfo.getTitle()) && appInfo.getTitle()
            .equals(getContext().getString(2131887546))) {
            int result = appInfo.getExtraIndex();
            text = appInfo.getExtraTitle() + "," + appInfo.getTitle() + String.valueOf(result);
        }
        setContentDescription(text);
    }
}
