/*
 * Groups several child launcher items into one multi-cell tile. The children live in the shared
 * copy-on-write list mContents. The single-item addItem keeps the first two children ordered by
 * grid position. Lookups find a child by component name or package, and a child's cell is
 * estimated by splitting the tile's span evenly by child index. Several methods act only when
 * exactly two children exist. updateReplace breaks such a pair apart: it deletes the matching
 * child, moves the other into or beside a folder, and writes it to the database.
 */
package com.evmerel.launcher2.data.info;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.LauncherDatabase;
import com.evmerel.launcher2.data.list.SortableItemList;
import com.evmerel.launcher2.data.task.TaskManager;
import com.evmerel.launcher2.data.task.model.TaskConstants;
import com.evmerel.launcher2.data.task.model.TaskInfo;
import com.evmerel.launcher2.data.loading.AppLoadingInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.itemview.ItemViewHelper;
import com.evmerel.launcher2.ui.icon.AppIcon;
import com.evmerel.launcher2.util.DataSizeUtil;
import log2.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComponentInfo extends ItemInfo {
    private static final String TAG = "Launcher.ComponentInfo";
    /**
     * Children in display order. Each iterator over this copy-on-write list walks a snapshot, so
     * the loops here are not disturbed if the list changes meanwhile. The field is public and
     * returned by getContents, so callers can change it directly.
     */
    public final CopyOnWriteArrayList<ItemInfo> mContents;

    public ComponentInfo() {
        this.mContents = new CopyOnWriteArrayList<>();
        // The no-argument constructor sets item type 36; the other constructors leave the type to
        // the parent.
        this.mItemViewAttributeMessage.setItemType(36);
    }

    public ComponentInfo(ItemInfo itemInfo) {
        super(itemInfo);
        this.mContents = new CopyOnWriteArrayList<>();
    }

    public ComponentInfo(long id) {
        super(id);
        this.mContents = new CopyOnWriteArrayList<>();
    }

    /**
     * Returns the index of the first child whose ComponentName.toString() equals str, or -1 when
     * str is null or empty or nothing matches. This uses the toString form, not the
     * flattenToString form that containsComponentName compares.
     */
    private int getIndexIncludePkg(String str) {
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        for (int i = 0; i < this.mContents.size(); i++) {
            ItemInfo itemInfo = this.mContents.get(i);
            if (itemInfo != null && itemInfo.getTargetComponent() != null && itemInfo.getTargetComponent().toString().equals(str)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the second child to the front when it lies left of or above the first. Example: first
     * at (1,1) and second at (2,0): cellY2 0 < 1, so they swap even though the second is further
     * right. Only indexes 0 and 1 are read, so at least two children must exist.
     */
    private void reorderContents() {
        ItemInfo itemInfo = this.mContents.get(0);
        ItemInfo itemInfo2 = this.mContents.get(1);
        int cellX = itemInfo.getCellX();
        int cellY = itemInfo.getCellY();
        int cellX2 = itemInfo2.getCellX();
        int cellY2 = itemInfo2.getCellY();
        if (cellX2 < cellX || cellY2 < cellY) {
            Logger.d(TAG, "reorder contents");
            // Remove and reinsert at index 0; with exactly two children this swaps them.
            this.mContents.remove(1);
            this.mContents.add(0, itemInfo2);
        }
    }

    public void addItem(ItemInfo itemInfo) {
        Logger.d(TAG, "addtocomponent title = " + itemInfo.getTitle());
        this.mContents.add(itemInfo);
        // Reordering waits until a pair exists, because reorderContents reads indexes 0 and 1.
        if (this.mContents.size() >= 2) {
            reorderContents();
        }
    }

    /**
     * Appends the items in the given order and, unlike the single-item overload, never reorders.
     */
    public void addItem(ItemInfo... itemInfoArr) {
        for (int i = 0; i < itemInfoArr.length; i++) {
            this.mContents.add(itemInfoArr[i]);
        }
    }

    public void bindItems() {
        for (int i = 0; i < this.mContents.size(); i++) {
            ItemInfo itemInfo = this.mContents.get(i);
            // Only children still without an icon are bound, so repeat calls leave existing icons
            // in place.
            if (itemInfo.getItemIcon() == null) {
                ItemViewHelper.bindItemIcon(itemInfo);
            }
        }
    }

    /**
     * Each child deletes itself from its collection using the application context. This method
     * does not itself remove entries from mContents.
     */
    public void deleteAllChildInfos() {
        Iterator<ItemInfo> it = this.mContents.iterator();
        while (it.hasNext()) {
            it.next().deleteSelfFromCollection(LauncherApplication.getContext());
        }
    }

    /**
     * Compares against the flattenToString form of each child's target component; a null name
     * gives false.
     */
    public boolean containsComponentName(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < this.mContents.size(); i++) {
            if (str.equals(this.mContents.get(i).getTargetComponent().flattenToString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans all children once for each name, and returns true only when both names were found.
     */
    public boolean containsComponentName(String str, String str2) {
        if (str == null || str2 == null) {
            return false;
        }
        boolean foundFirst = false;
        boolean foundSecond = false;
        for (int i = 0; i < this.mContents.size(); i++) {
            if (str.equals(this.mContents.get(i).getTargetComponent().flattenToString())) {
                foundFirst = true;
            }
        }
        for (int i2 = 0; i2 < this.mContents.size(); i2++) {
            if (str2.equals(this.mContents.get(i2).getTargetComponent().flattenToString())) {
                foundSecond = true;
            }
        }
        return foundFirst && foundSecond;
    }

    /**
     * Matches the package name of any child; a null argument gives false.
     */
    public boolean containsPkg(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < this.mContents.size(); i++) {
            if (str.equals(this.mContents.get(i).getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Estimates a child's column by giving each child an equal slice of the span. Example: cellX
     * 2, spanX 4, two children, index 1 gives (4/2)*1+2 = 4. Integer division truncates, so spanX
     * 3 shared by two gives slices of 1. An unmatched name returns the group's own cellX.
     */
    public int getCellXByComponentName(String str) {
        int indexIncludePkg = getIndexIncludePkg(str);
        if (indexIncludePkg < 0) {
            return super.getCellX();
        }
        return (getSpanX() / this.mContents.size()) * indexIncludePkg + getCellX();
    }

    /**
     * Same slicing as getCellXByComponentName, on the vertical axis.
     */
    public int getCellYByComponentName(String str) {
        int indexIncludePkg = getIndexIncludePkg(str);
        if (indexIncludePkg < 0) {
            return super.getCellY();
        }
        return (getSpanY() / this.mContents.size()) * indexIncludePkg + getCellY();
    }

    /**
     * Returns every child with this package name, logging each one; the list is empty when none
     * match.
     */
    public ArrayList<ItemInfo> getChildInfoByPkg(String str) {
        ArrayList<ItemInfo> arrayList = new ArrayList<>();
        Iterator<ItemInfo> it = this.mContents.iterator();
        while (it.hasNext()) {
            ItemInfo next = it.next();
            if (next.getPackageName().equals(str)) {
                arrayList.add(next);
                Logger.d(TAG, "component " + getTitle() + "  contains=" + next.getTitle());
            }
        }
        return arrayList;
    }

    public int getComponentId() {
        return this.mItemViewAttributeMessage.getComponentId();
    }

    public int getContentSize() {
        return this.mContents.size();
    }

    public CopyOnWriteArrayList<ItemInfo> getContents() {
        return this.mContents;
    }

    public String getContentsPackageNameForReport() {
        CopyOnWriteArrayList<ItemInfo> copyOnWriteArrayList = this.mContents;
        // Gives "pkgA+pkgB" only for exactly two non-null children; any other case returns an
        // empty string.
        if (copyOnWriteArrayList != null && copyOnWriteArrayList.size() == 2 && this.mContents.get(0) != null && this.mContents.get(1) != null) {
            return this.mContents.get(0).getPackageName() + "+" + this.mContents.get(1).getPackageName();
        }
        return "";
    }

    public String getContentsTitle() {
        StringBuilder sb = new StringBuilder();
        sb.append("title:[");
        // Child titles are joined with no separator.
        Iterator<ItemInfo> it = this.mContents.iterator();
        while (it.hasNext()) {
            sb.append(it.next().getTitle());
        }
        sb.append("]");
        return sb.toString();
    }

    public String getContentsTitleForReport() {
        CopyOnWriteArrayList<ItemInfo> copyOnWriteArrayList = this.mContents;
        // Same two-child rule as getContentsPackageNameForReport, joining titles instead of
        // package names.
        if (copyOnWriteArrayList != null && copyOnWriteArrayList.size() == 2 && this.mContents.get(0) != null && this.mContents.get(1) != null) {
            return this.mContents.get(0).getTitle() + "+" + this.mContents.get(1).getTitle();
        }
        return "";
    }

    public ItemInfo getInfoByIndex(int i) {
        // The list's get throws IndexOutOfBoundsException for an index outside 0..size-1.
        return this.mContents.get(i);
    }

    /**
     * Returns the first child whose flattened component differs from str, which in a pair is the
     * other member. Returns null when every child matches or the group is empty.
     */
    public ItemInfo getInfoExcludePkg(String str) {
        Iterator<ItemInfo> it = this.mContents.iterator();
        while (it.hasNext()) {
            ItemInfo next = it.next();
            if (!next.getTargetComponent().flattenToString().equals(str)) {
                return next;
            }
        }
        return null;
    }

    /**
     * Same toString-form match as getIndexIncludePkg, but returns the child itself.
     */
    public ItemInfo getInfoIncludePkg(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        Iterator<ItemInfo> it = this.mContents.iterator();
        while (it.hasNext()) {
            ItemInfo next = it.next();
            if (next != null && next.getTargetComponent() != null && next.getTargetComponent().toString().equals(str)) {
                return next;
            }
        }
        return null;
    }

    @Override
    public String getTitle() {
        return DataSizeUtil.formatTitle(getItemViewAttribute().getTitle().toString());
    }

    public boolean isCameraBubblet() {
        // True only when both of two fixed camera activity names are among the children.
        return containsComponentName("com.android.camera/com.android.camera.CameraActivity", "com.android.camera/com.android.camera.packet.CameraPacketActivity");
    }

    public boolean isHorizontal() {
        // A square span counts as not horizontal.
        return getSpanX() > getSpanY();
    }

    @Override
    public boolean isRemovableItem() {
        // The environment-wide setting takes precedence; otherwise the parent's rule decides.
        if (LauncherEnvironmentManager.getInstance().isAllItemsRemovable()) {
            return true;
        }
        return super.isRemovableItem();
    }

    @Override
    public void readFromValues(AppLoadingInfo appLoadingInfo) {
        super.readFromValues(appLoadingInfo);
        // After loading, the stored span is also recorded as the minimum span.
        setMinSpanX(getSpanX());
        setMinSpanY(getSpanY());
    }

    public void setComponentId(int i) {
        this.mItemViewAttributeMessage.setComponentId(i);
    }

    public void setTitle(String str) {
        getItemViewAttribute().setTitle(str, getUpdateCollectionHashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("infos:[");
        Iterator<ItemInfo> it = this.mContents.iterator();
        while (it.hasNext()) {
            sb.append(it.next().toString());
        }
        sb.append("]");
        return super.toString() + ": " + sb.toString();
    }

    /**
     * Breaks up a two-child group when componentName matches one of the children. It returns early
     * unless every argument is non-null, exactly two children exist and one of them matches.
     */
    public void updateReplace(Context context, ComponentName componentName, FolderInfo folderInfo) {
        if (componentName == null || context == null || folderInfo == null || this.mContents.size() != 2) {
            return;
        }
        ItemInfo itemInfo = null;
        int i = 0;
        // i records which slot was deleted: 0 means the survivor was the second child, 1 means it
        // was the first.
        if (componentName.equals(this.mContents.get(0).getTargetComponent())) {
            this.mContents.get(0).deleteSelfFromCollection(context);
            itemInfo = this.mContents.get(1);
            i = 0;
        } else if (componentName.equals(this.mContents.get(1).getTargetComponent())) {
            this.mContents.get(1).deleteSelfFromCollection(context);
            itemInfo = this.mContents.get(0);
            i = 1;
        }
        if (itemInfo == null) {
            return;
        }
        // The group itself leaves the folder before the surviving child is placed.
        folderInfo.remove(this, true, true);
        ItemViewLocationMessage clone = itemInfo.getItemViewLocation().clone();
        clone.setScreenId(folderInfo.getScreenId());
        // The survivor keeps its corner of the group's area. A former first child goes to the
        // top-left cell, and a former second child to the bottom-right cell. Example: a group at
        // (1,2) spanning 2x2 puts a former second child at (1+2-1, 2+2-1) = (2,3).
        if (i == 1) {
            clone.setCell(getCellX(), getCellY(), 0L);
        } else {
            clone.setCell((getCellX() + getSpanX()) - 1, (getCellY() + getSpanY()) - 1, 0L);
        }
        // If the folder still holds at least one app, the survivor is added to the folder, with
        // the folder id as its container.
        if (folderInfo.getFolderAppInfos().getCount() >= 1) {
            clone.setContainer(folderInfo.getId());
            folderInfo.add(itemInfo, true, false);
        } else {
            // Otherwise the survivor takes the folder's own cell and container, and is shown
            // according to that container value.
            clone.setCellX(folderInfo.getCellX());
            clone.setCellY(folderInfo.getCellY());
            if (folderInfo.getContainer() == -100) {
                clone.setContainer(-100L);
                clone.setScreenId(folderInfo.getScreenId());
                // A workspace icon is created only for an AppInfo survivor, and only when the
                // launcher and its workspace exist.
                if (Launcher.getLauncher() != null && Launcher.getLauncher().getWorkspace() != null && (itemInfo instanceof AppInfo)) {
                    Launcher.getLauncher().getWorkspace().addInScreen(ItemViewHelper.createAppIcon((AppInfo) itemInfo), -100L, folderInfo.getScreenId(), clone.getCellX(), clone.getCellY(), clone.getSpanX(), clone.getSpanY(), false);
                }
            } else if (folderInfo.getContainer() == -101) {
                clone.setContainer(-101L);
                clone.setScreenId(folderInfo.getScreenId());
                if (itemInfo instanceof AppInfo) {
                    AppIcon appIcon = (AppIcon) ItemViewHelper.createAppIcon((AppInfo) itemInfo);
                    if (Launcher.getLauncher() != null && Launcher.getLauncher().getHotseat() != null) {
                        Launcher.getLauncher().getHotseat().addInHotseat(appIcon, itemInfo);
                    }
                }
            } else if (folderInfo.getContainer() == -107) {
                // For this container the survivor gets no grid cell (-1,-1). It is queued as a
                // task for the overflow container instead of being placed at once.
                clone.setContainer(-107L);
                clone.setCellX(-1);
                clone.setCellY(-1);
                if (itemInfo != null) {
                    SortableItemList<ItemInfo> sortableItemList = new SortableItemList<>();
                    sortableItemList.add(itemInfo);
                    TaskInfo taskInfo = new TaskInfo(4, TaskConstants.Container.OVERFLOW);
                    taskInfo.setItems(sortableItemList);
                    TaskManager.getInstance().addTask(taskInfo);
                }
            }
            // Only the branch without a folder pushes the edited location clone to the item.
            itemInfo.updateLocation(LauncherApplication.getContext(), clone);
        }
        // Every path that gets past the early returns rewrites the survivor's database row.
        LauncherDatabase.getInstance(LauncherApplication.getContext()).updateItem(itemInfo);
    }
}
