/*
 * Prepares the drawer container for showing or hiding and, when asked, brings a given widget into
 * view and opens its detail. On show it first ends any running close-app transition and calls
 * prepareForShow. Then, for both show and hide, it cancels the inherited animatorSet, restores the
 * drawer if DrawerViewUtils says so, and stops if the drawer has no parent. If scrollToWidget is
 * set with a real index, it scrolls the widget RecyclerView there, waits for the next layout pass
 * and, after a short delay, opens the detail of the item view at that position.
 */
package app.drawer;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.allapps.AllWidgetItemView;
import com.evmerel.launcher2.ui.allapps.AllWidgetRecyclerView;
import com.evmerel.launcher2.ui.allapps.GlobalWidgets;
import com.evmerel.launcher2.ui.allapps.NewWidgetItemView;

import drawerview.DrawerViewUtils;

import launcher.transition.LauncherTransitionController;

import log2.Logger;

public class DrawerShowOrHideHelper2 extends DrawerShowOrHideHelper {
    public DrawerShowOrHideHelper2(int i) {
        // Points drawerView at the drawer container held by GlobalWidgets; every later call in
        // this class works on that instance.
        super(i);
        this.drawerView = GlobalWidgets.getInstance().getDrawerContainerView();
    }

    @Override
    public void showOrHideAnimAuto(boolean immediate, final boolean isAnim, final boolean isShow, boolean resetHotseatTranslationY, float progress, final boolean changeStatus, Runnable endRunnable, boolean fromGesture, boolean scrollToWidget, int widgetIndex, float velocity) {
        if (Logger.isLoggable) {
            Logger.d("QuadeTixShowOrHideHelper", "showOrHideAnimAuto-->isAnim:" + isAnim + ",isShow:" + isShow + ",resetHotseatTranslationY:" + resetHotseatTranslationY + ",changeStatus:" + changeStatus);
        }
        if (isShow) {
            if (LauncherTransitionController.getInstance().isCloseAppTransitionRunning() && LauncherTransitionController.getInstance().getCurrentTarget() != null) {
                Logger.d("QuadeTixShowOrHideHelper", "showOrHideAnimAuto, close app transition anim is running! break");
                // The running close-app transition target is finished at once rather than waited
                // for, and showing then proceeds.
                LauncherTransitionController.getInstance().getCurrentTarget().endAllAnimDefault();
            }
            this.drawerView.prepareForShow();
        }
        if (this.animatorSet != null) {
            if (Logger.isLoggable) {
                Logger.d("QuadeTixShowOrHideHelper", "showOrHideAnimAuto-->cancel anim");
            }
            // Any earlier animation is cancelled and the field cleared, so a later call finds
            // animatorSet null unless something sets it again.
            this.animatorSet.cancel();
            this.animatorSet = null;
        }
        if (DrawerViewUtils.shouldRestore(this.drawerView)) {
            DrawerViewUtils.restore(this.drawerView);
        }
        // Without a parent the drawer is not attached to a view hierarchy, so the method clears
        // isAnimating and returns before any widget scroll.
        if (((ViewGroup) this.drawerView.getParent()) == null) {
            Logger.d("QuadeTixShowOrHideHelper", "showOrHideAnimAuto-->parent == null return");
            this.isAnimating = false;
            return;
        }
        // An index of -1 means there is no target widget, so scrolling is skipped even when
        // scrollToWidget is true.
        if (scrollToWidget && widgetIndex != -1) {
            Logger.d("QuadeTixShowOrHideHelper", "widgetIndex: " + widgetIndex);
            final AllWidgetRecyclerView recyclerView = this.drawerView.getWidgetContainerView().getRecyclerView();
            if (recyclerView != null) {
                recyclerView.scrollToPosition(widgetIndex);
                recyclerView.scrollToPositionDirect(widgetIndex);
                if (recyclerView.getViewTreeObserver() != null) {
                    // One-shot listener: it removes itself on its first onGlobalLayout call, so
                    // the detail opens at most once per request.
                    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        // findViewByPosition returns null when the position is not laid out; the
                        // instanceof checks then fail and nothing opens.
                        private void refreshItemState(RecyclerView.LayoutManager layoutManager, int i) {
                            View findViewByPosition = layoutManager.findViewByPosition(i);
                            StringBuilder sb = new StringBuilder();
                            sb.append("onGlobalLayout view: ");
                            sb.append(findViewByPosition == null ? "null" : findViewByPosition.getClass().getSimpleName());
                            sb.append(" index: ");
                            sb.append(i);
                            sb.append(" size: ");
                            sb.append(layoutManager.getChildCount());
                            sb.append(" mAdapterOs2.size: ");
                            sb.append(DrawerShowOrHideHelper2.this.drawerView.getWidgetContainerView() == null ? "null" : Integer.valueOf(DrawerShowOrHideHelper2.this.drawerView.getWidgetContainerView().getAdapterOs2().getItemCount()));
                            Logger.d("QuadeTixShowOrHideHelper", sb.toString());
                            if (findViewByPosition instanceof NewWidgetItemView) {
                                ((NewWidgetItemView) findViewByPosition).openWidgetDetail(false);
                            } else if (findViewByPosition instanceof AllWidgetItemView) {
                                ((AllWidgetItemView) findViewByPosition).openWidgetDetail(false);
                            }
                        }

                        @Override
                        public void onGlobalLayout() {
                            final RecyclerView.LayoutManager layoutManager = DrawerShowOrHideHelper2.this.drawerView.getWidgetContainerView().getRecyclerView().getLayoutManager();
                            if (layoutManager != null) {
                                // The 50 ms delay on the Launcher handler runs refreshItemState
                                // after the current layout pass rather than inside it.
                                Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        refreshItemState(layoutManager, widgetIndex);
                                    }
                                }, 50);
                            }
                            // Removal runs even when the layout manager is null; in that case no
                            // detail opens and the listener is still removed.
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
            }
        }
    }
}
