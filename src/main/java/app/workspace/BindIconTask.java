/*
 * Refreshes one preview icon: runs the presenter's scale animation on the view with TRUE. If the
 * view is an ItemIcon, it resets the icon and applies the item's attribute and title, and for
 * hidden groups posts a BindIconTitleTask.
 */
package app.workspace;

import android.view.View;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.icon.ItemIcon;

public class BindIconTask implements Runnable {
    public final View view;
    public final ItemInfo2 info;
    public final ThumbnailPreviewPresenter presenter;

    public BindIconTask(ThumbnailPreviewPresenter presenter, View view, ItemInfo2 info) {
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
            // Posting defers the AppInfo bind until after this pass, so its extra-key title
            // replaces the plain title set above.
            if (info.isHiddenGroup()) {
                ((ItemIcon) view).post(new BindIconTitleTask(this));
            }
        }
    }
}
