/*
 * Hosts a widget-like activity view and a fallback image, sizes itself from the bound item's
 * spans, and works out the scale, clip inset, vertical offset and corner radius that fit the
 * widget into launcher cells. During measure it forces an exact size from the spans. After each
 * layout, adaptWidgetSize applies the scale and clip to the view and records them in a list keyed
 * by item id. setWidgetParameter and setWidgetParameterBySizeStyle repeat the same arithmetic from
 * other dimensions and icon size styles, and createWidgetBitmap snapshots the hosted view clipped
 * to the stored shape. Once started, an IconStyleAnimator takes over drawing until it finishes.
 */
package com.evmerel.fenvatec.bubblet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.BitmapIconDrawable;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.data.info.LauncherAppWidgetInfo;
import com.evmerel.fenvatec.data.info.WidgetViewInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.iconProcess.VSFancyDrawableManager;
import com.evmerel.fenvatec.ui.deformer.DeformerManager;
import com.evmerel.fenvatec.ui.deformer.IconStyleAnimator;
import com.evmerel.fenvatec.ui.folder.VSFolderPagedView;
import com.evmerel.fenvatec.ui.layoutswitch.LayoutSwitchHelper;
import com.evmerel.fenvatec.ui.widget.VSLauncherAppWidgetView;
import com.evmerel.fenvatec.util.DeviceConfig;
import com.evmerel.fenvatec.util.LayoutUtils2;
import com.evmerel.fenvatec.util.LogUtils2.Logger;
import com.evmerel.fenvatec.util.SizeStyleUtils;

import java.util.ArrayList;

/**
 * setBindWidgetInfo must be called before the first measure pass, because onMeasure reads the
 * spans from the bound item whenever the launcher instance exists. The child views are looked up
 * in onFinishInflate, so the inflated layout must contain both ids.
 */
public class VSLauncherActivityViewParent extends FrameLayout {
    private static final String TAG = "LauncherActivityViewParent";


    /**
     * The item whose id keys the entries in both info lists and whose spans drive onMeasure; it is
     * set from outside through setBindWidgetInfo.
     */
    private ItemInfo bindWidgetInfo;
    private VSLauncherActivityView mActivityView;
    private ImageView mDefaultImageView;

    /**
     * Uniform scale last computed by adaptWidgetSize or setWidgetParameter. It is used for both
     * axes, passed to the hosted view and reused by createWidgetBitmap.
     */
    private float currentWidgetScale = 1f;
    /**
     * clipX and clipOnX are always assigned together from the same value. True means the inset is
     * taken from the left and right edges; false means from the top and bottom.
     */
    private boolean clipX = false;
    /**
     * Inset in pixels trimmed from each end of the clipped axis. It is 0 for spans that are not
     * trimmed, and it is not clamped, so it goes negative when the scaled side falls short of the
     * cell extent.
     */
    public int clipSize = 0;
    /**
     * Half the difference between the unscaled and the scaled length on the clipped axis. Only
     * adaptWidgetSize sets it, and getViewAttribute adds it to the clip rectangle's inset.
     */
    public int shortSide = 0;
    Path clipPath = new Path();
    /**
     * A single Canvas reused by every createClippedWidgetBitmap call and rebound to a fresh bitmap
     * each time, so calls must stay on one thread and must not overlap.
     */
    private final Canvas clipCanvas = new Canvas();
    boolean clipOnX = false;
    public int viewWidth = 0;
    public int viewHeight = 0;
    public int offsetX = 0;
    public int translationY = 0;
    public int standardPadding = 0;
    /**
     * Corner radius recorded into the info entries. It holds 48 until one of the parameter methods
     * runs, after which it comes from LayoutUtils2.
     */
    float iconRadius = 48;
    /**
     * Entry most recently created by updateWidgetInfoList; existing entries that are updated in
     * place are not reassigned here.
     */
    WidgetViewInfo widgetViewInfo;
    /**
     * Entries written by updateWidgetInfoList on behalf of adaptWidgetSize and setWidgetParameter,
     * one per item id; the getter returns this list itself.
     */
    private ArrayList<WidgetViewInfo> launcherAppWidgetViewInfoList = new ArrayList<WidgetViewInfo>();
    /**
     * Entries written only by setWidgetParameterBySizeStyle, so results computed for a requested
     * icon size style never overwrite those for the current layout.
     */
    private ArrayList<WidgetViewInfo> widgetViewInfoBySizeStyleList = new ArrayList<WidgetViewInfo>();
    /**
     * While this is true, onLayout skips adaptWidgetSize and sets needAdaptSize instead.
     */
    private boolean titleShowAnimating;
    private boolean needAdaptSize;
    /**
     * Exact size from the last onMeasure, exported by getViewAttribute. It stays 0 if measure ran
     * without a launcher instance.
     */
    private int spanWidth = 0;
    private int spanHeight = 0;
    /**
     * The active style animator. While it exists and is not finished, dispatchDraw hands drawing
     * to it instead of the children.
     */
    public IconStyleAnimator iconStyleDeformer;

    /**
     * Inserts or updates an entry in launcherAppWidgetViewInfoList from the current clip, offset,
     * radius, scale and padding fields, matching on the bound item's id, and does nothing when no
     * item is bound. A matching entry keeps the width, height, spans and names it was first given.
     * It must run after the fields are set, which is why both parameter methods call it last.
     */
    private void updateWidgetInfoList() {
        boolean infoExists = false;
        if (bindWidgetInfo != null) {
            if (launcherAppWidgetViewInfoList.size() > 0) {
                for (int i = 0; i < launcherAppWidgetViewInfoList.size(); i++) {

                    // The loop does not stop at the first match, so every entry with that id
                    // receives the same values.
                    if (launcherAppWidgetViewInfoList.get(i).getId() == bindWidgetInfo.getId()) {
                        //update
                        infoExists = true;
                        launcherAppWidgetViewInfoList.get(i).setClipX(clipOnX);
                        launcherAppWidgetViewInfoList.get(i).setClipSize(clipSize);
                        launcherAppWidgetViewInfoList.get(i).setTranslationY(translationY);
                        launcherAppWidgetViewInfoList.get(i).setOffsetX(offsetX);
                        launcherAppWidgetViewInfoList.get(i).setRadius(iconRadius);
                        launcherAppWidgetViewInfoList.get(i).setScale(currentWidgetScale);
                        launcherAppWidgetViewInfoList.get(i).setStandardPadding(standardPadding);
                    }
                }

            }
        }

        if (!infoExists) {
            if (bindWidgetInfo != null) {
                //insert

                widgetViewInfo = new WidgetViewInfo();
                widgetViewInfo.setPackageName(bindWidgetInfo.getPackageName());
                // A missing component name leaves the class name unset instead of failing.
                if(bindWidgetInfo.getComponentName()!=null){
                    widgetViewInfo.setClassName(bindWidgetInfo.getComponentName().getClassName());
                }
                widgetViewInfo.setClipX(clipOnX);
                widgetViewInfo.setClipSize(clipSize);
                widgetViewInfo.setWidth(viewWidth);
                widgetViewInfo.setHeight(viewHeight);
                widgetViewInfo.setOffsetX(offsetX);
                widgetViewInfo.setTranslationY(translationY);
                widgetViewInfo.setRadius(iconRadius);
                widgetViewInfo.setSpanX(bindWidgetInfo.getSpanX());
                widgetViewInfo.setSpanY(bindWidgetInfo.getSpanY());
                widgetViewInfo.setId(bindWidgetInfo.getId());
                widgetViewInfo.setScale(currentWidgetScale);
                widgetViewInfo.setStandardPadding(standardPadding);

                launcherAppWidgetViewInfoList.add(widgetViewInfo);
            }

        }


    }


    public VSLauncherActivityViewParent(Context context) {
        this(context, null);
    }

    public VSLauncherActivityViewParent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSLauncherActivityViewParent(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VSLauncherActivityViewParent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Snapshots the widget with the scale and clip last stored by adaptWidgetSize or
     * setWidgetParameter, at the view's current size. For a placeholder (isRealIcon false) the
     * content is shifted down by the top offset for the current layout type and icon size style; a
     * real icon gets no shift. It returns null in the same cases as createClippedWidgetBitmap.
     */
    public Bitmap createWidgetBitmap(boolean isRealIcon) {
        Bitmap widgetBitmap = null;
        // 使用桌面上的卡片width/height
        int width = getWidth();
        int height = getHeight();
        int clipScrollY;

        //数据 斜切边/等比例缩放/Y轴位移/X轴平移
        if (!isRealIcon) {
            // Uses the current layout type even when the view sits in a folder, whereas
            // adaptWidgetSize passes 5 in that case.
            clipScrollY = DeformerManager.getInstance().getTopOffset(LayoutSwitchHelper.getLayoutType(), DeviceConfig.DisplayUtils.getIconSizeStyle());
            widgetBitmap = createClippedWidgetBitmap(isRealIcon, clipX, currentWidgetScale, clipSize, width, height, 0, clipScrollY);
        } else {

            clipScrollY = 0;
            widgetBitmap = createClippedWidgetBitmap(isRealIcon, clipX, currentWidgetScale, clipSize, width, height, 0, clipScrollY);
        }
        return widgetBitmap;
    }

    /**
     * 功能描述：创建控件斜切图
     */
    public Bitmap createClippedWidgetBitmap(boolean isRealIcon, boolean isClipX, float scale, int clipSize, int width, int height, int clipScrollX, int clipScrollY) {
        // Draws the hosted view's bitmap into a new ARGB_8888 bitmap the size of this view. The
        // content is scaled about the centre of width by height, shifted by the scroll offsets and
        // clipped to a rounded rectangle inset by clipSize on one axis. It returns null when there
        // is no hosted view or this view has no size yet. Example: width 184, height 84, clipSize
        // 22 and isClipX false give a clip of (0, 22, 184, 62) with the item icon radius on every
        // corner.
        if (mActivityView == null) {
            Logger.debug(TAG, "createWidgetBitmap. mActivityView is null, so return");
            return null;
        }

        Bitmap bitmap = mActivityView.getBitmap();
        BitmapDrawable bd = new BitmapIconDrawable(bitmap);

        // The output size comes from this view, while the clip and the drawable bounds use the
        // width and height arguments; createWidgetBitmap passes the same values for both.
        int bitmapWidth = getWidth();
        int bitmapHeight = getHeight();
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return null;
        }


        Bitmap widgetBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        clipCanvas.setBitmap(widgetBitmap);
        clipCanvas.save();
        //缩放
        clipCanvas.scale(scale, scale, width/2, height/2);

        //平移
        clipCanvas.translate(clipScrollX + getScrollX() + 1, clipScrollY + getScrollY());

        // The drawable's bounds are saved so they can be restored after it is drawn at the
        // requested size.
        Rect bounds = bd.getBounds();
        float radius = LayoutUtils2.getItemIconRadius();
        // Eight values give the same x and y radius to each of the four corners, as
        // Path.addRoundRect expects.
        float[] rs = {radius, radius, radius, radius, radius, radius, radius, radius};
        clipCanvas.save();
        //裁剪用于控件样式 rect描述：创建一个匹配后（桌面）样式的矩形，去裁剪图片边缘。
        clipCanvas.restore();

        // The shared path is cleared so each call clips to one shape only.
        clipPath.reset();
        if (isClipX) {
            //clip x
            clipPath.addRoundRect(new RectF(clipSize, 0, width - clipSize, height), rs, Path.Direction.CW);
        } else {
            //clip y
            clipPath.addRoundRect(new RectF(0, clipSize, width, height - clipSize), rs, Path.Direction.CW);

        }
        // The clip is set in the scaled and translated space, so it scales along with the content.
        clipCanvas.clipPath(clipPath);
        bd.setBounds(0, 0, width, height);
        bd.draw(clipCanvas);

        bd.setBounds(bounds);
        clipCanvas.restore();
        // Detaching the bitmap keeps the reused canvas from holding on to the returned image.
        clipCanvas.setBitmap(null);
        return widgetBitmap;
    }

    /**
     * 所有斜/圆角/缩放信息 处理
     */
    public void adaptWidgetSize() {
        // Refits the widget to the cell grid. It scales the view uniformly, installs a rounded
        // outline inset by the clip, moves the view down by the layout's top offset and records
        // the result through updateWidgetInfoList. It returns early until the hosted view has
        // provider info, the view has a size and the launcher instance exists. onLayout calls it
        // after each layout unless a title animation is running.
        if (mActivityView == null || mActivityView.getInfo() == null || mActivityView.getInfo().getProviderInfo() == null || getWidth() <= 0 || getHeight() <= 0 || FenvaTecLauncher.getInstance() == null) {
            return;
        }
        //获取卡片info类
        LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) mActivityView.getInfo();
        if (widgetInfo == null || getHeight() <= 0 || getWidth() <= 0) {
            Logger.debug(TAG, "adaptWidgetSize. widgetInfo is null, so return");
            return;
        }
        VSFolderPagedView folderPagedView = null;
        //判断是否处于文件夹内
        folderPagedView = (VSFolderPagedView) LayoutUtils2.getParentOfType(this, VSFolderPagedView.class);
        boolean inFolder = false;
        inFolder = (folderPagedView != null);
        //包含水平维和竖直维。
        int envWidth = inFolder ? FenvaTecLauncherEnvironmentManager.getInstance().getFolderCellWidth() : FenvaTecLauncherEnvironmentManager.getInstance().getCellWidth();
        int envHeight = inFolder ? FenvaTecLauncherEnvironmentManager.getInstance().getFolderCellHeight() : FenvaTecLauncherEnvironmentManager.getInstance().getCellHeight();

        float clipByXY56;
        float tepXScale = 0.8f;
        int defaultWidth = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.workspace_widget_standard_cell_width);
        int defaultHeight = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.workspace_widget_standard_cell_width);
        standardPadding = VSLauncherAppWidgetView.standardPadding;
        // Unscaled content size of the span after padding on both sides. Cell 100 and padding 8
        // give 184 for a span of 2 and 84 for a span of 1.
        int defaultUnScaleWidth = defaultWidth * widgetInfo.getSpanX() - 2 * standardPadding;
        int defaultUnScaleHeight = defaultHeight * widgetInfo.getSpanY() - 2 * standardPadding;
        float standardWidth59by69 = defaultUnScaleWidth * tepXScale;
        float standardHeight = defaultUnScaleHeight;


        // Outside folders in layout type 4, the padding is recomputed to centre a width of
        // tepXScale times the unscaled width within the span's cells. envWidth 200, spanX 2 and
        // unscaled width 184 give (400 - 147.2) / 2, truncated to 126.
        standardPadding = (inFolder || LayoutSwitchHelper.getLayoutType() != 4) ? VSLauncherAppWidgetView.standardPadding : (int) ((envWidth * widgetInfo.getSpanX() - standardWidth59by69) / 2);
        //水平和竖直方向 各自的间隙
        clipByXY56 = LayoutUtils2.getWidgetMargin(inFolder ? 5 : LayoutSwitchHelper.getLayoutType());
        // This reduces to spanX * envWidth - 2 * margin. Each cell loses the margin on both sides
        // and the inner gaps are added back, so only the outer margins remain; envWidth 200,
        // margin 10 and spanX 2 give 380.
        float clipByXPage = widgetInfo.getSpanX() * (envWidth - clipByXY56 * 2) + (widgetInfo.getSpanX() - 1) * 2 * clipByXY56;
        float clipByYPage = widgetInfo.getSpanY() * (envHeight - clipByXY56 * 2) + (widgetInfo.getSpanY() - 1) * 2 * clipByXY56;

        //本文件最终获取出的x和y方向的缩放系数
        float xScale;
        float yScale;
        // The longer span axis sets the scale, with ties going to x. For the 2x1 example, 380 /
        // 184 is about 2.065.
        if (widgetInfo.getSpanX() >= widgetInfo.getSpanY()) {
            xScale = clipByXPage / defaultUnScaleWidth;
        } else {
            xScale = clipByYPage / defaultUnScaleHeight;
        }
        //xy 缩放保持一致
        yScale = xScale;
        currentWidgetScale = xScale;
        //设置控件渲染上去参数
        setScaleX(xScale);
        setScaleY(yScale);
        // The hosted view is given the same factor.
        mActivityView.setLauncherActivityViewScale(currentWidgetScale);
        Logger.debug(TAG, "adaptWidgetSize. scale: " + xScale + ", widgetInfo.getSpanX(): " + widgetInfo.getSpanX() + ", widgetInfo.getSpanY(): " + widgetInfo.getSpanY() + " scale: " + xScale + " standardPadding " + standardPadding + " standardWidth59 " + standardWidth59by69 + ", " + defaultUnScaleWidth + ", " + defaultUnScaleHeight + ", " + clipByYPage + ", " + clipByXPage);

        int clipScrollY = 0;
        int spanX = widgetInfo.getSpanX();
        int spanY = widgetInfo.getSpanY();


        // These are locals that are copied to the fields only after all branches, so the fields
        // change together at the end.
        boolean isClipX = false;
        int clipSize = 0;
        int shortSide = 0;
        // Within each half, the style branches use the same arithmetic. The one exception is
        // layout type 4 outside folders with the big icon style, where a square span reaches the
        // width formula and gets a clip of about 0 and a nonzero shortSide. In every other case a
        // square span keeps clipSize and shortSide at 0.
        if (inFolder || LayoutSwitchHelper.getLayoutType() != 4) {
            if (DeformerManager.getInstance().isBigIconStyle()) {
                if (spanX != spanY) {
                    if (spanX > spanY) {
                        // A wide span overshoots in height. With envHeight 150 the cell extent is
                        // 130, and 2.065 * 84 is about 173.5, so half of 43.5 rounds to a clipSize
                        // of 22; half of 84 - 173.5 rounds to a shortSide of -45.
                        float defaultHeightClipY = yScale * standardHeight;
                        float shortSideShouldScale = defaultHeightClipY - clipByYPage;
                        clipSize = Math.round(shortSideShouldScale / 2.0f);
                        shortSide = Math.round((standardHeight - defaultHeightClipY) / 2.0f);
                        isClipX = false;
                    } else {
                        // A tall span took its scale from the height, so here the width is
                        // compared with the horizontal cell extent and trimmed on x.
                        float defaultWidthClipX = xScale * defaultUnScaleWidth;
                        float shortSideShouldScale = defaultWidthClipX - clipByXPage;
                        clipSize = Math.round(shortSideShouldScale / 2.0f);
                        shortSide = Math.round((defaultUnScaleWidth - defaultWidthClipX) / 2.0f);
                        isClipX = true;
                    }
                }
            } else if (DeformerManager.getInstance().isSmallIconStyle()) {
                if (spanX != spanY) {
                    if (spanX > spanY) {
                        float defaultHeightClipY = yScale * standardHeight;
                        float shortSideShouldScale = defaultHeightClipY - clipByYPage;
                        clipSize = Math.round(shortSideShouldScale / 2.0f);
                        shortSide = Math.round((standardHeight - defaultHeightClipY) / 2.0f);
                        isClipX = false;
                    } else {
                        float defaultWidthClipX = xScale * defaultUnScaleWidth;
                        float shortSideShouldScale = defaultWidthClipX - clipByXPage;
                        clipSize = Math.round(shortSideShouldScale / 2.0f);
                        shortSide = Math.round((defaultUnScaleWidth - defaultWidthClipX) / 2.0f);
                        isClipX = true;
                    }
                }
            } else {
                //正常分发
                if (spanX != spanY) {
                    if (spanX > spanY) {
                        float defaultHeightClipY = yScale * standardHeight;
                        float shortSideShouldScale = defaultHeightClipY - clipByYPage;
                        clipSize = Math.round(shortSideShouldScale / 2.0f);
                        shortSide = Math.round((standardHeight - defaultHeightClipY) / 2.0f);
                        isClipX = false;
                    } else {
                        float defaultWidthClipX = xScale * defaultUnScaleWidth;
                        float shortSideShouldScale = defaultWidthClipX - clipByXPage;

                        clipSize = Math.round(shortSideShouldScale / 2.0f);
                        shortSide = Math.round((defaultUnScaleWidth - defaultWidthClipX) / 2.0f);
                        isClipX = true;
                    }
                }

            }
        } else {
            if (DeformerManager.getInstance().isBigIconStyle()) {
                if (spanX > spanY) {
                    float defaultHeightClipY = yScale * standardHeight;
                    float shortSideShouldScale = defaultHeightClipY - clipByYPage;
                    clipSize = Math.round(shortSideShouldScale / 2.0f);
                    shortSide = Math.round((standardHeight - defaultHeightClipY) / 2.0f);
                    isClipX = false;
                } else {
                    float defaultWidthClipX = xScale * defaultUnScaleWidth;
                    float shortSideShouldScale = defaultWidthClipX - clipByXPage;
                    clipSize = Math.round(shortSideShouldScale / 2.0f);
                    shortSide = Math.round((defaultUnScaleWidth - defaultWidthClipX) / 2.0f);
                    isClipX = true;
                }
            } else if (DeformerManager.getInstance().isSmallIconStyle()) {
                if (spanX != spanY) {
                    if (spanX > spanY) {
                        float defaultHeightClipY = yScale * standardHeight;
                        float shortSideShouldScale = defaultHeightClipY - clipByYPage;
                        clipSize = Math.round(shortSideShouldScale / 2.0f);
                        shortSide = Math.round((standardHeight - defaultHeightClipY) / 2.0f);
                        isClipX = false;
                    } else {
                        float defaultWidthClipX = xScale * defaultUnScaleWidth;
                        float shortSideShouldScale = defaultWidthClipX - clipByXPage;
                        clipSize = Math.round(shortSideShouldScale / 2.0f);
                        shortSide = Math.round((defaultUnScaleWidth - defaultWidthClipX) / 2.0f);
                        isClipX = true;
                    }
                }
            } else {
                if (spanX != spanY) {
                    if (spanX > spanY) {
                        float defaultHeightClipY = yScale * standardHeight;
                        float shortSideShouldScale = defaultHeightClipY - clipByYPage;

                        clipSize = Math.round(shortSideShouldScale / 2.0f);
                        shortSide = Math.round((standardHeight - defaultHeightClipY) / 2.0f);
                        isClipX = false;

                    } else {
                        float defaultWidthClipX = xScale * defaultUnScaleWidth;
                        float shortSideShouldScale = defaultWidthClipX - clipByXPage;
                        clipSize = Math.round(shortSideShouldScale / 2.0f);
                        shortSide = Math.round((defaultUnScaleWidth - defaultWidthClipX) / 2.0f);
                        isClipX = true;
                    }
                }
            }
        }
        // The small icon style in layout type 4 outside folders trims 2 more pixels from each end.
        if (!inFolder && LayoutSwitchHelper.getLayoutType() == 4 && DeformerManager.getInstance().isSmallIconStyle()) {
            clipSize += 2;
        }
        clipOnX = isClipX;
        clipX = isClipX;
        this.clipSize = clipSize;
        //Y轴（Y向缩放）卡片位置 纵坐标 上移/下移多少
        clipScrollY = DeformerManager.getInstance().getTopOffset(inFolder ? 5 : LayoutSwitchHelper.getLayoutType(), DeviceConfig.DisplayUtils.getIconSizeStyle());
        this.shortSide = shortSide;
        //设置控件斜角和圆角
        setOutlineProvider(new ClipOutlineProvider(getWidth(), getHeight(), clipSize, LayoutUtils2.getItemIconRadius(), isClipX, standardPadding));
        setClipToOutline(true);
        // The offset is both applied to the view and stored in translationY for the info entry.
        setTranslationY(clipScrollY);
        //私有参数
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        // No horizontal shift is computed here, so offsetX is reset to 0.
        this.offsetX = 0;
        this.translationY = clipScrollY;
        this.iconRadius = LayoutUtils2.getItemIconRadius();
        updateWidgetInfoList();
    }

    /**
     * 播放图标样式变形动画
     */
    public void playIconStyleDeform(Bitmap bitmap, VSLauncherActivityViewContainer contain, int screenId) {
        if (iconStyleDeformer == null || iconStyleDeformer.isFinished()) {
            return;
        }
        iconStyleDeformer.play(bitmap, contain, screenId);
    }

    /**
     * 卡片的变化动画
     */
    public void startIconStyleAnim(Bitmap appIcon, boolean appearing) {
        if (appIcon == null) {
            Logger.debug(TAG, "setIconStyleAnim bitmap is null");
            return;
        }
        this.iconStyleDeformer = new IconStyleAnimator(false, false, true, appearing);
        this.iconStyleDeformer.start(this, appIcon);
    }

    /**
     * 卡片尺寸重新设置方法
     */
    public void setWidgetParameter() {

        // Recomputes scale, clip, padding and top offset as adaptWidgetSize does, but from the
        // explore cell dimensions and the explore margin. It leaves the view's scale, outline and
        // translation alone and only stores the results in the fields and through
        // updateWidgetInfoList. The hosted view still receives the new scale, and shortSide keeps
        // whatever adaptWidgetSize last set.
        if (mActivityView == null || mActivityView.getInfo() == null || mActivityView.getInfo().getProviderInfo() == null || getWidth() <= 0 || getHeight() <= 0 || FenvaTecLauncher.getInstance() == null) {
            return;
        }


        //获取卡片信息class
        LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) mActivityView.getInfo();
        if (widgetInfo == null || getHeight() <= 0 || getWidth() <= 0) {
            Logger.debug(TAG, "setWidgetParameter. widgetInfo is null, so return");
            return;
        }
        VSFolderPagedView folderPagedView = null;
        folderPagedView = (VSFolderPagedView) LayoutUtils2.getParentOfType(this, VSFolderPagedView.class);
        boolean inFolder = false;
        inFolder = (folderPagedView != null);
        int envWidth = inFolder ? FenvaTecLauncherEnvironmentManager.getInstance().getFolderCellWidth() : FenvaTecLauncherEnvironmentManager.getInstance().getCellWidth();
        int envHeight = inFolder ? FenvaTecLauncherEnvironmentManager.getInstance().getFolderCellHeight() : FenvaTecLauncherEnvironmentManager.getInstance().getCellHeight();
        float clipScale;
        // Unlike adaptWidgetSize, width and height come from separate explore dimensions.
        int defaultWidth = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.workspace_cell_width_explore);
        int defaultHeight = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.workspace_cell_height_explore);


        standardPadding = VSLauncherAppWidgetView.standardPadding;
        int standardWidth = defaultWidth * widgetInfo.getSpanX() - 2 * standardPadding;
        int standardHeight = defaultHeight * widgetInfo.getSpanY() - 2 * standardPadding;

        float tepXScale = 0.8f;
        float standardWidth59by69 = standardWidth * tepXScale;


        float clipByXY56 = 0;
        float clipByXPage = 0;
        float clipByYPage = 0;


        // Here layout type 4 recomputes the padding even inside a folder, because the condition
        // does not check inFolder.
        standardPadding = (LayoutSwitchHelper.getLayoutType() == 4) ? (int) ((envWidth * widgetInfo.getSpanX() - standardWidth59by69) / 2) : VSLauncherAppWidgetView.standardPadding;
        //水平和竖直  各自的间隙
        clipByXY56 = LayoutUtils2.getExploreWidgetMargin(inFolder);
        clipByXPage = widgetInfo.getSpanX() * (envWidth - clipByXY56 * 2) + (widgetInfo.getSpanX() - 1) * 2 * clipByXY56;
        clipByYPage = widgetInfo.getSpanY() * (envHeight - clipByXY56 * 2) + (widgetInfo.getSpanY() - 1) * 2 * clipByXY56;

        if (widgetInfo.getSpanX() >= widgetInfo.getSpanY()) {
            clipScale = clipByXPage / standardWidth;
        } else {
            clipScale = clipByYPage / standardHeight;
        }
        //本文件最终获取出的x和y方向的缩放系数
        float xScale = clipScale;
        float yScale = clipScale;
        currentWidgetScale = clipScale;
        mActivityView.setLauncherActivityViewScale(clipScale);
        Logger.debug(TAG, "setWidgetParameter. scale: " + clipScale + ", widgetInfo.getSpanX(): " + widgetInfo.getSpanX() + ", widgetInfo.getSpanY(): " + widgetInfo.getSpanY() + " scale: " + clipScale + " standardPadding " + standardPadding + " standardWidth59 " + standardWidth59by69);


        int spanX = widgetInfo.getSpanX();
        int spanY = widgetInfo.getSpanY();


        boolean isClipSizeX = false;
        int clipSize = 0;
        if (inFolder || LayoutSwitchHelper.getLayoutType() != 4) {
            // The branches depend on whether an icon replacement is in progress and whether its
            // size style is 1 or 0, but each computes the same values. Only layout type 4 outside
            // folders with style 1 also trims square spans along x, and there the clip rounds to
            // 0.
            if (VSFancyDrawableManager.getInstance().isReplaceInProgress() && VSFancyDrawableManager.getInstance().getIconSizeStyle2() == 1) {

                if (spanX != spanY) {
                    if (spanX > spanY) {
                        float defaultHeightClipY = yScale * standardHeight;
                        float shortSideShouldScale = defaultHeightClipY - clipByYPage;
                        clipSize = Math.round(shortSideShouldScale / 2.0f);

                        isClipSizeX = false;
                    } else {
                        float defaultWidthClipX = xScale * standardWidth;
                        float shortSideShouldScale = defaultWidthClipX - clipByXPage;
                        clipSize = Math.round(shortSideShouldScale / 2.0f);

                        isClipSizeX = true;
                    }
                }
            } else if (VSFancyDrawableManager.getInstance().isReplaceInProgress() && VSFancyDrawableManager.getInstance().getIconSizeStyle2() == 0) {
                if (spanX != spanY) {
                    if (spanX > spanY) {
                        float defaultHeightClipY = yScale * standardHeight;
                        float shortSideShouldScale = defaultHeightClipY - clipByYPage;
                        clipSize = Math.round(shortSideShouldScale / 2.0f);

                        isClipSizeX = false;
                    } else {
                        float defaultWidthClipX = xScale * standardWidth;
                        float shortSideShouldScale = defaultWidthClipX - clipByXPage;
                        clipSize = Math.round(shortSideShouldScale / 2.0f);

                        isClipSizeX = true;
                    }
                }
            } else {
                //正常分发
                if (spanX != spanY) {
                    if (spanX > spanY) {
                        float defaultHeightClipY = yScale * standardHeight;
                        float shortSideShouldScale = defaultHeightClipY - clipByYPage;
                        clipSize = Math.round(shortSideShouldScale / 2.0f);

                        isClipSizeX = false;
                    } else {
                        float defaultWidthClipX = xScale * standardWidth;
                        float shortSideShouldScale = defaultWidthClipX - clipByXPage;
                        clipSize = Math.round(shortSideShouldScale / 2.0f);

                        isClipSizeX = true;
                    }
                }
            }
        } else {
            if (VSFancyDrawableManager.getInstance().isReplaceInProgress() && VSFancyDrawableManager.getInstance().getIconSizeStyle2() == 1) {

                if (spanX > spanY) {
                    float defaultHeightClipY = yScale * standardHeight;
                    float shortSideShouldScale = defaultHeightClipY - clipByYPage;
                    clipSize = Math.round(shortSideShouldScale / 2.0f);

                    isClipSizeX = false;
                } else {
                    float defaultWidthClipX = xScale * standardWidth;
                    float shortSideShouldScale = defaultWidthClipX - clipByXPage;
                    clipSize = Math.round(shortSideShouldScale / 2.0f);

                    isClipSizeX = true;
                }
            } else if (VSFancyDrawableManager.getInstance().isReplaceInProgress() && VSFancyDrawableManager.getInstance().getIconSizeStyle2() == 0) {
                if (spanX != spanY) {
                    if (spanX > spanY) {
                        float defaultHeightClipY = yScale * standardHeight;
                        float shortSideShouldScale = defaultHeightClipY - clipByYPage;
                        clipSize = Math.round(shortSideShouldScale / 2.0f);

                        isClipSizeX = false;
                    } else {
                        float defaultWidthClipX = xScale * standardWidth;
                        float shortSideShouldScale = defaultWidthClipX - clipByXPage;
                        clipSize = Math.round(shortSideShouldScale / 2.0f);

                        isClipSizeX = true;
                    }
                }
            } else {
                if (spanX != spanY) {
                    if (spanX > spanY) {
                        float defaultHeightClipY = yScale * standardHeight;
                        float shortSideShouldScale = defaultHeightClipY - clipByYPage;
                        clipSize = Math.round(shortSideShouldScale / 2.0f);

                        isClipSizeX = false;
                    } else {
                        float defaultWidthClipX = xScale * standardWidth;
                        float shortSideShouldScale = defaultWidthClipX - clipByXPage;
                        clipSize = Math.round(shortSideShouldScale / 2.0f);

                        isClipSizeX = true;
                    }
                }
            }
        }
        // The small-style adjustment reads DeformerManager, not the replacement's size style used
        // above.
        if (!inFolder && LayoutSwitchHelper.getLayoutType() == 4 && DeformerManager.getInstance().isSmallIconStyle()) {
            clipSize += 2;
        }
        clipOnX = isClipSizeX;
        clipX = isClipSizeX;
        this.clipSize = clipSize;


        // The top offset stays 0 unless a replacement is in progress. In that case it uses the
        // replacement's size style, and layout index 5 inside folders.
        int style = 0;
        if (FenvaTecLauncher.getInstance() != null && VSFancyDrawableManager.getInstance().isReplaceInProgress()) {
            style = DeformerManager.getInstance().getTopOffset(inFolder ? 5 : LayoutSwitchHelper.getLayoutType(), VSFancyDrawableManager.getInstance().getIconSizeStyle2());
        }
        Logger.debug(TAG, "setWidgetParameter. isClipSizeX:" + isClipSizeX + ", clipSize:" + clipSize + ", getWidth():" + getWidth() + ", getHeight():" + getHeight() + ", top:" + style + ", Utilities.getIconSizeItemIconRadius():" + LayoutUtils2.getIconSizeItemIconRadius());

        //私有参数
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        this.offsetX = 0;
        this.translationY = style;
        // The radius comes from the icon-size variant of the radius lookup.
        this.iconRadius = LayoutUtils2.getIconSizeItemIconRadius();
        updateWidgetInfoList();
    }

    /**
     * Swaps which child is shown and resets the shown child's alpha to 1; the hidden child keeps
     * its alpha. Both children must have been found in onFinishInflate.
     */
    public void setActivityViewVisible(boolean isShow) {

        if (isShow) {
            mActivityView.setVisibility(View.VISIBLE);
            mActivityView.setAlpha(1.0f);
            mDefaultImageView.setVisibility(View.INVISIBLE);
        } else {
            mActivityView.setVisibility(View.INVISIBLE);
            mDefaultImageView.setVisibility(View.VISIBLE);
            mDefaultImageView.setAlpha(1.0f);

        }
    }

    public void cancelIconStyleAnim() {
        // Does nothing when no animator was started. Cancelling does not clear the field, so
        // dispatchDraw returns to normal drawing only once the animator reports that it is
        // finished.
        if (iconStyleDeformer != null) {
            iconStyleDeformer.cancel();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Children are drawn normally when no animator exists or it has finished; otherwise only
        // the animator paints.
        if (iconStyleDeformer == null || iconStyleDeformer.isFinished()) {
            super.dispatchDraw(canvas);
        } else {
            iconStyleDeformer.draw(canvas);
        }
    }

    public VSLauncherActivityView getActivityView() {
        return mActivityView;
    }

    public float getCurrentWidgetScale() {
        return currentWidgetScale;
    }

    /**
     * Returns the list itself, so callers see later updates and their own changes to it affect
     * this view.
     */
    public ArrayList<WidgetViewInfo> getLauncherAppWidgetViewInfoList() {

        return launcherAppWidgetViewInfoList;
    }

    public int getStandardPadding() {
        return standardPadding;
    }

    /**
     * Packs the stored values into a Bundle. The scale is written for both axes, and padding and
     * translation are stored as floats. clipRect insets the clipped axis by clipSize +
     * standardPadding + shortSide and the other axis by standardPadding; width 200, height 100,
     * padding 8, clipSize 10, shortSide 5 and clipX true give (23, 8, 177, 92).
     */
    public Bundle getViewAttribute() {
        Bundle data = new Bundle();
        data.putFloat("padding", standardPadding);
        data.putFloat("xScale", currentWidgetScale);
        data.putFloat("yScale", currentWidgetScale);
        data.putFloat("translationY", translationY);
        data.putFloat("radius", iconRadius);
        data.putInt("shortSide", shortSide);
        data.putBoolean("isClipX", clipX);
        data.putInt("clipSize", clipSize);
        data.putInt("spanWidth", spanWidth);
        data.putInt("spanHeight", spanHeight);

        int width = getWidth();
        int height = getHeight();
        // Uses the current view size, so a call made before layout yields a rectangle based on a
        // width and height of 0.
        Rect clipRect = clipX ? new Rect(clipSize + standardPadding + shortSide, standardPadding, width - clipSize - standardPadding - shortSide, height - standardPadding) : new Rect(standardPadding, clipSize + standardPadding + shortSide, width - standardPadding, height - clipSize - standardPadding - shortSide);
        data.putParcelable("clipRect", clipRect);
        return data;
    }

    public ArrayList<WidgetViewInfo> getWidgetViewInfoBySizeStyleList() {
        return widgetViewInfoBySizeStyleList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children are looked up once here; the methods that use them assume the inflated
        // layout contained these ids.
        mActivityView = findViewById(R.id.launcher_activity_view);
        mDefaultImageView = findViewById(R.id.launcher_activity_default_iv);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The widget is refitted after every layout pass, not only when the size changed. During a
        // title animation the work is deferred by setting needAdaptSize.
        super.onLayout(changed, left, top, right, bottom);
        if (!titleShowAnimating) {
            adaptWidgetSize();
            needAdaptSize = false;
        } else {
            needAdaptSize = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces an exact size of cell dimension times span minus padding on both sides; cell 100,
        // span 2x1 and padding 8 give 184 by 84. Without a launcher instance the parent's specs
        // pass through unchanged.
        if (FenvaTecLauncher.getInstance() != null) {
            int spanX = bindWidgetInfo.getSpanX();
            int spanY = bindWidgetInfo.getSpanY();
            int defaultWidth = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.workspace_widget_standard_cell_width);
            int defaultHeight = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.workspace_widget_standard_cell_width);
            spanWidth = defaultWidth * spanX - VSLauncherAppWidgetView.standardPadding * 2;
            spanHeight = defaultHeight * spanY - VSLauncherAppWidgetView.standardPadding * 2;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(spanWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(spanHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Float.compare also catches -0.0, which sorts below 0.0, while NaN sorts above 0.0 and is
        // not logged.
        if (Float.compare(alpha, 0.0f) <= 0) {
            Logger.warn(TAG, "activityView setAlpha " + alpha);
        }
    }

    public void setBindWidgetInfo(ItemInfo info) {
        this.bindWidgetInfo = info;
    }

    public void setNeedAdaptSize(boolean needAdaptSize) {
        this.needAdaptSize = needAdaptSize;
    }

    public void setTitleShowAnimating(boolean titleShowAnimating) {
        this.titleShowAnimating = titleShowAnimating;
    }

    /**
     * Computes the scale and clip the widget would have under iconSizeStyle and stores them only
     * in widgetViewInfoBySizeStyleList, leaving this view and its fields unchanged. Unlike the
     * other two methods, it also runs before layout and marks the entry sizeInvalid when the width
     * or height is 0.
     */
    public void setWidgetParameterBySizeStyle(int iconSizeStyle) {
        if (mActivityView == null ||
                mActivityView.getInfo() == null ||
                mActivityView.getInfo().getProviderInfo() == null ||
                FenvaTecLauncher.getInstance() == null) {
            return;
        }
        LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) mActivityView.getInfo();
        if (widgetInfo == null) {
            Logger.debug(TAG, "setWidgetParameter. widgetInfo is null, so return");
            return;
        }
        boolean isReageInvalid = false;
        if (getHeight() <= 0 || getWidth() <= 0) {
            isReageInvalid = true;
        }
        VSFolderPagedView folderPagedView = null;
        folderPagedView = (VSFolderPagedView) LayoutUtils2.getParentOfType(this, VSFolderPagedView.class);
        boolean inFolder = false;
        inFolder = (folderPagedView != null);
        int envWidth = inFolder ? FenvaTecLauncherEnvironmentManager.getInstance().getFolderCellWidth() : FenvaTecLauncherEnvironmentManager.getInstance().getCellWidth();
        int envHeight = inFolder ? FenvaTecLauncherEnvironmentManager.getInstance().getFolderCellHeight() : FenvaTecLauncherEnvironmentManager.getInstance().getCellHeight();
        float tepXScale = 0.8F;
        int defaultWidth = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.workspace_cell_width_explore);
        int defaultHeight = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.workspace_cell_height_explore);
        // This local shadows the field, so the padding computed here reaches only the stored
        // entry.
        int standardPadding = VSLauncherAppWidgetView.standardPadding;
        int standardWidth = defaultWidth * widgetInfo.getSpanX() - 2 * standardPadding;
        int standardHeight = defaultHeight * widgetInfo.getSpanY() - 2 * standardPadding;
        float standardWidth59by69 = (float) standardWidth * tepXScale;
        float tepXClip = 0.0F;
        float tepYClip = 0.0F;
        float clipSize = 0.0F;
        // Layout type 4 recomputes the padding whether or not the view is in a folder.
        if (LayoutSwitchHelper.getLayoutType() == 4) {
            standardPadding = (int) (((float) (envWidth * widgetInfo.getSpanX()) - standardWidth59by69) / 2.0f);
        }
        // This float holds the margin, not the pixel clip, which is clipSize2. The margin depends
        // on the requested style and the layout type, and folders get no separate index here.
        clipSize = SizeStyleUtils.getWidgetMargin(iconSizeStyle, LayoutSwitchHelper.getLayoutType());

        // The same span extent as in the other methods: spanX * envWidth - 2 * margin.
        tepXClip = widgetInfo.getSpanX() * (envWidth - clipSize * 2.0F) + (widgetInfo.getSpanX() - 1) * 2 * clipSize;
        tepYClip = widgetInfo.getSpanY() * (envHeight - clipSize * 2.0F) + (widgetInfo.getSpanY() - 1) * 2 * clipSize;
        float scale;
        if (widgetInfo.getSpanX() >= widgetInfo.getSpanY()) {
            scale = tepXClip / (float) standardWidth;
        } else {
            scale = tepYClip / (float) standardHeight;
        }

        int spanX = widgetInfo.getSpanX();
        int spanY = widgetInfo.getSpanY();
        boolean isClipSizeX = false;
        int clipSize2 = 0;
        float defaultHeightClipY;
        float shortSideShouldScale;
        float defaultWidthClipX;
        // As in setWidgetParameter, style 1 in layout type 4 outside folders is the only case that
        // trims a square span on x, with a clip that rounds to 0. isClipSizeX becomes true only in
        // the branches that use the width formula.
        if (inFolder || LayoutSwitchHelper.getLayoutType() != 4) {
            if (iconSizeStyle == 1) {
                if (spanX != spanY) {
                    if (spanX > spanY) {
                        defaultHeightClipY = (float) standardHeight * scale;
                        shortSideShouldScale = defaultHeightClipY - tepYClip;
                        clipSize2 = Math.round(shortSideShouldScale / 2.0F);
                    } else {
                        defaultWidthClipX = (float) standardWidth * scale;
                        shortSideShouldScale = defaultWidthClipX - tepXClip;
                        clipSize2 = Math.round(shortSideShouldScale / 2.0F);
                        isClipSizeX = true;
                    }
                }
            } else if (iconSizeStyle == 0) {
                if (spanX != spanY) {
                    if (spanX > spanY) {
                        defaultHeightClipY = (float) standardHeight * scale;
                        shortSideShouldScale = defaultHeightClipY - tepYClip;
                        clipSize2 = Math.round(shortSideShouldScale / 2.0F);
                    } else {
                        defaultWidthClipX = (float) standardWidth * scale;
                        shortSideShouldScale = defaultWidthClipX - tepXClip;
                        clipSize2 = Math.round(shortSideShouldScale / 2.0F);
                        isClipSizeX = true;
                    }
                }
            } else if (spanX != spanY) {
                if (spanX > spanY) {
                    defaultHeightClipY = (float) standardHeight * scale;
                    shortSideShouldScale = defaultHeightClipY - tepYClip;
                    clipSize2 = Math.round(shortSideShouldScale / 2.0F);
                } else {
                    defaultWidthClipX = (float) standardWidth * scale;
                    shortSideShouldScale = defaultWidthClipX - tepXClip;
                    clipSize2 = Math.round(shortSideShouldScale / 2.0F);
                    isClipSizeX = true;
                }
            }
        } else if (iconSizeStyle == 1) {
            if (spanX > spanY) {
                defaultHeightClipY = (float) standardHeight * scale;
                shortSideShouldScale = defaultHeightClipY - tepYClip;
                clipSize2 = Math.round(shortSideShouldScale / 2.0F);
            } else {
                defaultWidthClipX = (float) standardWidth * scale;
                shortSideShouldScale = defaultWidthClipX - tepXClip;
                clipSize2 = Math.round(shortSideShouldScale / 2.0F);
                isClipSizeX = true;
            }
        } else if (iconSizeStyle == 0) {
            if (spanX != spanY) {
                if (spanX > spanY) {
                    defaultHeightClipY = (float) standardHeight * scale;
                    shortSideShouldScale = defaultHeightClipY - tepYClip;
                    clipSize2 = Math.round(shortSideShouldScale / 2.0F);
                } else {
                    defaultWidthClipX = (float) standardWidth * scale;
                    shortSideShouldScale = defaultWidthClipX - tepXClip;
                    clipSize2 = Math.round(shortSideShouldScale / 2.0F);
                    isClipSizeX = true;
                }
            }
        } else if (spanX != spanY) {
            if (spanX > spanY) {
                defaultHeightClipY = (float) standardHeight * scale;
                shortSideShouldScale = defaultHeightClipY - tepYClip;
                clipSize2 = Math.round(shortSideShouldScale / 2.0F);
            } else {
                defaultWidthClipX = (float) standardWidth * scale;
                shortSideShouldScale = defaultWidthClipX - tepXClip;
                clipSize2 = Math.round(shortSideShouldScale / 2.0F);
                isClipSizeX = true;
            }
        }

        // This adjustment uses DeformerManager's small style rather than iconSizeStyle.
        if (!inFolder && LayoutSwitchHelper.getLayoutType() == 4 && DeformerManager.getInstance().isSmallIconStyle()) {
            clipSize2 += 2;
        }

        // Uses the current layout type even inside a folder.
        int top = DeformerManager.getInstance().getTopOffset(LayoutSwitchHelper.getLayoutType(), iconSizeStyle);
        Logger.debug(TAG, "setWidgetParameterBySizeStyle. isClipSizeX:" + isClipSizeX + ", clipSize:" + clipSize2 + ", getWidth():" + getWidth() + ", getHeight():" + getHeight() + ", top:" + top + ", FolderIconUtilities.getIconSizeItemIconRadius(sizeStyle):" + LayoutUtils2.getIconSizeItemIconRadius());
        boolean infoExists = false;
        // Updates entries by the bound item's id as updateWidgetInfoList does. Matching entries
        // get clip, offset, radius, scale, padding and validity refreshed but keep their first
        // width, height and spans.
        if (bindWidgetInfo != null && widgetViewInfoBySizeStyleList.size() > 0) {
            for (int i = 0; i < widgetViewInfoBySizeStyleList.size(); ++i) {
                WidgetViewInfo currentInfo = widgetViewInfoBySizeStyleList.get(i);
                if (bindWidgetInfo != null && bindWidgetInfo.getId() == currentInfo.getId()) {
                    widgetViewInfoBySizeStyleList.get(i).setClipX(isClipSizeX);
                    widgetViewInfoBySizeStyleList.get(i).setClipSize(clipSize2);
                    widgetViewInfoBySizeStyleList.get(i).setTranslationY(top);
                    widgetViewInfoBySizeStyleList.get(i).setOffsetX(0);
                    widgetViewInfoBySizeStyleList.get(i).setRadius(LayoutUtils2.getIconSizeItemIconRadius());
                    widgetViewInfoBySizeStyleList.get(i).setScale(scale);
                    widgetViewInfoBySizeStyleList.get(i).setSizeInvalid(isReageInvalid);
                    widgetViewInfoBySizeStyleList.get(i).setStandardPadding(standardPadding);
                    infoExists = true;
                }
            }
        }

        // Width and height are recorded as they are now, which may be 0 when sizeInvalid is true.
        if (!infoExists && bindWidgetInfo != null) {
            WidgetViewInfo info = new WidgetViewInfo();
            info.setPackageName(bindWidgetInfo.getPackageName());
            if (bindWidgetInfo.getComponentName() != null) {
                info.setClassName(bindWidgetInfo.getComponentName().getClassName());
            }

            info.setClipX(isClipSizeX);
            info.setClipSize(clipSize2);
            info.setWidth(getWidth());
            info.setHeight(getHeight());
            info.setOffsetX(0);
            info.setTranslationY(top);
            info.setRadius(LayoutUtils2.getIconSizeItemIconRadius());
            info.setSpanX(bindWidgetInfo.getSpanX());
            info.setSpanY(bindWidgetInfo.getSpanY());
            info.setId(bindWidgetInfo.getId());
            info.setScale(scale);
            info.setStandardPadding(standardPadding);
            info.setSizeInvalid(isReageInvalid);
            widgetViewInfoBySizeStyleList.add(info);
        }
    }

}
