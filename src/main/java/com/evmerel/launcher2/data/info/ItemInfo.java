/*
 * Holds one launcher item's state, keeping its position in an ItemViewLocationMessage and its
 * display and identity data in an ItemViewAttributeMessage, and saves changes through the
 * LauncherModel singleton. Changes are gated by a collection token, mUpdateCollectionHashCode,
 * which starts at 0. The token-checked setters and the message updates only take effect when the
 * caller's token matches, and upGradeToBaseData and removeGradeToBaseData move the item and both
 * messages between tokens. The update methods change memory first and write to the database only
 * when a message reports a change and the model still holds the item. Predicates classify the item
 * by numeric item type and decide deletability from uninstall lists, device policy and
 * device-admin status.
 */
package com.evmerel.launcher2.data.info;

import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.custom.PolicyStateChangeReceiver;
import app.launcher.LauncherModel;
import com.evmerel.launcher2.data.iconcache.IconManager;
import app.launcher.debug.DataItem;
import app.launcher.debug.CommonAttribute;
import app.workspace.table.AttributeTable;
import app.workspace.table.LocationTable2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import device.DeviceUtils;
import dispatch.ReportParam;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import app.workspace.IconPresenter;
import com.evmerel.launcher2.data.info.LauncherAppWidgetViewInfo;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import app.uninstall.UninstallSystemAppManager;
import com.evmerel.launcher2.util.DataSizeUtil;
import app.util3.LauncherSpecialConstants;
import compat.reflection.DevicePolicyManagerReflection;
import log2.Logger;
import sysutil.SystemServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ItemInfo implements Cloneable {
    private static final String TAG = "Launcher.ItemInfo";

    /**
     * 值为 {@value} 表示为初始值
     */
    public static final int NO_INIT = -1;

    /**
     * 值为 {@value}, 表示无效的ID.
     */
    public static final int NO_ID = -1;
    /**
     * 值为 {@value}, 表示在安全模式下禁用.
     *
     * @see #runtimeStatusFlags
     */
    public static final int FLAG_DISABLED_SAFEMODE = 1;
    public static final String EXTRA_PROFILE = "profile";

    /**
     * 未知类型
     */
    public static final int TYPE_FLAG_NONE = 0;
    /**
     * 可删除
     */
    public static final int TYPE_FLAG_REMOVE = 0x01;
    /**
     * 不可用
     */
    public static final int TYPE_FLAG_UNAVAILABLE = 0x02;

    /**
     * 拼多多包名
     */
    public static final String PDD_PACKAGE = "com.xunmeng.pinduoduo";

    /**
     * Widget type values compared against mWidgetType. Only the UI 1.0 and 2.0 values have
     * predicates here, and -1 equals WIDGET_TYPE_NONE, the field's initial value.
     */
    private static final int WIDGET_TYPE_NATIVE = 0;
    private static final int WIDGET_TYPE_NONE = -1;
    private static final int WIDGET_TYPE_ORIGIN = 3;
    private static final int WIDGET_TYPE_UI_1_0 = 1;
    private static final int WIDGET_TYPE_UI_2_0 = 2;

    /**
     * Presenter for the item's main view. getItemIcon reads the icon through it only when it is an
     * IconPresenter, and replacing it leaves the preview presenter untouched.
     */
    protected LauncherListener mItemInfoPresenter;
    /**
     * Separate presenter for a preview view. clearInfoPreViewPresenter drops it without affecting
     * the main presenter.
     */
    protected LauncherListener mItemPreviewInfoPresenter;
    private boolean isOpenGroup = false;
    /**
     * Starts at -1, equal to NO_INIT, so the first setId call succeeds and later ones are refused.
     * setIdForUndefine and setPaiFolderId overwrite it regardless of this rule.
     */
    private long mId = -1L;
    /**
     * Token of the collection the item currently belongs to, with 0 as the base state.
     * Token-checked setters compare their argument with it, and both messages are keyed by it
     * through addLocationToInfo and addAttributeToInfo.
     */
    private long mUpdateCollectionHashCode = 0L;
    private int mDeleteFlag = 0;
    protected boolean mPicked = false;
    private boolean mUpdateBadge = false;
    private boolean mUpdateDynamicIcon = false;
    private int mVersionCode = -1;
    /**
     * Initialised to WIDGET_TYPE_NONE. setWidgetType stores any int without a range check.
     */
    protected int mWidgetType = -1;
    protected String mHostAppTitle = null;
    protected int mAppUid = -1;
    /**
     * Bit set. isDisabledBySafeMode tests bit FLAG_DISABLED_SAFEMODE, and copyFrom carries the
     * whole value over.
     */
    public int runtimeStatusFlags = 0;
    /**
     * The constructors create both messages. copyFrom replaces them only when the source has them,
     * and the lazy getters rebuild them when they are null.
     */
    protected ItemViewLocationMessage mItemViewLocationMessage;
    protected ItemViewAttributeMessage mItemViewAttributeMessage;

    /**
     * Registers both messages under token 0 with addLocationToInfo(0, 0) and sets the attribute's
     * user to the current user. No id is known yet, so mId stays -1 until setId.
     */
    public ItemInfo() {
        this.mItemViewLocationMessage = new ItemViewLocationMessage();
        this.mItemViewLocationMessage.addLocationToInfo(mUpdateCollectionHashCode, 0);
        this.mItemViewAttributeMessage = new ItemViewAttributeMessage();
        this.mItemViewAttributeMessage.addAttributeToInfo(mUpdateCollectionHashCode, 0);
        this.mItemViewAttributeMessage.setUser(UserHandleCompat.getMyUser(), mUpdateCollectionHashCode);
    }

    /**
     * Stores the id directly in mId, so a later setId(long) is refused because mId is no longer
     * NO_INIT. Passing -1 here leaves setId usable.
     */
    public ItemInfo(long id) {
        this.mId = id;
        this.mItemViewLocationMessage = new ItemViewLocationMessage(id, mUpdateCollectionHashCode);
        this.mItemViewAttributeMessage = new ItemViewAttributeMessage(id, mUpdateCollectionHashCode);
        this.mItemViewAttributeMessage.setUser(UserHandleCompat.getMyUser(), mUpdateCollectionHashCode);
    }

    /**
     * When copyFrom runs, mUpdateCollectionHashCode and mId still hold their initial values 0 and
     * -1. The cloned messages are therefore keyed under token 0, and the copy needs setId to get
     * an id.
     */
    public ItemInfo(ItemInfo info) {
        copyFrom(info);
    }

    /**
     * Returns false without touching the model when context is null, otherwise the result of
     * LauncherModel.addItem. The data-size update runs first and only for items with an activity
     * component that are either item type 30 shown through an AllAppIcon, or item type 50.
     */
    public boolean addSelfToCollection(Context context) {
        if (context == null) {
            Logger.e(TAG, "info: " + getItemViewAttribute() + " add item but context  is null,so return.");
            return false;
        }
        if (null != getItemViewAttribute().getActivityViewComponent()) {
            // Item type 30 counts only when the icon is an AllAppIcon. getItemIcon returns null
            // when there is no IconPresenter, and the instanceof test is then false.
            boolean isInApp = (getItemIcon() instanceof AllAppIcon && getItemType() == 30);
            if (isInApp || getItemType() == 50) {
                DataSizeUtil.updateDataSize(getPackageName(), -1, -1, true);
            }
        }
        LauncherModel launcherDatabase = LauncherModel.getInstance(context);
        return launcherDatabase.addItem(this);
    }

    /**
     * Base implementation reports success and does nothing.
     */
    public boolean bindItem(Context context, boolean isGridMode) {
        return true;
    }

    public void clearInfoPreViewPresenter() {
        this.mItemPreviewInfoPresenter = null;
        Logger.d(TAG, "clearInfoPreViewPresenter: " + getTitle());
    }

    /**
     * Shallow Object.clone: the copy shares the same location message, attribute message and
     * presenters with the original, so a change made through either object shows in both. The
     * ItemInfo(ItemInfo) constructor clones both messages instead.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * A null source leaves this object unchanged. Only the two messages and runtimeStatusFlags are
     * taken; the messages are cloned and re-keyed from 0 to the current token. The id, presenters,
     * mPicked and the widget fields keep this object's own values.
     */
    private void copyFrom(ItemInfo info) {
        if (null == info) {
            return;
        }
        ItemViewLocationMessage itemViewLocation = info.getItemViewLocation();
        if (null != itemViewLocation) {
            this.mItemViewLocationMessage = itemViewLocation.clone();
            this.mItemViewLocationMessage.addLocationToInfo(mUpdateCollectionHashCode, 0);
        }
        ItemViewAttributeMessage itemViewAttribute = info.getItemViewAttribute();
        if (null != itemViewAttribute) {
            this.mItemViewAttributeMessage = itemViewAttribute.clone();
            this.mItemViewAttributeMessage.addAttributeToInfo(mUpdateCollectionHashCode, 0);
        }
        this.runtimeStatusFlags = info.runtimeStatusFlags;
    }

    /**
     * Removes the item only from attribute storage through LauncherModel.deleteFromAttribute.
     * Unlike deleteSelfFromCollection, it has no null-context check and leaves the icon cache
     * alone.
     */
    public void deleteSelfFromAttribute(Context context) {
        LauncherModel launcherDatabase = LauncherModel.getInstance(context);
        launcherDatabase.deleteFromAttribute(this);
    }

    /**
     * Runs the data-size update and the tools-folder setting reset first, then drops the icon
     * drawable from IconManager, and removes the item from the model last. Unlike
     * addSelfToCollection, the data-size update here covers only item type 30 with an AllAppIcon,
     * not item type 50.
     */
    public void deleteSelfFromCollection(Context context) {
        CharSequence title = getItemViewAttribute().getTitle();

        if (context == null) {
            Logger.e(TAG, "info " + title + " delete item but context  is null,so return.");
            return;
        }
        if ((null != getItemViewAttribute().getActivityViewComponent()) && getItemIcon() instanceof AllAppIcon
                && getItemType() == 30) {
            DataSizeUtil.updateDataSize(getPackageName(), -1, -1, true);
        }

        // A FolderInfo with id 0 resets the secure setting LauncherSpecialConstants.toolsFolderExistKey to
        // 0 when it is deleted.
        if ((((Object) this) instanceof FolderInfo) && getId() == 0) {
            Settings.Secure.putInt(LauncherApplication.getInstance().getContentResolver(), LauncherSpecialConstants.toolsFolderExistKey, 0);
        }
        IconManager.getInstance().removeIconDrawable(this);
        LauncherModel launcherDatabase = LauncherModel.getInstance(context);
        launcherDatabase.deleteFromCollection(this);
    }

    public int getActivateFlag() {
        return getItemViewAttribute().getActivateFlag();
    }

    public String getAppClassfication() {
        return getItemViewAttribute().getAppClassfication();
    }

    public int getAppIndicate() {
        return mItemViewAttributeMessage.getAppIndicate();
    }

    public int getAppUid() {
        return mAppUid;
    }

    public int getCellX() {
        return mItemViewLocationMessage.getCellX();
    }

    public int getCellY() {
        return mItemViewLocationMessage.getCellY();
    }

    public long getContainer() {
        return mItemViewLocationMessage.getContainer();
    }

    public int getDeleteFlag() {
        return mDeleteFlag;
    }

    public String getHostAppTitle() {
        return mHostAppTitle;
    }

    public Bitmap getIcon() {
        return getItemViewAttribute().getIconBitmap();
    }

    public long getId() {
        return mId;
    }

    public LauncherListener getInfoPreViewPresenter() {
        return mItemPreviewInfoPresenter;
    }

    public LauncherListener getInfoVewPresenter() {
        return mItemInfoPresenter;
    }

    public int getInstallType() {
        return getItemViewAttribute().getInstallType();
    }

    public Intent getIntent() {
        return mItemViewAttributeMessage.getIntent();
    }

    /**
     * Returns an icon only when the presenter is a IconPresenter. Any other presenter type,
     * and a null presenter, gives null.
     */
    public ItemIcon getItemIcon() {
        if (!(getInfoVewPresenter() instanceof IconPresenter)) {
            return null;
        }
        IconPresenter folderIconPresenter = (IconPresenter) getInfoVewPresenter();
        if (folderIconPresenter != null) {
            return folderIconPresenter.getItemIcon();
        }
        return null;
    }

    public int getItemType() {
        return getItemViewAttribute().getItemType();
    }

    /**
     * Rebuilds the message with the current id and token when the field is null, so this getter
     * never returns null. Direct delegates such as getTitle and getAppIndicate read the field
     * without this fallback.
     */
    public ItemViewAttributeMessage getItemViewAttribute() {
        if (mItemViewAttributeMessage == null) {
            mItemViewAttributeMessage = new ItemViewAttributeMessage(mId, mUpdateCollectionHashCode);
        }
        return mItemViewAttributeMessage;
    }

    /**
     * Same lazy rebuild as getItemViewAttribute, using the current id and token.
     */
    public ItemViewLocationMessage getItemViewLocation() {
        if (mItemViewLocationMessage == null) {
            mItemViewLocationMessage = new ItemViewLocationMessage(mId, mUpdateCollectionHashCode);
        }
        return mItemViewLocationMessage;
    }

    public int getMinSpanX() {
        return mItemViewLocationMessage.getMinSpanX();
    }

    public int getMinSpanY() {
        return mItemViewLocationMessage.getMinSpanY();
    }

    /**
     * Returns the empty string, not null, when the attribute has no component, so callers can call
     * equals on the result. isPelsaLia and the uninstall and policy checks all use this value.
     */
    public String getPackageName() {
        ComponentName componentName = getItemViewAttribute().getComponentName();
        if (componentName == null) {
            return "";
        }
        return componentName.getPackageName();
    }

    /**
     * Same rule as getItemIcon, applied to the preview presenter.
     */
    public ItemIcon getPreviewItemIcon() {
        if (!(getInfoPreViewPresenter() instanceof IconPresenter)) {
            return null;
        }
        IconPresenter folderIconPresenter = (IconPresenter) getInfoPreViewPresenter();
        if (folderIconPresenter != null) {
            return folderIconPresenter.getItemIcon();
        }
        return null;
    }

    public long getScreenId() {
        return mItemViewLocationMessage.getScreenId();
    }

    public int getSpanX() {
        return mItemViewLocationMessage.getSpanX();
    }

    public int getSpanY() {
        return mItemViewLocationMessage.getSpanY();
    }

    /**
     * 获取当前图标启动应用的component信息。优先从视图属性获取，为null时才从intent获取
     *
     * @return the component
     */
    public ComponentName getTargetComponent() {
        // If the attribute has no component and the intent is null too, the result is null.
        // isDeletableComponent then gets false from both equals calls.
        if (null != getItemViewAttribute() && null != getItemViewAttribute().getComponentName()) {
            return getItemViewAttribute().getComponentName();
        } else {
            return null == getIntent() ? null : getIntent().getComponent();
        }
    }

    public int getTempCellX() {
        return mItemViewLocationMessage.getTempCellX();
    }

    public int getTempCellY() {
        return mItemViewLocationMessage.getTempCellY();
    }

    public int getTempSpanX() {
        return mItemViewLocationMessage.getTempSpanX();
    }

    public int getTempSpanY() {
        return mItemViewLocationMessage.getTempSpanY();
    }

    public CharSequence getTitle() {
        return mItemViewAttributeMessage.getTitle();
    }

    public boolean getUpdateBadge() {
        return mUpdateBadge;
    }

    protected long getUpdateCollectionHashCode() {
        return mUpdateCollectionHashCode;
    }

    public boolean getUpdateDynamicIcon() {
        return mUpdateDynamicIcon;
    }

    public UserHandleCompat getUser() {
        return getItemViewAttribute() != null ? getItemViewAttribute().getUser() : null;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    /**
     * Item types 20, 21 and 50 count as widgets. isRemovableItem, isInFolderForIconMode and
     * isNotInIconFolderModeFolder build on this test.
     */
    public boolean isAllWidget() {
        return getItemType() == 20 || getItemType() == 21
                || getItemType() == 50;
    }

    /**
     * Item types 30, 31 and 32. Type 31 on its own is also isDuplicate, and type 32 on its own is
     * isDownloadType.
     */
    public boolean isApplication() {
        return getItemType() == 30 || getItemType() == 31
                || getItemType() == 32;
    }

    /**
     * 当前组件是否可删除
     *
     * @return true表示容可以删除
     */
    public boolean isDeletableComponent() {
        // Compares the target component with two fixed components from LauncherSpecialConstants.
        return LauncherSpecialConstants.MOOD_CUBE_MAIN.equals(getTargetComponent())
                || LauncherSpecialConstants.VIVO_CONSOLE.equals(getTargetComponent());
    }

    /**
     * Checks if the item is deletable.
     *
     * @return true if it can be deleted
     */
    public boolean isDeletableItem() {
        // The first decisive check wins, in this order: PelsaLia defers to the environment
        // setting; shortcut and download types are allowed; a custom policy with uninstall
        // disabled refuses; duplicates (type 31) are allowed; the PDD_PACKAGE app is allowed when
        // it passes the model and admin checks; packages on either uninstall list are refused;
        // type 36 is refused. After that, system and non-system apps take separate paths.
        if (isPelsaLia()) {
            return LauncherEnvironmentManager.getInstance().isPelsaLiaDeletable();
        }
        // Shortcuts and downloads return true before any policy check, so a policy that disables
        // uninstall does not block them.
        if (isShortcutType() || isDownloadType()) {
            return true;
        }
        if (PolicyStateChangeReceiver.hasCustomType()) {
            if (PolicyStateChangeReceiver.getInstance().isUninstallDisabled()) {
                Logger.d(TAG, "isCustomType and uninstallDisable  return  false");
                return false;
            }
        }
        // Duplicates are allowed even when their package is on an uninstall list, because this
        // check comes before the list lookup. isRemovableItem checks the lists first.
        if (isDuplicate()) {
            return true;
        }
        String pkgName = getPackageName();
        // Only the PDD_PACKAGE app can be accepted at this step. If it fails either check, it goes
        // on to the rules below, where a non-system app runs isAdminAndDeletable again.
        if (PDD_PACKAGE.equals(pkgName) && isPddDeletable() && isAdminAndDeletable(pkgName)) {
            return true;
        }

        final UninstallSystemAppManager uninstallListManager = UninstallSystemAppManager.getInstance();
        // Either list refuses the item. The analytics event, with both list results attached, is
        // reported only for non-system apps.
        if (uninstallListManager.isInDisableUninstallList(pkgName) || uninstallListManager.isInUninstallList(pkgName)) {
            Logger.d(TAG, "isInDisableUninstallListInServerLocal or isInDisableUninstallListInOEM" + " return false");
            if (!getItemViewAttribute().isSystemApp()) {
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).report("097|53|1|3443",
                        ReportParam.of("error_scene", "in_disable_uninstallList"),
                        ReportParam.of("error_msg", pkgName),
                        ReportParam.of("is_uninstall_list_server", String.valueOf(uninstallListManager.isInDisableUninstallList(pkgName))),
                        ReportParam.of("is_uninstall_list_oem", String.valueOf(uninstallListManager.isInUninstallList(pkgName)))
                );
            }
            return false;
        }
        if (getItemType() == 36) {
            return false;
        }
        boolean isDeleteableApp = false;
        // System apps return true when isUninstallableSysApp accepts the package. Otherwise the
        // second, separate uninstall-list check decides the result.
        if (getItemViewAttribute().isSystemApp()) {
            isDeleteableApp = uninstallListManager.isUninstallableSysApp(pkgName);
            if (isDeleteableApp) {
                return isDeleteableApp;
            }
            isDeleteableApp = uninstallListManager.isInVivoUninstallList(pkgName);
            Logger.d(TAG, "isVivoVgcUninstallApp. return " + isDeleteableApp);
            return isDeleteableApp;
        } else {
            // Non-system apps that isAdminAndDeletable reports as owners are refused. Without a
            // custom policy type the flag is set and control falls through to the final return
            // true. With one, the computed value is returned at once.
            if (!isAdminAndDeletable(pkgName)) {
                return false;
            }
            PolicyStateChangeReceiver policyStateChangeReceiver = PolicyStateChangeReceiver.getInstance();
            if (!PolicyStateChangeReceiver.hasCustomType()) {
                isDeleteableApp = true;
            } else {
                ComponentName componentName = getItemViewAttribute().getComponentName();
                // Refused if the policy is locked and the package is block-listed, or if the
                // component's package is a device-admin package. Example: locked, not block-listed
                // and not an admin gives !(true && false) && !false, which is true.
                isDeleteableApp = !(policyStateChangeReceiver.isPolicyLocked() && policyStateChangeReceiver.isInUninstallBlockList(pkgName)) && !(componentName != null && policyStateChangeReceiver.isDeviceAdminPackage(componentName.getPackageName()));
                Logger.d(TAG, "isVivoUninstallBListApp  return" + isDeleteableApp);
                return isDeleteableApp;
            }
        }

        return true;
    }

    public boolean isDisabled() {
        return false;
    }

    /**
     * Example: runtimeStatusFlags 3 has bit 1 set and returns true; a value of 2 returns false.
     */
    public boolean isDisabledBySafeMode() {
        return (runtimeStatusFlags & FLAG_DISABLED_SAFEMODE) != 0;
    }

    public boolean isDownloadType() {
        return getItemType() == 32;
    }

    public boolean isDuplicate() {
        return getItemType() == 31;
    }

    public boolean isHideAppInfo() {
        // Decided by the runtime class, so every HideAppInfo subclass also returns true.
        if (((Object) this) instanceof HideAppInfo) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 当前对象是否在指定的集合中
     *
     * @param updateCollectionHashCode 要进行判断的集合hashcode
     * @return 返回结果
     */
    public boolean isInCollection(long updateCollectionHashCode) {
        // Plain equality, so an item that was never upgraded has token 0 and isInCollection(0) is
        // true for it.
        boolean isInCollection = updateCollectionHashCode == mUpdateCollectionHashCode;
        return isInCollection;
    }

    public boolean isInFolderForIconMode() {
        // Type 10 returns false here and also false from isNotInIconFolderModeFolder, so the two
        // predicates are not exact complements. For every other type, exactly one of them is true.
        return !isAllWidget() && getItemType() != 36 && getItemType() != 10;
    }

    public boolean isPelsaLia() {
        return "com.vivo.pelsalia".equals(getPackageName());
    }

    public boolean isNotInIconFolderModeFolder() {
        return isAllWidget() || getItemType() == 36;
    }

    public boolean isOpenGroup() {
        return isOpenGroup;
    }

    public boolean isPicked() {
        return mPicked;
    }

    public boolean isRemovableItem() {
        // Shares the policy and list checks of isDeletableItem with a different order and scope.
        // Types 40, 41, 42 and 32 and widgets return true first. The uninstall lists are checked
        // before the duplicate test, and there is no PDD_PACKAGE case and no analytics report.
        // Types 62 and 64, which isShortcutType accepts, are not in the early list and go through
        // the policy checks.
        if (isPelsaLia()) {
            return LauncherEnvironmentManager.getInstance().isPelsaLiaDeletable();
        }
        if (getItemType() == 40 || getItemType() == 42
                || getItemType() == 32
                || getItemType() == 41
                || isAllWidget()) {
            return true;
        }
        if (PolicyStateChangeReceiver.hasCustomType()) {
            if (PolicyStateChangeReceiver.getInstance().isUninstallDisabled()) {
                return false;
            }
        }

        String pkgName = getPackageName();
        final UninstallSystemAppManager uninstallListManager = UninstallSystemAppManager.getInstance();
        if (uninstallListManager.isInDisableUninstallList(pkgName) || uninstallListManager.isInUninstallList(pkgName)) {
            return false;
        }
        if (isDuplicate()) {
            return true;
        }
        if (getItemType() == 36) {
            return false;
        }

        boolean isDeleteableApp = false;
        // System apps defer entirely to UninstallSystemAppManager.isUninstallable. There is no
        // admin-owner check in this method.
        if (getItemViewAttribute().isSystemApp()) {
            isDeleteableApp = UninstallSystemAppManager.getInstance().isUninstallableSysApp(getPackageName());
        } else {
            // Non-system apps without a custom policy type are removable. With one, the same
            // locked-and-block-listed and device-admin tests as in isDeletableItem decide.
            PolicyStateChangeReceiver policyStateChangeReceiver = PolicyStateChangeReceiver.getInstance();
            if (!PolicyStateChangeReceiver.hasCustomType()) {
                isDeleteableApp = true;
            } else {
                ComponentName componentName = getItemViewAttribute().getComponentName();
                isDeleteableApp = !(policyStateChangeReceiver.isPolicyLocked() && policyStateChangeReceiver.isInUninstallBlockList(pkgName)) && !(componentName != null && policyStateChangeReceiver.isDeviceAdminPackage(componentName.getPackageName()));
            }
        }
        return isDeleteableApp;
    }

    /**
     * Item types 40, 41, 42, 64 and 62. isDeletableItem lets all of them through before the policy
     * checks.
     */
    public boolean isShortcutType() {
        return (getItemType() == 40 || getItemType() == 41 ||
                getItemType() == 42 || getItemType() == 64
                || getItemType() == 62);
    }

    /**
     * Cached widget list. isShowAtomicWidget refreshes it only when the launcher, widget panel and
     * container view all exist; otherwise it reuses the last list, which starts empty.
     */
    List<WidgetInfo2> mAllWidgets = new ArrayList<WidgetInfo2>();

    /**
     * Returns true at the first widget with layout type 2 whose app package matches this item's
     * package. When that widget's app package is null, its provider packages are matched instead.
     * Null entries and other layout types are skipped, and with no match, or an empty list, the
     * result is false.
     */
    public boolean isShowAtomicWidget() {
        boolean isShowAtomicWidget = false;
        String pkgName = getPackageName();
        Logger.d(TAG, "pkgName: " + pkgName);
        if (Launcher.getInstance() != null) {
            if (Launcher.getInstance().getWidgetPanel() != null) {
                if (Launcher.getInstance().getWidgetPanel().getWidgetContainerView() != null) {
                    mAllWidgets = Launcher.getInstance().getWidgetPanel().getWidgetContainerView().getAllWidgets();
                }
            }
        }
        if (mAllWidgets == null || mAllWidgets.size() <= 0) {
            Logger.d(TAG, "get all widgets is null");
        } else {
            for (int i = 0; i < mAllWidgets.size(); i++) {
                WidgetInfo2 widgetInfo = mAllWidgets.get(i);
                if (widgetInfo == null) {
                    continue;
                }
                if (widgetInfo.getLayoutType() == 2) {
                    Logger.d(TAG, "widgetInfo AppPkg: " + widgetInfo.getPackageName2());
                    if (widgetInfo.getPackageName2() != null) {
                        if (pkgName.equals(widgetInfo.getPackageName2())) {
                            isShowAtomicWidget = true;
                            return isShowAtomicWidget;
                        }
                    } else {
                        // Without an app package, match against each widget provider's package
                        List<AppWidgetProviderInfo> appWidgetProviderInfoList = widgetInfo.getProviders();
                        // For a layout-type-2 widget with no app package, this loop needs
                        // getProviders to return a non-null list. Providers with a null
                        // ComponentName are skipped.
                        for (AppWidgetProviderInfo appWidgetProviderInfo : appWidgetProviderInfoList) {
                            if (appWidgetProviderInfo.provider != null) {
                                if (pkgName.equals(appWidgetProviderInfo.provider.getPackageName())) {
                                    isShowAtomicWidget = true;
                                    return isShowAtomicWidget;
                                }
                            }
                        }
                    }
                }
            }
        }
        return isShowAtomicWidget;
    }

    public boolean isWidgetUIVersion1() {
        return mWidgetType == WIDGET_TYPE_UI_1_0;
    }

    public boolean isWidgetUIVersion2() {
        return mWidgetType == WIDGET_TYPE_UI_2_0;
    }

    public void readFromCommonAttribute(CommonAttribute commonAttributeSource) {
        // A null source is ignored. Only the attribute message reads the common attribute; the
        // location is left as it is.
        if (null == commonAttributeSource) {
            return;
        }
        getItemViewAttribute().readFromCommonAttribute(commonAttributeSource);
    }

    /**
     * Read values from loading information .
     *
     * @param loadingInfo Loading information
     */
    public void readFromValues(DataItem loadingInfo) {
        // setId runs first, so the id is applied only if mId is still NO_INIT and the token is 0.
        // The location and attribute messages then read their own fields from the same DataItem.
        if (null == loadingInfo) {
            return;
        }
        setId(loadingInfo.getId());
        getItemViewLocation().readFromValues(loadingInfo);
        getItemViewAttribute().readFromValues(loadingInfo);
    }

    /**
     * Reverses upGradeToBaseData: only the current token may demote the item, and both messages
     * are re-keyed from it to 0. Example: with token 123, removeGradeToBaseData(456) returns false
     * and changes nothing, and removeGradeToBaseData(123) returns true and sets the token to 0.
     */
    public boolean removeGradeToBaseData(long updateCollectionHashCode) {
        if (mUpdateCollectionHashCode != updateCollectionHashCode) {
            return false;
        }

        mItemViewLocationMessage.addLocationToInfo(0, mUpdateCollectionHashCode);
        mItemViewAttributeMessage.addAttributeToInfo(0, mUpdateCollectionHashCode);
        mUpdateCollectionHashCode = 0;
        return true;
    }

    public void setActivateFlag(int flag) {
        getItemViewAttribute().setActivateFlag(flag);
    }

    public void setAppClassfication(String classfication) {
        getItemViewAttribute().setAppClassfication(classfication);
    }

    public void setAppUid(int appUid) {
        mAppUid = appUid;
    }

    public void setCellX(int x) {
        mItemViewLocationMessage.setCellX(x);
    }

    public void setCellY(int y) {
        mItemViewLocationMessage.setCellY(y);
    }

    public void setContainer(long container) {
        mItemViewLocationMessage.setContainer(container);
    }

    /**
     * The caller must pass the current token; otherwise only an error is logged. With a match, the
     * container becomes -999 and the screen and both cells become -1 under that token, and the
     * spans are left untouched.
     */
    public void setContainerUndefine(long updateCollectionHashCode, String caller) {
        if (updateCollectionHashCode != mUpdateCollectionHashCode) {
            Logger.e(TAG, " setId failed ,updateCollectionHashCode is error.");
            return;
        }
        Logger.d(TAG, "setContainerUndefine caller :" + caller);
        ItemViewLocationMessage itemViewLocation = getItemViewLocation();
        itemViewLocation.setContainer(-999L, mUpdateCollectionHashCode);
        itemViewLocation.setScreenId(-1, mUpdateCollectionHashCode);
        itemViewLocation.setCellX(-1, mUpdateCollectionHashCode);
        itemViewLocation.setCellY(-1, mUpdateCollectionHashCode);
    }

    /**
     * Passes token 0, so it takes effect only while the item is in the base state.
     */
    public void setContainerUndefine(String caller) {
        setContainerUndefine(0, caller);
    }

    public void setDeleteFlag(int mDeleteFlag) {
        this.mDeleteFlag = mDeleteFlag;
    }

    public void setHostAppTitle(String mHostAppTitle) {
        this.mHostAppTitle = mHostAppTitle;
    }

    /**
     * Passes token 0; the two-argument form holds the refusal rules.
     */
    public void setId(long id) {
        setId(id, 0);
    }

    /**
     * Two guards in order: a token mismatch logs an error, and an id that is already set (mId not
     * NO_INIT) is kept. Example: a new ItemInfo() with token 0 accepts setId(5, 0), then ignores
     * setId(7, 0), and the id stays 5. On success the id is pushed into both messages under the
     * current token.
     */
    public void setId(long id, long updateCollectionHashCode) {
        if (updateCollectionHashCode != mUpdateCollectionHashCode) {
            Logger.e(TAG, " setId failed ,updateCollectionHashCode is error.");
            return;
        }

        if (mId != NO_INIT) {
            Logger.d(TAG, "has already inited mId, do not do it again.");
            return;
        }
        this.mId = id;
        getItemViewLocation().setId(mId, mUpdateCollectionHashCode);
        getItemViewAttribute().setId(mId, mUpdateCollectionHashCode);
    }

    /**
     * Same token check as setId, but without the NO_INIT guard, so it can replace an existing id.
     */
    public void setIdForUndefine(long id, long updateCollectionHashCode) {
        if (updateCollectionHashCode != mUpdateCollectionHashCode) {
            Logger.e(TAG, " setId failed ,updateCollectionHashCode is error.");
            return;
        }
        this.mId = id;
        getItemViewLocation().setId(mId, mUpdateCollectionHashCode);
        getItemViewAttribute().setId(mId, mUpdateCollectionHashCode);
    }

    public void setInfoPreViewPresenter(LauncherListener presenter) {
        this.mItemPreviewInfoPresenter = presenter;
    }

    public void setInfoVewPresenter(LauncherListener presenter) {
        mItemInfoPresenter = presenter;
    }

    public void setInstallType(int installType) {
        getItemViewAttribute().setInstallType(installType);
    }

    public void setItemType(int type) {
        getItemViewAttribute().setItemType(type);
    }

    public void setMinSpanX(int minSpanX) {
        mItemViewLocationMessage.setMinSpanX(minSpanX);
    }

    public void setMinSpanY(int minSpanY) {
        mItemViewLocationMessage.setMinSpanY(minSpanY);
    }

    public void setOpenGroup(boolean openGroup) {
        isOpenGroup = openGroup;
    }

    /**
     * Replaces the id with no token or NO_INIT check and pushes it into both messages under
     * whatever token is current.
     */
    public void setPaiFolderId(long pkcs) {
        this.mId = pkcs;
        getItemViewLocation().setId(mId, mUpdateCollectionHashCode);
        getItemViewAttribute().setId(mId, mUpdateCollectionHashCode);
    }

    /**
     * Items whose container is -101, which the log labels hotseat, keep their picked state
     * unchanged.
     */
    public void setPicked(boolean isPicked, boolean isRemoveFromBoard) {
        long containerId = getContainer();
        if (containerId == -101L) {
            Logger.w(TAG, "set picked is hotseat, return.");
            return;
        }

        if (mPicked != isPicked) {
            mPicked = isPicked;
        }
    }

    public void setScreenId(long screenId) {
        mItemViewLocationMessage.setScreenId(screenId);
    }

    /**
     * Passes token 0 to the location message.
     */
    public void setSpan(int spanX, int spanY) {
        setSpan(spanX, spanY, 0);
    }

    public void setSpan(int spanX, int spanY, long updateCollectionHashCode) {
        mItemViewLocationMessage.setSpan(spanX, spanY, updateCollectionHashCode);
    }

    public void setSpanX(int spincx) {
        mItemViewLocationMessage.setSpanX(spincx);
    }

    public void setSpanX(int spincx, long updateCollectionHashCode) {
        mItemViewLocationMessage.setSpanX(spincx, updateCollectionHashCode);
    }

    public void setSpanY(int spincy) {
        mItemViewLocationMessage.setSpanY(spincy);
    }

    public void setSpanY(int spincy, long updateCollectionHashCode) {
        mItemViewLocationMessage.setSpanY(spincy, updateCollectionHashCode);
    }

    public void setTempCellX(int cellX) {
        mItemViewLocationMessage.setTempCellX(cellX);
    }

    public void setTempCellY(int cellY) {
        mItemViewLocationMessage.setTempCellY(cellY);
    }

    public void setUpdateBadge(boolean updateBadge) {
        mUpdateBadge = updateBadge;
    }

    public void setUpdateDynamicIcon(boolean updateDynamicIcon) {
        mUpdateDynamicIcon = updateDynamicIcon;
    }

    public void setVersionCode(int mVersionCode) {
        this.mVersionCode = mVersionCode;
    }

    public void setWidgetType(int widgetUIVersionType) {
        mWidgetType = widgetUIVersionType;
    }

    public boolean shouldUpdateInfoInAdvance() {
        // True for item types 10, 40, 41, 42 and 36. Both reads come from the same attribute
        // message; the first goes through the lazy getter.
        int itemType = getItemType();
        int attributeItemType = mItemViewAttributeMessage.getItemType();
        return attributeItemType == 10 || itemType == 40
                || itemType == 41 || itemType == 42
                || itemType == 36;
    }

    @Override
    public String toString() {
        // Example shape: id:5:screenId:3,<attribute>_<location> updateCollectionHashCode:0.
        return "id:" + mId + ":screenId:" + getScreenId() + "," +
                getItemViewAttribute().toString() + "_" + getItemViewLocation().toString()
                + " updateCollectionHashCode:" + mUpdateCollectionHashCode;
    }

    public void unbind() {
        return;
    }

    /**
     * Succeeds only when currentUpdateInfoHashCode equals the token held now. Both messages are
     * re-keyed from the old token to the new one before the field changes, since they receive the
     * old value as the second argument. Example: with token 0, upGradeToBaseData(123, 0) returns
     * true and the token becomes 123. After that, setId(long) and setContainerUndefine(String),
     * which pass 0, are refused until removeGradeToBaseData(123).
     */
    public boolean upGradeToBaseData(long updateCollectionHashCode, long currentUpdateInfoHashCode) {
        Logger.d(TAG, "itemInfo:" + getItemViewAttribute().toString() + " upGradeToBaseData,old:" + mUpdateCollectionHashCode
                + " new:" + updateCollectionHashCode + " currentUpdateInfoHashCode:" + currentUpdateInfoHashCode);
        if (mUpdateCollectionHashCode != currentUpdateInfoHashCode) {
            return false;
        }
        mItemViewLocationMessage.addLocationToInfo(updateCollectionHashCode, mUpdateCollectionHashCode);
        mItemViewAttributeMessage.addAttributeToInfo(updateCollectionHashCode, mUpdateCollectionHashCode);
        mUpdateCollectionHashCode = updateCollectionHashCode;
        return true;
    }

    /**
     * Applies the attribute, then the location, under the current token. It writes with
     * updateInCollection only when at least one of them reports a change and the model still holds
     * this item. A null context returns before anything is applied.
     */
    public void update(Context context, ItemViewLocationMessage newLocation, ItemViewAttributeMessage newAttribute) {
        CharSequence title = getItemViewAttribute().getTitle();

        if (context == null) {
            Logger.w(TAG, "info " + title + " update location and attribute but context  is null,so return.");
            return;
        }
        boolean isNeedUpdate = false;
        if (null != newAttribute) {
            isNeedUpdate = getItemViewAttribute().update(newAttribute, mUpdateCollectionHashCode);
        }
        if (null != newLocation) {
            // Uses the non-short-circuit | so the location update still runs after the attribute
            // has already reported a change.
            isNeedUpdate = isNeedUpdate | getItemViewLocation().update(newLocation, mUpdateCollectionHashCode);
        }

        // A logged value of -1 means no attribute was given.
        int notifyNum = newAttribute != null ? newAttribute.getNotificationNum() : -1;
        Logger.i(TAG, "update title:" + title + " notifyNum:" + notifyNum + " location:" + newLocation + " isNeedUpdate:" + isNeedUpdate);
        LauncherModel launcherDatabase = LauncherModel.getInstance(context);
        if (isNeedUpdate && launcherDatabase.isInCollection(this)) {
            launcherDatabase.updateInCollection(this);
        }
    }

    /**
     * Changes the attribute in memory only. Unlike updateAttribute, nothing is written to the
     * database, whatever the result.
     */
    public void updateAllAppAttribute(Context context, ItemViewAttributeMessage newAttribute) {
        CharSequence title = getItemViewAttribute().getTitle();
        if (context == null) {
            Logger.e(TAG, "info " + title + " update attribute but context  is null,so return.");
            return;
        }
        if (newAttribute == null) {
            Logger.e(TAG, "info " + title + " update attribute is null,so return.");
            return;
        }
        boolean isNeedUpdate = getItemViewAttribute().update(newAttribute, mUpdateCollectionHashCode);
        Logger.d(TAG, "updateAllAppAttribute isNeedUpdate = " + isNeedUpdate + ", mUpdateCollectionHashCode = " + mUpdateCollectionHashCode + ", title =" + title);
    }

    public void updateAppWidgetInCollection(Context context) {
        if (context == null) {
            return;
        }
        LauncherModel launcherDatabase = LauncherModel.getInstance(context);
        launcherDatabase.updateWidget(this);
    }

    /**
     * Saves with updateAttributeInDb, the attribute-only write, when the message changed and the
     * model holds the item.
     */
    public void updateAttribute(Context context, ItemViewAttributeMessage newAttribute) {
        CharSequence title = getItemViewAttribute().getTitle();
        if (context == null) {
            Logger.e(TAG, "info " + title + " update attribute but context  is null,so return.");
            return;
        }
        if (newAttribute == null) {
            Logger.e(TAG, "info " + title + " update attribute is null,so return.");
            return;
        }
        Logger.d(TAG, "updateAttribute newAttribute num = " + newAttribute.getNotificationNum() + ", title =" + title);
        boolean isNeedUpdate = getItemViewAttribute().update(newAttribute, mUpdateCollectionHashCode);
        LauncherModel launcherDatabase = LauncherModel.getInstance(context);
        if (isNeedUpdate && launcherDatabase.isInCollection(this)) {
            Logger.d(TAG, "update db and collection");
            launcherDatabase.updateAttributeInDb(this);
        }
    }

    /**
     * Calls updateAllApp on the attribute, which takes no token. On a change it calls
     * LauncherModel.updateAllApp without checking isInCollection.
     */
    public void updateItemFromAllApp(Context context, ItemViewAttributeMessage newAttribute) {
        CharSequence title = getItemViewAttribute().getTitle();

        if (context == null) {
            Logger.e(TAG, "info " + title + "updateItemFromAllApp but context  is null,so return.");
            return;
        }
        boolean isNeedUpdate = false;
        if (null != newAttribute) {
            isNeedUpdate = getItemViewAttribute().updateAllApp(newAttribute);
        }
        Logger.d(TAG, "updateItemFromAllApp isNeedUpdate : " + isNeedUpdate);
        if (isNeedUpdate) {
            LauncherModel launcherDatabase = LauncherModel.getInstance(context);
            launcherDatabase.updateAllApp(this);
        }
    }

    /**
     * Copies the given location and overrides only cell and span from viewInfo. The
     * container and screen come from itemViewLocationDe. The boolean result is discarded.
     */
    public void updateLocation(Context context, LauncherAppWidgetViewInfo viewInfo, ItemViewLocationMessage itemViewLocationDe) {
        // viewInfo and itemViewLocationDe must be non-null. A null context makes the inner call
        // return false without any change.
        ItemViewLocationMessage locationNew = itemViewLocationDe.clone();
        locationNew.setCellX(viewInfo.cellX);
        locationNew.setCellY(viewInfo.cellY);
        locationNew.setSpanX(viewInfo.spanX);
        locationNew.setSpanY(viewInfo.spanY);
        updateLocation(context, locationNew);
    }

    /**
     * Returns whether the location message changed even when the model does not hold the item and
     * nothing is written, so true does not mean the database was updated.
     */
    public boolean updateLocation(Context context, ItemViewLocationMessage newLocation) {
        CharSequence title = getItemViewAttribute().getTitle();
        Logger.d(TAG, "updateLocation title = " + title);
        if (context == null) {
            Logger.e(TAG, "info " + title + " update location but context  is null,so return.");
            return false;
        }
        if (newLocation == null) {
            Logger.e(TAG, "info " + title + " update location is null,so return.");
            return false;
        }
        boolean isNeedUpdate = getItemViewLocation().update(newLocation, mUpdateCollectionHashCode);
        LauncherModel launcherDatabase = LauncherModel.getInstance(context);
        Logger.d(TAG, "updateLocation: isNeedUpdate= " + isNeedUpdate + "; launcherModel.isInLauncherModelCollection(this)= " + launcherDatabase.isInCollection(this));
        if (isNeedUpdate && launcherDatabase.isInCollection(this)) {
            launcherDatabase.updateLocationInDb(this);
        }
        return isNeedUpdate;
    }

    public void writeIconToValues(ContentValues values) {

    }

    /**
     * Builds the full row with writeToValues, then drops every key that is not a column of the
     * attribute table. Keys are gathered first and removed in a second loop, so the key set is not
     * changed while it is being iterated. Example: keys _id, k1 and k2 against columns {k2} leave
     * only k2.
     */
    public void writeToAttributeValues(Context context, ContentValues values, AttributeTable attributes) {
        writeToValues(context, values);
        Set<String> valuesKey = values.keySet();
        Set<String> columns = attributes.getColumnNames();
        List<String> needRemovedFields = new ArrayList<>();
        for (String key : valuesKey) {
            if (!columns.contains(key)) {
                needRemovedFields.add(key);
            }
        }
        for (int i = 0; i < needRemovedFields.size(); i++) {
            values.remove(needRemovedFields.get(i));
        }
    }

    /**
     * Same filtering against the location table's columns, except that _id is always kept.
     * Example: keys _id, k1 and k2 against columns {k1} leave _id and k1.
     */
    public void writeToLocationValues(Context context, ContentValues values, LocationTable2 locations) {
        writeToValues(context, values);
        Set<String> valuesKey = values.keySet();
        Set<String> columns = locations.getColumnNames();
        List<String> needRemovedFields = new ArrayList<>();
        for (String key : valuesKey) {
            if (!columns.contains(key)
                    && !"_id".equals(key)) {
                needRemovedFields.add(key);
            }
        }
        for (int i = 0; i < needRemovedFields.size(); i++) {
            values.remove(needRemovedFields.get(i));
        }
    }

    /**
     * Write to values.
     *
     * @param context The context
     * @param values  The value
     */
    public void writeToValues(Context context, ContentValues values) {
        // Null values are ignored. _id is put first, then the location fields, then the attribute
        // fields. ContentValues.put replaces an existing key, so when both messages write the same
        // key, the attribute's value wins.
        if (null == values) {
            return;
        }
        values.put("_id", mId);
        getItemViewLocation().writeToValues(values);
        getItemViewAttribute().writeToValues(context, values);
    }

    /**
     * 以下机型不允许卸载拼多多
     */
    private boolean isPddDeletable() {
        // Returns false when the device model equals any of the five listed model strings, and
        // true otherwise. The && chain stops at the first match.
        return !"PD2019".equals(DeviceUtils.getModel()) &&
                !"PD1963".equals(DeviceUtils.getModel()) &&
                !"PD1965".equals(DeviceUtils.getModel()) &&
                !"PD1990".equals(DeviceUtils.getModel()) &&
                !"PD2002".equals(DeviceUtils.getModel());
    }

    /**
     * Returns false for admin apps that are profile or device owners.
     */
    private boolean isAdminAndDeletable(String pkgName) {
        // Returns false only when the reflection check marks the package as a device-admin
        // package, the DevicePolicyManager is available, and the package is a profile or device
        // owner. In that case an analytics event carries both owner results. A null manager gives
        // true. The admin check uses getPackageName() while the owner checks use pkgName; both
        // callers here pass getPackageName(), so the two agree.
        DevicePolicyManager dpm = SystemServices.getDevicePolicyManager();
        if (DevicePolicyManagerReflection.isDeviceAdminPackage(getPackageName()) && dpm != null &&
                (dpm.isProfileOwnerApp(pkgName) || dpm.isDeviceOwnerApp(pkgName))) {
            Logger.d(TAG, "isDeletableItem is active admin app. return false!");
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).report("097|53|1|3443",
                    ReportParam.of("error_scene", "is_admin_active_app"),
                    ReportParam.of("error_msg", pkgName),
                    ReportParam.of("is_profile_owner_app", String.valueOf(dpm.isProfileOwnerApp(pkgName))),
                    ReportParam.of("is_device_owner_app", String.valueOf(dpm.isDeviceOwnerApp(pkgName)))
            );
            return false;
        }
        return true;
    }
}
