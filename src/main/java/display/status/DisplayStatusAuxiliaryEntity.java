/*
 * Collects the app and shortcut icons of one container on one screen while the keyguard is locked,
 * and sorts each into a null, visible or gone list by the alpha and visibility of its icon view.
 * It then turns them into a JSON report. The constructor fixes the container and screen and calls
 * updateRule. updateRule compares the screen with the one CurrentScreenHelper reports and asks
 * UnLockAnimManager about the first unlock animation, to choose one of four rules. Callers feed
 * items through addAppInfo and addShortcutInfo and finally call buildResultJson, which dispatches
 * to the builder for the rule or returns null. The three builders share the same header keys and
 * list items through appsToJson and shortcutsToJson.
 */
package display.status;

import android.content.Intent;
import android.view.View;

import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;

import java.util.ArrayList;
import java.util.List;

import anim.UnLockAnimManager;

import log2.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报桌面图标显示状态辅助对象
 *
 */
public class DisplayStatusAuxiliaryEntity {

    /**
     * The four rule strings serve both as the values buildResultJson compares rule against with
     * equals and as the value written under the "rules:" key, so changing one changes both the
     * dispatch and the report.
     */
    public final String ruleNoScreenUnlockAnim = "rules_no_screen_unlock_anim";
    public final String ruleScreenUnlockAnim = "rules_screen_unlock_anim";
    public final String ruleNoUnlockAnim = "rules_no_unlock_anim";
    public final String ruleNone = "rules_none";

    /**
     * Holds whatever the last updateRule call chose; adding items afterwards never changes it.
     */
    public String rule = ruleNone;//规则

    /**
     * The constructor always overwrites the -1 default; any negative screenId makes updateRule
     * pick ruleNone.
     */
    public long screenId = -1;//屏幕id
    public final long containerId;//容器id

    /**
     * addAppInfo appends without checking for duplicates, so an item added twice is counted twice
     * in the sizes that appsToJson reports.
     */
    public final List<AppInfo> visibleApps = new ArrayList<>(); //可见的app
    public final List<AppInfo> goneApps = new ArrayList<>(); //消失的app
    public final List<AppInfo> nullApps = new ArrayList<>(); //图标为null的app

    public final List<ShortcutItemInfo> visibleShortcuts = new ArrayList<>();//可见的快捷方式
    public final List<ShortcutItemInfo> goneShortcuts = new ArrayList<>();//消失的快捷方式
    public final List<ShortcutItemInfo> nullShortcuts = new ArrayList<>();//图标为null的快捷方式

    /**
     * 构造函数
     *
     * @param containerId 容器id
     * @param screenId    屏幕id
     */
    public DisplayStatusAuxiliaryEntity(long containerId, long screenId) {
        this.containerId = containerId;
        // screenId must be assigned before updateRule runs, because updateRule compares it with
        // the current screen.
        this.screenId = screenId;
        updateRule();
    }

    /**
     * 构建结果 json
     *
     * @return JSONObject
     */
    public JSONObject buildResultJson() {
        // Every rule needs at least one gone icon or shortcut, and the current-screen rule also
        // needs at least one visible one. For example, 2 gone apps and nothing visible under
        // ruleScreenUnlockAnim yields null.
        if (ruleNone.equals(rule)) {

            return null;
        } else if (ruleNoScreenUnlockAnim.equals(rule)
                && (goneApps.size() > 0 || goneShortcuts.size() > 0)) {
            return buildNoScreenUnlockJson();
        } else if (ruleScreenUnlockAnim.equals(rule)
                && (goneApps.size() > 0 || goneShortcuts.size() > 0)
                && (visibleApps.size() > 0 || visibleShortcuts.size() > 0)) {
            return buildScreenUnlockJson();
        } else if (ruleNoUnlockAnim.equals(rule)
                && (goneApps.size() > 0 || goneShortcuts.size() > 0)) {
            return buildNoUnlockJson();
        }
        return null;
    }

    /**
     * 添加AppInfo
     */
    public void addAppInfo(AppInfo item) {
        // Items offered while the keyguard is unlocked are dropped before classification, so the
        // lists only hold icons seen in the locked state.
        if (!UnLockAnimManager.getInstance().isKeyguardLocked()) {
            Logger.debug("DisplayStatusAuxiliaryEntity", "the keyguard is not locked");
            return;
        }

        //图标为null加入nullList，可见加入visibleList，否则加入goneList
        if (item == null) {
            return;
        }
        // An icon counts as visible only when its view has nonzero alpha, is View.VISIBLE, and its
        // drawable is absent or has nonzero alpha. For example, a VISIBLE view at alpha 1 whose
        // drawable has alpha 0 goes to goneApps.
        if (item.getItemIcon() == null) {
            nullApps.add(item);
        } else if (item.getItemIcon().getAlpha() != 0 && item.getItemIcon().getVisibility() == View.VISIBLE
                && (item.getItemIcon().getIconDrawable() == null || item.getItemIcon().getIconDrawable().getAlpha() != 0)) {
            visibleApps.add(item);
        } else {
            goneApps.add(item);
        }
    }

    /**
     * 添加ShortcutItemInfo
     */
    public void addShortcutInfo(ShortcutItemInfo item) {
        // Same keyguard gate and classification as addAppInfo, filling the three shortcut lists
        // instead.
        if (!UnLockAnimManager.getInstance().isKeyguardLocked()) {
            Logger.debug("DisplayStatusAuxiliaryEntity", "the keyguard is not locked");
            return;
        }

        //图标为null加入nullList，可见加入visibleList，否则加入goneList
        if (item == null) {
            return;
        }
        if (item.getItemIcon() == null) {
            nullShortcuts.add(item);
        } else if (item.getItemIcon().getAlpha() != 0 && item.getItemIcon().getVisibility() == View.VISIBLE
                && (item.getItemIcon().getIconDrawable() == null || item.getItemIcon().getIconDrawable().getAlpha() != 0)) {
            visibleShortcuts.add(item);
        } else {
            goneShortcuts.add(item);
        }
    }

    /**
     * 将app列表转换为json
     *
     * @return JSONObject
     */
    public final JSONObject appsToJson(List<AppInfo> items) {
        // A null or empty list gives null, which the builders read as "leave this section out".
        if (items == null || items.isEmpty()) {
            return null;
        }

        try {
            JSONObject result = new JSONObject();
            // The three counts describe the entity's whole app lists, not the items argument, so
            // the gone and visible sections carry identical size fields.
            result.put("nullSize", nullApps.size());
            result.put("goneSize", goneApps.size());
            result.put("visibleSize", visibleApps.size());

            JSONArray data = new JSONArray();
            for (AppInfo item : items) {
                if (item == null) {
                    continue;
                }
                JSONObject shortcutInfo = new JSONObject();
                // Missing intents and icons are written as the string "null" so that every entry
                // has the same keys; cellX and cellY carry the getAttributeType and getPriority
                // values.
                shortcutInfo.put("intent", item.getIntent() == null ? "null" : item.getIntent().toString());
                shortcutInfo.put("itemType", item.getType());
                shortcutInfo.put("cellX", item.getAttributeType());
                shortcutInfo.put("cellY", item.getPriority());
                shortcutInfo.put("alpha", item.getItemIcon() == null ? "null" : item.getItemIcon().getAlpha());
                shortcutInfo.put("visibility", item.getItemIcon() == null ? "null" : item.getItemIcon().getVisibility());
                data.put(shortcutInfo);
            }
            result.put("displayError", data);
            return result;

        } catch (JSONException e) {
            // A JSONException discards the whole section, and the calling builder then omits its
            // key.
            Logger.errorWithThrowable("DisplayStatusAuxiliaryEntity", "apps alpha json exception", e);
            return null;
        }
    }

    /**
     * 将快捷方式列表转换为json
     *
     * @return JSONObject
     */
    public final JSONObject shortcutsToJson(List<ShortcutItemInfo> items) {

        // Mirrors appsToJson for ShortcutItemInfo, with the counts taken from the shortcut lists.
        if (items == null || items.isEmpty()) {
            return null;
        }

        try {
            JSONObject result = new JSONObject();
            result.put("nullSize", nullShortcuts.size());
            result.put("goneSize", goneShortcuts.size());
            result.put("visibleSize", visibleShortcuts.size());

            JSONArray data = new JSONArray();
            for (ShortcutItemInfo item : items) {
                if (item == null) {
                    continue;
                }
                JSONObject shortcutInfo = new JSONObject();
                shortcutInfo.put("intent", item.getIntent() == null ? "null" : item.getIntent().toString());
                shortcutInfo.put("itemType", item.getType());
                shortcutInfo.put("cellX", item.getAttributeType());
                shortcutInfo.put("cellY", item.getPriority());
                shortcutInfo.put("alpha", item.getItemIcon() == null ? "null" : item.getItemIcon().getAlpha());
                shortcutInfo.put("visibility", item.getItemIcon() == null ? "null" : item.getItemIcon().getVisibility());
                data.put(shortcutInfo);
            }
            result.put("displayError", data);

            return result;
        } catch (JSONException e) {
            Logger.errorWithThrowable("DisplayStatusAuxiliaryEntity", "getShortcutInfoJsonAndCorrect alpha json exception", e);
            return null;
        }
    }

    /**
     * 更新规则  确定采用哪一种上报数据结构
     */
    public final void updateRule() {
        // 获取当前屏幕id
        long currentScreenId = CurrentScreenHelper.getCurrentScreenId();
        // Either the launcher reports no current screen or this entity has no valid screen; both
        // give ruleNone, so buildResultJson returns null.
        if (currentScreenId == -1 || screenId < 0) {
            rule = ruleNone;
            return;
        }

        UnLockAnimManager unLockAnimManager = UnLockAnimManager.getInstance();
        if (unLockAnimManager == null) {
            rule = ruleNone;
            return;
        }

        // The first-unlock case wins whatever the screen. Otherwise a currentScreenId of 3 with
        // screenId 3 gives ruleScreenUnlockAnim, and with screenId 5 gives ruleNoScreenUnlockAnim.
        if (unLockAnimManager.isFirstUnlockAnim()) {
            rule = ruleNoUnlockAnim;
        } else {
            if (currentScreenId == screenId) {
                rule = ruleScreenUnlockAnim;
            } else {
                rule = ruleNoScreenUnlockAnim;
            }
        }
    }


    /**
     * 构建非当前屏规则的结果json
     *
     * @return JSONObject
     */
    public final JSONObject buildNoScreenUnlockJson() {
        try {

            JSONObject resultJson = new JSONObject();
            // Keys are written literally, so the header appears as "rules:", "screen:" and
            // "container:", including the colons.
            resultJson.put("rules:", rule);
            resultJson.put("screen:", screenId);
            resultJson.put("container:", containerId);

            // Only the gone lists are reported under this rule; a section whose conversion returns
            // null is left out while the header stays.
            if (!goneApps.isEmpty()) {
                JSONObject jsonObject = appsToJson(goneApps);
                if (jsonObject != null) {
                    resultJson.put("appsGone", jsonObject);
                }
            }

            if (!goneShortcuts.isEmpty()) {
                JSONObject jsonObject = shortcutsToJson(goneShortcuts);
                if (jsonObject != null) {
                    resultJson.put("shortcutsGone:", jsonObject);
                }
            }
            Logger.info2("DisplayStatusAuxiliaryEntity", "result:" + resultJson);

            return resultJson;

        } catch (JSONException e) {
            Logger.errorWithThrowable("DisplayStatusAuxiliaryEntity", "abnormalSorting alpha json exception", e);
            return null;
        }

    }

    /**
     * 构建无解锁动画规则的结果json
     *
     * @return JSONObject
     */
    public final JSONObject buildNoUnlockJson() {

        // Produces the same layout as buildNoScreenUnlockJson; only the rule value in the header
        // differs.
        try {

            JSONObject resultJson = new JSONObject();
            resultJson.put("rules:", rule);
            resultJson.put("screen:", screenId);
            resultJson.put("container:", containerId);

            if (!goneApps.isEmpty()) {
                JSONObject jsonObject = appsToJson(goneApps);
                if (jsonObject != null) {
                    resultJson.put("appsGone", jsonObject);
                }
            }

            if (!goneShortcuts.isEmpty()) {
                JSONObject jsonObject = shortcutsToJson(goneShortcuts);
                if (jsonObject != null) {
                    resultJson.put("shortcutsGone:", jsonObject);
                }
            }
            Logger.info2("DisplayStatusAuxiliaryEntity", "result:" + resultJson);

            return resultJson;

        } catch (JSONException e) {
            Logger.errorWithThrowable("DisplayStatusAuxiliaryEntity", "abnormalSorting alpha json exception", e);
            return null;
        }

    }

    /**
     * 构建当前屏规则的结果json
     *
     * @return JSONObject
     */
    public final JSONObject buildScreenUnlockJson() {

        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("rules:", rule);
            resultJson.put("screen:", screenId);
            resultJson.put("container:", containerId);

            // Unlike the other builders, this one adds visible sections next to the gone ones.
            // Each of the four sections comes from its own conversion call and is omitted on its
            // own if that call returns null.
            if (!goneApps.isEmpty()) {
                JSONObject jsonObject = appsToJson(goneApps);
                if (jsonObject != null) {
                    resultJson.put("appsGone", jsonObject);
                }
            }
            if (!visibleApps.isEmpty()) {
                JSONObject jsonObject = appsToJson(visibleApps);
                if (jsonObject != null) {
                    resultJson.put("appsVisible", jsonObject);
                }
            }

            if (!goneShortcuts.isEmpty()) {
                JSONObject jsonObject = shortcutsToJson(goneShortcuts);
                if (jsonObject != null) {
                    resultJson.put("shortcutsGone:", jsonObject);
                }
            }
            if (!visibleShortcuts.isEmpty()) {
                JSONObject jsonObject = shortcutsToJson(visibleShortcuts);
                if (jsonObject != null) {
                    resultJson.put("shortcutsVisible:", jsonObject);
                }
            }
            Logger.info2("DisplayStatusAuxiliaryEntity", "result:" + resultJson);
            return resultJson;

        } catch (JSONException e) {
            Logger.errorWithThrowable("DisplayStatusAuxiliaryEntity", "abnormalSorting alpha json exception", e);
            return null;
        }

    }

}
