/*
 * Builds and shows a square icon for a suggested item, sized by an IconLayoutMetrics that a caller
 * must set through setSuggestIconLayoutParams before the sizes mean anything. createIconBitmap
 * picks a source bitmap, adds the badge through the superclass, passes the result to
 * createScaleIcon and posts it as a drawable with the item's notification count. For a loaded
 * ServiceItemInfo that carries its own icon, createScaleIcon draws the service image in a bordered
 * circle and overlays the shrunken app icon toward its lower right. Until the metrics are set, the
 * transparent size and radius report 0 and scaling returns its input unchanged.
 */
package com.evmerel.launcher2.exploredesktop.ui.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemInfo2;

import app.oblalin.IconLayoutMetrics;

import app.suggest.widget.SugWidgetRefreshControl;

import calendar.icon.DynamicIconBase;

import app.servicecard.ServiceItemInfo;

import app.util3.CopyableBitmapDrawable;
import app.util3.BitmapUtils;
import app.util3.LauncherUtilities;
import app.util3.LauncherConfig;

import app.wallpaper.WallpaperColorAbsorbManager;

import app.nightmode.NightModeHelper;

import icon.IconProcessUtil;

import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.compat.LauncherAppsCompat2;

import app.iconcache.IconCache;

import log2.Logger;

public class SuggestIcon extends SquareIcon {
    public static final String TAG = SuggestIcon.class.getSimpleName();

    /**
     * Null until setSuggestIconLayoutParams is called; every size calculation here checks it
     * first.
     */
    public IconLayoutMetrics suggestIconLayoutParams;

    public SuggestIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public float getIconDrawableTransparentSize() {
        // Half of the part of the icon left empty by the configured scale, e.g. scale 0.9 and icon
        // size 100 give (1 - 0.9) * 100 / 2 = 5.
        return suggestIconLayoutParams != null
            ? (1 - LauncherConfig.getInstance().getIconScale()) * suggestIconLayoutParams.getIconSize() / 2f
            : 0;
    }

    public float getIconDrawableTransparentSizeFloat() {
        return suggestIconLayoutParams != null
            ? (1 - LauncherConfig.getInstance().getIconScale()) * suggestIconLayoutParams.getIconSize() / 2f
            : 0;
    }

    @Override
    public void setIconInset(int inset, boolean init) {
        // Ignores both arguments and rebinds the current item's attribute, so the icon is rebuilt
        // from the item rather than shifted by an inset.
        bindInfo(getInfo().getAttribute());
    }

    @Override
    public float getIconRadius() {
        return suggestIconLayoutParams != null ? suggestIconLayoutParams.getIconContentRadius() : 0;
    }

    /**
     * The empty body means the superclass press handling is never run for this icon.
     */
    @Override
    public void setIconPressed(boolean pressed) {
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // setClickEnabled(true) registers this view as its own click listener, so clicks reach the
        // superclass onClick.
        setEnabled(true);
        setFocusable(true);
        setClickEnabled(true);
    }

    /**
     * 触摸事件
     *
     * @param event 触摸事件
     * @return 是否已经处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The mask removes the pointer-index bits, so the comparison sees only the action type.
        int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
        if (actionMask == MotionEvent.ACTION_DOWN) {
            // Runs before the service check below, so the touched item is recorded even when the
            // touch is then declined.
            SugWidgetRefreshControl.getInstance().setNotSuggestionItemInfo(getTouchDownItemInfo());
        }

        // Returning false for a loaded service item skips the superclass handling; declining
        // ACTION_DOWN also means the rest of that gesture is not delivered to this view.
        if (getInfo() instanceof ServiceItemInfo && ((ServiceItemInfo) getInfo()).isLoaded()) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void createIconBitmap(Bitmap icon, int w, int h, int blurSize, boolean showTitle) {
        String traceTag = "updateOblaLinInnerIcon_"
            + "F_" + "_icon_" + getTitle();
        // The trace section is closed by the traceEnd at the end of this method.
        Trace.traceBegin(8L, traceTag);
        Logger.d(TAG, "updateOblaLinInnerIcon traceTag:" + traceTag
            + ",isShowTitle:" + showTitle);
        // With no bitmap supplied, the themed drawable from IconCache is converted to a bitmap.
        if (icon == null) {
            Logger.w(TAG, "updateSquareIcon icon == null,try from cache and system");
            Drawable iconDrawable = IconCache.getInstance().getItemDrawableWithTheme(getInfo(), true);
            icon = BitmapUtils.drawableToBitmap(iconDrawable);
        }
        // Only a loaded service item bound to the dynamic icon component swaps in the resolved app
        // icon; when resolution returns null the bitmap chosen above is kept.
        if (getInfo() instanceof ServiceItemInfo && ((ServiceItemInfo) getInfo()).isLoaded()
                && DynamicIconBase.DYNAMIC_ICON_COMPONENT.equals(getInfo().getComponent2())) {
            Bitmap iconMsgBitmap = getSuggestAppIcon();
            if (iconMsgBitmap != null) {
                icon = iconMsgBitmap;
            }
        }
        // The badge is drawn before scaling, so it shrinks together with the icon.
        Bitmap newBitmap = createIconWithBadge(icon, w, h, blurSize, showTitle);
        Bitmap scaledBitmap = createScaleIcon(newBitmap);
        CopyableBitmapDrawable iconDrawable = new CopyableBitmapDrawable(getResources(), scaledBitmap);
        postIconDrawable(iconDrawable, getInfo().getAttribute().getNotificationCount());
        Trace.traceEnd(8L);
    }

    /**
     * 设置建议图标绘制尺寸参数
     * @param sugWidgetCellLayout 建议图标绘制尺寸参数
     */
    public void setSuggestIconLayoutParams(IconLayoutMetrics sugWidgetCellLayout) {
        this.suggestIconLayoutParams = sugWidgetCellLayout;
    }

    public final Bitmap createScaleIcon(Bitmap icon) {
        // Without metrics or with a non-positive size there is no target size, so the icon is
        // returned as is.
        if (suggestIconLayoutParams == null || suggestIconLayoutParams.getIconSize() <= 0) {
            Logger.e(TAG, "createScaleIcon mOblaLinCellLayout:" + suggestIconLayoutParams);
            return icon;
        }
        int iconDrawSize = suggestIconLayoutParams.getIconSize();
        // -1 marks that no service background is composed; only a service item with its own icon
        // sets it.
        int bgSize = -1;
        if (getInfo() instanceof ServiceItemInfo && ((ServiceItemInfo) getInfo()).isLoaded()) {
            //将icon先缩放至百分之六十，有服务图标时再缩放至其百分之五十
            iconDrawSize = Math.round(iconDrawSize * 0.6f);
            if (((ServiceItemInfo) getInfo()).getIcon() != null) {
                bgSize = iconDrawSize;
                iconDrawSize = Math.round(iconDrawSize * 0.5f);
            }
        }

        Bitmap suggestIcon = LauncherUtilities.scaleBitmap(icon, iconDrawSize, iconDrawSize);
        if (bgSize != -1) {
            // Continuing the example with content size 80: scale 0.6, iconContentSize 48, padding
            // (60 - 48) / 2 = 6, offset 3.
            float scale = bgSize / (float) this.suggestIconLayoutParams.getIconSize();
            int iconContentSize = (int) (this.suggestIconLayoutParams.getIconContentSize() * scale);
            int padding = (bgSize - iconContentSize) / 2;
            int offset = (int) (padding * 0.5f);

            // This dimension enlarges the final bitmap, so the app icon may reach past the edge of
            // the service circle.
            int offsize = LauncherApplication.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.launcher_suggest_service_icon_padding);
            Bitmap bitmap = Bitmap.createBitmap(bgSize, bgSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            NightModeHelper.disableNightMode(canvas);
            Path path = new Path();
            // The clip circle has the scaled content diameter and is centred in the bgSize square,
            // which is exactly padding in from each edge.
            path.addCircle(bgSize / 2f, bgSize / 2f, iconContentSize / 2f, Path.Direction.CW);
            canvas.clipPath(path);

            Bitmap realBitmap = ((ServiceItemInfo) getInfo()).getIcon();
            // Scaling by the shorter side makes that side equal iconContentSize, e.g. a 200x300
            // image with content 48 becomes 48x72 and the clip trims the longer side.
            int imgSize = realBitmap.getWidth() < realBitmap.getHeight()
                ? realBitmap.getWidth() : realBitmap.getHeight();
            float scaleRate = iconContentSize / (float) imgSize;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleRate, scaleRate);
            Bitmap destBitmap = Bitmap.createBitmap(realBitmap, 0, 0, realBitmap.getWidth(),
                                    realBitmap.getHeight(), matrix, true);

            int absorbMode = WallpaperColorAbsorbManager.getIconColorMode();
            boolean isNightMode = NightModeHelper.isNightMode();
            int iconColor = getContext().getColor(R.color.service_launcher_icon_border_color);
            int iconBorderAlpha = 25;
            // For absorb modes other than 1 and 2 the border uses a resource colour with alpha 25,
            // or the night colour with alpha 38; for modes 1 and 2 it takes the wallpaper
            // foreground colour at alpha 25.
            if (absorbMode != 2 && absorbMode != 1) {
                if (isNightMode) {
                    iconColor = getContext().getColor(R.color.service_launcher_icon_border_color_night);
                    iconBorderAlpha = 38;
                } else {
                    iconBorderAlpha = 25;
                }
            } else {
                iconColor = WallpaperColorAbsorbManager.getIconForeColor();
            }

            Paint borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(iconColor);
            // setAlpha after setColor replaces whatever alpha the chosen colour had.
            borderPaint.setAlpha(iconBorderAlpha);
            borderPaint.setStrokeWidth(dipToPx(0.5f));
            canvas.drawBitmap(destBitmap, padding, padding, null);
            // The stroke follows the same path as the clip, so only its inner half remains
            // visible.
            canvas.drawPath(path, borderPaint);

            int size = bgSize + offsize;
            Bitmap backBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas finalCanvas = new Canvas(backBitmap);
            // The service circle sits at the top-left of the larger bitmap, leaving the extra
            // offsize band on the right and bottom.
            finalCanvas.drawBitmap(bitmap, 0, 0, null);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // In the example finalOffset = 60 - 6 - 30 + 3 + offsize = 27 + offsize, on both axes.
            float finalOffset = bgSize - padding - iconDrawSize + offset + offsize;
            finalCanvas.drawBitmap(suggestIcon, finalOffset, finalOffset, paint);
            return backBitmap;
        } else {
            return suggestIcon;
        }
    }

    public final float dipToPx(float dip) {
        float scale = getResources().getDisplayMetrics().density;
        // Adds half a pixel to the scaled value but does not round it, e.g. 0.5dp at density 3
        // gives 2.0.
        return dip * scale + 0.5f;
    }

    public final void setClickEnabled(boolean enabled) {
        if (enabled) {
            setOnClickListener(this);
        } else {
            setOnClickListener(null);
        }
    }

    /**
     * getSuggestAppIcon
     * 获取真实图标用于生成小角标图标
     *
     * @return Bitmap     图标
     */
    public final Bitmap getSuggestAppIcon() {
        ItemInfo2 item = getInfo();
        // Each missing step returns null, which createIconBitmap treats as keeping its existing
        // icon.
        if (item == null || item.getIntent() == null
            || item.getAttribute() == null || item.getAttribute().getUserHandle() == null) {
            return null;
        }

        LauncherApplication launcherApp = LauncherApplication.getInstance();
        if (launcherApp == null) {
            return null;
        }

        LauncherAppsCompat2 launcherApps = LauncherAppsCompat2.getInstance(launcherApp);
        if (launcherApps == null) {
            return null;
        }

        LauncherActivityWrapper activityInfo =
            launcherApps.resolveActivity(item.getIntent(), item.getAttribute().getUserHandle());

        if (activityInfo == null) {
            return null;
        }
        Drawable fullDrawable = activityInfo.getIcon(0);
        // The resolved icon is redrawn through IconProcessUtil using the activity's package and
        // class names.
        return IconProcessUtil.redrawIconBySystem(
            launcherApp, activityInfo.getComponentName().getPackageName(),
            activityInfo.getComponentName().getClassName(), fullDrawable, true);
    }
}
