/*
 * Base for screen containers: a lifecycle listener, drop target and drag listener that accepts
 * screen views.
 */
package app.launcher.contract;

import android.view.View;

import com.evmerel.launcher2.Launcher;

import app.drag.DragController;
import app.drag.DropTarget;
import app.drag.ItemDragListener;

public interface ScreenHost extends Launcher.ActivityLifecycleListener, DropTarget, ItemDragListener, DragController.DragListener {

    /**
     * 添加到屏幕视图中
     *
     * @param view 被添加的 view
     */
    void addScreenView(View view);

}
