/*
 * Recolors vector drawables in place and loads themed, mutated copies of drawable resources. The
 * two animated-vector methods reach private framework state through reflection. One walks from the
 * drawable's animated state to its inner VectorDrawable and sets fill colors on named targets. The
 * other rewrites the fillColor animators found in the animated state's target-name map. The
 * plain-vector method uses the same named-target lookup without the first hop. Every recoloring
 * method changes the drawable it is given and returns that same object, so a drawable that shares
 * state with others should be mutated first, as the ByStyle loaders do.
 */
package com.torviria.core.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.ContextThemeWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>SVG帮助类</p>
 *
 */
public class VSvgColorUtils {

    private static final String TAG = "SvgColorUtil";

    /**
     * Builds a fresh drawable from the source's constant state and mutates it before setting
     * alpha. The alpha change therefore stays on the copy and does not reach the source or other
     * drawables built from the same state. Alpha uses the usual 0–255 drawable range.
     */
    public static Drawable copyDrawableAndSetAlpha(Drawable drawable, int alpha) {
        Drawable newDrawable = drawable.getConstantState().newDrawable().mutate();
        newDrawable.setAlpha(alpha);
        return newDrawable;
    }

    /**
     * <p>根据path名称替换AnimationVectorDrawable的填充色</p>
     *
     * @param pathFillMap 需要替换的path与颜色键值对
     * @param animColor   原矢量动画
     * @return drawable
     */
    public static Drawable getAnimVectorDrawableAfterFillColorByPathName(Drawable animColor, HashMap<String, Integer> pathFillMap) {
        // Anything other than an AnimatedVectorDrawable is logged and returned untouched, and no
        // reflection exception escapes to the caller.
        if (animColor instanceof AnimatedVectorDrawable) {
            AnimatedVectorDrawable avd = (AnimatedVectorDrawable) animColor;
            try {
                // Private fields are looked up by name in two hops. First comes the animated
                // drawable's state object, then that object's mVectorDrawable field, which holds
                // the VectorDrawable whose targets get recolored.
                Field mAnimatedVectorStateFiled = AnimatedVectorDrawable.class.getDeclaredField("mAnimatedVectorState");
                mAnimatedVectorStateFiled.setAccessible(true);

                // 上面是查找AnimatedVectorDrawable类中的成员变量mAnimatedVectorState(getDeclaredFiled是通过名字查找的)
                Object mAnimatedVectorState = mAnimatedVectorStateFiled.get(avd);
                //然后通过mAnimatedVectorState找到它的成员变量mVectorDrawable
                Field mVectorDrawableFiled = mAnimatedVectorState.getClass().getDeclaredField("mVectorDrawable");
                mVectorDrawableFiled.setAccessible(true);
                //获得成员变量mVectorDrawable的值
                VectorDrawable vectorDrawable = (VectorDrawable) mVectorDrawableFiled.get(mAnimatedVectorState);

                // The target lookup is resolved once and reused for every map entry. setFillColor
                // is looked up on each returned target's runtime class because the lookup only
                // yields an Object.
                Method getTargetByName = VectorDrawable.class.getDeclaredMethod("getTargetByName", String.class);
                getTargetByName.setAccessible(true);
                // Entries are applied in HashMap iteration order. An exception on any entry jumps
                // to the catch below, so earlier entries stay recolored and later ones are never
                // applied.
                Iterator<Map.Entry<String, Integer>> iterator = pathFillMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Integer> pathFillMapItemEntry = iterator.next();
                    Object vpath = getTargetByName.invoke(vectorDrawable, pathFillMapItemEntry.getKey());
                    Method setFillColor = vpath.getClass().getDeclaredMethod("setFillColor", int.class);
                    setFillColor.setAccessible(true);
                    setFillColor.invoke(vpath, pathFillMapItemEntry.getValue());
                }
            } catch (Exception e) {
                VLogUtils.e(TAG, "getAnimVectorDrawableAfterFillColor:" + e.getMessage());
            }
        } else {
            VLogUtils.e(TAG, "not AnimatedVectorDrawable");
        }
        // The same instance is returned whether or not recoloring succeeded, so the return value
        // cannot signal failure.
        return animColor;
    }


    /**
     * <p>根据Target名称替换AnimationVectorDrawable的填充色</p>
     *
     * @param targetNameFillMap 需要替换的Target名与颜色键值对
     * @param animColor         原矢量动画
     * @return drawable
     */
    public static Drawable getAnimVectorDrawableAfterFillColorByTargetName(Drawable animColor, HashMap<String, Pair<Integer, Integer>> targetNameFillMap) {
        // Rather than setting a static color, this rewrites the color animation. Each target name
        // maps to a (start, end) pair, and a matching fillColor animator is made to animate from
        // first to second.
        if (animColor instanceof AnimatedVectorDrawable) {
            AnimatedVectorDrawable avd = (AnimatedVectorDrawable) animColor;
            try {
                @SuppressLint("DiscouragedPrivateApi")
                Field mAnimatedVectorStateFiled = AnimatedVectorDrawable.class.getDeclaredField("mAnimatedVectorState");
                mAnimatedVectorStateFiled.setAccessible(true);
                Object mAnimatedVectorState = mAnimatedVectorStateFiled.get(avd);
                // mTargetNameMap pairs each Animator in the animated state with the name of the
                // target it drives. The cast is unchecked, so a map of another shape fails only
                // when its entries are read.
                Field mTargetNameMapField = mAnimatedVectorState.getClass().getDeclaredField("mTargetNameMap");
                mTargetNameMapField.setAccessible(true);
                ArrayMap<Animator, String> mContentCacheMap = (ArrayMap<Animator, String>) mTargetNameMapField.get(mAnimatedVectorState);
                Set<Map.Entry<Animator, String>> mContentCacheMapEntryset = mContentCacheMap.entrySet();
                Set<Map.Entry<String, Pair<Integer, Integer>>> targetNameFillMapEntryset = targetNameFillMap.entrySet();
                // Every animator entry is compared with every requested name, so the cost is the
                // product of the two map sizes. A requested name that matches no animator is
                // ignored without any log.
                for (Map.Entry<Animator, String> mContentCacheMapEntry : mContentCacheMapEntryset) {
                    for (Map.Entry<String, Pair<Integer, Integer>> targetNameFillMapEntry : targetNameFillMapEntryset) {
                        if (mContentCacheMapEntry.getValue().equals(targetNameFillMapEntry.getKey())) {
                            // Only AnimatorSet animators are handled, and only the first child of
                            // each set is inspected. A fillColor animator stored later in a set,
                            // or stored directly as an ObjectAnimator, is left as it was.
                            if (mContentCacheMapEntry.getKey() instanceof AnimatorSet) {
                                AnimatorSet animatorSet = (AnimatorSet) mContentCacheMapEntry.getKey();
                                ArrayList<Animator> animatorArray = animatorSet.getChildAnimations();
                                if (animatorArray.size() > 0) {
                                    Animator childAnimator = animatorArray.get(0);
                                    if (childAnimator instanceof ObjectAnimator) {
                                        ObjectAnimator objectAnimator = (ObjectAnimator) childAnimator;
                                        String propertyName = objectAnimator.getPropertyName();
                                        if (propertyName.equals("fillColor")) {
                                            Pair<Integer, Integer> pair = targetNameFillMapEntry.getValue();
                                            final String PROPERTY_NAME = "fillColor";
                                            // setValues replaces all of the animator's value
                                            // holders with this single one. ArgbEvaluator blends
                                            // alpha, red, green and blue separately instead of
                                            // interpolating the packed int, which would pass
                                            // through unrelated colors.
                                            PropertyValuesHolder holder = PropertyValuesHolder.ofInt(PROPERTY_NAME,
                                                    pair.first, pair.second);
                                            holder.setEvaluator(new ArgbEvaluator());
                                            objectAnimator.setValues(holder);
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                VLogUtils.e(TAG, "getAnimVectorDrawableAfterFillColor:" + e.getMessage());
            }
        } else {
            VLogUtils.e(TAG, "not AnimatedVectorDrawable");
        }
        return animColor;
    }

    /**
     * Uses the same named-target recoloring as the path-name variant, applied directly to a
     * VectorDrawable without the hop through the animated state. Other drawable types are logged
     * and returned unchanged, and a failing entry stops the remaining ones.
     */
    public static Drawable getVectorDrawableAfterFillColor(Drawable vecColor, HashMap<String, Integer> pathFillMap) {
        if (vecColor instanceof VectorDrawable) {
            VectorDrawable vd = (VectorDrawable) vecColor;
            try {
                Method getTargetByName = VectorDrawable.class.getDeclaredMethod("getTargetByName", String.class);
                getTargetByName.setAccessible(true);
                Iterator<Map.Entry<String, Integer>> iterator = pathFillMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Integer> pathFillMapItemEntry = iterator.next();
                    Object vpath = getTargetByName.invoke(vd, pathFillMapItemEntry.getKey());
                    Method setFillColor = vpath.getClass().getDeclaredMethod("setFillColor", int.class);
                    setFillColor.setAccessible(true);
                    setFillColor.invoke(vpath, pathFillMapItemEntry.getValue());
                }
            } catch (Exception e) {
                VLogUtils.e(TAG, "getSvgAfterFillColor:" + e.getMessage());
            }
        } else {
            VLogUtils.e(TAG, "not VectorDrawable");
        }
        return vecColor;
    }


    /**
     * Kept as an alias that forwards unchanged to getAnimVectorDrawableByStyle.
     */
    @Deprecated
    public static AnimatedVectorDrawable setAnimColor(Context context, int themeStyle, int animResId) {
        return getAnimVectorDrawableByStyle(context, themeStyle, animResId);
    }

    /**
     * Loads the image resource and makes a separate copy through its constant state, sizes it to
     * its intrinsic dimensions and tints it with the resolved color resource.
     */
    public static Drawable setPngColor(Context context, int colorRes, int pngRes) {
        Drawable pngColor = context.getDrawable(pngRes);
        Drawable.ConstantState constantState = pngColor.getConstantState();
        // Without a constant state there is nothing to copy from, so the loaded drawable itself is
        // mutated and tinted.
        Drawable mutatePngColor = (constantState != null ? constantState.newDrawable() : pngColor).mutate();
        // Bounds are set so the result can be drawn immediately. setCompoundDrawables, for
        // example, relies on the drawable's existing bounds.
        mutatePngColor.setBounds(0, 0, pngColor.getIntrinsicWidth(), pngColor.getIntrinsicHeight());
        mutatePngColor.setTint(context.getColor(colorRes));
        return mutatePngColor;
    }

    /**
     * The theme comes from a ContextThemeWrapper around themeStyle. Theme attribute references
     * inside the resource, such as ?attr colors, therefore resolve against that style rather than
     * the context's own theme.
     */
    public static AnimatedVectorDrawable getAnimVectorDrawableByStyle(Context context, int themeStyle, int animResId) {
        ContextThemeWrapper themeContext = new ContextThemeWrapper(context, themeStyle);
        Drawable animColor = context.getResources().getDrawable(animResId, themeContext.getTheme());
        // mutate() gives this instance its own state, so later recoloring through the methods
        // above does not spill into other drawables loaded from the same resource.
        animColor = animColor.mutate();
        // The resource must inflate to an AnimatedVectorDrawable; any other type makes this cast
        // throw ClassCastException.
        return (AnimatedVectorDrawable) animColor;
    }

    public static VectorDrawable getVectorDrawableByStyle(Context context, int themeStyle, int vectorDrawableRes) {
        ContextThemeWrapper themeContext = new ContextThemeWrapper(context, themeStyle);
        Drawable vecColor = context.getResources().getDrawable(vectorDrawableRes, themeContext.getTheme());
        // Uses the same themed load and mutate as the animated variant. The resource must inflate
        // to a VectorDrawable or the cast below throws.
        vecColor = vecColor.mutate();
        return (VectorDrawable) vecColor;
    }

    /**
     * Kept as an alias that forwards unchanged to getVectorDrawableByStyle.
     */
    @Deprecated
    public static VectorDrawable setVecColor(Context context, int themeStyle, int vecRes) {
        return getVectorDrawableByStyle(context, themeStyle, vecRes);
    }

}
