/*
 * Hosts one app widget inside the launcher and fits its remote content into the launcher's grid.
 * On measure it can force an exact size built from the span counts and a standard cell dimension.
 * On layout it either applies padding from resources or computes a uniform scale, a clip on the
 * shorter axis, a vertical offset and a rounded outline. Each layout pass stores that geometry in
 * fields and in WidgetViewInfo lists keyed by item id, and sends it as a Bundle to the animated
 * child views gathered after each RemoteViews update. For older widgets whose content does not
 * fill the host, it snapshots the content, finds the most frequent border colour on a background
 * thread, and applies that colour as the background on the UI thread.
 */
package com.evmerel.fenvatec.ui.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.bubblet.ClipOutlineProvider;
import com.evmerel.fenvatec.data.info.AllWidgetInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.data.info.WidgetViewInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.iconProcess.VSFancyDrawableManager;
import com.evmerel.fenvatec.ui.deformer.DeformerManager;
import com.evmerel.fenvatec.ui.deformer.IconStyleAnimator;
import com.evmerel.fenvatec.ui.folder.VSFolderPagedView;
import com.evmerel.fenvatec.ui.layoutswitch.LayoutSwitchHelper;
import com.evmerel.fenvatec.ui.mvp.PresenterView;
import com.evmerel.fenvatec.ui.mvp.widget.WidgetPresenter;
import com.evmerel.fenvatec.util.BitmapUtils;
import com.evmerel.fenvatec.util.DeviceConfig.DisplayUtils;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LayoutUtils2;
import com.evmerel.fenvatec.util.LogUtils2.Logger;
import com.evmerel.fenvatec.util.task.BackgroundExecutor2;
import com.vivo.common.widget.BBKAnimWidgetBase;
import com.vivo.imageprocess.ImageProcessEngine;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The remote root view is read through reflection on the platform host's private field. Every
 * method here that reads it handles a null result by returning early or returning null.
 */
public class VSLauncherAppWidgetView extends AppWidgetHostView implements View.OnClickListener, PresenterView {
    private static final String TAG = "LauncherAppWidgetView";

    /**
     * Command number that onCommandToLauncherExtra treats as a title update; any other command is
     * only logged.
     */
    private final int titleCommandCode = 30;
    /**
     * Holds the record most recently created by updateLauncherWidgetInfo when no existing entry
     * matched; updating an existing entry does not reassign it.
     */
    WidgetViewInfo currentWidgetViewInfo;
    // 尝试使用动画
    private ArrayList<BBKAnimWidgetBase> animWidgetViews = new ArrayList<>();
    // 使用所有包名的动画
    private ArrayList<View> newAnimViews = new ArrayList<>();
    /**
     * Launcher item this view shows. setTag binds it when the tag is an AllWidgetInfo. The layout
     * methods return early while it is null. onMeasure reads its spans on the forced-size path, so
     * the item must be bound before a measure pass takes that path.
     */
    private ItemInfo bindWidgetInfo;
    /**
     * Created lazily the first time isKeepOriginalPlan runs.
     */
    private ImageProcessEngine imageProcessEngine;
    /**
     * Sent as both xScale and yScale by getViewAttribute, and copied into launcherWidgetInfoList
     * by updateLauncherWidgetInfo.
     */
    private float hostViewScale = 1;//桌面最终显示的widget缩放系数
    private Bitmap widgetBitmap = null;
    /**
     * While true, onLayoutWidget skips adaptWidgetSize and sets needAdaptSize, so callers can tell
     * that a later pass must redo the fit.
     */
    private boolean titleShowAnimating;
    private boolean needAdaptSize;
    /**
     * Integer.MIN_VALUE means no border colour has been stored yet. Once pickDominantColor writes
     * another value, pickDynamicColor returns before capturing again.
     */
    private int maxColor = Integer.MIN_VALUE;
    /**
     * While this exists and has not finished, dispatchDraw hands the whole frame to it instead of
     * drawing the children.
     */
    public IconStyleAnimator iconStyleAnimator;
    /**
     * Extra inset on the clipped axis, taken from realClipSize_4 in adaptWidgetSize.
     * getViewAttribute adds it to clipSize when building clipRect.
     */
    public int shortSide = 0;
    /**
     * True when the remote root's layout params are -1 (MATCH_PARENT) on both axes. It is
     * refreshed at the start of every onMeasure and is one of the conditions in
     * isCanResizeComponents.
     */
    private boolean contentViewMatchParent = false;
    // 查看剪切方向
    public boolean clipX = false;
    // 切哪一个方向的大小,正数为减少大小，负数扩大大小
    public int clipSize = 0;
    /**
     * Geometry of the last layout pass, copied into launcherWidgetInfoList. This translationY is a
     * plain field, separate from the View translation property, although adaptWidgetSize sets both
     * to the same offset.
     */
    public int layoutWidth = 0, layoutHeight = 0, layoutOffsetX = 0, translationY = 0;
    /**
     * Inset sent as padding and used on all four sides of clipRect; adaptWidgetSize is the only
     * method that assigns it.
     */
    public int padding = 0;
    private boolean resizeEnabled = true;
    /**
     * Starting value only; every layout path overwrites it from DeviceUtils2 before the value is
     * stored or sent.
     */
    float cornerRadius = 48;
    /**
     * Per-item geometry records matched by item id. launcherWidgetInfoList is filled from the
     * fields by updateLauncherWidgetInfo. The list below is filled by applyWidgetLayoutParams for
     * a chosen icon size style and layout size.
     */
    private ArrayList<WidgetViewInfo> launcherWidgetInfoList = new ArrayList<>();
    private ArrayList<WidgetViewInfo> widgetViewInfoBySizeStyleList = new ArrayList<>();
    /**
     * Starts true so the first applyWidgetAnimAttribute sends the bundle. That method then clears
     * it, and only setWidgetAnimPending sets it again.
     */
    private boolean widgetAnimPending = true;
    private float alphaRate = 0;
    /**
     * isKeepOriginalPlan rejects content whose alpha rate is below this threshold, and colour
     * picking then stops.
     */
    private float minAlphaRate = 0.95f;
    /**
     * Set by pickDynamicColor from isKeepOriginalPlan. When true, onMeasure forces the standard
     * exact size even for widgets without the new UI version.
     */
    private boolean useNewPlan = false;
    /**
     * Pixel inset subtracted from both ends of each standard span dimension; static, so every
     * instance shares it.
     */
    public static int standardPadding = 21;
    public VSLauncherAppWidgetView(Context context) {
        super(context);
    }

    @Override
    public void setPresenter(Object presenter) {
        // Any argument that is not a WidgetPresenter fails this cast with a ClassCastException.
        setPresenter((WidgetPresenter) presenter);
    }

    public void setPresenter(WidgetPresenter presenter) {
    }

    @Override
    public WidgetPresenter getPresenter() {
        return null;
    }

    /**
     * After the platform applies the RemoteViews, both animated-view lists are cleared and rebuilt
     * from the resulting view tree. Any exception, including one from the platform update, is
     * logged and swallowed, which can leave the lists empty until the next update.
     */
    @Override
    public void updateAppWidget(RemoteViews remoteViews) {
        try {
            super.updateAppWidget(remoteViews);

            animWidgetViews.clear();
            newAnimViews.clear();
            Logger.debug("LauncherAppWidgetView", "updateAppWidget: " + getAppWidgetInfo() + ";widgetId = " + getAppWidgetId());
            collectAnimViews(this, animWidgetViews, newAnimViews);
        } catch (Exception e) {
            Logger.error(TAG, "updateAppWidget exception : ", e);
        }
    }

    /**
     * For providers that DeviceUtils2 reports as compat, the context is adjusted before it is
     * returned. Any Throwable is logged as a warning and yields null.
     */
    @Override
    protected Context getRemoteContext() {
        try {
            Context context = super.getRemoteContext();
            AppWidgetProviderInfo info = getAppWidgetInfo();
            if (info != null && DeviceUtils2.isCompatProvider(info.provider)) {
                DeviceUtils2.applyCompatContext(context);
            }
            return context;
        } catch (Throwable e) {
            Logger.warn(TAG, "getRemoteContext failed:" + e);
            return null;
        }
    }

    /**
     * Same compat handling and Throwable-to-null behaviour as getRemoteContext, applied to this
     * second context accessor.
     */
    @Override
    protected Context getRemoteContextEnsuringCorrectCachedApkPath() {
        try {
            Context context = super.getRemoteContextEnsuringCorrectCachedApkPath();
            AppWidgetProviderInfo info = getAppWidgetInfo();
            if (info != null && DeviceUtils2.isCompatProvider(info.provider)) {
                DeviceUtils2.applyCompatContext(context);
            }
            return context;
        } catch (Throwable e) {
            Logger.warn(TAG, "getRemoteContextEnsuringCorrectCachedApkPath failed:" + e);
            return null;
        }
    }

    public void setBindWidgetInfo(ItemInfo bindWidgetInfo) {
        this.bindWidgetInfo = bindWidgetInfo;
    }

    /**
     * A tag of type AllWidgetInfo also becomes the bound item and supplies the accessibility
     * description from its title. Tags of other types leave bindWidgetInfo unchanged.
     */
    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        if (tag instanceof AllWidgetInfo) {
            final AllWidgetInfo appWidgetInfo = (AllWidgetInfo) tag;
            setContentDescription(appWidgetInfo.getTitle());
            setBindWidgetInfo(appWidgetInfo);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * While the icon style animation runs, super.dispatchDraw is skipped, so the children are not
     * drawn and the animator alone paints the frame.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (iconStyleAnimator != null && !iconStyleAnimator.isFinished()) {
            iconStyleAnimator.draw(canvas);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * Only command 30 is acted on. The bundle's title, which may be null, is forwarded to the
     * outer host view of the bound AllWidgetInfo, so extra must be non-null for that command. The
     * call does nothing when the item is unbound or has no host view.
     */
    public void onCommandToLauncherExtra(int command, Bundle extra) {
        Logger.debug(TAG, "onCommandToLauncherExtra " + command + "; " + extra);
        if (command == titleCommandCode) {
            String title = extra.getString("title", null);
            String cn = extra.getString("provider", null);
            int widgetId = extra.getInt("widgetId", -1);
            ItemInfo info = bindWidgetInfo;
            if (info instanceof AllWidgetInfo) {
                VSLauncherAppWidgetHostView hostView = ((AllWidgetInfo) info).getHostView();
                if (hostView != null) hostView.setTitle(title);
            }
        }
    }

    /**
     * Requested padding is applied only when the widget neither resizes its own components nor has
     * the new UI version. In that case each side is reduced by widget_padding_offset; for example,
     * 20 on each side with an offset of 8 becomes 12. Otherwise the request is dropped, and
     * applyIconPadding sets padding through the superclass instead.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        AppWidgetProviderInfo appWidgetProviderInfo = getAppWidgetInfo();
        if (!isCanResizeComponents() && !isNewUiVersion()) {
            super.setPadding(left - getResources().getDimensionPixelSize(R.dimen.widget_padding_offset),
                    top - getResources().getDimensionPixelSize(R.dimen.widget_padding_offset),
                    right - getResources().getDimensionPixelSize(R.dimen.widget_padding_offset),
                    bottom - getResources().getDimensionPixelSize(R.dimen.widget_padding_offset));
        }
    }

    public Bitmap getWidgetBitmap() {
        return widgetBitmap;
    }

    /**
     * Reads the platform host's private mView field to reach the inflated remote root. A missing
     * class or field, or an access failure, is logged at debug level and yields null. A field that
     * is still unset also yields null.
     */
    public View getRemoteContentView() {
        View contentView = null;
        try {
            Class cls = Class.forName("android.appwidget.AppWidgetHostView");
            Field viewField = cls.getDeclaredField("mView");
            viewField.setAccessible(true);
            contentView = (View) viewField.get(this);
        } catch (ClassNotFoundException e) {
            Logger.debug(TAG, "ReflectRemoteContentView error, ", e);
        } catch (NoSuchFieldException e) {
            Logger.debug(TAG, "ReflectRemoteContentView error, ", e);
        } catch (IllegalAccessException e) {
            Logger.debug(TAG, "ReflectRemoteContentView error, ", e);
        }
        return contentView;
    }

    /**
     * Leaves contentViewMatchParent unchanged when the content view or its layout params are
     * missing. The order string only labels the log line.
     */
    private void checkContentViewMode(String order) {
        View remoteContentView = getRemoteContentView();
        if (remoteContentView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = remoteContentView.getLayoutParams();
        if (lp == null) {
            return;
        }
        int originWidthMode = lp.width;
        int originHeightMode = lp.height;
        // Only MATCH_PARENT on both axes sets this; WRAP_CONTENT or a fixed size on either axis
        // makes it false.
        contentViewMatchParent = originWidthMode == -1 && originHeightMode == -1;
        Logger.debug(TAG, order + ":widthMode = " + originWidthMode + ";heightMode = " + originHeightMode);
    }

    /**
     * Switches to white at once and posts the fade, so the fade starts from the queue after this
     * call. Without a content view the background simply stays white.
     */
    private void animateBackground(int targetColor) {
        setBackgroundColor(Color.WHITE);
        Logger.debug(TAG, "setBackgroundColor :getWidth:" + getWidth() + ":" + getScaleX() + ":getHeight:" + getHeight() + ":" + getScaleY());
        View contentView = getRemoteContentView();
        if (contentView == null) {
            return;
        }
        post(() -> startColorAnimation(targetColor));
    }

    /**
     * ArgbEvaluator blends each channel, alpha included, from white to the target over 300 ms.
     * Because of the 5 s start delay, the widget shows plain white for five seconds before the
     * fade begins.
     */
    private void startColorAnimation(int targetColor) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, targetColor);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setBackgroundColor(value);
            }
        });
        animator.setDuration(300L);
        animator.setStartDelay(5000L);
        animator.start();
    }

    /**
     * Shrinks the remote content by computeMinScale on both axes so it clears the host's rounded
     * corners. Returns early until the content has a laid-out width and height. The per-axis
     * values computed before the scale is set are used only in the log message.
     */
    public void scaleRemoteViewToFit() {
        View contentView = getRemoteContentView();
        if (contentView == null) {
            return;
        }
        int width = contentView.getWidth();
        int height = contentView.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        double minScale = computeMinScale(width, height);
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        int iconSize = DisplayUtils.getIconSizeStyle();
        double width1 = computeScale(getWidth() * getScaleX(), width);
        double height1 = computeScale(getHeight() * getScaleY(), height);
        Logger.debug(TAG, "onSizeChanged width " + width + " height " + height + " label " + " scaleX " + scaleX + " scaleY " + scaleY + " icon size " + iconSize + " scale " + width1 + " height scale " + height1 + " minScale " + (float) minScale);
        contentView.setScaleX((float) minScale);
        contentView.setScaleY((float) minScale);
    }

    /**
     * Returns the share of the host length left after removing one corner radius; remoteViewLen
     * does not affect the result. Example: a host length of 480 with a radius of 48 gives (480 -
     * 48) / 480 = 0.9.
     */
    public double computeScale(float hostViewLen, int remoteViewLen) {
        float offset = DeviceUtils2.getWidgetCornerRadius();
        double scale = (hostViewLen - offset) / hostViewLen;
        return scale;
    }

    /**
     * Runs computeScale on each axis of the host's scaled size, multiplies each result by that
     * axis's view scale, and keeps the smaller so the content fits both ways. Example: a 400 x 200
     * host at scale 1 with radius 40 gives 0.9 for width and 0.8 for height, so 0.8.
     */
    public double computeMinScale(int remoteViewWidth, int remoteViewHeight) {
        double heightScale = computeScale(getHeight() * getScaleY(),
                remoteViewHeight) * getScaleY();
        double widthScale = computeScale(getWidth() * getScaleX(),
                remoteViewWidth) * getScaleX();
        double minScale = heightScale > widthScale ? widthScale : heightScale;
        return minScale;
    }

    /**
     * needAdaptSize records whether this pass was skipped because the title animation was running.
     */
    public void onLayoutWidget(int left, int top, int right, int bottom) {
        needAdaptSize = titleShowAnimating;
        if (!titleShowAnimating) {
            adaptWidgetSize(left, top, right, bottom);
        }
    }

    /**
     * Computes the same kind of geometry as adaptWidgetSize but applies nothing to the view. It
     * writes only the fields and launcherWidgetInfoList. Returns early when no item is bound, when
     * the view has not been measured, or when no launcher instance exists.
     */
    public void applyFolderWidgetLayoutParams(int left, int top, int right, int bottom, boolean isCellLayout) {
        ItemInfo widgetInfo = bindWidgetInfo;
        if (widgetInfo == null || getHeight() <= 0 || getWidth() <= 0 || FenvaTecLauncher.getInstance() == null) {
            Logger.debug(TAG, "setWidgetParameter. widgetInfo is null, so return");
            return;
        }
        // Being inside a folder page switches the cell-size source to the folder values, and later
        // forces layout size 5.
        VSFolderPagedView vsFolderPagedView = DeviceUtils2.findParent(this, VSFolderPagedView.class);
        boolean isParentFolder = (vsFolderPagedView != null);
        int countX = isParentFolder ? FenvaTecLauncherEnvironmentManager.getInstance().getFolderCellWidth() : FenvaTecLauncherEnvironmentManager.getInstance().getWorkspaceCellWidth();
        int countY = isParentFolder ? FenvaTecLauncherEnvironmentManager.getInstance().getFolderCellHeight() : FenvaTecLauncherEnvironmentManager.getInstance().getWorkspaceCellHeight();
        int bottomOffset = standardPadding;
        int widgetWidthEstimate_4 = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.workspace_cell_width_explore);
        int widgetHeightEstimate_5 = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.workspace_cell_height_explore);
        // Reference size: span count times the explore cell dimension, minus standardPadding at
        // both ends. Example: a 120 px cell, span 4 and padding 21 give 480 - 42 = 438.
        int standardWidth = widgetWidthEstimate_4 * widgetInfo.getSpanX() - (bottomOffset * 2);
        int standardHeight = widgetHeightEstimate_5 * widgetInfo.getSpanY() - (bottomOffset * 2);
        if (LayoutSwitchHelper.getLayoutMode() == 4) {
            widgetInfo.getSpanX();
        }
        //获取icon距离控件边缘距离
        float paddingOutmeasure = DeviceUtils2.getFolderIconInset(isParentFolder);
        float scale;
        // Grid footprint: each span loses the icon inset on both sides, and each of the span - 1
        // gaps adds twice the inset back, which equals span * cell - 2 * inset. Example: span 4,
        // cell 120, inset 10 gives 4 * 100 + 3 * 20 = 460.
        float realWidth = widgetInfo.getSpanX() * (countX - 2 * paddingOutmeasure) + (widgetInfo.getSpanX() - 1) * 2 * paddingOutmeasure;//真实宽度
        float realHeight = widgetInfo.getSpanY() * (countY - 2 * paddingOutmeasure) + (widgetInfo.getSpanY() - 1) * 2 * paddingOutmeasure;//真实高度
        // The longer span axis sets the scale, and square widgets use width. With 460 and 438 from
        // the examples above, the scale is about 1.05.
        if (widgetInfo.getSpanX() >= widgetInfo.getSpanY()) {
            //宽度为基准
            scale = realWidth / standardWidth;
        } else {
            //高度为基准
            scale = realHeight / standardHeight;
        }
        this.hostViewScale = scale;
        Logger.debug(TAG, "setWidgetParameter. scale: " + scale + ", widgetInfo.getSpanX(): "
                + widgetInfo.getSpanX() + ", widgetInfo.getSpanY(): " + widgetInfo.getSpanY() + " scale: " + scale);
        int realClipSize = 0;
        boolean isClipSizeX = true;
        int spanX = widgetInfo.getSpanX();
        int spanY = widgetInfo.getSpanY();
        // The clip is half the difference between the scaled reference size and the footprint on
        // the shorter axis. Square spans get 0. Example: a 4 x 2 widget with scale 1.05,
        // standardHeight 198 and realHeight 220 gives round((207.9 - 220) / 2) = -6, and clipX is
        // false because the widget is wider than tall.
        if (VSFancyDrawableManager.getInstance().isFancyEnabled() && VSFancyDrawableManager.getInstance().getHoleLocation() == 1) {
            if (spanX == spanY) {
                realClipSize = 0;
                isClipSizeX = false;
            } else if (spanX > spanY) {
                realClipSize = Math.round((scale * standardHeight - realHeight) / 2.0f);
                isClipSizeX = false;
            } else {
                realClipSize = Math.round((scale * standardWidth - realWidth) / 2.0f);
                isClipSizeX = true;
            }
        } else if (VSFancyDrawableManager.getInstance().isFancyEnabled() && VSFancyDrawableManager.getInstance().getHoleLocation() == 0) {
            if (spanX == spanY) {
                realClipSize = 0;
                isClipSizeX = false;
            } else if (spanX > spanY) {
                realClipSize = Math.round((scale * standardHeight - realHeight) / 2.0f);
                isClipSizeX = false;
            } else {
                realClipSize = Math.round((scale * standardWidth - realWidth) / 2.0f);
                isClipSizeX = true;
            }
        } else {
            if (spanX == spanY) {
                realClipSize = 0;
                isClipSizeX = false;
            } else if (spanX > spanY) {
                realClipSize = Math.round((scale * standardHeight - realHeight) / 2.0f);
                isClipSizeX = false;
            } else {
                realClipSize = Math.round((scale * standardWidth - realWidth) / 2.0f);
                isClipSizeX = true;
            }
        }
        Logger.error(TAG, "setWidgetParameter. onLayout first left:" + left + ", top:" + top + ", right:" + right + ", bottom:" + bottom + "; " + getTop());
        // Folder pages always use layout size 5 when asking DeformerManager for the vertical
        // offset.
        int layoutSize = LayoutSwitchHelper.getLayoutMode();
        if (isParentFolder) {
            layoutSize = 5;
        }
        int shrinkOnY = 0;
        // The vertical offset is looked up only while fancy drawables are enabled; otherwise it
        // stays 0.
        if (FenvaTecLauncher.getInstance() != null && VSFancyDrawableManager.getInstance().isFancyEnabled()) {
            shrinkOnY = DeformerManager.getInstance().getWidgetOffsetY(layoutSize, DisplayUtils.getIconSizeStyle());
        }
        // The incoming top, right and bottom are replaced. The box starts at the offset and keeps
        // the measured size, so layoutWidth and layoutHeight end up equal to getWidth() and
        // getHeight().
        top = shrinkOnY;
        right = left + getWidth();
        bottom = top + getHeight();
        Logger.error(TAG, "setWidgetParameter. onLayout left:" + left + ", top:" + top + ", right:" + right + ", bottom:" + bottom);
        int finalRealWidth = right - left;
        int finalRealHeight = bottom - top;
        Logger.error(TAG, "setWidgetParameter. onLayout realWidth:" + realWidth + ", realHeight:" + realHeight);
        this.cornerRadius = DeviceUtils2.getWidgetCornerRadius();
        this.clipX = isClipSizeX;
        // On the workspace in layout mode 4 with small icons, the stored clip grows by 2 px.
        this.clipSize = !isParentFolder && LayoutSwitchHelper.getLayoutMode() == 4 && DeformerManager.getInstance().isSmallIconSize()
                ? realClipSize + 2 : realClipSize;
        this.layoutWidth = finalRealWidth;
        this.layoutHeight = finalRealHeight;
        this.layoutOffsetX = 0;
        this.translationY = shrinkOnY;
        this.cornerRadius = DeviceUtils2.getDefaultCornerRadius();
        // Writes these field values into this item's entry in launcherWidgetInfoList, creating the
        // entry if none exists.
        updateLauncherWidgetInfo();
    }

    /**
     * Computes geometry for a caller-supplied icon size style and layout size and records it only
     * in widgetViewInfoBySizeStyleList; the fields and the view are left alone. Unlike the other
     * paths it also runs before measurement, marking the record with defaultBackground when the
     * view has no size yet.
     */
    public void applyWidgetLayoutParams(int left, int top, int right, int bottom, int iconSizeStyle, int layoutSize) {
        ItemInfo widgetInfo = bindWidgetInfo;
        if (widgetInfo == null || FenvaTecLauncher.getInstance() == null) {
            Logger.debug(TAG, "setWidgetParameter. widgetInfo is null, so return");
            return;
        }
        final boolean defaultBackground = getHeight() <= 0 || getWidth() <= 0;
        VSFolderPagedView folderPagedView = DeviceUtils2.findParent(this, VSFolderPagedView.class);
        boolean isParentFolder = (folderPagedView != null);
        int countX = isParentFolder ? FenvaTecLauncherEnvironmentManager.getInstance().getFolderCellWidth() : FenvaTecLauncherEnvironmentManager.getInstance().getWorkspaceCellWidth();
        int countY = isParentFolder ? FenvaTecLauncherEnvironmentManager.getInstance().getFolderCellHeight() : FenvaTecLauncherEnvironmentManager.getInstance().getWorkspaceCellHeight();
        int bottomOffset = standardPadding;
        FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.workspace_cell_width_explore);
        FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.workspace_cell_height_explore);
        // This path builds the reference size from the live cell dimensions rather than a fixed
        // resource.
        int standardWidth = widgetInfo.getSpanX() * countX - (bottomOffset * 2);
        int standardHeight = widgetInfo.getSpanY() * countY - (bottomOffset * 2);
        // In layout mode 4, the padding becomes half the room left when the content is 80% of the
        // reference width, measured across the full span width. Example: span 4, cell 120,
        // reference 438 gives 0.8 * 438 = 350.4, and (480 - 350.4) / 2 = 64.8, stored as 64.
        float standardWidth59 = standardWidth * 0.8f;
        if (LayoutSwitchHelper.getLayoutMode() == 4) {
            bottomOffset = (int) ((widgetInfo.getSpanX() * countX - standardWidth59) / 2);
        }
        //获取icon距离控件边缘距离
        float paddingOutmeasure = LayoutUtils2.getIconEdgeSpacing(iconSizeStyle, layoutSize);
        float scale;
        float realWidth = widgetInfo.getSpanX() * (countX - 2 * paddingOutmeasure) + (widgetInfo.getSpanX() - 1) * 2 * paddingOutmeasure;//真实宽度
        float realHeight = widgetInfo.getSpanY() * (countY - 2 * paddingOutmeasure) + (widgetInfo.getSpanY() - 1) * 2 * paddingOutmeasure;//真实高度
        if (widgetInfo.getSpanX() >= widgetInfo.getSpanY()) {
            //宽度为基准
            scale = realWidth / standardWidth;
        } else {
            //高度为基准
            scale = realHeight / standardHeight;
        }
        Logger.debug(TAG, "setWidgetParameter. scale: " + scale + ", widgetInfo.getSpanX(): "
                + widgetInfo.getSpanX() + ", widgetInfo.getSpanY(): " + widgetInfo.getSpanY() + " scale: " + scale);
        int realClipSize = 0;
        boolean isClipSizeX = true;
        int spanX = widgetInfo.getSpanX();
        int spanY = widgetInfo.getSpanY();
        if (iconSizeStyle == 1) {
            if (spanX == spanY) {
                realClipSize = 0;
                isClipSizeX = false;
            } else if (spanX > spanY) {
                realClipSize = Math.round((standardHeight * scale - realHeight) / 2.0f);
                isClipSizeX = false;
            } else {
                realClipSize = Math.round((standardWidth * scale - realWidth) / 2.0f);
                isClipSizeX = true;
            }
        } else if (iconSizeStyle == 0) {
            if (spanX == spanY) {
                realClipSize = 0;
                isClipSizeX = false;
            } else if (spanX > spanY) {
                realClipSize = Math.round((standardHeight * scale - realHeight) / 2.0f);
                isClipSizeX = false;
            } else {
                realClipSize = Math.round((standardWidth * scale - realWidth) / 2.0f);
                isClipSizeX = true;
            }
        } else {
            if (spanX == spanY) {
                realClipSize = 0;
                isClipSizeX = false;
            } else if (spanX > spanY) {
                realClipSize = Math.round((standardHeight * scale - realHeight) / 2.0f);
                isClipSizeX = false;
            } else {
                realClipSize = Math.round((standardWidth * scale - realWidth) / 2.0f);
                isClipSizeX = true;
            }
        }
        Logger.error(TAG, "setWidgetParameter. onLayout first left:" + left + ", top:" + top + ", right:" + right + ", bottom:" + bottom + "; " + getTop());
        int spaceValue = 0;
        // The offset here also depends on fancy drawables, but it uses the supplied layout size
        // and style.
        if (VSFancyDrawableManager.getInstance().isFancyEnabled()) {
            spaceValue = DeformerManager.getInstance().getWidgetOffsetY(layoutSize, iconSizeStyle);
        }
        top = spaceValue;
        right = left + getWidth();
        bottom = top + getHeight();
        Logger.error(TAG, "setWidgetParameter. onLayout left:" + left + ", top:" + top + ", right:" + right + ", bottom:" + bottom);
        int finalRealWidth = right - left;
        int finalRealHeight = bottom - top;
        Logger.error(TAG, "setWidgetParameter. onLayout realWidth:" + realWidth + ", realHeight:" + realHeight);
        // Same 2 px growth for small workspace icons in layout mode 4 as in the folder path.
        if (!isParentFolder && LayoutSwitchHelper.getLayoutMode() == 4 && DeformerManager.getInstance().isSmallIconSize()) {
            realClipSize += 2;
        }
        // Every record with this item id is updated; otherwise a new one is appended. Width,
        // height, spans, names and id are written only when a record is created, so an existing
        // record keeps its first size.
        boolean matched = false;
        if (widgetViewInfoBySizeStyleList.size() > 0) {
            for (int i = 0; i < widgetViewInfoBySizeStyleList.size(); i++) {
                final WidgetViewInfo localHostViewInfo = widgetViewInfoBySizeStyleList.get(i);
                if (widgetInfo.getItemId() == localHostViewInfo.getItemId()) {
                    //匹配到，更新匹配的数据
                    widgetViewInfoBySizeStyleList.get(i).setClipX(isClipSizeX);
                    widgetViewInfoBySizeStyleList.get(i).setClipSize(realClipSize);
                    widgetViewInfoBySizeStyleList.get(i).setTranslationY(spaceValue);
                    widgetViewInfoBySizeStyleList.get(i).setOffsetX(0);
                    widgetViewInfoBySizeStyleList.get(i).setCornerRadius(DeviceUtils2.getDefaultCornerRadius());
                    widgetViewInfoBySizeStyleList.get(i).setScale(scale);
                    widgetViewInfoBySizeStyleList.get(i).setPadding(bottomOffset);
                    widgetViewInfoBySizeStyleList.get(i).setDefaultBackground(defaultBackground);
                    matched = true;
                }
            }
        }
        if (!matched) {
            final WidgetViewInfo localHostViewInfo = new WidgetViewInfo();
            //匹配不到，新建对象存储匹配数据
            localHostViewInfo.setPackageName(widgetInfo.getPackageName());
            if (widgetInfo.getProviderComponent() != null) {
                localHostViewInfo.setClassName(widgetInfo.getProviderComponent().getClassName());
            }
            localHostViewInfo.setClipSize(realClipSize);
            localHostViewInfo.setWidth(finalRealWidth);
            localHostViewInfo.setHeight(finalRealHeight);
            localHostViewInfo.setOffsetX(0);
            localHostViewInfo.setTranslationY(spaceValue);
            localHostViewInfo.setCornerRadius(DeviceUtils2.getDefaultCornerRadius());
            localHostViewInfo.setSpanX(widgetInfo.getSpanX());
            localHostViewInfo.setSpanY(widgetInfo.getSpanY());
            localHostViewInfo.setItemId(widgetInfo.getItemId());
            localHostViewInfo.setScale(scale);
            localHostViewInfo.setPadding(bottomOffset);
            localHostViewInfo.setDefaultBackground(defaultBackground);
            widgetViewInfoBySizeStyleList.add(localHostViewInfo);
        }
    }

    /**
     * Requires bindWidgetInfo to be non-null; both callers check this before calling. Matching
     * entries receive the current geometry fields but keep the width, height and spans they were
     * created with. When nothing matches, a new entry becomes currentWidgetViewInfo and is
     * appended.
     */
    private void updateLauncherWidgetInfo() {
        boolean matched = false;
        if (launcherWidgetInfoList.size() > 0) {
            for (int i = 0; i < launcherWidgetInfoList.size(); i++) {
                WidgetViewInfo localHostViewInfo = launcherWidgetInfoList.get(i);
                if (bindWidgetInfo.getItemId() == localHostViewInfo.getItemId()) {
                    //匹配到，更新匹配的数据
                    launcherWidgetInfoList.get(i).setClipX(clipX);
                    launcherWidgetInfoList.get(i).setClipSize(clipSize);
                    launcherWidgetInfoList.get(i).setTranslationY(translationY);
                    launcherWidgetInfoList.get(i).setOffsetX(layoutOffsetX);
                    launcherWidgetInfoList.get(i).setCornerRadius(cornerRadius);
                    launcherWidgetInfoList.get(i).setScale(hostViewScale);
                    launcherWidgetInfoList.get(i).setPadding(padding);
                    matched = true;
                }
            }
        }
        if (!matched) {
            //匹配不到，新建对象存储匹配数据
            currentWidgetViewInfo = new WidgetViewInfo();
            currentWidgetViewInfo.setPackageName(bindWidgetInfo.getPackageName());
            if (bindWidgetInfo.getProviderComponent() != null) {
                currentWidgetViewInfo.setClassName(bindWidgetInfo.getProviderComponent().getClassName());
            }
            currentWidgetViewInfo.setClipSize(clipSize);
            currentWidgetViewInfo.setWidth(layoutWidth);
            currentWidgetViewInfo.setHeight(layoutHeight);
            currentWidgetViewInfo.setOffsetX(layoutOffsetX);
            currentWidgetViewInfo.setTranslationY(translationY);
            currentWidgetViewInfo.setCornerRadius(cornerRadius);
            currentWidgetViewInfo.setSpanX(bindWidgetInfo.getSpanX());
            currentWidgetViewInfo.setSpanY(bindWidgetInfo.getSpanY());
            currentWidgetViewInfo.setItemId(bindWidgetInfo.getItemId());
            currentWidgetViewInfo.setScale(hostViewScale);
            currentWidgetViewInfo.setPadding(padding);
            launcherWidgetInfoList.add(currentWidgetViewInfo);
        }
    }

    /**
     * Padding path for widgets that resize their own components. DeformerManager supplies side and
     * top padding by column count, and bottom is 2 * side - top, so top and bottom add up to twice
     * the side; side 20 and top 16 give bottom 24. On 4 x 7 and 5 x 9 grids, resources chosen by
     * icon size replace all three values. Right always mirrors left, and the superclass is called
     * directly to bypass this class's setPadding.
     */
    public void applyIconPadding() {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return;
        }
        int leftPadding = DeformerManager.getInstance().getWidgetSidePadding(FenvaTecLauncherEnvironmentManager.getInstance().getCellCountX());
        int topPadding = DeformerManager.getInstance().getWidgetTopPadding(FenvaTecLauncherEnvironmentManager.getInstance().getCellCountX());
        int bottomPadding = leftPadding * 2 - topPadding;
        FenvaTecLauncherEnvironmentManager environment = FenvaTecLauncherEnvironmentManager.getInstance();
        int systemMode = environment.getCellCountX();
        int layoutMode = environment.getCellCountY();
        if (systemMode == 4 && layoutMode == 7) {
            if (DeformerManager.getInstance().isSmallIconSize()) {
                topPadding = launcher.getResources().getDimensionPixelSize(R.dimen.small_widget_padding_top_4_7);
                leftPadding = launcher.getResources().getDimensionPixelSize(R.dimen.small_widget_padding_left_4_7);
                bottomPadding = launcher.getResources().getDimensionPixelSize(R.dimen.small_widget_padding_bottom_4_7);
            } else if (DeformerManager.getInstance().isMediumIconSize()) {
                topPadding = launcher.getResources().getDimensionPixelSize(R.dimen.medium_widget_padding_top_4_7);
                leftPadding = launcher.getResources().getDimensionPixelSize(R.dimen.medium_widget_padding_left_4_7);
                bottomPadding = launcher.getResources().getDimensionPixelSize(R.dimen.medium_widget_padding_bottom_4_7);
            } else {
                topPadding = launcher.getResources().getDimensionPixelSize(R.dimen.big_widget_padding_top_4_7);
                leftPadding = launcher.getResources().getDimensionPixelSize(R.dimen.big_widget_padding_left_4_7);
                bottomPadding = launcher.getResources().getDimensionPixelSize(R.dimen.big_widget_padding_bottom_4_7);
            }
        } else if (systemMode == 5 && layoutMode == 9) {
            if (DeformerManager.getInstance().isSmallIconSize()) {
                topPadding = launcher.getResources().getDimensionPixelSize(R.dimen.small_widget_padding_top_5_9);
                leftPadding = launcher.getResources().getDimensionPixelSize(R.dimen.small_widget_padding_left_5_9);
                bottomPadding = launcher.getResources().getDimensionPixelSize(R.dimen.small_widget_padding_bottom_5_9);
            } else if (DeformerManager.getInstance().isMediumIconSize()) {
                topPadding = launcher.getResources().getDimensionPixelSize(R.dimen.medium_widget_padding_top_5_9);
                leftPadding = launcher.getResources().getDimensionPixelSize(R.dimen.medium_widget_padding_left_5_9);
                bottomPadding = launcher.getResources().getDimensionPixelSize(R.dimen.medium_widget_padding_bottom_5_9);
            } else {
                topPadding = launcher.getResources().getDimensionPixelSize(R.dimen.big_widget_padding_top_5_9);
                leftPadding = launcher.getResources().getDimensionPixelSize(R.dimen.big_widget_padding_left_5_9);
                bottomPadding = launcher.getResources().getDimensionPixelSize(R.dimen.big_widget_padding_bottom_5_9);
            }
        }
        int rightPadding = leftPadding;
        super.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    /**
     * Applies the fit to the view itself: the same scale on both axes, an outline that trims the
     * shorter axis with rounded corners, and a vertical translation. It then stores the values and
     * sends them to animated children. Returns early when no item is bound, the view is
     * unmeasured, or there is no launcher instance.
     */
    public void adaptWidgetSize(int left, int top, int right, int bottom) {
        ItemInfo widgetInfo = bindWidgetInfo;
        if (widgetInfo == null || getHeight() <= 0 || getWidth() <= 0 || FenvaTecLauncher.getInstance() == null) {
            Logger.debug(TAG, "adaptWidgetSize. widgetInfo is null, so return");
            return;
        }
        VSFolderPagedView folderPagedView = DeviceUtils2.findParent(this, VSFolderPagedView.class);
        boolean needFolderView = (folderPagedView != null);
        int countX = needFolderView ? FenvaTecLauncherEnvironmentManager.getInstance().getFolderCellWidth() : FenvaTecLauncherEnvironmentManager.getInstance().getWorkspaceCellWidth();
        int countY = needFolderView ? FenvaTecLauncherEnvironmentManager.getInstance().getFolderCellHeight() : FenvaTecLauncherEnvironmentManager.getInstance().getWorkspaceCellHeight();
        int bottomOffest = standardPadding;
        int widgetWidthEstimate_4 = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.workspace_widget_standard_cell_width);
        int widgetHeightEstimate_5 = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.workspace_widget_standard_cell_width);
        int standardWidth = widgetWidthEstimate_4 * widgetInfo.getSpanX() - (bottomOffest * 2);
        int standardHeight = widgetHeightEstimate_5 * widgetInfo.getSpanY() - (bottomOffest * 2);
        float standardWidth59 = standardWidth * 0.8f;
        // On the workspace in layout mode 4, the padding is recomputed with the 80% rule shown in
        // applyWidgetLayoutParams; inside a folder it stays at standardPadding.
        if (!needFolderView && LayoutSwitchHelper.getLayoutMode() == 4) {
            bottomOffest = (int) ((widgetInfo.getSpanX() * countX - standardWidth59) / 2f);
        }
        this.padding = bottomOffest;
        // Folder pages use layout size 5 for the inset lookup.
        int layoutSizeId = needFolderView ? 5 : LayoutSwitchHelper.getLayoutMode();
        float paddingOutMeasure = DeviceUtils2.getLayoutIconInset(layoutSizeId);
        float scale;
        float realWidth = widgetInfo.getSpanX() * (countX - 2 * paddingOutMeasure) + (widgetInfo.getSpanX() - 1) * 2 * paddingOutMeasure;//真实宽度
        float realHeight = widgetInfo.getSpanY() * (countY - 2 * paddingOutMeasure) + (widgetInfo.getSpanY() - 1) * 2 * paddingOutMeasure;//真实高度
        if (widgetInfo.getSpanX() >= widgetInfo.getSpanY()) {
            scale = realWidth / standardWidth;
        } else {
            scale = realHeight / standardHeight;
        }
        // The host view itself is scaled around its pivot, which defaults to the view centre.
        setScaleX(scale);
        setScaleY(scale);
        this.hostViewScale = scale;
        Logger.debug(TAG, "adaptWidgetSize. scale: " + scale + ", widgetInfo.getSpanX(): "
                + widgetInfo.getSpanX() + ", widgetInfo.getSpanY(): " + widgetInfo.getSpanY() + " scale: " + scale
                + " standardPadding " + bottomOffest + " standardWidth59 " + standardWidth59);
        // realClipSize_4 is half of how far scaling shrinks the reference size on the shorter
        // axis; it is negative when the scale is above 1. It becomes shortSide. Example:
        // standardHeight 198 at scale 0.9 gives 178.2, and round(19.8 / 2) = 10.
        int realClipSize = 0;
        int realClipSize_4 = 0;
        boolean isClipSizeX = true;
        int spanX = widgetInfo.getSpanX();
        int spanY = widgetInfo.getSpanY();

        // In every branch below, square spans leave both clip values at 0 and clipX false. A wider
        // span clips vertically, and a taller span clips horizontally.
        if (needFolderView || LayoutSwitchHelper.getLayoutMode() != 4) {
            if (DeformerManager.getInstance().isMediumIconSize()) {
                if (spanX == spanY) {
                    realClipSize = 0;
                    isClipSizeX = false;
                } else if (spanX > spanY) {
                    float scaleHeight = scale * standardHeight;
                    realClipSize = Math.round((scaleHeight - realHeight) / 2.0f);
                    realClipSize_4 = Math.round((standardHeight - scaleHeight) / 2.0f);
                    isClipSizeX = false;
                } else {
                    float scaleWidth = scale * standardWidth;
                    realClipSize = Math.round((scaleWidth - realWidth) / 2.0f);
                    realClipSize_4 = Math.round((standardWidth - scaleWidth) / 2.0f);
                    isClipSizeX = true;
                }
            } else if (DeformerManager.getInstance().isSmallIconSize()) {
                if (spanX == spanY) {
                    realClipSize = 0;
                    isClipSizeX = false;
                } else if (spanX > spanY) {
                    float scaleHeight = scale * standardHeight;
                    realClipSize = Math.round((scaleHeight - realHeight) / 2.0f);
                    realClipSize_4 = Math.round((standardHeight - scaleHeight) / 2.0f);
                    isClipSizeX = false;
                } else {
                    float scaleWidth = scale * standardWidth;
                    realClipSize = Math.round((scaleWidth - realWidth) / 2.0f);
                    realClipSize_4 = Math.round((standardWidth - scaleWidth) / 2.0f);
                    isClipSizeX = true;
                }
            } else {
                if (spanX == spanY) {
                    realClipSize = 0;
                    isClipSizeX = false;
                } else if (spanX > spanY) {
                    float scaleHeight = scale * standardHeight;
                    realClipSize = Math.round((scaleHeight - realHeight) / 2.0f);
                    realClipSize_4 = Math.round((standardHeight - scaleHeight) / 2.0f);
                    isClipSizeX = false;
                } else {
                    float scaleWidth = scale * standardWidth;
                    realClipSize = Math.round((scaleWidth - realWidth) / 2.0f);
                    realClipSize_4 = Math.round((standardWidth - scaleWidth) / 2.0f);
                    isClipSizeX = true;
                }
            }
        } else if (DeformerManager.getInstance().isMediumIconSize()) {
            if (spanX == spanY) {
                realClipSize = 0;
                isClipSizeX = false;
            } else if (spanX > spanY) {
                float scaleHeight = scale * standardHeight;
                realClipSize = Math.round((scaleHeight - realHeight) / 2.0f);
                realClipSize_4 = Math.round((standardHeight - scaleHeight) / 2.0f);
                isClipSizeX = false;
            } else {
                float scaleWidth = scale * standardWidth;
                realClipSize = Math.round((scaleWidth - realWidth) / 2.0f);
                realClipSize_4 = Math.round((standardWidth - scaleWidth) / 2.0f);
                isClipSizeX = true;
            }
        } else if (DeformerManager.getInstance().isSmallIconSize()) {
            if (spanX == spanY) {
                realClipSize = 0;
                isClipSizeX = false;
            } else if (spanX > spanY) {
                float scaleHeight = scale * standardHeight;
                realClipSize = Math.round((scaleHeight - realHeight) / 2.0f);
                realClipSize_4 = Math.round((standardHeight - scaleHeight) / 2.0f);
                isClipSizeX = false;
            } else {
                float scaleWidth = scale * standardWidth;
                realClipSize = Math.round((scaleWidth - realWidth) / 2.0f);
                realClipSize_4 = Math.round((standardWidth - scaleWidth) / 2.0f);
                isClipSizeX = true;
            }
        } else {
            if (spanX == spanY) {
                realClipSize = 0;
                isClipSizeX = false;
            } else if (spanX > spanY) {
                float scaleHeight = scale * standardHeight;
                realClipSize = Math.round((scaleHeight - realHeight) / 2.0f);
                realClipSize_4 = Math.round((standardHeight - scaleHeight) / 2.0f);
                isClipSizeX = false;
            } else {
                float scaleWidth = scale * standardWidth;
                realClipSize = Math.round((scaleWidth - realWidth) / 2.0f);
                realClipSize_4 = Math.round((standardWidth - scaleWidth) / 2.0f);
                isClipSizeX = true;
            }
        }
        // Small workspace icons in layout mode 4 get 2 px more clip, matching the other two paths.
        if (!needFolderView && LayoutSwitchHelper.getLayoutMode() == 4) {
            if (DeformerManager.getInstance().isSmallIconSize()) {
                realClipSize += 2;
            }
        }
        Logger.error(TAG, "onLayout first left:" + left + ", top:" + top + ", right:" + right + ", bottom:" + bottom + "; " + getTop());
        // The offset depends on the layout size (5 in folders) and the current icon size style. It
        // is applied with setTranslationY below rather than through layout bounds.
        int shinkSpaceValue = DeformerManager.getInstance().getWidgetOffsetY(needFolderView ? 5 : LayoutSwitchHelper.getLayoutMode(), DisplayUtils.getIconSizeStyle());
        Logger.error(TAG, "onLayout left:" + left + ", top:" + shinkSpaceValue + ", right:" + right + ", bottom:" + bottom);
        int finalRealWidth = getWidth();
        int finalRealHeight = getHeight();
        Logger.error(TAG, "onLayout finalRealWidth:" + finalRealWidth + ", finalRealHeight:" + finalRealHeight + " clipSize " + realClipSize + " standardPadding " + bottomOffest + " isClipSizeX " + isClipSizeX + " standardWidth " + standardWidth + " standardHeight " + standardHeight
                + " scale " + scale + " realWidth " + realWidth + " realHeight " + realHeight + " " + getWidth() + "  " + getHeight());
        this.cornerRadius = DeviceUtils2.getWidgetCornerRadius();
        this.shortSide = realClipSize_4;
        int clipSize = realClipSize;
        if (!needFolderView) {
            shinkSpaceValue = DeformerManager.getInstance()
                    .getWidgetOffsetY(LayoutSwitchHelper.getLayoutMode(), DisplayUtils.getIconSizeStyle());
        }
        // Passes the unscaled view size, the clip amount and axis, and the widget corner radius to
        // ClipOutlineProvider. setClipToOutline then limits drawing to the outline that provider
        // returns.
        setOutlineProvider(new ClipOutlineProvider(finalRealWidth, finalRealHeight, clipSize, DeviceUtils2.getWidgetCornerRadius(), isClipSizeX, 0));
        setClipToOutline(true);
        setTranslationY(shinkSpaceValue);
        Logger.error(TAG, "onLayout finalRealWidth 1:" + finalRealWidth + ", finalRealHeight:" + finalRealHeight + " clipSize " + realClipSize + " standardPadding " + bottomOffest + " isClipSizeX " + isClipSizeX + " standardWidth " + standardWidth + " standardHeight " + standardHeight
                + " scale " + scale + " realWidth " + realWidth + " realHeight " + realHeight + " " + getWidth() + "  " + getHeight());
        this.clipX = isClipSizeX;
        this.clipSize = clipSize;
        this.layoutWidth = finalRealWidth;
        this.layoutHeight = finalRealHeight;
        this.layoutOffsetX = 0;
        this.translationY = shinkSpaceValue;
        this.cornerRadius = DeviceUtils2.getWidgetCornerRadius();
        // The fields must be stored before the bundle is sent, because getViewAttribute reads the
        // values just assigned.
        updateLauncherWidgetInfo();
        applyWidgetAnimAttribute();
        return;
    }

    public void stopIconStyleAnim() {
        if (iconStyleAnimator != null) {
            iconStyleAnimator.stop();
        }
    }

    /**
     * Forwards only to an animator that exists and has not finished; otherwise the call does
     * nothing.
     */
    public void playIconStyleAnim(Bitmap launcherLabelBitmap, VSLauncherAppWidgetHostView launcherAppWidgetHostView) {
        if (iconStyleAnimator != null && !iconStyleAnimator.isFinished()) {
            iconStyleAnimator.play(launcherLabelBitmap, launcherAppWidgetHostView);
        }
    }

    /**
     * A null bitmap leaves any current animator in place; otherwise a new animator replaces the
     * old one and starts drawing through dispatchDraw.
     */
    public void startIconStyleAnim(Bitmap bitmap, boolean isFolderView) {
        if (bitmap == null) {
            Logger.debug(TAG, "setIconStyleAnim bitmap is null");
            return;
        }
        iconStyleAnimator = new IconStyleAnimator(true, true, true, isFolderView);
        iconStyleAnimator.start(this, bitmap);
    }


    /**
     * Depth-first walk that visits children before their parent and includes the root itself.
     * BBKAnimWidgetBase views go to animViews. Any other view goes to newAnimViews when
     * WidgetAnimManager recognises it for the provider's package. Without provider info,
     * non-BBKAnimWidgetBase views are skipped and logged once each.
     */
    public void collectAnimViews(View view, List<BBKAnimWidgetBase> animViews, List<View> newAnimViews) {
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = parent.getChildAt(i);
                collectAnimViews(v, animViews, newAnimViews);
            }
        }
        if (view instanceof BBKAnimWidgetBase) {
            animViews.add((BBKAnimWidgetBase) view);
        } else {
            AppWidgetProviderInfo providerInfo = getAppWidgetInfo();
            if (providerInfo != null && providerInfo.provider != null) {
                if (WidgetAnimManager.getInstance().isAnimView(providerInfo.provider
                        .getPackageName(), view))
                    newAnimViews.add(view);
            } else {
                Logger.debug(TAG, "provider is null");
            }
        }
    }


    /**
     * Sends command 100 with one shared geometry bundle. BBKAnimWidgetBase children receive it
     * through a reflected onCommandLauncherToWidget(int, Bundle) method, and other recognised
     * views through WidgetAnimManager. An exception in the reflected calls stops only that first
     * group. The pending flag is cleared either way, so nothing is resent until
     * setWidgetAnimPending.
     */
    public void applyWidgetAnimAttribute() {
        Logger.debug(TAG, "setWidgetAnimAttribute " + widgetAnimPending + "; mAnimViews " + animWidgetViews.size() +
                "; mNewAnimViews " + newAnimViews.size());
        if (widgetAnimPending) {
            Bundle extra = getViewAttribute();
            try {
                Method method = DeviceUtils2.findAnimWidgetMethod("onCommandLauncherToWidget", new Class[]{int.class, Bundle.class});
                if (method != null) {
                    for (BBKAnimWidgetBase widgetBase : animWidgetViews) {
                        method.invoke(widgetBase, 100, extra);
                    }
                }
            } catch (Exception e) {
                Logger.debug(TAG, "setWidgetAnimAttribute error ", e);
            }

            AppWidgetProviderInfo providerInfo = getAppWidgetInfo();
            if (providerInfo != null && providerInfo.provider != null) {
                String packageName = providerInfo.provider.getPackageName();
                for (View v : newAnimViews) {
                    WidgetAnimManager.getInstance().sendCommand(packageName, v, 100, extra);
                }
            }
            widgetAnimPending = false;
        }
    }

    /**
     * Always returns false after logging, so onLayout never runs the scale-to-fit branch for
     * old-UI widgets. The cast requires any tag to be an AllWidgetInfo.
     */
    public boolean isNeedUseNewPlan() {
        AllWidgetInfo info = (AllWidgetInfo) getTag();
        Logger.debug(TAG, "isNeedUseNewPlan. getNewUiVersion() " + isNewUiVersion() + " mIsUseNewPlan " + useNewPlan + " info " + info + " mIsContentViewMatchParent " + contentViewMatchParent);
        return false;
    }

    /**
     * A null tag gives false; a tag of another type throws ClassCastException from the cast.
     */
    public boolean isNewUiVersion() {
        AllWidgetInfo info = (AllWidgetInfo) getTag();
        boolean ret = false;
        if (info != null) {
            ret = info.hasNewUiVersion();
        }
        return ret;
    }

    /**
     * Packs the geometry of the last layout pass for animated children. clipRect is the current
     * view bounds, read from getWidth and getHeight rather than the stored layout fields, inset by
     * padding on every side and by clipSize + shortSide more on the clipped axis. Example: a 400 x
     * 200 view, padding 21, clipSize 6, shortSide 10 and clipX false give Rect(21, 37, 379, 163).
     */
    public Bundle getViewAttribute() {
        Bundle extra = new Bundle();
        extra.putFloat("padding", padding);
        extra.putFloat("xScale", hostViewScale);
        extra.putFloat("yScale", hostViewScale);
        extra.putFloat("translationY", translationY);
        extra.putFloat("radius", cornerRadius);
        extra.putInt("shortSide", shortSide);
        extra.putBoolean("isClipX", clipX);
        extra.putInt("clipSize", clipSize);
        extra.putInt("icon_size_style", DisplayUtils.getIconSizeStyle());
        if (bindWidgetInfo instanceof AllWidgetInfo) {
            VSLauncherAppWidgetHostView launcherAppWidgetHostView = ((AllWidgetInfo) bindWidgetInfo).getHostView();
            if (launcherAppWidgetHostView != null) {
                extra.putParcelable("locationArea", launcherAppWidgetHostView.getWidgetLocation());
            }
        }
        int layoutWidth = getWidth();
        int layoutHeight = getHeight();
        Rect rect;

        if (clipX) {
            rect = new Rect(padding + clipSize + shortSide, padding, layoutWidth - padding - clipSize - shortSide, layoutHeight - padding);
        } else {
            rect = new Rect(padding, padding + clipSize + shortSide, layoutWidth - padding, layoutHeight - padding - clipSize - shortSide);
        }
        extra.putParcelable("clipRect", rect);
        return extra;
    }

    public float getLauncherAppWidgetHostViewScale() {
        return hostViewScale;
    }

    public ArrayList<WidgetViewInfo> getLauncherAppWidgetViewInfoList() {
        return launcherWidgetInfoList;
    }

    public int getMaxColor() {
        return maxColor;
    }

    public List<View> getNewAnimViews() {
        return newAnimViews;
    }

    /**
     * True only for a resizable provider whose remote root fills the host on both axes and that
     * has the new UI version. onMeasure and onLayout both use it to choose padding over scaling.
     */
    public boolean isCanResizeComponents() {
        AppWidgetProviderInfo providerInfo = getAppWidgetInfo();
        Logger.debug(TAG, "isCanResizeComponents mIsContentViewMatchParent  " + contentViewMatchParent + " isHasNewUiVersion() " + isNewUiVersion());
        return providerInfo != null && providerInfo.resizeMode != AppWidgetProviderInfo.RESIZE_NONE && contentViewMatchParent && isNewUiVersion();
    }

    public List<BBKAnimWidgetBase> getAnimWidgetViews() {
        return animWidgetViews;
    }

    /**
     * Called from onLayout. It captures the content unscaled, uses the alpha rate to decide
     * whether to pick a colour, and then samples on BackgroundExecutor2. maxColor is written only
     * later, on the background thread, so layout passes before that write capture and check again.
     */
    public void pickDynamicColor() {
        if (getAppWidgetInfo() != null) {
            Logger.debug(TAG, "dynamicPickColor lable " + getAppWidgetInfo().loadLabel(getContext().getPackageManager()));
        }
        if (maxColor != Integer.MIN_VALUE) {
            return;
        }
        Bitmap adapterBitmap = captureContentBitmap(false);
        if (adapterBitmap == null) {
            Logger.debug(TAG, "dynamicPickColor. bitmap is null. ");
            return;
        }
        // Setting useNewPlan here changes how the next onMeasure sizes the view.
        useNewPlan = isKeepOriginalPlan(adapterBitmap);
        if (!useNewPlan) {
            Logger.debug(TAG, "dynamicPickColor. mIsUseNewPlan " + useNewPlan);
            return;
        }
        BackgroundExecutor2.execute(() -> pickDominantColor(adapterBitmap));
    }

    /**
     * Returns true when the engine's alpha rate for the bitmap is at least minAlphaRate, and false
     * for a null bitmap or a lower rate. The rate is also kept in alphaRate.
     */
    private boolean isKeepOriginalPlan(Bitmap adapterBitmap) {
        if (adapterBitmap == null) {
            return false;
        }
        if (imageProcessEngine == null) {
            imageProcessEngine = new ImageProcessEngine();
        }
        if (imageProcessEngine != null) {
            alphaRate = ImageProcessEngine.getGetAlphaRate(adapterBitmap);
            Logger.debug(TAG, "isKeepOriginalPlan alphaRate " + alphaRate);
            if (alphaRate < minAlphaRate) {
                Logger.debug(TAG, "isKeepOriginalPlan alphaRate " + alphaRate);
                return false;
            }
        }
        return true;
    }

    private void applyBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * Runs off the UI thread: shrinks the bitmap, finds the dominant border colour, and posts the
     * result back. A result of 0 is set directly as the background with no fade. Any other value
     * goes through animateBackground, with its white phase and delayed fade. If the shrunk copy is
     * null, no colour is applied.
     */
    private void pickDominantColor(Bitmap bitmap) {
        if (bitmap == null) {
            Logger.debug(TAG, "dynamicPickColor. bitmap is null. ");
            return;
        }
        Bitmap scaleBitmap = BitmapUtils.shrinkBitmap(bitmap);
        if (scaleBitmap != null) {
            Logger.debug(TAG, "start search " + System.currentTimeMillis());
            int maxBorderColor = getMaxBorderColor(scaleBitmap);
            Logger.debug(TAG, "end search " + System.currentTimeMillis());
            maxColor = maxBorderColor;
            Logger.debug(TAG, "dynamicPickColor. maxColor " + maxBorderColor);
            // 0 as an ARGB int is fully transparent, so this path clears the background at once.
            if (maxBorderColor == 0) {
                if (FenvaTecLauncher.getInstance() != null) {
                    FenvaTecLauncher.getInstance()
                            .runOnUiThread(() -> applyBackgroundColor(maxBorderColor));
                }
                return;
            }
            if (FenvaTecLauncher.getInstance() != null) {
                FenvaTecLauncher.getInstance()
                        .runOnUiThread(() -> animateBackground(maxBorderColor));
            }
            scaleBitmap.recycle();
        }
        bitmap.recycle();
    }

    /**
     * Samples the top and bottom rows every widthPixel columns, and the left and right columns
     * every heigthPixel rows. Each sample is counted in colorNums, and the colour counted most
     * often is returned. Negative sizes and null or recycled bitmaps return Integer.MIN_VALUE.
     */
    public int findMaxBorderPixel(int widthPixel, int heigthPixel, int width, int height, Bitmap bitmap, SparseIntArray colorNums) {
        if (bitmap == null || bitmap.isRecycled()) {
            return Integer.MIN_VALUE;
        }
        if (width < 0 || height < 0) {
            return Integer.MIN_VALUE;
        }
        int maxColor = Integer.MIN_VALUE;
        for (int j = 0; j < width; j += widthPixel) {
            int x = j;
            int y = 0;
            maxColor = maxPixelAt(x, y, bitmap, maxColor, colorNums);
            x = j;
            y = height - 1;
            maxColor = maxPixelAt(x, y, bitmap, maxColor, colorNums);
            // Example: width 10 and step 3 sample columns 0, 3, 6 and 9. At 9 the next step would
            // pass the width, so the bottom-right pixel is sampled a second time.
            if (j + widthPixel >= width) {
                //最后一次循环，需要查找width-1的数据
                maxColor = maxPixelAt(width - 1, height - 1, bitmap, maxColor, colorNums);
            }
        }
        // The k = 0 step samples the pixel at (0, 0) a second time, so that corner weighs more
        // than plain edge pixels.
        for (int k = 0; k < height; k += heigthPixel) {
            int x = 0;
            int y = k;
            maxColor = maxPixelAt(x, y, bitmap, maxColor, colorNums);
            x = width - 1;
            y = k;
            maxColor = maxPixelAt(x, y, bitmap, maxColor, colorNums);
        }
        return maxColor;
    }

    /**
     * Adds one to the pixel's count and makes it the leader only if its count now exceeds the
     * current leader's, so ties keep the earlier colour. Example: with leader A counted 2, a
     * second sample of B reaches 2 and A stays. The first sample always wins against the
     * Integer.MIN_VALUE start, unless that value is itself a counted colour.
     */
    public int maxPixelAt(int x, int y, Bitmap bitmap, int maxColor, SparseIntArray colorNums) {
        if (bitmap == null
                || bitmap.isRecycled()
                || bitmap.getWidth() < 0
                || bitmap.getHeight() < 0
                || x > bitmap.getWidth()
                || x < 0
                || y > bitmap.getHeight()
                || y < 0) {
            // Coordinates equal to the width or height pass this check. getPixel then throws
            // IllegalArgumentException, which is caught below and leaves the leader unchanged.
            return maxColor;
        }
        try {
            int pixel = bitmap.getPixel(x, y);
            colorNums.put(pixel, colorNums.get(pixel, 0) + 1);
            int lastMaxNums = colorNums.get(maxColor, 0);
            int currentMaxNums = Math.max(lastMaxNums, colorNums.get(pixel, 0));
            maxColor = lastMaxNums == currentMaxNums ? maxColor : pixel;
        } catch (IllegalStateException e) {
            Logger.error(TAG, "maxPixelWithPosition", e);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "maxPixelWithPosition", e);
        }
        return maxColor;
    }

    /**
     * Repeats border sampling with finer steps until isSingleColorBorder accepts a round. The step
     * is size / (matchNum + 2) for matchNum 1, 3, 5 and so on, so a 90 px width is sampled every
     * 30, then 18, then 12 px. A rejected round sets result to -1 to keep looping. A one-pixel
     * step is always accepted, so the loop ends by then at the latest. Returns -1 for a null or
     * recycled bitmap.
     */
    public int getMaxBorderColor(Bitmap bitmap) {
        int matchNum = 1;//每轮增大采样密度
        int result = Integer.MIN_VALUE;//边缘色生颜色
        SparseIntArray colorNums = new SparseIntArray();
        if (bitmap == null
                || bitmap.isRecycled()
                || bitmap.getHeight() < 0
                || bitmap.getWidth() < 0) {
            return -1;
        }
        do {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int widthPixel = width / (matchNum + 2);
            int heigthPixel = height / (matchNum + 2);
            if (widthPixel <= 0) {
                widthPixel = 1;
            }
            if (heigthPixel <= 0) {
                heigthPixel = 1;
            }
            try {
                // Counts start fresh each round, so the acceptance test sees only this round's
                // samples.
                colorNums.clear();
                result = findMaxBorderPixel(widthPixel, heigthPixel, width, height, bitmap, colorNums);
                boolean isSingleColor = isSingleColorBorder(widthPixel, heigthPixel, width, height, bitmap, result, colorNums);
                //如果边缘单一颜色，无需循环遍历更小的颜色块,直接跳出
                if (isSingleColor) {
                    Logger.debug(TAG, "color nums size " + colorNums.size());
                    return result;
                } else {
                    result = -1;
                }
            } catch (IllegalStateException e) {
                Logger.error(TAG, "getMaxBorderPixel", e);
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "getMaxBorderPixel", e);
            }
            // Each retry adds 2 to the divisor, making the step finer.
            matchNum += 2;
        } while (result >= -1);
        Logger.debug(TAG, "color nums size " + colorNums.size());
        return result;
    }

    /**
     * Counts how many samples a full border pass takes: two per step on each axis, plus two when
     * the last step overshoots. It accepts when the leader's count equals that total, when the
     * leader was seen only once, or when sampling is already per pixel, which is what ends
     * getMaxBorderColor's loop.
     */
    public boolean isSingleColorBorder(int widthPixel, int heigthPixel, int width, int height, Bitmap bitmap, int borderColor, SparseIntArray colorNums) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        if (width < 0 || height < 0) {
            return false;
        }
        int totalTime = 0;
        int j = 0;
        while (j < width) {
            totalTime += 2;//上下两条边平行,所以循环为2次
            j = j + widthPixel;
            if (j > width) {
                totalTime += 2;
            }
        }
        int k = 0;
        while (k < height) {
            totalTime += 2;//左右两条边平行,所以循环为2次
            k = k + heigthPixel;
            if (k > height) {
                totalTime += 2;
            }
        }
        int borderColorNum = colorNums.get(borderColor, 0);
        if (borderColorNum == totalTime) {
            return true;
        }
        if (borderColorNum == 1) {
            return true;
        }
        if ((widthPixel == 1 && heigthPixel == 1)) {
            return true;
        }
        return false;
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap; returns null for a non-positive size. If
     * drawing throws a RuntimeException, the partly drawn bitmap is returned. For an old-UI widget
     * with isNeedScale, the result is shrunk by computeMinScale, so 0.8 turns 400 x 200 into 320 x
     * 160. Otherwise createScaledBitmap is called at the original size.
     */
    public Bitmap getViewBitmap(View view, int width, int height, boolean isNeedScale) {
        Logger.debug(TAG, "getViewBitmap width " + width + ";height " + height + " isNeedScale " + isNeedScale);
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        try {
            view.draw(canvas);
        } catch (RuntimeException e) {
            Logger.error(TAG, "the bitmap has been recycled:", e);
            return bitmap;//draw回收
        }
        if (bitmap != null) {
            AllWidgetInfo allWidgetInfo = (AllWidgetInfo) getTag();
            Bitmap contentBitmap = null;
            boolean contains = allWidgetInfo != null && !allWidgetInfo.hasNewUiVersion();
            if (contains && isNeedScale) {
                double minScale = computeMinScale(width, height);
                Matrix matrix = new Matrix();
                matrix.postScale((float) minScale, (float) minScale);
                contentBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            } else {
                contentBitmap = Bitmap.createScaledBitmap(bitmap,
                        (int) (width * 1.0),
                        (int) (height * 1.0),
                        false);
            }
            bitmap.recycle();
            return contentBitmap;
        } else {
            return bitmap;
        }
    }

    /**
     * Snapshot of the remote root at its laid-out size; the flag selects the corner-fit shrink in
     * getViewBitmap.
     */
    public Bitmap captureContentBitmap(boolean isHandleIconStyle) {
        View view = getRemoteContentView();
        if (view == null) {
            Logger.error(TAG, "getRemoteContentBitmap contentView is null");
            return null;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        return getViewBitmap(view, width, height, isHandleIconStyle);
    }

    /**
     * Centres the fit-shrunk content in a transparent bitmap the size of this view. Example: a 400
     * x 200 view and 320 x 160 content give offsets 40 and 20. If shrinking fails, the uncentred
     * snapshot is returned as is. Otherwise both source bitmaps are recycled after drawing.
     */
    public Bitmap getBitmapWithPickColor() {
        Bitmap originBitmap = getRemoteContentBitmap();
        if (originBitmap == null) {
            return null;
        }
        Bitmap adapterContentBitmap = BitmapUtils.shrinkBitmap(originBitmap);
        if (adapterContentBitmap == null) {
            return originBitmap;
        }
        int maxColor = getMaxBorderColor(adapterContentBitmap);
        int width = getWidth();
        int height = getHeight();
        int bitmapWidth = originBitmap.getWidth();
        int bitmapHeight = originBitmap.getHeight();
        float left = (width - bitmapWidth) / 2.0f;
        float top = (height - bitmapHeight) / 2.0f;
        Logger.debug(TAG, "getBitmapWithPickColor width " + width + ",height " + height + ",bitmapWidth " + bitmapWidth + ",bitmapHeight " + bitmapHeight + ",maxColor " + maxColor + ",left " + left + ",top " + top);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setBitmap(bitmap);
        canvas.drawBitmap(originBitmap, left, top, paint);
        if (adapterContentBitmap != null && !adapterContentBitmap.isRecycled()) {
            adapterContentBitmap.recycle();
        }
        if (originBitmap != null && !originBitmap.isRecycled()) {
            originBitmap.recycle();
        }
        return bitmap;
    }

    /**
     * Same as captureContentBitmap(true): the snapshot is shrunk for old-UI widgets.
     */
    public Bitmap getRemoteContentBitmap() {
        View view = getRemoteContentView();
        if (view == null) {
            Logger.error(TAG, "getRemoteContentBitmap contentView is null");
            return null;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        return getViewBitmap(view, width, height, true);
    }

    public ArrayList<WidgetViewInfo> getWidgetViewInfoBySizeStyleList() {
        return widgetViewInfoBySizeStyleList;
    }

    public boolean isTitleShowAnimating() {
        return titleShowAnimating;
    }

    public void setTitleShowAnimating(boolean inDragAnim) {
        this.titleShowAnimating = inDragAnim;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onActiveChanged(boolean active) {

    }

    public boolean isNeedAdaptSize() {
        return needAdaptSize;
    }

    public void setNeedAdaptSize(boolean needAdaptSize) {
        this.needAdaptSize = needAdaptSize;
    }

    /**
     * Arms applyWidgetAnimAttribute so that the next adapt pass sends the geometry bundle again.
     */
    public void setWidgetAnimPending(boolean pending) {
        widgetAnimPending = pending;
    }

    /**
     * After the platform lays out the children, one strategy is chosen. Widgets that resize their
     * own components get icon padding, and new-UI widgets get the adapt pass through
     * onLayoutWidget. Old-UI widgets would take the scale-to-fit branch only if isNeedUseNewPlan
     * allowed it. Old-UI widgets whose content does not fill the host also get a border colour.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isCanResizeComponents()) {
            applyIconPadding();
        } else {
            if (!isNewUiVersion()) {
                if (isNeedUseNewPlan()) {
                    scaleRemoteViewToFit();
                    onLayoutWidget(left, top, right, bottom);
                }
            } else {
                onLayoutWidget(left, top, right, bottom);
            }
            if (!isNewUiVersion()) {
                if (!contentViewMatchParent)
                    pickDynamicColor();
            }
        }
    }

    /**
     * contentViewMatchParent is refreshed first because isCanResizeComponents reads it. Unless the
     * widget resizes its own components, the parent's specs are replaced by exact ones: span times
     * the standard cell dimension, minus 2 * standardPadding. Example: span 4 with a 120 px cell
     * and padding 21 gives 438.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        checkContentViewMode("onMeasure before");
        int widthSpecSize, widthSpecMode, heightSpecSize, heightSpecMode;
        AppWidgetProviderInfo appWidgetProviderInfo = getAppWidgetInfo();
        if (isCanResizeComponents()) {
            Logger.debug(TAG, "onMeasure. notes application.");
        } else {
            // Evaluates as (launcher present && new UI version) || useNewPlan, so useNewPlan
            // forces the exact size on its own.
            if (FenvaTecLauncher.getInstance() != null && isNewUiVersion() || useNewPlan) {
                int spanX = bindWidgetInfo.getSpanX();
                int spanY = bindWidgetInfo.getSpanY();
                int widgetWidthEstimate_4 = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.workspace_widget_standard_cell_width);
                int widgetHeightEstimate_5 = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.workspace_widget_standard_cell_width);
                widthSpecMode = MeasureSpec.EXACTLY;
                widthSpecSize = widgetWidthEstimate_4 * spanX - 2 * standardPadding;
                heightSpecMode = MeasureSpec.EXACTLY;
                heightSpecSize = widgetHeightEstimate_5 * spanY - 2 * standardPadding;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSpecSize, widthSpecMode);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSpecSize, heightSpecMode);
            }
        }
        // The platform measure runs with the possibly replaced specs, so the children are measured
        // at the forced size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
