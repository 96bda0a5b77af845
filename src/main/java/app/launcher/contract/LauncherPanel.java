package app.launcher.contract;

import android.view.View;
import android.widget.TextView;

import app.drag.DropTarget;
import app.drag.ItemDragListener;
import app.uninstall2.PresenterView;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.FolderInfo;

/**
 * Panel contract for a folder view: it receives clicks, long clicks, title edits, config and
 * lifecycle callbacks, and takes part in drag and drop as both target and listener.
 */
public interface LauncherPanel extends View.OnClickListener, View.OnLongClickListener,
        TextView.OnEditorActionListener, CellInfoHost,
        PresenterView<ScreenDrawer>, Launcher.ConfigChangeCallback,
        Launcher.ActivityLifecycleListener, DropTarget, ItemDragListener {

    /**
     * 打开文件夹数据
     */
    void onFolderOpened();

    /**
     * Hides the folder view; unlike close, no animation choice is given to callers.
     */
    void hideFolder();

    /**
     * 是否拖拽中
     */
    boolean isDragging();

    /**
     * 恢复屏幕
     */
    void onResumeLayout();

    /**
     * 工作区绑定完成
     */
    void onWorkspaceReady();

    /**
     * @param animationFinishListener 动画完成监听
     */
    void setAnimationListener(FinishListener animationFinishListener);

    /**
     * 关闭当前文件夹
     *
     * @param withAnim 是否有动画
     */
    void close(boolean withAnim);

    boolean isOverviewShowing();

    /**
     * @return 返回当前文件夹数据信息
     */
    FolderInfo getFolderInfo();

    /**
     * @return 返回当前文件夹icon View
     */
    WorkspaceScreenView getIcon();

    View getPagedView();

    /**
     * Reports whether the panel is currently handling touch actions.
     */
    boolean getProcessTouchAction();

    void setTitleAndState(boolean visible, String title);

    void onBackPressed3();

    /**
     * 退出标题编辑状态
     */
    void exitTitleEditMode();

    /**
     * @return 文件夹打开或关闭动画是否在运行
     */
    boolean isFolderAnimRunning();

    /**
     * 取消正在运行的打开或关闭动画
     */
    void cancelFolderAnim();

    boolean isLoading();

    /**
     * The runnable is meant to run once the close animation has ended.
     */
    void setCloseAnimEndRunnable(Runnable runnable);

    /**
     * 刷新内容
     */
    void refreshContent();

    /** Whether the panel (folder) is open on screen. */
    boolean isOpen();

    /** Puts the panel back into its closed, unscrolled state. */
    void resetState();

}
