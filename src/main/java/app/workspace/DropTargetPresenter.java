/*
 * Shows, hides and sets up the shake bar and the bottom drop-target bar in response to launcher
 * messages, state changes and drags. It answers broadcast, THUMBNAIL and BOTTOMBAR messages. Type
 * 40 goes through onLauncherStateChanged, and type 31 passes a copy of MultiPickManager's picked
 * items to the bottom bar. Type 41 recomputes both bars' margins and type 32 hides the bottom bar.
 * Drag start registers the bottom bar's drop targets with the DragController; drag end refreshes
 * the bottom bar's status and asks the shake bar for its multi-pick hint. handleItem returns false
 * for every type.
 */
package app.workspace;

import app.launcher.contract.ScreenChangeListener;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.WorkspacePreview;
import com.evmerel.launcher2.ui.menu.MenuRootContainer;
import com.evmerel.launcher2.ui.shakeanddeletebar.BottomDropTargetBar;
import com.evmerel.launcher2.ui.shakeanddeletebar.ShakeDropTargetBar;

import app.drag.DragController;
import app.drag.DragObject;
import app.launcher.MultiPickManager;
import app.launcher.base.ResponsibilityItem;
import launcher.message.LauncherMessage;
import launcher.message.StateChangeMessage;

import java.util.ArrayList;

public class DropTargetPresenter extends ResponsibilityItem implements ScreenChangeListener {
    public BottomDropTargetBar bottomBar;
    public ShakeDropTargetBar shakeBar;

    public DropTargetPresenter(ShakeDropTargetBar shakeBar, BottomDropTargetBar bottomBar) {
        this.shakeBar = shakeBar;
        this.bottomBar = bottomBar;
    }

    @Override
    public boolean handleItem(LauncherMessage message) {
        switch (message.getType()) {
            // launcher state changed
            case 40:
                // The cast requires each type-40 message to be a StateChangeMessage.
                StateChangeMessage stateChangeMessage = (StateChangeMessage) message;
                onLauncherStateChanged(stateChangeMessage.getNewState(), stateChangeMessage.getOldState());
                break;
            case 31:
                ArrayList<ItemInfo2> pickedItems = MultiPickManager.getInstance().copyItems();
                if (null != bottomBar) {
                    bottomBar.onPickedItemsChanged(pickedItems);
                }
                break;
            case 41:
                resetBars();
                break;
            case 32:
                if (null != bottomBar) {
                    bottomBar.hide(true);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Hides each non-null bar; shouldFade is passed through to choose whether the hide fades.
     */
    public void setBarsVisible(boolean shouldFade) {
        if (null != shakeBar) {
            shakeBar.hide(shouldFade);
        }
        if (null != bottomBar) {
            bottomBar.hide(shouldFade);
        }
    }

    @Override
    public void onLauncherStateChanged(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        // newState alone picks the branch; oldState only affects the MENU_DRAG setup, which
        // MENU_FOLDER can also reach.
        switch (newState) {
            case WORKSPACE:
                setBarsVisible(true);
                break;
            case MENU:
                // In MENU the bottom bar hides when nothing is picked and otherwise shows the
                // current picked set; the shake bar is shown either way.
                int nPickedCount = MultiPickManager.getInstance().getCount();
                if (nPickedCount <= 0) {
                    if (null != bottomBar) {
                        bottomBar.hide(true);
                    }
                } else {
                    ArrayList<ItemInfo2> pickedItems = MultiPickManager.getInstance().copyItems();
                    if (null != bottomBar) {
                        bottomBar.onPickedItemsChanged(pickedItems);
                    }
                }
                if (null != shakeBar) {
                    shakeBar.show(true);
                }
                break;
            case MENU_SETTING:
                // This branch, the drag branches below and both drag callbacks require both bars
                // to be non-null.
                bottomBar.hide(false);
                shakeBar.hide(false);
                break;
            case MENU_FOLDER:
                // When settings disable the drop-target bar, MENU_FOLDER hides both bars and
                // stops. Otherwise it falls through to the MENU_DRAG setup.
                if (!LauncherEnvironmentManager.getInstance().getSettings().isDropTargetBarEnabled()) {
                    setBarsVisible(true);
                    break;
                }
            // fallthrough
            case MENU_DRAG:
                DragController dragController = DragController.getInstance();
                bottomBar.setup(dragController);
                // Coming from MENU_FOLDER_DRAG, the bottom bar's status is refreshed right after
                // setup.
                if (oldState == Launcher.LauncherState.MENU_FOLDER_DRAG) {
                    bottomBar.updateStatus(true);
                }
                break;
            case MENU_FOLDER_DRAG:
                if (!LauncherEnvironmentManager.getInstance().getSettings().isDropTargetBarEnabled()) {
                    setBarsVisible(true);
                    break;
                }
                // The status refresh happens only for a drag whose source is known and is not the
                // menu root container.
                if (DragController.getInstance().getDragObject() != null && DragController.getInstance().getDragObject().getCurrentDragSource() != null
                        && !(DragController.getInstance().getDragObject().getCurrentDragSource() instanceof MenuRootContainer)) {
                    bottomBar.updateStatus(true);
                }
                break;
            default:
                break;
        }
    }

    public void resetBars() {
        if (null != shakeBar) {
            shakeBar.updateTopMargin();
        }

        if (null != bottomBar) {
            bottomBar.updateBottomMargin();
        }
    }


    @Override
    public void onDragEnd(DragObject dragObject) {
        // Same source test as the MENU_FOLDER_DRAG branch, but workspace previews are also
        // excluded. The multi-pick hint is requested whatever the source.
        if (DragController.getInstance().getDragObject() != null && DragController.getInstance().getDragObject().getCurrentDragSource() != null
                && !(DragController.getInstance().getDragObject().getCurrentDragSource() instanceof MenuRootContainer)
                && !(DragController.getInstance().getDragObject().getCurrentDragSource() instanceof WorkspacePreview)) {
            bottomBar.updateStatus(true);
        }
        shakeBar.showMultiPickHint();
    }

    @Override
    public void onDragStart(DragObject dragObject) {
        // The shake bar updates its drop-target state for the drag object first; then the bottom
        // bar adds its drop targets to the DragController.
        shakeBar.updateDropTargetStateShowOnDrag(dragObject, false);
        DragController dragController = DragController.getInstance();
        bottomBar.addDropTargets(dragController);
    }

    @Override
    public boolean canHandle(LauncherMessage message) {
        LauncherMessage.Target target = message.target;
        return target == LauncherMessage.Target.ALL || target == LauncherMessage.Target.THUMBNAIL || target == LauncherMessage.Target.BOTTOMBAR;
    }
}
