/*
 * Classifies recent tasks for display by counting how many tasks each package and user already has
 * and returning one of the LIMIT_* codes. The static SPECIAL_APP_RULES table maps a package name
 * to an ordered list of AppLimitedRule entries; isLimited looks a task up there through
 * getAppLimitedRule and isSpecialAppTask, then counts it either under the rule's key or under its
 * package name. Counts are kept in two per-instance maps and only grow, so the results depend on
 * the order in which tasks are passed to isLimited on one instance.
 */
package com.android.quickstep.recents.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseIntArray;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.Recents;
import com.android.quickstep.recents.model.RecentsModel;
import com.android.systemui.shared.recents.model.Task;

import java.util.ArrayList;

public class VivoTaskRules {
    private static final String TAG = "VivoTaskRules";

    private static final boolean DEBUG = Recents.LOG_DEBUG;
    private static final boolean LIMIT_APP_TASK_COUNT = true;
    /**
     * Tasks of a package without a matching special rule are counted per user, and every task
     * after the first gets LIMIT_IGNORE.
     */
    private static final int DEFAULT_MAX_COUNT = 1;

    public static final int LIMIT_NONE = 0;
    public static final int LIMIT_MULTI_TASK = 1;
    // 应用被限制了（只能有一个该应用拉起的任务）
    public static final int LIMIT_IGNORE = 2;
    // 辅助任务：只能左右切换的任务
    public static final int LIMIT_FLIP_ONLY = 3;

    // taskAffinity 值：所有
    private static final String MATCH_ALL = "all";
    // taskAffinity 值：除去等于包名的
    private static final String MATCH_ALL_EXCLUDE_MAIN = "all_exclude_main";
    /**
     * Keyed by package name; within each list, earlier rules win because getAppLimitedRule returns
     * the first match.
     */
    private static final ArrayMap<String, AppLimitedRuleList> SPECIAL_APP_RULES = new ArrayMap();
    static {
        // 微信需要特殊处理
        SPECIAL_APP_RULES.put("com.tencent.mm", new AppLimitedRuleList(
                // 小程序忽略
                new AppLimitedRule(".AppBrandUI", "com.tencent.mm.plugin.appbrand.ui.AppBrandUI", Integer.MAX_VALUE))
                // 微信视频号忽略
                .addAppLimitedRule(new AppLimitedRule("com.tencent.mm.finder", "", Integer.MAX_VALUE)));
        // 支付宝需要特殊处理
        SPECIAL_APP_RULES.put("com.eg.android.AlipayGphone", new AppLimitedRuleList(
                // 小应用忽略
                new AppLimitedRule("com.eg.android.AlipayGphone:lite", "com.alipay.mobile.nebulax.integration.mpaas.activity.NebulaActivity$Lite", Integer.MAX_VALUE)));
        // google doc 表格限制
        SPECIAL_APP_RULES.put("com.google.android.apps.docs.editors.sheets", new AppLimitedRuleList(
                new AppLimitedRule("", "com.google.android.apps.docs.editors.ritz.RitzActivity", LIMIT_IGNORE)));
        // 全部忽略
        // vivo hybrid 轻游戏
        SPECIAL_APP_RULES.put("com.vivo.hybrid", new AppLimitedRuleList(
                new AppLimitedRule(MATCH_ALL, "", Integer.MAX_VALUE)));
        SPECIAL_APP_RULES.put("com.vivo.browser", new AppLimitedRuleList(
                // 独立任务最多两个
                new AppLimitedRule("com.vivo.browser.independent.task", "", LIMIT_IGNORE))
                // 小程序忽略
                .addAppLimitedRule(new AppLimitedRule("com.vivo.browser.swan", "", Integer.MAX_VALUE)));
        // 热闻最多两个
        SPECIAL_APP_RULES.put("com.vivo.mirafen", new AppLimitedRuleList(
                new AppLimitedRule("com.vivo.mirafen.news", "", LIMIT_IGNORE)));
        // WPS 忽略
        SPECIAL_APP_RULES.put("cn.wps.moffice_eng", new AppLimitedRuleList(
                new AppLimitedRule(MATCH_ALL, "", Integer.MAX_VALUE)));
        // 乐乐趣
        SPECIAL_APP_RULES.put("com.excean.maid", new AppLimitedRuleList(
                new AppLimitedRule("com.excean.maid:platform", "", Integer.MAX_VALUE)));

        // red.info
        SPECIAL_APP_RULES.put("info.red.virtual", new AppLimitedRuleList(
                new AppLimitedRule(MATCH_ALL, "", Integer.MAX_VALUE)));
        // 来电界面
        SPECIAL_APP_RULES.put("com.android.incallui", new AppLimitedRuleList(
                new AppLimitedRule(MATCH_ALL, "", Integer.MAX_VALUE)));
        // 加**分身俱乐部
        SPECIAL_APP_RULES.put("com.hy.clone", new AppLimitedRuleList(
                new AppLimitedRule(MATCH_ALL, "", Integer.MAX_VALUE)));
        // 光影
        SPECIAL_APP_RULES.put("com.android.VideoPlayer", new AppLimitedRuleList(
                new AppLimitedRule(MATCH_ALL, "", Integer.MAX_VALUE)));
        // 外人看风景
        SPECIAL_APP_RULES.put("com.easy.abroad", new AppLimitedRuleList(
                new AppLimitedRule(MATCH_ALL, "", Integer.MAX_VALUE)));

        // QQ
        SPECIAL_APP_RULES.put("com.tencent.mobileqq", new AppLimitedRuleList(
                // 除主任务外的任务忽略
                new AppLimitedRule(MATCH_ALL_EXCLUDE_MAIN, "", Integer.MAX_VALUE)));
    }

    /**
     * The rule fields are package-private and set only by the constructor, so key stays in step
     * with them.
     */
    public static class AppLimitedRule {
        // 根据 taskAffinity 算作一组
        String taskAffinity;
        // 根据 ComponentName 算作一组
        String cmpName;
        // 最大个数
        int maxCount;
        // 缓存值：输出优先使用非空的值
        String key;

        public AppLimitedRule(String taskAffinity, String cmpName, int maxCount) {
            this.taskAffinity = taskAffinity;
            this.cmpName = cmpName;
            this.maxCount = maxCount;

            toKey();
        }

        /**
         * Prefers taskAffinity over cmpName, so a rule with both set is counted under its
         * affinity; an empty key makes isLimited count under the package name instead.
         */
        private void toKey() {
            if (!TextUtils.isEmpty(taskAffinity)) {
                key = taskAffinity;
                return;
            }
            if (!TextUtils.isEmpty(cmpName)) {
                key = cmpName;
                return;
            }
            key = "";
        }

        @Override
        public String toString() {
            return "AppLimitedRule{"
                    + "taskAffinity='" + taskAffinity + '\''
                    + ", cmpName='" + cmpName + '\''
                    + ", maxCount=" + maxCount
                    + ", key='" + key + '\''
                    + '}';
        }
    }

    /**
     * The constructor requires one rule, so a list is never empty; addAppLimitedRule returns this
     * so calls can be chained in the static table.
     */
    public static class AppLimitedRuleList {
        ArrayList<AppLimitedRule> appLimitedRuleList;
        public AppLimitedRuleList(AppLimitedRule appLimitedRule) {
            this.appLimitedRuleList = new ArrayList<>();
            this.appLimitedRuleList.add(appLimitedRule);
        }

        public AppLimitedRuleList addAppLimitedRule(AppLimitedRule appLimitedRule) {
            this.appLimitedRuleList.add(appLimitedRule);
            return this;
        }

        public ArrayList<AppLimitedRule> getRuleList() {
            return appLimitedRuleList;
        }
    }

    // 包名 -> userId -> task个数
    private ArrayMap<String, SparseIntArray> mAppTaskCountMap = new ArrayMap<>();
    // 特殊任务 -> userId -> task个数
    private ArrayMap<String, SparseIntArray> mSpecialAppTaskCountMap = new ArrayMap<>();

    private Context mContext;

    public VivoTaskRules(Context context) {
        mContext = context;
    }

    /**
     * Returns null when the package has no entry, which sends isLimited down the default
     * per-package count.
     */
    private AppLimitedRule getAppLimitedRule(Task task, String packageName) {
        AppLimitedRuleList appLimitedRuleList = SPECIAL_APP_RULES.get(packageName);
        if (null == appLimitedRuleList) {
            return null;
        }
        ArrayList<AppLimitedRule> ruleList = appLimitedRuleList.getRuleList();
        if (null == ruleList) {
            return null;
        }
        for (AppLimitedRule appLimitedRule : ruleList) {
            if (isSpecialAppTask(task, appLimitedRule)) {
                return appLimitedRule;
            }
        }
        return null;
    }

    private String getTaskAffinity(Task task) {
        // Resolves the activity info through the shared RecentsModel, so the affinity can be null
        // when no info is available; the checks below then treat it as no match.
        ActivityInfo ai = RecentsModel.INSTANCE.get(mContext).getAndUpdateActivityInfo(task.key);
        if (null == ai) {
            return null;
        }
        return ai.taskAffinity;
    }

    private static String getTaskComponentName(Task task) {
        Intent baseIntent = task.key.baseIntent;
        if (null == baseIntent) {
            return null;
        }
        if (null == baseIntent.getComponent()) {
            return null;
        }
        return task.key.baseIntent.getComponent().getClassName();
    }

    /**
     * Checks run in a fixed order: a MATCH_ALL rule matches with no lookup, MATCH_ALL_EXCLUDE_MAIN
     * decides on affinity alone, and otherwise a prefix match on the affinity is tried before one
     * on the component class name.
     */
    private boolean isSpecialAppTask(Task task, AppLimitedRule rule) {
        if (MATCH_ALL.equals(rule.taskAffinity)) {
            return true;
        }

        String affinity = getTaskAffinity(task);
        LogUtils.d(TAG, "affinity: " + affinity + ", task: " + task);
        
        // 如果affinity等于包名, 不算特殊应用
        if (MATCH_ALL_EXCLUDE_MAIN.equals(rule.taskAffinity) && TextUtils.equals(affinity, task.key.getPackageName())) {
            LogUtils.d(TAG, "special task return 0");
            return false;
        }

        // 如果affinity不等于包名, 算特殊应用
        if (MATCH_ALL_EXCLUDE_MAIN.equals(rule.taskAffinity) && !TextUtils.equals(affinity, task.key.getPackageName())) {
            LogUtils.d(TAG, "special task return 1");
            return true;
        }

        if (startWith(affinity, rule.taskAffinity)) {
            LogUtils.d(TAG, "special task return 2");
            return true;
        }

        String cmpName = getTaskComponentName(task);
        LogUtils.d(TAG, "cmpName: " + cmpName + ", task: " + task);
        if (startWith(cmpName, rule.cmpName)) {
            LogUtils.d(TAG, "special task return 3");
            return true;
        }

        return false;
    }

    /**
     * Empty or null on either side never matches, so a rule with an empty cmpName can only match
     * through its affinity; for example "a.b.c" matches target "a.b", but "a.b" does not match
     * "a.b.c".
     */
    private static boolean startWith(String str, String target) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(target)) {
            return false;
        }
        return str.startsWith(target);
    }

    /**
     * Flip-only and pair tasks return early and are never counted, so they do not use up a
     * package's allowance.
     */
    public int isLimited(Task task) {
        // 只能左右切换的任务直接归为辅助任务
        if (task.ext.isFlipOnlyTask()) {
            return LIMIT_FLIP_ONLY;
        }
        // 判断多任务允许数量时，如果具备分屏接入能力，不需要判断数量
        if (TaskUtils.isPairTask(task)) {
            return LIMIT_NONE;
        }
        SparseIntArray userIdTaskCount;
        Task.TaskKey taskKey = task.key;
        // 主任务包名
        String pkgName = taskKey.getPackageName();

        int userId = taskKey.userId;

        // A special rule both changes which counter is used and marks the task as a multi-task,
        // even if it is then limited.
        AppLimitedRule specialApp = getAppLimitedRule(task, pkgName);
        if (specialApp != null) {
            // 标记为特殊应用
            task.ext.setIsMultiTask(true);

            if (!TextUtils.isEmpty(specialApp.key)) {
                // Rules with the same key share one counter across packages; every MATCH_ALL rule
                // has the key "all", so all those packages count together.
                pkgName = specialApp.key;
            }
            // 找出来特定任务存储的个数
            userIdTaskCount = mSpecialAppTaskCountMap.get(pkgName);
            if (null == userIdTaskCount) {
                userIdTaskCount = new SparseIntArray();
                mSpecialAppTaskCountMap.put(pkgName, userIdTaskCount);
            }
            // 找出指定userId的具体个数
            int count = userIdTaskCount.get(userId);

            LogUtils.d(TAG, "userIdTaskCount: " + count + ", maxCount: " + specialApp.maxCount + ", " + specialApp + ", " + pkgName);

            // With maxCount equal to Integer.MAX_VALUE the check never trips; with maxCount equal
            // to LIMIT_IGNORE (2), counts 0 and 1 pass and the third task returns
            // LIMIT_MULTI_TASK.
            if (LIMIT_APP_TASK_COUNT && count >= specialApp.maxCount) {
                return LIMIT_MULTI_TASK;
            }

            // The count is raised only for tasks that are let through, so limited tasks do not add
            // to it.
            userIdTaskCount.put(userId, count + 1);
        } else {
            // 找出来特定任务存储的个数
            userIdTaskCount = mAppTaskCountMap.get(pkgName);
            if (null == userIdTaskCount) {
                userIdTaskCount = new SparseIntArray();
                mAppTaskCountMap.put(pkgName, userIdTaskCount);
            }
            // 找出指定userId的具体个数
            int count = userIdTaskCount.get(userId);

            // DEFAULT_MAX_COUNT is 1, so for a given package and user the first task gets
            // LIMIT_NONE and each later one gets LIMIT_IGNORE.
            if (LIMIT_APP_TASK_COUNT && count >= DEFAULT_MAX_COUNT) {
                return LIMIT_IGNORE;
            }

            userIdTaskCount.put(userId, count + 1);
        }

        return LIMIT_NONE;
    }
}
