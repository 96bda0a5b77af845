/*
 * Tracks apps added while the workspace is loading, as an ordered list of package@user keys, so
 * the workspace can later jump to the page holding the newest one. addNewApp and markNewApp record
 * keys, removeNewApp and removeNewAppForUser drop them, and isNewlyAdded and hasNewApps query
 * them. snapToNewAppPage calls findLastAddedItemId, which matches the last key against the model's
 * item cache to get a screen id, then posts a page snap and empties the list. Every access to the
 * list holds the list's own monitor, and getInstance shares one lazily created instance.
 */
package app.locate;

import android.text.TextUtils;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;

import app.collection.VersionedSparseArray;
import app.launcher.LauncherModel;
import compat.reflection.UserUtils;
import log2.Logger;

import java.util.ArrayList;

/**
 * 新应用跟踪器: 记录新添加应用的包名和对应用户，用于将工作台定位到新应用所在页面。
 */
public final class NewAppTracker {
    public static final String TAG = "b";
    /**
     * Keys stay in insertion order with no duplicates, because addNewApp skips a key that is
     * already present; the last entry is the one snapped to.
     */
    public ArrayList<String> newAppKeys = new ArrayList<>();
    /**
     * Volatile, so the double-checked locking in getInstance cannot publish a partly constructed
     * instance.
     */
    public static volatile NewAppTracker sInstance;

    public static NewAppTracker getInstance() {
        if (sInstance == null) {
            synchronized (NewAppTracker.class) {
                if (sInstance == null) {
                    sInstance = new NewAppTracker();
                }
            }
        }
        return sInstance;
    }

    public void clear() {
        Logger.d(TAG, "clear");
        synchronized (newAppKeys) {
            newAppKeys.clear();
        }
    }

    /**
     * 判断应用是否在新应用列表中（包名为空时返回 true）。
     */
    public boolean isNewlyAdded(String packageName, UserHandleCompat user) {
        String key = buildKey(packageName, user);
        // An empty package name gives an empty key, and that case counts as newly added rather
        // than as unknown.
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        synchronized (newAppKeys) {
            return newAppKeys.contains(key);
        }
    }

    public boolean hasNewApps() {
        synchronized (newAppKeys) {
            boolean needMove = !newAppKeys.isEmpty();
            Logger.d(TAG, "needSnapToLastPage: " + needMove);
            return needMove;
        }
    }

    /**
     * 添加到新应用列表（当前用户）
     */
    public void markNewApp(String packageName) {
        addNewApp(packageName, null);
    }

    /**
     * 添加到新应用列表，抽屉添加应用风格下不记录
     */
    public void addNewApp(String packageName, UserHandleCompat user) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        // Keys are recorded only while the workspace is still loading; at any other time this call
        // has no effect. In the drawer add-app style nothing is recorded either.
        if (launcher.isWorkspaceLoading()) {
            if (LauncherEnvironmentManager.getInstance().isDrawerStyleAddAppDrawer()) {
                Logger.i(TAG, "isDrawerStyleAddAppDrawer");
                return;
            }
            String key = buildKey(packageName, user);
            if (TextUtils.isEmpty(key)) {
                return;
            }
            synchronized (newAppKeys) {
                if (newAppKeys.contains(key)) {
                    return;
                }
                newAppKeys.add(key);
                Logger.d(TAG, "putNewAddApp: " + key + ", " + newAppKeys);
            }
        }
    }

    public void removeNewApp(String packageName) {
        removeNewAppForUser(packageName, null);
    }

    /**
     * 从新应用列表中移除
     */
    public void removeNewAppForUser(String packageName, UserHandleCompat user) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // A null user means the current user, so removeNewApp(pkg) removes the same key that
        // markNewApp(pkg) added.
        if (user == null) {
            user = UserHandleCompat.getMyUser();
        }
        String key = buildKey(packageName, user);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (newAppKeys) {
            newAppKeys.remove(key);
            Logger.d(TAG, "removeNewAddApp: " + key + ", " + newAppKeys);
        }
    }

    /**
     * 滑动工作台跳转到新添加应用所在的界面，之后清理新添加应用信息列表 注：只支持单个新添加应用的情况，多个新添加应用定位到最后一个
     *
     * @return 新应用所在的 CellLayout，未跳转时为 null
     */
    public CellLayout snapToNewAppPage() {
        if (!hasNewApps()) {
            return null;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return null;
        }
        Logger.d(TAG, "hasBeenResumed:  " + launcher.getState());
        if (!launcher.isWorkspaceState2()) {
            clear();
            Logger.w(TAG, "is not workspace state, just clear list!!! ");
            return null;
        }
        final Workspace ws = launcher.getWorkspace();
        long lastId = findLastAddedItemId();
        // Returning here keeps the list, so a later call can still try the snap once the item is
        // in the cache.
        if (ws == null || lastId == -1) {
            return null;
        }
        CellLayout cellLayout = ws.getScreenWithId(lastId);
        if (cellLayout != null) {
            final int rank = cellLayout.getScreenRank();
            // The snap happens only when the target page differs from the current one. If the app
            // already sits on the current page, or the rank is -1, the list is cleared and null is
            // returned.
            if (rank != -1 && ws.getCurrentScreen() != null && (rank
                        != ws.getCurrentScreen().getScreenRank())) {
                Logger.d(TAG, "workspace move to page: " + rank + ", screenId： " + lastId
                        + ", currentRank: " + ws.getCurrentScreen().getScreenRank());
                // Posting defers the page change to the launcher's handler, so the list is cleared
                // and the layout returned before the snap has run.
                launcher.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ws.snapToPageImmediately(rank);
                    }
                });
                clear();
                return cellLayout;
            } else {
                clear();
                Logger.w(TAG, "cannot find the exact cell, just clear list!!! ");
                return null;
            }
        }
        return null;
    }

    /** 查找最后一个新增应用在工作台上的屏幕ID */
    public final long findLastAddedItemId() {
        String lastKey;
        synchronized (newAppKeys) {
            // hasNewApps takes the same monitor again; Java monitors are reentrant, so this does
            // not block.
            if (!hasNewApps()) {
                return -1;
            } else {
                lastKey = newAppKeys.get(newAppKeys.size() - 1);
            }
        }
        VersionedSparseArray<ItemInfo2> itemById = LauncherModel.getInstance(
                LauncherApplication.getInstance()).getItemCache();
        // Scans every cached item, keeping only those with the order index and types tested below.
        // It returns the screen id of the first item whose key equals the last recorded key, or -1
        // when none matches.
        for (int i = 0; i < itemById.size(); i++) {
            ItemInfo2 item = itemById.valueAt(i);
            if (item != null && item.getOrderIndex() == -100L
                    && (item.getType() == 30
                        || item.getType() == 32)
                    ) {
                String key = buildKey(item.getPackageName3(), item.getUserHandle());
                if (lastKey.equals(key)) {
                    return item.getScreenId();
                }
            }
        }
        return -1;
    }

    public final String buildKey(String pkg, UserHandleCompat user) {
        if (TextUtils.isEmpty(pkg)) {
            return "";
        }
        // Example: package a.b with a null user yields a.b@ followed by the current user's key,
        // which is the same key as passing that user explicitly.
        UserHandleCompat userHandle = user == null ? UserHandleCompat.getMyUser() : user;
        return pkg + "@" + UserUtils.getUserKey(userHandle.getUserHandle());
    }
}
