package app.grid;

import android.view.View;

import com.evmerel.launcher2.data.info.ItemInfo2;

/**
 * 过滤器，判断 ItemInfo 及其 View 是否符合条件
 */
public interface ItemFilter {

    /**
     * @param info item info
     * @param ignoreView item 对应的 View
     */
    boolean matches(ItemInfo2 info, final View ignoreView);
}
