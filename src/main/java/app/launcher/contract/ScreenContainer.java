/*
 * Screen host that is also a LauncherListener and adds clearing and scroll enablement.
 */
package app.launcher.contract;

import com.evmerel.launcher2.LauncherListener;

public interface ScreenContainer extends ScreenHost, LauncherListener {

    /**
     * 清除屏幕视图
     */
    void clear();

    /**
     * 设置屏幕可滚动状态
     *
     * @param scrollable 是否可以滚动
     */
    void setScreenEnabled(boolean scrollable);

}
