/*
 * Captures one shortcut-install intent as a queued change request. The constructor reads the
 * shortcut intent, name, profile and create mode out of the caller's extras, and the getters
 * expose them to ShortcutChangedManager and the change queue.
 */
package app.shortcut;

import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

import app.launcher.changed.AppChangedHandleQueue;

import launcher.easytransfer.EasyTransferManager;

import log2.Logger;

import java.util.ArrayList;

public class ShortcutChangedRequest implements AppChangedHandleQueue.ChangedRequest {
    public int mode;
    public int type;
    public Intent intent;
    public UserHandle user;
    public Intent shortcutIntent;
    public String label;
    public boolean isCloneApp = false;
    public String createMode;
    public LauncherActivityInfo activityInfo = null;

    public ShortcutChangedRequest(Intent data, UserHandle user, int mode) {
        this.mode = mode;
        // getRequestType reports this fixed type to the change queue.
        this.type = 4;
        this.intent = data;
        this.user = user;
        // Any profile extra marks the request as a clone request, even a value that does not match
        // the clone user id.
        this.isCloneApp = intent.getIntExtra("profile", -1) != -1;
        // The cast throws if the extra holds something other than an Intent. buildRequest avoids
        // this by running isInvalidInstallIntent first.
        this.shortcutIntent = (Intent) this.intent.getParcelableExtra("android.intent.extra.shortcut.INTENT");
        this.label = this.intent.getStringExtra("android.intent.extra.shortcut.NAME");
        this.createMode = this.intent.getStringExtra("EXTRA_CREATE_MODE");
        // Only a create mode of exactly "1" sets the restoring flag on EasyTransferManager.
        if ("1".equals(this.createMode)) {
            EasyTransferManager.getInstance().setShortcutRestoringFlag(true);
        }
        // This removes the extra from the caller's own intent object, so a later request built
        // from the same intent sees no create mode.
        this.intent.removeExtra("EXTRA_CREATE_MODE");
        Logger.debug("ShortcutChangedRequest", "intent: " + data + " ; mUser: " + this.user + " ; mLabel: " + this.label + " ; mIsCloneApp: " + this.isCloneApp + " ; mCreateMode: " + this.createMode);
    }

    @Override
    public boolean tryMerge(ArrayList<AppChangedHandleQueue.ChangedRequest> arrayList) {
        return false;
    }

    @Override
    public int getRequestType() {
        return this.type;
    }

    public String getCreateMode() {
        return this.createMode;
    }

    public Intent getIntent() {
        return this.intent;
    }

    public String getLabel() {
        return this.label;
    }

    public Intent getShortcutIntent() {
        return this.shortcutIntent;
    }

    public int getMode() {
        return this.mode;
    }

    public UserHandle getUser() {
        return this.user;
    }

    public boolean isCloneApp() {
        return this.isCloneApp;
    }

    /**
     * Nothing in this class assigns activityInfo, so this stays false unless other code sets the
     * public field.
     */
    public boolean hasLauncherActivityInfo() {
        return this.activityInfo != null;
    }
}
