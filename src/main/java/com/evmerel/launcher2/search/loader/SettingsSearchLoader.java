package com.evmerel.launcher2.search.loader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.evmerel.launcher2.search.model.SettingItem;
import com.evmerel.launcher2.search.util.SearchUtils;

import java.util.ArrayList;
import java.util.HashSet;

import log2.Logger;

/**
 * Finds the screens of the system settings app whose title matches the keyword: the package
 * manager lists the settings app's exported activities and their labels.
 */
public class SettingsSearchLoader extends CachingLoader<ArrayList<SettingItem>> {
    private static final String TAG = "SettingsSearchLoader";
    private final String keyword;

    public SettingsSearchLoader(Context context, String keyword) {
        super(context);
        this.keyword = keyword;
    }

    @Override
    public ArrayList<SettingItem> loadInBackground() {
        ArrayList<SettingItem> items = new ArrayList<>();
        if (SearchUtils.isEmptyKeyword(keyword)) {
            // An empty keyword gives an empty list, not null.
            return items;
        }
        PackageManager pm = getContext().getPackageManager();
        // The settings app is whichever activity handles ACTION_SETTINGS; its package is then
        // searched.
        ResolveInfo settings = pm.resolveActivity(new Intent(Settings.ACTION_SETTINGS), 0);
        if (settings == null || settings.activityInfo == null) {
            return items;
        }
        String settingsPackage = settings.activityInfo.packageName;
        PackageInfo info;
        try {
            // Without GET_ACTIVITIES, info.activities stays null.
            info = pm.getPackageInfo(settingsPackage, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "no settings package " + settingsPackage, e);
            return items;
        }
        if (info.activities == null) {
            return items;
        }
        HashSet<String> titles = new HashSet<>();
        for (ActivityInfo activity : info.activities) {
            // Checked for each activity; a cancelled load returns the screens found so far.
            if (isLoadInBackgroundCanceled()) {
                break;
            }
            // An activity that is not exported cannot be started from another app.
            if (!activity.exported || !activity.enabled) {
                continue;
            }
            CharSequence title = activity.loadLabel(pm);
            // Titles are compared as strings, so two screens with the same label show once, the
            // first one listed.
            if (title == null || !SearchUtils.matches(title, keyword) || !titles.add(title.toString())) {
                continue;
            }
            // An explicit component, so exactly this screen opens.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(activity.packageName, activity.name));
            items.add(new SettingItem(title, intent));
        }
        return items;
    }
}
