/*
 * Base view for launcher icons shaped by the grid's icon mask. Subclasses implement
 * createIconBitmap, and every bitmap entry point routes into it: renderIconBitmap passes its
 * caller's style ids, while onIconBitmapReady and the background task started by reloadIconAsync
 * read radius, theme style, size and the animation-disabled flag from the current settings.
 * createIconWithBadge and createSquareBitmap give subclasses the badging and mask-shaping steps.
 * postIconDrawable hands a finished drawable to setIconDrawable on the main thread, posting
 * through the launcher's handler when called from another thread.
 */
package com.evmerel.launcher2.exploredesktop.ui.icon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.deform.DeformIconStyleManager;
import app.uninstall2.AppExecutors;
import app.grid.GridSpec;
import app.iconcache.DialerBitmapHolder;
import app.iconcache.IconCache;
import app.iconmask.IconMaskData;
import app.iconmask.IconMaskManager;
import iconstyle.IconStyleChangeTask;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.theme.ThemeUtils;
import app.util3.BitmapUtils;
import app.util3.FolderIconUtilities;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;

/**
 * 按 mask 形状绘制的方形图标的基类
 */
public abstract class SquareIcon extends MorphItemIcon {
    /**
     * 图标圆角半径
     */
    public float iconRadius2;

    public SquareIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 获取当前Icon的 icondata
     */
    @Override
    public IconMaskData getIconCacheEntry(GridSpec iconMaskDataForGrid) {
        // Mask data comes straight from LauncherConfig for the given grid spec; the view's own
        // state is not read.
        return LauncherConfig.getInstance().getIconMaskDataForGrid(iconMaskDataForGrid);
    }

    public void renderIconBitmap(Bitmap icon, int selectID, int maskChangeID, int notificationSettingsID, boolean defIsShowItemIconTitle) {
        // Passes the caller's style ids through unchanged, unlike onIconBitmapReady, which reads
        // the current settings.
        createIconBitmap(icon, selectID, maskChangeID, notificationSettingsID, defIsShowItemIconTitle);
    }

    public void onIconBitmapLoaded(Bitmap icon, ItemInfo2 info) {
        // The item info argument is not read, and the icon is passed on as non-monochrome.
        onIconBitmapReady(icon, false);
    }

    public void onIconBitmapReady(Bitmap icon, boolean isMonochrome) {
        // The current icon radius, theme style and icon size settings plus the animation-disabled
        // flag fill createIconBitmap's four trailing arguments in that order; isMonochrome is not
        // read.
        createIconBitmap(icon, ThemeUtils.getIconRadiusSetting(),
                ThemeUtils.getCurrentThemeStyle(), ThemeUtils.getIconSizeSetting(), LauncherEnvironmentManager.getInstance().isAnimDisabled());
    }


    //在后台线程中加载并生成图标
    private void loadIconAsync(ItemInfo2 info) {
        // Runs on the executor thread from reloadIconAsync; it prefers the original folder icon
        // and falls back to the themed item drawable converted to a bitmap, so createIconBitmap
        // runs off the main thread here.
        Bitmap icon = IconCache.getInstance().getOriginFolderIcon(info);
        if (icon == null) {
            icon = BitmapUtils.drawableToBitmap(IconCache.getInstance().getItemDrawableWithTheme(info, true));
        }
        Bitmap newIcon = icon;
        createIconBitmap(newIcon, ThemeUtils.getIconRadiusSetting(),
                ThemeUtils.getCurrentThemeStyle(), ThemeUtils.getIconSizeSetting(), LauncherEnvironmentManager.getInstance().isAnimDisabled());
    }

    /*
     * 按当前 mask 的形状和偏移生成方形图标
     */
    public final Bitmap createSquareBitmap(Bitmap bitmapSquareIcon, int iconSizeStyle, int iconStyle, int iconRadiusStyle, boolean isShowItemIconTitle) {
        // Two masks are looked up: one for the current layout and settings, which sets the output
        // size and clip shape, and one for a 1x1 layout, whose padding is subtracted to position
        // the source.
        IconMaskData iconMaskData = LauncherConfig.getInstance().getIconMaskDataWithSize(iconSizeStyle, LayoutMetrics.currentLayoutType(), iconStyle, iconRadiusStyle, isShowItemIconTitle);
        IconMaskData iconMaskDataSquareIcon = LauncherConfig.getInstance().getIconMaskDataForLayout(1,
                1,
                iconSizeStyle, iconStyle, LauncherUtilities.getLauncherIndexLimit(), iconRadiusStyle, isShowItemIconTitle);
        // A null or recycled source, or either missing mask, returns the source as it is after
        // logging every input.
        if (bitmapSquareIcon == null || bitmapSquareIcon.isRecycled() || iconMaskData == null || iconMaskDataSquareIcon == null) {
            Logger.e("Launcher.AppIcon", "createSquareBitmap bitmapSquareIcon ="
                    + bitmapSquareIcon + ", iconMaskData =" + iconMaskData
                    + ", iconMaskDataSquareIcon =" + iconMaskDataSquareIcon + ", iconSizeStyle =" + iconSizeStyle + ", iconStyle =" + iconStyle
                    + ", iconRadiusStyle =" + iconRadiusStyle + ", isShowItemIconTitle =" + isShowItemIconTitle);
            return bitmapSquareIcon;
        }

        int bitmapWidth = iconMaskData.getWidth();
        int bitmapHeight = iconMaskData.getHeight();
        float paddingLeft = iconMaskData.mPaddingLeft;
        float paddingTop = iconMaskData.mPaddingTop;
        float paddingLeftSquare = iconMaskDataSquareIcon.mPaddingLeft;
        float paddingTopSquare = iconMaskDataSquareIcon.mPaddingTop;
        // The offset moves the source from the 1x1 mask's padding to the current mask's padding;
        // for example, paddings 12 and 8 place it 4 px right.
        float left = paddingLeft - paddingLeftSquare;
        float top = paddingTop - paddingTopSquare;

        Bitmap bitmapNewNew = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapNewNew);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Styles 3, 4 and 6, and folder or settings items, are drawn at the offset without
        // clipping; every other case is clipped to the mask path.
        if (iconStyle == 3
                || iconStyle == 4
                || iconStyle == 6
                || (getInfo() != null && getInfo().isFolderOrSettings())) {
            canvas.drawBitmap(bitmapSquareIcon, left, top, paint);
        } else {
            int blurredSize = 1;
            // A 1 px SOLID blur keeps the mask path opaque and adds a soft fringe outside its
            // edge.
            MaskFilter blurMaskFilter = new BlurMaskFilter(blurredSize, BlurMaskFilter.Blur.SOLID);
            paint.setMaskFilter(blurMaskFilter);
            //先画出 mask 形状
            canvas.drawPath(LauncherConfig.getMaskPath(iconMaskData), paint);
            //绘制原来的图片。
            Xfermode xfermodeNorm = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
            // SRC_IN keeps source pixels only where the mask already laid down alpha, so the icon
            // takes the mask's shape; the mode is cleared afterwards.
            paint.setXfermode(xfermodeNorm);
            canvas.drawBitmap(bitmapSquareIcon, left, top, paint);
            paint.setXfermode(null);
        }
        return bitmapNewNew;
    }


    /**
     * 获取当前图标的圆角半径
     */
    public float getIconRadius() {
        return iconRadius2;
    }

    /*
     * 获取图标到mask的缩放比例，用于调整小红点的位置
     */
    @Override
    public float getRealToMaskScale() {
        // The ratio of the current drawable's intrinsic width to the default grid's outer mask
        // width, such as 144 / 120 = 1.2; it is 1 when the mask or icon is missing.
        LauncherConfig launcherConfig = LauncherConfig.getInstance();
        GridSpec gridSpec = GridSpec.createDefault();
        String cacheKey = launcherConfig.getMaskKey(gridSpec, false);
        IconMaskData iconMaskData = (IconMaskData) IconMaskManager.getInstance().getOuterMaskMap().get(cacheKey);
        if (iconMaskData == null || getIcon() == null) {
            return 1.f;
        }

        //mask 宽度接近 0 时不再计算比例
        if (iconMaskData.getWidth() < 0.01f) {
            return 1.f;
        }
        return (float) getIcon().getIntrinsicWidth() / iconMaskData.getWidth();
    }

    /**
     * 添加角标
     */
    public Bitmap createIconWithBadge(Bitmap bitmapSquareIcon, int iconSizePos, int iconStyle, int notificationSettingsID, boolean isShowItemIconTitle) {
        Bitmap icon;
        // With a known theme version, the deform style manager produces the sized bitmap and
        // createSquareBitmap shapes it; the corner-bitmap branch is skipped.
        if (ThemeUtils.isKnownThemeVersion()) {
            Bitmap loadaBitmap = DeformIconStyleManager.getInstance().createBitmapWithSize(bitmapSquareIcon,
                    3,
                    iconSizePos, false, true, LauncherUtilities.getLauncherIndexLimit(), notificationSettingsID,
                    iconStyle,
                    null, null, false, getInfo(), isShowItemIconTitle);
            bitmapSquareIcon = loadaBitmap;
            Bitmap bitmapNewNew = createSquareBitmap(bitmapSquareIcon, iconSizePos, iconStyle, notificationSettingsID, isShowItemIconTitle);
            return bitmapNewNew;

        } else {
            Context context = Launcher.getInstance();
            Resources res;
            // Only folder or settings items, and only while a launcher instance exists, get a
            // small corner bitmap; other items go on with the source.
            if (context == null
                    || getInfo() == null
                    || !getInfo().isFolderOrSettings()) {
                icon = bitmapSquareIcon;
            } else {
                Bitmap mDialerbitmap = null;
                // Settings items take the holder's bitmap and others the cached icon for their
                // component, with the icon manager's shortcut bitmap as the last fallback; if all
                // are null, the source is kept.
                if (getInfo().isSettingsEnabled()) {
                    mDialerbitmap = DialerBitmapHolder.getInstance().getBitmap();
                } else {
                    mDialerbitmap = (Bitmap) IconStyleChangeTask.getIconCache().get(getInfo().getComponent2());
                }

                if (null == mDialerbitmap) {
                    mDialerbitmap = IconManager.getInstance().getShortcutRightAppBitmap(getInfo());
                }
                if (mDialerbitmap != null) {
                    res = context.getResources();
                    //右下角小角标大小
                    int dialerSize = res.getDimensionPixelSize(2131168080);
                    int dialerMargin = res.getDimensionPixelSize(2131168082);
                    // For settings items the badge size comes from another dimension resource
                    // whenever isOriginOsTheme is false.
                    if (getInfo() != null && getInfo().isSettingsEnabled()) {
                        if (!ThemeUtils.isOriginOsTheme()) {
                            dialerSize = res.getDimensionPixelSize(2131169135);
                        }
                    }
                    int bigSecondDialerSize = res.getDimensionPixelSize(2131168213);
                    float bigSecondDialerMargin = 0;
                    if (!ThemeUtils.shouldUseThemeIcons()) {
                        bigSecondDialerMargin = res.getDimensionPixelSize(2131168150);
                        bigSecondDialerSize = res.getDimensionPixelSize(2131168151);
                    }

                    Paint paint = new Paint();
                    paint.setAntiAlias(true);

                    icon = Bitmap.createBitmap(bitmapSquareIcon.getWidth(),
                            bitmapSquareIcon.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(icon);

                    LauncherConfig launcherConfig17 = LauncherConfig.getInstance();
                    int leftInset = LauncherConfig.getLeftInset(mDialerbitmap);
                    LauncherConfig launcherConfig1 = LauncherConfig.getInstance();
                    int rightInset = LauncherConfig.getRightInset(mDialerbitmap);
                    LauncherConfig launcherConfig11 = LauncherConfig.getInstance();
                    int topInset = LauncherConfig.getTopInset(mDialerbitmap);
                    LauncherConfig launcherConfig12 = LauncherConfig.getInstance();
                    int bottomInset = LauncherConfig.getBottomInset(mDialerbitmap);
                    int biggerBitmapWidth = mDialerbitmap.getWidth();
                    LauncherConfig launcherConfig13 = LauncherConfig.getInstance();
                    int rightInset2 = LauncherConfig.getRightInset(bitmapSquareIcon);
                    LauncherConfig launcherConfig14 = LauncherConfig.getInstance();
                    int bottomInset2 = LauncherConfig.getBottomInset(bitmapSquareIcon);
                    // The scale maps the badge's opaque width, its width less the left and right
                    // transparent insets, onto dialerSize; for example, width 100, insets 10 and
                    // 10 and size 40 give 0.5, so a 100x100 badge becomes 50x50.
                    float widthRation = (dialerSize) / (1F * (biggerBitmapWidth - leftInset - rightInset));//如果有透明占比
                    int finalWidth = (int) (mDialerbitmap.getWidth() * widthRation);
                    int finalHeight = (int) (mDialerbitmap.getHeight() * widthRation);
                    canvas.drawBitmap(bitmapSquareIcon, 0, 0, paint);
                    // Subtracting the scaled left and top inset cancels the badge's own
                    // transparent border, so its opaque part ends dialerMargin px past the
                    // source's opaque right and bottom edges.
                    canvas.drawBitmap(BitmapUtils.resizeBitmap(mDialerbitmap, finalWidth, finalHeight),
                            bitmapSquareIcon.getWidth() - rightInset2 - (int) (leftInset * widthRation) - dialerSize + dialerMargin,
                            bitmapSquareIcon.getHeight() - bottomInset2 - (int) (topInset * widthRation) - dialerSize + dialerMargin,
                            paint);
                } else {
                    icon = bitmapSquareIcon;
                }
            }

            // Without theme icons, the result is scaled by the factor the deform manager returns
            // for these fixed arguments.
            if (!ThemeUtils.shouldUseThemeIcons()) {
                icon = LauncherUtilities.scaleBitmapByFactor(icon, DeformIconStyleManager.getInstance().getScaleFactor(1, 1, 0, 5));
            }

            res = getContext().getResources();
            int defDialerSize;
            // The result is center-clipped to a square whose side comes from one of two dimension
            // resources, chosen by whether iconSizePos is 2.
            if (iconSizePos == 2) {
                defDialerSize = res.getDimensionPixelSize(2131167299);
            } else {
                defDialerSize = res.getDimensionPixelSize(2131167314);
            }
            icon = FolderIconUtilities.clipBitmapCenter(icon, defDialerSize, defDialerSize);
        }
        return icon;
    }

    public void setIconDrawable(Drawable newIcon, int animType) {
        //注意：这里不要进行动画
        updateIcon(newIcon, false, null);
        // getInfo() and its attribute must be non-null, because the inset is read without any
        // check.
        // The inset follows the item's notification count, as postIconDrawable passes it.
        setIconInset(getInfo().getAttribute().getNotificationCount(), true);
    }

    /**
     * 异步刷新图标
     */
    public void reloadIconAsync() {
        // The task builds from the info captured here rather than a later getInfo(), and nothing
        // is scheduled without info.
        ItemInfo2 info = getInfo();
        if (info != null) {
            AppExecutors.execute(() -> {
                loadIconAsync(info);
            });
        }
    }

    public void postIconDrawable(Drawable newDrawable, int animType) {
        Looper looper = Looper.getMainLooper();
        if (looper == null) {
            return;
        }
        // On the main thread the drawable is applied at once; otherwise it is posted to the
        // launcher's handler, and it is dropped without notice when no launcher or handler exists.
        if (looper.isCurrentThread()) {
            setIconDrawable(newDrawable, animType);
        } else {
            Launcher launcher = Launcher.getInstance();
            if (launcher == null) {
                return;
            }
            Handler handler = launcher.getHandler();
            if (handler == null) {
                return;
            }
            handler.post(() -> applyIconDrawable(newDrawable, animType));
        }
    }

    private void applyIconDrawable(Drawable newDrawable, int animType) {
        setIconDrawable(newDrawable, animType);
    }

    /**
     * 设置图标的 inset
     *
     * @param padding 边距像素
     */
    public abstract void setIconInset(int padding, boolean isNeedAnimation);

    /**
     * 获取在mask图标中图标的透明补充区域
     *
     * @return 透明区域的宽度。
     */
    public abstract float getIconDrawableTransparentSize();

    /**
     * 根据原始图标和当前图标样式参数生成并设置图标
     */
    public abstract void createIconBitmap(Bitmap bitmapSquareIcon, int selectID, int maskChangeID, int notificationSettingsID, boolean isShowItemIconTitle);

}
