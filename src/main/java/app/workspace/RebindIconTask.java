/*
 * Does the same steps as BindIconTask: it runs the presenter's scale animation with TRUE, then for
 * an ItemIcon it resets the icon and applies the item's attribute and plain title. For a hidden
 * group it also queues a RebindIconTitleTask on the view.
 */
package app.workspace;

import android.view.View;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.icon.ItemIcon;

/**
 * 绑定icon的Runnable
 */
public class RebindIconTask implements Runnable {
    public final View view;
    public final ItemInfo2 info;
    public final ThumbnailPreviewPresenter presenter;

    public RebindIconTask(ThumbnailPreviewPresenter presenter, View view, ItemInfo2 info) {
        this.view = view;
        this.info = info;
        this.presenter = presenter;
    }

    @Override
    public void run() {
        ThumbnailPreviewPresenter.runScaleAnimation(presenter, Boolean.TRUE, view);
        if (view instanceof ItemIcon) {
            ((ItemIcon) view).resetIcon();
            ((ItemIcon) view).applyAttribute(info.getAttribute());
            ((ItemIcon) view).setTitle(info.getTitle().toString());
            // Only hidden groups get the second pass, which casts info to AppInfo and so needs it
            // to be one.
            if (info.isHiddenGroup()) {
                ((ItemIcon) view).post(new RebindIconTitleTask(this));
            }
        }
    }
}
