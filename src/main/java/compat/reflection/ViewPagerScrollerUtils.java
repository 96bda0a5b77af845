package compat.reflection;

import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import log2.Logger;

/**
 * 反射修改Scroller的类
 *
 */
public class ViewPagerScrollerUtils {

    /**
     * 通过反射的方式修改mScroller的值。
     * @param viewPager viewPager
     * @param scroller scroller
     */
    public static void setScroller(ViewPager viewPager, Scroller scroller) {
        // A null pager or scroller leaves the pager unchanged.
        if (viewPager == null || scroller == null) {
            return;
        }
        try {
            // mScroller is declared on ViewPager itself, so it is looked up there whatever the
            // runtime class of the pager is; if the lookup fails the error is only logged.
            Class<?> clazz = ViewPager.class;
            if (clazz != null) {

                Field scrollerField = clazz.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                scrollerField.set(viewPager, scroller);
            } else {
                Logger.error("ViewPagerReflection", "ViewPagerReflection: modifyScroller error: clazz is null");
            }
        } catch (Exception e) {
            Logger.errorWithCallers("ViewPagerReflection", "ViewPagerReflection: modifyScroller error");
        }
    }
}
