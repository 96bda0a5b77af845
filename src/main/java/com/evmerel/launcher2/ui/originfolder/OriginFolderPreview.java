/*
 * A folder preview frame that pairs a preview container, found at inflate time, with an icon
 * container that the caller supplies. updatePreview reads the folder info from the icon container,
 * builds a masked background bitmap in the folder's color and the theme's icon settings, and
 * centers the preview container inside the icon area. updateNotificationBadge decides whether the
 * badge is hidden, shown at once or shown after a delay. showNotificationBadge creates the
 * BadgeDrawer on first use. Each badge change also refreshes the accessibility description.
 */
package com.evmerel.launcher2.ui.originfolder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import app.grid.BadgeRenderer;
import app.grid.CellLayout2;
import folder.OriginFolderParams;
import app.indicator.PageIndicatorAdapter;
import app.launcher.layout.LayoutMetrics;
import app.launcher.accessibility.TalkBackManager;
import app.badge.NotificationBadgeSwitchManager;
import app.theme.ThemeUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.FolderIconUtilities;
import app.util3.LauncherUtilities;
import launcher.transition.LauncherTransitionController;

import log2.Logger;

public class OriginFolderPreview extends FrameLayout {
    public Context context;
    public ItemInfo2 folderInfo;
    public ContainerForIconInFolder iconContainer;
    /**
     * Stays null until the first showNotificationBadge, so hiding before then changes only the
     * description.
     */
    public ItemIcon.BadgeDrawer notificationBadgeIcon = null;
    public ContainerForPreviewInFolder previewContainer;
    /**
     * Records the last show or hide request. It is changed only through setShowNotification.
     */
    public boolean showNotification = false;

    public OriginFolderPreview(Context context2, AttributeSet attrs) {
        this(context2, attrs, 0);
    }

    public OriginFolderPreview(Context context2, AttributeSet attrs, int i) {
        this(context2, attrs, i, 0);
    }

    public OriginFolderPreview(Context context2, AttributeSet attrs, int i, int i2) {
        super(context2, attrs, i, i2);
        this.context = context2;
        // FrameLayout skips its own drawing by default, so this turns that drawing back on.
        setWillNotDraw(false);
    }

    public void resetTransform() {
        // Resets pivot, translation, scale and alpha to their resting values so the preview can be
        // reused after an animation.
        resetPivot();
        setTranslationX(0.0f);
        setTranslationY(0.0f);
        setScaleX(1.0f);
        setScaleY(1.0f);
        setAlpha(1.0f);
    }

    public void hideNotificationBadge(boolean z) {
        // With no badge drawer yet, nothing is hidden or invalidated, but the description is still
        // refreshed. The flag is passed as the second argument of showOrHideBadge.
        ItemIcon.BadgeDrawer badgeDrawer = this.notificationBadgeIcon;
        if (badgeDrawer != null) {
            badgeDrawer.showOrHideBadge(false, z);
            setShowNotification(false, "OriginFolderPreView hideNotificationBadge");
            invalidate();
        }
        updateContentDescription();
    }

    public void updatePreview() {
        // The folder info is re-read each time from the icon container's icon, so
        // setContainerForIconInFolder must be called first. Null info makes the whole update a
        // no-op.
        this.folderInfo = this.iconContainer.getOriginFolderIcon().getInfo();
        if (this.folderInfo != null) {
            // A 1 by 1 grid that carries the folder's span, used only to shape the masked preview
            // bitmap.
            CellLayout2 cellLayout2 = new CellLayout2(1, 1, this.folderInfo.getSpanX(), this.folderInfo.getSpanY());
            int iconRadiusSetting = ThemeUtils.getIconRadiusSetting();
            int iconSizeSetting = ThemeUtils.getIconSizeSetting();
            boolean isAnimDisabled = LauncherEnvironmentManager.getInstance().isAnimDisabled();
            int p = this.folderInfo.getAttribute().getFolderColorIndex();
            // The folder's color index selects an entry from PageIndicatorAdapter.selectedIds,
            // which is then resolved to a color. The index must lie inside that table.
            int i = PageIndicatorAdapter.selectedIds[p];
            LauncherApplication instance = LauncherApplication.getInstance();
            int color = instance.getColor(i);
            OriginFolderParams originFolderParams = this.iconContainer.getOriginFolderParams();
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.previewContainer.getLayoutParams();
            if (originFolderParams != null) {
                // Center the preview inside the folder icon area
                int i2 = (originFolderParams.containerSize - originFolderParams.previewWidth) / 2;
                marginLayoutParams.leftMargin = i2;
                marginLayoutParams.topMargin = i2;
                marginLayoutParams.rightMargin = i2;
                marginLayoutParams.bottomMargin = i2;
                marginLayoutParams.width = originFolderParams.previewWidth;
                marginLayoutParams.height = originFolderParams.previewHeight;
            } else {
                // Without params the margins keep their earlier values, yet the layout params are
                // still reapplied below.
                Logger.i ( "OriginFolderPreview", "originFolderParams is null" );
            }
            CopyableBitmapDrawable copyableBitmapDrawable = new CopyableBitmapDrawable(getResources(), FolderIconUtilities.getMaskedBitmapForPreview(cellLayout2, color, iconRadiusSetting, ThemeUtils.getCurrentThemeStyle(), iconSizeSetting, isAnimDisabled));
            this.previewContainer.setBackgroundPreviewDrawable(copyableBitmapDrawable);
            // The container reloads its params from this parent before the new layout params are
            // set on it.
            this.previewContainer.loadParamsFromParent();
            this.previewContainer.setLayoutParams(marginLayoutParams);
            updateContentDescription();
        }
    }

    /**
     * While the folder is open its preview badge is hidden; on close the badge comes back for the
     * folder's current notification count.
     */
    public void setFolderOpen(boolean open) {
        if (open) {
            hideNotificationBadge(false);
        } else if (folderInfo != null && folderInfo.getAttribute().getNotificationNum() > 0
                && NotificationBadgeSwitchManager.isAllBadgeShown()) {
            showNotificationBadge(folderInfo.getAttribute().getNotificationNum(), false);
        }
    }

    public boolean isShowNotification() {
        return this.showNotification;
    }

    /**
     * Shows or hides the preview; a hidden preview keeps its place in the layout.
     */
    public void setPreviewVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void showNotificationBadge(int count, boolean z) {
        // Created lazily on first show and reused afterwards, drawn against the icon container.
        if (notificationBadgeIcon == null) {
            notificationBadgeIcon = new ItemIcon.BadgeDrawer(iconContainer, false);
        }
        notificationBadgeIcon.setNotificationNum(count);
        final OriginFolderPagedView originFolderPagedView = LauncherUtilities.findParentOfType(OriginFolderPreview.this, OriginFolderPagedView.class);
        // Inside an OriginFolderPagedView, the size value is the launcher index limit. Anywhere
        // else it comes from the current layout type.
        int defaultIconMaskSize = originFolderPagedView != null ? LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType();
        notificationBadgeIcon.setBadgeDrawables(
                BadgeRenderer.createBadgeDrawable(
                        count,
                        getContext(),
                        defaultIconMaskSize,
                        false,
                        true,
                        iconContainer.getOriginFolderIcon().getCellAndSpan().getMorphState(),
                        false),
                null);
        // The show animation is set to 220 ms before the badge is shown. The flag is passed
        // through to showOrHideBadge.
        notificationBadgeIcon.setAnimDuration(220);
        notificationBadgeIcon.showOrHideBadge(true, z);
        setShowNotification(true, "showNotificationBadge");
    }

    public void updateContentDescription() {
        if (this.folderInfo != null) {
            // Does nothing before folderInfo is set. With notifications, the description includes
            // the count. Without them, menu-hand state changes only the selection delegate
            // strings, not the description text.
            String format = String.format(getContext().getString(2131887329), new Object[]{this.folderInfo.getTitle() + getResources().getString(2131887330)});
            if (this.folderInfo.getAttribute().getNotificationNum() > 0) {
                String format2 = String.format(getContext().getString(2131887328), new Object[]{this.folderInfo.getTitle() + getResources().getString(2131887330), Integer.valueOf(this.folderInfo.getAttribute().getNotificationNum())});
                this.previewContainer.setContentDescription(format2);
                TalkBackManager.setSelectedDelegate(this.previewContainer, getResources().getString(2131887342) + getResources().getString(2131887331), (String) null, false);
            } else if (Launcher.getInstance() == null || !Launcher.getInstance().isMenuHandState()) {
                this.previewContainer.setContentDescription(format);
                TalkBackManager.setSelectedDelegate(this.previewContainer, getResources().getString(2131887342) + getResources().getString(2131887331), (String) null, false);
            } else {
                String format3 = String.format(getContext().getString(2131887329), new Object[]{this.folderInfo.getTitle() + getResources().getString(2131887330)});
                this.previewContainer.setContentDescription(format3);
                TalkBackManager.setSelectedDelegate(this.previewContainer, getResources().getString(2131887540) + getResources().getString(2131887331), getResources().getString(2131887495), false);
            }
        }
    }

    public void setShowNotification(boolean z, String str) {
        Logger.d ( "OriginFolderPreview", "setShowNotification show: " + z + ", caller:" + str );
        this.showNotification = z;
    }

    public ContainerForIconInFolder getContainerForIconInFolder() {
        return this.iconContainer;
    }

    public ContainerForPreviewInFolder getContainerForPreviewInFolder() {
        return this.previewContainer;
    }

    public ItemIcon.BadgeDrawer getNotificationBadgeIcon() {
        return this.notificationBadgeIcon;
    }

    public void updateNotificationBadge(final int count, final boolean z) {
        updateContentDescription();
        // Runs only in the named process or when the Launcher is not in menu state 2. In any other
        // case only the description is refreshed.
        if (LauncherApplication.isQuadeTixProcess() || !(Launcher.getInstance() != null && Launcher.getInstance().isMenuState2())) {
            int i = 0;
            // A count of zero or less is still stored on an existing drawer before the badge is
            // hidden.
            if (count <= 0) {
                ItemIcon.BadgeDrawer badgeDrawer = this.notificationBadgeIcon;
                if (badgeDrawer != null) {
                    badgeDrawer.setNotificationNum(count);
                }
                hideNotificationBadge(false);
            } else if (count <= 0 || !NotificationBadgeSwitchManager.isAllBadgeShown()) {
                hideNotificationBadge(false);
            } else {
                // If an app launch was interrupted, the badge appears after 700 ms through the
                // Launcher's handler. Without a Launcher or handler, nothing is shown.
                if (LauncherTransitionController.getInstance().isAppLaunchInterrupted()) {
                    i = 700;
                }
                if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                    if (i <= 0) {
                        showNotificationBadge(count, z);
                    } else {
                        Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                OriginFolderPreview.this.showNotificationBadge(count, z);
                            }
                        }, (long) i);
                    }
                }
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The preview container is found by id and linked back to this preview. It is marked
        // important for accessibility (value 1 means yes).
        this.previewContainer = (ContainerForPreviewInFolder) findViewById(R.id.origin_folder_preview_container);
        this.previewContainer.setOriginFolderPreview(this);
        this.previewContainer.setImportantForAccessibility(1);
    }

    public void setContainerForIconInFolder(ContainerForIconInFolder containerForIconInFolder) {
        this.iconContainer = containerForIconInFolder;
    }

    /**
     * Replaces the inflated container without linking it back to this preview, unlike
     * onFinishInflate.
     */
    public void setContainerForPreviewInFolder(ContainerForPreviewInFolder containerForPreviewInFolder) {
        this.previewContainer = containerForPreviewInFolder;
    }
}
