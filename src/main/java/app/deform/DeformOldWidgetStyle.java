/*
 * Animates a widget or activity view from an old icon-style bitmap to a new one by scaling and
 * cross-fading two bitmap drawables, one frame per drawFrame call. Callers first supply the old
 * bitmap through setWidgetView or setActivityViewParent, which park the animation as stopped.
 * reset then arms it and snapshots the wallpaper title parameters, and setNewDrawable or
 * setNewDrawableForContainer supply the new bitmap once. Each frame reads progress values from the
 * xProgress/yProgress tables for the old drawable and leftProgress/rightProgress for the new one,
 * draws both, invalidates the view and updates the title alpha. hostViewMode and newProject
 * together choose which view is invalidated and how the canvas is translated.
 */
package app.deform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.launcher.layout.LayoutMetrics;
import app.theme.ThemeUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherUtilities;
import app.widget.WidgetScaleManager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.bubblet.LauncherActivityViewParent;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.IconStyleInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.iconprocess.FancyDrawableManager;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;
import com.vivo.imageprocess.ImageProcessEngine;

import log2.Logger;

public class DeformOldWidgetStyle extends AbstractDeformIonStyle {
    private static final String TAG = "Launcher.DeformOldWidgetStyle";
    /**
     * Set on the first frame (animState 0) and read only to log how long the new bitmap took to
     * arrive.
     */
    public long startTime = -1L;
    public Drawable oldDrawable;
    public Drawable newDrawable;
    /**
     * Used only as canvas translations when hostViewMode is true and newProject is false.
     */
    public Rect oldIconRect;
    public Rect newIconRect;

    /**
     * Passed as the reverse argument of getTranslateOffset, where it matters only for the new icon
     * of a non-movable widget.
     */
    public boolean reverseFlag;
    public boolean pendingFlag;
    /**
     * Snapshot of the live-wallpaper state taken in reset, used to pick the title colour and
     * shadow for the whole animation.
     */
    public boolean wallpaperFlag;
    public boolean showTitle;
    public LauncherAppWidgetView widgetView;
    public LauncherAppWidgetHostView hostView;
    public LauncherActivityViewParent activityViewParent;
    /**
     * Title colour parameters captured in reset alongside wallpaperFlag, so every frame uses the
     * same values.
     */
    public ImageProcessEngine.CalLauncherTitleOutParam titleOutParam;

    public LauncherActivityViewContainer containerView;
    public int containerIndex;
    /**
     * Screen id captured when the animation was created; each new-project frame compares it with
     * the current animating screen to detect a page change.
     */
    public long animScreen;

    public boolean fromSmallToLarge;
    public boolean newProject;
    public boolean hostViewMode;
    /**
     * Gates both the translate offsets in getTranslateOffset and the icon radius update in
     * refreshViews.
     */
    public boolean iconSizeUpdate;
    /**
     * True while no animation runs; reset() clears it and the last frame or a stop sets it.
     */
    public boolean stopAnim;

    /**
     * stopAnim starts true, so drawFrame draws nothing until reset is called after the bitmaps are
     * set.
     */
    public DeformOldWidgetStyle(boolean fromSmallToLarge, boolean hostViewMode,
                                boolean isNewProject, boolean iconSizeUpdate, IconStyleInfo info,
                                boolean reverseFlag, boolean showTitle, long animScreen) {
        this.titleOutParam = null;
        this.pendingFlag = false;
        this.wallpaperFlag = false;
        this.stopAnim = true;
        this.containerIndex = 0;
        this.fromSmallToLarge = fromSmallToLarge;
        this.newProject = isNewProject;
        this.hostViewMode = hostViewMode;
        this.iconSizeUpdate = iconSizeUpdate;
        this.itemInfo = info;
        this.reverseFlag = reverseFlag;
        this.showTitle = showTitle;
        this.animScreen = animScreen;
        Logger.d(TAG, "DeformOldWidgetStyle.mFromSmallToLarge " + this.fromSmallToLarge + ", "
                + "mIsNewProject " + this.newProject + " mIsHostView " + this.hostViewMode + " "
                + "iconSizeUpdate " + iconSizeUpdate);
    }

    /**
     * 更新各组件显示
     **/
    private void refreshViews() {
        // Runs on the launcher handler after the last frame. Each queued widget host view that
        // needs a refresh gets its background colour, layout, title alpha, title and content
        // refreshed. Each queued container is relaid out and its title style refreshed. Both
        // queues are then emptied so a later refresh does not repeat the work.
        if (widgetViews.size() > 0) {
            for (LauncherAppWidgetHostView hostView : widgetViews) {
                if (hostView != null && hostView.getLauncherAppWidgetView() != null
                        && hostView.getLauncherAppWidgetView().needsRefresh()) {
                    hostView.getLauncherAppWidgetView().getLeft();
                    hostView.getLauncherAppWidgetView().getRight();
                    hostView.getLauncherAppWidgetView().getTop();
                    hostView.getLauncherAppWidgetView().getBottom();
                    if (hostView.getLauncherAppWidgetView().isMaxColorBackground()) {
                        hostView.getLauncherAppWidgetView().setBackgroundColor(hostView.getLauncherAppWidgetView().getMaxColor());
                    }
                    hostView.getLauncherAppWidgetView().requestLayout();
                    // Uses the host view handed in with the new bitmap, not the loop variable, and
                    // only when the icon size changed.
                    if (this.iconSizeUpdate && this.hostView != null) {
                        this.hostView.updateIconRadius(ThemeUtils.getIconRadiusSetting(), this.hostView.getInfo());
                    }
                    // The title is made visible only when animations are disabled and the widget
                    // info reports its title as shown; in every other case its alpha is turned
                    // off.
                    if (LauncherEnvironmentManager.getInstance().isAnimDisabled() && hostView.getTag() instanceof LauncherAppWidgetInfo) {
                        hostView.setTitleAlpha(((LauncherAppWidgetInfo) hostView.getTag()).isTitleShown());
                    } else {
                        hostView.setTitleAlpha(false);
                    }
                    hostView.refreshTitleView();
                    hostView.refreshContentView();
                }
            }
            widgetViews.clear();
        }

        if (containerViews.size() > 0) {
            for (LauncherActivityViewContainer container : containerViews) {
                if (container != null && container.getLauncherActivityViewParent() != null) {
                    container.getLauncherActivityViewParent().requestLayout();
                    if (LauncherEnvironmentManager.getInstance().isAnimDisabled() && container.getPresenter() != null) {
                        ItemInfo2 info = container.getPresenter().getInfo();
                        if (info instanceof LauncherActivityViewInfo) {
                            LauncherActivityViewInfo activityViewInfo = (LauncherActivityViewInfo) info;
                            if (LauncherEnvironmentManager.getInstance().isAnimDisabled() && activityViewInfo != null) {
                                container.setTitleAlpha(activityViewInfo.isResizable());
                            } else {
                                container.setTitleAlpha(false);
                            }
                        } else {
                            container.setTitleAlpha(false);
                        }
                    } else {
                        container.setTitleAlpha(false);
                    }

                    container.refreshTitleStyle();
                }
            }
            containerViews.clear();
        }

        // For new-project animations this is where isStopped becomes true, so a caller polling
        // isStopped waits until the views have been refreshed.
        this.stopAnim = true;
    }

    /**
     * 计算iconStyle长图模板形态下各组件绘图偏移距离
     *
     * @param isNew      是否是新图标
     * @param reverse    是否从左滑到右
     * @param withWidget 是否是桌面可移动Widget
     **/
    private int getTranslateOffset(boolean isNew, boolean reverse, boolean withWidget) {
        // The base shift comes from DeformIconStyleManager and depends on whether titles are
        // shown. The result is plus or minus that shift, or 0.
        int offset = DeformIconStyleManager.getInstance()
                .computeTranslateXForLayout(Launcher.getInstance() != null && LauncherEnvironmentManager.getInstance().isShowTitle()); //双列时的偏移量
        int result = 0;
        // A non-zero result needs iconSizeUpdate and a change between style 0 and a non-zero
        // style. For example, for the new icon of a non-movable widget with reverse set, last
        // style 0 and new style 2 give -offset, unless the widget has a special layout while the
        // layout type is 1. For the new icon of a movable widget, only non-zero to 0 gives
        // +offset. For the old icon, only a movable widget going from 0 to non-zero gives +offset.
        // Every other case returns 0.
        if (isNew) { //新图标
            if (!withWidget) {
                if (reverse && this.iconSizeUpdate) {
                    if (this.itemInfo != null && this.itemInfo.getLastIconStyle() == 0 && this.itemInfo.getIconStyle() != 0) {
                        if (!this.widgetView.isSpecialLayout() || LayoutMetrics.currentLayoutType() != 1) {
                            result = -offset;
                        }
                    } else if (this.itemInfo != null && this.itemInfo.getLastIconStyle() != 0 && this.itemInfo.getIconStyle() == 0) {
                        if (!this.widgetView.isSpecialLayout() || LayoutMetrics.currentLayoutType() != 1) {
                            result = offset;
                        }
                    }
                }
            } else { //可移动Widget
                if (this.iconSizeUpdate) {
                    if (this.itemInfo != null && this.itemInfo.getLastIconStyle() != 0 && this.itemInfo.getIconStyle() == 0) {
                        result = offset;
                    }
                }
            }
        } else { //原图标
            if (withWidget) { //可移动widget
                if (this.iconSizeUpdate) {
                    if (this.itemInfo != null && this.itemInfo.getLastIconStyle() == 0 && this.itemInfo.getIconStyle() != 0) {
                        result = offset;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 绘制新图标
     *
     * @param canvas    画布
     * @param animInt   缩放动画进度
     * @param animFloat 透明度动画进度
     **/
    public void drawNewIcon(Canvas canvas, float animInt, float animFloat) {
        // The bounds grow from a centred 60% box to the full intrinsic size. With a width of 100,
        // animInt 0 gives left 20 and right 80, and animInt 1 gives 0 and 100. Alpha is animFloat
        // scaled to 0..255.
        if (this.newDrawable != null) {
            int intrinsicWidth = this.newDrawable.getIntrinsicWidth();
            int intrinsicHeight = this.newDrawable.getIntrinsicHeight();
            int alpha = (int) (animFloat * 255.0f);
            Rect rect = new Rect();
            rect.left = (int) (intrinsicWidth * 0.2d * (1.0f - animInt));
            rect.top = (int) (intrinsicHeight * 0.2d * (1.0f - animInt));
            rect.right = (int) ((intrinsicWidth * 0.8d) + (intrinsicWidth * 0.2d * animInt));
            rect.bottom = (int) ((intrinsicHeight * 0.8d) + (intrinsicHeight * 0.2d * animInt));
            // save and restore keep the translation from leaking into the old-icon draw or later
            // drawing on the same canvas.
            canvas.save();
            if (this.hostViewMode && !this.newProject) {
                canvas.translate(this.newIconRect.left, this.newIconRect.top);
            } else {
                if (!this.hostViewMode && this.newProject) {
                    canvas.translate(0.0f, getTranslateOffset(true, this.reverseFlag, true));
                } else {
                    if (this.hostViewMode && this.newProject) { //长大图到长小图
                        int offsetY = getTranslateOffset(true, this.reverseFlag, false);
                        // For fixed-size widgets the drawable is centred in the expected span
                        // size. For example, 300x200 expected with a 200x100 drawable translates
                        // by (50, 50), using integer division. Without that size, only the
                        // vertical offset applies.
                        if (this.widgetView.isFixedSize()) {
                            int[] expectWidgetSize = getWidgetPosition();
                            if (expectWidgetSize != null) {
                                canvas.translate((expectWidgetSize[0] - intrinsicWidth) / 2, (expectWidgetSize[1] - intrinsicHeight) / 2);
                            } else {
                                canvas.translate(0.0f, offsetY);
                            }
                        } else {
                            canvas.translate(0.0f, offsetY);
                        }
                    }
                }
            }
            this.newDrawable.setAlpha(alpha);
            this.newDrawable.setBounds(rect);
            this.newDrawable.draw(canvas);
            canvas.restore();
            // Title alpha follows the same fade progress as the icon.
            updateTitleAlpha(true, alpha, animFloat);

        }
    }

    /**
     * 绘制旧图标
     *
     * @param canvas      画布
     * @param oldAnimInt  缩放动画进度
     * @param oldAnimFloat 透明度动画进度
     **/
    public void drawOldIcon(Canvas canvas, float oldAnimInt, float oldAnimFloat) {
        // Mirror of drawNewIcon: the bounds shrink from the full size to a centred 60% box. With a
        // width of 100, oldAnimInt 0 gives (0, 100) and oldAnimInt 1 gives (20, 80). The alpha
        // falls from 255 to 0 as oldAnimFloat rises.
        if (this.oldDrawable != null) {
            int intrinsicWidth = this.oldDrawable.getIntrinsicWidth();
            int intrinsicHeight = this.oldDrawable.getIntrinsicHeight();
            int alpha = (int) ((1.0f - oldAnimFloat) * 255.0f);
            Rect rect = new Rect();
            rect.left = (int) (intrinsicWidth * 0.4f * oldAnimInt) / 2;
            rect.top = (int) (intrinsicHeight * 0.4f * oldAnimInt) / 2;
            rect.right = (int) ((intrinsicWidth * 0.2f * (1.0f - oldAnimInt)) + (intrinsicWidth * 0.8f));
            rect.bottom = (int) ((intrinsicHeight * 0.2f * (1.0f - oldAnimInt)) + (intrinsicHeight * 0.8f));
            canvas.save();
            this.oldDrawable.setAlpha(alpha);
            this.oldDrawable.setBounds(rect);
            // Uses the same three translation modes as drawNewIcon, but passes isNew false to
            // getTranslateOffset, so only a movable widget changing from style 0 to a non-zero
            // style shifts.
            if (this.hostViewMode && !this.newProject) {
                canvas.translate(this.oldIconRect.left, this.oldIconRect.top);
            } else
            if (!this.hostViewMode && this.newProject) {
                canvas.translate(0.0f, getTranslateOffset(false, this.reverseFlag, true));
            } else
            if (this.hostViewMode && this.newProject) { //长大图到长小图
                int offsetY = getTranslateOffset(false, this.reverseFlag, false);
                if (this.widgetView.isFixedSize()) {
                    int[] expectWidgetSize = getWidgetPosition();
                    if (expectWidgetSize != null) {
                        canvas.translate((expectWidgetSize[0] - intrinsicWidth) / 2, (expectWidgetSize[1] - intrinsicHeight) / 2);
                    } else {
                        canvas.translate(0.0f, offsetY);
                    }
                } else {
                    canvas.translate(0.0f, offsetY);
                }
            }
            this.oldDrawable.draw(canvas);
            updateTitleAlpha(false, alpha, oldAnimFloat);
            canvas.restore();
        }
    }

    /**
     * 获取Widget绘图位置
     **/
    public final int[] getWidgetPosition() {
        // Returns the expected widget size for the bound widget's span in the current orientation,
        // read as width then height by the draw methods. Returns null when there is no widget view
        // or no bound info, and the callers then fall back to a vertical offset.
        if (this.widgetView != null && this.widgetView.getBindWidgetInfo() != null) {
            int spanX = this.widgetView.getBindWidgetInfo().getSpanX();
            int spanY = this.widgetView.getBindWidgetInfo().getSpanY();
            return WidgetScaleManager.getInstance().getWidgetSize(spanX, spanY, LauncherEnvironmentManager.getInstance().isLandscape());
        }
        return null;
    }

    @Override
    public void reset() {
        // Arms the animation: frames start counting from 0 and the wallpaper title state is frozen
        // for this run.
        this.stopAnim = false;
        this.animState = 0;
        this.wallpaperFlag = LauncherWallpaperManager.getInstance().isLiveWallpaper();
        this.titleOutParam = LauncherWallpaperManager.getInstance().getTitleParam();
    }

    @Override
    public boolean isStopped() {
        return this.stopAnim;
    }

    @Override
    public void drawFrame(Canvas canvas) {
        // A new-project animation needs the view it will invalidate. Without it, the frame is
        // skipped and the counter does not advance.
        if (this.hostViewMode && this.newProject && this.widgetView == null) {
            Logger.d(TAG, "mLauncherAppWidgetView is null, so return");
            return;
        }
        if (!this.hostViewMode && this.newProject && this.activityViewParent == null) {
            Logger.d(TAG, "mLauncherActivityViewContainer is null, so return");
            return;
        }
        if (this.stopAnim) {
            Logger.d(TAG, "mStopAnim is true, so return");
            return;
        }
        // The first frame records startTime for the timing log in the setNewDrawable methods.
        if (this.animState == 0) {
            this.startTime = System.currentTimeMillis();
        }
        Logger.d(TAG, "animState " + this.animState + ";mNewIconDrawable is null  " + (this.newDrawable == null));
        float oldAnimInt = 0.0f;
        float oldAnimFloat = 0.0f;
        float animInt = 1.0f;
        float animFloat = 0.0f;
        // Before frameCountB only the old icon moves. The new icon is drawn at full size with
        // alpha 0, so it is invisible. From frameCountB on, the new icon's index starts at 1; with
        // frameCountB 10, state 10 reads entry 1. Every table index is clamped to the table's last
        // entry.
        if (this.animState < frameCountB) {
            oldAnimInt = xProgress[this.animState < xProgress.length ? this.animState : xProgress.length - 1];
            oldAnimFloat = yProgress[this.animState < yProgress.length ? this.animState : yProgress.length - 1];
        } else {
            oldAnimInt = xProgress[this.animState < xProgress.length ? this.animState : xProgress.length - 1];
            oldAnimFloat = yProgress[this.animState < yProgress.length ? this.animState : yProgress.length - 1];
            int newAnimId = (this.animState - frameCountB) + 1;
            animInt = leftProgress[newAnimId < leftProgress.length ? newAnimId : leftProgress.length - 1];
            animFloat = rightProgress[newAnimId < rightProgress.length ? newAnimId : rightProgress.length - 1];
        }
        drawOldIcon(canvas, oldAnimInt, oldAnimFloat);
        drawNewIcon(canvas, animInt, animFloat);
        this.animState++;
        String title = "";
        if (this.hostViewMode && this.newProject) {
            // invalidate() runs before the null check on the next line, so that check never guards
            // it. The same pattern repeats in the activity-view branch below.
            this.widgetView.invalidate();
            if (this.widgetView != null && this.widgetView.getBindWidgetInfo() != null) {
                title = this.widgetView.getBindWidgetInfo().getTitle().toString();
            }
        } else if (this.hostViewMode && !this.newProject) {
            if (this.hostView != null) {
                this.hostView.invalidate();
                title = this.hostView.getTitle();
            }
        } else if (!this.hostViewMode && this.newProject) {
            this.activityViewParent.invalidate();
            if (this.activityViewParent != null && this.activityViewParent.getActivityView() != null && this.activityViewParent.getActivityView().getInfo() != null) {
                title = (String) this.activityViewParent.getActivityView().getInfo().getTitle();
            }
        }

        // If the page changed mid-animation, the counter jumps to frameCountA, both icons are
        // drawn at their end state and the refresh is posted at once.
        if (this.newProject) {
            long currentAnimScreen = FancyDrawableManager.getInstance().getCurrentAnimScreenId("DeformOldWidgetStyle " + title);
            if (this.animScreen != currentAnimScreen) { // 判断开始时页号和结束时页号是否发生变化
                Logger.d(TAG, "DeformOldWidgetStyle. mCurrentAnimScreen " + this.animScreen + "," +
                        "currentAnimScreenAfter:" + currentAnimScreen);
                this.animState = frameCountA; //切换页号后直接跳到最后一帧并绘制
                drawOldIcon(canvas, xProgress[xProgress.length - 1], yProgress[yProgress.length - 1]);
                drawNewIcon(canvas,
                        leftProgress[leftProgress.length -
                                1], rightProgress[rightProgress.length - 1]);
                scheduleUpdate();
            } else if (this.animState == frameCountA - 1) { //在动画最后一帧延后1ms执行
                this.animState = frameCountA;
                scheduleUpdate();
            }
        } else if (this.animState == frameCountA) {
            this.stopAnim = true;
        }
    }

    public final void scheduleUpdate() {
        // The 1 ms delay runs refreshViews as a separate handler message, after the current draw.
        // It assumes Launcher.getInstance() returns a live launcher.
        Launcher.getInstance().getHandler().postDelayed(this::refreshViews, 1);
    }

    /**
     * 设置新图标
     **/
    @Override
    public void setNewDrawable(Bitmap newBitmap, LauncherAppWidgetHostView widgetHostView) {
        // Only the first successful bitmap is kept. A null bitmap leaves newDrawable null, so a
        // later call can still supply one, but each such call replaces hostView. Uses widgetView's
        // resources, so setWidgetView must come first.
        if (this.newDrawable == null) {
            Logger.d(TAG, "setNewDrawable cost " + (System.currentTimeMillis() - startTime) + "; " + animState);
            if (newBitmap != null) {
                this.newDrawable = new CopyableBitmapDrawable(widgetView.getResources(), newBitmap);
            }
            this.hostView = widgetHostView;
        }
    }

    public void setNewDrawableForContainer(Bitmap newBitmap, LauncherActivityViewContainer containerView, int index) {
        // Same rule as setNewDrawable, for activity view containers. Needs activityViewParent, so
        // setActivityViewParent must come first.
        if (this.newDrawable == null) {
            Logger.d(TAG, "setNewDrawable cost " + (System.currentTimeMillis() - startTime) + "; " + animState);
            if (newBitmap != null) {
                this.newDrawable = new CopyableBitmapDrawable(this.activityViewParent.getResources(), newBitmap);
            }
            this.containerView = containerView;
            this.containerIndex = index;
        }
    }

    /**
     * 设置旧图标内容
     **/
    public void setActivityViewParent(LauncherActivityViewParent activityViewParent, Bitmap oldBitmap) {
        // Both arguments are required; otherwise the call only logs and leaves the state
        // unchanged.
        if (activityViewParent == null || oldBitmap == null) {
            Logger.d(TAG, "setWidgetHostView widgetHostView is null or  old bitmap is null");
            return;
        }
        this.activityViewParent = activityViewParent;
        this.oldDrawable = new CopyableBitmapDrawable(activityViewParent.getResources(), oldBitmap);
        // Leaves the animation stopped at frame 0, so reset must follow before drawFrame draws
        // anything.
        this.stopAnim = true;
        this.animState = 0;
    }

    /**
     * 设置旧Widget内容
     **/
    public void setWidgetView(LauncherAppWidgetView widgetView, Bitmap oldBitmap) {
        // Same contract as setActivityViewParent, for app widget views.
        if (widgetView == null || oldBitmap == null) {
            Logger.d(TAG, "setWidgetHostView widgetHostView is null or  old bitmap is null");
            return;
        }
        this.widgetView = widgetView;
        this.oldDrawable = new CopyableBitmapDrawable(widgetView.getResources(), oldBitmap);
        this.stopAnim = true;
        this.animState = 0;
    }

    /**
     * 更新title图标透明度
     **/
    public void updateTitleAlpha(boolean isNewIcon, int intValue, float floatValue) {
        // For the new icon, the title fades in with the progress when its show flag goes from 0 to
        // 1 or animations are disabled, and fades out when the flag goes from 1 to 0. For the old
        // icon, the directions are swapped. A title whose flag does not change is made visible,
        // and its alpha is left as it is.
        if (this.itemInfo != null) {
            if (isNewIcon) {
                if (this.hostViewMode && this.hostView != null && this.showTitle) {
                    int color = LauncherUtilities.getTitleColor(this.hostView.getInfo(), this.wallpaperFlag, this.titleOutParam, this.hostView.getTitleBgStyle());
                    // The top byte of the ARGB colour is the title's alpha. With colour 0x80FFFFFF
                    // and progress 0.5, the shadow alpha is 128 × 0.5 = 64. It is clamped to
                    // 0..255 and combined with the RGB of the shadow colour resource.
                    int titleAlpha = color >>> 24;
                    this.hostView.getTitleView().setVisibility(View.VISIBLE);
                    if ((this.itemInfo.getLastTitleShow() == 0 && this.itemInfo.getTitleShow() == 1) || LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                        this.hostView.getTitleView().setAlpha(floatValue);
                        LauncherUtilities.setTitleShadow(this.hostView.getInfo(), this.wallpaperFlag, this.titleOutParam, this.hostView.getTitleBgStyle(), Math.min(255, Math.max(0, (int) (floatValue * titleAlpha))) << 24 | (LauncherApplication.getInstance().getResources().getColor(R.color.color_000000_1_14) & 0x00FFFFFF));
                    } else if (this.itemInfo.getLastTitleShow() == 1 && this.itemInfo.getTitleShow() == 0) {
                        this.hostView.getTitleView().setAlpha(1.0f - floatValue);
                        this.hostView.setTitleShadowLayer(0.0f, 0.0f, 0.0f, LauncherApplication.getInstance().getResources().getColor(R.color.color_000000_1_5));
                    }
                } else if (!this.hostViewMode && this.containerView != null && this.showTitle) {
                    this.containerView.getTitleView().setVisibility(View.VISIBLE);
                    if ((this.itemInfo.getLastTitleShow() == 0 && this.itemInfo.getTitleShow() == 1) || LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                        this.containerView.getTitleView().setAlpha(floatValue);
                    } else if (this.itemInfo.getLastTitleShow() == 1 && this.itemInfo.getTitleShow() == 0) {
                        this.containerView.getTitleView().setAlpha(1.0f - floatValue);
                    }
                }
            } else {
                if (this.hostViewMode && this.hostView != null && this.showTitle) {
                    this.hostView.getTitleView().setVisibility(View.VISIBLE);
                    if ((this.itemInfo.getLastTitleShow() == 1 && this.itemInfo.getTitleShow() == 0) || LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                        this.hostView.getTitleView().setAlpha(1.0f - floatValue);
                    } else if (this.itemInfo.getLastTitleShow() == 0 && this.itemInfo.getTitleShow() == 1) {
                        this.hostView.getTitleView().setAlpha(floatValue);
                    }
                } else if (!hostViewMode && this.containerView != null && this.showTitle) {
                    this.containerView.getTitleView().setVisibility(View.VISIBLE);
                    if ((this.itemInfo.getLastTitleShow() == 1 && this.itemInfo.getTitleShow() == 0) || LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                        this.containerView.getTitleView().setAlpha(1.0f - floatValue);
                    } else if (this.itemInfo.getLastTitleShow() == 0 && this.itemInfo.getTitleShow() == 1) {
                        this.containerView.getTitleView().setAlpha(floatValue);
                    }
                }
            }
        }
    }
}
