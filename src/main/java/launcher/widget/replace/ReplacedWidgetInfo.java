/*
 * Groups WidgetInfo entries into a general list and a third-theme list and stores spanX and spanY
 * values next to them. Callers add entries, then call sortWidgets, which orders both lists by
 * ascending WidgetInfo.order and logs them. The getters return the lists themselves.
 */
package launcher.widget.replace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import log2.Logger;

public class ReplacedWidgetInfo {
    public ArrayList<WidgetInfo> generalWidgets = new ArrayList<WidgetInfo>();
    public ArrayList<WidgetInfo> thirdThemeWidgets = new ArrayList<WidgetInfo>();
    public int spanX = 0;
    public int spanY = 0;

    /**
     * Appends in arrival order; sortWidgets is what puts the list in order.
     */
    public void addGeneralWidget(WidgetInfo widgetInfo) {
        generalWidgets.add(widgetInfo);
    }

    public void addThirdThemeWidget(WidgetInfo widgetInfo) {
        // Inserts at index widgetInfo.order, held between 0 and the current size. An order outside
        // that range, such as the default of -1 or one after a gap, goes to the nearest end.
        int index = Math.max(0, Math.min(widgetInfo.order, thirdThemeWidgets.size()));
        thirdThemeWidgets.add(index, widgetInfo);
    }

    public void sortWidgets() {
        // Sorting by order replaces the positions chosen at insertion time in addThirdThemeWidget.
        Collections.sort(generalWidgets, new WidgetOrderComparator());
        Collections.sort(thirdThemeWidgets, new WidgetOrderComparator());
        logWidgets();
    }

    public class WidgetOrderComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            WidgetInfo lWidgetInfo = (WidgetInfo)lhs;
            WidgetInfo rWidgetInfo = (WidgetInfo)rhs;
            // Lower order sorts first; for example, entries with orders 2 and 0 end up as 0 then
            // 2.
            if (lWidgetInfo.order >= rWidgetInfo.order) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    public void logWidgets() {
        // The dump runs only when Logger.isLoggable is set.
        if (Logger.isLoggable) {
            Logger.debug("ReplacedWidgetInfo", "spanX = " + spanX);
            Logger.debug("ReplacedWidgetInfo", "spanY = " + spanY);
            Logger.debug("ReplacedWidgetInfo", "----Third theme widgets Start----");
            for (WidgetInfo info : thirdThemeWidgets) {
                Logger.debug("ReplacedWidgetInfo", "info = " + info.toString());
            }
            Logger.debug("ReplacedWidgetInfo", "----Third theme widgets End----");
            Logger.debug("ReplacedWidgetInfo", "----General theme widgets Start----");
            for (WidgetInfo info : generalWidgets) {
                Logger.debug("ReplacedWidgetInfo", "info = " + info);
            }
            Logger.debug("ReplacedWidgetInfo", "----General theme widgets End----");
        }
    }

    /**
     * Returns the live list, so changes the caller makes to it show up in this object.
     */
    public ArrayList<WidgetInfo> getGeneralWidgets() {
        return generalWidgets;
    }

    public ArrayList<WidgetInfo> getThirdThemeWidgets() {
        return thirdThemeWidgets;
    }

    public void setSpanX(int spanX) {
        this.spanX = spanX;
    }

    public void setSpanY(int spanY) {
        this.spanY = spanY;
    }
}
