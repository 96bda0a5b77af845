/*
 * Decides which recent tasks to keep by counting tasks per package and user as isLimited is
 * called, once per task. A package with no matching rule keeps only its first task per user. A
 * task that matches its package's entry in SPECIAL_APP_RULES, by affinity or base-intent
 * class-name prefix, is marked multi-task and counted apart under that entry's cap. Counts live in
 * the instance and are never cleared, so each instance serves one pass over a task list.
 */
package com.android.quickstep.recents.utilities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseIntArray;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.model.RecentsModel;
import com.android.systemui.shared.recents.model.Task;

public class VivoTaskRules {
    private static final String TAG = "VivoTaskRules";

    private static final boolean DEBUG = true;
    private static final boolean LIMIT_APP_TASK_COUNT = true;
    private static final int DEFAULT_MAX_COUNT = 1;

    /** 无限制 */
    public static final int LIMIT_NONE = 0;
    /** 非智多星 */
    public static final int LIMIT_MULTI_TASK = 1;
    /** 跳过 */
    public static final int LIMIT_IGNORE = 2;

    /**
     * Rule affinity that marks every task of the package as special, with no affinity or component
     * lookup.
     */
    private static final String MATCH_ALL = "*";

    /**
     * A task is special when its affinity or base-intent class name starts with the given prefix;
     * up to maxCount special tasks per user are kept.
     */
    private static class AppLimitedRule {
        String taskAffinity;
        String cmpName;
        int maxCount;
        public AppLimitedRule(String taskAffinity, String cmpName, int maxCount) {
            this.taskAffinity = taskAffinity;
            this.cmpName = cmpName;
            this.maxCount = maxCount;
        }
    }

    /**
     * WHITE_LIST:
     * 1. task with com.tencent.mm/.AppBrandUI is MultiTask
     * 2. task with com.alipay.mobile.nebulax.integration.mpaas.activity.NebulaActivity$Lite is MultiTask
     * 3. other tasks with com.tencent.mm and com.alipay.mobile.nebulax.integration.mpaas.activity.NebulaActivity$Lite are ignored, just save only one.
     */
    private static final ArrayMap<String, AppLimitedRule> SPECIAL_APP_RULES = new ArrayMap<>();
    static {
        // The first three entries take the value of LIMIT_IGNORE, 2, as their cap. The last
        // matches every task of its package and caps at Integer.MAX_VALUE.
        SPECIAL_APP_RULES.put("com.tencent.mm", new AppLimitedRule(".AppBrandUI", "com.tencent.mm.plugin.appbrand.ui.AppBrandUI", LIMIT_IGNORE));
        SPECIAL_APP_RULES.put("com.eg.android.AlipayGphone", new AppLimitedRule("com.eg.android.AlipayGphone:lite", "com.alipay.mobile.nebulax.integration.mpaas.activity.NebulaActivity$Lite", LIMIT_IGNORE));
        SPECIAL_APP_RULES.put("com.google.android.apps.docs.editors.sheets", new AppLimitedRule("", "com.google.android.apps.docs.editors.ritz.RitzActivity", LIMIT_IGNORE));
        SPECIAL_APP_RULES.put("com.vivo.hybrid", new AppLimitedRule(MATCH_ALL, "", Integer.MAX_VALUE));
    }

    private Context mContext;
    // 保存APP任务个数
    // pkgName -> (userId -> count)
    private ArrayMap<String, SparseIntArray> mAppTaskCountMap = new ArrayMap<>();
    /**
     * Special tasks are counted here, apart from mAppTaskCountMap, so they never use up a
     * package's ordinary slot.
     */
    private ArrayMap<String, SparseIntArray> mSpecialAppTaskCountMap = new ArrayMap<>();

    public VivoTaskRules(Context context) {
        mContext = context;
    }

    private String getTaskAffinity(Task task) {
        // A null ActivityInfo gives a null affinity, which fails the prefix check and falls
        // through to the class-name check.
        ActivityInfo activityInfo = RecentsModel.INSTANCE.get(mContext).getIconCache().getIconLoader()
                .getAndUpdateActivityInfo(task.key);
        return activityInfo != null ? activityInfo.taskAffinity : null;
    }

    private static String getTaskComponentName(Task task) {
        String cmpName = null;
        if (task.key.baseIntent != null && task.key.baseIntent.getComponent() != null) {
            cmpName = task.key.baseIntent.getComponent().getClassName();
        }
        return cmpName;
    }

    private boolean isSpecialAppTask(Task task, AppLimitedRule rule) {
        boolean ret;

        if (MATCH_ALL.equals(rule.taskAffinity)) {
            return true;
        }

        String taskAffinity = getTaskAffinity(task);
        LogUtils.d(TAG,"task: " + task.key.id + ", taskAffinity: " + taskAffinity);
        String dependsOn = rule.taskAffinity;
        // An empty rule prefix never matches, so the entry with an empty affinity can only match
        // by class name.
        ret = startWith(taskAffinity, dependsOn);
        if (ret) {
            return true;
        }

        String intentCmpName = getTaskComponentName(task);
        LogUtils.d(TAG,"task: " + task.key.id + ", cmpName: " + intentCmpName);
        dependsOn = rule.cmpName;
        ret = startWith(intentCmpName, dependsOn);
        if (ret) {
            return true;
        }

        return false;
    }

    private static boolean startWith(String name, String dependsOn) {
        boolean ret;

        // Null or empty on either side counts as no match, rather than letting an empty prefix
        // match every name.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(dependsOn)) {
            ret = false;
        } else {
            ret = name.startsWith(dependsOn);
        }

        return ret;
    }

    /**
     * 应用是否受限制：0：无限制，1：非智多星 2：受限制，忽略
     * @param task
     * @return
     */
    public int isLimited(Task task) {
        Task.TaskKey taskKey = task.key;
        String pkgName = taskKey.getPackageName();
        int userId = taskKey.userId;

        SparseIntArray userIdMap;
        AppLimitedRule rule = SPECIAL_APP_RULES.get(pkgName);
        int maxCount;
        if (rule != null && isSpecialAppTask(task, rule)) {
            // The flag is set before the cap check, so a special task that is then rejected is
            // still marked multi-task.
            task.isMultiTask = true;
            userIdMap = mSpecialAppTaskCountMap.get(pkgName);
            if (userIdMap == null) {
                userIdMap = new SparseIntArray();
                mSpecialAppTaskCountMap.put(pkgName, userIdMap);
            }
            // SparseIntArray returns 0 for a user not yet seen, so counting starts at 0.
            maxCount = userIdMap.get(userId);
            // For example, with cap 2 the first two special tasks for a user pass, and the third
            // returns LIMIT_MULTI_TASK.
            if (maxCount >= rule.maxCount) {
                return LIMIT_MULTI_TASK;
            }
        } else {
            userIdMap = mAppTaskCountMap.get(pkgName);
            if (userIdMap == null) {
                userIdMap = new SparseIntArray();
                mAppTaskCountMap.put(pkgName, userIdMap);
            }
            maxCount = userIdMap.get(userId);
            // With the default cap of 1, the first ordinary task per package and user is kept, and
            // every later one returns LIMIT_IGNORE.
            if (maxCount >= DEFAULT_MAX_COUNT) {
                return LIMIT_IGNORE;
            }
        }

        // Only kept tasks raise the count, so rejected tasks never use up a slot.
        userIdMap.put(userId, maxCount + 1);

        return LIMIT_NONE;
    }
}
