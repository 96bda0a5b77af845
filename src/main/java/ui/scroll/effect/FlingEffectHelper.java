/*
 * Turns a fling effect on or off for the OverScroller held inside a RecyclerView or
 * NestedScrollView, reaching it by reflection. setFlingEffect picks the branch by view type; each
 * branch first calls initFlingEffectMethod, which caches OverScroller.setFlingEffect(Context,
 * boolean) in the shared static flingEffectMethod, then reads the scroller field (tried as
 * mScroller, then mOverScroller) and hands it to applyFlingEffect. Every step catches its own
 * exceptions and reports the outcome only as a boolean.
 */
package ui.scroll.effect;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.OverScroller;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import sybenix.SybeNix;

public class FlingEffectHelper {

    /**
     * Shared by every caller and written on each successful lookup; if a lookup throws, the
     * previous value (or null) is kept, and applyFlingEffect then does nothing.
     */
    public static Method flingEffectMethod;

    public static boolean setNestedFlingEffect(Context context, NestedScrollView nestedScrollView, boolean enable) {
        boolean success = false;
        if (nestedScrollView == null) {
            return false;
        }

        // The lookup runs first so applyFlingEffect has a handle to use; its result only decides
        // the return value when the field does not hold an OverScroller.
        boolean initialized = initFlingEffectMethod();

        try {
            Field declaredField;
            // Two field names are tried, so either naming of the scroller field in the library is
            // handled; if neither exists the second lookup throws and the method returns false.
            try {
                declaredField = NestedScrollView.class.getDeclaredField("mScroller");
            } catch (NoSuchFieldException e) {
                declaredField = NestedScrollView.class.getDeclaredField("mOverScroller");
            }
            // setAccessible lets get read the field whatever its declared access.
            declaredField.setAccessible(true);
            Object mScroller = declaredField.get(nestedScrollView);
            if (mScroller instanceof OverScroller) {
                success = applyFlingEffect(context, (OverScroller) mScroller, enable);
            } else {
                // Reached when the field is null or of another type; the result then only says
                // whether the method lookup worked.
                success = initialized;
            }
        } catch (Exception e) {
            SybeNix.error("FlingEffectHelper", "nestedScrollView exception : " + e.getMessage());
        }
        return success;
    }


    public static boolean applyFlingEffect(Context context, OverScroller mScroller, boolean effect) {
        boolean success = false;
        if (null == mScroller) {
            return false;
        }
        // Without a cached handle this returns false and leaves the scroller untouched.
        if (flingEffectMethod != null) {
            try {
                // The scroller is the receiver; context and the on/off flag are the two arguments.
                flingEffectMethod.invoke(mScroller, context, effect);
                success = true;
            } catch (Exception e) {
                Log.e("FlingEffectHelper", "setSpringEffect e: " + e);

                success = false;
            }
        }
        return success;
    }


    public static boolean setRecyclerFlingEffect(Context context, RecyclerView recyclerView, boolean enable) {
        boolean success = false;
        if (recyclerView == null) {
            return false;
        }

        boolean initialized = initFlingEffectMethod();

        Log.d("FlingEffectHelper", "initOverScrollerMethod: success=" + initialized);

        //recyclerView通过反射修改mScroller
        try {
            //1. 获取对应ViewFlinger对象
            Field mViewFlingerField = RecyclerView.class.getDeclaredField("mViewFlinger");
            mViewFlingerField.setAccessible(true);
            // The scroller lives on this inner flinger object rather than on the RecyclerView
            // itself.
            Object mViewFlinger = mViewFlingerField.get(recyclerView);
            //2. 获取对应mScroller
            Field declaredField = null;
            // A null flinger throws here, is caught below, and the method returns false.
            Class<?> viewFlingerClz = mViewFlinger.getClass();
            try {
                declaredField = viewFlingerClz.getDeclaredField("mScroller");
            } catch (NoSuchFieldException e) {
                declaredField = viewFlingerClz.getDeclaredField("mOverScroller");
            }
            declaredField.setAccessible(true);
            Object mScroller = declaredField.get(mViewFlinger);
            if (mScroller instanceof OverScroller) {
                success = applyFlingEffect(context, (OverScroller) mScroller, enable);
            } else {
                // Same rule as the nested branch: with no OverScroller, only the lookup result is
                // returned.
                success = initialized;
            }

        } catch (Exception e) {
            Log.e("FlingEffectHelper", "flinger exception : " + e);
        }

        Log.d("FlingEffectHelper", "hookOverScroller: success=" + success);
        return success;
    }


    public static boolean initFlingEffectMethod() {
        boolean success = false;
        try {
            Class<?> scrollerClass = Class.forName("android.widget.OverScroller");
            // getMethod only finds public methods, including inherited ones; an absent method
            // throws and leaves the earlier handle in place.
            flingEffectMethod =
                    scrollerClass.getMethod("setFlingEffect", Context.class, boolean.class);
            success = true;
        } catch (Exception e) {
            Log.e("FlingEffectHelper", "initMethod fail e: " + e.getMessage());
            success = false;
        }

        return success;
    }

    /**
     * Views of any other type, and null, return false.
     */
    public static boolean setFlingEffect(Context context, View scrollView, boolean enable) {
        boolean success = false;
        if (scrollView instanceof RecyclerView) {
            success = setRecyclerFlingEffect(context, (RecyclerView) scrollView, enable);
        } else if (scrollView instanceof NestedScrollView) {
            success = setNestedFlingEffect(context, (NestedScrollView) scrollView, enable);
        }
        return success;
    }


}
