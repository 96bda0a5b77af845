/*
 * Icon view that extends VSAppIcon with its own binding, title, activate-flag and touch handling.
 * Binding enters through isAcceptingInfo, which calls updateIcon. updateIcon applies the options
 * to the item, fetches the icon from IconAnimConfig, sets the title and flag, and may badge the
 * icon for another user and convert it to an unavailable form. setIcon then scales the bitmap to a
 * fixed size. setTitle chooses between a date-formatted title, an activate-style title and plain
 * text, then calls updateTextColor. onTouchEvent shares the inherited lastTouchTime between down
 * and up to allow a fallback click when the up comes within 840 ms of the down.
 */
package com.evmerel.fenvatec.ui.icon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.PathInterpolator;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.changed.wallpaperchanged.VSLauncherWallpaperManager;
import com.evmerel.fenvatec.data.icon.IconAnimConfig;
import com.evmerel.fenvatec.data.info.BindOptions;
import com.evmerel.fenvatec.data.info.DownloadInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.environment.compat.usercompat.VSUserHandleCompat;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.smartshowicon.SmartIconRegistry;
import com.evmerel.fenvatec.ui.DeviceTitleConfig;
import com.evmerel.fenvatec.ui.layoutswitch.LayoutSwitchHelper;
import com.evmerel.fenvatec.ui.presenter.AllAppsPresenter;
import com.evmerel.fenvatec.ui.presenter.IconPresenter;
import com.evmerel.fenvatec.ui.theme.HomeIconTheme;
import com.evmerel.fenvatec.util.BitmapUtils;
import com.evmerel.fenvatec.util.DeviceUtils;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.log.Logger;
import com.evmerel.fenvatec.util.system.InputMethodUtils;

/**
 * 虚拟系统图标控件类
 */
public class VSAllAppIcon extends VSAppIcon {

    /**
     * Path Interpolator
     */
    private PathInterpolator showInterpolator;
    private PathInterpolator hideInterpolator;

    public VSAllAppIcon(final Context context) {
        this(context, null);
    }

    public VSAllAppIcon(Context context, boolean isFolder) {
        this(context, null);
    }

    public VSAllAppIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The four arguments are the control points (x1, y1, x2, y2) of a cubic Bezier timing
        // curve. PathInterpolator fixes its start at (0,0) and its end at (1,1).
        showInterpolator = new PathInterpolator(0.4f, 0.09f, 0.2f, 1f);
        hideInterpolator = new PathInterpolator(0.16f, 0f, 0.2f, 1f);
    }

    /**
     * Forces full opacity on the current text colours while any menu state is active, and on
     * device types other than 2. On device type 2 it does so only when the bound item is
     * always-visible or the container is in desktop-or-folder mode. Otherwise the existing alpha
     * is kept. If the launcher instance is null, nothing changes.
     */
    private void updateTextColor(int deviceType) {
        if (FenvaTecLauncher.getInstance() == null) {
            return;
        }
        if (FenvaTecLauncher.getInstance().isAnyMenuState()) {
            setTextColor(getTextColors().withAlpha(0xff));
        } else if (deviceType == 2) {
            if ((null != presenter) && (null != presenter.getInfo()) && (presenter.getInfo().isAlwaysVisible())) {
                setTextColor(getTextColors().withAlpha(0xff));
            }
            if (isInDesktopOrFolder()) {
                setTextColor(getTextColors().withAlpha(0xff));
            }
        } else {
            setTextColor(getTextColors().withAlpha(0xff));
        }
    }

    /**
     * Walks the chain launcher, drawer container, app container view, presenter. It returns false
     * if any link is null or the presenter is not an AllAppsPresenter. Only then does it read that
     * presenter's desktop-or-folder mode.
     */
    private boolean isInDesktopOrFolder() {
        if (FenvaTecLauncher.getInstance() == null) {
            return false;
        }
        if (FenvaTecLauncher.getInstance().getDrawerContainer() != null &&
                FenvaTecLauncher.getInstance().getDrawerContainer().getAppContainerView() != null &&
                FenvaTecLauncher.getInstance().getDrawerContainer().getAppContainerView().getPresenter()
                        instanceof AllAppsPresenter) {
            return ((AllAppsPresenter) FenvaTecLauncher.getInstance().getDrawerContainer().getAppContainerView()
                    .getPresenter()).isDesktopOrFolderMode();
        } else {
            return false;
        }
    }

    /**
     * Index 1 of getCompoundDrawables is the top slot, so a top drawable must already be set. It
     * is resized to the environment icon size and given a SRC_ATOP filter with a fully transparent
     * colour. With that mode a source alpha of 0 leaves the drawn pixels' colour as it was.
     */
    public void isSpecialItemType() {
        Drawable drawable = getCompoundDrawables()[1];
        int scaledIconSize = (int) (FenvaTecLauncherEnvironmentManager.getInstance().getIconSize());
        drawable.setBounds(0, 0, scaledIconSize, scaledIconSize);
        drawable.setColorFilter(new PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP));
        drawable.invalidateSelf();
    }

    /**
     * Does nothing when the same info is rebound. If the theme wants a flag, a menu state hides
     * the temporary flag. Otherwise the flag shows unless the device type is 2 and the item is
     * neither always-visible nor in desktop-or-folder mode. Example: device type 2, not
     * always-visible, not desktop mode; neither show nor hide runs, so the current flag stays as
     * it was.
     */
    public void updateAppFlag(ItemInfo appInfo, boolean isSameInfo) {
        if (!isSameInfo) {
            boolean shouldActivate = HomeIconTheme.getInstance().shouldShowAppFlag(appInfo);
            Logger.debug("AllAppIcon", "should show App Flag: " + shouldActivate);
            if (shouldActivate) {
                if (FenvaTecLauncher.getInstance().isAnyMenuState()) {
                    hideTempActivateFlag(false);
                } else {
                    if (DeviceUtils.getDeviceType() != 2
                                    || appInfo.isAlwaysVisible() || isInDesktopOrFolder()) {
                        showActivateFlag();
                    }
                }
            } else {
                hideActivateFlag();
            }
        }
    }

    @Override
    public boolean isAcceptingInfo(ItemInfo info, BindOptions options) {
        return updateIcon(info, options, false);
    }

    public boolean updateIcon(ItemInfo info, BindOptions options, boolean isSameInfo) {
        Logger.debug("AllAppIcon", "updateIcon: " + info);
        // Options are applied before the icon lookup and before the title and availability reads
        // that follow.
        info.applyOptions(getContext(), options);
        Drawable iconDrawable = IconAnimConfig.getInstance().getIcon(info);
        if (!isSameInfo) {
            // The info-updated callback is skipped when the same info is being rebound.
            onInfoUpdated(options);
        }
        //修改图标标题
        if (info.getItemType() != 32) {
            // The title changes only when options were passed and the bound title is non-empty.
            // Otherwise the current text stays.
            if (options != null && !TextUtils.isEmpty(info.getBindOptions().getTitle())) {
                String appName = info.getBindOptions().getTitle().toString();
                setTitle(appName);
            }
        } else {
            // For item type 32 the title comes from the download entry, but only when the info
            // really is a DownloadInfo.
            if (info instanceof DownloadInfo) {
                String appName = ((DownloadInfo) info).downloadEntry.getTitle();
                Logger.debug("AllAppIcon", "updateIcon title : " + appName);
                setTitle(appName);
            }
        }
        //修改图标激活状态标识
        updateAppFlag(info, isSameInfo);
        if (options != null) {
            Logger.debug("AllAppIcon", "available:" + info.getBindOptions().getAvailableState());
        }
        if (options != null) {
            // A non-zero available state marks the icon unavailable. It may get a user badge
            // first; the badge is added before the unavailable conversion, so the converted
            // drawable includes it.
            if (options.getAvailableState() != 0) {
                VSUserHandleCompat userHandleCompat = info.getBindOptions().getUser();
                // Badging needs a non-default user with a non-null handle whose hashCode is not 0.
                // Any miss leaves the icon unbadged.
                if (!info.isDefaultUser()
                        && userHandleCompat != null
                        && userHandleCompat.getUserHandle() != null
                        && userHandleCompat.getUserHandle().hashCode() != 0) {
                    iconDrawable = InputMethodUtils.getPackageManager().getUserBadgedIcon(
                            iconDrawable, info.getBindOptions().getUser().getUserHandle());
                }
                iconDrawable = BitmapUtils.toUnavailableDrawable(iconDrawable);
            }
        }
        setIcon(iconDrawable);
        return true;
    }

    @Override
    public void showUnPickedBadge(boolean isShow) {
        super.showUnPickedBadge(isShow);
    }

    /**
     * Moves the parent's text anchor up by half the unclicked-flag size. Example: a 24 px flag and
     * a point at y=100 give y=88 with x unchanged. A null point from the parent is returned as
     * null.
     */
    @Override
    protected Point getTextPoint() {
        Point point = super.getTextPoint();
        if (point == null) {
            return null;
        }

        final Resources resources = LauncherApplication.getInstance().getResources();
        int oldX = point.x;
        int oldY = point.y;
        int unclickedFlagHeight =
                resources.getDimensionPixelSize(R.dimen.unclicked_flag_size);
        oldY = oldY - unclickedFlagHeight / 2;

        point.set(oldX, oldY);

        return point;
    }

    @Override
    public void updateTitleBgFromWallpaper() {
        // Uses title background style 1 and removes the text shadow (zero radius). It sets the
        // drawer title colour from resources before updateTitleColor runs.
        setTitleBgStyle(1);
        VSLauncherWallpaperManager.getInstance().refreshWallpaperColor();
        setShadowLayer(0f, 0f, 0f, Color.BLACK);
        Resources resources = getContext().getResources();
        setTextColor(resources.getColor(R.color.drawer_style_icon_title_color,
                null));
        updateTitleColor();
    }

    @Override
    public void showSelectedBadge(boolean isShow) {
        super.showSelectedBadge(isShow);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Logger.debug("AllAppIcon", "AllAppIcon onTouchEvent");

        // The parent handles the event first, and its result is returned unchanged whatever
        // happens below.
        boolean result = super.onTouchEvent(motionEvent);
        int action = motionEvent.getActionMasked();
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return result;
        }
        switch (action) {
            case MotionEvent.ACTION_UP: {

                // Each up reports the bound item through the data report before the click decision
                // is made.
                ItemInfo appInfo = presenter.getInfo();
                VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).reportTabPageEvent(appInfo);

                long currentTime = System.currentTimeMillis();
                // A fallback click needs a prior down (lastTouchTime not -1), no menu state, an up
                // within 840 ms, the presenter accepting the event, and an active presenter.
                // Example: down at 1000 ms and up at 1700 ms gives 700 ≤ 840, which passes. Even
                // then no click fires during a drag.
                if (lastTouchTime != -1
                        && !launcher.isMenuState()
                        && (currentTime - lastTouchTime) <= 840L
                        && dispatchPresenterTouch(motionEvent)
                        && isPresenterActive()
                        ) {
                    if (!launcher.isAnyDragState()) {
                        onFallbackClick();
                    }
                } else {
                    // When the click conditions fail, an up while a menu is open returns the
                    // launcher to the workspace state.
                    if (launcher.isMenuState()) {
                        launcher.setState(FenvaTecLauncher.LauncherState2.WORKSPACE, null);
                    } else if (launcher.isAnyDragState()) {
                        // do nothing
                    }
                }

                // fall through
            }
            // ACTION_UP falls through to here, so both up and cancel clear the pressed look. Both
            // also reset lastTouchTime to -1, so a later up with no new down cannot count as a
            // click.
            case MotionEvent.ACTION_CANCEL: {
                setIconPressed(false);
                lastTouchTime = -1;
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Starts the 840 ms window that ACTION_UP checks.
                lastTouchTime = System.currentTimeMillis();

                // The icon shows as pressed only when the presenter takes the event and no drag is
                // in progress.
                if (dispatchPresenterTouch(motionEvent)) {
                    if (!launcher.isAnyDragState()) {
                        setIconPressed(true);
                    }
                }
                break;
            }
        }

        return result;
    }

    @Override
    public void setIcon(Bitmap b) {
        // Every bitmap is scaled to this dimension before the parent stores it, so b must be
        // non-null.
        final int iconSize = getResources().getDimensionPixelSize(R.dimen.size_xxhdpi_198px);

        b = Bitmap.createScaledBitmap(b, iconSize, iconSize, true);
        super.setIcon(b);

        // The drawable padding is the workspace padding minus 0.6 times the icon offset for an
        // IconPresenter, and 0.5 times otherwise. Example: padding 20 px and offset 10 px give 14
        // px or 15 px.
        if (getPresenter() instanceof IconPresenter) {
            setCompoundDrawablePadding(getResources()
                    .getDimensionPixelSize(R.dimen.icon_all_app_workspace_drawable_padding) - (int) (
                    DeviceUtils2.getIconOffset(VSAllAppIcon.this, true) * 0.6F));
        } else {
            setCompoundDrawablePadding(getResources()
                    .getDimensionPixelSize(R.dimen.icon_all_app_workspace_drawable_padding) - (int) (
                    DeviceUtils2.getIconOffset(VSAllAppIcon.this, true) * 0.5F));
        }
    }

    @Override
    public void setTitle(String title) {
        // Text size and title layout are applied before any text is set.
        setExploreTitlePaintSize(DeviceTitleConfig.getInstance().getTitleTextSize());
        LayoutSwitchHelper.applyTitleLayout(this);

        int deviceType = DeviceUtils.getDeviceType();
        // Packages in SmartIconRegistry get a date-formatted title. It is built from the info's
        // stored title rather than the argument, with size 30 and the wallpaper text colour. This
        // branch returns early after its own colour update.
        if (null != presenter && null != getPresenter().getInfo()
                && SmartIconRegistry.getInstance().getPackages().contains(getPresenter().getInfo().getPackageName())) {
            CharSequence dateString = com.datetitle.text.DateTitleFormatter.format(getContext(),
                    getPresenter().getInfo().getTitle().toString(),
                    30, VSLauncherWallpaperManager.getInstance().getTextColor());
            updateTextColor(deviceType);
            setText(dateString);
            return;
        } else if (null != presenter && null != presenter.getInfo()
                && HomeIconTheme.getInstance().shouldShowAppFlag(presenter.getInfo())) {
            // Items the theme flags get the activate-style title instead of plain text.
            setActivateText(title);
        } else {
            setText(title);
        }
        updateTextColor(deviceType);
    }
}
