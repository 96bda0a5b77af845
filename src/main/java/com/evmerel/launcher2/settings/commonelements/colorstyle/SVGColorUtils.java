/*
 * Recolors a vector drawable by reaching into VectorDrawableCompat's private state through
 * reflection. fillSVGColor first creates the drawable, then inflates it again from the resource's
 * XML. It then walks the renderer's map of named targets and calls the private setFillColor or
 * setStrokeColor with the given color on the targets whose names match. Failures in either stage
 * are logged and not thrown, and the drawable is returned as far as it was built.
 */
package com.evmerel.launcher2.settings.commonelements.colorstyle;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import androidx.collection.ArrayMap;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import log2.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class SVGColorUtils {
    public static final String TAG = SVGColorUtils.class.getSimpleName();
    private static final String COLOR_PRIMARY = "colorPrimary";
    private static final String COLOR_STROKE_PRIMARY = "colorStrokePrimary";

    public static VectorDrawableCompat fillSVGColor(Context context, int resourceId, int colorPrimary) {
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        // This first instance is kept as the result if the XML parse below throws.
        VectorDrawableCompat mVectorDrawable = VectorDrawableCompat.create(res, resourceId, theme);
        try {
            XmlPullParser parser = res.getXml(resourceId);
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int mType;
            // Skips to the root element, because createFromXmlInner expects the parser to be
            // positioned on the first start tag.
            while ((mType = parser.next()) != XmlPullParser.START_TAG
                && mType != XmlPullParser.END_DOCUMENT) {
            }
            // Only logged; inflation is still attempted, and any exception it throws is caught
            // below.
            if (mType != XmlPullParser.START_TAG) {
                Logger.log(TAG, "fillSVGColor No start tag found");
            }
            // Replaces the instance from create; this one is the drawable that gets recolored.
            mVectorDrawable = VectorDrawableCompat.createFromXmlInner(res, parser, attrs, theme);
        } catch (Exception e) {
            Log.e(TAG, "fillSVGColor parser error", e);
        }

        try {
            // 获取类对象
            Class<?> mVPathRendererClass = Class.forName("androidx.vectordrawable.graphics.drawable."
                + "VectorDrawableCompat$VPathRenderer");

            Class<?> mVectorDrawableCompatStateClass = Class.forName("androidx.vectordrawable.graphics.drawable."
                + "VectorDrawableCompat$VectorDrawableCompatState");

            Class<?> mVFullPathClass = Class.forName("androidx.vectordrawable.graphics.drawable."
                + "VectorDrawableCompat$VFullPath");
            // 获取对象成员变量
            Field mVectorStateField = VectorDrawableCompat.class.getDeclaredField("mVectorState");
            // 解封装（设置可以访问私有对象成员变量）
            mVectorStateField.setAccessible(true);
            // If both attempts gave null, reading this instance field throws, and the second catch
            // logs it, so null is returned.
            Object mVectorStateObject = mVectorStateField.get(mVectorDrawable);
            // 获取属性变量
            Field mVPathRendererField = mVectorDrawableCompatStateClass.getDeclaredField("mVPathRenderer");
            // 解封装（设置可以访问私有属性变量）
            mVPathRendererField.setAccessible(true);
            Object mVPathRendererObject = mVPathRendererField.get(mVectorStateObject);
            // 获取mVPathRenderer实例的属性变量
            Field mVGTargetsMapField = mVPathRendererClass.getDeclaredField("mVGTargetsMap");
            //设置可以访问私有属性变量
            mVGTargetsMapField.setAccessible(true);
            // Keys are the names given in the vector XML, and each value is the object for that
            // name.
            ArrayMap<String, Object> mVGTargetsMap = (ArrayMap<String, Object>) mVGTargetsMapField.get(mVPathRendererObject);
            Method fillColorMethod = mVFullPathClass.getDeclaredMethod("setFillColor", Integer.TYPE);
            fillColorMethod.setAccessible(true);
            Method strokeColorMethod = mVFullPathClass.getDeclaredMethod("setStrokeColor", Integer.TYPE);
            strokeColorMethod.setAccessible(true);
            // Matching is a case-sensitive substring test. Example: a path named
            // "icon_colorPrimary" gets the fill color, and "ring_colorStrokePrimary" gets only the
            // stroke color, since it does not contain "colorPrimary".
            Set<String> set = mVGTargetsMap.keySet();
            for (String key : set) {
                if (key.contains(COLOR_PRIMARY)) {
                    fillColorMethod.invoke(mVGTargetsMap.get(key), colorPrimary);
                }
                if (key.contains(COLOR_STROKE_PRIMARY)) {
                    strokeColorMethod.invoke(mVGTargetsMap.get(key), colorPrimary);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "fillSVGColor Exception", e);
        }
        // May be null when create returned null and the parse also failed.
        return mVectorDrawable;
    }
}
