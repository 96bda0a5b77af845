/*
 * Splits the folder's first up-to-12 ranked items into a left and a right page from the firstIndex
 * and count range, and caches each page by item id. An icon's presenter gets position 1 when it
 * stays on the page it held in the previous split, else 0. distributeFolderIcons sends contents
 * into the first resource or the rest by comparing rank with firstIndex + count.
 */
package app.folder2;

import androidx.collection.LongSparseArray;

import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.originfolder.ContainerForIconInFolder;

import app.collection.VersionedList;
import app.workspace.IconItemPresenter;
import iconstyle.IconStyleChangeTask;

/**
 * Manager of page flipping operations of a folder
 */
public class FolderPagingHelper {
    /**
     * firstIndex and count set the rank ranges used by splitPageIcons and distributeFolderIcons.
     */
    public int firstIndex;
    public int count;

    // 左页图标
    public LongSparseArray<ItemInfo2> leftIcons = new LongSparseArray<>();
    // 右页图标
    public LongSparseArray<ItemInfo2> rightIcons = new LongSparseArray<>();
    // 文件夹内容容器
    public ContainerForIconInFolder container;

    /**
     * 设置分页范围
     */
    public void setPageRange(int f, int c) {
        firstIndex = f;
        count = c;
    }

    /**
     * 按原文件夹左右页范围划分前12个图标
     */
    public LongSparseArray<ItemInfo2> splitPageIcons(VersionedList<ItemInfo2> infoList) {
        int size = infoList.size();
        // 获取当前文件夹的左页范围
        int leftRange = firstIndex == size && count != 0 ? firstIndex : firstIndex - 1;
        int rightRange = Math.max(size, firstIndex + count - 1);
        // Only ranks below min(size, 12) are placed; with 20 items that means ranks 0 to 11.
        int currentRange = Math.min(size, 12);

        LongSparseArray<ItemInfo2> firstPage = new LongSparseArray<>();
        LongSparseArray<ItemInfo2> leftNewIcons = new LongSparseArray<>();
        LongSparseArray<ItemInfo2> rightNewIcons = new LongSparseArray<>();

        for (int i = 0; i < infoList.size(); i++) {
            ItemInfo2 itemInfo = infoList.get(i);
            IconItemPresenter itemView = (IconItemPresenter) itemInfo.getPreviewView();
            int rank = itemInfo.getAttribute().getRank();
            if (rank >= currentRange) {  // 前12个应用之外的不需要变化
                // Icons outside the placed ranks always have their position reset to 0.
                if (itemView != null) itemView.setPosition(0);
                continue;
            }
            // Keyed by rank; the item is returned here even when it has no preview view.
            firstPage.append(rank, itemInfo); // 记录前12个应用

            if (itemView != null) {
                // Reset first, so position is 1 only when the previous split's page for that side
                // held the same item id.
                itemView.setPosition(0);
                rank = Math.min(rank, rightRange);
                // 根据原风格左右页的范围划分图标位置
                if (rank < leftRange) {  // 左页
                    leftNewIcons.append(itemInfo.getItemId(), itemInfo);
                    if (leftIcons.get(itemInfo.getItemId()) != null) {
                        itemView.setPosition(1);
                    }
                } else {  // 右页
                    rightNewIcons.append(itemInfo.getItemId(), itemInfo);
                    if (rightIcons.get(itemInfo.getItemId()) != null) {
                        itemView.setPosition(1);
                    }
                }
            }
        }
        // 缓存左右页图标
        leftIcons = leftNewIcons;
        rightIcons = rightNewIcons;
        return firstPage;
    }

    /**
     * The preview grid holds columns x rows big icons; as in loadOriginFolderParams, the big icons
     * come first and the small-icon count stays as it was.
     */
    public void setGridSize(int columns, int rows) {
        // The big-icon count becomes firstIndex; count is kept as it was.
        setPageRange(columns * rows, count);
    }

    /**
     * 清除缓存的左右页
     */
    public void clearCachedIcons() {
        // With both caches empty, the next split gives every placed icon position 0.
        leftIcons.clear();
        rightIcons.clear();
    }

    public void distributeFolderIcons(IconStyleChangeTask.UpdateResource restResources,
                                      FolderInfo folderItem, IconStyleChangeTask.UpdateResource firstRes) {
        VersionedList<ItemInfo2> itemInfoList = folderItem.getContents();
        // With 10 items, firstIndex 4 and count 3, ranks 0 to 6 go to firstRes and the rest to
        // restResources.
        int range = Math.min(itemInfoList.size(), firstIndex + count);

        for (int i = 0; i < itemInfoList.size(); i++) {
            ItemInfo2 item = itemInfoList.get(i);
            IconItemPresenter icon = (IconItemPresenter) item.getPreviewView();
            int rank = item.getAttribute().getRank();
            if (rank < range) { // 左右页之内的应用，按预览处理
                firstRes.infoList.add(item);
            } else {
                restResources.appsNotFirstPageOfFolder.add(item);
            }
        }
    }

    public void setContainer(ContainerForIconInFolder container) {
        this.container = container;
    }
}
