/*
 * Loads a vector drawable resource and recolors its named paths by reaching into the platform
 * VectorDrawable's private state through reflection. It reads the drawable's mVectorState, then
 * that state's mVGTargetsMap from names to targets, then calls the private setFillColor and
 * setStrokeColor methods of VFullPath. The Field and Method handles are looked up once and kept in
 * static fields for later calls. Any failure is logged, and the drawable is returned with whatever
 * colors were applied before it.
 */
package com.evmerel.launcher2.data.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.VectorDrawable;
import android.util.ArrayMap;

import com.evmerel.launcher2.settings.commonelements.colorstyle.CustomVectorDrawable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import log2.Logger;

public class ChangeSVGColor {
    public final static String TAG = "ChangeSVGColor";
    /**
     * 填充色后缀 id标记
     */
    private static final String COLOR_PRIMARY = "colorPrimary";
    private static final String COLOR_STROKE_PRIMARY = "colorStrokePrimary";

    /**
     * Cached reflective handles: each stays null until its first successful lookup, and every
     * later call reuses it.
     */
    private static Method setFillColor;
    private static Method setStrokeColor;
    private static Field sFieldVectorState;
    private static Field sFieldVGTargetsMap;

    /**
     * 用反射给VFullPath的fill路径和stroke路径分别赋值颜色
     *
     * @param context
     * @param drawableId     svg矢量图
     * @param fillPathColor  填充颜色
     * @param strokePathColor  线条颜色
     * @return 被替换颜色后的drawable对象
     */
    @SuppressLint("SoonBlockedPrivateApi")
    public static VectorDrawable fillSVGColor(Context context, int drawableId, int fillPathColor, int strokePathColor) {
        // CustomVectorDrawable is returned as a VectorDrawable, so the mVectorState field read
        // below applies to it. If create returns null, that read throws and the method returns
        // null.
        CustomVectorDrawable vectorDrawable = CustomVectorDrawable.create(context.getResources(), drawableId);
        try {
            Class tClazz = Class.forName("android.graphics.drawable.VectorDrawable$VectorDrawableState");
            Class vFullPathClazz = Class.forName("android.graphics.drawable.VectorDrawable$VFullPath");

            if (sFieldVectorState == null) {
                sFieldVectorState = VectorDrawable.class.getDeclaredField("mVectorState");
                sFieldVectorState.setAccessible(true);
            }
            Object mVectorState = sFieldVectorState.get(vectorDrawable);

            if (sFieldVGTargetsMap == null) {
                sFieldVGTargetsMap = tClazz.getDeclaredField("mVGTargetsMap");
                sFieldVGTargetsMap.setAccessible(true);
            }
            ArrayMap<String, Object> mVGTargetsMap = (ArrayMap<String, Object>) sFieldVGTargetsMap.get(mVectorState);
            if (setFillColor == null) {
                setFillColor = vFullPathClazz.getDeclaredMethod("setFillColor", int.class);
                setFillColor.setAccessible(true);
            }
            if (setStrokeColor == null) {
                setStrokeColor = vFullPathClazz.getDeclaredMethod("setStrokeColor", int.class);
                setStrokeColor.setAccessible(true);
            }
            // Names match by substring. "fill_colorPrimary" gets the fill color, while
            // "colorStrokePrimary" does not contain "colorPrimary" and gets only the stroke color;
            // a name containing both gets both. An exception on one key, such as a target that is
            // not a VFullPath, ends the loop and leaves later keys unchanged.
            for (String key : mVGTargetsMap.keySet()) {
                if (key.contains(COLOR_PRIMARY)) {
                    Object obj = mVGTargetsMap.get(key);
                    setFillColor.invoke(obj, fillPathColor);
                }
                if (key.contains(COLOR_STROKE_PRIMARY)) {
                    Object obj = mVGTargetsMap.get(key);
                    setStrokeColor.invoke(obj, strokePathColor);
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "fillSVGColor Exception" , e);
        }
        return vectorDrawable;
    }

}
