/*
 * Builds recolored vector drawables for the color picker and extracts a fifteen-color palette.
 * Both drawable builders inflate a vector resource through CustomVectorDrawable. They then use
 * reflection on VectorDrawable's internal state to reach its map of named targets, and call the
 * path color setters on targets whose names contain fixed markers. The reflected fields and
 * methods are static and shared by both builders: whichever runs first looks them up, and the
 * other reuses them. getFifteenColors supplies the array that MaterialThreeColorModel indexes
 * into.
 */
package com.evmerel.launcher2.settings.commonelements.colorstyle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.VectorDrawable;
import android.util.ArrayMap;

import androidx.core.content.ContextCompat;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;

import log2.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;

import color.ColorPalette;

public class SVGSystemDrawable {
    /**
     * Substrings searched for in the target names of the vector resources; a target matches if its
     * name contains one of them.
     */
    private static final String COLOR_BOTTOM = "colorBottom";
    private static final String COLOR_CIRCLE = "colorCircle";
    private static final String COLOR_MIDDLE = "colorMiddle";
    private static final String COLOR_SELECTED = "colorSelected";
    private static final String COLOR_TOP = "colorTop";
    public static final String TAG = "SVGSystemDrawable";
    /**
     * Looked up on first use and kept for the life of the process; null means not yet resolved.
     */
    private static Field sFieldVGTargetsMap = null;
    private static Field sFieldVectorState = null;
    private static Method setFillColor = null;
    private static Method setStrokeColor = null;

    public SVGSystemDrawable() {
    }

    /**
     * fill颜色
     */
    @SuppressLint({"SoonBlockedPrivateApi"})
    public static VectorDrawable fillSVGColor(Context mContext, int colorBottom, int colorMiddle, int colorTop) {
        // If create returns null, the reflective get below throws, the exception is caught, and
        // null is returned.
        CustomVectorDrawable create = CustomVectorDrawable.create(mContext.getResources(), R.drawable.color_pickerui_bgselected);
        try {
            Class<?> cls = Class.forName("android.graphics.drawable.VectorDrawable$VectorDrawableState");
            Class<?> cls2 = Class.forName("android.graphics.drawable.VectorDrawable$VFullPath");
            if (sFieldVectorState == null) {
                sFieldVectorState = VectorDrawable.class.getDeclaredField("mVectorState");
                sFieldVectorState.setAccessible(true);
            }
            Object obj = sFieldVectorState.get(create);
            if (sFieldVGTargetsMap == null) {
                sFieldVGTargetsMap = cls.getDeclaredField("mVGTargetsMap");
                sFieldVGTargetsMap.setAccessible(true);
            }
            // Maps target names from the vector XML to their internal objects.
            ArrayMap arrayMap = (ArrayMap) sFieldVGTargetsMap.get(obj);
            if (setFillColor == null) {
                setFillColor = cls2.getDeclaredMethod("setFillColor", new Class[]{Integer.TYPE});
                setFillColor.setAccessible(true);
            }
            if (setStrokeColor == null) {
                setStrokeColor = cls2.getDeclaredMethod("setStrokeColor", new Class[]{Integer.TYPE});
                setStrokeColor.setAccessible(true);
            }
            // The checks run in order, so a name that contains more than one marker gets only the
            // first match. Any exception, such as a matched target that is not a path, ends the
            // loop, and later targets keep their XML colors.
            Iterator it = arrayMap.keySet().iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                if (str.contains(COLOR_BOTTOM)) {
                    Object obj2 = arrayMap.get(str);
                    setFillColor.invoke(obj2, new Object[]{colorBottom});
                } else if (str.contains(COLOR_MIDDLE)) {
                    Object obj3 = arrayMap.get(str);
                    setFillColor.invoke(obj3, new Object[]{colorMiddle});
                } else if (str.contains(COLOR_TOP)) {
                    Object obj4 = arrayMap.get(str);
                    setFillColor.invoke(obj4, new Object[]{colorTop});
                } else if (str.contains(COLOR_CIRCLE)) {
                    Object obj5 = arrayMap.get(str);
                    // Circle targets get the middle color as stroke, not fill.
                    setStrokeColor.invoke(obj5, new Object[]{colorMiddle});
                }
            }
        } catch (Exception e) {
            // Failures are only logged, and the drawable is returned with whatever colors were
            // applied so far.
            Logger.warnWithThrowable(TAG, "fillSVGColor Exception", e);
        }
        return create;
    }

    /**
     * Returns null when the palette is null or too short. Slots 0 to 4 take accent colors 9, 6, 5,
     * 3, 1, and slots 5 to 14 take neutral colors 10 down to 0, so the palette needs at least 10
     * accent and 11 neutral colors. For example, slot 7 holds neutral color iArr3[2] = 7.
     */
    public static int[] getFifteenColors(ColorPalette colorPalette) {
        int[] iArr = new int[15];
        if (colorPalette == null) {
            return null;
        }
        int[] iArr2 = {9, 6, 5, 3, 1};
        int[] iArr3 = {10, 9, 7, 6, 5, 4, 3, 2, 1, 0};
        int length = iArr2.length;
        int length2 = iArr3.length;
        int size = colorPalette.getAccentColors().size();
        int size2 = colorPalette.getNeutralColors().size();
        for (int i = 0; i < length; i++) {
            // One out-of-range index drops the whole array rather than leaving a gap.
            if (iArr2[i] < size) {
                iArr[i] = ((Integer) colorPalette.getAccentColors().get(iArr2[i])).intValue();
            } else {
                Logger.warn(TAG, "getFifteenColors aFiveIndex[" + i + "] >= aFiveIndex.length =" + length);
                return null;
            }
        }
        for (int i2 = 0; i2 < length2; i2++) {
            if (iArr3[i2] < size2) {
                // Neutral entries start after the five accent slots, at index 5 + i2.
                iArr[(length + i2)] = ((Integer) colorPalette.getNeutralColors().get(iArr3[i2])).intValue();
            } else {
                Logger.warn(TAG, "getFifteenColors atTenIndex[" + i2 + "] >= neutral1Length.length =5");
                return null;
            }
        }
        return iArr;
    }

    public static boolean isBlackColor(int i) {
        // Exact int comparison with the color_black resource, resolved through the application
        // context, so alpha must match too.
        return ContextCompat.getColor(LauncherApplication.getInstance(), R.color.color_black) == i;
    }

    /**
     * select颜色
     */
    @SuppressLint({"SoonBlockedPrivateApi"})
    public static VectorDrawable selectedSVGColor(Context context, int colorSelected) {
        // Same lookups as fillSVGColor, but only targets whose names contain colorSelected are
        // filled, all with the one given color.
        CustomVectorDrawable create = CustomVectorDrawable.create(context.getResources(), R.drawable.selectedcolor);
        try {
            Class<?> cls = Class.forName("android.graphics.drawable.VectorDrawable$VectorDrawableState");
            Class<?> cls2 = Class.forName("android.graphics.drawable.VectorDrawable$VFullPath");
            if (sFieldVectorState == null) {
                sFieldVectorState = VectorDrawable.class.getDeclaredField("mVectorState");
                sFieldVectorState.setAccessible(true);
            }
            Object obj = sFieldVectorState.get(create);
            if (sFieldVGTargetsMap == null) {
                sFieldVGTargetsMap = cls.getDeclaredField("mVGTargetsMap");
                sFieldVGTargetsMap.setAccessible(true);
            }
            ArrayMap arrayMap = (ArrayMap) sFieldVGTargetsMap.get(obj);
            if (setFillColor == null) {
                setFillColor = cls2.getDeclaredMethod("setFillColor", new Class[]{Integer.TYPE});
                setFillColor.setAccessible(true);
            }
            if (setStrokeColor == null) {
                setStrokeColor = cls2.getDeclaredMethod("setStrokeColor", new Class[]{Integer.TYPE});
                setStrokeColor.setAccessible(true);
            }
            Iterator it = arrayMap.keySet().iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                if (str.contains(COLOR_SELECTED)) {
                    Object obj2 = arrayMap.get(str);
                    setFillColor.invoke(obj2, new Object[]{colorSelected});
                }
            }
        } catch (Exception e) {
            Logger.warnWithThrowable(TAG, "fillSVGColor Exception", e);
        }
        return create;
    }
}
