/*
 * Runs after IconBindRunnable's first bind for hidden-group items and rebinds the icon as an
 * AppInfo, using its extra key as the title; it relies on the info being an AppInfo.
 */
package app.workspace;

import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.ui.icon.ItemIcon;

public class IconDataBindRunnable implements Runnable{

    public final IconBindRunnable bindRunnable;

    public IconDataBindRunnable(IconBindRunnable bindRunnable) {
        this.bindRunnable = bindRunnable;
    }

    @Override
    public void run() {
        ((ItemIcon)bindRunnable.view).onItemInfoChanged((AppInfo) bindRunnable.info, bindRunnable.info.getAttribute());
        ((ItemIcon)bindRunnable.view).setTitle(((AppInfo) bindRunnable.info).getExtraKey());
    }
}
