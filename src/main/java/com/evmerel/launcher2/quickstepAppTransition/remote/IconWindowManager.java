/*
 * Keeps two hidden BLAST layers, one for an app icon and one for its notification badge, and gives
 * them bitmap contents through a shared Transaction. update attaches both layers under the surface
 * of the launcher's drag layer window. When that surface is missing or invalid, it rebuilds the
 * layers without a parent instead. It then clears the shared transaction and queues a buffer for
 * each layer through drawIconBitmap. Nothing in this class applies the shared transaction, so the
 * queued changes wait for whoever applies it.
 */
package com.evmerel.launcher2.quickstepAppTransition.remote;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.GraphicBuffer;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.SurfaceControl;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.android.quickstep.Constants;
import com.android.quickstep.transition.iconcontroller.IconInfo;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.lang.reflect.Method;

import app.badge.NotificationBadgeSwitchManager;
import log2.Logger;

/**
 * wrap IconWindow's SurfaceControl
 */
public class IconWindowManager {
    private final static String TAG = "IconWindow";
    /**
     * <p>
     * bitmapPaint用来绘制icon
     */
    public Paint bitmapPaint = new Paint();
    public final Paint debugPaint = new Paint();
    public SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
    public SurfaceControl iconWindow = buildSurfaceControl("IconWindow");
    public SurfaceControl badgeWindow = buildSurfaceControl("IconNotiBadageWindow");
    /**
     * Read once at construction; update does not read the badge setting again.
     */
    public boolean isSupported = NotificationBadgeSwitchManager.isAllBadgeShown();
    public SurfaceControl viewRootSurface;
    public String surfaceTag;

    public IconWindowManager() {
        if (Constants.SUPPORT_FLOATING_ICON_DEBUG) {
            debugPaint.setColor(Color.BLUE);
            debugPaint.setStrokeWidth(0.75f);
            debugPaint.setTextSize(18f);
            debugPaint.setStyle(Paint.Style.STROKE);
            debugPaint.setAntiAlias(true);
        }

        Logger.d(TAG, "buildSurfaceControl  mSurfaceControl = " + iconWindow);
    }

    /**
     * Each layer starts hidden with no parent; nothing in this class unhides it.
     */
    public final SurfaceControl buildSurfaceControl(String name) {
        SurfaceControl.Builder builder = new SurfaceControl.Builder();
        builder.setName(name);
        builder.setHidden(true);
        builder.setBLASTLayer();
        builder.setCallsite("com.evmerel.launcher2.IconWindow");
        builder.setFormat(PixelFormat.RGBA_8888);
        return builder.build();
    }

    public SurfaceControl getBadgeWindow() {
        return badgeWindow;
    }

    public SurfaceControl getIconWindow() {
        return iconWindow;
    }

    public void setSurfaceTag(String surfaceTag) {
        this.surfaceTag = surfaceTag;
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public void update(IconInfo iconInfo) {
        // Without an icon bitmap the call returns before any reparenting, so both layers and the
        // queued transaction keep their earlier state.
        if (iconInfo.content == null) {
            return;
        }
        Launcher launcher = Launcher.getInstance();
        // viewRootSurface is a field, so when no view root is found, a surface from an earlier
        // call is reused if it is still valid.
        View dragLayer = launcher != null ? Launcher.getInstance().getDragLayer() : null;
        if (dragLayer != null && dragLayer.getViewRootImpl() != null) {
            viewRootSurface = dragLayer.getViewRootImpl().getSurfaceControl();
        }
        if (viewRootSurface == null || !viewRootSurface.isValid()) {
            Logger.d("WKC", "mViewRootSC == null");
            // The old layers are released and replaced, so controls handed out earlier by
            // getIconWindow or getBadgeWindow are released ones after this branch.
            iconWindow.release();
            badgeWindow.release();
            iconWindow = buildSurfaceControl("IconWindow");
            badgeWindow = buildSurfaceControl("IconNotiBadageWindow");
        } else {
            // A separate transaction is applied at once, so the parent change does not wait on the
            // shared transaction.
            SurfaceControl.Transaction tempT = new SurfaceControl.Transaction();
            tempT.reparent(iconWindow, viewRootSurface);
            tempT.reparent(badgeWindow, viewRootSurface);
            tempT.apply();
        }
        // Clearing drops changes queued by an earlier update that were never applied.
        transaction.clear();
        drawIconBitmap(iconInfo.content, iconWindow);
        if (isSupported && iconInfo.notificationBadgeInfo != null) {
            drawIconBitmap(iconInfo.notificationBadgeInfo.notificationBadge, badgeWindow);
        } else {
            // Without badge support or badge info, the badge layer gets alpha 0 instead of a
            // buffer.
            transaction.setAlpha(badgeWindow, 0);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public final void drawIconBitmap(Bitmap iconBitmap, SurfaceControl surfaceControl) {
        if (iconBitmap == null) {
            return;
        }
        // The buffer matches the bitmap size, so a 144 by 144 bitmap yields a 144 by 144 RGBA_8888
        // buffer.
        GraphicBuffer mBuffer = GraphicBuffer.create(iconBitmap.getWidth(),
                iconBitmap.getHeight(), PixelFormat.RGBA_8888, 2354);
        Logger.d(TAG, "mBuffer width = " + mBuffer.getWidth() + " height = " + mBuffer.getHeight());

        if (LauncherEnvironmentManager.getInstance().isDisplayP3Enabled()) {
            iconBitmap.setColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
        }

        Canvas canvas = mBuffer.lockCanvas();
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(iconBitmap, 0, 0, bitmapPaint);
        if (Constants.SUPPORT_FLOATING_ICON_DEBUG) {
            canvas.drawText("SF=" + surfaceTag, 20, 20, debugPaint);
        }
        Logger.d(TAG, "iconBitmap width = " + iconBitmap.getWidth() + " height = " +
                iconBitmap.getHeight());
        mBuffer.unlockCanvasAndPost(canvas);
        if (LauncherEnvironmentManager.getInstance().isDisplayP3Enabled()) {
            setP3ColorSpace(transaction, surfaceControl);
        }
        transaction.setBuffer(surfaceControl, mBuffer);
    }

    /**
     * Looks setColorSpace up by reflection on every call. If the lookup or the call fails, a
     * warning is logged and the layer keeps its default color space.
     */
    public static void setP3ColorSpace(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        try {
            Method setColorSpaceMethodReflect = SurfaceControl.Transaction.class.getMethod(
                    "setColorSpace", SurfaceControl.class, ColorSpace.class);
            setColorSpaceMethodReflect.invoke(transaction, surfaceControl, ColorSpace.get(ColorSpace.Named.DISPLAY_P3));
        } catch (Exception e) {
            Logger.warn(TAG, "setP3ColorSpaceMethodReflect exception: " + e);
        }
    }

}
