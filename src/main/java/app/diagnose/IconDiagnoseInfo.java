/*
 * Collects the outcome of an icon check as public mutable state: string-keyed maps of app items
 * and hidden items, maps of launcher activity infos for regular and system apps, a list of
 * component names, and four flags. Each flag starts false, and its setter can only set it to true.
 * The map and list setters store the given reference as it is. toString reports only the four
 * flags, so the maps and the list never appear in log lines built from it.
 */
package app.diagnose;

import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;

import com.evmerel.launcher2.data.info.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class IconDiagnoseInfo implements DiagnoseData {
    public HashMap<String, AppInfo> items;
    public boolean moreApp = false;
    public boolean missApp = false;
    public boolean missSysApp = false;
    public boolean hideApp = false;
    public ArrayList<ComponentName> componentList;
    public HashMap<String, LauncherActivityInfo> activityInfos;
    public HashMap<String, LauncherActivityInfo> sysActivityInfos;
    public HashMap<String, AppInfo> hiddenItems;

    public HashMap<String, AppInfo> getItems() {
        return items;
    }

    public HashMap<String, AppInfo> getHiddenItems() {
        return hiddenItems;
    }

    public boolean isMissApp() {
        return missApp;
    }

    public boolean isMoreApp() {
        return moreApp;
    }

    public HashMap<String, LauncherActivityInfo> getActivityInfos() {
        return activityInfos;
    }

    public HashMap<String, LauncherActivityInfo> getSysActivityInfos() {
        return sysActivityInfos;
    }

    public void setComponentList(ArrayList<ComponentName> componentList) {
        this.componentList = componentList;
    }

    public void setItems(HashMap<String, AppInfo> itemsMap) {
        this.items = itemsMap;
    }

    public void setHiddenItems(HashMap<String, AppInfo> hiddenItems) {
        this.hiddenItems = hiddenItems;
    }

    /**
     * Takes no argument, and no method sets it back, so once set, missApp stays true unless the
     * public field is written directly.
     */
    public void setMissApp() {
        this.missApp = true;
    }

    public void setMissSysApp() {
        this.missSysApp = true;
    }

    public void setMoreApp() {
        this.moreApp = true;
    }

    public void setActivityInfos(HashMap<String, LauncherActivityInfo> activityInfos) {
        this.activityInfos = activityInfos;
    }

    public void setSysActivityInfos(HashMap<String, LauncherActivityInfo> sysActivityInfos) {
        this.sysActivityInfos = sysActivityInfos;
    }

    @Override
    public String toString() {
        // hideApp is printed here, but only a direct write to its public field changes it.
        return "IconDiagnoseInfo{" + "isMoreApp=:" + moreApp + ", isMissApp:" + missApp
                + ", isMissSysApp:" + missSysApp + ", isHideApp:" + hideApp + "}";
    }
}
