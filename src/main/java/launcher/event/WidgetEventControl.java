package launcher.event;

import android.content.ComponentName;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;

import app.util3.LauncherSpecialConstants;

import log2.Logger;

/**
 * 控制 Widget 滑动手势的状态
 */
public final class WidgetEventControl {
    private static final String TAG = "WidgetEventControl";

    public ItemInfo2 widgetInfo;

    public boolean supportVerticalSlide = false;
    public boolean slideAbandoned = false;
    public boolean supportHorizontalSlide = false;
    public boolean horizontalSlideAbandoned = false;
    public boolean slideEnabled = false;

    public static volatile WidgetEventControl sInstance;

    /**
     * 单例实例化
     *
     * @return WidgetEventControl
     */
    public static WidgetEventControl getInstance() {
        // Double-checked locking; the field is volatile so another thread never sees a half-built
        // instance.
        if (sInstance == null) {
            synchronized (WidgetEventControl.class) {
                if (sInstance == null) {
                    sInstance = new WidgetEventControl();
                }
            }
        }
        return sInstance;
    }

    /**
     * reset widgetinfo and other states
     */
    public void reset() {
        widgetInfo = null;
        supportVerticalSlide = false;
        supportHorizontalSlide = false;
        slideEnabled = false;
        horizontalSlideAbandoned = false;
        slideAbandoned = false;
        Logger.debug(TAG, "reset");
    }

    /**
     * set WidgetInfo of the Widget and read which slide directions it supports;
     * the other states are cleared.
     *
     * @param widgetInfo the Widget whose slide gesture is tracked
     */
    public void setWidgetInfo(ItemInfo2 widgetInfo) {
        // Both abandon flags and slideEnabled are cleared, so a new widget always starts with
        // slides allowed and not yet begun.
        this.widgetInfo = widgetInfo;
        supportVerticalSlide = false;
        supportHorizontalSlide = false;
        // Any other item type supports neither direction.
        if (widgetInfo instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo) widgetInfo;
            supportHorizontalSlide = widget.isMultiSlide();
            supportVerticalSlide = widget.isSlideEnabled();
        } else if (widgetInfo instanceof LauncherActivityViewInfo) {
            LauncherActivityViewInfo activityViewInfo = (LauncherActivityViewInfo) widgetInfo;
            supportHorizontalSlide = activityViewInfo.isTypeOne();
            supportVerticalSlide = activityViewInfo.isTypeTwo();
        }
        slideEnabled = false;
        horizontalSlideAbandoned = false;
        slideAbandoned = false;
        Logger.debug(TAG, "setWidgetInfo supportHorizontalSlide " + supportHorizontalSlide + ";" +
                "supportVerticalSlide " + supportVerticalSlide + "; " + widgetInfo);
    }

    /**
     * set flag if the slide gesture is started
     *
     * @param slideEnabled if the slide gesture is started
     */
    public void setSlideEnabled(boolean slideEnabled) {
        // Ignored while no widget is set, so slideEnabled can only become true for a tracked
        // widget.
        if (widgetInfo != null) {
            this.slideEnabled = slideEnabled;
        }
    }

    /**
     * @return if the slide gesture is started
     */
    public boolean hasSlideEnabled() {
        return widgetInfo != null && slideEnabled;
    }

    /**
     * @return if the horizontal slide should be intercepted
     */
    public boolean canSlideHorizontally() {
        return widgetInfo != null && supportHorizontalSlide && !horizontalSlideAbandoned;
    }

    /**
     * @return if the vertical slide should be intercepted
     */
    public boolean canSlideVertically() {
        // Unlike the other checks, this one also excludes partner providers; isExcludedComponent
        // needs widgetInfo non-null, which the earlier check guarantees.
        return widgetInfo != null && supportVerticalSlide && !slideAbandoned && !isExcludedComponent();
    }

    /**
     * @return if the vertical touch event is intercepted
     */
    public boolean isVerticalSlideActive() {
        // Does not apply the partner exclusion, so it can report true for a widget that
        // canSlideVertically would refuse.
        return widgetInfo != null && supportVerticalSlide && !slideAbandoned && slideEnabled;
    }

    /**
     * @return if the widget should not support the slide gesture
     */
    public boolean isExcludedComponent() {
        // Assumes widgetInfo is non-null; calling this directly with no widget set throws.
        ComponentName componentName = widgetInfo.getComponent2();
        if (componentName != null) {
            return LauncherSpecialConstants.partnerWidgetProviders.contains(componentName);
        }
        return false;
    }

    /**
     * 当 itemInfo 与当前记录的 Widget 相同时，更新放弃滑动手势的状态
     *
     * @param itemInfo 被点击的 item，与当前 Widget 比较
     */
    public void abandonSlide(ItemInfo2 itemInfo, boolean slideAbandoned, boolean horizontalSlideAbandoned) {
        boolean equal = false;
        // The flags change only when itemInfo is the same widget as the one tracked: same widget
        // id and an equal provider. Items of different types never match.
        if (itemInfo != null && widgetInfo != null) {
            if (itemInfo instanceof LauncherAppWidgetInfo && widgetInfo instanceof LauncherAppWidgetInfo) {
                LauncherAppWidgetInfo first = (LauncherAppWidgetInfo) itemInfo;
                LauncherAppWidgetInfo second = (LauncherAppWidgetInfo) widgetInfo;
                equal = (first.getWidgetId() == second.getWidgetId() && first.getProviderInfo() != null
                        && second.getProviderInfo() != null && first.getProviderInfo().provider != null
                        && second.getProviderInfo().provider != null && first.getProviderInfo().provider.equals(second.getProviderInfo().provider));
            } else if (itemInfo instanceof LauncherActivityViewInfo && widgetInfo instanceof LauncherActivityViewInfo) {
                LauncherActivityViewInfo first = (LauncherActivityViewInfo) itemInfo;
                LauncherActivityViewInfo second = (LauncherActivityViewInfo) widgetInfo;
                // Unlike the branch above, this one does not check provider for null before
                // equals.
                equal = (first.getAppWidgetId() == second.getAppWidgetId() && first.getAppWidgetProviderInfo() != null && second.getAppWidgetProviderInfo() != null
                        && first.getAppWidgetProviderInfo().provider.equals(second.getAppWidgetProviderInfo().provider));
            }

        }
        if (equal) {
            this.horizontalSlideAbandoned = horizontalSlideAbandoned;
            this.slideAbandoned = slideAbandoned;
        }
        // Logs the current flags whether or not they changed.
        Logger.debug(TAG, "abandonSlide " + this.slideAbandoned + "; " + this.horizontalSlideAbandoned + "; " + (widgetInfo != null ? widgetInfo.getPackageName3() : "null"));
    }

    // The names the paged view and the activity view container use.

    public void onWidgetTouched(ItemInfo2 widgetInfo) {
        setWidgetInfo(widgetInfo);
    }

    public boolean isHorizontalScrollable() {
        return canSlideHorizontally();
    }

    public boolean isVerticalScrollable() {
        return canSlideVertically();
    }

    /**
     * The paged view hands the gesture to the widget (true) or keeps it (false).
     */
    public void setWidgetIntercepted(boolean intercepted) {
        setSlideEnabled(intercepted);
    }
}
