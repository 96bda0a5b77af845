/*
 * Switches pages while a drag hovers. setAlarm arms a DelayedTask, using a short delay when a
 * target layout is given and a longer one when none is. On timeout, the workspace scrolls to that
 * layout's page, or the drag is cancelled if there is no layout. lastExpectTime marks when the
 * switch and its snap animation should be done, and setAlarm calls that fall inside that window
 * are refused instead of restarting the timer. cancel clears both the timer and the window.
 */
package app.drag;

import app.grid.DelayedTask;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.PagedView;
import com.evmerel.launcher2.ui.Workspace;

import log2.Logger;

/**
 * 拖动悬停超时后切换到目标页面的控制逻辑
 */
public class IndicatorController implements DelayedTask.TimeoutListener {
    public PagedView screen;
    public DelayedTask timer;
    public CellLayout targetLayout;
    public final long openDelay = 800;
    // 悬停延迟时间
    public final long hoverDelay = 300;
    // 无目标布局时的延迟时间
    public final long closeDelay = 950;
    /**
     * A value of 0 means no switch is pending, so the next setAlarm is never blocked.
     */
    public volatile long lastExpectTime = 0;

    public IndicatorController(PagedView screen) {
        timer = new DelayedTask();
        timer.setListener(this);
        this.screen = screen;
    }

    @Override
    public void onTimeout(DelayedTask delayedTask) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            lastExpectTime = 0;
            return;
        }


        if (targetLayout != null) {
            Workspace workspace = launcher.getWorkspace();
            // A screen that is itself a Workspace wins over the launcher's workspace.
            if (screen instanceof Workspace) {
                workspace = (Workspace) screen;
            }
            int pageToSnapTo = workspace.indexOfChild(targetLayout);

            // If the target is already the current page, nothing scrolls.
            if (targetLayout != workspace.getCurrentScreen()) {
                workspace.scrollToPageAnimated(pageToSnapTo);
            }
        } else {
            DragController.getInstance().cancelDrag();
        }
    }

    public void cancel() {
        lastExpectTime = 0;
        timer.reset();
    }

    /**
     * 设置拖动超时
     *
     * @param targetLayout 目标cell layout，为null时使用较长的延迟
     * @return true 拖动超时延迟时间设置成功
     */
    public boolean setAlarm(CellLayout targetLayout) {
        boolean result = true;
        long currentTime = System.currentTimeMillis();
        // A call is blocked only while it is earlier than lastExpectTime and less than hoverDelay
        // plus the snap duration before it. Example: an alarm with a layout at t=1000 sets
        // lastExpectTime to 1300+snap. A call at 1100 is then 200+snap away and is blocked. With a
        // null layout set at 1000, a call at 1100 is 850+snap away, so it goes through and resets
        // the timer.
        if (Math.abs(lastExpectTime - currentTime) < hoverDelay + PagedView.defaultSnapDuration && currentTime < lastExpectTime) {
            Logger.debug("SpringLoadedDragControl", "setAlarm: blocked. mLastExpectExecutedTime = " + lastExpectTime + " ,currentTime = "
                    + currentTime);
            result = false;
        } else {
            timer.reset();
            long delay = targetLayout == null ? closeDelay : hoverDelay;
            // The expected finish time includes the snap animation, so the blocking window covers
            // the page scroll as well.
            this.lastExpectTime = currentTime + delay + PagedView.defaultSnapDuration;
            timer.schedule(delay);
            this.targetLayout = targetLayout;
        }
        return result;
    }
}
