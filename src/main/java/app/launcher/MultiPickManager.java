/*
 * Holds the items chosen in multi-select mode as one ordered list and keeps folder pick badges in
 * step with it. addItem and removeItem change the list and, for items whose container id is 0 or
 * more, update that folder's picked flag in LauncherModel's folder map. clearPickedItems empties
 * the list, resets each item's view and every folder, then refreshes the workspace preview and
 * tips. Folder lookups match a folder's item id against an item's order index. A single optional
 * listener hears of changes only when notifyListener is called.
 */
package app.launcher;

import app.launcher.contract.LauncherPanel;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.ActivityViewContainerPresenter;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.TipsManager;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import app.collection.VersionedSparseArray;
import app.workspace.AppWidgetPresenter;
import app.workspace.IconPresenter;
import log2.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 该类主要用于多选时保存选中的项和管理多选状态下的行为
 */
public final class MultiPickManager {
    private static final String TAG = "Launcher.MultiPickManager";
    public static volatile MultiPickManager instance;
    /** 已选中的items列表 */
    public List<ItemInfo2> pickedItems = new ArrayList<>();

    /**
     * Holds one listener; setListener replaces it, and null turns notification off.
     */
    public PickedItemsListener listener;

    public interface PickedItemsListener {
        void onPickedItemsChanged(List<ItemInfo2> activeItems);
    }

    public static MultiPickManager getInstance() {
        if (instance == null) {
            synchronized (MultiPickManager.class) {
                if (instance == null) {
                    instance = new MultiPickManager();
                }
            }
        }
        return instance;
    }

    public void addItem(ItemInfo2 info) {
        // Items with order index -101 are refused before any other check; the log message names
        // them hotseat icons.
        if (info.getOrderIndex() == -101L) {
            Logger.i2("Launcher.MultiPickManager", "multi pick hotseat icon , return.");
            return;
        }
        // contains uses ItemInfo2.equals, so an equal item already in the list is logged and not
        // added again.
        if (!pickedItems.contains(info)) {
            pickedItems.add(info);
            // A container id of 0 or more is read as a folder id; negative ids leave folder flags
            // alone.
            if (info.getLocation().getContainer() >= 0){
                updateFolderPickFlag(info, true);
            }
        } else {
            Logger.error(TAG, "info exist in list. title=" + info.getTitle() + ", index=" + pickedItems.indexOf(info));
        }
    }

    public void clearList(){
        // Only empties the list; unlike clearPickedItems, it leaves item views and folder badges
        // as they are.
        if (pickedItems != null){
            pickedItems.clear();
        }
    }

    /** 初始化文件夹选取标志 */
    public void resetFolderPickFlags() {
        VersionedSparseArray<FolderInfo> folderInfoList = LauncherModel.getInstance(
                LauncherApplication.getInstance()).getFolderMap();
        // Walks every folder in the model, not just picked ones. It clears each flag without
        // animation and hides the badge on both the folder icon and the origin folder icon.
        for (int i = 0; i < folderInfoList.size(); i++) {
            FolderInfo item = folderInfoList.valueAt(i);
            if (item == null){
                continue;
            }
            item.setPicked(false, false);
            if(item.getFolder() != null && item.getFolder().getFolderIcon() != null) {
                item.getFolder().getFolderIcon().updatePickedBadge(false, true);
            }
            if(item.getOriginFolder() != null && item.getOriginFolder().getOriginFolderIcon() != null) {
                item.getOriginFolder().getOriginFolderIcon().hidePickedBadge(true);
            }
        }
    }

    /**
     * 清理选中列表
     *
     * @param hasAnim 是否有动画
     */
    public synchronized void clearPickedItems(boolean hasAnim) {
        if (!pickedItems.isEmpty()) {
            Launcher view2Instance = Launcher.getInstance();
            boolean isMenuHand = false;

            if (view2Instance != null) {
                isMenuHand = view2Instance.isMenuHandState();
                view2Instance.isMenuAllApps();
            }

            // Removing through the iterator while walking avoids ConcurrentModificationException;
            // the list ends empty, so the size logged after the loop is 0.
            Iterator<ItemInfo2> it = pickedItems.iterator();
            while (it.hasNext()) {
                ItemInfo2 item = it.next();
                it.remove();
                item.setPicked(false, hasAnim);
                if(item.getItemView() instanceof AppWidgetPresenter) {
                    LauncherAppWidgetHostView currentWidget = ((AppWidgetPresenter)item.getItemView()).getHostView();
                    // In menu-hand state only the pick state is cancelled; otherwise the pick
                    // style is restored too. The same rule applies to widgets, activity containers
                    // and icons, while other view types only get setPicked(false).
                    if (isMenuHand && currentWidget != null) {
                        currentWidget.cancelPickState(hasAnim);
                    } else if (currentWidget != null) {
                        currentWidget.cancelPickState(hasAnim);
                        currentWidget.restorePickStyle(hasAnim);
                    }
                } else if (item.getItemView() instanceof ActivityViewContainerPresenter) {
                    LauncherActivityViewContainer activityViewContainer = ((ActivityViewContainerPresenter)item.getItemView()).getContainer();
                    if (isMenuHand && activityViewContainer != null) {
                        activityViewContainer.cancelPickState(hasAnim);
                    } else if (activityViewContainer != null) {
                        activityViewContainer.cancelPickState(hasAnim);
                        activityViewContainer.restorePickStyle(hasAnim);
                    }
                }else if(item.getItemView() instanceof IconPresenter){
                    ItemIcon itemIcon = item.getItemIcon();
                    if (isMenuHand && itemIcon != null) {
                        itemIcon.cancelPickState(hasAnim);
                    } else if (itemIcon != null) {
                        itemIcon.cancelPickState(hasAnim);
                        itemIcon.restorePickStyle(hasAnim);
                    }
                }
            }
            Logger.d(TAG, "clearPickedItems, size=" + pickedItems.size());
        }
        // Runs even when nothing was picked, so folder badges are reset on every call.
        resetFolderPickFlags();

        // The preview refresh and tips are skipped when no Launcher instance exists.
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().getWorkspacePreview().refreshPreview("multi pick clear");
            TipsManager.getInstance().showIconAndTitleTips(true, Launcher.getInstance().getState(), "multi pick clear");
        }
    }

    /** The items picked so far, in the order they were picked; the live list, not a copy. */
    public List<ItemInfo2> getPickedItems() {
        return pickedItems;
    }

    public boolean isPicked(ItemInfo2 info) {
        // The empty check only skips the scan; the result is the same as contains.
        if (pickedItems.isEmpty()) {
            return false;
        }
        return pickedItems.contains(info);
    }

    /**
     * 输出选中列表
     */
    public void dumpPickedList() {
        if (!pickedItems.isEmpty()) {
            Logger.d(TAG, "dump mPickedItemList -------->start");
            for(ItemInfo2 item: pickedItems){
                Logger.d(TAG, "dumpPickedList picked item title:" + item.getTitle());
            }
            Logger.d(TAG, "dump mPickedItemList -------->end");
        } else {
            Logger.d(TAG, "mPickedItemList is empty!");
        }
    }

    /**
     * 获取当前文件夹实例，从 FolderInfo 集合中查找
     * @return LauncherPanel
     */
    public LauncherPanel findOpenFolderContainer(ItemInfo2 info) {
        LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        VersionedSparseArray<FolderInfo> folderList = model.getFolderMap();
        for(int index = 0; index < folderList.size(); index++){
            final FolderInfo folderInfoRoot = folderList.valueAt(index);
            // Besides matching the folder's item id to the item's order index, the folder must
            // itself be flagged as picked. Its active folder panel is returned, and that can be
            // null.
            if(folderInfoRoot != null && folderInfoRoot.isPicked() && folderInfoRoot.getLocation().getItemId() == info.getOrderIndex()) {
                return folderInfoRoot.getActiveFolder();
            }
        }
        return null;

    }
    /**
     * 获取选中项所在的文件夹
     *
     * @param info 传入item的info
     * @return 获取当前文件夹实例，从 FolderInfo 集合中查找
     */
    public Folder findFolder(ItemInfo2 info) {
        LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        VersionedSparseArray<FolderInfo> folderList = model.getFolderMap();
        for (int index = 0; index < folderList.size(); index++) {
            final FolderInfo folderInfoRoot = folderList.valueAt(index);
            // The same match without the picked check; the first matching folder wins.
            if (folderInfoRoot != null && folderInfoRoot.getLocation().getItemId() == info.getOrderIndex()) {
                return folderInfoRoot.getFolder();
            }
        }
        return null;
    }

    /**
     * 拷贝一份 PickedItems
     *
     * @return ArrayList<ItemInfo2>
     */
    public ArrayList<ItemInfo2> copyItems() {
        // A shallow copy: later list changes don't reach it, but the items themselves are shared.
        return new ArrayList<>(pickedItems);
    }

    /**
     * 是否达上限 20 个
     *
     * @return true or false
     */
    public boolean isFull() {
        // True at 20 or more picks; addItem does not consult this.
        return pickedItems.size() >= 20;
    }

    /**
     * 检查选中项是否全部在同一个文件夹内
     *
     * @return true or false
     */
    public boolean isAllInSameFolder() {
        if (pickedItems.isEmpty()) {
            return false;
        }
        ItemInfo2 tempItem = pickedItems.get(0);
        // 文件夹bubblet 没打开
        LauncherPanel folderContainer = findOpenFolderContainer(tempItem);
        if (folderContainer == null) {
            return false;
        }
        // 选中项和文件夹items数量不一致
        if (pickedItems.size() != folderContainer.getFolderInfo().getContentCount()) {
            return false;
        }
        // 判断所有item的orderItem是否都等于文件夹index
        long folderIndex = tempItem.getOrderIndex();
        //保证所有选中项都在这个文件夹内
        for (int i = 0; i < pickedItems.size(); i++) {
            // Every picked item must carry the same order index as the first one.
            if (pickedItems.get(i).getOrderIndex() != folderIndex) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param moveItem 要移动到头部的项
     * @return true or false
     */
    public boolean moveToFront(ItemInfo2 moveItem){
        if(!pickedItems.contains(moveItem)){
            return false;
        }
        // Example: moving C in [A, B, C] gives [C, A, B]; the result is false only when the item
        // is absent.
        int index = pickedItems.indexOf(moveItem);
        if (index != 0){
            pickedItems.remove(moveItem);
            pickedItems.add(0, moveItem);
        }else{
            return true;
        }
        return true;
    }

    public void notifyListener() {
        if (listener != null) {
            // The listener receives the live list, not a copy.
            listener.onPickedItemsChanged(pickedItems);
        }
    }

    public void setPicked(boolean isPick, ItemInfo2 info) {
        // A null info is ignored in both directions.
        if (info != null) {
            if (isPick) {
                Logger.d(TAG, "mPickedItemList put item=" + info.toString());
                addItem(info);
            } else {
                Logger.d(TAG, "mPickedItemList remove item=" + info.toString());
                removeItem(info);
            }
        }
    }

    public int getCount() {
        return pickedItems.size();
    }

    public void removeItem(ItemInfo2 info) {
        if (pickedItems.contains(info)) {
            // Removal happens before updateFolderPickFlag, so that method sees the list without
            // this item.
            pickedItems.remove(info);
            if (info.getLocation().getContainer() >= 0){
                updateFolderPickFlag(info, false);
            }
        } else {
            Logger.error(TAG, "info not exist in list. title=" + info.getTitle());
        }
    }

    /**
     * 设置监听选中状态变化的接口
     *
     * @param l PickedItemsListener
     */
    public void setListener(PickedItemsListener l) {
        listener = l;
    }

    /**
     * 更新文件夹叠加图标选中状态
     */
    public void updateFolderPickFlag(ItemInfo2 info, boolean isPicked) {
        // The item's container id is used as the key into the folder map.
        long folderIndex = info.getLocation().getContainer();
        /*非文件夹图标，不做处理*/
        if (folderIndex < 0){
            return;
        }
        LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        VersionedSparseArray<FolderInfo> folderInfoList = model.getFolderMap();
        FolderInfo folderInfoRoot = folderInfoList.get(folderIndex);

        if (!isPicked){
            /* 判断文件夹是否全部取消选中*/
            boolean isFolderNeedShowPicked = false;
            // The folder stays flagged while any picked item still shares its container. Unpicking
            // one of two items in folder 7 leaves it picked; unpicking the last one clears it.
            for(ItemInfo2 item : pickedItems){
                if (folderIndex == item.getLocation().getContainer()){
                    isFolderNeedShowPicked = true;
                    break;
                }
            }
            if (folderInfoRoot != null){
                Logger.d(TAG, "updateFolderPickFlag folder title:" + folderInfoRoot.getTitle()
                        + ", pick flag show:" + isFolderNeedShowPicked);
                folderInfoRoot.setPicked(isFolderNeedShowPicked, false);
            }
        } else{
            if (folderInfoRoot != null){
                Logger.d(TAG, "updateFolderPickFlag folder title:" + folderInfoRoot.getTitle()
                        + ", show pick flag!");
                // isPicked is always true on this branch, and the flag is set without animation.
                folderInfoRoot.setPicked(isPicked, false);
            }
        }
    }

}
