package com.evmerel.launcher2.settings.iconstyle;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.style.IconStyleImageUtil;
import app.theme.ThemeUtils;
import log2.Logger;

/**
 * The icon corner radius of the icon style screen: its range, the saved value and the value the
 * screen previews. Range and saved value come from IconStyleImageUtil and its settings keys.
 */
public final class IconStyleSettings {
    private static final String TAG = "IconStyleSettings";

    /** Saved radius meaning round icons; the variable radius is then off. */
    public static final int DEFAULT_RADIUS = -10;

    private static volatile IconStyleSettings instance;

    private float previewRadius;

    private IconStyleSettings() {
    }

    public static IconStyleSettings getInstance() {
        if (instance == null) {
            synchronized (IconStyleSettings.class) {
                if (instance == null) {
                    instance = new IconStyleSettings();
                }
            }
        }
        return instance;
    }

    /** Reads the radius range from the theme mask; call before getMinRadius and getMaxRadius. */
    public void init() {
        IconStyleImageUtil.getInstance().initMinAndMaxRadius();
    }

    /** Reads the radius range again, after the icon size or theme changed. */
    public void resetIconStyle() {
        init();
    }

    /** Applies the saved radius, moved into the current range, to the icons drawn from now on. */
    public void applyIconStyle() {
        int radius = getSavedRadius();
        if (radius != DEFAULT_RADIUS) {
            radius = adjustRadius(radius);
        }
        IconStyleImageUtil.getInstance().setVariableIconRadius(radius);
    }

    public int getMinRadius() {
        return IconStyleImageUtil.getInstance().getVariableIconMinRadius();
    }

    public int getMaxRadius() {
        return IconStyleImageUtil.getInstance().getVariableIconMaxRadius();
    }

    /** The saved radius, the theme default when none was saved, DEFAULT_RADIUS for round icons. */
    public int getSavedRadius() {
        IconStyleImageUtil util = IconStyleImageUtil.getInstance();
        return util.getVariableIconRadiusSetting(util.getDefaultRadius());
    }

    /**
     * Saves the radius under the key IconStyleImageUtil reads (per launcher type and theme) and
     * applies it to the icons drawn from now on.
     */
    public void saveRadius(int radius) {
        ContentResolver resolver = LauncherApplication.getInstance().getContentResolver();
        String themeNum = ThemeUtils.getVariableIconRadiusThemeNum();
        String suffix = "NULL".equals(themeNum) ? "" : themeNum;
        try {
            if (LauncherEnvironmentManager.getInstance().getLauncherType() == 0) {
                Settings.System.putInt(resolver, "variable_icons_raduis" + suffix, radius);
            } else {
                Settings.Global.putInt(resolver, "variable_icons_radius_launcher_two" + suffix, radius);
            }
        } catch (Exception e) {
            Logger.w(TAG, "saveRadius failed: " + e);
        }
        IconStyleImageUtil.getInstance().setVariableIconRadius(radius);
    }

    /** The radius moved into the range; DEFAULT_RADIUS (round icons) becomes the maximum. */
    public int adjustRadius(int radius) {
        if (radius == DEFAULT_RADIUS) {
            return getMaxRadius();
        }
        return Math.max(getMinRadius(), Math.min(radius, getMaxRadius()));
    }

    /** The radius the demo icons show; kept inside the range. */
    public void setPreviewRadius(float radius) {
        previewRadius = Math.max(getMinRadius(), Math.min(radius, getMaxRadius()));
    }

    public float getPreviewRadius() {
        return previewRadius;
    }

    /** Round icons are on when the saved radius is DEFAULT_RADIUS. */
    public boolean isRoundIconEnabled() {
        return getSavedRadius() == DEFAULT_RADIUS;
    }

    /**
     * The icon cut to a rounded square with the preview radius; the icon itself when it has no
     * measurable content.
     */
    public Bitmap applyIconShape(BitmapDrawable drawable) {
        Bitmap icon = drawable == null ? null : drawable.getBitmap();
        if (icon == null || icon.isRecycled() || icon.getWidth() <= 0 || icon.getHeight() <= 0) {
            return icon;
        }
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.BLACK);
        Bitmap mask = IconStyleImageUtil.getInstance().createRoundBitmap(icon, icon.getWidth(),
                icon.getHeight(), getMaxRadius(), Math.round(previewRadius), maskPaint);
        if (mask == null) {
            return icon;
        }
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(icon, 0, 0, paint);
        return mask;
    }
}
