/*
 * Carries a list of folders and a versioned list of items to a launcher target, with the message
 * type and target held by LauncherMessage.
 */
package launcher.message;

import java.util.ArrayList;
import java.util.List;

import app.collection.VersionedList;

import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;

/**
 * 数据项列表消息的数据模型
 */
public class ItemListMessage extends LauncherMessage {

    /**
     * FolderInfo的列表
     */
    public ArrayList<FolderInfo> folders;

    /**
     * 数据项列表
     */
    public VersionedList<ItemInfo2> items;

    /**
     * 数据项列表类型消息的消息模型
     *
     * @param type   消息类型
     * @param target 消息接受者
     */
    public ItemListMessage(int type, LauncherMessage.Target target) {
        super(type, target);
    }

    /**
     * 获取文件夹数据列表
     *
     * @return 文件列表夹数据
     */
    public ArrayList<FolderInfo> getFolders() {
        return folders;
    }

    /**
     * 设置文件夹数据列表
     *
     * @param folders 文件夹数据列表
     */
    public void setFolders(List<FolderInfo> folders) {
        // A null or empty list leaves folders unchanged, possibly still null, rather than clearing
        // it.
        if (folders == null || folders.isEmpty()) {
            return;
        }
        // Otherwise the folders are copied into a new list, so later changes to the caller's list
        // do not reach the message.
        this.folders = new ArrayList<>();
        this.folders.addAll(folders);
    }

    /**
     * 获取数据项列表
     *
     * @return 数据项列表
     */
    public VersionedList<ItemInfo2> getItems() {
        return items;
    }

    /**
     * 设置数据项列表
     *
     * @param items 数据项列表
     */
    public void setItems(VersionedList<ItemInfo2> items) {
        // Unlike the folders, the item list is stored as given rather than copied.
        this.items = items;
    }
}
