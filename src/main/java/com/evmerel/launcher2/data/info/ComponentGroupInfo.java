/*
 * Models a group item (item type 36) that holds child items and manages their order, lookup,
 * layout and break-up. addChild keeps the first two children ordered by attribute type and
 * priority. The lookup helpers match children either by package or by component string.
 * getChildLeft and getChildTop split the group's span evenly to place each child.
 * placeChildInContainer dissolves a two-child group: it deletes one child, removes the group from
 * a folder and moves the remaining child into that folder or into the folder's own container.
 */
package com.evmerel.launcher2.data.info;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.collection.VersionedList;
import app.grid.IconFactory;
import app.launcher.LauncherModel;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.debug.DataItem;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.icon.AppIcon;

import app.util3.LauncherUtilities;
import launcher.message.LauncherMessage;
import launcher.message.ItemListMessage;
import log2.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComponentGroupInfo extends ItemInfo2 {
    /**
     * Copy-on-write list, so the for-each loops here iterate over a snapshot and do not throw
     * ConcurrentModificationException if children are added or removed meanwhile.
     */
    public final CopyOnWriteArrayList<ItemInfo2> children = new CopyOnWriteArrayList<>();

    public ComponentGroupInfo() {
        attribute.setItemType(36);
    }

    /**
     * Collects every child whose getPackageName3 equals selectPkg, logging each match; returns an
     * empty list, never null, when nothing matches.
     */
    public ArrayList<ItemInfo2> findChildrenByKey(String selectPkg) {
        ArrayList<ItemInfo2> findResultChildren = new ArrayList<>();
        Iterator it = children.iterator();
        while (it.hasNext()) {
            ItemInfo2 infoItem = (ItemInfo2) it.next();
            String packagePkg = infoItem.getPackageName3();
            if (packagePkg.equals(selectPkg)) {
                findResultChildren.add(infoItem);
                Logger.debug("Launcher.ComponentInfo", "component " + getTitle() + "  contains=" + infoItem.getTitle());
            }
        }
        return findResultChildren;
    }


    /**
     * The limit has no field of its own: it is kept in the attribute's component id, which
     * setChildLimit writes.
     */
    public int getChildLimit() {
        return attribute.getComponentId();
    }


    public int getChildCount() {
        return this.children.size();
    }


    public CopyOnWriteArrayList<ItemInfo2> getChildren() {
        return children;
    }


    /**
     * Only a group of exactly two non-null children yields a key, formed as first package + second
     * package, e.g. "a.b+c.d"; any other size gives an empty string.
     */
    public String getCombinedKey() {
        if (children == null || children.size() != 2 || children.get(0) == null || children.get(1) == null) {
            return "";
        }
        return children.get(0).getPackageName3() + "+" + children.get(1).getPackageName3();
    }

    /**
     * Titles are appended with no separator, so two children titled A and B give "title:[AB]".
     */
    public String buildTitleSummary() {
        StringBuilder sb = new StringBuilder();
        sb.append("title:[");
        for (ItemInfo2 info : children) {
            sb.append(info.getTitle());
        }
        sb.append("]");
        return sb.toString();
    }



    public String getCombinedTitle() {
        if (children == null || children.size() != 2 || children.get(0) == null || children.get(1) == null) {
            return "";
        }
        return children.get(0).getTitle() + "+" + children.get(1).getTitle();
    }

    /**
     * Matches against the ComponentName.toString() form, e.g. "ComponentInfo{pkg/cls}", not the
     * flattened form; returns -1 for an empty name or when nothing matches.
     */
    public final int indexOfComponent(String componentName) {
        if (TextUtils.isEmpty(componentName)) {
            return -1;
        }
        for (int i = 0; i < children.size(); i++) {
            ItemInfo2 infoItem = children.get(i);
            if (infoItem != null && infoItem.getComponent2() != null && infoItem.getComponent2().toString().equals(componentName)) {
                return i;
            }
        }
        return -1;
    }


    public ItemInfo2 getChild(int index) {
        return children.get(index);
    }


    /**
     * Returns the first child whose flattened component (package/class) differs from
     * componentName, or null. With two children this is the partner of the named one, but an
     * unknown name returns the first child.
     */
    public ItemInfo2 findOtherChild(String componentName) {
        for (ItemInfo2 child : children) {
            if (!child.getComponent2().flattenToString().equals(componentName)) {
                return child;
            }
        }
        return null;
    }


    public ItemInfo2 findChildByComponent(String componentName) {
        if (TextUtils.isEmpty(componentName)) {
            return null;
        }
        for (ItemInfo2 itemInfo : children) {
            if (itemInfo != null && itemInfo.getComponent2() != null && itemInfo.getComponent2().toString().equals(componentName)) {
                return itemInfo;
            }
        }
        return null;
    }

    /**
     * The title comes from the group's own component string, not from its children.
     */
    @Override
    public String getTitle() {
        return LauncherUtilities.getTitleString(getAttribute().getComponent2().toString());
    }


    /**
     * True only when the group is wider than tall; a square group such as 2x2 is not horizontal.
     */
    public boolean isHorizontal() {
        return getSpanX() > getSpanY();
    }

    /**
     * Needs at least two children, otherwise children.get(1) throws; only the first two are
     * compared. Attribute type and priority act as x and y, and either one being smaller is
     * enough: a second child at (1,0) moves before a first at (2,0), and one at (3,0) also moves
     * before one at (1,1).
     */
    public final void reorderChildren() {
        ItemInfo2 first = children.get(0);
        ItemInfo2 second = children.get(1);
        int firstX = first.getAttributeType();
        int firstY = first.getPriority();
        int secondX = second.getAttributeType();
        int secondY = second.getPriority();
        if (secondX < firstX || secondY < firstY) {
            Logger.debug("Launcher.ComponentInfo", "reorder contents");
            // Removing index 1 and inserting at 0 swaps the pair while keeping any further
            // children in place.
            children.remove(1);
            children.add(0, second);
        }
    }


    public void setChildLimit(int maxChildCount) {
        attribute.setComponentId(maxChildCount);
    }


    public void updateTitle(String title) {
        getAttribute().setTitle(title, getSequence());
    }


    /**
     * Acts only when the group has exactly two children and componentName equals one of their
     * ComponentNames; a null argument or any other child count makes it a no-op.
     */
    public void placeChildInContainer(Context context, ComponentName componentName, FolderInfo destFolderInfo) {
        if (componentName == null || context == null) {
            return;
        }
        if (destFolderInfo == null) {
            return;
        }
        if (children.size() == 2) {
            boolean isRemain = false;
            int indexInGroup = 0;
            ItemInfo2 info = null;
            if (componentName.equals(children.get(0).getComponent2())) {
                indexInGroup = 0;
                children.get(0).deleteItem(context);
                isRemain = true;
                info = children.get(1);
            } else if (componentName.equals(children.get(1).getComponent2())) {
                indexInGroup = 1;
                children.get(1).deleteItem(context);
                isRemain = true;
                info = children.get(0);
            }
            if (info == null) {
                return;
            }
            // isRemain is always true once info is non-null, so the group is always taken out of
            // the folder before the folder's item count is checked below.
            if (isRemain) {
                destFolderInfo.removeItemFromContents(this, true, true);
            }
            // Works on a clone, whose sequence token is 0, so the token-0 setters below take
            // effect.
            ItemLocation remainInfoLocation = info.getLocation().clone();
            remainInfoLocation.setScreen(destFolderInfo.getScreenId());
            // Removing the second child leaves the first at the group's top-left cell. Removing
            // the first moves the second to the bottom-right cell: a group at (1,2) spanning 2x1
            // puts it at (2,2).
            if (indexInGroup == 1) {
                remainInfoLocation.setCellPositionIfSequence(getAttributeType(), getPriority(), 0L);
            } else {
                remainInfoLocation.setCellPositionIfSequence(getAttributeType() + getSpanX() - 1, getPriority() + getSpanY() - 1, 0L);
            }
            // If the folder still holds items after the group was removed, the remaining child
            // joins the folder; this branch does not call updateLocationInModel.
            if (destFolderInfo.getContents().getCount() >= 1) {
                remainInfoLocation.setContainer(destFolderInfo.getId());
                destFolderInfo.addItem(info, true, false);
            } else {
                // Otherwise the child takes the folder's own cell, replacing the position set
                // above, and is placed according to the folder's container.
                remainInfoLocation.setCellX(destFolderInfo.getAttributeType());
                remainInfoLocation.setCellY(destFolderInfo.getPriority());
                // For container -100, a default app icon view is added to the workspace at the
                // folder's screen and cell; children that are not AppInfo get no view.
                if (destFolderInfo.getContainer() == -100) {
                    remainInfoLocation.setContainer(-100L);
                    remainInfoLocation.setScreen(destFolderInfo.getScreenId());
                    if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
                        if (info instanceof AppInfo) {
                            View view = IconFactory.createDefaultAppIcon((AppInfo) info);
                            Launcher.getInstance().getWorkspace().addInScreen(view, -100L, destFolderInfo.getScreenId(), remainInfoLocation.getCellX(), remainInfoLocation.getCellY(), remainInfoLocation.getSpanX(), remainInfoLocation.getSpanY(), false);
                        }
                    }
                } else if (destFolderInfo.getContainer() == -101) {
                    remainInfoLocation.setContainer(-101L);
                    remainInfoLocation.setScreen(destFolderInfo.getScreenId());
                    if (info instanceof AppInfo) {
                        AppIcon view2 = (AppIcon) IconFactory.createDefaultAppIcon((AppInfo) info);
                        if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null) {
                            Launcher.getInstance().getHotseat().addItemIcon(view2, info);
                        }
                    }
                } else if (destFolderInfo.getContainer() == -107) {
                    // For container -107, the cell is reset to -1,-1 and the child is sent through
                    // the responsibility chain as a one-item ItemListMessage with code 4, aimed at
                    // the OVERFLOW target.
                    remainInfoLocation.setContainer(-107L);
                    remainInfoLocation.setCellX(-1);
                    remainInfoLocation.setCellY(-1);
                    VersionedList<ItemInfo2> infos = new VersionedList<>();
                    infos.add(info);
                    ItemListMessage request = new ItemListMessage(4, LauncherMessage.Target.OVERFLOW);
                    request.setItems(infos);
                    ResponsibilityChainManager.getInstance().sendRequest(request);
                }
                // Persists the new location in every case where the folder was left empty,
                // including a folder container other than the three handled above, which keeps the
                // folder's cell.
                info.updateLocationInModel(LauncherApplication.getInstance(), remainInfoLocation);
            }
            // Runs in both branches, registering the remaining child with the model's collection.
            LauncherModel.getInstance(LauncherApplication.getInstance()).addItemToCollection(info);
        }
    }


    /**
     * When the environment switch is on, every group is uninstallable; otherwise the base rule
     * decides.
     */
    @Override
    public boolean isUninstallable() {
        if (LauncherEnvironmentManager.getInstance().isComponentUninstallEnabled()) {
            return true;
        }
        return super.isUninstallable();
    }


    /**
     * Reorders once there are two or more children, so only the first two are kept in order.
     */
    public void addChild(ItemInfo2 info) {
        Logger.debug("Launcher.ComponentInfo", "addtocomponent title = " + info.getTitle());
        children.add(info);
        if (children.size() >= 2) {
            reorderChildren();
        }
    }


    /**
     * Appends in the given order, without the reorder that addChild applies.
     */
    public void addChildren(ItemInfo2... itemInfos) {
        for (int i = 0; i < itemInfos.length; i++) {
            children.add(itemInfos[i]);
        }
    }

    @Override
    public void applyConfig(DataItem config) {
        super.applyConfig(config);
        // Copies spanX and spanY into the minimum spans after the base config is applied.
        setMinSpanX(getSpanX());
        setMinSpanY(getSpanY());
    }

    public void loadMissingIcons() {
        for (int i = 0; i < children.size(); i++) {
            ItemInfo2 infoItem = children.get(i);
            if (infoItem.getItemIcon() == null) {
                IconFactory.createDefaultItemIcon(infoItem);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("infos:[");
        for (ItemInfo2 info : children) {
            sb.append(info.toString());
        }
        sb.append("]");
        return super.toString() + ": " + sb.toString();
    }


    /**
     * Matches the flattened package/class form, unlike indexOfComponent; returns false for a null
     * name.
     */
    public boolean containsComponent(String componentName) {
        if (componentName == null) {
            return false;
        }
        for (int i = 0; i < this.children.size(); i++) {
            ItemInfo2 infoItem = this.children.get(i);
            if (componentName.equals(infoItem.getComponent2().flattenToString())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Both names use the flattened form and may match the same child, so passing one child's name
     * twice returns true; a null name returns false.
     */
    public boolean containsBothComponents(String targetA, String targetB) {
        boolean hasTargetA = false;
        boolean hasTargetB = false;
        if (targetA == null || targetB == null) {
            return false;
        }
        for (int i = 0; i < this.children.size(); i++) {
            ItemInfo2 infoItem = this.children.get(i);
            if (targetA.equals(infoItem.getComponent2().flattenToString())) {
                hasTargetA = true;
            }
        }
        for (int i2 = 0; i2 < this.children.size(); i2++) {
            ItemInfo2 infoItem2 = this.children.get(i2);
            if (targetB.equals(infoItem2.getComponent2().flattenToString())) {
                hasTargetB = true;
            }
        }
        if (hasTargetA && hasTargetB) {
            return true;
        }
        return false;
    }

    public boolean containsKey(String key) {
        if (key == null) {
            return false;
        }
        for (int i = 0; i < this.children.size(); i++) {
            ItemInfo2 infoItem = this.children.get(i);
            if (key.equals(infoItem.getPackageName3())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls deleteItem with the application instance for every child; the children list itself is
     * not changed here.
     */
    public void refreshChildIcons() {
        for (ItemInfo2 info : children) {
            info.deleteItem(LauncherApplication.getInstance());
        }
    }

    /**
     * Divides spanX evenly with integer division: spanX 4, two children, index 1 and a group x of
     * 0 give 2, while spanX 3 with two children gives each child a width of 1. An unknown name
     * returns the group's own x, which also avoids dividing by a zero child count.
     */
    public int getChildLeft(String componentName) {
        int childIndex = indexOfComponent(componentName);
        if (childIndex < 0) {
            return super.getAttributeType();
        }
        int childCount = children.size();
        int childHorizontalSpace = getSpanX() / childCount;
        return getAttributeType() + (childHorizontalSpace * childIndex);
    }

    /**
     * Same split along spanY and priority: spanY 2, two children, index 1 and priority 3 give 4.
     */
    public int getChildTop(String componentName) {
        int childIndex = indexOfComponent(componentName);
        if (childIndex < 0) {
            return super.getPriority();
        }
        int childCount = children.size();
        int childVerticalSpace = getSpanY() / childCount;
        return getPriority() + (childVerticalSpace * childIndex);
    }
}
