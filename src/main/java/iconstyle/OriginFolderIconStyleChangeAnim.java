/*
 * Runs a frame-stepped cross-fade on folder icons when the icon style changes: each icon's old
 * drawable shrinks and fades out while a bitmap snapshot of its folder content grows and fades in,
 * and title text alpha and notification badges follow along. startAnim copies the three drawable
 * caches, snapshots each folder's container into the new-drawable cache, attaches this object to
 * every icon and clears the stop flag. Before onDraw runs, initAnimProgress must have filled the
 * progress tables and addIconStyleId must have registered at least one icon. onDraw takes the
 * frame from the lowest-id registered icon, draws the old layer and then the new layer, and
 * invalidates the view to get the next frame. When the frame budget runs out or the task's anim
 * screen changes, onDraw or stop sets the stop flag, refreshes badges and calls finishAnim to
 * restore opaque titles and the real container views.
 */
package iconstyle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.android.launcher3.util.DefaultDisplay;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.IconStyleInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.vivo.imageprocess.ImageProcessEngine;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import app.launcher.layout.LayoutMetrics;
import app.launcher.style.PelsaLiaManager;
import app.theme.ThemeUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherConfig;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import log2.Logger;

/**
 * One instance is shared by every folder icon in a style change; each icon forwards its onDraw
 * here, so the frame counter, caches and text-alpha latches are common to all of them.
 */
public class OriginFolderIconStyleChangeAnim {
    /**
     * Curve used to fill every progress table; it maps a linear 0..1 frame fraction to the eased
     * value stored per frame.
     */
    public final PathInterpolator interpolator;
    /**
     * Display frame duration captured by initAnimProgress; all frame counts are millisecond
     * budgets divided by this value.
     */
    public int frameMs;
    /**
     * Per-frame easing tables indexed by frame number; onDraw clamps indexes past the end to the
     * last entry.
     */
    public float[] oldProgress;
    public float[] newProgress;

    /**
     * Tables for the incoming layer, indexed from the end of the style-change phase;
     * initAnimProgress forces their last entries to exactly 1.
     */
    public float[] folderProgress;
    public float[] folderScaleProgress;


    public IconStyleChangeTask animTask;
    public boolean isTaskRunning;
    /**
     * Screen id the animation started on; onDraw compares it with the task's current anim screen
     * and finishes early on a mismatch.
     */
    public long animScreen;
    /**
     * Defaults used until initAnimProgress recomputes them from millisecond budgets.
     */
    public int totalFrames = 43;
    public int styleChangeFrames = 15;
    /**
     * Overwritten in onDraw from the first registered icon's anim id, and set to totalFrames by
     * finishAnim.
     */
    public int currentFrame = 0;
    /**
     * Ordered by each icon's anim id, so firstKey is the icon with the smallest id. Two icons with
     * equal ids count as the same key, and a later put replaces only the value.
     */
    public TreeMap<OriginFolderIcon, Integer> sortedIcons = new TreeMap<>(new Comparator<OriginFolderIcon>() {
        @Override
        public int compare(OriginFolderIcon fst, OriginFolderIcon snd) {
            return fst.getIconStyleChangeAnimId() - snd.getIconStyleChangeAnimId();
        }
    });
    /**
     * Starts true, so onDraw draws nothing until startAnim finds at least one old drawable.
     */
    public boolean mStopAnim = true;
    public boolean isScreenChanged;
    public IconStyleInfo styleInfo = null;
    /**
     * Keyed by folder icon: old holds the outgoing drawable, new holds the incoming one (startAnim
     * overwrites it with a container snapshot), and temp is only copied in and cleared.
     */
    public ConcurrentHashMap<OriginFolderIcon, Drawable> oldDrawableCache = new ConcurrentHashMap<>();
    public ConcurrentHashMap<OriginFolderIcon, Drawable> newDrawableCache = new ConcurrentHashMap<>();
    public ConcurrentHashMap<OriginFolderIcon, Drawable> tempDrawableCache = new ConcurrentHashMap<>();
    /**
     * One-shot latches for the shown-to-hidden title case; once textAlphaDone is set, the title
     * background update runs a single time per instance.
     */
    public boolean textAlphaDone = false;
    public boolean pendingHideBadge = false;
    /**
     * Set in startAnim from the wallpaper manager and passed unchanged to the title colour and
     * shadow helpers.
     */
    public boolean isWallpaperDark = false;
    public ImageProcessEngine.CalLauncherTitleOutParam titleOutParam = null;

    /**
     * Only stores the task and screen context; progress tables stay null until initAnimProgress
     * runs.
     */
    public OriginFolderIconStyleChangeAnim(IconStyleChangeTask task, boolean isRunning, long screen, boolean screenChanged, IconStyleInfo info) {
        interpolator = new PathInterpolator(0.35f, 0, 0.1f, 1);

        animTask = task;
        isTaskRunning = isRunning;
        animScreen = screen;
        isScreenChanged = screenChanged;
        styleInfo = info;
    }

    /**
     * Registers an icon whose anim id later drives the frame counter in onDraw; this must happen
     * after startAnim, because startAnim clears sortedIcons.
     */
    public void addIconStyleId(OriginFolderIcon originFolderIcon, int iconStyleChangeAnimId) {
        sortedIcons.put(originFolderIcon, iconStyleChangeAnimId);
    }

    /**
     * Drops every cached drawable and registered icon; finishAnim does not do this, so the caches
     * outlive a finished run until this is called.
     */
    public void clearCaches() {
        oldDrawableCache.clear();
        tempDrawableCache.clear();
        newDrawableCache.clear();
        sortedIcons.clear();
    }

    /**
     * Draws the incoming layer (snapshot plus badge) with iconScale 0..1 growing it and
     * alphaProgress fading it in. It returns silently when no snapshot is cached for the view, and
     * in that case the title alpha is not touched.
     */
    public void drawNewIcon(OriginFolderIcon view, Canvas canvas, float iconScale, float alphaProgress) {
        Drawable iconDrawable = newDrawableCache.get(view);
        if (null == iconDrawable) {
            return;
        }

        float originIconScale, mItemScale, mItemFolderScale, mOffsetRatio;
        // Icons outside the -101 container are scaled by the screen scale. In the -101 branch the
        // scale stays 1 and the item and folder scales come from the hotseat content.
        if (view.getItemContainer() != -101L) {
            originIconScale = LayoutMetrics.scaleFor(LauncherEnvironmentManager.getInstance().getScreenScale());
            mItemScale = 1f; //子Icon缩放比例
            mItemFolderScale = 1f;
            mOffsetRatio = 1.0f;
        } else {
            originIconScale = 1f;
            mItemScale = 1f; //子Icon缩放比例
            mItemFolderScale = 1f;
            mOffsetRatio = 1.0f;
            Hotseat hotseat = Launcher.getInstance().getHotseat();
            if (hotseat.getContent() != null) {
                mItemScale = hotseat.getContent().getItemScale();
                mItemFolderScale = hotseat.getContent().getItemFolderScale();
                // The ratio is only used when both scales are positive; otherwise it stays 1, so
                // (1 - ratio) becomes 0 and the pivot terms in the badge position drop out. For
                // example, item 0.8 and folder 1 give a ratio of 0.8 and a coefficient of 0.2.
                if (mItemScale > 0 && mItemFolderScale > 0) {
                    mOffsetRatio = mItemScale / mItemFolderScale;
                }
                hotseat.getContent().getShortcutAndWidgetContainer().getChildCount();
            }
        }

        int currentX = view.getScrollX();
        int currentY = view.getScrollY();
        int mIconWidth = iconDrawable.getIntrinsicWidth();
        int mIconHeight = iconDrawable.getIntrinsicHeight();
        float iconWidth = originIconScale * mIconWidth;
        float iconHeight = originIconScale * mIconHeight;
        // Fade-in alpha; for example, progress 0.5 gives 127, and a folder table's forced final 1
        // gives a fully opaque 255.
        int continueAlpha = (int) (255 * alphaProgress);
        Rect mBounds = new Rect();
        // The box runs from 60% of the icon at scale 0 to full size at scale 1. For example, with
        // a width of 100 and scale 0.5, left is 10 and right is 90.
        mBounds.left = (int) (0.2 * iconWidth * (1f - iconScale));
        mBounds.top = (int) (0.2 * iconHeight * (1f - iconScale));
        mBounds.right = (int) (0.8 * iconWidth + 0.2 * iconWidth * iconScale);
        mBounds.bottom = (int) (0.8 * iconHeight + 0.2 * iconHeight * iconScale);

        // This save is balanced by the restore after the badge block, so the translate and badge
        // clip below do not leak into the view's own drawing.
        canvas.save();
        int offsetY = 0;
        int offsetX = 0;
        // In the -100 container, offsets come from the launcher config for the new style's icon
        // size and title state, or from the current settings when no style info was given. In
        // other containers the icon is centred in the icon area, e.g. an area of 120 and an icon
        // of 100 give offsetY 10.
        if (view.getItemContainer() == -100L) {
            if (styleInfo != null) {
                offsetY = LauncherConfig.getInstance().getOffsetTop(styleInfo.getIconSize(), LayoutMetrics.currentLayoutType(), false, styleInfo.getTitleShow() == 1);
                offsetX = LauncherConfig.getInstance().getOffsetLeft(styleInfo.getIconSize(), LayoutMetrics.currentLayoutType(), false, PelsaLiaManager.getInstance().getIconTitle() == 1);
            } else {
                offsetY = LauncherConfig.getInstance().getOffsetTop(PelsaLiaManager.getInstance().getIconSize(), LayoutMetrics.currentLayoutType(), false, PelsaLiaManager.getInstance().getIconTitle() == 1);
                offsetX = LauncherConfig.getInstance().getOffsetLeft(PelsaLiaManager.getInstance().getIconSize(), LayoutMetrics.currentLayoutType(), false, PelsaLiaManager.getInstance().getIconTitle() == 1);
            }
        } else {
            int iconAreaHeight = LauncherEnvironmentManager.getInstance().getIconAreaHeight();
            int mCellGapHeight = LauncherEnvironmentManager.getInstance().getCellGapHeight();
            offsetY = (int) ((iconAreaHeight - iconHeight) / 2.0f);
            offsetX = (int) ((mCellGapHeight - iconWidth) / 2.0f);
        }
        // Centres the icon horizontally in the view and follows its scroll position, then drops it
        // by the vertical offset.
        canvas.translate((view.getWidth() - iconWidth) / 2 + currentX, currentY + offsetY);
        iconDrawable.setAlpha(continueAlpha);
        iconDrawable.setBounds(mBounds);
        iconDrawable.draw(canvas);

        ItemIcon.BadgeDrawer notificationIcon = view.getNotificationBadgeIcon();
        // A badge is drawn only when there are pending notifications and the cell type is 3.
        if ((notificationIcon != null) && (notificationIcon.getNotificationNum() > 0) && (view.getCellAndSpan().getCellType() == 3)) {

            Drawable badgeDrawable = notificationIcon.getBadgeDrawable();

            // These are the ratio of the current box to the full (folder-scaled) icon, so the
            // badge shrinks and grows with the icon.
            float scaleX = (float) (mBounds.right - mBounds.left) / (iconWidth * mItemFolderScale);
            float scaleY = (float) (mBounds.bottom - mBounds.top) / (iconHeight * mItemFolderScale);

            int mBadgeWidth = badgeDrawable.getIntrinsicWidth();
            int mBadgeHeight = badgeDrawable.getIntrinsicHeight();
            float currentBadgeWidth = mBadgeWidth * originIconScale * scaleX;
            float currentBadgeHeight = mBadgeHeight * originIconScale * scaleY;
            int[] mBadgeSize = notificationIcon.getBadgeSize();

            MorphItemIcon.computeDefaultOffset(notificationIcon.getNotificationNum(), mBadgeSize, notificationIcon.getItemContainer2());

            float mBadgeX;
            float mBadgeY;
            // For other containers, the badge anchor adds the pivot correction and the centring
            // deltas, all multiplied by the box scale.
            if (view.getItemContainer() != -100L) {  //Hotseat中的单独图标

                //获取view的pivotX和pivotY
                float pivotX = view.getPivotX();
                float pivotY = view.getPivotY();

                float widthChange = (view.getMeasuredWidth() - mBadgeSize[0]);
                float heightChange = (view.getPaddingTop() + mBadgeSize[1]);

                float fittedLocWidth = mBadgeSize[0] * mItemScale * mItemFolderScale;
                float fittedLocWidthTemp = Math.abs(widthChange - pivotX);
                float fittedLocWidthCoeff = (1 - mOffsetRatio);

                float fittedLocHeight = mBadgeSize[1] * mItemScale * mItemFolderScale
                        + Math.abs(heightChange - pivotY) * (1 - mOffsetRatio);

                float deltaX = ((view.getMeasuredWidth() - iconWidth) * mItemFolderScale) / 2;
                float deltaY = (view.getMeasuredHeight() - iconHeight) * mItemFolderScale / 2;

                // The integer cast truncates the fitted width before it is scaled, so the badge
                // moves in whole pixels relative to the box edge.
                mBadgeX = mBounds.right - (int) (fittedLocWidth + (fittedLocWidthTemp) * fittedLocWidthCoeff) * scaleX + deltaX * scaleX;
                mBadgeY = mBounds.top + (int) (fittedLocHeight) * scaleY - deltaY * scaleY;
            } else {
                // In the -100 container, the badge is placed one badge-size in from the box's
                // top-right corner, shifted by the layout offsets.
                mBadgeX = mBounds.right - mBadgeSize[0] * (scaleX) + offsetX;
                mBadgeY = mBounds.top + mBadgeSize[1] * (scaleY) - offsetY;
            }

            // The anchor is the badge's top-right corner, so the rectangle extends left by the
            // badge width and down by its height.
            Rect mBadgeBounds = new Rect();
            mBadgeBounds.left = (int) (mBadgeX - currentBadgeWidth);
            mBadgeBounds.top = (int) (mBadgeY);
            mBadgeBounds.right = (int) (mBadgeX);
            mBadgeBounds.bottom = (int) (mBadgeY + currentBadgeHeight);
            // Clipping to the badge rectangle stops the badge from painting outside it; the
            // restore below removes the clip.
            canvas.clipRect(mBadgeBounds);

            badgeDrawable.setAlpha(continueAlpha);
            badgeDrawable.setBounds(mBadgeBounds);
            badgeDrawable.draw(canvas);

        }
        canvas.restore();

        // Runs after the canvas is restored. Because onDraw calls this after drawOldIcon, its text
        // alpha is the one left on the view whenever both paths set it.
        updateIconTextAlpha(view, true, continueAlpha, alphaProgress);
    }

    /**
     * Draws the outgoing layer, with iconScale 0..1 shrinking it and alphaProgress 0..1 fading it
     * out. Like drawNewIcon, it returns early when nothing is cached for the view.
     */
    public void drawOldIcon(OriginFolderIcon view, Canvas canvas, float iconScale, float alphaProgress) {
        Drawable iconDrawable = oldDrawableCache.get(view);
        if (null == iconDrawable) {
            return;
        }
        float originIconScale, mItemScale, mItemFolderScale, mOffsetRatio;
        float mIconWidth, mIconHeight, iconWidth, iconHeight;
        if (view.getItemContainer() != -101L) {
            originIconScale = LayoutMetrics.scaleFor(LauncherEnvironmentManager.getInstance().getScreenScale());
            mItemScale = 1f;//子Icon缩放比例
            mItemFolderScale = 1f; //从文件夹到桌面子Icon缩放
            mOffsetRatio = 1.0f;
        } else {
            originIconScale = 1f;
            mItemScale = 1f;//子Icon缩放比例
            mItemFolderScale = 1f; //从文件夹到桌面子Icon缩放
            mOffsetRatio = 1.0f;
            Hotseat hotseat = Launcher.getInstance().getHotseat();
            if (hotseat.getContent() != null) {
                mItemScale = hotseat.getContent().getItemScale();
                mItemFolderScale = hotseat.getContent().getItemFolderScale();
                if (mItemScale > 0 && mItemFolderScale > 0) {
                    mOffsetRatio = mItemScale / mItemFolderScale;
                }
            }
        }
        mIconWidth = iconDrawable.getIntrinsicWidth();
        mIconHeight = iconDrawable.getIntrinsicHeight();
        iconWidth = mIconWidth * originIconScale;
        iconHeight = mIconHeight * originIconScale;
        int currentX = view.getScrollX();
        int currentY = view.getScrollY();
        // Inverse fade: progress 0 gives 255 and progress 0.5 gives 127.
        int continueAlpha = (int) ((1 - alphaProgress) * 0xFF);
        Rect mBounds = new Rect();
        // This mirrors drawNewIcon: full size at scale 0 and 60% at scale 1. For example, with a
        // width of 100 and scale 0.5, (int)20/2 gives left 10 and right 90; the left and top cast
        // happens before the halving.
        mBounds.left = (int) (iconWidth * 0.4f * iconScale) / 2;
        mBounds.top = (int) (0.4f * iconHeight * iconScale) / 2;
        mBounds.right = (int) (0.8f * iconWidth + 0.2f * iconWidth * (1f - iconScale));
        mBounds.bottom = (int) (0.8f * iconHeight + 0.2f * iconHeight * (1f - iconScale));
        canvas.save();
        int offsetY = 0;
        int offsetX = 0;
        // The vertical offset uses the new icon size, but the horizontal offset uses the previous
        // size (last or saved), so the old layer keeps its old horizontal alignment.
        if (view.getItemContainer() == -100L) {
            if (styleInfo != null) {
                offsetY = LauncherConfig.getInstance().getOffsetTop(styleInfo.getIconSize(), LayoutMetrics.currentLayoutType(), false, styleInfo.getTitleShow() == 1);
                offsetX = LauncherConfig.getInstance().getOffsetLeft(styleInfo.getLastIconSize(), LayoutMetrics.currentLayoutType(), false, PelsaLiaManager.getInstance().getIconTitle() == 1);
            } else {
                offsetY = LauncherConfig.getInstance().getOffsetTop(PelsaLiaManager.getInstance().getIconSize(), LayoutMetrics.currentLayoutType(), false, PelsaLiaManager.getInstance().getIconTitle() == 1);
                offsetX = LauncherConfig.getInstance().getOffsetLeft(PelsaLiaManager.getInstance().getSavedIconSize(), LayoutMetrics.currentLayoutType(), false, PelsaLiaManager.getInstance().getIconTitle() == 1);
            }
        } else {
            // Outside the -100 container only the vertical offset is computed; offsetX stays 0 for
            // the old layer.
            int iconAreaHeight = LauncherEnvironmentManager.getInstance().getIconAreaHeight();
            LauncherEnvironmentManager.getInstance().getIconAreaHeight();
            offsetY = (int) ((iconAreaHeight - iconHeight) / 2.0f);
        }

        canvas.translate((view.getWidth() - iconWidth) / 2 + currentX, currentY + offsetY);
        iconDrawable.setAlpha(continueAlpha);
        iconDrawable.setBounds(mBounds);
        iconDrawable.draw(canvas);


        ItemIcon.BadgeDrawer notificationIcon = view.getNotificationBadgeIcon();
        // Without a badge to draw, this path must restore the canvas before returning to balance
        // the save above, and it still updates the title alpha.
        if ((null == notificationIcon) || (notificationIcon.getNotificationNum() <= 0) || (view.getCellAndSpan().getCellType() != 3)) {
            canvas.restore();
            updateIconTextAlpha(view, false, continueAlpha, alphaProgress);
            return;
        }

        Drawable badgeDrawable = notificationIcon.getBadgeDrawable();
        // Unlike drawNewIcon, the folder scale is not in the divisor here, and the badge offsets
        // come from computeOffset using the theme's icon size and radius setting.
        float scaleX = (float) (mBounds.right - mBounds.left) / iconWidth;
        float scaleY = (float) (mBounds.bottom - mBounds.top) / iconHeight;
        float badgeWidth = badgeDrawable.getIntrinsicWidth() * originIconScale * scaleX;
        float badgeHeight = badgeDrawable.getIntrinsicHeight() * originIconScale * scaleY;
        int[] mBadgeSize = notificationIcon.getBadgeSize();
        int iconSize = ThemeUtils.getIconSizeValue();
        boolean isNewRoundIcon = ThemeUtils.getIconRadiusValue() == 1;
        MorphItemIcon.computeOffset(notificationIcon.getNotificationNum(), mBadgeSize, notificationIcon.getItemContainer2(), iconSize, isNewRoundIcon);

        float mBadgeX;
        float mBadgeY;
        if (view.getItemContainer() != -100L) {
            float pivotX = view.getPivotX();
            float pivotY = view.getPivotY();

            float widthChange = (view.getMeasuredWidth() - mBadgeSize[0]);
            float heightChange = (view.getPaddingTop() + mBadgeSize[1]);

            float fittedLocWidth = mBadgeSize[0] * mItemScale * mItemFolderScale;
            float fittedLocWidthTemp = Math.abs(widthChange - pivotX);
            float fittedLocWidthCoeff = (1 - mOffsetRatio);

            float fittedLocHeight = mBadgeSize[1] * mItemScale * mItemFolderScale
                    + Math.abs(heightChange - pivotY) * (1 - mOffsetRatio);

            float deltaX = ((view.getMeasuredWidth() - iconWidth) * mItemFolderScale) / 2;
            float deltaY = (view.getMeasuredHeight() - iconHeight) * mItemFolderScale / 2;

            // Here the deltas and fitted sizes are added unscaled, unlike the new layer, which
            // multiplies them by the box scale.
            mBadgeX = mBounds.right + (deltaX - (int) (fittedLocWidth + (fittedLocWidthTemp) * fittedLocWidthCoeff));
            mBadgeY = mBounds.top - (deltaY - (int) (fittedLocHeight));
        } else {
            mBadgeX = (mBounds.right - (mBadgeSize[0] * scaleX)) + offsetX * scaleX;
            mBadgeY = mBounds.top - (offsetY) * scaleY + mBadgeSize[1] * scaleY;
        }

        Rect mBadgeBounds = new Rect();
        mBadgeBounds.left = (int) (mBadgeX - badgeWidth);
        mBadgeBounds.top = (int) (mBadgeY);
        mBadgeBounds.right = (int) (mBadgeX);
        mBadgeBounds.bottom = (int) (mBadgeY + badgeHeight);
        canvas.clipRect(mBadgeBounds);

        badgeDrawable.setAlpha(continueAlpha);
        badgeDrawable.setBounds(mBadgeBounds);
        badgeDrawable.draw(canvas);

        canvas.restore();

        updateIconTextAlpha(view, false, continueAlpha, alphaProgress);
    }

    /**
     * Converts millisecond budgets into frame counts and eased tables. For example, at 16 ms per
     * frame, 700 ms rounds to 44 frames. Each folder budget must round to at least one frame,
     * because the last-entry writes below index length - 1.
     */
    public void initAnimProgress(int oldIconMs, int newIconMs, int folderMs, int folderScaleMs, int totalFramesMsApi, int totalFramesMs) {
        frameMs = DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance());
        totalFrames = Math.round(1.0f * totalFramesMsApi / frameMs);
        styleChangeFrames = Math.round(1.0f * totalFramesMs / frameMs);
        // Each table holds the eased value for i/length with i in 0..length-1, so its last entry
        // stays below the curve's end unless it is overwritten.
        int frames = Math.round(1.0f * oldIconMs / frameMs);
        oldProgress = new float[frames];
        for (int i = 0; i < oldProgress.length; ++i) {
            float progress = interpolator.getInterpolation(1.0f * i / oldProgress.length);
            oldProgress[i] = progress;
        }

        frames = Math.round(1.0f * newIconMs / frameMs);
        newProgress = new float[frames];
        for (int i = 0; i < newProgress.length; ++i) {
            float progress = interpolator.getInterpolation(1.0f * i / newProgress.length);
            newProgress[i] = progress;
        }

        frames = Math.round(1.0f * folderMs / frameMs);
        folderProgress = new float[frames];
        for (int i = 0; i < folderProgress.length; ++i) {
            float progress = interpolator.getInterpolation(1.0f * i / folderProgress.length);
            folderProgress[i] = progress;
        }

        frames = Math.round(1.0f * folderScaleMs / frameMs);
        folderScaleProgress = new float[frames];
        for (int i = 0; i < folderScaleProgress.length; ++i) {
            float progress = interpolator.getInterpolation(1.0f * i / folderScaleProgress.length);
            folderScaleProgress[i] = progress;
        }
        // Forcing the last folder entries to 1 makes the incoming layer finish fully opaque and
        // full size once onDraw clamps to the end of the table.
        folderProgress[folderProgress.length - 1] = 1.0f;
        folderScaleProgress[folderScaleProgress.length - 1] = 1.0f;

        Logger.debug("OriginFolderIconStyleChangeAnim", "initAnimProgress "
                + totalFrames + "; "
                + styleChangeFrames + "; "
                + oldProgress.length + "; "
                + newProgress.length + "; "
                + folderProgress.length + "; "
                + folderScaleProgress.length
        );
    }

    public boolean isStopped() {
        return mStopAnim;
    }

    /**
     * Ends the run from outside onDraw: it refreshes badges that the animation was hiding and then
     * restores the views through finishAnim.
     */
    public void stop() {
        mStopAnim = true;
        if (oldDrawableCache != null) {
            for (Map.Entry<OriginFolderIcon, Drawable> entry : oldDrawableCache.entrySet()) {
                OriginFolderIcon originFolderIcon = entry.getKey();
                if (originFolderIcon != null && originFolderIcon.getNotificationBadgeIcon() != null) {
                    if (originFolderIcon.getNotificationBadgeIcon().getNotificationNum() > 0
                            && originFolderIcon.getCellAndSpan().getCellType() == 3) {
                        originFolderIcon.refreshNotificationBadge();
                    }
                }
            }
        }

        finishAnim();
    }

    /**
     * Called from each participating icon's own draw. It computes this frame's progress, advances
     * or finishes the run, and paints both layers. sortedIcons must not be empty, because firstKey
     * throws on an empty map.
     */
    public void onDraw(OriginFolderIcon view, Canvas canvas) {
        if (null == view) {
            Logger.debug("OriginFolderIconStyleChangeAnim", "onDraw originFolderIcon is null, so return");
            return;
        }
        // After a finish or stop, every icon falls back to drawing nothing extra here.
        if (mStopAnim) {
            Logger.debug("OriginFolderIconStyleChangeAnim", view.getTitle() + " mStopAnim is true, so return");
            return;
        }
        float iconScale;
        float alphaProgress;
        float newIconScale;
        float newAlphaProgress;

        view.isShowNotificationBadgeIconAnimStart();

        // During the first styleChangeFrames frames only the old layer moves; the new layer gets
        // alpha 0 and scale 1, so it is drawn invisible. Badge hiding is flagged once per icon
        // that has notifications.
        if (currentFrame < styleChangeFrames) {
            iconScale = currentFrame < oldProgress.length ? oldProgress[currentFrame] : oldProgress[oldProgress.length - 1];
            alphaProgress = currentFrame < newProgress.length ? newProgress[currentFrame] : newProgress[newProgress.length - 1];

            if (view.getNotificationBadgeIcon() != null && view.getNotificationBadgeIcon().getNotificationNum() > 0 && !view.isHideBadgeAnimStart()) {
                view.setHideNotificationBadgeIconAnimStart(true);
            }
            newAlphaProgress = 0f;
            newIconScale = 1.0f;
        } else {
            iconScale = currentFrame < oldProgress.length ? oldProgress[currentFrame] : oldProgress[oldProgress.length - 1];
            alphaProgress = currentFrame < newProgress.length ? newProgress[currentFrame] : newProgress[newProgress.length - 1];

            // The folder tables start at index 1 on the first frame after the style phase; for
            // example, with 15 style frames, frame 15 reads entry 1.
            int folderAnimPosition = currentFrame - styleChangeFrames + 1;
            newAlphaProgress = folderAnimPosition < folderProgress.length ? folderProgress[folderAnimPosition] : folderProgress[folderProgress.length - 1];
            newIconScale = folderAnimPosition < folderScaleProgress.length ? folderScaleProgress[folderAnimPosition] : folderScaleProgress[folderScaleProgress.length - 1];

        }
        // Every icon reads the frame from the lowest-id registered icon, so all icons stay on the
        // same frame.
        currentFrame = sortedIcons.firstKey().getIconStyleChangeAnimId();
        // When the tables were built for 8 ms frames but the display now reports 16 ms, the frame
        // index moves one step further, capped at totalFrames.
        if (8 == frameMs && DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance()) == 16) {
            currentFrame =  Math.min(++currentFrame, totalFrames);
        }
        boolean isScreenChanged = false;
        Launcher launcher = Launcher.getInstance();
        // The screen check runs only when the workspace is ready; otherwise a screen change cannot
        // end the run.
        if (launcher != null && launcher.getWorkspace() != null && launcher.getWorkspace().isScreenReady()) {
            long currentAnimScreen = animTask.getCurrentAnimScreen("OriginFolderIconStyleChangeAnim onDraw " + view.getTitle());
            if (animScreen != currentAnimScreen) {
                Logger.debug("OriginFolderIconStyleChangeAnim", "mCurrentAnimScreen " + animScreen + ",currentAnimScreen:" + currentAnimScreen);
                isScreenChanged = true;
            }
        }

        // Finishing clears the stop flag for every icon, refreshes the badges of cached icons with
        // notifications and cell type 3, and restores the views.
        if (currentFrame >= totalFrames || isScreenChanged) {
            Logger.debug("OriginFolderIconStyleChangeAnim", "OriginFolderIconStyleChangeAnim finish, task:" + animTask + "; " + animTask.iconStyleChangeAnim);
            mStopAnim = true;
            for (Map.Entry<OriginFolderIcon, Drawable> entry : oldDrawableCache.entrySet()) {
                OriginFolderIcon originFolderIcon = entry.getKey();
                if (originFolderIcon.getNotificationBadgeIcon() != null) {
                    if (originFolderIcon.getNotificationBadgeIcon().getNotificationNum() > 0
                            && originFolderIcon.getCellAndSpan().getCellType() == 3) {
                        originFolderIcon.refreshNotificationBadge();
                    }
                }
            }
            finishAnim();
        } else {
            // Invalidating before drawing keeps the view redrawing every frame until the finish
            // branch stops it.
            view.invalidate();

            // The title margin is updated once, when the old fade is nearly complete; clearing the
            // flag keeps it from repeating on later frames.
            if (alphaProgress > 0.99 && view.isFolderChangedInCurrentScreen()) {
                view.updateTitleMargin();
                view.setFolderChangedInCurrentScreen(false);
            }
            // The old layer takes the old scale table and the new-icon table as its fade. The new
            // layer takes the folder tables, so it is painted on top.
            drawOldIcon(view, canvas, iconScale, alphaProgress);
            drawNewIcon(view, canvas, newIconScale, newAlphaProgress);
        }
    }

    /**
     * Puts every snapshot-backed icon into its final state: title visibility from the style info
     * (skipped for the -101 container), fully opaque text colour, refreshed title background and a
     * visible real container.
     */
    public void finishAnim() {
        // Moving the frame counter to the end makes any later table lookup clamp to the final
        // values.
        currentFrame = totalFrames;

        if (newDrawableCache != null && newDrawableCache.size() > 0) {
            for (Map.Entry<OriginFolderIcon, Drawable> entry : newDrawableCache.entrySet()) {
                OriginFolderIcon originFolderIcon = entry.getKey();
                Logger.debugTagged("OriginFolderIconStyleChangeAnim", LauncherSpecialConstants.ICON_STYLE_BUSINESS, "mNewDrawableCache update icon :" + (originFolderIcon != null ? originFolderIcon.getTitle() : "NULL"));
                if (originFolderIcon != null) {
                    if (originFolderIcon.getItemContainer() != -101L) {
                        IconStyleUtil.updateFolderIconTextVisibility(styleInfo, originFolderIcon);
                    }
                    if (originFolderIcon.getTextView() != null && originFolderIcon.getTextView().getTextColors() != null) {
                        originFolderIcon.setTextColor(originFolderIcon.getTextView().getTextColors().withAlpha(0xFF));
                    }
                    originFolderIcon.updateTitleBgStyle();

                    if (originFolderIcon.getContainerForIconInFolder() != null) {
                        originFolderIcon.getContainerForIconInFolder().setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Only the temp cache is cleared here; the old and new caches stay until clearCaches.
        tempDrawableCache.clear();
        PelsaLiaManager.getInstance().setDesktopIconUpdated(false);
    }

    /**
     * Must run before onDraw can draw anything. It merges the given caches into this instance's
     * maps, replaces each old icon's new drawable with a snapshot of its folder container, and
     * arms every old icon to forward drawing here.
     */
    public void startAnim(ConcurrentHashMap<OriginFolderIcon, Drawable> oldDrawableCache,
                          ConcurrentHashMap<OriginFolderIcon, Drawable> tempDrawableCache,
                          ConcurrentHashMap<OriginFolderIcon, Drawable> newDrawableCache) {
        isWallpaperDark = LauncherWallpaperManager.getInstance().isLiveWallpaper();
        titleOutParam = LauncherWallpaperManager.getInstance().getTitleParam();

        this.oldDrawableCache.putAll(oldDrawableCache);
        this.tempDrawableCache.putAll(tempDrawableCache);
        this.newDrawableCache.putAll(newDrawableCache);

        if (this.oldDrawableCache != null && this.oldDrawableCache.size() > 0) {
            for (Map.Entry<OriginFolderIcon, Drawable> entry : this.oldDrawableCache.entrySet()) {
                final OriginFolderIcon originFolderIcon = entry.getKey();
                if (originFolderIcon.getItemContainer() != -101L) {
                    IconStyleUtil.updateFolderIconTextVisibility(styleInfo, originFolderIcon);
                }
                // Captures the container as it looks now at its current size; this bitmap is what
                // drawNewIcon fades in, replacing any new drawable passed in for the same icon.
                Bitmap bitmap = LauncherUtilities.getViewBitmap(originFolderIcon.getContainerForIconInFolder(),
                        originFolderIcon.getContainerForIconInFolder().getWidth(), originFolderIcon.getContainerForIconInFolder().getHeight());
                CopyableBitmapDrawable bitmapDrawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), bitmap);
                this.newDrawableCache.put(originFolderIcon, bitmapDrawable);
            }
        }

        StringBuilder str = new StringBuilder();
        // With an empty old cache the stop flag is left unchanged, so with the default of true
        // nothing is animated.
        if (this.oldDrawableCache != null && this.oldDrawableCache.size() > 0) {
            mStopAnim = false;
            sortedIcons.clear();

            for (Map.Entry<OriginFolderIcon, Drawable> entry : this.oldDrawableCache.entrySet()) {
                OriginFolderIcon originFolderIcon = entry.getKey();
                // Resets per-icon anim state and links the icon to this instance; the id set to 0
                // is what sortedIcons later orders by.
                originFolderIcon.setIconStyleChangeAnimId(0);
                originFolderIcon.setIconStyleChangeAnim(this);
                originFolderIcon.setHideNotificationBadgeIconAnimStart(false);
                originFolderIcon.setShowNotificationBadgeIconAnimStart(false);
                str.append(", ").append(originFolderIcon.getTitle());

                // Enabling drawing makes the view's onDraw run so it can forward to this
                // animation. Hiding the fake view and morph layer leaves only the painted layers
                // visible.
                originFolderIcon.setWillNotDraw(false);

                if (null != originFolderIcon.getFakeView()) {
                    originFolderIcon.getFakeView().setVisibility(View.INVISIBLE);
                }
                originFolderIcon.setMorphVisible(false);

                originFolderIcon.invalidate();
            }
            Logger.debugTagged("OriginFolderIconStyleChangeAnim", LauncherSpecialConstants.ICON_STYLE_BUSINESS, "startAnim mNewDrawableCache update icon : " + str.toString());
        }
    }

    /**
     * Fades title text to match the layer being drawn. The branch depends on whether the style
     * turns titles on or off, and disabled animations fall into the plain fade branches.
     */
    public final void updateIconTextAlpha(OriginFolderIcon view, boolean isNewIcon, int continueAlpha, float alphaProgress) {
        if (null == view) {
            return;
        }

        // The top byte of the resolved title colour is shifted down to use as the base background
        // alpha.
        int titleBgStyleAlpha = LauncherUtilities.getTitleColor(view.getInfo(), isWallpaperDark,
                titleOutParam, view.getTitleBgStyle()) >> 24;

        if (isNewIcon) {
            if (null != styleInfo) {
                // Titles being turned on, or animations disabled: the text fades in with the
                // layer, and the shadow background alpha scales with progress. For example, a base
                // of 200 at progress 0.5 gives 100, clamped to 0..255.
                if (styleInfo.getLastTitleShow() == 0 && styleInfo.getTitleShow() == 1 || LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                    int continueTitleBgStyleAlpha = Math.min(255, Math.max(0, (int) (titleBgStyleAlpha * alphaProgress)));
                    int bgColor = (continueTitleBgStyleAlpha << 24) + (LauncherApplication.getInstance().getResources().getColor(R.color.icon_title_white) & 0xFFFFFF);
                    if (view.getTextView() != null) {
                        view.getTextView().setAlpha(alphaProgress);
                    }
                    LauncherUtilities.setTitleShadow(view.getInfo(), isWallpaperDark, titleOutParam, view.getTitleBgStyle(), bgColor);
                } else if (styleInfo.getLastTitleShow() == 1 && styleInfo.getTitleShow() == 0) {
                    // Titles being turned off: the first frame whose progress falls in 0.2..0.6
                    // triggers a single title background update. After that the latch blocks it,
                    // and the shadow is cleared to zero radius on every call.
                    if (0.2f <= alphaProgress && alphaProgress <= 0.6f && !textAlphaDone) {
                        textAlphaDone = true;
                        pendingHideBadge = true;
                    }
                    if (pendingHideBadge) {
                        pendingHideBadge = false;
                        view.updateTitleBgStyle();
                    }
                    view.setTitleShadow(0f, 0f, 0f, LauncherApplication.getInstance().getResources().getColor(R.color.icon_title_black));
                }
            }
        } else {
            if (null != styleInfo) {
                // For the old layer, turning titles off or disabled animations fade the text out
                // as 1 - progress; turning titles on fades it in with progress.
                if (styleInfo.getLastTitleShow() == 1 && styleInfo.getTitleShow() == 0 || LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                    if (view.getTextView() != null) {
                        view.getTextView().setAlpha(1 - alphaProgress);
                    }
                } else if (styleInfo.getLastTitleShow() == 0 && styleInfo.getTitleShow() == 1) {
                    if (view.getTextView() != null) {
                        view.getTextView().setAlpha(alphaProgress);
                    }
                }
            }
        }
    }
}
