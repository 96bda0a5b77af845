/*
 * Shows a folder's preview as an icon tied to an OriginFolderIcon, and decides from the folder's
 * style parameters how large it is and whether it responds. updateFolderPreviewIcon, which
 * createIconBitmap calls, reads the span kind into spanCount, computes iconType and scales the
 * bitmap either to the style's main size or to its alternate size. Only type 0 handles touches,
 * can open the folder, and gets a transparent margin and corner radius. setIconInset shows or
 * hides the notification badge and posts the accessibility description. A stored preview bitmap
 * can be rescaled later with setScaledPreview.
 */
package com.evmerel.launcher2.exploredesktop.ui.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import app.iconmask.IconMaskParams;

import folder.OriginFolderParams;

import app.deform.DeformIconStyleManager;

import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherUtilities;

import app.launcher.accessibility.TalkBackManager;

import app.launcher.layout.LayoutMetrics;

import log2.Logger;

/**
 * create 被美化的原始图标 文件夹
 */
public class OriginFolderClickIcon extends SquareIcon {
    public static final String TAG = OriginFolderClickIcon.class.getSimpleName();
    /**
     * Width of the transparent margin on each side of the scaled icon, set only for type 0.
     * Example: width 120 and scaleRatio 0.8 give 120 * 0.2 / 2 = 12 pixels.
     */
    public float iconTransparentSize;
    public OriginFolderIcon originFolderIcon;
    /**
     * Recomputed in updateFolderPreviewIcon; only 0 enables touch handling, the badge and opening
     * the folder.
     */
    public int iconType = 0;
    /**
     * Replaced by the folder's span kind in updateFolderPreviewIcon; the badge is shown only when
     * it differs from 3.
     */
    public int spanCount = 3;

    public OriginFolderClickIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return 文件夹drawable中透明区域的大小。
     */
    @Override
    public float getIconDrawableTransparentSize() {
        return iconTransparentSize;
    }

    public int getIconType() {
        return iconType;
    }

    public OriginFolderIcon getOriginFolderIcon() {
        return originFolderIcon;
    }

    /** Whether this icon may show the notification badge; icons inside a folder container may not. */
    public boolean badgeAllowed = true;

    /** Allows or forbids the notification badge; forbidding it hides a badge already shown. */
    public void setBadgeAllowed(boolean allowed) {
        badgeAllowed = allowed;
        if (!allowed) {
            hideNotificationBadge(false, "setBadgeAllowed");
        }
    }

    /** Shows or hides the morph (resize) button at once, without animation. */
    public void setMorphVisible(boolean visible) {
        if (visible) {
            showMorphBtn(false, "setMorphVisible");
        } else {
            hideMorphBtn(false, "setMorphVisible");
        }
    }

    //更新角标和无障碍描述
    @Override
    public void setIconInset(int notificationCount, boolean isShowNotification) {
        // Dereferences originFolderIcon, so setOriginFolderIcon must have been called first; the
        // prefix names the folder before the item's title.
        String prefix = getResources().getString(R.string.preposition_before_folder_name)
                + originFolderIcon.getOriginFolder().getFolderInfo().getTitle();
        // A badge needs type 0, a span kind other than 3 and badgeAllowed; in every other case the
        // badge is hidden and the description is only the title.
        if (iconType == 0 && spanCount != 3 && badgeAllowed) {
            showNotificationBadge2(notificationCount, isShowNotification);
            // The description and the TalkBack delegate are set in a later message on the view's
            // thread rather than at once.
            post(new Runnable() {
                @Override
                public void run() {
                    if (notificationCount > 0) {
                        setContentDescription(prefix
                                + getResources().getString(R.string.format_shortcut_and_notifications_description, getTitle(), notificationCount));
                    } else {
                        setContentDescription(prefix + getTitle());
                    }
                    TalkBackManager.setSelectedDelegate(OriginFolderClickIcon.this,
                            getResources().getString(R.string.button_description_detail), null, false);
                }
            });
        } else {
            hideNotificationBadge(false, "setIconInset");
            post(new Runnable() {
                @Override
                public void run() {
                    setContentDescription(getTitle());
                    TalkBackManager.setSelectedDelegate(OriginFolderClickIcon.this,
                            getResources().getString(R.string.button_description_detail), null, false);
                }
            });
        }
    }

    @Override
    public void createIconBitmap(Bitmap iconBitmap, int maskSize, int iconSizeIndex, int iconShapeIndex, boolean labelShow) {
        // The incoming bitmap goes through the folder-specific sizing instead of the base icon
        // creation.
        updateFolderPreviewIcon(iconBitmap, maskSize, iconSizeIndex, iconShapeIndex, labelShow);
    }

    @Override
    public void setIconPressed(boolean pressed) {
        //不需要响应点击
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for the other types lets the touch pass on to the parent.
        if (iconType != 0) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 是否可以打开文件夹
     */
    public boolean canOpenFolder() {
        // Opening requires a folder that is not full and a type 0 icon.
        return originFolderIcon != null && !originFolderIcon.isContentFull()
                && iconType == 0;
    }

    /**
     * 图标alpha不是255时重置为不透明
     */
    public void checkIconAlpha() {
        // Index 1 of getCompoundDrawables is the top drawable, where the icon image sits.
        if (getCompoundDrawables()[1] != null) {
            int alpha = getCompoundDrawables()[1].getAlpha();
            if (alpha != 255) {
                Logger.debug(TAG, getTitle() + " OriginFolderClickIcon alpha error so reset, old alpha is: " + alpha);
                setItemIconDrawableAlpha(255);
                ItemInfo2 info = getInfo();
                // The badge is drawn again with the stored notification count after the alpha
                // reset.
                if (info != null) {
                    showNotificationBadge2(info.getAttribute().getNotificationCount(), false);
                }
            }
        }
    }

    public boolean hasFolderItem() {
        // True only when this icon's item info is found in the owning folder's presenter.
        ItemInfo2 folderInfo = getInfo();
        return (folderInfo != null && getOriginFolderIcon() != null
                && getOriginFolderIcon().getPresenter() != null && getOriginFolderIcon().getPresenter().indexOfItem(folderInfo) >= 0);
    }

    public void refreshDescription(int notificationCount) {
        // Rebuilds the description without requesting that the notification be shown.
        setIconInset(notificationCount, false);
    }

    public void setOriginFolderIcon(OriginFolderIcon originFolderIcon) {
        this.originFolderIcon = originFolderIcon;
    }

    public void setScaledPreview(int width, int height) {
        // Uses the bitmap stored by setPreviewBitmap.
        Bitmap originIcon = getPreviewBitmap();
        Bitmap miniPreview = LauncherUtilities.scaleBitmapEven(originIcon, width, height);
        updateIcon(new CopyableBitmapDrawable(getResources(), miniPreview), false, null);
    }

    public final void updateFolderPreviewIcon(Bitmap originIcon, int maskSize, int iconSizeIndex, int iconShapeIndex, boolean labelShow) {

        StringBuilder traceTag = new StringBuilder();
        traceTag.append("updateFolderPreviewIcon_");
        traceTag.append("F_");
        String folderTitle = originFolderIcon != null ? originFolderIcon.getTitle() : "nu-ll";
        traceTag.append(folderTitle);
        traceTag.append("_icon_");
        traceTag.append(getTitle());
        Logger.debug(TAG, "updateFolderPreviewIcon traceTag:" + traceTag.toString() + ",isShowTitle:" + labelShow);

        // No branch returns early, so traceEnd below pairs with this call on every normal path.
        Trace.traceBegin(8L, traceTag.toString());
        //需要带上NotificationDot信息绘制图标
        Bitmap createFolderIcon = createIconWithBadge(originIcon, maskSize, iconSizeIndex, iconShapeIndex, labelShow);
        int layoutType = LayoutMetrics.currentLayoutType();
        int proportion = LauncherUtilities.getLauncherIndexLimit();

        // Without a folder icon or a span, only an error is logged; spanCount, iconType and the
        // displayed icon stay as they were.
        if (originFolderIcon != null && originFolderIcon.getCellAndSpan() != null) {
            spanCount = originFolderIcon.getCellAndSpan().getKind();
            OriginFolderParams originFolderParams = DeformIconStyleManager.getInstance().getFolderIconStyle(layoutType, maskSize, labelShow, spanCount, iconShapeIndex);
            if (originFolderParams != null) {
                ItemInfo2 info = getInfo();
                if (info != null) {
                    int itemCount = info instanceof FolderInfo ? ((FolderInfo) info).getContentCount() : 0;
                    // Non-folder infos count as 0 items; when info is null iconType keeps its
                    // previous value.
                    iconType = originFolderParams.computeIconType(itemCount, hasFolderItem());
                }
                Bitmap folderIcon;
                if (iconType == 0) {
                    folderIcon = LauncherUtilities.scaleBitmapEven(createFolderIcon, originFolderParams.width, originFolderParams.height);
                    iconTransparentSize = (originFolderParams.width * (1.0f - originFolderParams.scaleRatio)) / 2f;
                    float cellWidth = LauncherUtilities.getCellDimension(iconShapeIndex, maskSize, proportion, iconSizeIndex);
                    //背景图radius * （本图长/背景长）
                    IconMaskParams iconMaskParams = new IconMaskParams(1, 1, maskSize, iconSizeIndex, proportion, iconShapeIndex, labelShow);
                    // The corner radius scales the cell value by the ratio of the visible icon
                    // width to the mask icon width. Example: width 120, scaleRatio 0.8 and
                    // iconWidth 96 give a factor of 1, so the radius equals cellWidth.
                    iconRadius2 = cellWidth * ((originFolderParams.width * originFolderParams.scaleRatio) / iconMaskParams.iconWidth);
                } else {
                    // The other types use the alternate size, and iconTransparentSize and
                    // iconRadius2 keep their previous values.
                    folderIcon = LauncherUtilities.scaleBitmapEven(createFolderIcon, originFolderParams.altWidth, originFolderParams.altHeight);
                }
                Logger.debug(TAG, "updateFolderPreviewIcon originFolderParams =" + originFolderParams.toString()
                        + ", mIconType =" + iconType + ", getCellX() =" + getCellX()
                        + ", getCellY() =" + getCellY() + ", getTitle() =" + getTitle());

                CopyableBitmapDrawable drawable = new CopyableBitmapDrawable(getResources(), folderIcon);
                if (info != null) {
                    // The drawable is applied only when item info exists, so the badge count can
                    // come with it.
                    postIconDrawable(drawable, info.getAttribute().getNotificationCount());
                } else {
                    Logger.error(TAG, "updateIconAndNotificationBage: info is null");
                }
            } else {
                Logger.error(TAG, "updateIconAndNotificationBage: originFolderParams is null");
            }
        } else {
            Logger.error(TAG, "updateFolderPreviewIcon mOriginFolderIcon:" + originFolderIcon);
        }
        Trace.traceEnd(8L);
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        previewBitmap = bitmap;
    }

    public Bitmap previewBitmap;
}
