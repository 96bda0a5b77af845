/*
 * Builds the shortcut list for a popup item and hands it to the result step. Shortcuts for the
 * item's component are queried through ShortcutLoader, with camera components filtered by launcher
 * category. PopupPopulator.limitShortcuts then sorts and caps the list, and one icon is loaded per
 * kept shortcut at the current density. After an analytics event is reported, a
 * PopulateResultRunnable is posted to the front of the handler's queue, carrying this object so
 * the result step can read the popup, drag view and animation fields. A null itemInfo is the only
 * case that posts nothing; a null component still posts, with a null shortcut list and an empty
 * icon list.
 */
package com.evmerel.launcher2.popup;

import android.content.ComponentName;
import android.os.Handler;
import android.text.TextUtils;

import app.deform.DoubleDesktopManager;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutInfoCompat;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.PopupAnimRunnable;
import com.evmerel.launcher2.ui.allapps.AllAppSuggestionsView;
import com.evmerel.launcher2.ui.icon.AllAppIcon;

import dispatch.ReportParam;

import log2.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.quadetix.GlobalDragView;

import app.shortcut.ShortcutLoader;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;

public class CreateShortcutRunnable implements Runnable {
    public final ItemInfo2 itemInfo;
    /**
     * Receives the PopulateResultRunnable at the front of its queue, so binding runs on this
     * handler's thread ahead of messages already waiting.
     */
    public final Handler handler;
    public final PopupContainerWithArrow arrow;
    public final GlobalDragView dragView;
    /**
     * Lets the result step run popAnimRunnable after binding; popAnimRunnable is told its data is
     * finished whether or not this is set.
     */
    public final boolean runPopAnim;
    public final PopupAnimRunnable popAnimRunnable;

    public CreateShortcutRunnable(boolean runPopAnim, PopupAnimRunnable popAnimRunnable, ItemInfo2 itemInfo,
                                  Handler handler, PopupContainerWithArrow arrow,
                                  GlobalDragView dragView) {
        this.runPopAnim = runPopAnim;
        this.popAnimRunnable = popAnimRunnable;
        this.itemInfo = itemInfo;
        this.handler = handler;
        this.arrow = arrow;
        this.dragView = dragView;
    }

    @Override
    public void run() {
        Logger.debug("PopupPopulator", "createShortcutRunnable run... runPopAnim: " + this.runPopAnim + ",popAnimRunnable:" + this.popAnimRunnable);
        // Returning here posts no result at all, so the popup is never bound for this item.
        if (itemInfo == null) {
            Logger.error("PopupPopulator", "itemInfo is null");
            return;
        }
        ComponentName currComp = itemInfo.getComponent2();
        List icons = new ArrayList<>();
        // Stays null when the component is null, and the result step then binds a null list.
        List<ShortcutInfoCompat> shortcutInfo2s = null;
        if (currComp != null) {
            List<ShortcutInfoCompat> rawList;
            // The two camera-package components take the else branch, which lists every shortcut
            // of the package and keeps only those with a launcher category; every other component
            // queries its activity shortcuts.
            if (!(LauncherSpecialConstants.cameraPacketActivity.equals(currComp) || LauncherSpecialConstants.cameraPacketShortcutActivity.equals(currComp))) {
                // Shortcut folders get an empty list instead of a query.
                if (!itemInfo.isShortcutFolder()) {
                    rawList = ShortcutLoader.getInstance(LauncherApplication.getInstance()).queryActivityShortcuts(currComp, itemInfo.getAttribute().getUser().getUserHandle());
                } else {
                    rawList = Collections.emptyList();
                }
                // For the plain camera activity the rule is inverted: shortcuts with a launcher
                // category are removed here, so they appear only through the camera-package
                // branch.
                if (LauncherSpecialConstants.cameraActivity.equals(currComp)) {
                    // Matches are collected first and removed afterwards so that rawList is not
                    // changed while it is being iterated.
                    List<ShortcutInfoCompat> needRemovedList = new ArrayList<>();
                    if (rawList != null) {
                        for (ShortcutInfoCompat info : rawList) {
                            if (info != null && info.hasLauncherCategory()) {
                                Logger.debug("PopupPopulator", "camera has shortcut with special categories");
                                needRemovedList.add(info);
                            }
                        }
                    }
                    if (needRemovedList.size() > 0) {
                        rawList.removeAll(needRemovedList);
                    }
                }
            } else {
                List<ShortcutInfoCompat> rawBubbleList = ShortcutLoader.getInstance(LauncherApplication.getInstance()).queryAllPackageShortcuts(currComp.getPackageName(), itemInfo.getAttribute().getUser().getUserHandle());
                rawList = new ArrayList<>();
                if (rawBubbleList != null) {
                    for (ShortcutInfoCompat info : rawBubbleList) {
                        if (info != null && info.hasLauncherCategory()) {
                            Logger.debug("PopupPopulator", "camera bubblet has shortcut with special categories");
                            rawList.add(info);
                        }
                    }
                }
            }
            // A null package name means no entry is dropped; the list is only sorted and capped at
            // four.
            shortcutInfo2s = PopupPopulator.limitShortcuts(rawList, null);
            if (shortcutInfo2s != null) {
                Logger.debug("PopupPopulator", "createShortcutRunnable,the shorutcut size:" + shortcutInfo2s.size());
                // icons is filled in the same order as shortcutInfo2s, so index i of each list
                // describes the same shortcut.
                for (int i = 0; i < shortcutInfo2s.size(); i++) {
                    ShortcutInfoCompat entry = shortcutInfo2s.get(i);
                    icons.add(ShortcutLoader.getInstance(LauncherApplication.getInstance()).getShortcutIcon(entry, LauncherApplication.getInstance().getResources().getConfiguration().densityDpi));
                }
                StringBuilder packag = new StringBuilder();
                // Each id is followed by a comma, so the ids "a" and "b" give "a,b,".
                for (int i = 0; i < shortcutInfo2s.size(); i++) {
                    packag.append(shortcutInfo2s.get(i).getId() + ",");
                }
                // con_site codes: "3" for an all-apps icon in search mode, "2" for one inside the
                // suggestions view, "1" for any other all-apps icon and "0" for an item that is
                // not an all-apps icon.
                String conSite = "";
                if (itemInfo.getItemIcon() instanceof AllAppIcon) {
                    AllAppIcon allAppIcon = (AllAppIcon) itemInfo.getItemIcon();
                    if (allAppIcon.isSearchMode()) {
                        conSite = "3";
                    } else if (LauncherUtilities.findParentOfType(allAppIcon, AllAppSuggestionsView.class) != null) {
                        conSite = "2";
                    } else {
                        conSite = "1";
                    }
                } else {
                    conSite = "0";
                }
                DoubleDesktopManager.getInstance().getCurrentDesktopType();
                // table_type is reported as 2 when the current desktop type is 1, and as 1 for
                // every other type.
                int tableType = DoubleDesktopManager.getInstance().getCurrentDesktopType() == 1 ? 2 : 1;
                VCodeDataReport.getInstance(LauncherApplication.getInstance())
                        .reportEvent("022|002|02|097", ReportParam.of("app_package", itemInfo.getPackageName3()), ReportParam.of("lnklist", packag.toString()), ReportParam.of("table_type", tableType), TextUtils.isEmpty(conSite) ? null : ReportParam.of("con_site", conSite));
            }
        }
        // Reached for any non-null itemInfo, even when the component was null and nothing was
        // queried.
        handler.postAtFrontOfQueue(new PopulateResultRunnable(this, shortcutInfo2s, icons));
    }
}
