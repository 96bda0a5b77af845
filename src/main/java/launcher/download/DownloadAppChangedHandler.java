package launcher.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.AppEntryInfo;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;

import app.launcher.base.ResponsibilityChainManager;
import app.launcher.changed.AppChangedHandleQueue;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import download.DownloadEvent;
import icon.IconProcessUtil;
import log2.Logger;
import launcher.message.LauncherMessage;
import launcher.message.WidgetMessage;
import app.launcher.LauncherModel;
import app.theme.ThemeUtils;
import app.util3.LauncherSpecialConstants;
import app.workspace.FolderPresenter;
import app.workspace.HotseatPresenter;
import app.workspace.OriginFolderPresenter;
import app.workspace.OverFlowPresenter;
import workspace.WorkspacePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 应用下载状态监听消息对应的处理器，用于更新图标或添加下载图标
 */
public class DownloadAppChangedHandler implements AppChangedHandleQueue.ChangedHandler {

    private static final String TAG = "Launcher.DownloadAppChangedHandler";
    /**
     * 应用优先级
     */
    public int mPriority = 2;

    /**
     * 顶级视图运行的上下文
     */
    public Context mContext;

    /**
     * 构造函数
     *
     * @param context 顶级视图运行的上下文
     */
    public DownloadAppChangedHandler(Context context) {
        // The context is kept so the folder lookups can call LauncherModel.getInstance(mContext)
        // and so the icon-rebuild path can pass its Resources to a BitmapDrawable.
        mContext = context;
    }

    /**
     * getType reports the public mPriority field, which starts at 2. Reassigning that field
     * changes the value this handler reports to AppChangedHandleQueue.
     */
    @Override
    public int getType() {
        return mPriority;
    }

    @Override
    public void handle(AppChangedHandleQueue.ChangedRequest changedRequest) {
        // Every branch below goes through Launcher.getInstance() to reach views or its Handler, so
        // without an instance the request is dropped before any work.
        if (Launcher.getInstance() == null) {
            return;
        }
        // Drawer mode combined with add-app style 0 skips all download icon work. Any other
        // pairing, including drawer mode with a non-zero style, carries on.
        boolean isExplorable = LauncherEnvironmentManager.getInstance().isDrawerMode();
        int addAppStyle = LauncherEnvironmentManager.getInstance().getAddAppStyle();
        if (isExplorable && addAppStyle == 0) {
            Logger.d(TAG, "Current is drawer and STYLE_ADD_APP_DRAWER, do not update download icon.");
            return;
        }
        int type;
        // Only DownloadEvent requests are acted on. Any other ChangedRequest passes through this
        // method with no effect.
        if (changedRequest instanceof DownloadEvent) {
            DownloadEvent event = (DownloadEvent) changedRequest;
            AppInfo downloadMessage = event.getAppInfo();
            AppEntryInfo downloadInfo = event.getEntryInfo();
            // An event missing either the AppInfo or the AppEntryInfo is ignored, even a delete
            // (type 4), which only needs the AppInfo.
            if (downloadMessage == null || downloadInfo == null) {
                return;
            }
            type = event.getEventType();
            // The event type picks the action. 1 adds an icon, 2 rebuilds the icon image, 3, 5 and
            // 6 share the progress path, 4 removes the icon, and any other value is ignored. Since
            // only case 2 calls handleDownloadAppIconUpdate from this switch, it always receives 2
            // from here.
            switch (type) {
                //添加下载图标
                case 1:
                    Logger.d(TAG, "package create");
                    handleDownloadAppAdd(downloadMessage, downloadInfo);
                    break;
                //更新图标
                case 2:
                    Logger.d(TAG, "icon update");
                    handleDownloadAppIconUpdate(downloadMessage, downloadInfo, type);
                    break;
                // Start of install reuses the progress path, so only the title and progress state
                // are pushed to the icon.
                case 5:
                    Logger.d(TAG, "start install");
                    handleDownloadAppProgressUpdate(downloadMessage, downloadInfo);
                    break;
                //更新下载进度
                case 3:
                    Logger.d(TAG, "package update");
                    handleDownloadAppProgressUpdate(downloadMessage, downloadInfo);

                    break;
                // An install failure also goes through the progress path, where a change in flags
                // marks the state as changed for folder presenters.
                case 6:
                    Logger.d(TAG, "install fail.");
                    handleDownloadAppProgressUpdate(downloadMessage, downloadInfo);
                    break;
                case 4:
                    Logger.d(TAG, "package delete");
                    handleDownloadAppDelete(downloadMessage);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 添加下载图标到桌面
     *
     * @param downloadInfo AppInfo
     */
    public final void addDownloadIcon(AppInfo downloadInfo) {
        Logger.d(TAG, "add download icon to workspace");
        // The workspace presenter's onItemsLoaded takes a VersionedList, so the single AppInfo is
        // wrapped in a one-element list.
        final VersionedList<ItemInfo2> items = new VersionedList<ItemInfo2>();
        items.addIfVersion(downloadInfo, 0);
        // The list is built before this check, so with no Launcher instance it is simply
        // discarded.
        if (Launcher.getInstance() == null) {
            return;
        }
        final Workspace mWorkspace = Launcher.getInstance().getWorkspace();
        if (mWorkspace == null) {
            return;
        }
        final WorkspacePresenter presenter = (WorkspacePresenter) mWorkspace.getPresenter();
        if (presenter != null) {
            // Posting defers onItemsLoaded to the Launcher's Handler, so it runs after this method
            // has returned, on that handler's thread.
            Launcher.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    presenter.onItemsLoaded(items, false, true);
                }
            });
        }
    }

    /**
     * 删除下载图标
     * @param downloadInfo AppInfo
     */
    public final void deleteDownloadAppIcon(AppInfo downloadInfo) {
        // Every branch hands its presenter this same one-element list.
        final ArrayList<ItemInfo2> items = new ArrayList<>();
        items.add(downloadInfo);
        Logger.d(TAG, "deleteDownloadAppIcon downloadInfo.getContainer() = " + downloadInfo.getOrderIndex());
        // Routing is by order index. -101 goes to the hotseat, -100 to the workspace, 0 or above
        // to the folder whose item id equals the index, and -107 to the overflow icon. Any other
        // negative value removes nothing.
        if (downloadInfo.getOrderIndex() == -101L) {
            final Hotseat hotseat = Launcher.getInstance().getHotseat();
            if (hotseat == null) {
                return;
            }

            // The hotseat presenter is fetched now, and only the deleteIcons call is deferred to
            // the handler.
            final HotseatPresenter presenter = (HotseatPresenter) hotseat.getPresenter();
            if (presenter != null) {
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.deleteIcons(items, true);
                    }
                });
            }
        } else if (downloadInfo.getOrderIndex() == -100L) {
            final Workspace mWorkspace = Launcher.getInstance().getWorkspace();
            if (mWorkspace == null) {
                return;
            }

            final WorkspacePresenter presenter = (WorkspacePresenter) mWorkspace.getPresenter();
            if (presenter != null) {
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.removeItems(items, true, false, null);
                    }
                });
            }
        } else if (downloadInfo.getOrderIndex() >= 0) {
            // The model's folder map is scanned linearly, matching each folder's item id against
            // the order index. If no folder matches, the method ends without removing anything.
            final VersionedSparseArray<FolderInfo> allFolders = LauncherModel.getInstance(mContext).getFolderMap();
            // The mode is read once, before the scan, so both loops below use the same decision
            // for the whole call.
            boolean isOriginFolderMode = LauncherEnvironmentManager.getInstance().isOriginFolderMode();
            // In origin-folder mode the origin folder is used, otherwise the Folder; a null one is
            // skipped in either mode. Either way the loop stops
            // at the first folder whose id matches.
            if (isOriginFolderMode) {
                for (int i = 0; i < allFolders.size(); i++) {
                    FolderInfo mFolderInfo = allFolders.valueAt(i);

                    if (mFolderInfo.getItemId() == downloadInfo.getOrderIndex()) {
                        final OriginFolder originFolder = mFolderInfo.getOriginFolder();
                        if (originFolder != null) {
                            // Unlike the hotseat and workspace branches, getPresenter and the
                            // OriginFolderPresenter cast run inside the runnable, so the presenter
                            // is looked up when the handler runs it rather than now.
                            Launcher.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ((OriginFolderPresenter) originFolder.getPresenter()).deleteIcons(items, null);
                                }
                            });
                        }
                        return;
                    }
                }
            } else {
                for (int i = 0; i < allFolders.size(); i++) {
                    FolderInfo mFolderInfo = allFolders.valueAt(i);

                    if (mFolderInfo.getItemId() == downloadInfo.getOrderIndex()) {
                        final Folder folder = mFolderInfo.getFolder();
                        if (folder != null) {
                            // As in the origin-folder branch, the FolderPresenter is fetched
                            // inside the posted runnable, at run time.
                            Launcher.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ((FolderPresenter) folder.getPresenter()).deleteIcons(items, null, false);
                                }
                            });
                        }
                        return;
                    }
                }
            }
        } else if (downloadInfo.getOrderIndex() == -107L) {
            // The overflow container icon view is the target for index -107. Without it, there is
            // nothing to delete from.
            final OverFlowContainerIconView overFlowContainerIconView = Launcher.getInstance().getOverflowIcon();
            if (overFlowContainerIconView == null) {
                return;
            }

            final OverFlowPresenter presenter = (OverFlowPresenter) overFlowContainerIconView.getPresenter();
            if (presenter != null) {
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.deleteIcons(items, true, false);
                    }
                });
            }
        }
    }

    /**
     * 处理添加下载图标
     * @param downloadInfo AppInfo
     * @param downloadMessage AppEntryInfo
     */
    public final void handleDownloadAppAdd(final AppInfo downloadInfo, final AppEntryInfo downloadMessage) {
        Logger.d(TAG, "handleDownloadAppAdd downloadInfo = " + downloadInfo);
        // The log above runs before this check, so a null argument is still logged, as the string
        // "null".
        if (downloadInfo == null || downloadMessage == null) {
            Logger.d(TAG, "handleDownloadAppAdd return null, downloadInfo = null or downloadMessage = null.");
            return;
        }

        // Items whose component LauncherSpecialConstants.isSearchActivity recognises never get a
        // download icon.
        if (LauncherSpecialConstants.isSearchActivity(downloadInfo.getComponentName())) {
            Logger.d(TAG, "handleDownloadAppAdd return null, because is canceal app.");
            return;
        }

        // Unlike the update paths, which clone the attribute before editing it, this path edits
        // what getAttribute returns directly after the entry's extra data is merged.
        downloadInfo.mergeExtraInfo(downloadMessage);
        ItemAttribute mItemAttribute = downloadInfo.getAttribute();
        mItemAttribute.setTitle(downloadMessage.getTypeLabel());
        // With null Resources the drawable is built without the app's display metrics. The
        // icon-rebuild path passes mContext's Resources instead.
        BitmapDrawable mBitmapDrawable = new BitmapDrawable(null, downloadMessage.getIcon());
        // IconManager turns the entry's raw icon into the download drawable. The same drawable is
        // flattened to a bitmap, so the drawable and bitmap fields of the attribute show one
        // image.
        Drawable drawable = IconManager.getInstance().getDownloadDrawable(mBitmapDrawable, downloadInfo);
        mItemAttribute.setIconDrawable(drawable);
        mItemAttribute.setIconBitmap(IconProcessUtil.drawableToBitmap(drawable));

        // The folder lookup here uses getLocation().getContainer(), whereas removal and update
        // route on getOrderIndex().
        long container = downloadInfo.getLocation().getContainer();
        Logger.d(TAG, "handleDownloadAppAdd container = " + container);
        if (container >= 0) {
            // 找到下载图标所在的文件夹，向工作区发送消息后将其从列表中移除
            Iterator<FolderInfo> iterator = LauncherModel.getInstance(mContext).getFolderList().iterator();
            // Only the first folder whose item id equals the container is handled. It is sent to
            // the workspace as a one-element VersionedList in a WidgetMessage with code 21 through
            // the responsibility chain, then taken out of the model's folder list through the
            // iterator.
            while (iterator.hasNext()) {
                FolderInfo mFolderInfo = iterator.next();
                if (mFolderInfo.getItemId() == container) {
                    VersionedList<ItemInfo2> versionedList = new VersionedList<>();
                    versionedList.addIfVersion(mFolderInfo, 0);
                    WidgetMessage message = new WidgetMessage(21, LauncherMessage.Target.WORKSPACE);
                    message.setPayload(null, versionedList);
                    message.setCaller("handleDownloadAppAdd");
                    ResponsibilityChainManager.getInstance().sendRequest(message);
                    iterator.remove();
                    break;
                }
            }
        }

        // The icon is added whenever the checks above pass, whether or not a folder matched the
        // container.
        addDownloadIcon(downloadInfo);

    }

    /**
     * 处理删除下载图标
     * @param downloadInfo AppInfo
     */
    public final void handleDownloadAppDelete(AppInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        // Removal routes on the AppInfo's order index; see deleteDownloadAppIcon for which view
        // each index reaches.
        deleteDownloadAppIcon(downloadInfo);
    }

    /**
     * 处理下载更新Icon
     * @param downloadInfo AppInfo
     * @param downloadMessage AppEntryInfo
     * @param eventType int：事件类型，为 2 时重新生成图标
     */
    public final void handleDownloadAppIconUpdate(final AppInfo downloadInfo, final AppEntryInfo downloadMessage, final int eventType) {
        // The Launcher instance is checked here because the whole update is posted to its Handler
        // just below.
        if (downloadInfo == null || downloadMessage == null ||
                Launcher.getInstance() == null) {
            return;
        }
        Logger.d(TAG, "handleDownloadAppIconUpdate downloadInfo = " + downloadInfo.getType());
        // All the work, mergeExtraInfo included, happens inside the runnable, so the AppInfo is
        // changed only when the handler runs it, not when the event arrives.
        Launcher.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                downloadInfo.mergeExtraInfo(downloadMessage);
                // The edits below go onto this clone, which updateDownloadIcon then pairs with the
                // AppInfo as the key of its map.
                ItemAttribute mItemAttribute = downloadInfo.getAttribute().clone();
                if (eventType == 2) {
                    // For type 2 the drawable wraps the raw entry icon, while the bitmap is the
                    // themed workspace icon from IconManager. That themed bitmap is also written
                    // back into the entry through setIcon.
                    BitmapDrawable mCarveBitmapDrawable = new BitmapDrawable(mContext.getResources(), downloadMessage.getIcon());
                    Bitmap mCarveBitmap = IconManager.getInstance().getExploreDownloadWorkspaceIcon(mItemAttribute.getPackageName(),
                            mItemAttribute.getComponentName().getClassName(), ThemeUtils.getCurrentThemeStyle(),
                            mCarveBitmapDrawable, downloadInfo);
                    mItemAttribute.setIconDrawable(mCarveBitmapDrawable);
                    mItemAttribute.setIconBitmap(mCarveBitmap);
                    downloadMessage.setIcon(mCarveBitmap);
                }
                // The title is set from the type label whether or not the icon was rebuilt, and a
                // null label is passed through as it is.
                mItemAttribute.setTitle(downloadMessage.getTypeLabel());
                // This call already runs on the Launcher handler. For hotseat, workspace, folder
                // and overflow it posts again, so those presenter updates run on a later turn of
                // the handler.
                updateDownloadIcon(downloadInfo, mItemAttribute);
            }
        });
    }

    /**
     * 处理下载进度更新
     * @param downloadInfo AppInfo
     * @param downloadMessage AppEntryInfo
     */
    public final void handleDownloadAppProgressUpdate(final AppInfo downloadInfo, final AppEntryInfo downloadMessage) {
        Logger.d(TAG, "handleDownloadAppProgressUpdate downloadInfo = " + downloadInfo);
        if (downloadInfo == null || downloadMessage == null) {
            Logger.d(TAG, "handleDownloadAppProgressUpdate return.");
            return;
        }

        // 状态（flags）有变化，或 flags 为 4 时，视为状态已改变
        boolean hasStateChanged = downloadInfo.getExtraCount() != downloadMessage.getFlags();
        hasStateChanged = hasStateChanged || downloadMessage.getFlags() == 4;
        downloadInfo.mergeExtraInfo(downloadMessage);
        // The clone is what gets the new title and goes to the presenters, paired with the
        // AppInfo.
        ItemAttribute mItemAttribute = downloadInfo.getAttribute().clone();

        if (downloadMessage.getTypeLabel() != null) {
            // 有标题时更新标题
            mItemAttribute.setTitle(downloadMessage.getTypeLabel());
        }
        Logger.d(TAG, "handleDownloadAppProgressUpdate downloadInfo : " + downloadInfo.getExtraIndex());
        // Unlike the icon path, this method runs on the caller's thread, and only the presenter
        // calls inside updateDownloadProgress are posted.
        updateDownloadProgress(downloadInfo, mItemAttribute, hasStateChanged);
    }
    /**
     * 更新下载Icon，包括桌面、底栏、文件夹、溢出容器
     * @param downloadInfo AppInfo
     * @param itemAttribute ItemAttribute
     */
    public final void updateDownloadIcon(final AppInfo downloadInfo, ItemAttribute itemAttribute) {
        // Presenters receive a one-entry map from the new attribute to the item. It is built
        // before the Launcher check, so it is discarded when there is no instance.
        final HashMap<ItemAttribute, ItemInfo2> items = new HashMap<ItemAttribute, ItemInfo2>();
        items.put(itemAttribute, downloadInfo);

        if (Launcher.getInstance() == null) {
            return;
        }

        Logger.d(TAG, "updateDownloadIcon downloadInfo container : " + downloadInfo.getOrderIndex());

        // Routing matches deleteDownloadAppIcon (-101 hotseat, -100 workspace, 0 or above a
        // folder, -107 overflow). Here, though, any other negative index falls to the last branch.
        if (downloadInfo.getOrderIndex() == -101L) {
            final Hotseat hotseat = Launcher.getInstance().getHotseat();
            if (hotseat == null) {
                return;
            }

            final HotseatPresenter presenter = (HotseatPresenter) hotseat.getPresenter();
            if (presenter != null) {
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.updateHotseatIcons(items, false);
                    }
                });
            }

        } else if (downloadInfo.getOrderIndex() == -100L) {
            // The try covers only the lookup, the cast and the post. An exception thrown later
            // inside the posted runnable happens outside it.
            try {
                final Workspace mWorkspace = Launcher.getInstance().getWorkspace();
                if (mWorkspace == null) {
                    return;
                }

                final WorkspacePresenter presenter = (WorkspacePresenter) mWorkspace.getPresenter();
                if (presenter != null) {
                    Launcher.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            presenter.updateIconsInWorkspace(items, false);
                        }
                    });
                }
            } catch (Exception e) {
                Logger.e(TAG, "update downloadIcon exception!", e);
            }

        } else if (downloadInfo.getOrderIndex() >= 0) {
            final VersionedSparseArray<FolderInfo> allFolders = LauncherModel.getInstance(mContext).getFolderMap();
            // 更新文件夹里边的内容
            for (int i = 0; i < allFolders.size(); i++) {
                FolderInfo mFolderInfo = allFolders.valueAt(i);
                // The first folder whose item id equals the order index ends the method, even when
                // its Folder view is null. With no match, the loop finishes and nothing is
                // updated.
                if (mFolderInfo.getItemId() == downloadInfo.getOrderIndex()) {
                    final Folder folder = mFolderInfo.getFolder();
                    if (folder != null) {
                        Launcher.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ((FolderPresenter) folder.getPresenter()).updateIcons(items, false, false, false);
                            }
                        });
                    }
                    return;
                }
            }
        } else if (downloadInfo.getOrderIndex() == -107L) {
            // As with removal, the overflow container icon view is the target for index -107.
            final OverFlowContainerIconView overFlowContainerIconView = Launcher.getInstance().getOverflowIcon();
            if (overFlowContainerIconView == null) {
                return;
            }

            final OverFlowPresenter presenter = (OverFlowPresenter) overFlowContainerIconView.getPresenter();
            if (presenter != null) {
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.updateIcons(items, false);
                    }
                });
            }
        } else {
            // Any other negative index updates the item's own icon view synchronously, with no
            // post. When reached from handleDownloadAppIconUpdate, that is already on the Launcher
            // handler.
            Logger.d(TAG, "updateDownloadProgress: " + downloadInfo);
            // 其他容器：直接更新图标视图
            try {
                Logger.d(TAG, downloadInfo.getExtraTitle() + " updateIcon: " + downloadInfo.getAppIcon());
                if (downloadInfo.getAppIcon() != null) {
                    // The view receives the item together with the new attribute; without an icon
                    // view only the log line above appears.
                    downloadInfo.getAppIcon().onItemInfoChanged(downloadInfo, itemAttribute);
                }
            } catch (Exception e) {
                Logger.e(TAG, "error", e);
            }
        }

    }

    /**
     * 更新下载进度
     * @param downloadInfo AppInfo
     * @param itemAttribute ItemAttribute
     * @param changed boolean 下载状态是否变化
     */
    public final void updateDownloadProgress(final AppInfo downloadInfo, ItemAttribute itemAttribute, final boolean changed) {
        // The map pairs the edited attribute with the item, in the same shape updateDownloadIcon
        // uses.
        final HashMap<ItemAttribute, ItemInfo2> items = new HashMap<ItemAttribute, ItemInfo2>();
        items.put(itemAttribute, downloadInfo);

        if (Launcher.getInstance() == null) {
            return;
        }
        Logger.d(TAG, "updateDownloadProgress downloadInfo.getContainer() = " + downloadInfo.getOrderIndex());
        // The routing is the same as in updateDownloadIcon, but there is no direct-view fallback,
        // so other negative indexes update nothing. The changed flag reaches only the folder
        // presenters.
        if (downloadInfo.getOrderIndex() == -101L) {
            final Hotseat hotseat = Launcher.getInstance().getHotseat();
            if (hotseat == null) {
                return;
            }

            final HotseatPresenter presenter = (HotseatPresenter) hotseat.getPresenter();
            if (presenter != null) {
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.updateDownloadIconProgress(items);
                    }
                });
            }

        } else if (downloadInfo.getOrderIndex() == -100L) {
            final Workspace mWorkspace = Launcher.getInstance().getWorkspace();
            if (mWorkspace == null) {
                return;
            }

            final WorkspacePresenter presenter = (WorkspacePresenter) mWorkspace.getPresenter();
            if (presenter != null) {
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.updateDownloadProgress(items);
                    }
                });
            }
        } else if (downloadInfo.getOrderIndex() >= 0) {
            VersionedSparseArray<FolderInfo> allFolders = LauncherModel.getInstance(mContext).getFolderMap();
            for (int i = 0; i < allFolders.size(); i++) {
                FolderInfo mFolderInfo = allFolders.valueAt(i);
                if (mFolderInfo.getItemId() == downloadInfo.getOrderIndex()) {
                    // The mode is read per match, and the null checks on the view and its
                    // presenter happen inside the runnable. A missing folder view therefore only
                    // produces a log line when the handler runs.
                    if (LauncherEnvironmentManager.getInstance().isOriginFolderMode()) {
                        final OriginFolder originFolder = mFolderInfo.getOriginFolder();
                        Launcher.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (originFolder != null && originFolder.getPresenter() != null) {
                                    ((OriginFolderPresenter) originFolder.getPresenter()).updateDownloadProgress(items, changed);
                                } else {
                                    Logger.d(TAG, "updateDownloadProgress origin folder == null");
                                }
                            }
                        });
                    } else {
                        final Folder folder = mFolderInfo.getFolder();
                        Launcher.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (folder != null && folder.getPresenter() != null) {
                                    ((FolderPresenter) folder.getPresenter()).updateDownloadProgress(items, changed);
                                } else {
                                    Logger.d(TAG, "updateDownloadProgress folder == null");
                                }
                            }
                        });
                    }

                    // The method ends at the first matching folder. If none matches, the loop
                    // finishes and no update is posted.
                    return;
                }
            }
        } else if (downloadInfo.getOrderIndex() == -107L) {
            final OverFlowContainerIconView overFlowContainerIconView = Launcher.getInstance().getOverflowIcon();
            if (overFlowContainerIconView == null) {
                return;
            }

            final OverFlowPresenter presenter = (OverFlowPresenter) overFlowContainerIconView.getPresenter();
            // With no overflow presenter, nothing is posted and the progress change is not shown.
            if (presenter != null) {
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.updateDownloadProgress(items);
                    }
                });
            }
        }
    }
}
