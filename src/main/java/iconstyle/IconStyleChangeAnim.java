/*
 * Runs a frame-by-frame icon style change on desktop icons. Each frame, an icon's draw pass calls
 * onDraw, which picks eased scale and alpha values from precomputed tables. It paints a shrinking,
 * fading drawable from drawableCache and a growing, appearing one from oldDrawableCache, and
 * drives title and notification badge animations through updateIconStyle. Callers must run
 * initAnimProgress to size the tables, then startAnim to fill the caches and attach this animation
 * to the icons, and fill iconOrder through addIconOrder before onDraw runs. When the frames run
 * out, or the animated screen changes while paging, refreshIcons installs the newDrawableCache
 * drawables, refreshes folders and posts the task's follow-up update.
 */
package iconstyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.PathInterpolator;

import com.android.launcher3.util.DefaultDisplay;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.IconStyleInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.vivo.imageprocess.ImageProcessEngine;

import app.grid.IconFactory;
import app.launcher.layout.LayoutMetrics;
import app.launcher.style.PelsaLiaManager;
import app.launcher.util.DesktopIconUpdater;
import app.theme.ThemeUtils;
import calendar.icon.DynamicIconBase;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import log2.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class IconStyleChangeAnim {

    /**
     * Eases a linear 0..1 frame fraction through a cubic Bézier from (0,0) to (1,1) with control
     * points (0.35,0) and (0.1,1); initAnimProgress samples it once per frame into the four
     * progress tables.
     */
    public final PathInterpolator interpolator = new PathInterpolator(0.35f, 0f, 0.1f, 1);

    /**
     * The four tables are indexed by frame; onDraw clamps any index past the end to the last
     * entry, so a table shorter than its phase holds its final value.
     */
    public float[] outScaleProgress; // 旧图标渐小动画
    public float[] outAlphaProgress; // 旧图标透明动画
    public float[] inAlphaProgress;  // 新图标渐显动画
    public float[] inScaleProgress;  // 新图标渐大动画
    /**
     * These defaults are replaced by initAnimProgress, which derives both counts from millisecond
     * durations; outFrames marks where onDraw starts reading the incoming tables.
     */
    public int totalFrames = 43;
    public int outFrames = 15;
    /**
     * Stays 0 until initAnimProgress runs, so title and badge durations computed from it are 0
     * before then.
     */
    public int singleFrameMs;

    /**
     * Never incremented by one here: onDraw reloads it from the smallest animation id in iconOrder
     * after computing each frame's values, and refreshIcons sets it to totalFrames.
     */
    public int currentFrame = 0;

    /**
     * Ordered by each icon's animation id; the comparator ignores identity, so two icons with the
     * same id count as one key and a later put only replaces the stored value.
     */
    public TreeMap<ItemIcon, Integer> iconOrder = new TreeMap<>(new Comparator<ItemIcon>() {
        @Override
        public int compare(ItemIcon o1, ItemIcon o2) {
            return o1.getIconStyleChangeAnimId() - o2.getIconStyleChangeAnimId();
        }
    });

    /**
     * True until startAnim receives at least one icon; onDraw returns at once while it is true,
     * and the finishing path sets it again.
     */
    public boolean stopped = true;

    public boolean useStyleAnim;

    /**
     * Compared by onDraw with the task's current animation screen while the workspace is paging; a
     * mismatch ends the animation.
     */
    public long animScreenId;

    /**
     * Only read by drawOldIcon, where it suppresses the upward cell-gap shift.
     */
    public boolean isSkipAnim;

    public IconStyleInfo styleInfo = null;

    /**
     * Drawn by drawNewIcon, shrinking and fading out; its keys are also the icons whose badge
     * flags are reset when the animation ends.
     */
    public ConcurrentHashMap<ItemIcon, Drawable> drawableCache = new ConcurrentHashMap<>();
    /**
     * Drawn by drawOldIcon, growing from 60% size and fading in during the second phase.
     */
    public ConcurrentHashMap<ItemIcon, Drawable> oldDrawableCache = new ConcurrentHashMap<>();

    /**
     * Final drawables installed by refreshIcons, which then clears this map; startAnim only adds
     * to the other two caches and nothing here clears them.
     */
    public ConcurrentHashMap<ItemIcon, Drawable> newDrawableCache = new ConcurrentHashMap<>();

    public IconStyleChangeTask task;

    /**
     * Latched once per animation, not per icon, so the title refresh in the title-hiding branch
     * fires for whichever icon first draws with a rate between 0.2 and 0.6.
     */
    public boolean colorChanged = false;

    /**
     * Set together with colorChanged and consumed on the same call, so from their initial false
     * values refreshTitle runs only once through this path.
     */
    public boolean pendingRefresh = false;

    public boolean wallpaperFlag = false;// 是否使用壁纸取色

    public ImageProcessEngine.CalLauncherTitleOutParam wallpaperColorInfo = null;// 壁纸取色信息

    /**
     * Only stores its arguments; no frame tables or cache entries exist yet, so initAnimProgress
     * and startAnim must follow before onDraw can draw.
     */
    public IconStyleChangeAnim(IconStyleChangeTask task, boolean animFlag, long animScreen, boolean skipAnim, IconStyleInfo styleStatus) {
        this.task = task;
        useStyleAnim = animFlag;
        animScreenId = animScreen;
        isSkipAnim = skipAnim;
        styleInfo = styleStatus;
    }

    /**
     * Feeds the ordering that onDraw reads the frame from; startAnim clears iconOrder, so entries
     * added before startAnim are lost.
     */
    public void addIconOrder(ItemIcon icon, int order) {
        this.iconOrder.put(icon, order);
    }

    /**
     * Draws the oldDrawableCache entry for the icon, scaled by rate from 60% at 0 to full size at
     * 1 and drawn at opacity alpha, plus the notification badge scaled the same way, then updates
     * the title; does nothing if the icon has no cached drawable.
     */
    public void drawOldIcon(ItemIcon icon, Canvas canvas, float rate, float alpha) {
        Drawable newDrawable = oldDrawableCache.get(icon);
        if (newDrawable == null) {
            return;
        }
        // Icons outside the hotseat container (-101) take the display-style scale; hotseat icons
        // keep 1.0 and instead divide the badge size by the hotseat item scale.
        float drawableScale = 1.0f;
        float hotseatScale = 1.0f;
        // -101 为 hotseat 容器
        if (icon.getItemContainer() != -101L) {
            // 计算icon resize比例
            drawableScale = LayoutMetrics.scaleFor(LauncherEnvironmentManager.getInstance().getDisplayStyle());
        } else {
            // 获取hotseat缩放比例。
            Hotseat hotseat = Launcher.getInstance().getHotseat();
            if (hotseat.getContent() != null) {
                hotseatScale = hotseat.getContent().getItemScale();
                hotseat.getContent().getItemFolderScale();
            }
        }
        int paddingLeft = icon.getScrollX();
        int paddingTop = icon.getScrollY();
        // Final size of the scaled drawable, used both to centre it and to derive the badge scale.
        float iconFinalWidth = drawableScale * newDrawable.getIntrinsicWidth();
        float iconFinalHeight = drawableScale * newDrawable.getIntrinsicHeight();
        // The alpha fraction 0..1 becomes a 0..255 paint alpha, e.g. 0.5 gives 127 after
        // truncation.
        int alphaInt = (int) (alpha * 255);
        Rect bounds = new Rect();
        // The rectangle grows symmetrically from 20%..80% of the final size at rate 0 to 0..100%
        // at rate 1; with a 100 px icon and rate 0.5 the bounds are 10..90.
        bounds.left = (int) (iconFinalWidth * 0.2 * (1 - rate));
        bounds.top = (int) (iconFinalHeight * 0.2 * (1 - rate));
        bounds.right = (int) (iconFinalWidth * 0.8 + iconFinalWidth * 0.2 * rate);
        bounds.bottom = (int) (iconFinalHeight * 0.8 + iconFinalHeight * 0.2 * rate);

        canvas.save();
        int translateY = 0;
        // The upward shift applies only when style animation is on, the current icon size is 0,
        // the target size is nonzero and the animation is not skipped; every other case keeps
        // translateY at 0.
        if (isUseStyleAnim()) {
            if (PelsaLiaManager.getInstance().getIconSize() != 0 && styleInfo.getIconSize() == 0) {
                translateY = 0;
            } else if (PelsaLiaManager.getInstance().getIconSize() == 0 && styleInfo.getIconSize() != 0 && !isSkipAnim) {
                // 图标向上偏移一个格子间距
                translateY -= app.launcher.screen.LayoutMetrics
                        .getCellGap(PelsaLiaManager.getInstance().getIconSize(),
                                styleInfo.getIconSize());
            }
        }
        // Centres the drawable horizontally in the view and offsets it by the view's scroll, so
        // drawing follows the icon's content when it is scrolled.
        canvas.translate((icon.getWidth() - iconFinalWidth) / 2 + paddingLeft, paddingTop + translateY);

        newDrawable.setAlpha(alphaInt);
        newDrawable.setBounds(bounds);
        newDrawable.draw(canvas);

        ItemIcon.BadgeDrawer mBadgeDrawer = icon.getNotificationBadgeIcon();
        if (mBadgeDrawer != null && mBadgeDrawer.getNotificationNum() > 0) {
            Drawable badge = mBadgeDrawer.getBadgeDrawable();
            // Ratio of the current bounds to the full size, so the badge shrinks and grows with
            // the icon: bounds 10..90 on a 100 px icon give 0.8.
            float scaleW = (float) (bounds.right - bounds.left) / (float) iconFinalWidth;
            float scaleH = (float) (bounds.bottom - bounds.top) / (float) iconFinalHeight;

            // Divided by hotseatScale, which stays 1.0 unless the icon sits in the hotseat and
            // that hotseat has content.
            float w = badge.getIntrinsicWidth() * drawableScale * scaleW / hotseatScale;
            float h = badge.getIntrinsicHeight() * drawableScale * scaleH / hotseatScale;

            // The badge offsets are laid out for the current count; x is measured from the
            // icon's right edge and y from its top.
            mBadgeDrawer.computeOffsets(mBadgeDrawer.getNotificationNum());
            int[] position = {mBadgeDrawer.getOffsetX(), mBadgeDrawer.getOffsetY()};
            // The badge's right edge is pulled in from the bounds' right edge by the scaled x
            // offset, and its top is moved down from the bounds' top by the scaled y offset; the
            // badge then extends w to the left and h downward.
            float x = bounds.right - position[0] * scaleW;
            float y = bounds.top + position[1] * scaleH;

            Rect b = new Rect();
            b.left = (int) (x - w);
            b.top = (int) y;
            b.right = (int) x;
            b.bottom = (int) (y + h);
            // The clip limits the badge paint to its rectangle; canvas.restore below undoes both
            // the clip and the translation.
            canvas.clipRect(b);
            badge.setAlpha(alphaInt);
            badge.setBounds(b);
            badge.draw(canvas);
        }
        canvas.restore();

        // The opacity fraction is passed as updateIconStyle's rate, so the title colour follows
        // this layer's fade-in.
        updateIconStyle(icon, true, alphaInt, alpha);
    }

    /**
     * Draws the drawableCache entry, shrinking from full size at rate 0 toward 60% at rate 1 and
     * fading out as alpha rises, with the badge scaled alike, then updates the title for this
     * layer; returns early when the icon has no cached drawable.
     */
    public void drawNewIcon(ItemIcon icon, Canvas canvas, float rate, float alpha) {
        Drawable drawable = drawableCache.get(icon);
        if (drawable == null) {
            return;
        }

        float drawableScale = 1.0f;
        if (icon.getItemContainer() != -101L) {
            drawableScale = LayoutMetrics.scaleFor(LauncherEnvironmentManager.getInstance().getDisplayStyle());
        }

        int paddingLeft = icon.getScrollX();
        int paddingTop = icon.getScrollY();
        float iconFinalWidth = drawableScale * drawable.getIntrinsicWidth();
        float iconFinalHeight = drawableScale * drawable.getIntrinsicHeight();
        // Inverted against drawOldIcon: alpha 0 is fully opaque, 0.25 gives 191 and 1 gives 0.
        int alphaInt = (int) (255 * (1 - alpha));
        Rect bounds = new Rect();
        // Left and top move in by 20% of the size times rate, and right and bottom by the same
        // amount: a 100 px icon gets bounds 10..90 at rate 0.5 and 20..80 at rate 1.
        bounds.left = (int) (iconFinalWidth * 0.4f * rate) / 2;
        bounds.top = (int) (iconFinalHeight * 0.4f * rate) / 2;
        bounds.right = (int) (iconFinalWidth * 0.8f + iconFinalWidth * 0.2f * (1 - rate));
        bounds.bottom = (int) (0.8f * iconFinalHeight + 0.2f * iconFinalHeight * (1 - rate));

        canvas.save();
        // No vertical shift here, unlike drawOldIcon, so this layer stays at the icon's resting
        // position.
        canvas.translate((icon.getWidth() - iconFinalWidth) / 2 + paddingLeft, paddingTop);

        drawable.setAlpha(alphaInt);
        drawable.setBounds(bounds);
        drawable.draw(canvas);
        ItemIcon.BadgeDrawer mBadgeDrawer = icon.getNotificationBadgeIcon();
        if (mBadgeDrawer != null && mBadgeDrawer.getNotificationNum() > 0) {
            Drawable badge = mBadgeDrawer.getBadgeDrawable();
            float scaleW = (float) (bounds.right - bounds.left) / (float) iconFinalWidth;
            float scaleH = (float) (bounds.bottom - bounds.top) / (float) iconFinalHeight;

            // No hotseat division here, so a hotseat badge uses only the drawable and bounds
            // scales.
            float w = badge.getIntrinsicWidth() * drawableScale * scaleW;
            float h = badge.getIntrinsicHeight() * drawableScale * scaleH;

            // The badge offsets are laid out for the current count; x is measured from the
            // icon's right edge and y from its top.
            mBadgeDrawer.computeOffsets(mBadgeDrawer.getNotificationNum());
            int[] position = {mBadgeDrawer.getOffsetX(), mBadgeDrawer.getOffsetY()};
            float x = bounds.right - position[0] * scaleW;
            float y = bounds.top + position[1] * scaleH;

            Rect b = new Rect();
            b.left = (int) (x - w);
            b.top = (int) y;
            b.right = (int) x;
            b.bottom = (int) (y + h);
            canvas.clipRect(b);
            badge.setAlpha(alphaInt);
            badge.setBounds(b);
            badge.draw(canvas);
        }
        canvas.restore();

        // Passes the paint alpha as alpha and the out-phase alpha fraction as rate.
        updateIconStyle(icon, false, alphaInt, alpha);
    }

    /**
     * Animates the title on each frame: drawOldIcon calls it with drawOldIcon true, drawNewIcon
     * with false. The branch depends on the style's previous and new title visibility (0 or 1) and
     * on whether titles are shown now; with a null styleInfo only the colour lookup runs.
     */
    public final void updateIconStyle(ItemIcon icon, boolean drawOldIcon, int alpha, float rate) {
        if (icon == null) {
            return;
        }

        final int textColor = LauncherUtilities.getTitleColor(
                icon.getInfo(), wallpaperFlag, wallpaperColorInfo, icon.getTitleBgStyle());
        // Top byte of the ARGB title colour, taken with a signed shift; it scales the alpha of the
        // shadow colour below.
        int startAlpha = textColor >> 24;
        // In the growing layer, the icon is re-measured to the target size on every call while
        // style animation is on.
        if (drawOldIcon) {
            if (isUseStyleAnim()) {
                if (styleInfo != null) {
                    // 调整桌面icon size
                    icon.measureIconSize(styleInfo.getIconSize());
                }
            }
            // The first branch covers a title turning visible or titles shown anyway; the second
            // covers a title turning hidden.
            if (styleInfo != null) {
                if ((styleInfo.getLastTitleShow() == 0 && styleInfo.getTitleShow() == 1)
                        || LauncherEnvironmentManager.getInstance().isShowTitle()) {
                    // 图标字体颜色 0->255
                    int alphaTextColor = (Math.min(255, Math.max(0, (int) (rate * startAlpha))) << 24)
                            + (textColor & 0x00FFFFFF);
                    icon.setTextColorIconSaizeAnim(icon.getTextColors().withAlpha(alpha));
                    // The show duration covers the second phase minus two frames: with 43 frames,
                    // 15 out frames and 16 ms frames it is 416 ms.
                    icon.startTitleShowAnim((totalFrames - outFrames - 2) * singleFrameMs);
                    // The shadow uses the title colour with its alpha scaled by rate and clamped
                    // to 0..255: a top byte of 0x60 at rate 0.5 gives a shadow alpha of 48.
                    LauncherUtilities.setTitleShadow(
                            icon.getInfo(), wallpaperFlag,
                            wallpaperColorInfo, icon.getTitleBgStyle(),
                            alphaTextColor);
                } else if (styleInfo.getLastTitleShow() == 1 && styleInfo.getTitleShow() == 0) {
                    // The title refresh is requested once, when the fade passes through the
                    // 0.2..0.6 window.
                    if ((rate >= 0.2f) && (rate <= 0.6f)) {
                        if (!colorChanged) {
                            colorChanged = true;
                            pendingRefresh = true;
                        }
                    }
                    if (pendingRefresh) {
                        pendingRefresh = false;
                        icon.refreshTitle();
                    }
                    // The hide duration spans the out phase less one frame, e.g. 14 × 16 = 224 ms
                    // with 15 out frames.
                    icon.startTitleHideAnim((outFrames - 1) * singleFrameMs);
                    // A zero radius and a transparent colour remove the title shadow while the
                    // title hides.
                    icon.setShadowLayer(
                            0, 0, 0,
                            LauncherApplication.getInstance().getResources()
                                    .getColor(R.color.transparent));
                }
            }
        } else {
            // In the shrinking layer the conditions are mirrored against the other branch, and
            // alpha is again the 0..255 paint alpha.
            if (styleInfo != null) {
                if ((styleInfo.getLastTitleShow() == 1 && styleInfo.getTitleShow() == 0)
                        || LauncherEnvironmentManager.getInstance().isShowTitle()) {
                    icon.setTextColorIconSaizeAnim(icon.getTextColors().withAlpha(alpha));
                    // Uses the same show duration as the growing layer, so both title animations
                    // end together.
                    icon.startTitleShowAnim((totalFrames - outFrames - 2) * singleFrameMs);
                } else if (styleInfo.getLastTitleShow() == 0 && styleInfo.getTitleShow() == 1) {
                    // 图标字体颜色0->255
                    icon.setTextColorIconSaizeAnim(icon.getTextColors().withAlpha((int) (255 * rate)));
                    // Here rate is the out-phase alpha, so the title alpha rises from 0 to 255 as
                    // this layer fades, e.g. rate 0.4 gives 102.
                    icon.startTitleHideAnim((outFrames - 1) * singleFrameMs);
                }
            }
        }
    }

    public boolean isUseStyleAnim() {
        return useStyleAnim;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Called from an icon's draw pass on every frame. It reads this frame's values at the current
     * counter, then reloads the counter from iconOrder. It then either draws both layers and
     * invalidates the icon to get another pass, or finishes the whole animation once the counter
     * reaches totalFrames or the animated screen changed while paging.
     */
    public void onDraw(ItemIcon itemIcon, Canvas canvas) {
        float scale = 1.0f, alpha = 1.0f;
        float rateNewScale = 1.0f, rateNewAlpha = 0.0f;
        if (itemIcon == null) {
            Logger.d(TAG, "onDraw itemIcon is null, so return");
            return;
        }

        // Calls that arrive after the finish land here, because the finishing path sets stopped.
        if (stopped) {
            Logger.d(TAG, itemIcon.getTitle() + " mStopAnim is true, so return");
            return;
        }
        // Read before this frame's badge work, so each start call runs only while its flag is
        // still clear.
        boolean drawBefore = itemIcon.isFlagged();
        boolean drawAfter = itemIcon.isShowNotificationBadgeAnimStart();

        // Out phase: only the outgoing tables move, while the incoming layer stays at full size
        // with zero opacity.
        if (currentFrame < outFrames) {
            // Clamps to the last entry when the table is shorter than the phase.
            scale = currentFrame < outScaleProgress.length ? outScaleProgress[currentFrame]
                    : outScaleProgress[outScaleProgress.length - 1];
            alpha = currentFrame < outAlphaProgress.length ? outAlphaProgress[currentFrame]
                    : outAlphaProgress[outAlphaProgress.length - 1];

            if (itemIcon.getNotificationBadgeIcon() != null
                    && itemIcon.getNotificationBadgeIcon().getNotificationNum() > 0) {
                // The hide animation starts when the badge has a count and isFlagged() is false,
                // and the hide flag is set at the same time.
                if (!drawBefore) {
                    itemIcon.setHideNotificationBadgeIconAnimStart(true);
                    int time = (outFrames - 1) * singleFrameMs;
                    itemIcon.startHideNotificationBadgeIconAnim(time);
                }
            }
        } else {
            // In phase: the outgoing tables are still read, clamped at their last entry, so the
            // shrinking layer holds its end state.
            scale = currentFrame < outScaleProgress.length ? outScaleProgress[currentFrame]
                    : outScaleProgress[outScaleProgress.length - 1];
            alpha = currentFrame < outAlphaProgress.length ? outAlphaProgress[currentFrame]
                    : outAlphaProgress[outAlphaProgress.length - 1];

            // The incoming index starts at 1 on the first in-phase frame: with outFrames 15, frame
            // 15 reads entry 1 and frame 20 reads entry 6.
            int newIndex = currentFrame - outFrames + 1;
            rateNewAlpha = newIndex < inAlphaProgress.length ? inAlphaProgress[newIndex]
                    : inAlphaProgress[inAlphaProgress.length - 1];
            rateNewScale = newIndex < inScaleProgress.length ? inScaleProgress[newIndex]
                    : inScaleProgress[inScaleProgress.length - 1];

            if (itemIcon.getNotificationBadgeIcon() != null
                    && itemIcon.getNotificationBadgeIcon().getNotificationNum() > 0) {
                // The show animation starts once, guarded by its own flag, and lasts the in phase
                // minus two frames.
                if (!drawAfter) {
                    itemIcon.setShowNotificationBadgeIconAnimStart(true);
                    int time = (totalFrames - outFrames - 2) * singleFrameMs;
                    itemIcon.startShowNotificationBadgeIconAnim(time);
                }
            }
        }

        // The counter comes from the icon with the smallest animation id, so every icon sharing
        // this animation draws the same frame; iconOrder must not be empty, since firstKey throws
        // on an empty TreeMap.
        currentFrame = iconOrder.firstKey().getIconStyleChangeAnimId();
        // When the tables were built for 8 ms frames but the display now reports 16 ms, the
        // counter steps one extra entry per frame, capped at totalFrames.
        if (singleFrameMs == 8
                && DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance()) == 16) {
            // 帧时长由8ms变为16ms时，多前进一帧
            currentFrame = Math.min(++currentFrame, totalFrames);
        }

        boolean screenChange = false;
        // The screen check only runs while the workspace is paging; the task reports the screen
        // the animation should now be on.
        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null
                && Launcher.getInstance().getWorkspace().isPageMoving()) {
            // 动画所在屏变化时结束动画
            long currentAnimScreen = task.getCurrentAnimScreen(
                    "IconStyleChangeAnim onDraw " + itemIcon.getTitle());
            if (animScreenId != currentAnimScreen) {
                Logger.d(TAG, "mCurrentAnimScreen " + animScreenId + ",currentAnimScreen:"
                        + currentAnimScreen);
                screenChange = true;
            }
        }

        // The counter is still below totalFrames and no screen change happened, so the animation
        // keeps going.
        if (currentFrame < totalFrames && !screenChange) {
            if (isUseStyleAnim()) {
                // Pre-draw preparation happens once, on frame 1, when style animation and pre-draw
                // are both enabled.
                if (currentFrame == 1 && LauncherEnvironmentManager.getInstance().isPreDrawEnabled()) {
                    itemIcon.onPrepareDraw();
                }
            }
            // Requests the next draw pass, which is what keeps the frames coming.
            itemIcon.invalidate();
            // drawNewIcon receives the out-phase values and drawOldIcon the in-phase values; the
            // second call paints on top.
            this.drawNewIcon(itemIcon, canvas, scale, alpha);
            this.drawOldIcon(itemIcon, canvas, rateNewScale, rateNewAlpha);
            return;
        }

        Logger.d(TAG, "IconStyleChangeAnim finish, task:" + task + ";"
                + task.widgetStyleChangeAnim);
        // A screen change also stops the task's widget animation if it is still running, so both
        // end together.
        if (screenChange && task.widgetStyleChangeAnim != null
                && !task.widgetStyleChangeAnim.isStopped()) {
            task.widgetStyleChangeAnim.stop();
        }

        // refreshIcons runs before stopped is set; it installs the final drawables and posts the
        // task's follow-up.
        refreshIcons();
        stopped = true;
        // Badge flags are reset for every icon in drawableCache, not only the one being drawn, and
        // each badge is restored.
        for (Map.Entry<ItemIcon, Drawable> entry : drawableCache.entrySet()) {
            ItemIcon icon = entry.getKey();
            icon.setHideNotificationBadgeIconAnimStart(false);
            icon.setShowNotificationBadgeIconAnimStart(false);
            icon.restoreNotificationBadge();
            Logger.log(TAG, "Anim finish reset notification: " + icon.getTitle());
        }

    }

    /**
     * Copies the three drawable maps into the caches and records the wallpaper colour state for
     * title colours. When drawableCombine has entries, it clears iconOrder and attaches this
     * animation to each icon with its state reset. All three maps must be non-null, because putAll
     * runs before the null check; an empty drawableCombine leaves stopped unchanged.
     */
    public void startAnim(ConcurrentHashMap<ItemIcon, Drawable> drawableCombine,
                          ConcurrentHashMap<ItemIcon, Drawable> oldDrawableCombine,
                          ConcurrentHashMap<ItemIcon, Drawable> newDrawableCombine) {
        // Title colour lookups during the animation use this wallpaper state, fixed at start.
        wallpaperFlag = LauncherWallpaperManager.getInstance().isLiveWallpaper();
        wallpaperColorInfo = LauncherWallpaperManager.getInstance().getTitleParam();
        // Entries are added to what the caches already hold, not swapped in.
        drawableCache.putAll(drawableCombine);
        oldDrawableCache.putAll(oldDrawableCombine);
        newDrawableCache.putAll(newDrawableCombine);
        if ( (drawableCombine != null) && (drawableCombine.size() > 0)) {
            stopped = false;
            // Cleared here, so addIconOrder must be called after startAnim and before the first
            // onDraw.
            iconOrder.clear();
            StringBuilder sb = new StringBuilder();
            Set<Map.Entry<ItemIcon, Drawable>> entrys = drawableCombine.entrySet();
            for (Map.Entry<ItemIcon, Drawable> entry : entrys) {
                ItemIcon itemIcon = entry.getKey();
                // Every animated icon's id starts at 0, the first frame onDraw would read.
                itemIcon.setIconStyleChangeAnimId(0);  // 需要动画的重置一下index
                itemIcon.setIconStyleChangeAnim(this);
                itemIcon.setHideNotificationBadgeIconAnimStart(false);
                itemIcon.setShowNotificationBadgeIconAnimStart(false);
                // 重置透明度
                itemIcon.setItemIconDrawableAlpha(0);
                // Items whose info has an activate flag of 1 get their title set again as the
                // activate text.
                if (itemIcon.getPresenter() != null && itemIcon.getPresenter().getInfo() != null
                        && itemIcon.getPresenter().getInfo().getActivateFlag() == 1) {
                    String title = itemIcon.getTitle();
                    itemIcon.setActivateText(title);
                }
                sb.append(", ").append(itemIcon.getTitle());
            }
            // Logs the titles of all icons the animation takes over.
            Logger.logBusiness(TAG, LauncherSpecialConstants.iconStyleBusiness,
                    "startAnim mNewDrawableCache update icon : " + sb.toString());
        }
    }

    // 按帧预计算各阶段的插值进度
    public void initAnimProgress(int scaleOldTime, int alphaOldTime, int alphaNewTime,
                                 int scaleNewTime, int totalTime, int upHalfTime) {
        // Reads the display's frame length; every duration below is divided by it and rounded to
        // whole frames.
        singleFrameMs = DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance());
        // For example, totalTime 688 ms and upHalfTime 240 ms at 16 ms frames give 43 and 15, the
        // default values; at 8 ms frames they give 86 and 30.
        totalFrames = Math.round(1.0f * totalTime / singleFrameMs);
        outFrames = Math.round(1.0f * upHalfTime / singleFrameMs);

        // Entry i is the eased value of i/n, so a table never reaches 1 on its own: 160 ms at 16
        // ms frames makes 10 entries, from f(0)=0 to f(0.9).
        int outScaleTotalFrames = Math.round(1.0f * scaleOldTime / singleFrameMs);
        outScaleProgress = new float[outScaleTotalFrames];
        for (int i = 0; i < outScaleTotalFrames; ++i) {
            float rate = interpolator.getInterpolation(1.0f * i / outScaleTotalFrames);
            outScaleProgress[i] = rate;
        }

        int outAlphaTotalFrames = Math.round(1.0f * alphaOldTime / singleFrameMs);
        outAlphaProgress = new float[outAlphaTotalFrames];
        for (int i = 0; i < outAlphaTotalFrames; ++i) {
            float rate = interpolator.getInterpolation(1.0f * i / outAlphaTotalFrames);
            outAlphaProgress[i] = rate;
        }

        int inAlphaTotalFrames = Math.round(1.0f * alphaNewTime / singleFrameMs);
        inAlphaProgress = new float[inAlphaTotalFrames];
        for (int i = 0; i < inAlphaTotalFrames; ++i) {
            float rate = interpolator.getInterpolation(1.0f * i / inAlphaTotalFrames);
            inAlphaProgress[i] = rate;
        }

        int inScaleTotalFrames = Math.round(1.0f * scaleNewTime / singleFrameMs);
        inScaleProgress = new float[inScaleTotalFrames];
        for (int i = 0; i < inScaleTotalFrames; ++i) {
            float rate = interpolator.getInterpolation(1.0f * i / inScaleTotalFrames);
            inScaleProgress[i] = rate;
        }
        // 设置最后一帧
        inAlphaProgress[inAlphaProgress.length - 1] = 1.0f;
        // Together with the alpha write above, only the incoming tables get an exact 1.0 last
        // entry, so the growing layer ends at full size and full opacity. Each duration must round
        // to at least one frame: an empty incoming table makes this write throw, and an empty
        // outgoing one breaks onDraw's clamp.
        inScaleProgress[inScaleProgress.length - 1] = 1.0f;

        Logger.d(TAG, "initAnimProgress " + totalFrames + "; " + outFrames + "; "
                + outScaleProgress.length + "; " + outAlphaProgress.length + "; "
                + inAlphaProgress.length + "; " + inScaleProgress.length);
    }

    /**
     * Installs each final drawable from newDrawableCache and restores full drawable and title
     * alpha, rebuilding folder bitmaps for the target style. It then refreshes folder previews,
     * clears the cache, ends the style-changing state and posts the task's follow-up update.
     */
    public void refreshIcons() {
        // Marks the frame counter as finished.
        currentFrame = totalFrames;
        List<FolderIcon> folderIcons = new ArrayList<>();
        // Target style values come from styleInfo when it is present, otherwise from the current
        // theme and environment; the background style always comes from the theme.
        int iconStyleId = styleInfo != null ? styleInfo.getIconStyle() : ThemeUtils.getIconStyleId();
        int iconStyleSize = styleInfo != null ? styleInfo.getIconSize() : ThemeUtils.getIconSize();
        int iconBackgroundStyle = ThemeUtils.getIconBackgroundStyle();
        boolean isShowTitle = styleInfo != null ? (styleInfo.getTitleShow() == 1)
                : LauncherEnvironmentManager.getInstance().isShowTitle();
        if ((newDrawableCache != null) && (newDrawableCache.size() > 0)) {
            Set<Map.Entry<ItemIcon, Drawable>> entrys = newDrawableCache.entrySet();
            for (Map.Entry<ItemIcon, Drawable> entry : entrys) {
                ItemIcon itemIcon = entry.getKey();
                Drawable drawable = entry.getValue();
                String title = "NULL";
                if (itemIcon != null) {
                    title = itemIcon.getTitle();
                }
                Logger.logBusiness(TAG, LauncherSpecialConstants.iconStyleBusiness,
                        "mNewDrawableCache update icon :" + title);
                if ( (itemIcon != null)) {
                    // Undoes the zero alpha set in startAnim.
                    itemIcon.setItemIconDrawableAlpha(0xFF);
                    if (itemIcon.getTextColors() != null) {
                        itemIcon.setTextColor(itemIcon.getTextColors().withAlpha(0xFF));
                        itemIcon.refreshTitle();
                    }
                    if ((itemIcon.getPresenter() != null) && (itemIcon.getPresenter().getInfo() != null)) {
                        // Item type 10 ignores the cached drawable and gets a folder bitmap built
                        // for the target size, style, background and title setting.
                        if (itemIcon.getItemType() == 10) {
                            Context context = LauncherApplication.getInstance();
                            CopyableBitmapDrawable folderDrawable = new CopyableBitmapDrawable(
                                    context.getResources(), IconFactory.createFolderBitmapSized(
                                            itemIcon.getPresenter().getInfo(),
                                            iconStyleSize,
                                            iconStyleId, iconBackgroundStyle, isShowTitle));
                            itemIcon.setIconDrawable(folderDrawable, iconStyleSize, iconStyleId,
                                    iconBackgroundStyle, isShowTitle);
                        } else if ((itemIcon.getPresenter() != null)
                                && (itemIcon.getPresenter().getInfo() != null)
                                && ((itemIcon.getPresenter().getInfo().getType() == 40)
                                || (itemIcon.getPresenter().getInfo().getType() == 41))) {
                            // Info types 40 and 41, like dynamic icons, take the cached drawable
                            // with no title work in between.
                            itemIcon.setIconDrawable(drawable, null);
                        } else if (DynamicIconBase.isDynamicIcon(itemIcon.getComponentName())) {
                            itemIcon.setIconDrawable(drawable, null);
                        } else {
                            // When titles are shown and the icon is outside the hotseat, the title
                            // background is refreshed; otherwise only the title is refreshed.
                            if (itemIcon.getPresenter().getInfo().getContainer() != -101L
                                    && LauncherEnvironmentManager.getInstance().isShowTitle()) {
                                itemIcon.refreshTitleBackground();
                            } else {
                                itemIcon.refreshTitle();
                            }
                            itemIcon.setIconDrawable(drawable, null);
                        }
                        // With titles hidden, the title is refreshed again after the drawable
                        // change, whichever branch ran.
                        if (!LauncherEnvironmentManager.getInstance().isShowTitle()) {
                            itemIcon.refreshTitle();
                        }
                    } else {
                        // Icons without presenter info just take the cached drawable.
                        itemIcon.setIconDrawable(drawable, null);
                    }
                    // Folder icons are collected and refreshed after all drawables are set, so
                    // each folder's preview is rebuilt once.
                    if (itemIcon instanceof FolderIcon) {
                        folderIcons.add((FolderIcon) itemIcon);
                    }
                }
            }

            if (folderIcons.size() > 0) {
                for (FolderIcon folderIcon : folderIcons) {
                    folderIcon.refreshPreviewWithPage(isUseStyleAnim(),
                            iconStyleSize, iconStyleId, iconBackgroundStyle, isShowTitle);
                    folderIcon.refreshTitle();
                }
            }
        }
        // Because the cache is cleared here, a repeated refreshIcons call installs nothing
        // further.
        newDrawableCache.clear();
        // Ends the global style-changing state before the follow-up runs.
        PelsaLiaManager.getInstance().setStyleChanging(false);
        // The follow-up is posted to the updater's handler, so it runs later from that queue
        // rather than within this call.
        DesktopIconUpdater.getHandler().post(new Runnable() {
            @Override
            public void run() {
                getTask(IconStyleChangeAnim.this).updateOthers("IconStyleRefresh");
            }
        });
    }

    /**
     * Static accessor for an animation's task, used by the posted follow-up.
     */
    public static IconStyleChangeTask getTask(IconStyleChangeAnim anim) {
        return anim.task;
    }

    private static final String TAG = "IconStyleChangeAnim";

}
