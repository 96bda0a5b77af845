/*
 * Removes desktop shortcuts that match a list of shortcut intents carried by the launching Intent,
 * showing only a zero-size window with no title. onCreate reads the "shortcut_intent_list" extra
 * and the model's live desktopShortcuts list, then submitRemoveTask posts removeMatchingShortcuts
 * to RequestChangedExecutor. That task unwraps each request's EXTRA_SHORTCUT_INTENT and tests it
 * against every desktop shortcut with isSameShortcutIntent. It marks the matches, sends them in
 * one AppListMessage with code 23 to all targets, and appends their package names as a record
 * through saveDeleteRecords. The activity finishes early on missing input, otherwise at the end of
 * the posted task.
 */
package com.evmerel.launcher2.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;

import app.collection.VersionedList;
import app.launcher.LauncherModel;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.changed.RequestChangedExecutor;
import app.util3.SpProxy;

import launcher.message.AppListMessage;
import launcher.message.LauncherMessage;

import log2.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteShortcutActivity extends Activity {
    private static final String TAG = "DeleteShortcutActivity";

    /**
     * Each requested intent is checked against every desktop shortcut, so one request can match
     * several shortcuts. A shortcut matched by two requests is added twice, and its package name
     * is recorded twice.
     */
    private void removeMatchingShortcuts(ArrayList<Intent> shortlist, VersionedList<ShortcutItemInfo> allAppShortcuts) {
        Logger.d(TAG, "shortlist.size = " + shortlist.size());
        ArrayList<ItemInfo2> shortcutItemInfos = new ArrayList<>();
        JSONArray pkgList = new JSONArray();
        for (Intent shortcutCurrIntent : shortlist) {
            Logger.d(TAG, "allAppShortcuts.size = " + allAppShortcuts.size());
            Intent srcIntent = null;
            try {
                // A malformed parcel can throw here. The error is logged and handled like a
                // missing extra, so that request is skipped.
                srcIntent = shortcutCurrIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            } catch (Exception e) {
                Logger.e(TAG, "intent shortcutCurrIntent", e);
            }
            if (srcIntent == null) {
                continue;
            }
            for (int i = 0; i < allAppShortcuts.size(); i++) {
                ShortcutItemInfo curInfo = allAppShortcuts.get(i);
                if (curInfo != null && curInfo.getAttribute() != null
                        && isSameShortcutIntent(curInfo.getAttribute().getIntent(), srcIntent)) {
                    shortcutItemInfos.add(curInfo);
                    // 标记当前item为移除状态
                    curInfo.setState(1);

                    // Only non-empty package names go into the deletion record, but matched items
                    // without one are still removed.
                    if (!TextUtils.isEmpty(curInfo.getPackageName3())) {
                        pkgList.put(curInfo.getPackageName3());
                    }
                }
            }
        }
        AppListMessage appListMessage =
                new AppListMessage(23, LauncherMessage.Target.ALL);
        // The message and the deletion record are only produced when at least one shortcut
        // matched.
        if (!shortcutItemInfos.isEmpty()) {
            appListMessage.setItems(shortcutItemInfos);
            ResponsibilityChainManager.getInstance().sendRequest(appListMessage);
            //记录快捷方式删除
            try {
                saveDeleteRecords(pkgList);
            } catch (JSONException e) {
                Logger.d(TAG, e.getMessage());
            }
        }
        // Runs at the end of the posted task whether or not anything matched, so the activity
        // stays open until the task completes.
        finish();
    }

    /**
     * Matches by elimination: intent2 must have a component; the component, data and shortcut_id
     * checks each apply only when intent1 carries that value. A null intent1 therefore matches any
     * intent2 with a component. For example, intent1 {component X, shortcut_id "a"} against
     * intent2 {component X, shortcut_id "b"} passes the component check and fails on the id. Any
     * exception, such as a null intent2, yields false.
     */
    public final boolean isSameShortcutIntent(Intent intent1, Intent intent2) {
        Logger.d(TAG, "equalsIntentAtLeastO");
        try {
            if (intent2.getComponent() == null) {
                Logger.d(TAG, "intent2 component is null");
                return false;
            }
            if (null != intent1 && null != intent1.getComponent() && !intent1.getComponent().equals(intent2.getComponent())) {
                Logger.d(TAG, "component not equal" + intent1.getComponent() + "   " + intent2.getComponent());
                return false;
            }
            // Data URIs are compared by their string forms, and only when both intents have data;
            // if one lacks data, this check is skipped.
            if (null != intent1 && intent1.getData() != null && intent2.getData() != null && !intent1.getData().toString().equals(intent2.getData().toString())) {
                Logger.d(TAG, "data not equal");
                return false;
            }
            String shortcutIdIntent1=null;
            if (intent1!=null){
                shortcutIdIntent1 = intent1.getStringExtra("shortcut_id");
            }
            String shortcutIdIntent2 = intent2.getStringExtra("shortcut_id");
            Logger.d(TAG, "shortcutId1:" + shortcutIdIntent1 + ",shortcutId2:" + shortcutIdIntent2);
            // This check is one-sided: intent1's id must equal intent2's, and a null id on intent2
            // fails it. A missing id on intent1 skips the check.
            if (shortcutIdIntent1 != null && !shortcutIdIntent1.equals(shortcutIdIntent2)) {
                Logger.d(TAG, "shortcut_id  not equal");
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Appends one record {delete_type: 1, pkg_name: list, current_time: ms} to the JSON array held
     * by SpProxy. A stored string that does not parse throws JSONException to the caller. A stored
     * array that parses but is empty gets nothing appended, and nothing is written back.
     */
    public final void saveDeleteRecords(JSONArray pkgList) throws JSONException {
        if (pkgList == null || pkgList.length() == 0) {
            return;
        }
        String preInfo = SpProxy.getDeleteShortcutAppInfo();
        JSONArray jsonArray;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("delete_type", 1);
        jsonObject.put("pkg_name", pkgList);
        jsonObject.put("current_time", System.currentTimeMillis());
        if (TextUtils.isEmpty(preInfo)) {
            jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
        } else {
            jsonArray = new JSONArray(preInfo);
            if (jsonArray.length() > 0) {
                jsonArray.put(jsonObject);
            }
        }
        if (jsonArray.length() > 0) {
            SpProxy.setDeleteShortcutAppInfo(jsonArray.toString());
        }
    }

    public final void submitRemoveTask(VersionedList<ShortcutItemInfo> allAppShortcuts, ArrayList<Intent> shortcutIntentList) {
        // The lambda captures both lists. The shortcut list is the model's live one, so it is read
        // when the task runs, not when it is posted.
        Runnable r = () -> removeMatchingShortcuts(shortcutIntentList, allAppShortcuts);
        RequestChangedExecutor.getInstance().post(r);
    }

    /**
     * Must run before any content is set, because Android requires requestWindowFeature to precede
     * setContentView. The window is given zero width and height, centered.
     */
    public final void setupTransparentWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.height = 0;
        windowParams.width = 0;
        windowParams.gravity = Gravity.CENTER;
        window.setAttributes(windowParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "startActivity" );

        setupTransparentWindow();

        // Missing input ends the activity right away, and no task is posted.
        Intent sourceIntent = getIntent();
        Logger.d(TAG, "intent = " + sourceIntent);
        if (sourceIntent == null) {
            finish();
            return;
        }

        VersionedList<ShortcutItemInfo> allAppShortcuts =
                LauncherModel.getInstance(LauncherApplication.getInstance()).desktopShortcuts;
        ArrayList<Intent> shortcutIntentList = null;
        try {
            // Bad extras can throw; that is logged and then treated the same as an absent list.
            shortcutIntentList = sourceIntent.getParcelableArrayListExtra("shortcut_intent_list");
        } catch (Exception e) {
            Logger.e(TAG, "intent getShortcutIntentList", e);
        }
        if (shortcutIntentList == null) {
            Logger.d(TAG, "shortcutIntentList is null");
            finish();
            return;
        }
        submitRemoveTask(allAppShortcuts, shortcutIntentList);
    }

    /**
     * Passes the extras, the Launcher instance and this class's simple name to VCodeDataReport,
     * and returns its result.
     */
    public boolean onTransparentWindowException(Bundle extras) {
        return VCodeDataReport.getInstance(LauncherApplication.getInstance())
                .reportTransparentWindowException(extras, Launcher.getInstance(), this.getClass().getSimpleName());
    }
}
