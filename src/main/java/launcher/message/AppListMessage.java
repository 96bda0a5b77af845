package launcher.message;

import app.collection.VersionedList;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import java.util.ArrayList;

import callback.ItemRemoveCallback;

/**
 * 应用数据消息模型
 */
public class AppListMessage extends LauncherMessage {

    /**
     * 是否可见
     */
    public boolean visible = true;

    /**
     * 是否强制重新加载
     */
    public boolean forceReload = false;

    /**
     * 数据源
     */
    public String source = null;

    /**
     * 用户空间
     */
    public UserHandleCompat user = null;

    /**
     * 是否刷新
     */
    public boolean refresh = false;

    /**
     * 是否数据状态发生了变化
     */
    public boolean changed = false;

    /**
     * AppInfo数据列表
     */
    public ArrayList<ItemInfo2> apps;

    /**
     * 删除图标时是否播放动画
     */
    public boolean deleteAnim = false;

    /**
     * 调用者
     */
    public String caller = null;

    /**
     * 删除回调
     */
    public ItemRemoveCallback removeCallback = null;

    /**
     * 消息回调
     */
    public AppListMessage.Callback callback = null;

    /**
     * AppListMessage构造函数
     *
     * @param type  消息类型
     * @param target 消息接收目标
     */
    public AppListMessage(int type, LauncherMessage.Target target) {
        super(type, target);
    }

    /**
     * @return the caller
     */
    @Override
    public String getCaller() {
        // Reads this class's own caller field, which hides LauncherMessage.caller.
        return caller;
    }

    /**
     * get source
     *
     * @return source
     */
    @Override
    public String getSource() {
        // Reads this class's own source field, which hides LauncherMessage.source.
        return source;
    }

    /**
     * set caller
     *
     * @param caller string
     */
    @Override
    public void setCaller(String caller) {
        // Writes the hiding field, so toString, which reads LauncherMessage.caller, does not show
        // this value.
        this.caller = caller;
    }

    /**
     * set source
     *
     * @param source string
     */
    @Override
    public void setSource(String source) {
        // Writes the hiding field and leaves LauncherMessage.source unchanged.
        this.source = source;
    }

    /**
     * @return the removeCallback
     */
    public ItemRemoveCallback getRemoveCallback() {
        return removeCallback;
    }

    /**
     * Get Data List
     *
     * @return the apps
     */
    public ArrayList<ItemInfo2> getApps() {
        return apps;
    }

    /**
     * @return the changed
     */
    public boolean isChanged() {
        return changed;
    }

    /**
     * @return the user
     */
    public UserHandleCompat getUser() {
        // This user field is separate from UserMessage.user.
        return user;
    }

    /**
     * @return the visible
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * @return the refresh
     */
    public boolean isRefresh() {
        return refresh;
    }

    /**
     * @return the isForceReload
     */
    public boolean isForceReload() {
        return forceReload;
    }

    /**
     * invoke the callback
     */
    public void invokeCallback() {
        // A missing callback is skipped without error; the callback runs on the calling thread.
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * @param removeCallback the removeCallback to set
     */
    public void setRemoveCallback(ItemRemoveCallback removeCallback) {
        this.removeCallback = removeCallback;
    }

    /**
     * @param visible the visible to set
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * @param apps the apps to set
     */
    public void setApps(ArrayList<ItemInfo2> apps) {
        // The list is stored by reference and not copied.
        this.apps = apps;
    }

    /**
     * set callback
     *
     * @param callback AppListMessage.Callback
     */
    public void setCallback(AppListMessage.Callback callback) {
        this.callback = callback;
    }

    /**
     * @param refresh the refresh to set
     */
    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /**
     * @param isForceReload is force reload
     */
    public void setForceReload(boolean isForceReload) {
        this.forceReload = isForceReload;
    }

    /**
     * @param changed the changed to set
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * @param user the user to set
     */
    public void setUser(UserHandleCompat user) {
        this.user = user;
    }


    /**
     * Interface
     */
    public interface Callback {
        /**
         * run
         */
        void run();
    }

    // The item list is set and read under several names.

    public void setItemList(ArrayList<ItemInfo2> apps) {
        setApps(apps);
    }

    public void setItems(ArrayList<ItemInfo2> apps) {
        setApps(apps);
    }

    public void setList(ArrayList<ItemInfo2> apps) {
        setApps(apps);
    }

    public void setTargets(ArrayList<ItemInfo2> apps) {
        setApps(apps);
    }

    public ArrayList<ItemInfo2> getItemList() {
        return apps;
    }

    public ArrayList<ItemInfo2> getDeleteItems() {
        return apps;
    }

    public void setDeleteAnim(boolean deleteAnim) {
        this.deleteAnim = deleteAnim;
    }

    public boolean isAnimate() {
        return deleteAnim;
    }

    public boolean isAnimated() {
        return deleteAnim;
    }

    public boolean isAnim() {
        return deleteAnim;
    }

    public void setNeedRefresh(boolean refresh) {
        setRefresh(refresh);
    }

    public UserHandleCompat getUserHandle() {
        return user;
    }

    public void setCompleteCallback(AppListMessage.Callback callback) {
        setCallback(callback);
    }

    /**
     * Item check (type 30): the copy sent to the all-apps list asks it to remove the package's
     * items that are no longer of use; the workspace copy does not.
     */
    public boolean forAllApps = false;

    /**
     * Whether the removal is counted in the uninstall report.
     */
    public boolean report = false;

    public void setReport(boolean report) {
        this.report = report;
    }

    public boolean isReport() {
        return report;
    }

    public void setForAllApps(boolean forAllApps) {
        this.forAllApps = forAllApps;
    }

    public boolean isRemoveUseless() {
        return forAllApps;
    }
}
