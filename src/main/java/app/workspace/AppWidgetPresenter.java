/*
 * Drives one app-widget host view from launcher events. It reacts to theme changes, launcher state
 * changes and layout events by switching the view's edit state, check box and accessibility text.
 * A long press in onAttach starts either a single drag, through onAttachView, or a multi-item drag
 * over the picked items, through startMultiDrag. onDetach toggles the widget's pick state in
 * MultiPickManager and broadcasts messages that depend on the pick count. currentState makes
 * handleStateChange skip a repeated old state. isParentMoving, set by setReorderEnabled, gates the
 * icon change in setAnimated.
 */
package app.workspace;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.bubblet.ActivityViewContainerPresenter;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.SuggestIcon;
import com.evmerel.launcher2.oblalin.view.OblaLinView;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragState;
import app.drag.ItemDragListener;
import executor.ExecutorHolder;
import app.launcher.MultiPickManager;
import app.launcher.accessibility.TalkBackManager;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.contract.WidgetSlot;
import app.suggest.util.OblaLinUtils;
import app.oblalin.SuggestPageView;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import allapps.controller.AppLibraryViewController;
import launcher.message.LauncherMessage;
import launcher.message.LayoutEvent;
import launcher.message.ThemeStyle;
import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class AppWidgetPresenter implements WidgetSlot {
    /**
     * The view this presenter drives; its tag holds the item info that getInfo and the pick logic
     * read.
     */
    public LauncherAppWidgetHostView widgetView = null;
    /**
     * Written by setReorderEnabled; while true, setAnimated leaves the inner OblaLin icons alone.
     */
    public boolean isParentMoving = false;
    /**
     * Holds the last value passed to setAnimated.
     */
    public boolean isDragActive = false;
    // context of application
    public Context appContext = null;
    //当前桌面的状态
    public Launcher.LauncherState currentState = null;

    /**
     * Only the application context is stored; it serves the string lookups for accessibility text
     * and toasts.
     */
    public AppWidgetPresenter(LauncherAppWidgetHostView widgetView, Context context) {
        this.widgetView = widgetView;
        this.appContext = context.getApplicationContext();
    }

    @Override
    public LauncherAppWidgetHostView getHostView() {
        return widgetView;
    }

    @Override
    public void onThemeStyleChanged(ThemeStyle themeStyle) {
        // Dark themes select title background style 1 and all others style 0; the title color is
        // then refreshed with -1 in both cases.
        if (themeStyle.isDark()) {
            widgetView.setTitleBgStyle(1);
        } else {
            widgetView.setTitleBgStyle(0);
        }
        widgetView.updateTitleColor(-1);
    }

    /**
     * Hands this presenter to the nearest ItemDragListener above the widget. It acts only when the
     * passed view is this presenter's own host view and the workspace is ready.
     */
    @Override
    public void onAttachView(View widgetView) {
        if (widgetView != null && widgetView == this.widgetView) {
            if (this.widgetView != null && Launcher.getLauncher() != null) {
                if (!Launcher.getLauncher().isWorkspaceReady()) {
                    Logger.debug("Launcher.AppWidgetPresenter", "ops, current can not drag item, the workspace is probably loading or locked");
                    return;
                }

                ViewParent parent = this.widgetView.getParent();
                // Items in container -107 climb one parent level and all others two, before the
                // fallback below.
                boolean isPreWidget = getInfo().getContainer() == -107L;
                if(isPreWidget) {
                    if (parent != null && !(parent instanceof ItemDragListener)) {
                        parent = parent.getParent();
                    }
                } else {
                    if (parent != null && !(parent instanceof ItemDragListener)) {
                        parent = parent.getParent().getParent();
                    }
                }
                Logger.debug("Launcher.AppWidgetPresenter", "preStarDrag after find parent:" + parent);
                // Fallback climb: one more level, then a further one if that level has a parent. A
                // non -107 item can therefore reach five levels above the widget (1, then 3, 4,
                // 5).
                if(parent != null && !(parent instanceof ItemDragListener)) {
                    parent = parent.getParent();
                    if (parent != null && parent.getParent() != null) {
                        parent = parent.getParent();
                    }
                }

                ItemDragListener dragSource = null;

                if(parent instanceof ItemDragListener) {
                    dragSource = (ItemDragListener)parent;
                }

                // onItemAdded is called only when a listener was found and its accept returns
                // true; otherwise nothing happens.
                if (!(dragSource == null || !dragSource.accept(this))) {
                    dragSource.onItemAdded(this);
                }
            } else {
                // Reached only when no launcher instance exists, because the passed view already
                // equals the non-null widgetView here.
                Logger.debug("Launcher.AppWidgetPresenter", "ops, current item info is null.");
            }
        }
    }

    @Override
    public void onLauncherStateChanged(Launcher.LauncherState oldState, Launcher.LauncherState newState) {
        Logger.debug("Launcher.AppWidgetPresenter", "onStateChanged state: " + oldState);
        // The presenter's own view is updated first, then the same transition is forwarded to the
        // suggest icons inside an AI widget.
        handleStateChange(oldState, newState);
        notifySuggestIcons(oldState, newState);
    }

    /**
     * Long-press entry. It refuses to drag while the workspace is not ready, is locked or has drag
     * disabled. Otherwise it chooses between a multi-item drag and a single drag and wraps the
     * start in a trace.
     */
    @Override
    public void onAttach() {
        Logger.debug("Launcher.AppWidgetPresenter", "handleItemLongClick Widget");
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        if (!launcher.isWorkspaceReady() || launcher.isWorkspaceLocked() || Launcher.getLauncher().isDragDisabled()) {
            Logger.debug("Launcher.AppWidgetPresenter", "ops, current can not drag item, the workspace is probably loading or locked. " + launcher.getState());
        } else {
            // In the all-apps menu the app library drawer is closed before the drag starts.
            if (launcher.isMenuAllApps()) {
                dismissFolderView(launcher);
            }
            LauncherAppWidgetInfo widgetInfo3 = this.widgetView != null ? (LauncherAppWidgetInfo)this.widgetView.getTag() : null;
            // A multi drag needs this widget to be picked and at least one other picked item.
            // moveToFront makes this widget the first entry in copyItems and so the first item in
            // startMultiDrag. A lone pick is cleared and falls back to a single drag.
            boolean isPicked = MultiPickManager.getInstance().isPicked(widgetInfo3);
            boolean isMultiDrag = isPicked;
            if (isMultiDrag) {
                if (MultiPickManager.getInstance().getCount() > 1) {
                    MultiPickManager.getInstance().moveToFront(widgetInfo3);
                } else {
                    MultiPickManager.getInstance().clearPickedItems(false);
                    isMultiDrag = false;
                }
            }
            ItemInfo2 info = getInfo();
            // The tag has the form longPressWidget_<container>_<title>_M_<multi>, for example
            // longPressWidget_-100_Clock_M_false. It stays at longPressWidget when the info is
            // null.
            StringBuilder traceTag = new StringBuilder();
            traceTag.append("longPressWidget");
            if (info != null) {
                traceTag.append("_");
                traceTag.append(info.getContainer());
                traceTag.append("_");
                traceTag.append(info.getTitle());
                traceTag.append("_M_");
                traceTag.append(isMultiDrag);
            }
            Logger.debug("Launcher.AppWidgetPresenter", "handleItemLongClick Widget traceTag:" + traceTag);
            TraceHelper.instance.beginTraceWithResult(traceTag.toString());
            if (isMultiDrag) {
                MultiPickManager.getInstance().dumpPickedList();
                ArrayList<ItemInfo2> iconInfos = MultiPickManager.getInstance().copyItems();
                startMultiDrag(iconInfos);
            } else {
                // Passing the presenter's own view makes the identity check in onAttachView
                // succeed.
                onAttachView(this.widgetView);
            }
            TraceHelper.instance.endTraceInstance();
            if (widgetView != null) {
                widgetView.clearFocus();
            }
        }
    }

    /**
     * Picks the folder container type from the environment's folder style, OriginFolder or
     * FolderPagedView. It then asks findParentOfType for that type above the given view.
     */
    public ItemDragListener findDragSource(View parent) {
        if (LauncherEnvironmentManager.getInstance().isOriginFolderStyle()) {
            return LauncherUtilities.findParentOfType(parent, OriginFolder.class);
        }
        return LauncherUtilities.findParentOfType(parent, FolderPagedView.class);
    }

    /**
     * Toggles this widget's pick state, unless the all-apps menu is showing; in that case it only
     * closes the app library drawer.
     */
    @Override
    public void onDetach() {
        if (Launcher.getLauncher() == null || !Launcher.getLauncher().isMenuAllApps()) {
            ItemInfo2 info = this.widgetView != null ? (LauncherAppWidgetInfo)this.widgetView.getTag() : null;
            // While the pick list has room, the check box, content description and TalkBack
            // delegate are set from the state before the toggle. The pick flag is then flipped and
            // mirrored into MultiPickManager, listeners are notified and the menu previews are
            // refreshed.
            if (!MultiPickManager.getInstance().isFull()) {
                if (info != null) {
                    boolean isSelect = info.isPicked();
                    if (isSelect && this.widgetView != null) {
                        this.widgetView.setCheckBoxVisible(true);
                        this.widgetView.setContentDescription(this.appContext.getString(R.string.desc_launcher_selected) + this.widgetView.getTitle());
                        TalkBackManager.setFullDelegate(this.widgetView, null, this.appContext.getString(R.string.description_have_been_selected), this.appContext.getString(R.string.talk_back_turn_to_select_menu), false, true);
                        TalkBackManager.getInstance().sendAnnouncement(this.appContext.getString(R.string.talk_back_selected) + this.widgetView.getTitle());
                    } else if (this.widgetView != null) {
                        this.widgetView.setChecked(true);
                        String tmp = this.appContext.getString(R.string.desc_launcher_pick_item) + this.widgetView.getTitle();

                        this.widgetView.setContentDescription(tmp);
                        TalkBackManager.setFullDelegate(this.widgetView, null, this.appContext.getString(R.string.description_waiting_select), this.appContext.getString(R.string.talk_back_turn_to_select_menu), false, false);
                        TalkBackManager.getInstance().sendAnnouncement(this.appContext.getString(R.string.desc_launcher_pick_item) + this.widgetView.getTitle());
                    }
                    info.setPicked(!isSelect, true);
                    MultiPickManager.getInstance().setPicked(info.isPicked(), info);
                    MultiPickManager.getInstance().notifyListener();
                    if (Launcher.getLauncher() != null) {
                        Launcher.getLauncher().getWorkspacePreview().updateMenuPreviews("appWidget pick");
                    }
                }
            } else if (info != null && info.isPicked()) {
                this.widgetView.setCheckBoxVisible(true);
                info.setPicked(!info.isPicked(), true);
                MultiPickManager.getInstance().setPicked(info.isPicked(), info);
                MultiPickManager.getInstance().notifyListener();
                if (Launcher.getLauncher() != null) {
                    Launcher.getLauncher().getWorkspacePreview().updateMenuPreviews("appWidget pick");
                }
            } else if (info != null && !info.isPicked()) {
                if (this.appContext != null) {
                    String msg = this.appContext.getResources().getString(R.string.no_more_picked);
                    Toast.makeText(Launcher.getLauncher(), msg, 0).show();
                }
            }
            LauncherMessage msg;
            // The pick count after the change picks the messages. Exactly one sends code 31 to
            // thumbnail and menu. Zero sends 32 to both. More than one sends 31 to the bottom bar
            // only; for example, picking a second item gives count 2, so only the bottom bar is
            // told.
            if (MultiPickManager.getInstance().getCount() == 1) {
                msg = new LauncherMessage(31, LauncherMessage.Target.THUMBNAIL);
                ResponsibilityChainManager.getInstance().sendRequest(msg);

                msg = new LauncherMessage(31, LauncherMessage.Target.MENU);
                ResponsibilityChainManager.getInstance().sendRequest(msg);
            } else if (MultiPickManager.getInstance().getCount() == 0) {
                msg = new LauncherMessage(32, LauncherMessage.Target.THUMBNAIL);
                ResponsibilityChainManager.getInstance().sendRequest(msg);

                msg = new LauncherMessage(32, LauncherMessage.Target.MENU);
                ResponsibilityChainManager.getInstance().sendRequest(msg);
            } else if (MultiPickManager.getInstance().getCount() > 1) {
                msg = new LauncherMessage(31, LauncherMessage.Target.BOTTOMBAR);
                ResponsibilityChainManager.getInstance().sendRequest(msg);
            }
        } else {
            dismissFolderView(Launcher.getLauncher());
        }
    }

    /** The widget follows the deformed icon layout (its info is adaptable), so it is offset with it. */
    public boolean isLayoutAdapter() {
        // False when there is no view or when the tag is not a LauncherAppWidgetInfo.
        ItemInfo2 info = widgetView != null ? getInfo() : null;
        return info instanceof LauncherAppWidgetInfo && ((LauncherAppWidgetInfo) info).isAdaptable();
    }

    /**
     * Requires a non-null widgetView whose tag is null or an ItemInfo2; any other tag type makes
     * the cast throw.
     */
    @Override
    public ItemInfo2 getInfo() {
        return (ItemInfo2) widgetView.getTag();
    }

    @Override
    public View getItemView() {
        return this.widgetView;
    }

    /**
     * 关联widget视图桌面icon状态同步
     *
     * @param realState   当前状态
     * @param targetState 跳转状态
     */
    public void notifySuggestIcons(final Launcher.LauncherState realState,final Launcher.LauncherState targetState) {
        // Only AI widgets are handled. Each non-null entry whose icon is a SuggestIcon with a
        // presenter gets the same old and new state through that IconPresenter.
        if (widgetView != null && widgetView.isAiWidget()) {
            SparseArray<ItemInfo2> mIconList = widgetView.getAiWidgetIconList();
            int size = mIconList.size();
            for (int i = 0; i < size; ++i) {
                ItemInfo2 info2 = mIconList.get(i);
                if (info2 == null) {
                    continue;
                }

                ItemIcon icon = mIconList.get(i).getItemIcon();
                if (icon instanceof SuggestIcon) {
                    SuggestIcon appsCnt = (SuggestIcon) icon;
                    IconPresenter iconPresenter = (IconPresenter) appsCnt.getPresenter();
                    if (iconPresenter != null) {
                        iconPresenter.onLauncherStateChanged(realState, targetState);
                    }
                }
            }
        }
    }

    /**
     * 父布局移动状态变化
     */
    /** Reorderable: the parent layout starts or stops moving its items (see setReorderEnabled). */
    @Override
    public void setLayoutReorderable(boolean reorderable) {
        setReorderEnabled(reorderable);
    }

    /** Reorderable: drag animations of the widget on or off (see setAnimated). */
    @Override
    public void setAnimationsEnabled(boolean enabled) {
        setAnimated(enabled);
    }

    /**
     * Records whether the parent layout is moving its items. Inside an AI widget, icons are
     * disabled while moving and re-enabled once it stops.
     */
    public void setReorderEnabled(boolean isMoving) {
        if (getInfo() != null) {
            Logger.debugDisabled("Launcher.AppWidgetPresenter", "onParentMovingStateChanged isMoving " + isMoving + ", getTitle() =" + getInfo().getTitle()
                    + ",getItemContainer() =" + getInfo().getContainer());
        }
        this.isParentMoving = isMoving;


        if (this.widgetView != null && widgetView.isAiWidget()) {
            LauncherAppWidgetView hostView = this.widgetView.getLauncherAppWidgetView();
            if (hostView != null) {
                SuggestPageView curAIWidgetView = hostView.getIAIWidgetView();
                if (curAIWidgetView != null && curAIWidgetView.getPresenter() != null) {
                    curAIWidgetView.getPresenter().setIconEnabled(!isMoving);
                }
            }
        }
    }

    /**
     * Records the flag. For an OblaLin widget whose parent is not moving, the inner view's
     * presenter then sets its icon alpha to 0.
     */
    public void setAnimated(boolean isAnimated) {
        AppWidgetPresenter appWidgetPresenter = this;
        appWidgetPresenter.isDragActive = isAnimated;
        if (appWidgetPresenter.widgetView != null && !appWidgetPresenter.isParentMoving &&
                appWidgetPresenter.widgetView.isOblaLin()) {
            LauncherAppWidgetView hostView = appWidgetPresenter.widgetView.getLauncherAppWidgetView();
            if (hostView != null) {
                OblaLinView mAIWidgetView = hostView.getOblaLinView();
                if (mAIWidgetView != null) {
                    mAIWidgetView.getPresenter().setIconAlpha(0);
                }
            }
        }
    }

    /**
     * Only a drawer whose controller is an AppLibraryViewController is animated closed; with any
     * other controller nothing changes.
     */
    public final void dismissFolderView(Launcher launcher) {
        if (launcher.getDrawerContainer() != null &&
                launcher.getDrawerContainer().getViewController() instanceof AppLibraryViewController) {
            AppLibraryViewController viewController =
                    (AppLibraryViewController)launcher.getDrawerContainer().getViewController();
            // The app library panel is closed with animation.
            viewController.animateDrawer(true, true, false, false);
        }
    }

    /**
     * 切换状态
     *
     * @param realState   当前桌面状态
     * @param targetState 需要切换的状态
     */
    public void handleStateChange(final Launcher.LauncherState realState,final Launcher.LauncherState targetState) {
        // A null old state is ignored. So is an old state equal to the last handled one: after
        // WORKSPACE to MENU, a later call from WORKSPACE returns here until another old state has
        // been handled.
        if (realState == null || realState == currentState) {
            return;
        }
        switch (realState) {
            case WORKSPACE:
                // Leaving the workspace for any menu state clears the edit state and hides the
                // check box.
                if (targetState == Launcher.LauncherState.MENU
                        || targetState == Launcher.LauncherState.MENU_ALL_APPS
                        || targetState == Launcher.LauncherState.MENU_ALL_APPS_DRAG) {
                    widgetView.setEditState(false);
                    widgetView.setCheckBoxVisible(false);
                }

                if (targetState == Launcher.LauncherState.LAYOUT_SWITCH) {
                    widgetView.refreshLayout();
                }

                updateContentDescription(realState, targetState);
                break;
            case MENU:
                // Back on the workspace, the isInCurrentScreen result is passed to enterEditMode.
                // A folder target hides the check box only for items whose container id is 0 or
                // more. Any other target except MENU_HAND gets enterEditMode(false).
                if (targetState == Launcher.LauncherState.WORKSPACE) {
                    widgetView.enterEditMode(isInCurrentScreen());
                } else if (targetState == Launcher.LauncherState.MENU_FOLDER) {
                    ItemInfo2 info = getInfo();
                    if (info != null && info.getContainer() >= 0L) {
                        widgetView.setCheckBoxVisible(false);
                    }
                } else if (targetState != Launcher.LauncherState.MENU_HAND) {
                    widgetView.enterEditMode(false);
                }

                updateContentDescription(realState, targetState);

                break;

            case MENU_SETTING:
                widgetView.setEditState(false);
                widgetView.setCheckBoxVisible(false);
                break;

            case MENU_HAND:
                widgetView.updateForHandMode();
                break;

            case MENU_FOLDER:
                // Returning to the menu re-enters edit mode for items in containers 0 or more and
                // restores the check mark if MultiPickManager still lists the item.
                if (targetState == Launcher.LauncherState.MENU) {
                    ItemInfo2 info = getInfo();
                    if (info != null && info.getContainer() >= 0L) {
                        widgetView.enterEditMode(true);

                        if (MultiPickManager.getInstance().isPicked(info)) {
                            widgetView.setChecked(true);
                        }
                    }
                } else if (targetState == Launcher.LauncherState.USER_FOLDER) {
                    ItemInfo2 info = getInfo();
                    if (info != null && info.getContainer() >= 0L) {
                        widgetView.enterEditMode(true);
                    } else {
                        widgetView.enterEditMode(false);
                    }
                }

                updateContentDescription(realState, targetState);
                break;
            case USER_FOLDER:
                // Only items in containers 0 or more show edit state and check box when entering
                // the menu folder; the rest have both cleared.
                if (targetState == Launcher.LauncherState.MENU_FOLDER) {
                    ItemInfo2 info = getInfo();
                    Logger.debug("Launcher.AppWidgetPresenter", "handleLauncherStateChanged " +
                            "oldState MENU_FOLDER itemInfo: " + info);
                    if (info != null && info.getContainer() >= 0L) {
                        widgetView.setEditState(true);
                        widgetView.setCheckBoxVisible(true);
                    } else {
                        widgetView.setEditState(false);
                        widgetView.setCheckBoxVisible(false);
                    }

                }
                updateContentDescription(realState, targetState);
                break;

            case MENU_ALL_APPS:
                if (targetState == Launcher.LauncherState.MENU) {
                    widgetView.setEditState(true);
                    widgetView.setCheckBoxVisible(true);
                }
                break;

            case LAYOUT_SWITCH:
                widgetView.refreshLayout();
                break;

            default:
                break;
        }

        // Suggest or copilot widgets refresh after every handled transition, including old states
        // without a switch case.
        if (widgetView != null) {
            if (OblaLinUtils.isSuggestOrCopilot(widgetView)) {
                widgetView.refreshSuggestState(3);
            }
        }

        // Recorded last, so the early return above leaves currentState unchanged.
        this.currentState = realState;
    }

    /**
     * 开始多选拖拽
     */
    public void startMultiDrag(ArrayList<ItemInfo2> infoList) {
        ArrayList<ItemDragListener> dragSourceList = new ArrayList<>();
        HashMap<ItemInfo2, ItemDragListener> selectInfo = new LinkedHashMap<>();
        boolean hasSelectDesktop = false;
        for (ItemInfo2 info : infoList) {
            ItemDragListener dragSource = null;
            if (info.getLocation().getContainer() == -100L) {
                Launcher launcher = Launcher.getLauncher();
                if (launcher != null) {
                    dragSource = launcher.getWorkspace();
                }
            } else if (info.getLocation().getContainer() >= 0L) {
                if (!hasSelectDesktop && infoList.indexOf(info) == 0) {
                    hasSelectDesktop = true;
                }
                if (info.getPresenter() instanceof AppWidgetPresenter) {
                    LauncherAppWidgetHostView appWidgetHostView = ((AppWidgetPresenter) info.getPresenter()).getHostView();
                    if (appWidgetHostView != null) {
                        dragSource = findDragSource(appWidgetHostView);
                    }
                } else if (info.getPresenter() instanceof ActivityViewContainerPresenter) {
                    LauncherActivityViewContainer launcherActivityViewContainer = ((ActivityViewContainerPresenter) info.getPresenter()).getContainer();
                    if (launcherActivityViewContainer != null) {
                        dragSource = findDragSource(launcherActivityViewContainer);
                    }
                } else if (info.getPresenter() instanceof IconPresenter) {
                    ItemIcon itemIcon = info.getItemIcon();
                    if (itemIcon != null) {
                        dragSource = findDragSource(itemIcon);
                    }
                }
            }
            Logger.error("Launcher.AppWidgetPresenter", "preStartMultiDrag, put item title=" + info.getTitle() + ", dragSource=" + dragSource);
            if (dragSource != null) {
                // Each distinct source is told about the full picked list once, even when it owns
                // only some of the items.
                if (!dragSourceList.contains(dragSource)) {
                    dragSource.onItemsChanged(infoList);
                    dragSourceList.add(dragSource);
                }
                selectInfo.put(info, dragSource);
            }
        }
        // keySet and values of the LinkedHashMap iterate in the same insertion order, so
        // objectObjects[i] and sourceObjects[i] describe one item. The drag starts only when
        // startDragItems returns an object.
        if (selectInfo.size() > 0) {
            ItemInfo2[] objectObjects = new ItemInfo2[selectInfo.size()];
            ItemDragListener[] sourceObjects = new ItemDragListener[selectInfo.size()];
            selectInfo.keySet().toArray(objectObjects);
            selectInfo.values().toArray(sourceObjects);
            DragState state = new DragState();
            DragObject dragObject = DragController.getInstance().startDragItems(sourceObjects, objectObjects,state);
            if (dragObject != null) {
                DragController.getInstance().startDrag(dragObject, null);
                ExecutorHolder.getInstance().onDragStarted();
            }
        }
    }

    /**
     * In WORKSPACE and USER_FOLDER it strips a leading pick or selected prefix; with prefix
     * "Select " the description "Select Clock" becomes "Clock". In MENU and MENU_FOLDER it
     * rewrites the description as the selected prefix plus the title. Other states and a null
     * description leave it as it is.
     */
    public final void updateContentDescription(final Launcher.LauncherState realState,final Launcher.LauncherState targetState) {
        if (widgetView != null && widgetView.getContentDescription() != null) {
            String tmp = widgetView.getContentDescription().toString();
            String selectContentDescription = appContext.getString(R.string.desc_launcher_pick_item);
            String deselectContentDescription = appContext.getString(R.string.desc_launcher_selected);
            switch (realState) {
                case WORKSPACE:
                case USER_FOLDER:
                    if (tmp.startsWith(selectContentDescription)) {
                        tmp = tmp.substring(selectContentDescription.length());
                    } else if (tmp.startsWith(deselectContentDescription)) {
                        tmp = tmp.substring(deselectContentDescription.length());
                    }
                    widgetView.setContentDescription(tmp);
                    TalkBackManager.setFullDelegate(widgetView, null, null, appContext.getString(R.string.navigation_menu_favorites), false, false);
                    break;
                case MENU:
                case MENU_FOLDER:
                    widgetView.setContentDescription(appContext.getString(R.string.desc_launcher_selected) + widgetView.getTitle());
                    TalkBackManager.setSelectedDelegate(widgetView, appContext.getString(R.string.description_have_been_selected), appContext.getString(R.string.talk_back_turn_to_select_menu), false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * False when edit animation is disabled or the workspace is hidden. True only when the
     * widget's grandparent is a CellLayout that is the workspace's current screen.
     */
    public final boolean isInCurrentScreen() {
        if (LauncherEnvironmentManager.getInstance().isEditAnimationDisabled()) {
            return false;
        }
        Launcher launcher = Launcher.getLauncher();
        boolean inCurrentScreen = false;
        if (launcher != null && launcher.isWorkspaceVisible()) {
            Workspace workspace = launcher.getWorkspace();
            if (workspace != null && widgetView.getParent() != null && widgetView.getParent().getParent() instanceof CellLayout && (CellLayout) widgetView.getParent().getParent() == workspace.getCurrentScreen()) {
                inCurrentScreen = true;
            }
        }
        return inCurrentScreen;
    }

    /**
     * A starting layout event clears the edit state. When the event ends with the launcher still
     * in edit mode, enterEditMode(false) is applied again.
     */
    @Override
    public void onLayoutEvent(LayoutEvent event) {
        if (event.isStarted()) {
            widgetView.setEditState(false);
        } else if (Launcher.getLauncher() != null && Launcher.getLauncher().isInEditMode()) {
            widgetView.enterEditMode(false);
        }
    }
}
