/*
 * Holds the in-memory state of one launcher item: a location record (container, screen, cell,
 * span) and an attribute record (type, title, component, user, icon), plus the views bound to it,
 * and passes changes on to the shared LauncherModel. Every write to the location and attribute
 * carries the item's updateHashCode, a sequence token. Id and container changes are refused when
 * the caller's token differs, and resetHashCode and upgradeToBaseData move all three to a new
 * token together. The update methods first merge new values into the item, then ask the model to
 * record, persist or rebind it only when something changed and the item is in the model's
 * collection. fillValues and the two filter methods turn the item into ContentValues for the
 * attribute and location tables. The remaining predicates combine item type, device policy and
 * uninstall lists to decide whether the item can be moved, deleted or uninstalled.
 */
package com.evmerel.launcher2.data.info;

import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.text.TextUtils;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.custom.PolicyStateChangeReceiver;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import app.clone.CloneAppManager;
import app.launcher.debug.CommonAttribute;
import app.launcher.debug.DataItem;
import device.DeviceUtils;
import dispatch.ReportParam;
import app.grid.Region2;
import app.iconcache.IconCache;
import app.util3.ComponentUserKey;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import app.launcher.LauncherModel;
import log2.Logger;
import compat.reflection.DevicePolicyManagerReflection;
import sysutil.SystemServices;
import app.workspace.table.AttributeTable;
import app.workspace.table.LocationTable2;
import app.uninstall.UninstallSystemAppManager;
import widget2.WidgetsModel;
import app.workspace.IconPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 在桌面上显示的单个app的描述信息
 */
public class ItemInfo2 implements Cloneable {
    private static final String TAG = "Launcher.ItemInfo";

    public ItemLocation location;   //组件位置信息
    public ItemAttribute attribute; //组件属性信息

    /**
     * Only read through isReady(); nothing in this class sets it, so it stays false unless other
     * code writes the field.
     */
    public boolean mIsReady = false;

    /**
     * -1 means no id yet; initIdInternal only assigns while it is still -1, whereas setItemId and
     * overwriteId replace whatever is there.
     */
    public long itemId = -1;        //象征自己身份的识别码
    /**
     * Sequence token handed to the location's and attribute's checked setters; 0 is the value a
     * new item starts with and the one resetHashCode returns to. It is volatile, so a token
     * switched on one thread is seen by readers on other threads.
     */
    public volatile long updateHashCode = 0;//用于校验数据更新的hashcode
    /**
     * 1 marks a pending delete (see isPendingDelete); other values are only stored and returned.
     */
    public int state = 0;
    public boolean isPicked = false;        // 标识item是否被拾取
    /**
     * Set through setIconUpdatePending. While it is true, fillValues writes the cached icon bytes
     * even when icon saving is turned off, and then clears it.
     */
    public boolean mIconUpdatePending;

    public boolean isSelected;                          //选中标记
    public LauncherListener previewView;          //用于显示此info的预览View
    public LauncherListener iconView;             //用于显示此info的图标及标签
    /**
     * Replaced wholesale by isShowAtomicWidget each time the launcher's widget container is
     * reachable; otherwise the last list read is reused.
     */
    public List<WidgetInfo2> widgetInfos = new ArrayList<>();

    public boolean fromDefault = false;

    public int appPosition = -1;

    public int originalIndex = -1;

    public String customTitle = null;
    public int screenIndex = -1;

    public boolean newlyAdded = false;

    /**
     * Separate from the attribute's title, which getTitle and updateTitle use; only setLabel and
     * getLabel touch this field.
     */
    public String label = null;

    public int flags = 0; //标识位，第0位表示隐藏

    /**
     * Builds a fresh location and attribute at token 0 and gives the attribute the current
     * process's user, so a new item belongs to the running user until told otherwise. itemId stays
     * -1, so a later initId can still assign it.
     */
    public ItemInfo2() {
        location = new ItemLocation();
        location.updateSequence(updateHashCode, 0);
        attribute = new ItemAttribute();
        attribute.replaceUpdateHashCode(updateHashCode, 0);
        attribute.setUser(UserHandleCompat.getMyUser(), updateHashCode);
    }

    public boolean isReady() {
        return mIsReady;
    }

    public long getItemId() {
        return this.itemId;
    }

    /**
     * Unconditional: the id is always stored here, and the current token is passed on so the
     * location and attribute take the same id.
     */
    public void setItemId(long itemId) {
        this.itemId = itemId;
        getLocation().setItemIdIfSequence(this.itemId, updateHashCode);
        getAttribute().setId(this.itemId, updateHashCode);
    }

    /**
     * Updates the item id for this item.
     */
    public void overwriteId(long id, long updateHashCode) {
        // The caller must hold the current token; with a stale token all three ids stay unchanged.
        // Unlike initIdInternal, a matching call replaces an id that is already set.
        if (updateHashCode != this.updateHashCode) {
            Logger.warn(TAG, " setId failed ,updateCollectionHashCode is error.");
            return;
        }
        this.itemId = id;
        getLocation().setItemIdIfSequence(this.itemId, this.updateHashCode);
        getAttribute().setId(this.itemId, this.updateHashCode);
    }

    /**
     * Passes token 0, so it only takes effect while the item has not been moved to another token.
     * Example: a new item (token 0, id -1) has id 7 after initId(7); a second initId(9) is logged
     * and ignored, leaving 7.
     */
    public void initId(long id) {
        initIdInternal(id, 0);
    }

    public void initIdInternal(long id, long updateHashCode) {
        if (updateHashCode != this.updateHashCode) {
            Logger.warn(TAG, " setId failed ,updateCollectionHashCode is error.");
            return;
        }
        // Ids are assigned once; after the first successful call, later ones are ignored even when
        // they carry the right token.
        if (this.itemId != -1) {
            Logger.debug(TAG, "has already inited mId, do not do it again.");
            return;
        }
        this.itemId = id;
        getLocation().setItemIdIfSequence(this.itemId, this.updateHashCode);
        getAttribute().setId(this.itemId, this.updateHashCode);
    }

    public void setIconUpdatePending(boolean pending) {
        mIconUpdatePending = pending;
    }

    public boolean needsIconRefresh() {
        return mIconUpdatePending;
    }

    /**
     * Returns the icon bitmap of this item
     */
    public Bitmap getIcon() {
        return getAttribute().getIconBitmap();
    }

    /**
     * Returns the icon bitmap of this item (the same bitmap as getIcon()).
     */
    public Bitmap getBitmap2() {
        return getIcon();
    }

    /**
     * Returns the activate-flag state of this item: 0 none, 1 or 2 when the activation flag is set.
     */
    public int getAttributeCount() {
        return getActivateFlag();
    }

    public int getType() {
        return getAttribute().getItemType();
    }

    public void setItemType(int type) {
        getAttribute().setItemType(type);
    }

    public int getActivateFlag() {
        return getAttribute().getActivateFlag();
    }

    public void setActivateFlag(int flag) {
        getAttribute().setActivateFlag(flag);
    }

    public int getInstallType() {
        return getAttribute().getInstallType();
    }

    /**
     * Prefers the component stored on the attribute and falls back to the component of the
     * attribute's intent; the result is null when neither is set.
     */
    public ComponentName getComponentName() {
        if (getAttribute() != null && getAttribute().getComponentName() != null) {
            return getAttribute().getComponentName();
        } else {
            return getIntent() == null ? null : getIntent().getComponent();
        }
    }

    /**
     * Returns whether this item is picked.
     */
    public boolean isPicked() {
        return isPicked;
    }

    /**
     * Sets the picked state for this item
     */
    public void setPicked(boolean picked, boolean delay) {
        // Container -101 is the hotseat, per the log line; items there keep their picked state
        // whatever is requested.
        if (getContainer() == -101L) {
            Logger.info(TAG, "set picked is hotseat, return.");
            return;
        }
        if (isPicked != picked) {
            this.isPicked = picked;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object's shallow copy, so the clone shares this item's location, attribute, views and
        // widget list by reference; copyFrom and the copying constructor instead take each record
        // from its own clone().
        return super.clone();
    }

    /**
     * A null source is a no-op. Location and attribute are taken from the source's clone() and
     * re-keyed to this item's token, with 0 passed as the expected old token, and flags are
     * copied; the id, token, views and all other fields are left as they are.
     */
    public final void copyFrom(ItemInfo2 source) {
        if (source == null) {
            return;
        }
        ItemLocation orgLocation = source.getLocation();
        if (orgLocation != null) {
            location = orgLocation.clone();
            location.updateSequence(this.updateHashCode, 0);
        }
        ItemAttribute orgAttribute = source.getAttribute();
        if (orgAttribute != null) {
            attribute = orgAttribute.clone();
            attribute.replaceUpdateHashCode(this.updateHashCode, 0);
        }
        flags = source.flags;
    }

    /**
     * Does not run the no-argument constructor, so with a null source, or a source lacking
     * location or attribute, those fields stay null until getLocation or getAttribute create them;
     * itemId stays -1 and the token stays 0.
     */
    public ItemInfo2(ItemInfo2 source) {
        copyFrom(source);
    }

    /**
     * A null context returns before anything is merged.
     */
    public void updateLocationAndAttribute(Context context, ItemLocation newLocation, ItemAttribute newAttribute) {
        CharSequence title = getAttribute().getTitle();
        if (context == null) {
            Logger.warnTagged(TAG, LauncherSpecialConstants.badgeNumBusiness,
                    "info " + title + " update location and attribute but context  is null,so return.");
            return;
        }
        // 是否需要更新
        boolean ret = false;
        // The attribute is merged before the location. The |= still runs the location merge when
        // the attribute already reported a change, and a change in either one triggers the rebind.
        if (newAttribute != null) {
            ret = getAttribute().updateFrom(newAttribute, updateHashCode);
        }
        if (newLocation != null) {
            ret |= getLocation().updateFrom(newLocation, updateHashCode);
        }
        // 通知数量
        int notifyNum = -1;
        // The notification count is read only for the log line.
        if (newAttribute != null) {
            notifyNum = newAttribute.getNotificationNum();
        }
        Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness,
                "update title:" + title + " notifyNum:" + notifyNum + " location:" + newLocation + " isNeedUpdate:" + ret);
        LauncherModel launcherModel = LauncherModel.getInstance(context);
        // Items that are not in the model's collection are updated in memory only and are not
        // rebound.
        if (ret && launcherModel.isInCollection(this)) {
            launcherModel.bindItemForFlag(this, false);
        }
    }

    /**
     * 增加到Adapter
     */
    public boolean addItem(Context context) {
        if (context == null) {
            Logger.warn(TAG, "info: "
                    + getAttribute() + " add item but context  is null,so return.");
            return false;
        }
        // By operator precedence the condition reads (AllAppIcon view and type 30) or type 50, so
        // a type-50 item with a last component updates the activity-view prefs whatever view it
        // has.
        if (getAttribute().getLastComponent() != null) {
            if (getItemIcon() instanceof AllAppIcon && getType() == 30 || getType() == 50) {
                LauncherUtilities.updateActivityViewPrefs(getPackageName(), -1, -1, true);
            }
        }
        // The model decides the result; the only false this method produces itself is for a null
        // context.
        return LauncherModel.getInstance(context).addItemToCollection(this);
    }

    /**
     * Same merge as updateLocationInModel, but a change to an in-collection item is only recorded
     * with the model through recordUpdate rather than passed to updateItemAndRefresh, and nothing
     * is returned.
     */
    public void updateLocationInMemory(Context context, ItemLocation newLocation) {
        CharSequence title = this.getAttribute().getTitle();
        Logger.debug(TAG, "updateLocationButNotDatabase title:" + title + ",location:" + newLocation);
        if (context == null) {
            Logger.warn(TAG, "info " + title + " update location but context  is null,so return.");
        } else if (newLocation == null) {
            Logger.warn(TAG, "info " + title + " update location is null,so return.");
        } else {
            boolean needUpdate = this.getLocation().updateFrom(newLocation, this.updateHashCode);
            LauncherModel launcherModel = LauncherModel.getInstance(context);
            Logger.debug(TAG, "updateLocation: isNeedUpdate= " + needUpdate + "; launcherModel.isInLauncherModelCollection(this)= " + launcherModel.isInCollection(this));
            if (needUpdate && launcherModel.isInCollection(this)) {
                launcherModel.recordUpdate(this);
            }
        }
    }

    /**
     * Returns whether the merge changed the location, even when the item is not in the collection
     * and so no refresh follows; a null context or location returns false without merging.
     */
    public boolean updateLocationInModel(Context context, ItemLocation newLocation) {
        CharSequence title = this.getAttribute().getTitle();
        Logger.debug(TAG, "updateLocation title:" + title + ",location:" + newLocation);
        if (context == null) {
            Logger.warn(TAG, "info " + title + " update location but context  is null,so return.");
            return false;
        } else if (newLocation == null) {
            Logger.warn(TAG, "info " + title + " update location is null,so return.");
            return false;
        } else {
            boolean needUpdate = this.getLocation().updateFrom(newLocation, this.updateHashCode);
            LauncherModel launcherModel = LauncherModel.getInstance(context);
            Logger.debug(TAG, "updateLocation: isNeedUpdate= " + needUpdate + "; launcherModel.isInLauncherModelCollection(this)= " + launcherModel.isInCollection(this));
            if (needUpdate && launcherModel.isInCollection(this)) {
                launcherModel.updateItemAndRefresh(this);
            }
            return needUpdate;
        }
    }

    public void updateTitle() {
        // Folders keep their title; only other items are relabelled from the package manager.
        if (this instanceof FolderInfo) {
            return;
        }

        // Starts from the current title, so if the lookup throws (for example for an unknown
        // component), the existing title is what gets written back below.
        CharSequence title = getTitle();
        ComponentName componentName = attribute.getComponentName();
        try {
            TraceHelper.instance.beginTraceWithResult("updateTitle");
            PackageManager packageManager = SystemServices.getPackageManager();
            // The direct-boot-aware and direct-boot-unaware flags together let the activity be
            // found whether or not the user is unlocked.
            android.content.pm.ActivityInfo activityInfo = packageManager.getActivityInfo(componentName,
                    PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE
                            | PackageManager.GET_INTENT_FILTERS);
            CharSequence label = activityInfo.loadLabel(packageManager);
            Logger.debugRateLimited(TAG, "updateTitle mComponentName:" + componentName + ",mTitle:" + label + ",readFrom:"
                    + "fwk_loadLabel");
            // The trace is ended here on success and in the catch block on failure.
            TraceHelper.instance.endTraceInstance();
            // An empty label falls back to the package name, or to an empty string when there is
            // no component.
            if (TextUtils.isEmpty(label)) {
                String mPkgName = "";
                if (componentName != null) {
                    mPkgName = componentName.getPackageName();
                }
                label = mPkgName;
                Logger.error(TAG, " title is empty!!!!!");
            }
            // Type 31 (the app-group type, see isAppGroup) has its label passed through the clone
            // manager.
            if (getType() == 31) {
                label = CloneAppManager.getInstance().getCloneTitle(label);
            }
            // For packages matched by isStkPackage, the name from getStkAppName wins when it is
            // non-empty; otherwise the loaded label is used.
            if (componentName != null && LauncherSpecialConstants.isStkPackage(componentName.getPackageName())) {
                CharSequence stkTitle = LauncherUtilities.getStkAppName(LauncherApplication.getInstance(), componentName.getClassName());
                if (!TextUtils.isEmpty(stkTitle)) {
                    title = stkTitle;
                } else {
                    title = label;
                }
            } else {
                title = label;
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "NameNotFoundException mComponentName " + componentName, e);
            TraceHelper.instance.endTraceInstance();
        }

        // The key and the title are set from the same value, and setTitle is given the current
        // token.
        attribute.setKey(title.toString());
        attribute.setTitle(title, this.getUpdateHashCode());
    }

    public void deleteItem(Context context) {
        CharSequence title = this.getAttribute().getTitle();
        if (context == null) {
            Logger.warn(TAG, "info " + title + " delete item but context  is null,so return.");
        } else {
            // Only a type-30 item with an AllAppIcon view updates the activity-view prefs here;
            // unlike addItem, type 50 is not included.
            if (this.getAttribute().getLastComponent() != null) {
                if (this.getItemIcon() instanceof AllAppIcon && this.getType() == 30) {
                    LauncherUtilities.updateActivityViewPrefs(this.getPackageName(), -1, -1, true);
                }
            }

            if (this instanceof FolderInfo) {
                // Removing the folder whose id is 0 writes 0 to the secure setting stored under
                // toolsFolderExistKey.
                if (this.getItemId() == 0L) {
                    Settings.Secure.putInt(LauncherApplication.getInstance().getContentResolver(), LauncherSpecialConstants.toolsFolderExistKey, 0);
                }
            }

            // The cached icon drawable is dropped before the model deletes the item.
            IconManager.getInstance().removeIconDrawable(this);
            LauncherModel.getInstance(context).deleteItemFromCollection(this);
        }
    }

    /**
     * Goes straight to the model, without the context check, pref update and icon cleanup that
     * deleteItem performs.
     */
    public void removeItem(Context context) {
        LauncherModel.getInstance(context).removeItem(this);
    }

    /**
     * Works on a clone of baseLocation: the region's start becomes the cell, and its endX and endY
     * are stored as spanX and spanY as they stand. Example: start (1, 2) and end (2, 1) give cell
     * (1, 2) with span 2 by 1. The result then goes through updateLocationInModel.
     */
    public void updateFromSpan(Context context, Region2 region, ItemLocation baseLocation) {
        ItemLocation newLocation = baseLocation.clone();
        newLocation.setCellX(region.startX);
        newLocation.setCellY(region.startY);
        newLocation.setSpanX(region.endX);
        newLocation.setSpanY(region.endY);
        this.updateLocationInModel(context, newLocation);
    }

    /**
     * Merges under the current token; if that changes an item in the model's collection, the model
     * updates and binds it. Nothing is returned.
     */
    public void updateAttributeInModel(Context context, ItemAttribute newAttribute) {
        CharSequence title = this.getAttribute().getTitle();
        if (context == null) {
            Logger.warn(TAG, "info " + title + " update attribute but context  is null,so return.");
        } else if (newAttribute == null) {
            Logger.warn(TAG, "info " + title + " update attribute is null,so return.");
        } else {
            Logger.debug(TAG, "updateAttribute newAttribute num = " + newAttribute.getNotificationNum() + ", title =" + title);
            boolean needUpdate = this.getAttribute().updateFrom(newAttribute, this.updateHashCode);
            LauncherModel launcherModel = LauncherModel.getInstance(context);
            if (needUpdate && launcherModel.isInCollection(this)) {
                Logger.debug(TAG, "update db and collection");
                launcherModel.updateItemAndBind(this);
            }
        }
    }

    /**
     * Merges the attribute in memory only; unlike updateAttributeInModel, no model call follows,
     * whatever the merge reports.
     */
    public void updateAllAppAttribute(Context context, ItemAttribute newAttribute) {
        CharSequence title = this.getAttribute().getTitle();
        if (context == null) {
            Logger.warn(TAG, "info " + title + " update attribute but context  is null,so return.");
        } else if (newAttribute == null) {
            Logger.warn(TAG, "info " + title + " update attribute is null,so return.");
        } else {
            boolean needUpdate = this.getAttribute().updateFrom(newAttribute, this.updateHashCode);
            Logger.debug(TAG, "updateAllAppAttribute isNeedUpdate = " + needUpdate + ", mUpdateCollectionHashCode = " + this.updateHashCode + ", title =" + title);
        }
    }

    /**
     * Created on demand with the current id and token when the copying constructor left the field
     * null. getContainer, getScreenId and the cell getters read the field directly and do not go
     * through this method.
     */
    public ItemLocation getLocation() {
        if (location == null) {
            location = new ItemLocation(itemId, updateHashCode);
        }
        return location;
    }

    /**
     * Same on-demand creation for the attribute; getTitle, getIntent and getAppIndicate read the
     * field directly.
     */
    public ItemAttribute getAttribute() {
        if (attribute == null) {
            attribute = new ItemAttribute(itemId, updateHashCode);
        }
        return attribute;
    }

    /**
     * Uses updateFromSimple, which takes no token, and asks the model to rebind only when that
     * merge reports a change.
     */
    public void updateFromAllApp(Context context, ItemAttribute newAttribute) {
        CharSequence title = this.getAttribute().getTitle();
        if (context == null) {
            Logger.warn(TAG, "info " + title + "updateItemFromAllApp but context  is null,so return.");
        } else {
            boolean needUpdate = false;
            if (newAttribute != null) {
                needUpdate = this.getAttribute().updateFromSimple(newAttribute);
            }

            Logger.debug(TAG, "updateItemFromAllApp isNeedUpdate : " + needUpdate);
            if (needUpdate) {
                LauncherModel launcherModel = LauncherModel.getInstance(context);
                launcherModel.rebindItem(this);
            }
        }
    }

    /**
     * Empty at this level; subclasses can override it.
     */
    public void onRecycle() {

    }

    /**
     * Returns the item to token 0. The caller must pass the current token; location and attribute
     * are moved first, each given the old token to check against, and then the field changes.
     * Example: at token 42, resetHashCode(42) moves all three to 0 and returns true, while
     * resetHashCode(5) changes nothing and returns false.
     */
    public boolean resetHashCode(long hashCode) {
        if (this.updateHashCode != hashCode) {
            return false;
        } else {
            this.location.updateSequence(0L, this.updateHashCode);
            this.attribute.replaceUpdateHashCode(0L, this.updateHashCode);
            this.updateHashCode = 0L;
            return true;
        }
    }

    /**
     * The same swap, to any new token: currentHashCode must equal the item's token. Example: at
     * token 0, upgradeToBaseData(17, 0) moves location, attribute and field to 17; a later initId
     * then fails, because it passes 0.
     */
    public boolean upgradeToBaseData(long newHashCode, long currentHashCode) {
        Logger.debug(TAG, "itemInfo:" + getAttribute().toString() + " upGradeToBaseData,old:" + this.updateHashCode + " new:" + newHashCode + " currentUpdateInfoHashCode:" + currentHashCode);
        if (this.updateHashCode != currentHashCode) {
            return false;
        } else {
            this.location.updateSequence(newHashCode, this.updateHashCode);
            this.attribute.replaceUpdateHashCode(newHashCode, this.updateHashCode);
            this.updateHashCode = newHashCode;
            return true;
        }
    }

    public boolean hasUpdateHashCode(long hashCode) {
        return this.updateHashCode == hashCode;
    }

    public long getUpdateHashCode() {
        return this.updateHashCode;
    }

    /**
     * Passes the caller's token to the location's checked span setter.
     */
    public void setSpan(int spanX, int spanY, long hashCode) {
        location.setSpanIfSequence(spanX, spanY, hashCode);
    }

    public long getContainer() {
        return location.getContainer();
    }

    public void setContainer(long container) {
        location.setContainer(container);
    }

    /**
     * Uses token 0.
     */
    public void setSpan(int spanX, int spanY) {
        setSpan(spanX, spanY, 0);
    }

    /**
     * Marks the item as placed nowhere: container -999, screen -1 and cell (-1, -1). The change is
     * refused when hashCode is not the item's token.
     */
    public void setContainerUndefined(long hashCode, String caller) {
        if (hashCode != this.updateHashCode) {
            Logger.warn(TAG, " setId failed ,updateCollectionHashCode is error.");
        } else {
            Logger.debug(TAG, "setContainerUndefine caller :" + caller);
            ItemLocation loc = getLocation();
            loc.setContainerIfSequence(-999L, updateHashCode);
            loc.setScreenIfSequence(-1L, updateHashCode);
            loc.setCellXIfSequence(-1, updateHashCode);
            loc.setCellYIfSequence(-1, updateHashCode);
        }
    }

    public void setNewlyAdded(boolean newlyAdded) {
        this.newlyAdded = newlyAdded;
    }

    public boolean isNew() {
        return newlyAdded;
    }

    /** State 1 marks an item the app-change handling is about to remove. */
    public boolean isPendingDelete() {
        return state == 1;
    }

    public void setState(int state) {
        this.state = state;
    }

    // 只保留属性表中存在的列
    public void filterValues(Context context, ContentValues values, AttributeTable table) {
        // Starts from fillValues without icon bytes.
        int index = 0;
        this.fillValues(context, values, false);
        Set<String> keys = values.keySet();
        Set<String> columns = table.getColumnNames();
        List<String> removedKeys = new ArrayList<>();
        // Keys are collected first and removed after the loop, so the key set is not changed while
        // it is being iterated.
        for (String key : keys) {
            if (!columns.contains(key)) {
                removedKeys.add(key);
            }
        }

        for (; index < removedKeys.size(); index++) {
            values.remove(removedKeys.get(index));
        }
    }

    // 只保留位置表中存在的列和_id
    public void filterNonPersistentValues(Context context, ContentValues values, LocationTable2 table) {
        // Fills with icon bytes allowed, so an icon column survives only if the location table has
        // one. Example: keys _id, cellX and title, with a table holding only cellX, leave _id and
        // cellX.
        this.fillValues(context, values, true);
        Set<String> keys = values.keySet();
        Set<String> columns = table.getColumnNames();
        List<String> removedKeys = new ArrayList<>();
        for (String key : keys) {
            if (!columns.contains(key) && !"_id".equals(key)) {
                removedKeys.add(key);
            }
        }

        for (int index = 0; index < removedKeys.size(); index++) {
            values.remove(removedKeys.get(index));
        }
    }

    /**
     * Empty at this level; subclasses can override it.
     */
    public void fillValuesBase(ContentValues values) {

    }

    /**
     * A null values object is left alone. The id goes in as _id, followed by the location's and
     * the attribute's own columns.
     */
    public void fillValues(Context context, ContentValues values, boolean withIcon) {
        if (values != null) {
            values.put("_id", Long.valueOf(this.itemId));
            this.getLocation().fillContentValues(values);
            this.getAttribute().writeToValues(context, values, withIcon);
            // 类型为30时将图标数据写入数据库
            if (getType() == 30 && withIcon
                    && (LauncherEnvironmentManager.getInstance().isSaveIconEnabled() || this.mIconUpdatePending)
                    && LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getPendingRunnable() != null) {
                // Reached only for type 30 with withIcon set, icon saving enabled or an icon
                // refresh pending, and a pending loader runnable. The bytes come from the icon
                // cache, keyed by container plus component and user.
                byte[] iconData = IconCache.getInstance().getByteDataFromCache(getLocation().getContainer(),
                        new ComponentUserKey(getComponentName(), getUserHandle()));
                Logger.debugRateLimited(TAG, "writeToValues title:" + getTitle() + "; data= " + iconData);
                values.put("icon", iconData);
                // A pending refresh is consumed once its bytes are written, so the next fill
                // writes icons only if saving is enabled.
                if (this.mIconUpdatePending) {
                    this.mIconUpdatePending = false;
                }
            }
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return "";
    }

    public UserHandleCompat getUserHandle() {
        return getAttribute() != null ? getAttribute().getUser() : null;
    }

    /**
     * Returns an empty string, not null, when no component is stored on the attribute; unlike
     * getComponentName, the intent's component is not consulted.
     */
    public String getClassName() {
        ComponentName componentName = getAttribute().getComponentName();
        if (componentName == null) {
            return "";
        }
        return componentName.getClassName();
    }

    /**
     * Same rules as getClassName: an empty string without an attribute component, so the package
     * checks in this class then compare against that empty string.
     */
    public String getPackageName() {
        ComponentName componentName = getAttribute().getComponentName();
        if (componentName == null) {
            return "";
        }
        return componentName.getPackageName();
    }

    /*
     * The rest of the launcher reads the same values under these names: the component, the
     * package, the item type, the container (-100 workspace, -101 hotseat, -120/-121 folders),
     * the cell column and row, the attribute and the id.
     */
    public ComponentName getComponent2() {
        return getComponentName();
    }

    public String getPackageName3() {
        return getPackageName();
    }

    public int getItemType() {
        return getType();
    }

    public long getOrderIndex() {
        return getContainer();
    }

    public int getAttributeType() {
        return getLocation().getCellX();
    }

    public int getPriority() {
        return getLocation().getCellY();
    }

    public ItemAttribute getAttributes() {
        return getAttribute();
    }

    public long getId() {
        return getItemId();
    }

    /** The update sequence the checked setters compare (updateHashCode). */
    public long getSequence() {
        return getUpdateHashCode();
    }

    public ItemAttribute getItemData() {
        return getAttribute();
    }

    public ItemAttribute getItemViewAttribute() {
        return getAttribute();
    }

    public ItemLocation getContainerInfo() {
        return getLocation();
    }

    /** The presenter showing this item (its item view). */
    public LauncherListener getInfoViewPresenter() {
        return getItemView();
    }

    public LauncherListener getPresenter() {
        return getItemView();
    }

    /**
     * An app that is still downloading shows the download title instead of its own label, so its
     * icon title has to be refreshed from getDownloadTitle() after a bind or drop.
     */
    public boolean needUpdateTitle() {
        return this instanceof AppInfo && ((AppInfo) this).isDownloading();
    }

    /**
     * Only the preview reference is cleared; the icon view stays bound.
     */
    public void clearPreview() {
        previewView = null;
        Logger.debug(TAG, "clearInfoPreViewPresenter: " + getTitle());
    }

    public CharSequence getTitle() {
        return attribute.getTitle();
    }

    /**
     * @return ItemView View元素
     */
    public LauncherListener getItemView() {
        return iconView;
    }

    public void setItemView(LauncherListener iconView) {
        this.iconView = iconView;
    }

    public LauncherListener getPreviewView() {
        return this.previewView;
    }

    public void setPreviewView(LauncherListener previewView) {
        this.previewView = previewView;
    }

    public boolean isAppGroup() {
        return this.getType() == 31;
    }

    /**
     * Same five types as isShortcutType.
     */
    public boolean isShortcutFolder() {
        return this.getType() == 40 || this.getType() == 41 || this.getType() == 42 || this.getType() == 64 || this.getType() == 62;
    }

    public boolean isHiddenGroup() {
        return this.getType() == 32;
    }

    /**
     * Types 20, 21 and 50; isMovable excludes these and isDropOnly includes them.
     */
    public boolean isSystemDisplayType() {
        return this.getType() == 20 || this.getType() == 21 || this.getType() == 50;
    }

    /**
     * True only for the two components matched by isDefaultSettings, and only while
     * isSatelliteLinkEnabled is on.
     */
    public boolean isSettingsEnabled() {
        return this.isDefaultSettings() && LauncherEnvironmentManager.getInstance().isSatelliteLinkEnabled();
    }

    public boolean isDefaultSettings() {
        return LauncherSpecialConstants.twelveKeyDialerActivity.equals(getComponentName())
                || LauncherSpecialConstants.mmsConversationActivity.equals(getComponentName());
    }

    public boolean isSettingsShortcut() {
        return LauncherSpecialConstants.pelsaLiaEmptyActivity.equals(getComponentName()) || LauncherSpecialConstants.interactionActivity.equals(getComponentName());
    }

    public boolean isFolderOrSettings() {
        return this.isShortcutFolder() || this.isSettingsEnabled();
    }

    /**
     * A null argument is ignored; otherwise the attribute copies its state from the given one.
     */
    public void setAppSpec(CommonAttribute commonAttribute) {
        if (commonAttribute != null) {
            getAttribute().copyFromState(commonAttribute);
        }
    }

    /**
     * Reads the location field directly.
     */
    public long getScreenId() {
        return this.location.getScreen();
    }

    public void setScreenId(long screen) {
        this.location.setScreen(screen);
    }

    /**
     * Passes token 0, so the placement is cleared only while the item is still at token 0; at any
     * other token the call is logged and ignored.
     */
    public void resetContainer(String caller) {
        this.setContainerUndefined(0L, caller);
    }

    /**
     * Returns the ItemIcon of the preview view, or null when the preview is not an IconPresenter,
     * which includes having no preview at all.
     */
    public ItemIcon getIconView() {
        if (getPreviewView() instanceof IconPresenter) {
            IconPresenter preIcon = (IconPresenter) getPreviewView();
            return preIcon == null ? null : preIcon.getItemIcon();
        } else {
            return null;
        }
    }

    /**
     * Same rule for the bound icon view; addItem, deleteItem and isLocked depend on it being null
     * for views that are not IconPresenters.
     */
    public ItemIcon getItemIcon() {
        if (getItemView() instanceof IconPresenter) {
            IconPresenter itemIcon = (IconPresenter) getItemView();
            return itemIcon == null ? null : itemIcon.getItemIcon();
        } else {
            return null;
        }
    }

    /**
     * The checks run in a fixed order, and the first decisive one wins: isPelsaLia; then
     * shortcut-folder types and hidden groups, which are always true even under an
     * uninstall-disabling policy; then that policy; then app groups; then one package on supported
     * models; then the uninstall lists; then type 36; and finally the loaded/unloaded split below.
     */
    public boolean isDeletable() {
        Logger.debug(TAG, "isDeletableItem " + getTitle() + " " + this);

        if (isPelsaLia()) {
            return LauncherEnvironmentManager.getInstance().isPelsaLiaDeletable();
        }
        if (isShortcutFolder() || isHiddenGroup()) {
            return true;
        }
        if (PolicyStateChangeReceiver.hasCustomType()) {
            PolicyStateChangeReceiver policyReceiver = PolicyStateChangeReceiver.getInstance();
            if (policyReceiver.isUninstallDisabled()) {
                Logger.debug(TAG, "isCustomType and uninstallDisable  return  false");
                return false;
            }
        }

        if (isAppGroup()) {
            return true;
        }
        String pkgName = getPackageName();
        // One fixed package is deletable here on models that isSupportedModel accepts, as long as
        // it is not an active profile or device owner; that owner check can also send a report.
        if ("com.xunmeng.pinduoduo".equals(pkgName) && isSupportedModel()
                && isNotActiveAdminApp(pkgName)) {
            return true;
        }
        UninstallSystemAppManager manager = UninstallSystemAppManager.getInstance();
        // An item in either uninstall list is never deletable here; the report is sent only for
        // items whose attribute is not loaded.
        if (manager.isInDisableUninstallList(pkgName) || manager.isInUninstallList(pkgName)) {
            Logger.debug(TAG, "isInDisableUninstallListInServerLocal or isInDisableUninstallListInOEM return false");
            if (!getAttribute().isLoaded()) {
                Context context = LauncherApplication.getInstance();
                VCodeDataReport.getInstance(context).reportEvent("097|53|1|3443",
                        ReportParam.of("error_scene", "in_disable_uninstallList"),
                        ReportParam.of("error_msg", pkgName),
                        ReportParam.of("is_uninstall_list_server", String.valueOf(manager.isInDisableUninstallList(pkgName))),
                        ReportParam.of("is_uninstall_list_oem", String.valueOf(manager.isInUninstallList(pkgName))));
            }
            return false;
        }

        // Type 36 is also excluded by isMovable and counted by isSystemManaged and isDropOnly.
        if (getType() == 36) {
            return false;
        }

        boolean deletable = true;
        // Loaded items ask the uninstall manager, and fall back to a second list when the first
        // answer is no.
        if (getAttribute().isLoaded()) {
            deletable = manager.isUninstallableSysApp(pkgName);
            if (!deletable) {
                deletable = manager.isInVivoUninstallList(pkgName);
                Logger.debug(TAG, "isVivoVgcUninstallApp. return " + deletable);
            }
        } else {
            // Unloaded items are deletable unless they are an active owner app or, under a custom
            // policy, are blocked by the locked policy's list or registered as a device-admin
            // package.
            if (!isNotActiveAdminApp(pkgName)) {
                return false;
            }
            PolicyStateChangeReceiver policyReceiver = PolicyStateChangeReceiver.getInstance();
            if (PolicyStateChangeReceiver.hasCustomType()) {
                ComponentName componentName = getAttribute().getComponentName();
                if ((policyReceiver.isPolicyLocked() && policyReceiver.isInUninstallBlockList(pkgName))
                        || (componentName != null && policyReceiver.isDeviceAdminPackage(componentName.getPackageName()))) {
                    deletable = false;
                }
                Logger.debug(TAG, "isVivoUninstallBListApp  return" + deletable);
            } else {
                Logger.debug(TAG, "isDeletableItem " + getTitle() + ":isDeletable");
            }
        }

        return deletable;
    }

    /**
     * Types 20, 21, 50, 36 and 10 cannot be moved; every other type can.
     */
    public boolean isMovable() {
        return !isSystemDisplayType() && getType() != 36 && getType() != 10;
    }

    /**
     * attribute.getItemType() is the same value as getType(), read from the field; the result is
     * true for types 10, 40, 41, 42 and 36.
     */
    public boolean isSystemManaged() {
        int type = getType();
        boolean result = attribute.getItemType() == 10 || type == 40 || type == 41 || type == 42 || type == 36;
        return result;
    }

    @Override
    public String toString() {
        // Reads the screen through getScreenId, which uses the location field directly.
        return "id:" + itemId + ":screenId:" + getScreenId() + "," + getAttribute().toString() + "_"
                + getLocation().toString() + " updateCollectionHashCode:" + updateHashCode;
    }

    public boolean isDropOnly() {
        return isSystemDisplayType() || getType() == 36;
    }

    /**
     * Decided by class alone: true for AppShortcutInfo and its subclasses, whatever the item type.
     */
    public boolean isFolderTypeInfo() {
        if (this instanceof AppShortcutInfo) {
            return true;
        }
        return false;
    }

    public boolean isHidden() {
        // 隐藏标志位
        return (flags & 1) != 0;
    }

    /**
     * Reads the attribute field directly; getComponentName uses it only after finding no component
     * on the attribute.
     */
    public Intent getIntent() {
        return attribute.getIntent();
    }

    /**
     * Compares the package of the attribute's component with one fixed package name.
     */
    public boolean isPelsaLia() {
        return "com.vivo.pelsalia".equals(getPackageName());
    }

    /**
     * 是否为受支持机型
     * @return
     */
    public final boolean isSupportedModel() {
        // False for five listed model strings and true on every other device.
        return !"PD2019".equals(DeviceUtils.getModel())
                && !"PD1963".equals(DeviceUtils.getModel())
                && !"PD1965".equals(DeviceUtils.getModel())
                && !"PD1990".equals(DeviceUtils.getModel())
                && !"PD2002".equals(DeviceUtils.getModel());
    }

    /**
     * 是否不是处于激活状态的设备管理应用
     * @param pkgName
     * @return
     */
    public final boolean isNotActiveAdminApp(String pkgName) {
        // Returns false only when the package is a device-admin package and the
        // DevicePolicyManager reports it as profile owner or device owner; a null manager gives
        // true.
        DevicePolicyManager dpm = SystemServices.getDevicePolicyManager();
        if (DevicePolicyManagerReflection.isDeviceAdminPackage(getPackageName())
                && dpm != null && (dpm.isProfileOwnerApp(pkgName) || dpm.isDeviceOwnerApp(pkgName))) {
            Logger.debug(TAG, "isDeletableItem is active admin app. return false!");

            // Before false is returned, the finding is reported together with which of the two
            // owner roles applies.
            Context context = LauncherApplication.getInstance();
            VCodeDataReport.getInstance(context).reportEvent("097|53|1|3443",
                    ReportParam.of("error_scene", "is_admin_active_app"),
                    ReportParam.of("error_msg", pkgName),
                    ReportParam.of("is_profile_owner_app", String.valueOf(dpm.isProfileOwnerApp(pkgName))),
                    ReportParam.of("is_device_owner_app", String.valueOf(dpm.isDeviceOwnerApp(pkgName))));
            return false;
        }
        return true;
    }

    public boolean isFromDefault() {
        return fromDefault;
    }

    public void setFromDefault(boolean fromDefault) {
        this.fromDefault = fromDefault;
    }

    public String getLabel() {
        return label;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setAppPosition(int appPosition) {
        this.appPosition = appPosition;
    }

    public int getAppPosition() {
        return this.appPosition;
    }

    public int getCellX() {
        return location.getCellX();
    }

    public void setCellX(int cellX) {
        location.setCellX(cellX);
    }

    public int getCellY() {
        return location.getCellY();
    }

    public void setCellY(int cellY) {
        location.setCellY(cellY);
    }

    public void setCellPosition(int cellX, int cellY) {
        location.setCellPosition(cellX, cellY);
    }

    public int getMinSpanX() {
        return location.getMinSpanX();
    }

    public void setMinSpanX(int minSpanX) {
        location.setMinSpanX(minSpanX);
    }

    public int getMinSpanY() {
        return location.getMinSpanY();
    }

    public void setMinSpanY(int minSpanY) {
        location.setMinSpanY(minSpanY);
    }

    public int getSpanX() {
        return location.getSpanX();
    }

    public void setSpanX(int spanX) {
        location.setSpanX(spanX);
    }

    public int getSpanY() {
        return location.getSpanY();
    }

    public void setSpanY(int spanY) {
        location.setSpanY(spanY);
    }

    public int getTempCellX() {
        return location.getTempCellX();
    }

    public void setTempCellX(int tempCellX) {
        location.setTempCellX(tempCellX);
    }

    public int getTempCellY() {
        return location.getTempCellY();
    }

    public void setTempCellY(int tempCellY) {
        location.setTempCellY(tempCellY);
    }

    public int getTempSpanX() {
        return location.getTempSpanX();
    }

    public int getTempSpanY() {
        return location.getTempSpanY();
    }

    public long getModified() {
        return location.getModified();
    }

    public int getScreenIndex() {
        return this.screenIndex;
    }

    public void setScreenIndex(int screenIndex) {
        this.screenIndex = screenIndex;
    }

    public String getAttributeName() {
        return getAttribute().getName();
    }

    /**
     * Types 30, 31 and 32; 31 and 32 are the app-group and hidden-group types.
     */
    public boolean isSpecialType() {
        return this.getType() == 30 || this.getType() == 31 || this.getType() == 32;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public String getCustomTitle() {
        return this.customTitle;
    }

    /**
     * Uses the same ingredients as isDeletable in another order. Types 40, 41, 42 and 32 and the
     * widget-style types return true before any policy check, while app groups (31) are accepted
     * only after the uninstall lists. Types 62 and 64 are not in the early list and fall through
     * to the package checks.
     */
    public boolean isUninstallable() {
        if (isPelsaLia()) {
            return LauncherEnvironmentManager.getInstance().isPelsaLiaDeletable();
        }
        int type = getType();
        if (type == 40 || getType() == 42 || getType() == 32 || getType() == 41 || isSystemDisplayType()) {
            return true;
        } else {
            if (PolicyStateChangeReceiver.hasCustomType()) {
                PolicyStateChangeReceiver policyReceiver = PolicyStateChangeReceiver.getInstance();
                if (policyReceiver.isUninstallDisabled()) {
                    return false;
                }
            }
            String pkgName = getPackageName();
            UninstallSystemAppManager manager = UninstallSystemAppManager.getInstance();
            if (manager.isInDisableUninstallList(pkgName) || manager.isInUninstallList(pkgName)) {
                return false;
            } else {
                if (isAppGroup()) {
                    return true;
                } else if (getType() == 36) {
                    return false;
                } else {
                    boolean uninstallable = true;
                    // Loaded items defer to canUninstallApp. Unloaded ones are uninstallable
                    // unless the custom policy's lock-plus-blocklist or device-admin rule applies;
                    // the active-owner check that isDeletable makes is not made here.
                    if (getAttribute().isLoaded()) {
                        uninstallable = UninstallSystemAppManager.getInstance().canUninstallApp(getPackageName(), this);
                    } else {
                        PolicyStateChangeReceiver policyReceiver = PolicyStateChangeReceiver.getInstance();
                        if (PolicyStateChangeReceiver.hasCustomType()) {
                            ComponentName componentName = getAttribute().getComponentName();
                            if ((policyReceiver.isPolicyLocked() && policyReceiver.isInUninstallBlockList(pkgName))
                                    || (componentName != null && policyReceiver.isDeviceAdminPackage(componentName.getPackageName()))) {
                                uninstallable = false;
                            }
                        }
                    }
                    return uninstallable;
                }
            }
        }
    }

    /**
     * Always false at this level; subclasses can override it.
     */
    public boolean isFromProv() {
        return false;
    }

    public int getAppIndicate() {
        return attribute.getAppIndicate();
    }

    /**
     * True when some widget of layout type 2 belongs to this item's package directly, through one
     * of its providers, or through the related package from WidgetsModel; the first match returns.
     */
    public boolean isShowAtomicWidget() {
        String pkgName = getPackageName();
        // The simple-launcher shortcut folder never shows such a widget.
        if (isShortcutFolder() && LauncherSpecialConstants.simpleLauncherShortcut.equals(getComponentName())) {
            Logger.debug(TAG, "isShowAtomicWidget. simple launcher shortcut is not support widget. ");
            return false;
        }
        Logger.debug(TAG, "pkgName: " + pkgName);
        // When the launcher and its widget container exist, the list is reread; otherwise the list
        // last stored in widgetInfos is checked.
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && launcher.getMainContainer() != null
                && launcher.getMainContainer().getWidgetContainerView() != null) {
            this.widgetInfos = launcher.getMainContainer().getWidgetContainerView().getAllWidgets();
        }
        List<WidgetInfo2> widgets = this.widgetInfos;
        if (widgets != null && widgets.size() > 0) {
            for (int index = 0; index < this.widgetInfos.size(); index++) {
                WidgetInfo2 widgetInfo = this.widgetInfos.get(index);
                // Only widgets of layout type 2 are considered; others are skipped.
                if (widgetInfo != null && widgetInfo.getLayoutType() == 2) {
                    Logger.debug(TAG, "widgetInfo AppPkg: " + widgetInfo.getPackageName2());
                    if (widgetInfo.getPackageName2() != null) {
                        if (pkgName.equals(widgetInfo.getPackageName2())) {
                            return true;
                        }
                        for (AppWidgetProviderInfo info : widgetInfo.getProviders()) {
                            ComponentName provider = info.provider;
                            if (provider != null && pkgName.equals(provider.getPackageName())) {
                                return true;
                            }
                        }
                        // 与该应用关联的包名
                        String relatedPkg = WidgetsModel.getInstance().getPkgName(pkgName);
                        // The related package may be null, in which case no provider matches on
                        // it.
                        for (AppWidgetProviderInfo info : widgetInfo.getProviders()) {
                            ComponentName provider = info.provider;
                            if (provider != null && relatedPkg != null && relatedPkg.equals(provider.getPackageName())) {
                                return true;
                            }
                        }
                    } else {
                        // A widget without its own package is matched only by its providers'
                        // packages; the related package is not tried.
                        for (AppWidgetProviderInfo info : widgetInfo.getProviders()) {
                            ComponentName provider = info.provider;
                            if (provider != null && pkgName.equals(provider.getPackageName())) {
                                return true;
                            }
                        }
                    }
                }
            }
        } else {
            Logger.debug(TAG, "get all widgets is null");
        }
        return false;
    }

    /**
     * A null record is ignored. The id goes first through initId, so it sticks only on an item
     * still at id -1 and token 0; the location and attribute are then read from the same record.
     */
    public void applyConfig(DataItem dataItem) {
        if (dataItem != null) {
            initId(dataItem.getId());//_id
            getLocation().loadFromItem(dataItem);//location数据
            getAttribute().readFromValues(dataItem);//attribute数据
        }
    }

    /**
     * The icon does not fill its box: the middle of its edges is transparent.
     */
    public boolean hasIrregularShape() {
        // Samples the midpoints of the top and left edges. Example: a 96 by 48 icon checks (48, 0)
        // and (0, 24), and either one fully transparent gives true. Missing or recycled icons, and
        // icons under 3 pixels on a side, give false.
        Bitmap icon = getIcon();
        if (icon == null || icon.isRecycled() || icon.getWidth() < 3 || icon.getHeight() < 3) {
            return false;
        }
        int w = icon.getWidth();
        int h = icon.getHeight();
        return Color.alpha(icon.getPixel(w / 2, 0)) == 0 || Color.alpha(icon.getPixel(0, h / 2)) == 0;
    }

    /**
     * The icon is a masked (adaptive) shape: its corners are cut away while the edges are filled.
     */
    public boolean hasAdaptiveShape() {
        // Requires a fully transparent top-left corner while both edge midpoints are not fully
        // transparent. Example: a 96-pixel rounded square with alpha 0 at (0, 0) and opaque pixels
        // at (48, 0) and (0, 48) gives true.
        Bitmap icon = getIcon();
        if (icon == null || icon.isRecycled() || icon.getWidth() < 3 || icon.getHeight() < 3) {
            return false;
        }
        return Color.alpha(icon.getPixel(0, 0)) == 0 && !hasIrregularShape();
    }

    /**
     * Uid of the app this item starts; -1 until it has been resolved.
     */
    protected int mAppUid = -1;

    public int getAppUid() {
        return mAppUid;
    }

    public void setAppUid(int appUid) {
        mAppUid = appUid;
    }

    /**
     * The folder that holds this item, or null when the item sits directly on a page or the dock.
     */
    public FolderInfo folderInfo;

    /**
     * Attaches the item to the folder that holds it, or detaches it with null.
     */
    public void setFolderInfo(FolderInfo folderInfo) {
        this.folderInfo = folderInfo;
    }

    /**
     * Widget-like items: app widgets (item type 20, or 21 for the special variant) and activity
     * views (type 50).
     */
    public boolean isWidget() {
        return this instanceof LauncherAppWidgetInfo || getType() == 20 || getType() == 21 || getType() == 50;
    }

    /**
     * Shortcut item types: 40 and 41 (installed and clone shortcuts), 42 (pinned deep shortcut),
     * 62 and 64.
     */
    public boolean isShortcutType() {
        int type = getType();
        return type == 40 || type == 41 || type == 42 || type == 64 || type == 62;
    }

    /**
     * A pinned deep shortcut (item type 42), which the user may always remove.
     */
    public boolean isPinnedItem() {
        return getType() == 42;
    }

    /**
     * A system app that cannot be uninstalled, so its menus offer no delete entry.
     */
    public boolean isSystemPackage() {
        // Types 40, 41, 42 and 32 and the widget-style types make isUninstallable true, so they
        // never count here.
        return getAttribute().isSystemApp() && !isUninstallable();
    }

    /**
     * A widget whose provider declares a configuration activity, so it can be edited after it is
     * placed.
     */
    public boolean isEditableWidget() {
        if (!(this instanceof LauncherAppWidgetInfo)) {
            return false;
        }
        AppWidgetProviderInfo providerInfo = ((LauncherAppWidgetInfo) this).getProviderInfo();
        return providerInfo != null && providerInfo.configure != null;
    }

    /**
     * Drops the item's icon and preview views, so the info no longer keeps them alive once the
     * views are removed. Subclasses release their own views too.
     */
    public void unbind() {
        this.iconView = null;
        this.previewView = null;
    }

    /**
     * The identifier of the user that owns the item (0 for the main user).
     */
    public int getUserId() {
        // Without a user on the attribute, the current process's user identifier is returned.
        UserHandleCompat user = getUserHandle();
        return user == null ? UserHandleCompat.getMyUser().getIdentifier() : user.getIdentifier();
    }

    /**
     * The preview shown while the item is dragged or resized: the item's icon. Widgets and
     * activity views override this with their live previews.
     */
    public Bitmap getPreviewBitmap() {
        return getIcon();
    }

    /**
     * An item is locked while its icon is (layout lock): it cannot be moved or renamed.
     */
    public boolean isLocked() {
        ItemIcon icon = getItemIcon();
        // No icon view, or one that is not an IconPresenter, reads as unlocked.
        return icon != null && icon.isLocked();
    }
}
