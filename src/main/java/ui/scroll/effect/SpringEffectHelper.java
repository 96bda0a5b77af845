/*
 * Turns a spring overscroll effect on or off for scrolling views through reflected platform
 * methods. setSpringEffect picks the route by view type: AbsListView, ScrollView and
 * HorizontalScrollView get a view-level setSpringEffect(boolean) found by initSpringMethod, while
 * for RecyclerView and NestedScrollView the inner OverScroller is read by reflection and passed to
 * applySpringEffect. applySpringEffect calls OverScroller.setSpringEffect(Context, boolean) and,
 * when enabling, setSpringEffectParam with the static tuning values. Both lookups write the same
 * static springEffectMethod, so each route runs its own lookup again just before invoking it.
 */
package ui.scroll.effect;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import sybenix.SybeNix;

public class SpringEffectHelper {

    /**
     * Holds either the OverScroller two-argument signature or a view one-argument signature,
     * depending on which lookup ran last.
     */
    public static Method springEffectMethod;
    public static Method springEffectViewMethod;
    public static Method springParamsMethod;

    /**
     * When true, the next initSpringMethods call also looks up setSpringEffectParam and then
     * clears the flag, so later calls reuse the cached springParamsMethod.
     */
    public static boolean needsParamUpdate = false;

    /**
     * Tuning values are passed in the order stiffness, mass, damping, range, slip, limit, which
     * differs from the declaration order here; changes only reach scrollers configured afterwards.
     */
    public static double meSpringMass = 1.0d;
    public static double meSpringStiffness = 2.2d;
    public static double meSpringDamping = 26d;
    public static double meSpringRange = 176;
    public static double meSpringSlip = 28d;
    public static double meSpringLimit = 176;


    public static boolean setNestedSpringEffect(Context context, NestedScrollView nestedScrollView,
                                                boolean enable) {
        boolean success = false;
        if (nestedScrollView == null) {
            return false;
        }

        // Refreshes springEffectMethod to the OverScroller signature, since a view-level lookup
        // may have replaced it.
        boolean initialized = initSpringMethods();

        try {
            Field declaredField;
            try {
                declaredField = NestedScrollView.class.getDeclaredField("mScroller");
            } catch (NoSuchFieldException e) {
                // Fallback field name; if it is missing too, the exception is logged and false is
                // returned.
                declaredField = NestedScrollView.class.getDeclaredField("mOverScroller");
            }
            declaredField.setAccessible(true);
            Object mScroller = declaredField.get(nestedScrollView);
            if (mScroller instanceof OverScroller) {
                success = applySpringEffect(context, (OverScroller) mScroller, enable);
            } else {
                // With no OverScroller in the field, only the lookup result is returned.
                success = initialized;
            }

        } catch (Exception e) {
            SybeNix.error("SpringEffectHelper", "nestedScrollView exception : " + e.getMessage());
        }

        return success;
    }


    public static boolean applySpringEffect(Context context, OverScroller mScroller, boolean effect) {
        if (null == mScroller) {
            return false;
        }
        boolean success = false;

        // The two invocations are independent and the later one sets the result: if enabling fails
        // on the first but the parameters call succeeds, the method returns true.
        if (springEffectMethod != null) {
            try {
                springEffectMethod.invoke(mScroller, context, effect);
                success = true;
            } catch (Exception e) {
                SybeNix.error("SpringEffectHelper", "setSpringEffect e: " + e);
                success = false;
            }
        }

        // Parameters are sent only when enabling and only if the parameter method was looked up;
        // disabling sends just the flag.
        if (springParamsMethod != null && effect) {
            try {
                springParamsMethod.invoke(mScroller, context, meSpringStiffness, meSpringMass
                        , meSpringDamping, meSpringRange, meSpringSlip, meSpringLimit);
                success = true;
            } catch (Exception e) {
                SybeNix.error("SpringEffectHelper", "setSpringEffect e: " + e.getMessage());
                success = false;
            }
        }

        return success;
    }


    public static boolean setRecyclerSpringEffect(Context context, RecyclerView recyclerView, boolean enable) {
        boolean success = false;
        if (recyclerView == null) {
            return false;
        }

        boolean initialized = initSpringMethods();

        //recyclerView通过反射修改mScroller
        try {
            //1. 获取对应ViewFlinger对象
            Field mViewFlingerField = RecyclerView.class.getDeclaredField("mViewFlinger");
            mViewFlingerField.setAccessible(true);
            // The scroller sits on this inner flinger object, not on the RecyclerView itself.
            Object mViewFlinger = mViewFlingerField.get(recyclerView);
            //2. 获取对应mScroller
            Field declaredField;
            // A null flinger throws here; the catch below then leaves the result false.
            Class<?> viewFlingerClz = mViewFlinger.getClass();
            try {
                declaredField = viewFlingerClz.getDeclaredField("mScroller");
            } catch (NoSuchFieldException e) {
                declaredField = viewFlingerClz.getDeclaredField("mOverScroller");
            }
            declaredField.setAccessible(true);
            Object mScroller = declaredField.get(mViewFlinger);
            if (mScroller instanceof OverScroller) {
                success = applySpringEffect(context, (OverScroller) mScroller, enable);
            } else {
                success = initialized;
            }

        } catch (Exception e) {
            SybeNix.error("SpringEffectHelper", "flinger exception : " + e.getMessage());
        }
        return success;
    }


    public static boolean initSpringMethod(View container) {
        boolean success = false;
        try {
            Class<?> aClass = null;
            // For any other view type aClass stays null, the cached handle is left as it was, and
            // the result is still true.
            if (container instanceof AbsListView) {
                aClass = Class.forName("android.widget.AbsListView");
            } else if (container instanceof ScrollView) {
                aClass = Class.forName("android.widget.ScrollView");
            } else if (container instanceof HorizontalScrollView) {
                aClass = Class.forName("android.widget.HorizontalScrollView");
            }
            if (aClass != null) {
                // Overwrites the shared handle with a one-argument signature that takes the view
                // as receiver.
                springEffectMethod = aClass.getMethod("setSpringEffect", boolean.class);
            }
            success = true;
        } catch (Exception e) {
            SybeNix.error("SpringEffectHelper", "initMethod fail e: " + e.getMessage());
            success = false;
        }
        return success;
    }


    public static boolean initSpringMethods() {
        boolean success = false;
        try {
            Class<?> scrollerClass = Class.forName("android.widget.OverScroller");
            springEffectMethod =
                    scrollerClass.getMethod("setSpringEffect", Context.class, boolean.class);
            // success becomes true only on this path; when the flag is clear the result is false
            // even though springEffectMethod was found.
            if (needsParamUpdate) {
                // getDeclaredMethod searches only OverScroller itself, not its superclasses.
                springParamsMethod =
                        scrollerClass.getDeclaredMethod("setSpringEffectParam",
                                Context.class, double.class, double.class, double.class, double.class, double.class, double.class);
                needsParamUpdate = false;
                success = true;
            }
        } catch (Exception e) {
            SybeNix.error("SpringEffectHelper", "initMethod fail e: " + e);
            success = false;
        }

        return success;
    }

    public static boolean setSpringEffect(Context context, View scrollView, boolean enable) {
        // views of other types are reported as handled
        boolean success = true;
        if (scrollView instanceof AbsListView
                || scrollView instanceof ScrollView
                || scrollView instanceof HorizontalScrollView) {
            // Puts the view-level handle in place before the invoke below; a failed lookup leaves
            // the earlier handle, which is still invoked.
            success = initSpringMethod(scrollView);
            // A failing invoke is logged and turns the result to false without stopping the next
            // step.
            if (springEffectMethod != null) {
                try {
                    springEffectMethod.invoke(scrollView, enable);
                } catch (Exception e) {
                    SybeNix.error("SpringEffectHelper", "setSpringEffect e: " + e.getMessage());
                    success = false;
                }
            }

            // Receives the inverse flag; a failure here returns false at once.
            if (springEffectViewMethod != null) {
                try {
                    springEffectViewMethod.invoke(scrollView, !enable);
                } catch (Exception e) {
                    SybeNix.error("SpringEffectHelper", "setSpringEffect e: " + e.getMessage());
                    return false;
                }
            }


        } else if (scrollView instanceof RecyclerView) {
            // These two types carry no view-level method; their inner OverScroller is configured
            // instead.
            success = setRecyclerSpringEffect(context, (RecyclerView) scrollView, enable);
        } else if (scrollView instanceof NestedScrollView) {
            success = setNestedSpringEffect(context, (NestedScrollView) scrollView, enable);
        }

        return success;
    }

}
