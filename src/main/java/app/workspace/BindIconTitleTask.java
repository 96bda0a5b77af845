/*
 * BindIconTask posts this second pass only for hidden groups: it binds the item as an AppInfo and
 * swaps in the extra-key title. If info is not an AppInfo, the casts throw.
 */
package app.workspace;

import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.ui.icon.ItemIcon;

/**
 * 绑定HiddenGroup title的Runnable
 */
public class BindIconTitleTask implements Runnable {
    public final BindIconTask outer;

    public BindIconTitleTask(BindIconTask outer) {
        this.outer = outer;
    }
    @Override
    public void run() {
        ((ItemIcon) outer.view).bindAppInfo((AppInfo) outer.info, outer.info.getAttribute());
        ((ItemIcon) outer.view).setTitle(((AppInfo) outer.info).getExtraKey());
    }
}
