/*
 * Watches the hotseat and workspace cell layouts and asks SugWidgetRefreshControl to refresh
 * suggestion widgets when their contents differ from what that controller last stored.
 * startMonitoring registers with the hotseat presenter and calls notifyObservers at once, so a
 * first snapshot arrives; stopMonitoring unregisters. The change callbacks compare incoming item
 * sets with the controller's stored copies, store new ones and set the shared changed flag. They
 * then call notifyIfChanged unless the launcher is mid-drag. notifyIfChanged sends one refresh and
 * clears the flag, so changes seen during a drag wait as a single pending refresh until the next
 * notifyIfChanged call.
 */
package app.layout2;

import app.launcher.contract.CellGridView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;

import java.util.HashSet;

import app.suggest.util.OblaLinUtils;
import app.suggest.widget.SugWidgetRefreshControl;

import app.workspace.CellPresenter;
import app.workspace.HotseatPresenter;

import log2.Logger;

/**
 * LayoutObserver
 */
public class LayoutObserver implements ChangeListener {
    public static String TYPE_APP = "app";
    public static String TYPE_FOLDER = "folder";
    public static String TYPE_SUG_WIDGET = "sugWidget";

    /**
     * Pending-refresh flag: the change callbacks set it, and notifyIfChanged clears it once it has
     * requested a refresh, so several changes collapse into one request.
     */
    public boolean changed = false;
    public static volatile LayoutObserver instance;

    /**
     * 多线程建议单例保证内存同步
     * @return return LayoutObserver instance
     */
    public static LayoutObserver getInstance(){
        if(LayoutObserver.instance == null){
            synchronized(LayoutObserver.class){
                //两次为空判断---双重检查单例机制，保证多线程时线程安全
                if(LayoutObserver.instance == null){
                    LayoutObserver.instance = new LayoutObserver();
                }
            }
        }
        return LayoutObserver.instance;
    }

    /**
     * startMonitoring
     */
    public void startMonitoring(){
        Logger.debug("LayoutObserver", "FirstMonitoring");
        Launcher launcher = Launcher.getInstance();
        // The hotseat presenter must be a HotseatPresenter; otherwise nothing is registered and no
        // callbacks arrive.
        if (launcher != null && launcher.getHotseat() != null && launcher.getHotseat().getPresenter() instanceof HotseatPresenter) {
            HotseatPresenter presenter = (HotseatPresenter) launcher.getHotseat().getPresenter();
            presenter.registerObserver(this);
            presenter.notifyObservers();
        }
    }

    /**
     * is Changed
     *
     * @return boolean isChange
     */
    public boolean isChanged() {
        Logger.debug("LayoutObserver", "isChanged: " + changed);
        return changed;
    }

    /**
     * hasSuggestedWidget
     * @param infos Set<ItemInfo2>
     * @return boolean flag
     */
    public boolean hasSuggestedWidget(HashSet<ItemInfo2> infos){
        // True when any non-null entry passes OblaLinUtils.isSuggestOrCopilot; an empty set gives
        // false.
        boolean hasSuggestedWidget = false;
        for (ItemInfo2 info : infos) {
            if (info != null) {
                if (OblaLinUtils.isSuggestOrCopilot(info)) {
                    hasSuggestedWidget = true;
                }
            }
        }
        return hasSuggestedWidget;
    }

    /**
     * lastMonitoring
     */
    public void stopMonitoring(){
        Logger.debug("LayoutObserver", "lastMonitoring");
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getHotseat() != null && launcher.getHotseat().getPresenter() instanceof HotseatPresenter) {
            HotseatPresenter presenter = (HotseatPresenter) launcher.getHotseat().getPresenter();
            presenter.removeObserver(this);
        }
    }


    /**
     * notify Origin Folder
     * @param cellLayout cellLayout
     */
    public void notifyOriginFolder(CellGridView cellLayout){
        Logger.debug("LayoutObserver", "originFolderNotify");
        // Only layouts the refresh controller already knows about get their presenter's decorators
        // updated; others return early.
        if (!SugWidgetRefreshControl.getInstance().hasCellLayout(cellLayout)) {
            Logger.debug("LayoutObserver", "originFolderNotify：do not have this cellLayout");
            return;
        }
        if (cellLayout.getPresenter() instanceof CellPresenter) {
            ((CellPresenter)cellLayout.getPresenter()).notifyAndRequestUpdateDecorators();
        }
    }

    /**
     * notify Hotseat Changed
     * @param cellLayout cellLayout
     * @param infos Set<ItemInfo2>
     */
    public void notifyHotseatChanged(CellGridView cellLayout, HashSet<ItemInfo2> infos) {
        Logger.debug("LayoutObserver","needNotify: cellLayout= " + cellLayout + "; infos size= " + infos.size());
        // 如果cellLayout为空，则返回
        if (cellLayout == null || cellLayout.getPresenter() == null) {
            Logger.error("LayoutObserver","needNotify error");
            return;
        }
        // hotseat
        if (cellLayout instanceof HotseatCellLayout) {
            // An unchanged set returns before the flag is touched, so repeated callbacks with the
            // same items cause no refresh.
            if (SugWidgetRefreshControl.getInstance().isSameSuggestionInfos(infos)) {
                Logger.debug("LayoutObserver","needNotify: hotseat unchange");
                return;
            }
            SugWidgetRefreshControl.getInstance().setSuggestionInfos(infos);
            Launcher launcher = Launcher.getInstance();
            setChanged(true);
            // During a drag the flag stays set and no refresh is sent; a later notifyIfChanged
            // call delivers it.
            if (launcher != null && !launcher.isInDragState()) {
                notifyIfChanged();
            }
        }
    }

    /**
     * notify CellLayout Changed
     * @param cellLayout cellLayout
     * @param infos Set<ItemInfo2>
     * @param folderInfos Set<FolderInfo>
     * @param launcherAppWidgetInfos Set<LauncherAppWidgetInfo>
     */
    public void notifyCellLayoutChanged(CellGridView cellLayout, HashSet<ItemInfo2> infos, HashSet<FolderInfo> folderInfos, HashSet<LauncherAppWidgetInfo> launcherAppWidgetInfos) {
        Logger.debug("LayoutObserver","needNotify: cellLayout= " + cellLayout + "; infos size= " + infos.size()
                + "; folderInfos= " + folderInfos.size() + "; launcherAppWidgetInfos= " + launcherAppWidgetInfos.size());
        // 如果cellLayout为空，则返回
        if (cellLayout == null || cellLayout.getPresenter() == null) {
            Logger.error("LayoutObserver","needNotify error");
            return;
        }

        // 如果未取到建议卡片，则交给presenter重新查询
        boolean hasSuggestedWidget = hasSuggestedWidget(infos);
        if (!hasSuggestedWidget) {
            if (cellLayout.getPresenter() instanceof CellPresenter) {
                ((CellPresenter)cellLayout.getPresenter()).requestRecheck(this);
                return;
            }
        }

        // Folder and sub-widget sets are refreshed on their own and never set the changed flag;
        // only a difference in the item set leads to a refresh request.
        if (!SugWidgetRefreshControl.getInstance().isSameFolderInfos(cellLayout, folderInfos)) {
            SugWidgetRefreshControl.getInstance().refreshFolderInfo(cellLayout, folderInfos);
        }

        if (!SugWidgetRefreshControl.getInstance().isSameSubWidgetInfos(cellLayout, launcherAppWidgetInfos)) {
            SugWidgetRefreshControl.getInstance().refreshSubLauncherWidgetInfo(cellLayout, launcherAppWidgetInfos);
        }

        // Equal item sets end the call here, after any folder or widget refresh above has already
        // been applied.
        if (SugWidgetRefreshControl.getInstance().isSameCellLayoutInfos(cellLayout, infos)) {
            Logger.debug("LayoutObserver","needNotify false");
            return;
        }

        SugWidgetRefreshControl.getInstance().addCellLayoutMap(cellLayout, infos);
        Launcher launcher = Launcher.getInstance();
        setChanged(true);
        if (launcher != null && !launcher.isInDragState()) {
            notifyIfChanged();
        }
    }

    /**
     * if is Changed Notify
     */
    public void notifyIfChanged(){
        // Does nothing when no change is pending, so a call with nothing pending sends no request.
        if (isChanged()) {
            SugWidgetRefreshControl.getInstance().requestRefresh();
            setChanged(false);
        }
    }

    /**
     * 设置是否改变
     * @param isChanged isChanged
     */
    public void setChanged(boolean isChanged){
        Logger.debug("LayoutObserver"," setChanged= " + isChanged);
        changed = isChanged;
    }
}
