/*
 * Carries one app change, such as a package being added, into the changed-request queue. Producers
 * fill its fields through setters or addActivity before handing it over, and the handler reads
 * them back through getters. The type passed to the constructor tells the kind of change, while
 * getRequestType reports the priority, which starts at 0.
 */
package app.lormera;

import android.content.Intent;
import android.content.pm.LauncherActivityInfo;

import app.launcher.changed.AppChangedHandleQueue.ChangedRequest;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import java.util.ArrayList;

/**
 * LauncherAppChangedManager’s Request Entity . Through the Request object of the application,
 * the corresponding package name and related functions and attributes can be found.
 */
public class LauncherAppRequest implements ChangedRequest {
    public int type;
    public String packageName;
    public String packageNames[];
    public ArrayList<LauncherActivityInfo> activityInfos;
    public Intent intent;
    public int priority;
    public boolean showLabel = true;
    public boolean forceRefresh = false;
    public UserHandleCompat user;
    /**
     * Set by the package-added handling when the app was on the hide list.
     */
    public boolean hidden = false;
    public String[] classNames;

    public LauncherAppRequest(final int type) {
        this.type = type;
        // Default priority is 0.
        priority = 0;
    }

    /**
     * Declines merging with every queued request, whatever the queue holds.
     */
    @Override
    public boolean tryMerge(final ArrayList<ChangedRequest> queues) {
        return false;
    }

    @Override
    public int getRequestType() {
        return priority;
    }

    public int getType() {
        return type;
    }

    /**
     * Null is ignored, the list is created on first use, and an activity already present by equals
     * is not added twice, so the list keeps insertion order without duplicates.
     */
    public void addActivity(LauncherActivityInfo info) {
        if (info == null) {
            return;
        }

        if (activityInfos == null) {
            activityInfos = new ArrayList<>();
        }

        if (!activityInfos.contains(info)) {
            activityInfos.add(info);
        }
    }

    /**
     * Never returns null: an empty list is created and kept if none exists yet, so later
     * addActivity calls add to that same list.
     */
    public ArrayList<LauncherActivityInfo> getActivities() {
        if (activityInfos == null) {
            activityInfos = new ArrayList<>();
        }
        return activityInfos;
    }

    public String getPackageName() {
        return packageName;
    }

    public String[] getPackageNames() {
        return packageNames;
    }

    public Intent getIntent() {
        return intent;
    }

    public String[] getClassNames() {
        return classNames;
    }

    public UserHandleCompat getUser() {
        return user;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public boolean isShowLabel() {
        return showLabel;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageNames(String[] packageNames) {
        this.packageNames = packageNames;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setClassNames(String[] classNames) {
        this.classNames = classNames;
    }

    public void setUser(UserHandleCompat user) {
        this.user = user;
    }
}
