/*
 * Describes one shortcut shown in a widget: either a built-in kind chosen by type, or a component
 * shortcut parsed from JSON or built from parts. The constructor maps each built-in type constant
 * to a title and an icon resource, and getDrawable turns iconRes into a drawable, tinting it in
 * night mode. Component shortcuts use type 12, which matches no built-in branch, and carry their
 * own id, title, intent, extraType and package-manager icon instead. getWidgetShortcutIntent turns
 * an extraType of 1 plus a target uri or component into a launch intent, and all four static
 * factories go through it.
 */
package com.evmerel.launcher2.data.info;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.nightmode.NightModeHelper;
import app.util3.LauncherUtilities;
import log2.Logger;
import sysutil.SystemServices;

public class WidgetShortcutInfo {
    private static final String TAG = "BBKWidgetShortcutInfo";
    //微件快捷方式的类型

    //桌面设置
    public static final int SHORTCUT_TYPE_LAUNCHER = 0;
    //密码保险柜
    public static final int SHORTCUT_TYPE_PASSWORD = 1;
    //相机
    public static final int SHORTCUT_TYPE_CAMERA = 2;
    //二维码
    public static final int SHORTCUT_TYPE_QRCODE_SCAN = 3;
    //录音
    public static final int SHORTCUT_TYPE_RECORDER = 4;
    //PD验证码
    public static final int SHORTCUT_TYPE_VERIFICATION = 5;
    //安全中心
    public static final int SHORTCUT_TYPE_SAFETYCENTER = 6;
    //智慧语音
    public static final int SHORTCUT_TYPE_VOICEASSISTANT = 7;
    //智慧语音2
    public static final int SHORTCUT_TYPE_HIVOICE = 8;
    //指纹解锁
    public static final int SHORTCUT_TYPE_FP_UNLOCK = 10;
    //指纹解锁2
    public static final int SHORTCUT_TYPE_FP_UNLOCK2 = 11;
    //屏幕共享
    public static final int SHORTCUT_TYPE_SCREEN_SHARE = 13;
    //画中画
    public static final int SHORTCUT_TYPE_PICT_IN_PICT = 14;
    //粉碎摄像头
    public static final int SHORTCUT_TYPE_SHATTER_CAMERA = 15;
    public static final int SHORTCUT_TYPE_INFNITY_PHOTOS = 16;
    //健康运动
    public static final int SHORTCUT_TYPE_HEALTH_MOTION = 17;
    //智维核心
    public static final int SHORTCUT_TYPE_INTEL_MAINTENANCE = 18;
    //隐私保护综合信息
    public static final int SHORTCUT_TYPE_CYBER_SECURITY = 19;
    //三维动画
    public static final int SHORTCUT_TYPE_THREE_DIMENSION = 20;
    //w无痕动画
    public static final int SHORTCUT_TYPE_UNDER_THE_CODE = 22;

    //微信搜索
    public static final int SHORTCUT_TYPE_WEIXIN_SEARCH = 23;
    //三维动画2
    public static final int SHORTCUT_TYPE_THREE_DIMENSION2 = 24;

    //速查通话
    public static final int SHORTCUT_TYPE_RECENT = 25;

    /**
     * The built-in kind passed to the constructor; the static factories always use 12.
     */
    public int type;
    /**
     * Loaded from the target activity for component shortcuts; built-in types use iconRes through
     * getDrawable instead.
     */
    public Drawable icon;
    /**
     * titleRes and iconRes both stay 0 when the constructor has no branch for the type, e.g. 9, 12
     * or 21.
     */
    public int titleRes;
    public int iconRes;
    /**
     * For parsed shortcuts this is the JSON id; for createFromParts and createFromValues it is
     * pendingId as a string.
     */
    public String id;

    public String title;
    public Intent intent;

    /**
     * Only 1 ever produces an intent, so every object returned by the static factories has 1 here,
     * while built-in ones keep 0.
     */
    public int extraType = 0;

    public WidgetShortcutInfo(int type) {
        this.type = type;

        // 设置标题
        if (type == SHORTCUT_TYPE_PASSWORD) {
            // 密码保险柜
            titleRes = R.string.vivo_password;
            iconRes = R.drawable.bbk_msg_vivopassword;
        } else if (type == SHORTCUT_TYPE_CAMERA) {
            // 照相
            titleRes = R.string.camera_title;
            iconRes = R.drawable.bbk_msg_camera;
        } else if (type == SHORTCUT_TYPE_QRCODE_SCAN) {
            // 二维码扫描
            titleRes = R.string.scan_code;
            iconRes = R.drawable.bbk_vivoscan;
        } else if (type == SHORTCUT_TYPE_RECORDER) {
            // 录音
            titleRes = R.string.recorder;
            iconRes = R.drawable.bbk_shortcut_recorder;
        } else if (type == SHORTCUT_TYPE_VERIFICATION) {
            // PD验证码
            titleRes = R.string.verification;
            iconRes = R.drawable.bbk_app_pd_verification;
        } else if (type == SHORTCUT_TYPE_SAFETYCENTER) {
            // 安全中心
            titleRes = R.string.safety_center;
            iconRes = 2131231846;
        } else if (type == SHORTCUT_TYPE_VOICEASSISTANT) {
            // 智慧语音助手
            titleRes = R.string.voice_assistant;
            iconRes = R.drawable.bbk_shortcut_voiceassistant;
        } else if (type == SHORTCUT_TYPE_HIVOICE) {
            // 智慧语音助手
            titleRes = R.string.voice_assistant;
            // Same title and icon as SHORTCUT_TYPE_VOICEASSISTANT; the two fingerprint types
            // likewise share theirs.
            iconRes = R.drawable.bbk_shortcut_voiceassistant;
        } else if (type == SHORTCUT_TYPE_FP_UNLOCK) {
            // 指纹解锁
            titleRes = R.string.cs_fp_unlock_test;
            iconRes = R.drawable.ic_fp_unlock;
        } else if (type == SHORTCUT_TYPE_FP_UNLOCK2) {
            titleRes = R.string.cs_fp_unlock_test;
            iconRes = R.drawable.ic_fp_unlock;
        } else if (type == SHORTCUT_TYPE_LAUNCHER) {
            titleRes = R.string.widget_settings;
            iconRes = R.drawable.ic_desk_settings;
        } else if (type == SHORTCUT_TYPE_SCREEN_SHARE) {
            // Only a title is set for this type, so iconRes stays 0.
            titleRes = R.string.shortcut_screen_share_new;
        } else if (type == SHORTCUT_TYPE_PICT_IN_PICT) {
            titleRes = R.string.shortcut_pict_in_pict;
            iconRes = R.drawable.bbk_chosen_gallery;
        } else if (type == SHORTCUT_TYPE_SHATTER_CAMERA) {
            titleRes = R.string.shortcut_action_shatter_camera;
            iconRes = R.drawable.ic_folder_grid;
        } else if (type == SHORTCUT_TYPE_INFNITY_PHOTOS) {
            titleRes = R.string.shortcut_action_infinity_photos;
            iconRes = 2131231929;
        } else if (type == SHORTCUT_TYPE_HEALTH_MOTION) {
            titleRes = R.string.shortcut_action_health_motion;
            iconRes = 2131231864;
        } else if (type == SHORTCUT_TYPE_INTEL_MAINTENANCE) {
            titleRes = R.string.shortcut_action_intel_maintenance;
            iconRes = R.drawable.svg_app_intel_maintenanceg;
        } else if (type == SHORTCUT_TYPE_CYBER_SECURITY) {
            titleRes = R.string.shortcut_action_cyber_security;
            iconRes = R.drawable.svg_app_cyber_security;
        } else if (type == SHORTCUT_TYPE_THREE_DIMENSION) {
            titleRes = R.string.shortcut_action_three_dimension;
            iconRes = R.drawable.ic_three_dimension;
        } else if (type == SHORTCUT_TYPE_UNDER_THE_CODE) {
            titleRes = R.string.shortcut_action_under_the_code_animation;
            iconRes = R.drawable.shortcut_under_code;
        } else if (type == SHORTCUT_TYPE_WEIXIN_SEARCH) {
            titleRes = R.string.category_weixin_search;
            iconRes = R.drawable.ic_wechat_search;
        } else if (type == SHORTCUT_TYPE_THREE_DIMENSION2) {
            titleRes = R.string.three_dimension_2;
            // Uses the same icon resource value as SHORTCUT_TYPE_HEALTH_MOTION.
            iconRes = 2131231864;
        } else if (type == SHORTCUT_TYPE_RECENT) {
            titleRes = R.string.recent;
            iconRes = R.drawable.bbk_chosen_gallery;
        }
    }

    /**
     * 获取点击事件的Intent，只有组件类型（1）会生成，其他类型返回null
     */
    public static Intent getWidgetShortcutIntent(int type, ComponentName targetComponentName, Uri targetUri, String action, String values) {
        // Any type other than 1 yields null, which is how parseWidgetShortcut rejects entries.
        // Type 1 also needs a uri or a component.
        if (type == 1) {
            //使用action或者组件信息进行拼装Intent
            if (targetComponentName != null || targetUri != null) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // A uri wins over the component: with both given, the intent carries only the data
                // uri and no explicit component.
                if (targetUri != null) {
                    intent.setData(targetUri);
                } else {
                    intent.setComponent(targetComponentName);
                }

                if (!TextUtils.isEmpty(action)) {
                    intent.setAction(action);
                }
                // "value" is added even when values is null, together with "from" set to
                // "launcher".
                intent.putExtra("value", values);
                intent.putExtra("from", "launcher");
                return intent;
            }
            Logger.debug(TAG, "getWidgetShortcutIntent error, activity targetComponentName = null and uri = null");
        }
        return null;
    }

    /**
     * Expects an object whose "shortcut" member is an array of entry objects, e.g.
     * {"shortcut":[{"id":"a","type":1,"component":"pkg/pkg.Cls"}]}. Never returns null: empty
     * input, a missing or empty array, or a parse error each give an empty or partial list. An
     * exception stops the loop but keeps the entries already added.
     */
    public static List<WidgetShortcutInfo> parseWidgetShortcuts(String widgetShortcutsData) {
        Logger.debug(TAG, "parseWidgetShortcut " + widgetShortcutsData);
        List<WidgetShortcutInfo> widgetShortcutInfos = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(widgetShortcutsData)) {
                JSONObject jsongObject = new JSONObject(widgetShortcutsData);
                if (jsongObject.has("shortcut")) {
                    // The member is fetched as a string and parsed again, which accepts both a
                    // nested JSON array and a string that holds one.
                    JSONArray jsonArray = new JSONArray(jsongObject.getString("shortcut"));
                    if (jsonArray.length() > 0) {
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            WidgetShortcutInfo widgetShortcutInfo = parseWidgetShortcut(jsonObject);
                            // Entries that parseWidgetShortcut rejects are skipped, so the list
                            // can be shorter than the array.
                            if (widgetShortcutInfo != null) {
                                widgetShortcutInfos.add(widgetShortcutInfo);
                            }
                        }
                    } else {
                        Logger.debug(TAG, "parseWidgetShortcut widgetShortcutsData error , shortcut is empty");
                    }
                } else {
                    Logger.debug(TAG, "parseWidgetShortcut widgetShortcutsData error , not container shortcut");
                }
            } else {
                Logger.debug(TAG, "parseWidgetShortcut widgetShortcutsData is empty");
            }
        } catch (Exception e) {
            Logger.debugWithThrowable(TAG, "parseWidgetShortcut error, ", e);
        }
        return widgetShortcutInfos;
    }

    /**
     * Reads one entry, where only id is required and the rest default to null or type 0. Because a
     * missing type stays 0 and only type 1 builds an intent, any entry without "type":1 plus a uri
     * or component returns null.
     */
    public static WidgetShortcutInfo parseWidgetShortcut(JSONObject widgetShortcutsData) {
        WidgetShortcutInfo widgetShortcutInfo = null;
        Logger.debug(TAG, "parseWidgetShortcut " + widgetShortcutsData);
        try {
            if (widgetShortcutsData != null) {
                String id = "";
                String title = null;
                int type = 0;
                String action = null;
                ComponentName componentName = null;
                Uri packageName = null;
                String values = null;

                //先只处理id必须存在的
                if (!widgetShortcutsData.has("id")) {
                    Logger.debug(TAG, "create BBKWidgetShortcutInfo error, not container id ");
                    return null;
                } else {
                    id = widgetShortcutsData.getString("id");
                }
                if (widgetShortcutsData.has("title")) {
                    title = widgetShortcutsData.getString("title");
                }

                if (widgetShortcutsData.has("type")) {
                    type = widgetShortcutsData.getInt("type");
                }
                if (widgetShortcutsData.has("action")) {
                    action = widgetShortcutsData.getString("action");
                }
                if (widgetShortcutsData.has("component")) {
                    // unflattenFromString expects "package/class" and returns null for a string
                    // without a slash; such an entry then needs a uri to succeed.
                    componentName = ComponentName.unflattenFromString(widgetShortcutsData.getString("component"));
                }
                if (widgetShortcutsData.has("uri")) {
                    packageName = Uri.parse(widgetShortcutsData.getString("uri"));
                }
                if (widgetShortcutsData.has("value")) {
                    values = widgetShortcutsData.getString("value");
                }

                Logger.debug(TAG, "id " + id + ";title " + title + ";type " + type + ";action " + action
                        + ";componentName " + componentName + ";uri " + packageName + ";external values " + values);

                //初步检查下数据是否正常
                Intent intent = getWidgetShortcutIntent(type, componentName, packageName, action, values);


                if (intent != null) {
                    //数据结构设置
                    widgetShortcutInfo = new WidgetShortcutInfo(12);
                    widgetShortcutInfo.id = id;
                    widgetShortcutInfo.title = title;
                    widgetShortcutInfo.intent = intent;
                    widgetShortcutInfo.extraType = type;

                    // The icon comes only from a component's activity. A uri-only entry keeps icon
                    // null, and an activity that is not found is logged while the entry is still
                    // kept.
                    if (componentName != null) {
                        try {
                            PackageManager pm = SystemServices.getPackageManager2();
                            PackageItemInfo pii = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
                            if (pii != null) {
                                widgetShortcutInfo.icon = pii.loadIcon(pm);
                            } else {
                                Logger.error(TAG, "activityInfo is null");
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            Logger.debug(TAG, "create BBKWidgetShortcutInfo, mDrawable is null");
                        }
                    }
                    Logger.debug(TAG, "create BBKWidgetShortcutInfo success");
                } else {
                    Logger.debug(TAG, "create BBKWidgetShortcutInfo error, intent is null");
                }
            } else {
                Logger.debug(TAG, "create BBKWidgetShortcutInfo error, widgetDeepShortcutsData is empty");
            }
        } catch (JSONException e) {
            // Only JSONException is caught here, e.g. for a non-integer type; other exceptions
            // reach the caller, where parseWidgetShortcuts catches them.
            Logger.debugWithThrowable(TAG, "create BBKWidgetShortcutInfo error, ", e);
        }
        return widgetShortcutInfo;
    }

    /**
     * 直接使用组件信息构建微件元子结构类
     * @param pendingId id,由于和注册管理服务相关，所以需要外部赋值
     * @param values 组件信息：action、包名、类名、附加值
     */
    public static WidgetShortcutInfo createFromParts(int pendingId, String[] values, int widgetItemId) {
        // values must hold at least four entries, in the order action, package, class, extra
        // value; fewer throws ArrayIndexOutOfBoundsException before any lookup.
        WidgetShortcutInfo widgetShortcutInfo = new WidgetShortcutInfo(12);
        widgetShortcutInfo.id = String.valueOf(pendingId);
        //组件类型的微件元子类型是1
        widgetShortcutInfo.extraType = 1;
        ComponentName cn = new ComponentName(values[1], values[2]);
        Intent intent = getWidgetShortcutIntent(widgetShortcutInfo.extraType, cn, null, values[0], values[3]);
        // With extraType 1 and a non-null component, getWidgetShortcutIntent never returns null,
        // so the widget_id extra needs no check.
        intent.putExtra("widget_id", widgetItemId);
        widgetShortcutInfo.intent = intent;

        //获取图标和标题，没有则直接抛弃
        String title;
        Drawable icon;

        PackageManager pm = SystemServices.getPackageManager2();
        // The result is null unless the target activity resolves and loads; its label and icon
        // become the title and icon.
        try {
            PackageItemInfo pii = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
            if (pii != null) {
                title = pii.loadLabel(pm).toString();
                widgetShortcutInfo.title = title;
                icon = pii.loadIcon(pm);
                widgetShortcutInfo.icon = icon;
            } else {
                Logger.error(TAG, "activityInfo is null");
                return null;
            }
        } catch (Exception e) {
            Logger.errorWithCallers(TAG, "get Widget shortcut/drawable title error " + e.getMessage());
            return null;
        }
        return widgetShortcutInfo;
    }

    /**
     * 直接使用组件信息构建微件元子结构类
     * @param pendingId id,由于和注册管理服务相关，所以需要外部赋值
     */
    public static WidgetShortcutInfo createFromValues(int pendingId, String componentName, String packageName, String action,  String value, int widgetItemId) {
        WidgetShortcutInfo widgetShortcutInfo = new WidgetShortcutInfo(12);
        widgetShortcutInfo.id = String.valueOf(pendingId);
        //组件类型的微件元子类型是1
        widgetShortcutInfo.extraType = 1;
        // cn takes componentName as its package part and packageName as its class part. action is
        // parsed as a Uri and passed as the target uri, so the intent carries it as data with no
        // component, because the uri wins in getWidgetShortcutIntent. The activity lookup below
        // still uses cn, with the same null-on-failure rule as createFromParts.
        ComponentName cn = new ComponentName(componentName, packageName);
        Intent intent = getWidgetShortcutIntent(widgetShortcutInfo.extraType, cn, Uri.parse(action), null, value);
        intent.putExtra("widget_id", widgetItemId);
        widgetShortcutInfo.intent = intent;

        //获取图标和标题，没有则直接抛弃
        String title;
        Drawable icon;

        PackageManager pm = SystemServices.getPackageManager2();
        try {
            PackageItemInfo pii = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
            if (pii != null) {
                title = pii.loadLabel(pm).toString();
                widgetShortcutInfo.title = title;
                icon = pii.loadIcon(pm);
                widgetShortcutInfo.icon = icon;
            } else {
                Logger.error(TAG, "activityInfo is null");
                return null;
            }
        } catch (Exception e) {
            Logger.errorWithCallers(TAG, "get Widget shortcut/drawable title error " + e.getMessage());
            return null;
        }
        return widgetShortcutInfo;
    }

    public Drawable getDrawable() {
        Drawable drawable;
        // In night mode with the feature flag on, the icon is redrawn as an SVG filled with the
        // list item color for both color arguments. The scan icon is exempt and is always loaded
        // as is.
        if (LauncherUtilities.isFeatureFlagM() && NightModeHelper.isNightMode() && iconRes != R.drawable.bbk_vivoscan) {
            int iconColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.category_list_item_color);
            drawable = ChangeSVGColor.fillSVGColor(LauncherApplication.getInstance(), iconRes, iconColor, iconColor);
        } else {
            drawable = ContextCompat.getDrawable(LauncherApplication.getInstance(), iconRes);
        }
        return drawable;
    }

    public int getType() {
        return type;
    }
    public int getTitleRes() {
        return titleRes;
    }

    /**
     * Returns the package-manager icon set by the factories, not the iconRes drawable from
     * getDrawable.
     */
    public Drawable getIconDrawable() {
        return this.icon;
    }

    public String getId() {
        return id;
    }
    public void setId(String value) {
        this.id = value;
    }
    public Intent getIntent() {
        return intent;
    }
    public String getTitle() {
        return title;
    }
    public int getExtraType() {
        return extraType;
    }
}
