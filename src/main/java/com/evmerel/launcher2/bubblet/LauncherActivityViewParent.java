/*
 * Hosts a LauncherActivityView and an ImageView, both looked up by id after inflation. onMeasure
 * forces the view to a standard widget size. After layout, adapterWidgetSize scales that size to
 * fit the launcher cell grid, trims the overflowing axis with a rounded outline and offsets the
 * view vertically. The resulting scale, clip, padding, radius and translation are kept in fields
 * and copied, keyed by item id, into a list of LauncherAppWidgetViewInfo records; a second list
 * holds the same figures computed for an explicit size style. While a DeformOldWidgetStyle
 * animation is running, measuring keeps the standard size, layout adaptation is skipped and
 * drawing is handed to the animation. setBindWidgetInfo must be called before the first measure.
 */
package com.evmerel.launcher2.bubblet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.deform.DeformIconStyleManager;
import app.deform.DeformOldWidgetStyle;
import app.launcher.layout.LayoutMetrics;
import app.launcher.style.PelsaLiaManager;
import app.theme.ThemeUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;
import log2.Logger;

import com.android.quickstep.VivoLauncherHelper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.LauncherAppWidgetViewInfo;
import com.evmerel.launcher2.data.info.IconStyleInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The geometry fields below are written by adapterWidgetSize and setWidgetParameter and read back
 * by getViewAttribute, getWidgetBitmap and the first record list; setWidgetParameterBySizeStyle
 * computes the same figures but writes them only to the second list.
 */
public class LauncherActivityViewParent extends FrameLayout {

    private static final String TAG = "LauncherActivityViewParent";
    private LauncherActivityView mActivityView;
    private ImageView mImageView;
    /**
     * Uniform factor for both axes, 1 until an adaptation runs; afterwards it is the target
     * cell-grid size divided by the standard size, taken on the axis with the larger span.
     */
    private float mScale = 1f;
    /**
     * Pixels trimmed from each end of the clipped axis; it stays 0 when neither clip flag is set,
     * which is the usual outcome for equal spans.
     */
    private int mClipSize = 0;
    private Bitmap tempBitmap;
    /**
     * Half the change in standard length on the clipped axis caused by scaling, rounded; it is
     * negative when the scale is above 1. Only adapterWidgetSize sets it, and getViewAttribute
     * adds it to the clip rectangle's insets.
     */
    private int mShortSide = 0;
    /**
     * Reused by every createWidgetBitmap call and reset at the start of each call to hold that
     * call's rounded clip outline.
     */
    Path mPath = new Path();
    /**
     * Shared drawing surface for createWidgetBitmap; each call points it at a new bitmap and
     * detaches it at the end, so two calls must not interleave.
     */
    private final Canvas mCanvas = new Canvas();
    /**
     * At most one of the two clip flags is true after any adaptation: X means the width is trimmed
     * and Y means the height is trimmed.
     */
    boolean mIsClipSizeX = false;
    boolean mIsClipSizeY = false;
    /**
     * View size captured at the last adaptation; it is written as the record's spans only when a
     * record is first created.
     */
    private int mRealWidth = 0;
    private int mRealHeight = 0;
    /**
     * Translations recorded with the geometry: X is always reset to 0, and Y holds the deform
     * offset computed during the last adaptation.
     */
    private int mTranslationX = 0;
    private int mTranslationY = 0;
    /**
     * Inset used on every side of the clip rectangle: the widget padding, or in layout type 4 a
     * value derived from the cell width.
     */
    private int mStandardPadding = 0;
    /**
     * Corner radius used for the outline and the records; 48 until an adaptation replaces it.
     */
    float mRadius = 48;
    /**
     * Set from outside while a title animation plays; onLayout then defers adaptation instead of
     * running it.
     */
    private boolean mTitleShowAnimating;
    /**
     * True when an adaptation was deferred during a title animation; cleared after each adaptation
     * that onLayout runs.
     */
    private boolean mNeedAdaptSize;

    /**
     * One record per bound item id, filled by addOrUpdateLauncherAppWidgetViewInfoList after each
     * adaptation.
     */
    private ArrayList<LauncherAppWidgetViewInfo> mLauncherAppWidgetViewInfoList = new ArrayList<>();
    /**
     * Records computed by setWidgetParameterBySizeStyle for a requested size style, also keyed by
     * item id.
     */
    private ArrayList<LauncherAppWidgetViewInfo> mWidgetViewInfoBySizeStyleList = new ArrayList<>();
    /**
     * The record created most recently by addOrUpdateLauncherAppWidgetViewInfoList; updates to
     * existing records do not change it.
     */
    LauncherAppWidgetViewInfo mLauncherAppWidgetViewInfo;
    /**
     * Standard size from the last onMeasure, exported by getViewAttribute as spanWidth and
     * spanHeight.
     */
    private int mTempStandardWidth = 0;
    private int mTempStandardHeight = 0;
    /**
     * When set and not stopped, this animation takes over measuring, layout and drawing for this
     * view.
     */
    public DeformOldWidgetStyle mDeformOldWidgetStyle;
    private Paint mPaint = new Paint();

    public LauncherActivityViewParent(Context context) {
        this(context, null);
    }

    public LauncherActivityViewParent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherActivityViewParent(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LauncherActivityViewParent(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // This paint is used only for the screenshot bitmap that dispatchDraw paints.
        mPaint.setAntiAlias(true);
    }

    /**
     * The item bound by setBindWidgetInfo. onMeasure reads its spans without a null check, the
     * adaptation logs read its title, and the record lists take their ids from it.
     */
    private ItemInfo2 mInfo;

    /**
     * 添加或更新scale等显示数据
     */
    private void addOrUpdateLauncherAppWidgetViewInfoList() {
        // Records are keyed by the bound item's id. Every entry whose id matches is overwritten
        // with the current geometry, and a new entry is appended only if none matches. With no
        // bound item, nothing happens.
        boolean isNeedAdd = true;
        if (null != mInfo && mLauncherAppWidgetViewInfoList.size() > 0) {
            for (int i = 0; i < mLauncherAppWidgetViewInfoList.size(); i++) {
                LauncherAppWidgetViewInfo info = mLauncherAppWidgetViewInfoList.get(i);
                // An update refreshes the clip flags, clip size, translations, radius, scale and
                // padding, but keeps the spans, size, title and subtitle written when the record
                // was created.
                if (null != mInfo && mInfo.getItemId() == info.getId()) {
                    isNeedAdd = false;

                    // The LauncherAppWidgetViewInfo fields are reused as carriers: hidden means clip on X,
                    // locked means clip on Y, cellX is the clip size, containerId is the Y
                    // translation, screenIndex is the X translation, alpha is the radius and type
                    // is the padding.
                    mLauncherAppWidgetViewInfoList.get(i).setHidden(mIsClipSizeX);
                    mLauncherAppWidgetViewInfoList.get(i).setLocked(mIsClipSizeY);
                    mLauncherAppWidgetViewInfoList.get(i).setCellX(mClipSize);
                    mLauncherAppWidgetViewInfoList.get(i).setContainerId(mTranslationY);
                    mLauncherAppWidgetViewInfoList.get(i).setScreenIndex(mTranslationX);
                    mLauncherAppWidgetViewInfoList.get(i).setAlpha(mRadius);
                    mLauncherAppWidgetViewInfoList.get(i).setScale(mScale);
                    mLauncherAppWidgetViewInfoList.get(i).setType(mStandardPadding);
                }
            }
        }

        // A new record stores the full geometry plus the item's package name, class name, spans
        // and id.
        if (isNeedAdd && null != mInfo) {
            mLauncherAppWidgetViewInfo = new LauncherAppWidgetViewInfo();
            mLauncherAppWidgetViewInfo.setTitle(mInfo.getPackageName());
            if (null != mInfo.getComponentName()) {
                mLauncherAppWidgetViewInfo.setSubtitle(mInfo.getComponentName().getClassName());// view类名
            }
            mLauncherAppWidgetViewInfo.setHidden(mIsClipSizeX);
            mLauncherAppWidgetViewInfo.setLocked(mIsClipSizeY);
            mLauncherAppWidgetViewInfo.setCellX(mClipSize); // 剪切的尺寸
            mLauncherAppWidgetViewInfo.setSpanX(mRealWidth); // 真实的元素宽度
            mLauncherAppWidgetViewInfo.setSpanY(mRealHeight); // 真实的元素高度
            mLauncherAppWidgetViewInfo.setScreenIndex(mTranslationX); // x的位置
            mLauncherAppWidgetViewInfo.setContainerId(mTranslationY); // y的位置
            mLauncherAppWidgetViewInfo.setAlpha(mRadius);// 真实圆角
            mLauncherAppWidgetViewInfo.setWidth(mInfo.getSpanX()); // 组件宽度 widgetInfo.getSpanX()
            mLauncherAppWidgetViewInfo.setHeight(mInfo.getSpanY()); // 组件高度 widgetInfo.getSpanY()
            mLauncherAppWidgetViewInfo.setId(mInfo.getItemId());
            mLauncherAppWidgetViewInfo.setScale(mScale);
            mLauncherAppWidgetViewInfo.setType(mStandardPadding);

            mLauncherAppWidgetViewInfoList.add(mLauncherAppWidgetViewInfo);
        }
    }


    /**
     * Fits the standard-size view into the current cell grid and records the result. It needs a
     * laid-out view, an activity view whose info has provider info, a running Launcher and a bound
     * mInfo. Otherwise it returns without changing anything.
     */
    public void adapterWidgetSize() {
        if (null != mActivityView &&
            null != mActivityView.getInfo() &&
            null != mActivityView.getInfo().getProviderInfo()) {
            if (getWidth() <= 0 || getHeight() <= 0) {
                return;
            }

            if (null != Launcher.getInstance()) {

                // The geometry uses the spans from the activity view's info, while the record
                // written at the end takes its id and spans from mInfo.
                ItemInfo2 widgetInfo = (LauncherActivityViewInfo) mActivityView.getInfo();
                if (widgetInfo == null || getHeight() <= 0 || getWidth() <= 0) {
                    Logger.debug(TAG, "adaptWidgetSize. widgetInfo is null, so return");
                    return;
                }

                // Any FolderPagedView ancestor switches the cell size, spacing and cell count to
                // their folder values.
                FolderPagedView layout = (FolderPagedView) LauncherUtilities.findParentOfType(this, FolderPagedView.class);
                boolean inFolder = layout != null ? true : false;
                int cellWidth = inFolder ? LauncherEnvironmentManager.getInstance().getFolderCellWidth()
                        : LauncherEnvironmentManager.getInstance().getCellWidth();
                int cellHeight = inFolder ? LauncherEnvironmentManager.getInstance().getFolderCellHeight()
                        : LauncherEnvironmentManager.getInstance().getCellHeight();
                // Base cell dimensions from resources; the same values drive onMeasure, so
                // standardWidth and standardHeight equal the size the view was measured at.
                int mBaseWidth = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.standard_cell_width);
                int mBaseHeight = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.standard_cell_height);
                int mWidgetPadding = LauncherAppWidgetView.widgetPadding;
                int standardPadding = mWidgetPadding;
                // Example: a base width of 180 and padding of 8 give 180*2 - 16 = 344 for two
                // columns.
                int standardWidth = mBaseWidth * widgetInfo.getSpanX() - mWidgetPadding * 2;
                int standardHeight = mBaseHeight * widgetInfo.getSpanY() - mWidgetPadding * 2;
                // Eighty percent of the standard width; it is used only for the layout-type-4
                // padding and in the logs.
                float standardWidth59 = standardWidth * 0.8f;
                boolean isPortChange = !inFolder && LayoutMetrics.currentLayoutType() == 4;
                if (isPortChange) {
                    // Example: cell width 200, two columns and standard width 344 give (400 -
                    // 275.2) / 2 = 62.4, truncated to 62.
                    standardPadding = (int) (((widgetInfo.getSpanX() * cellWidth) - standardWidth59) / 2);
                }
                mStandardPadding = standardPadding;

                // The same spacing is used as the margin on both axes.
                float spacingForFolder = LauncherConfig.getConfig().getSpacingForFolder(inFolder);
                float xAvailableSpace = spacingForFolder;
                float yAvailableSpace = spacingForFolder;
                // The target spans the cells minus a spacing margin at the two outer edges.
                // Example: cell width 200, spacing 10 and two columns give (200 - 20) * 2 + 1 * 2
                // * 10 = 380.
                float measureWidthTo = (cellWidth - 2 * xAvailableSpace) * widgetInfo.getSpanX() + (widgetInfo.getSpanX() - 1) * 2 * xAvailableSpace;
                float measureHeightTo = (cellHeight - 2 * yAvailableSpace) * widgetInfo.getSpanY() + (widgetInfo.getSpanY() - 1) * 2 * yAvailableSpace;

                float scale = 1f;

                // The scale follows the axis with the larger span, and width on a tie, so the
                // other axis may overflow and is clipped below. With 380 / 344 the scale is about
                // 1.105.
                if (widgetInfo.getSpanX() >= widgetInfo.getSpanY()) {
                    scale = measureWidthTo / standardWidth;
                } else {
                    scale = measureHeightTo / standardHeight;
                }
                mScale = scale;
                // Both axes use one factor, so the standard aspect ratio is kept, and the view
                // scales about its default center pivot.
                setScaleX(mScale);
                setScaleY(mScale);

                // The activity view receives the same factor so it knows the scale applied around
                // it.
                mActivityView.setLauncherActivityViewScale(mScale);
                Logger.debug(TAG, "adapterWidgetSize title:"+mInfo.getTitle()+",scale: " + scale + ", widgetInfo.getSpanX(): " + widgetInfo.getSpanX() + ", widgetInfo.getSpanY(): " + widgetInfo.getSpanY() + " standardPadding "
                        + standardPadding + " standardWidth59 " + standardWidth59 + ", " + standardWidth + ", " + standardHeight + ", " + measureHeightTo + ", " + measureWidthTo);

                int spanX = widgetInfo.getSpanX();
                int spanY = widgetInfo.getSpanY();

                boolean isClipSizeY = false;
                boolean isClipSizeX = false;
                int clipSize = 0;
                int shortSide = 0;
                // The clip goes on the shorter-span axis: wide widgets trim height and tall ones
                // trim width. Equal spans get no clip, except on the desktop in layout type 4 with
                // deform style one, where they fall through to the width trim.
                if (!inFolder && LayoutMetrics.currentLayoutType() == 4) {
                    if (DeformIconStyleManager.getInstance().isDeformStyleOne()) {
                        if (spanX > spanY) {
                            isClipSizeY = true;
                            // Half the overflow per side. Example: standard height 164 times 1.105
                            // is 181.2 against a target of 180, so (181.2 - 180) / 2 rounds to 1
                            // pixel.
                            clipSize = Math.round(((standardHeight * scale) - measureHeightTo) / 2f);
                            // From the same numbers, (164 - 181.2) / 2 = -8.58, which rounds to
                            // -9.
                            shortSide = Math.round(((standardHeight - (float)standardHeight * scale) / 2f));
                        } else {
                            isClipSizeX = true;
                            clipSize = Math.round(((standardWidth * scale) - measureWidthTo) / 2f);
                            shortSide = Math.round(((standardWidth - standardWidth * scale) / 2f));
                        }
                    } else if (DeformIconStyleManager.getInstance().isDeformStyleZero()) {
                        if (spanX == spanY) {
                        } else if (spanX > spanY) {
                            isClipSizeY = true;
                            clipSize = Math.round(((standardHeight * scale) - measureHeightTo) / 2f);
                            shortSide = Math.round(((standardHeight - (float)standardHeight * scale) / 2f));
                        } else {
                            isClipSizeX = true;
                            clipSize = Math.round(((standardWidth * scale) - measureWidthTo) / 2f);
                            shortSide = Math.round(((standardWidth - standardWidth * scale) / 2f));
                        }
                    } else {
                        if (spanX == spanY) {
                        } else if (spanX > spanY) {
                            isClipSizeY = true;
                            clipSize = Math.round(((standardHeight * scale) - measureHeightTo) / 2f);
                            shortSide = Math.round(((standardHeight - (float)standardHeight * scale) / 2f));
                        } else {
                            isClipSizeX = true;
                            clipSize = Math.round(((standardWidth * scale) - measureWidthTo) / 2f);
                            shortSide = Math.round(((standardWidth - standardWidth * scale) / 2f));
                        }
                    }
                } else {
                    if (DeformIconStyleManager.getInstance().isDeformStyleOne()) {
                        if (spanX == spanY) {
                        } else if (spanX > spanY) {
                            isClipSizeY = true;
                            clipSize = Math.round(((standardHeight * scale) - measureHeightTo) / 2f);
                            shortSide = Math.round(((standardHeight - (float)standardHeight * scale) / 2f));
                        } else {
                            isClipSizeX = true;
                            clipSize = Math.round(((standardWidth * scale) - measureWidthTo) / 2f);
                            shortSide = Math.round(((standardWidth - standardWidth * scale) / 2f));
                        }
                    } else if (DeformIconStyleManager.getInstance().isDeformStyleZero()) {
                        if (spanX == spanY) {
                        } else if (spanX > spanY) {
                            isClipSizeY = true;
                            clipSize = Math.round(((standardHeight * scale) - measureHeightTo) / 2f);
                            shortSide = Math.round(((standardHeight - (float)standardHeight * scale) / 2f));
                        } else {
                            isClipSizeX = true;
                            clipSize = Math.round(((standardWidth * scale) - measureWidthTo) / 2f);
                            shortSide = Math.round(((standardWidth - standardWidth * scale) / 2f));
                        }
                    } else {
                        if (spanX == spanY) {
                        } else if (spanX > spanY) {
                            isClipSizeY = true;
                            clipSize = Math.round(((standardHeight * scale) - measureHeightTo) / 2f);
                            shortSide = Math.round(((standardHeight - (float)standardHeight * scale) / 2f));
                        } else {
                            isClipSizeX = true;
                            clipSize = Math.round(((standardWidth * scale) - measureWidthTo) / 2f);
                            shortSide = Math.round(((standardWidth - standardWidth * scale) / 2f));
                        }
                    }
                }

                // Two extra pixels are added only on the desktop in layout type 4 with deform
                // style zero.
                if (isPortChange && DeformIconStyleManager.getInstance().isDeformStyleZero()) {
                    clipSize = clipSize + 2;
                }
                mClipSize = clipSize;
                mIsClipSizeX = isClipSizeX;
                mIsClipSizeY = isClipSizeY;

                // The cell count, taken from the layout type or in a folder from the launcher
                // index limit, selects the vertical offset and the radius.
                int cellCount = LayoutMetrics.currentLayoutType();
                if (inFolder) {
                    cellCount = LauncherUtilities.getLauncherIndexLimit();
                }
                // The value returned here is applied as a vertical offset through setTranslationY
                // below and recorded as the Y translation.
                int top = DeformIconStyleManager.getInstance().getDeformTranslateX(cellCount, ThemeUtils.getIconRadiusSetting());
                Logger.debug(TAG, "adapterWidgetSize title:"+mInfo.getTitle()+",scale: " + scale + ", widgetInfo.getSpanX(): " + widgetInfo.getSpanX() + ", widgetInfo.getSpanY(): "
                        + widgetInfo.getSpanY() + " standardPadding " + standardPadding + " standardWidth59 " + standardWidth59 + ", " + standardWidth + ", " + standardHeight + ", " + measureHeightTo + ", " + measureWidthTo
                        + " clipSize " + clipSize);

                mShortSide = shortSide;
                // The radius comes from the icon size and radius settings for this cell count and
                // is used for both the outline and the record.
                mRadius = LauncherUtilities.getCellHeight(ThemeUtils.getIconSizeSetting(),
                        ThemeUtils.getIconRadiusSetting(), cellCount);
                // The outline uses the current view size, clip, padding and radius;
                // setClipToOutline then limits the view's drawing to that outline.
                setOutlineProvider(new WidgetOutlineProvider(getWidth(), getHeight(), mClipSize, mRadius, mIsClipSizeX, mIsClipSizeY, standardPadding, inFolder));
                setClipToOutline(true);
                setTranslationY(top);

                mClipSize = clipSize;
                mRealWidth = getWidth();
                mRealHeight = getHeight();
                mTranslationX = 0;
                mTranslationY = top;
                // This must run after the fields above are assigned, because the record copies
                // them.
                addOrUpdateLauncherAppWidgetViewInfoList();
            }
        }
    }

    /**
     * widget生成bitmap
     *
     * @param isClipSizeX true：代表X轴， false代表Y轴
     */
    public Bitmap createWidgetBitmap(boolean inFolder, boolean isClipSizeX, float mScale, int clipSize, int width, int height, int x, int y) {
        // Returns null when there is no activity view or before layout. Otherwise it returns a new
        // ARGB_8888 bitmap the size of this view, holding the activity view's bitmap scaled about
        // the center of the given size and clipped to a rounded rectangle.
        if (null == mActivityView) {
            Logger.debug(TAG, "createWidgetBitmap. mActivityView is null, so return");
            return null;
        }
        // The activity view's bitmap is wrapped in a new drawable on each call so it can be given
        // its own bounds.
        Bitmap bitmap = mActivityView.getBitmap(); // 手机真实大小的bitmap
        CopyableBitmapDrawable bitmapDrawable = new CopyableBitmapDrawable(bitmap); // 手机真实大小的bitmap转换成drawable

        int realViewWidth = getWidth();
        int realViewHeight = getHeight();
        if (realViewWidth <= 0 || realViewHeight <= 0) {
            return null;
        }
        Bitmap useBitmap = Bitmap.createBitmap(realViewWidth, realViewHeight, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(useBitmap);
        mCanvas.save();
        // The scale pivots on the center of the passed width and height; the translation then adds
        // the requested offset, the current scroll and one extra pixel on X.
        mCanvas.scale(mScale, mScale, width / 2, height / 2);
        mCanvas.translate(x + getScrollX() + 1, y + getScrollY());


        Rect bounds = bitmapDrawable.getBounds();
        // All four corners use the launcher icon size as their radius.
        float realRadius = LauncherUtilities.getIconSize();
            float cornerRadii[] = new float[]{realRadius, realRadius, realRadius, realRadius, realRadius, realRadius, realRadius, realRadius};
        // This save and restore cancel out; the restore near the end pops the save made before
        // scaling.
        mCanvas.save();
        mCanvas.restore();
        RectF textRect = null;
        mPath.reset();
        // The rectangle is inset by clipSize on the chosen axis only. Example: width 400 and
        // clipSize 10 keep x from 10 to 390 at full height.
        if (isClipSizeX) {
            textRect = new RectF(clipSize, 0, width - clipSize, height);
            // mPath is a field and is reset above, so it holds only this call's rounded rect
            // when clipping.
            mPath.addRoundRect(textRect, cornerRadii, Path.Direction.CW);
        } else {
            textRect = new RectF(0, clipSize, width, height - clipSize);
            mPath.addRoundRect(textRect, cornerRadii, Path.Direction.CW);
        }
        mCanvas.clipPath(mPath);
        // The source is stretched to width by height for drawing, and its earlier bounds are put
        // back afterwards.
        bitmapDrawable.setBounds(0, 0, width, height);
        bitmapDrawable.draw(mCanvas);

        bitmapDrawable.setBounds(bounds);
        mCanvas.restore();
        // Detaching the canvas leaves the returned bitmap free of the shared canvas.
        mCanvas.setBitmap(null);
        return useBitmap;
    }

    @Override
    public void destroyHardwareResources() {
        // Each child other than the LauncherActivityView has the method from LauncherUtilities
        // invoked on it by reflection. A failure is logged and the loop moves on to the next
        // child.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof LauncherActivityView)) {
                try {
                    Method method = LauncherUtilities.getDestroyHardwareResourcesMethod();
                    if (null != method) {
                        method.invoke(getChildAt(i));
                    }
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, "destroyHardwareResources error ", e);
                }
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // While the deform animation runs, it draws the whole frame and the children are not
        // drawn.
        if (null != mDeformOldWidgetStyle && !mDeformOldWidgetStyle.isStopped()) {
            mDeformOldWidgetStyle.drawFrame(canvas);
            return;
        }
        super.dispatchDraw(canvas);

        // During a drag-layer screenshot, the activity view's bitmap is painted over the children
        // at that child's position.
        if (VivoLauncherHelper.INSTANCE.get(Launcher.getInstance()).isLauncherDragLayerScreenShot()) {
            if (null != mActivityView) {
                Bitmap bitmap = mActivityView.getBitmap();
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, mActivityView.getLeft(), mActivityView.getTop(), mPaint);
                }
            }

        }
    }

    /**
     * 获取LauncherActivityView
     */
    public LauncherActivityView getActivityView() {
        return this.mActivityView;
    }

    /**
     * get current widget scale
     */
    public float getCurrentWidgetScale() {
        return mScale;
    }

    /**
     * Returns the live list, so callers see later updates and any change they make affects the
     * records here.
     */
    public ArrayList<LauncherAppWidgetViewInfo> getLauncherAppWidgetViewInfoList() {
        return mLauncherAppWidgetViewInfoList;
    }

    public int getStandardPadding() {
        return mStandardPadding;
    }

    /**
     * Packs the geometry of the last adaptation into a Bundle. Both scale keys carry the same
     * value, and spanWidth and spanHeight are the standard size from the last onMeasure.
     */
    public Bundle getViewAttribute() {
        Bundle attrs = new Bundle();
        attrs.putFloat("padding", mStandardPadding);
        attrs.putFloat("xScale", mScale);
        attrs.putFloat("yScale", mScale);
        attrs.putFloat("translationY", mTranslationY);
        attrs.putFloat("radius", mRadius);
        attrs.putInt("shortSide", mShortSide);
        attrs.putBoolean("isClipX", mIsClipSizeX);
        attrs.putInt("clipSize", mClipSize);
        attrs.putInt("spanWidth", mTempStandardWidth);
        attrs.putInt("spanHeight", mTempStandardHeight);
        int viewTWidth = getWidth();
        int viewTHeight = getHeight();
        Rect rect = null;
        // The rectangle is inset by the padding on every side, plus clipSize and shortSide on the
        // clipped axis. Example: width 400, clip 1, padding 62 and shortSide -9 give left 54 and
        // right 346.
        if (mIsClipSizeX) {
            rect = new Rect(mClipSize + mStandardPadding + mShortSide, mStandardPadding, viewTWidth - mClipSize - mStandardPadding - mShortSide, viewTHeight - mStandardPadding);
        } else {
            rect = new Rect(mStandardPadding, mClipSize + mStandardPadding + mShortSide, viewTWidth - mStandardPadding, viewTHeight - mClipSize - mStandardPadding - mShortSide);
        }
        attrs.putParcelable("clipRect", rect);
        return attrs;
    }

    /**
     * Renders with the stored clip axis, scale and clip size. On the desktop the content is offset
     * vertically by the deform translation; in a folder it is not offset.
     */
    public Bitmap getWidgetBitmap(boolean inFolder) { // 根据图标的形态等比例缩小宽高后的bitmap
        int realViewWidth = getWidth();
        int realViewHeight = getHeight();
        int deformTranslateX = 0;
        if (!inFolder) {
            deformTranslateX = DeformIconStyleManager.getInstance().getDeformTranslateX(LayoutMetrics.currentLayoutType(), ThemeUtils.getIconRadiusSetting());
        }
        return createWidgetBitmap(inFolder, mIsClipSizeX, mScale, mClipSize, realViewWidth, realViewHeight, 0, deformTranslateX);
    }

    public ArrayList<LauncherAppWidgetViewInfo> getWidgetViewInfoBySizeStyleList() {
        return (ArrayList<LauncherAppWidgetViewInfo>) mWidgetViewInfoBySizeStyleList;
    }

    /**
     * Reports whether onLayout skipped an adaptation because a title animation was running.
     */
    public boolean isNeedAdaptSize() {
        return mNeedAdaptSize;
    }

    public boolean isTitleShowAnimating() {
        return mTitleShowAnimating;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Both children are found by id once inflation ends; updateActivityAndImageViewVisible
        // dereferences them without checks.
        mActivityView = findViewById(R.id.launcher_widget_view);
        mImageView = findViewById(R.id.image);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // While the deform animation runs, adaptation is skipped and mNeedAdaptSize keeps its
        // value.
        if (null != mDeformOldWidgetStyle && !mDeformOldWidgetStyle.isStopped()) {
            Logger.debug(TAG,"onLayout. mDeformOldWidgetStyle.isStopAnim() "+mDeformOldWidgetStyle.isStopped());

            return;
        }

        // During a title animation, adaptation is only flagged for later; otherwise it runs on
        // every layout pass.
        if (mTitleShowAnimating) {
            mNeedAdaptSize = true;
        } else {
            adapterWidgetSize();
            mNeedAdaptSize = false;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the animation running, or a Launcher present, the incoming specs are replaced by
        // EXACTLY specs of the standard size, so the view's size never follows the parent and
        // fitting happens later through scaling. With neither, the parent's specs pass through
        // unchanged.
        if (null != mDeformOldWidgetStyle && !mDeformOldWidgetStyle.isStopped()) {
            Logger.debug(TAG,"onLayout. mDeformOldWidgetStyle.isStopAnim() "+mDeformOldWidgetStyle.isStopped());

            // mInfo must be bound by now, since its spans are read without a check.
            int spanX = mInfo.getSpanX();
            int spanY = mInfo.getSpanY();
            int mBaseWidth = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.standard_cell_width);
            int mBaseHeight = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.standard_cell_height);
            int mWidgetPadding = LauncherAppWidgetView.widgetPadding;
            int standardWidth = mBaseWidth * spanX - mWidgetPadding * 2;
            int standardHeight = mBaseHeight * spanY - mWidgetPadding * 2;
            mTempStandardWidth = standardWidth;
            mTempStandardHeight = standardHeight;
            // Example: a base of 180 by 180, padding 8 and a 2x1 span measure the view at exactly
            // 344 by 164.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(standardWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(standardHeight, MeasureSpec.EXACTLY);
        } else if (null != Launcher.getInstance()) {

            int spanX = mInfo.getSpanX();
            int spanY = mInfo.getSpanY();
            int mBaseWidth = Launcher.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.standard_cell_width); // 用于计算手机机型控件长宽的标准值
            int mBaseHeight = Launcher.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.standard_cell_height); // 用于计算手机机型控件长宽的标准值
            int mWidgetPadding = LauncherAppWidgetView.widgetPadding;
            int standardWidth = mBaseWidth * spanX - mWidgetPadding * 2;
            int standardHeight = mBaseHeight * spanY - mWidgetPadding * 2;
            mTempStandardWidth = standardWidth;
            mTempStandardHeight = standardHeight;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(standardWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(standardHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setAlpha(float value) {
        super.setAlpha(value);

        // Float.compare logs 0, -0.0 and anything lower; NaN compares above 0 and is not logged.
        if (Float.compare(value, 0f) <= 0) {
            Logger.debugWithCallers(TAG, "activityView setAlpha " + value);
        }
    }

    public void setBindWidgetInfo(ItemInfo2 widgetInfo) {
        // The bound item supplies the spans for measuring and the ids for both record lists.
        this.mInfo = widgetInfo;
    }

    /**
     * A null bitmap keeps any existing animation. Otherwise a new DeformOldWidgetStyle replaces
     * the previous one and is bound to this view with the bitmap.
     */
    public void setIconStyleAnim(Bitmap bitmap, boolean setIconIsBig, IconStyleInfo iconStyleInfo, long duration) {
        if (null == bitmap) {
            Logger.debug(TAG,"setIconStyleAnim bitmap is null");

            return;
        }
        mDeformOldWidgetStyle = new DeformOldWidgetStyle(false, false,true, setIconIsBig, iconStyleInfo, false, true, duration);
        mDeformOldWidgetStyle.setActivityViewParent(this, bitmap);
    }

    public void setNeedAdaptSize(boolean needAdaptSize) {
        mNeedAdaptSize = needAdaptSize;
    }

    public void setNewDrawable(Bitmap bitmap, LauncherActivityViewContainer mLauncherAppWidgetHostScrollView, int duration) {
        // The new drawable is forwarded only while an animation exists and has not stopped.
        if (null == mDeformOldWidgetStyle || mDeformOldWidgetStyle.isStopped()) {
            return;
        }
        if (mDeformOldWidgetStyle != null) {
            mDeformOldWidgetStyle.setNewDrawableForContainer(bitmap, mLauncherAppWidgetHostScrollView, duration);
        }
    }

    /**
     * Set while a title animation plays; onLayout reads it to decide whether to defer adaptation.
     */
    public void setTitleShowAnimating(boolean titleShowAnimating) {
        mTitleShowAnimating = titleShowAnimating;
    }

    /**
     * Uses the same geometry as adapterWidgetSize, with these differences: the icon size comes
     * from iconStyleInfo or PelsaLiaManager, this view's own scale and outline are left alone,
     * only the activity view receives the scale, and the radius is the launcher default.
     */
    public void setWidgetParameter(boolean needChangeScroll, IconStyleInfo iconStyleInfo) {
        if (null != mActivityView &&
            null != mActivityView.getInfo() &&
            null != mActivityView.getInfo().getProviderInfo()) {
            if (getWidth() <= 0 || getHeight() <= 0) {
                return;
            }

            if (null != Launcher.getInstance()) {

                ItemInfo2 widgetInfo = (LauncherActivityViewInfo) mActivityView.getInfo();
                if (widgetInfo == null || getHeight() <= 0 || getWidth() <= 0) {
                    Logger.debug(TAG, "setWidgetParameter. widgetInfo is null, so return");
                    return;
                }

                FolderPagedView layout = (FolderPagedView) LauncherUtilities.findParentOfType(this, FolderPagedView.class);
                boolean inFolder = layout != null ? true : false;
                int cellWidth = inFolder ? LauncherEnvironmentManager.getInstance().getFolderCellWidth()
                        : LauncherEnvironmentManager.getInstance().getCellWidth();
                int cellHeight = inFolder ? LauncherEnvironmentManager.getInstance().getFolderCellHeight()
                        : LauncherEnvironmentManager.getInstance().getCellHeight();
                int mWidgetPadding = LauncherAppWidgetView.widgetPadding;
                int mBaseWidth = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.standard_cell_width);
                int mBaseHeight = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.standard_cell_height);
                int standardPadding = mWidgetPadding;
                int standardWidth = mBaseWidth * widgetInfo.getSpanX() - mWidgetPadding * 2;
                int standardHeight = mBaseHeight * widgetInfo.getSpanY() - mWidgetPadding * 2;
                float standardWidth59 = standardWidth * 0.8f;
                // Unlike adapterWidgetSize, the layout-type-4 padding applies inside folders too.
                if (LayoutMetrics.currentLayoutType() == 4) {
                    standardPadding = (int) (((widgetInfo.getSpanX() * cellWidth) - standardWidth59) / 2);
                }
                mStandardPadding = standardPadding;
                float spacingForFolder = LauncherConfig.getConfig().getSpacingForFolder(inFolder);
                float xAvailableSpace = spacingForFolder;
                float yAvailableSpace = spacingForFolder;
                float measureWidthTo = (cellWidth - 2 * xAvailableSpace) * widgetInfo.getSpanX() + (widgetInfo.getSpanX() - 1) * 2 * xAvailableSpace;
                float measureHeightTo = (cellHeight - 2 * yAvailableSpace) * widgetInfo.getSpanY() + (widgetInfo.getSpanY() - 1) * 2 * yAvailableSpace;

                float scale = 1f;

                if (widgetInfo.getSpanX() >= widgetInfo.getSpanY()) {
                    scale = measureWidthTo / standardWidth;
                } else {
                    scale = measureHeightTo / standardHeight;
                }
                mScale = scale;

                mActivityView.setLauncherActivityViewScale(mScale);
                Logger.debug(TAG, "setWidgetParameter. scale: " + scale + ", widgetInfo.getSpanX(): " + widgetInfo.getSpanX() + ", widgetInfo.getSpanY(): " + widgetInfo.getSpanY()
                        + " scale: " + scale + " standardPadding " + standardPadding + " standardWidth59 " + standardWidth59);

                int spanX = widgetInfo.getSpanX();
                int spanY = widgetInfo.getSpanY();

                boolean isClipSizeY = false;
                boolean isClipSizeX = false;
                int clipSize = 0;
                // An explicit style info wins; without one, the current icon size from
                // PelsaLiaManager is used.
                int iconSize = iconStyleInfo == null ? PelsaLiaManager.getInstance().getIconSize() : iconStyleInfo.getIconSize();
                if (!inFolder && LayoutMetrics.currentLayoutType() == 4) {
                    // Icon size 1 on the desktop in layout type 4 trims the width for equal spans;
                    // every other case leaves equal spans unclipped.
                    if (iconSize == 1) {
                        if (spanX > spanY) {
                            isClipSizeY = true;
                            clipSize = Math.round(((standardHeight * scale) - measureHeightTo) / 2f);
                        } else {
                            isClipSizeX = true;
                            clipSize = Math.round(((standardWidth * scale) - measureWidthTo) / 2f);
                        }
                    } else if (iconSize == 0) {
                        if (spanX == spanY) {
                        } else if (spanX > spanY) {
                            isClipSizeY = true;
                            clipSize = Math.round(((standardHeight * scale) - measureHeightTo) / 2f);
                        } else {
                            isClipSizeX = true;
                            clipSize = Math.round(((standardWidth * scale) - measureWidthTo) / 2f);
                        }
                    } else {
                        if (spanX == spanY) {
                        } else if (spanX > spanY) {
                            isClipSizeY = true;
                            clipSize = Math.round(((standardHeight * scale) - measureHeightTo) / 2f);
                        } else {
                            isClipSizeX = true;
                            clipSize = Math.round(((standardWidth * scale) - measureWidthTo) / 2f);
                        }
                    }
                } else {
                    if (iconSize == 1) {
                        if (spanX == spanY) {
                        } else if (spanX > spanY) {
                            isClipSizeY = true;
                            clipSize = Math.round(((standardHeight * scale) - measureHeightTo) / 2f);
                        } else {
                            isClipSizeX = true;
                            clipSize = Math.round(((standardWidth * scale) - measureWidthTo) / 2f);
                        }
                    } else if (iconSize == 0) {
                        if (spanX == spanY) {
                        } else if (spanX > spanY) {
                            isClipSizeY = true;
                            clipSize = Math.round(((standardHeight * scale) - measureHeightTo) / 2f);
                        } else {
                            isClipSizeX = true;
                            clipSize = Math.round(((standardWidth * scale) - measureWidthTo) / 2f);
                        }
                    } else {
                        if (spanX == spanY) {
                        } else if (spanX > spanY) {
                            isClipSizeY = true;
                            clipSize = Math.round(((standardHeight * scale) - measureHeightTo) / 2f);
                        } else {
                            isClipSizeX = true;
                            clipSize = Math.round(((standardWidth * scale) - measureWidthTo) / 2f);
                        }
                    }
                }

                // Here the two extra pixels depend on icon size 0 rather than on the deform style.
                if (!inFolder && LayoutMetrics.currentLayoutType() == 4) {
                    if (iconSize == 0) {
                        clipSize = clipSize + 2;
                    }
                }
                mClipSize = clipSize;
                mIsClipSizeX = isClipSizeX;
                mIsClipSizeY = isClipSizeY;

                int cellCount = LayoutMetrics.currentLayoutType();
                if (inFolder) {
                    cellCount = LauncherUtilities.getLauncherIndexLimit();
                }
                int top = 0;
                if (Launcher.getInstance() != null) {
                    top = DeformIconStyleManager.getInstance().getDeformTranslateX(cellCount, PelsaLiaManager.getInstance().getIconSize());
                }

                // The translation is applied only when the caller asks for it and the icon size
                // changes from 0 to a nonzero value; otherwise it is only recorded.
                if (needChangeScroll && iconStyleInfo != null) {
                    if (iconStyleInfo.getLastIconSize() == 0 && iconStyleInfo.getIconSize() != 0) {
                        setTranslationY(top);
                    }
                }
                Logger.debug(TAG, "setWidgetParameter. isClipSizeX:" + isClipSizeX + ", clipSize:" + clipSize +
                        ", getWidth():" + getWidth() + ", getHeight():" + getHeight() + ", top:" + top +
                        ", Utilities.getIconSizeItemIconRadius():" + LauncherUtilities.getDefaultCellHeight());
                mClipSize = clipSize;
                mRealWidth = getWidth();
                mRealHeight = getHeight();
                mTranslationX = 0;
                mTranslationY = top;
                // The radius is the launcher default cell height, not the per-setting value used
                // by adapterWidgetSize.
                mRadius = LauncherUtilities.getDefaultCellHeight();

                addOrUpdateLauncherAppWidgetViewInfoList();
            }
        }

    }

    /**
     * 使用统一的桌面和文件夹尺寸包含动画时的设置方式
     */
    public void setWidgetParameterBySizeStyle(int iconSize, int sizeStyle, boolean needAnim) {
        // Computes the geometry for an explicit size style and icon size and writes it only to the
        // size-style list; none of this view's fields or properties change.
        if (null != mActivityView &&
            null != mActivityView.getInfo() &&
            null != mActivityView.getInfo().getProviderInfo()) {

            if (null != Launcher.getInstance()) {

                ItemInfo2 widgetInfo = (LauncherActivityViewInfo) mActivityView.getInfo();
                if (widgetInfo == null) {
                    Logger.debug(TAG, "setWidgetParameter. widgetInfo is null, so return");
                    return;
                }

                // Unlike the other paths, a zero size does not stop the work; the record's visible
                // flag is set true exactly when the width or height is 0.
                boolean isShowGone = getHeight() <= 0 || getWidth() <= 0;
                FolderPagedView layout = (FolderPagedView) LauncherUtilities.findParentOfType(this, FolderPagedView.class);
                boolean inFolder = layout != null ? true : false;
                // The cell size comes from the size style even inside folders, so inFolder only
                // affects the style-4 clip branch and the two extra pixels.
                int cellWidth = LauncherEnvironmentManager.getInstance().getWidthForSizeStyle(sizeStyle);
                int cellHeight = LauncherEnvironmentManager.getInstance().getHeightForSizeStyle(sizeStyle);
                int mWidgetPadding = LauncherAppWidgetView.widgetPadding;
                int mBaseWidth = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.standard_cell_width);
                int mBaseHeight = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.standard_cell_height);
                int standardPadding = mWidgetPadding;
                int standardWidth = mBaseWidth * widgetInfo.getSpanX() - mWidgetPadding * 2;
                int standardHeight = mBaseHeight * widgetInfo.getSpanY() - mWidgetPadding * 2;
                float standardWidth59 = standardWidth * 0.8f;
                // The padding follows the size style here, so style 4 gets the cell-width-based
                // padding in any container.
                if (sizeStyle == 4) {
                    standardPadding = (int) (((widgetInfo.getSpanX() * cellWidth) - standardWidth59) / 2);
                }
                // The spacing depends on the icon size, the size style and whether the call is
                // part of an animation.
                float spacingForFolder = LauncherConfig.getConfig().getSpacingForSizeStyle(iconSize, sizeStyle, false, needAnim);
                float xAvailableSpace = spacingForFolder;
                float yAvailableSpace = spacingForFolder;
                float measureWidthTo = (cellWidth - 2 * xAvailableSpace) * widgetInfo.getSpanX() + (widgetInfo.getSpanX() - 1) * 2 * xAvailableSpace;
                float measureHeightTo = (cellHeight - 2 * yAvailableSpace) * widgetInfo.getSpanY() + (widgetInfo.getSpanY() - 1) * 2 * yAvailableSpace;

                float scale = 1f;

                if (widgetInfo.getSpanX() >= widgetInfo.getSpanY()) {
                    scale = measureWidthTo / standardWidth;
                } else {
                    scale = measureHeightTo / standardHeight;
                }

                int spanX = widgetInfo.getSpanX();
                int spanY = widgetInfo.getSpanY();

                boolean isClipSizeY = false;
                boolean isClipSizeX = false;
                int clipSize = 0;
                int isSmallSizeModel = iconSize;
                if (!inFolder && sizeStyle == 4) {
                    // With icon size 1 on the desktop in style 4, equal spans fall through to the
                    // width trim; all other cases leave equal spans unclipped.
                    if (isSmallSizeModel == 1) {
                        if (spanX > spanY) {
                            isClipSizeY = true;
                            clipSize = Math.round(((standardHeight * scale) - measureHeightTo) / 2f);
                        } else {
                            isClipSizeX = true;
                            clipSize = Math.round(((standardWidth * scale) - measureWidthTo) / 2f);
                        }
                    } else if (isSmallSizeModel == 0) {
                        if (spanX == spanY) {
                        } else if (spanX > spanY) {
                            isClipSizeY = true;
                            clipSize = Math.round(((standardHeight * scale) - measureHeightTo) / 2f);
                        } else {
                            isClipSizeX = true;
                            clipSize = Math.round(((standardWidth * scale) - measureWidthTo) / 2f);
                        }
                    } else {
                        if (spanX == spanY) {
                        } else if (spanX > spanY) {
                            isClipSizeY = true;
                            clipSize = Math.round(((standardHeight * scale) - measureHeightTo) / 2f);
                        } else {
                            isClipSizeX = true;
                            clipSize = Math.round(((standardWidth * scale) - measureWidthTo) / 2f);
                        }
                    }
                } else {
                    if (isSmallSizeModel == 1) {
                        if (spanX == spanY) {
                        } else if (spanX > spanY) {
                            isClipSizeY = true;
                            clipSize = Math.round(((standardHeight * scale) - measureHeightTo) / 2f);
                        } else {
                            isClipSizeX = true;
                            clipSize = Math.round(((standardWidth * scale) - measureWidthTo) / 2f);
                        }
                    } else if (isSmallSizeModel == 0) {
                        if (spanX == spanY) {
                        } else if (spanX > spanY) {
                            isClipSizeY = true;
                            clipSize = Math.round(((standardHeight * scale) - measureHeightTo) / 2f);
                        } else {
                            isClipSizeX = true;
                            clipSize = Math.round(((standardWidth * scale) - measureWidthTo) / 2f);
                        }
                    } else {
                        if (spanX == spanY) {
                        } else if (spanX > spanY) {
                            isClipSizeY = true;
                            clipSize = Math.round(((standardHeight * scale) - measureHeightTo) / 2f);
                        } else {
                            isClipSizeX = true;
                            clipSize = Math.round(((standardWidth * scale) - measureWidthTo) / 2f);
                        }
                    }
                }

                // The two extra pixels are keyed on deform style zero, as in adapterWidgetSize,
                // not on the icon size passed in.
                if (!inFolder && sizeStyle == 4) {
                    if (DeformIconStyleManager.getInstance().isDeformStyleZero()){
                        clipSize = clipSize + 2;
                    }
                }

                // The vertical offset for this size style and icon size is recorded in the record
                // but never applied to the view.
                int top = DeformIconStyleManager.getInstance().getDeformTranslateXFor(sizeStyle, iconSize, needAnim);
                Logger.debug(TAG, "setWidgetParameterBySizeStyle. isClipSizeX:" + isClipSizeX + ", clipSize:" + clipSize +
                        ", getWidth():" + getWidth() + ", getHeight():" + getHeight() + ", top:" + top +
                        ", FolderIconUtilities.getIconSizeItemIconRadius(sizeStyle):" + LauncherUtilities.getDefaultCellHeight());

                // This is the same keyed update as addOrUpdateLauncherAppWidgetViewInfoList,
                // except that only the X clip flag is stored and the radius comes from the size
                // style.
                boolean isNeedAdd = true;
                if (null != mInfo && mWidgetViewInfoBySizeStyleList.size() > 0) {
                    for (int i = 0; i < mWidgetViewInfoBySizeStyleList.size(); i++) {
                        LauncherAppWidgetViewInfo info = mWidgetViewInfoBySizeStyleList.get(i);
                        if (null != mInfo && mInfo.getItemId() == info.getId()) {
                            isNeedAdd = false;
                            mWidgetViewInfoBySizeStyleList.get(i).setHidden(isClipSizeX);
                            mWidgetViewInfoBySizeStyleList.get(i).setCellX(clipSize);
                            mWidgetViewInfoBySizeStyleList.get(i).setContainerId(top);
                            mWidgetViewInfoBySizeStyleList.get(i).setScreenIndex(0);
                            mWidgetViewInfoBySizeStyleList.get(i).setAlpha(LauncherUtilities.getCellHeight(ThemeUtils.getIconSizeSetting(), iconSize, sizeStyle));// 真实圆角
                            mWidgetViewInfoBySizeStyleList.get(i).setScale(scale);
                            mWidgetViewInfoBySizeStyleList.get(i).setVisible(isShowGone);
                            mWidgetViewInfoBySizeStyleList.get(i).setType(standardPadding);
                        }
                    }
                }

                if (isNeedAdd && null != mInfo) {
                    // A new record takes the current view size as its spans, even when that size
                    // is 0.
                    LauncherAppWidgetViewInfo widgetViewInfo = new LauncherAppWidgetViewInfo();
                    widgetViewInfo.setTitle(mInfo.getPackageName());
                    if (null != mInfo.getComponentName()) {
                        widgetViewInfo.setSubtitle(mInfo.getComponentName().getClassName());// view类名
                    }
                    widgetViewInfo.setHidden(isClipSizeX);
                    widgetViewInfo.setCellX(clipSize); // 剪切的尺寸
                    widgetViewInfo.setSpanX(getWidth()); // 真实的元素宽度
                    widgetViewInfo.setSpanY(getHeight()); // 真实的元素高度
                    widgetViewInfo.setScreenIndex(0); // x的位置
                    widgetViewInfo.setContainerId(top); // y的位置
                    widgetViewInfo.setAlpha(LauncherUtilities.getCellHeight(ThemeUtils.getIconSizeSetting(), iconSize, sizeStyle));// 真实圆角
                    widgetViewInfo.setWidth(mInfo.getSpanX()); // 组件宽度 widgetInfo.getSpanX()
                    widgetViewInfo.setHeight(mInfo.getSpanY()); // 组件高度 widgetInfo.getSpanY()
                    widgetViewInfo.setId(mInfo.getItemId());
                    widgetViewInfo.setScale(scale);
                    widgetViewInfo.setType(standardPadding);
                    widgetViewInfo.setVisible(isShowGone);

                    mWidgetViewInfoBySizeStyleList.add(widgetViewInfo);
                }
            }
        }

    }

    /**
     * Restarts the current animation if there is one; with none, it does nothing.
     */
    public void startStyleAnim() {
        if (null != mDeformOldWidgetStyle) {
            mDeformOldWidgetStyle.reset();
        }
    }

    /**
     * Shows exactly one of the two children at full alpha and hides the other; both must have been
     * found in onFinishInflate.
     */
    public void updateActivityAndImageViewVisible(boolean isWidgetIcon) {
        if (isWidgetIcon) {
            mActivityView.setVisibility(VISIBLE);
            mActivityView.setAlpha(1f);
            mImageView.setVisibility(INVISIBLE);
        } else {
            mActivityView.setVisibility(INVISIBLE);
            mImageView.setVisibility(VISIBLE);
            mImageView.setAlpha(1f);
        }
    }
}
