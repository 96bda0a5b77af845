/*
 * Reads app resources in a fail-soft way. Ids of 0 or -1 are treated as unset, exceptions are
 * swallowed, and each getter returns a fixed default instead (0, false, null, an empty array or an
 * empty string). It also resolves view ids back to resource names, converts dp and sp through
 * VPixelUtils, checks for a Simplified Chinese locale, and replaces the alpha byte of a color int.
 * The ViewParent and View overloads of the name lookups narrow their input step by step until they
 * reach the Context and id versions.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;

import java.util.Locale;

public class VResUtils {
    private static final String TAG = "ResUtils";

    public static int dp2Px(int dp){
        return VPixelUtils.dp2Px((float)dp);
    }

    public static boolean getBoolean(Context context, int resId){
        boolean boolResult = false;
        try {
            // This method has no context check, but a null context throws inside the try, so it
            // still returns false.
            if(!isAvailableResId(resId)){
                return boolResult;
            }
            boolResult = context.getResources().getBoolean(resId);
        } catch (Exception e) {}
        return boolResult;
    }

    public static int getColor(Context context, int colorId) {
        int color = 0;
        try {
            if(context == null || !isAvailableResId(colorId)){
                return color;
            }
            color = context.getResources().getColor(colorId);
        } catch (Exception e) {
        }
        return color;
    }

    public static ColorStateList getColorStateList(Context context, int resId){
        ColorStateList cls = null;
        try {
            if(context == null || !isAvailableResId(resId)){
                return cls;
            }
            cls = context.getResources().getColorStateList(resId);
        } catch (Exception e) {}
        return cls;
    }

    public static float getDimensionNoMetrics(Context context, int resId){
        float value = 0;
        try {
            if(context == null || !isAvailableResId(resId)){
                return value;
            }
            TypedValue out = new TypedValue();
            context.getResources().getValue(resId, out, true);
            // complexToFloat returns the number without any unit conversion, so a dimension of
            // 16dp gives 16.0, not a pixel count. Values that are neither a dimension nor a float
            // leave the result at 0.
            if (out.type == TypedValue.TYPE_DIMENSION) {
                value = TypedValue.complexToFloat(out.data);
            } else if (out.type == TypedValue.TYPE_FLOAT) {
                value = Float.intBitsToFloat(out.data);
            }
        } catch (Exception e) {}
        return value;
    }

    public static int getDimensionPixelSize(Context context, int resId){
        int value = 0;
        try {
            if(context == null || !isAvailableResId(resId)){
                return value;
            }
            value = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {}
        return value;
    }

    public static Drawable getDrawable(Context context, int resId){
        Drawable dw = null;
        try {
            if(context == null || !isAvailableResId(resId)){
                return dw;
            }
            dw = context.getDrawable(resId);
        } catch (Exception e) {
        }
        return dw;
    }

    public static String getIdResEntryNameByValue(ViewParent parent) {
        // Only parents that are Views can carry an id; any other ViewParent, or null, gives null.
        if(!(parent instanceof View)){
            return null;
        }
        return getIdResEntryNameByValue((View)parent);
    }

    public static String getIdResNameByValue(ViewParent parent) {
        if(!(parent instanceof View)){
            return null;
        }
        return getIdResNameByValue((View)parent);
    }

    public static int getIdentifier(Context context, String name, String defType, String defPackage){
        // -1 is returned only when the lookup throws. The framework itself returns 0 for an
        // unknown name, and isAvailableResId rejects both values.
        int id = -1;
        try {
            id = context.getResources().getIdentifier(name, defType, defPackage);
        } catch (Exception e) {}
        return id;
    }

    public static int[] getIntArray(Context context, int resId){
        // These array getters default to an empty array rather than null, so callers can loop over
        // the result without a check.
        int[] ints = new int[0];
        try {
            if(!isAvailableResId(resId)){
                return ints;
            }
            ints = context.getResources().getIntArray(resId);
        } catch (Exception e) {}
        return ints;
    }

    public static int getInteger(Context context, int resId){
        int intResult = 0;
        try {
            if(!isAvailableResId(resId)){
                return intResult;
            }
            intResult = context.getResources().getInteger(resId);
        } catch (Exception e) {}
        return intResult;
    }

    public static String getString(Context context, int resId){
        // A null context gives null, while an unset id or a failed lookup gives an empty string,
        // so callers see two different defaults.
        if(context == null){
            return null;
        }
        String val = "";
        try {
            if(!isAvailableResId(resId)){
                return val;
            }
            val = context.getString(resId);
        } catch (Exception e) {}
        return val;
    }

    public static String[] getStringArray(Context context, int resId){
        String[] strs = new String[0];
        try {
            if(!isAvailableResId(resId)){
                return strs;
            }
            strs = context.getResources().getStringArray(resId);
        } catch (Exception e) {}
        return strs;
    }

    public static boolean isAvailableResId(int resId){
        return resId != 0 && resId != -1;
    }

    public static boolean isLanguageChinaSimple(Context context) {
        boolean isSimpleChina = false;
        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.getLocales().get(0);
        // Only the first locale in the list is checked. zh_CN gives "zh-CN" and a bare zh gives
        // "zh-", and both count as Simplified Chinese; zh_TW gives "zh-TW", which does not.
        String language = locale.getLanguage() + "-" + locale.getCountry();
        if (language.endsWith("zh-") || language.endsWith("zh-CN") || language.endsWith("zh-rCN")) {
            isSimpleChina = true;
        }
        return isSimpleChina;
    }

    public static int setAlphaComponent(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Clears the top byte and puts alpha there. For example, color 0xFF112233 with alpha 0x80
        // gives 0x80112233; an alpha outside 0 to 255 throws instead.
        return color & 0x00ffffff | (alpha << 24);
    }

    public static int sp2Px(Context context, float sp){
        return VPixelUtils.sp2px(context, sp);
    }

    public static int dp2Px(float dp){
        return VPixelUtils.dp2Px(dp);
    }

    public static int getIdentifier(Context context, String name, String defType){
        int id = -1;
        try {
            // The package defaults to the context's own package, so names are looked up among the
            // app's resources.
            id = getIdentifier(context, name, defType, context.getPackageName());
        } catch (Exception e) {
        }
        return id;
    }

    public static String getIdResEntryNameByValue(View view) {
        if(view == null){
            return null;
        }
        return getIdResEntryNameByValue(view.getContext(), view.getId());
    }

    public static String getIdResNameByValue(View view) {
        if(view == null){
            return null;
        }
        return getIdResNameByValue(view.getContext(), view.getId());
    }

    public static String getString(Context context, int resId, Object... formatArgs){
        if(context == null){
            return null;
        }
        String val = "";
        try {
            if(!isAvailableResId(resId)){
                return val;
            }
            val = context.getString(resId, formatArgs);
        } catch (Exception e) {}
        return val;
    }

    public static String getIdResEntryNameByValue(Context context, int id) {
        // The result starts as the id in decimal and stays that way if the lookup fails; a view
        // with no id, -1, yields "-1". Otherwise getResourceEntryName returns just the entry part
        // of the name.
        String foo = id + "";
        try {
            foo = context.getResources().getResourceEntryName(id);
        } catch (Exception e) {
        }
        return foo;
    }

    public static String getIdResNameByValue(Context context, int id) {
        String foo = id + "";
        try {
            // getResourceName returns the full "package:type/entry" form, which is the difference
            // from the entry-name variant above.
            foo = context.getResources().getResourceName(id);
        } catch (Exception e) {
        }
        return foo;
    }
}
