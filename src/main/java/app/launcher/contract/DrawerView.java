package app.launcher.contract;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.evmerel.launcher2.data.info.ItemInfo2;

import app.drag.ViewBinder;
import app.uninstall2.PresenterView;
import workspace.WorkspacePresenter;

/**
 * Drawer that loads widgets, shows and hides with optional animation, and manages shaking and
 * preview state.
 */
public interface DrawerView extends WidgetLoader, PresenterView<WorkspaceListenerAdapter>, ViewBinder {

    /**
     * The runnable is passed along with the show request; immediate skips the transition.
     */
    void showDrawer(boolean animate, boolean immediate, Runnable runnable);

    /** Shows or hides the drawer; unlike hideDrawer an empty drawer is not animated. */
    void setDrawerVisible(boolean visible, boolean animate, Runnable runnable);

    /** Shows the drawer on a launcher state change (show) or hides it. */
    void setScrollable(boolean show, boolean animate);

    /** The enlarged preview scale on or off. */
    void setPreviewMode(boolean preview, boolean animate);

    boolean hasItem();

    boolean isDrawerShown();

    boolean isFull();

    /** Clears the item views, keeping the preview layout. */
    void updateLayout();

    /** Plays the side-to-side shake. */
    void reset();

    void hideDrawer(boolean animate, boolean immediate, Runnable runnable);

    boolean isAnimating();
    
    void startShakingAnim();

    /**
     * The passed isDraggable flag lets the caller supply a default answer.
     */
    boolean isViewDraggable(View v, boolean isDraggable);

    boolean isShowing();

    /**
     * isNew tells whether the item is being added for the first time or re-attached.
     */
    void attachView(View view, ItemInfo2 item, boolean isNew);

    void setDrawerDragAnimation(boolean useMix, boolean animate);

    void stopShakingAnim();

    FrameLayout getContent();

    View getOverFlowItemIcon();

    View getWidgetPreviewLayout();

    /**
     * Exposes the workspace presenter's state so the drawer can act on it.
     */
    WorkspacePresenter.WorkspaceState getWorkspaceState();

    /**
     * Widget preview mode toggled together with setWidgetPreviewBmp.
     */
    void setWidgetPreviewState(boolean preview, boolean useAnimation);

    void setWidgetPreviewBmp(Bitmap bitmap);

    void removeView(View view, ItemInfo2 item);
}
