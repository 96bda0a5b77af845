/*
 * Reports page exposure, launch and exit events for the app by listening to the lifecycle of every
 * activity once init has registered the callbacks. On resume, it records the activity's start time
 * under its class name and sets the current page. On pause, it removes that time to report how
 * long the page was shown. Each report runs on the background executor and first looks up the
 * event's config and page entry through queryPageConfig. A started-activity counter sends a launch
 * event when it rises from zero and an exit event when it falls back to zero, each gated by
 * isAutoEvent. The app id, current page and start-time map are shared between the main-thread
 * callbacks and the background tasks.
 */
package app.exposure;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.PublicEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ConfigManager;

import tracker2.BackgroundExecutor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class for Page Exposure
 */
public class PageExposureTracker {

    /**
     * TAG
     */
    public static final String TAG = RuleUtil.genTag(PageExposureTracker.class);

    /**
     * 单例实现
     */
    public static final PageExposureTracker INSTANCE = new PageExposureTracker();
    /**
     * AppId
     */
    public static String appId;
    /**
     * 当前页面
     */
    public String currentPage;
    /**
     * 已启动 Activity 的数量
     */
    public final AtomicInteger activityCount = new AtomicInteger();
    /**
     * Activity 恢复时间，按类名记录
     */
    public final Map<String, Long> startTimes = new ConcurrentHashMap();

    /**
     * 是否注册监听器
     */
    public boolean registered;

    /**
     * Activity 生命周期监听器
     */
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onActivityPaused(Activity activity) {
            // The short local class name is the page name matched against the page configs, while
            // the full class name is the key under which onActivityResumed stored the start time.
            String activityName = activity.getLocalClassName();
            final String className = activity.getClass().getName();
            LogUtil.d(TAG, " pause : " + activityName);


            // The callback only captures the two names here; the config lookup and the report run
            // later on the background executor.
            BackgroundExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    String eventId = CommonEventUtil.getExposureEventId(appId);
                    ModuleConfig.PageConfig pageConfig = queryPageConfig(activityName, eventId);
                    if (pageConfig != null) {
                        // An oc of "0" marks a page reported at resume, so pause reports nothing;
                        // any other value, including null, sends the duration here.
                        if ("0".equals(pageConfig.getOc())) {
                            LogUtil.d(TAG, " exposure is before , can not excute ");
                        } else {
                            // The entry is removed rather than read, so a second pause without a
                            // resume in between finds no time and sends nothing.
                            Object value = startTimes.remove(className);
                            Long startTime = null;
                            if (value != null && value instanceof Long) {
                                startTime = (Long) value;
                            }
                            // Without a recorded resume time no duration can be computed, so the
                            // task ends without reporting.
                            if (startTime == null) {
                                LogUtil.d(TAG, " exposure have not start time , can not excute ");
                                return;
                            }
                            Map<String, String> params = new HashMap<>();
                            params.put("page", activityName);
                            // For example, a page resumed at 1000 ms and paused at 4500 ms reports
                            // a duration of "3500".
                            params.put("duration", String.valueOf(System.currentTimeMillis() - startTime));
                            Tracker.onPublicEvent(new PublicEvent(appId, eventId, params));
                        }
                    }
                }
            });
        }

        @Override
        public void onActivityPostCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityPostDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPostPaused(Activity activity) {
        }

        @Override
        public void onActivityPostResumed(Activity activity) {
        }

        @Override
        public void onActivityPostSaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityPostStarted(Activity activity) {
        }

        @Override
        public void onActivityPostStopped(Activity activity) {
        }

        @Override
        public void onActivityPreCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityPreDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPrePaused(Activity activity) {
        }

        @Override
        public void onActivityPreResumed(Activity activity) {
        }

        @Override
        public void onActivityPreSaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityPreStarted(Activity activity) {
        }

        @Override
        public void onActivityPreStopped(Activity activity) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onActivityResumed(Activity activity) {
            LogUtil.d(TAG, " resume : " + activity.getLocalClassName());
            // The background task below reads this field when it runs, not a copy taken here.
            currentPage = activity.getLocalClassName();
            // The time is keyed by full class name, so two instances of one activity class share
            // one entry and the later resume overwrites the earlier time.
            startTimes.put(activity.getClass().getName(), System.currentTimeMillis());
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String eventId = CommonEventUtil.getExposureEventId(appId);
                    ModuleConfig.PageConfig pageConfig = queryPageConfig(currentPage, eventId);
                    if (pageConfig != null) {
                        // An oc of "1" marks a page reported at pause with its duration; any other
                        // value is reported here with only the page name.
                        if ("1".equals(pageConfig.getOc())) {
                            LogUtil.d(TAG, " exposure is after , can not excute ");
                        } else {
                            Map<String, String> params = new HashMap<>();
                            params.put("page", currentPage);
                            Tracker.onPublicEvent(new PublicEvent(appId, eventId, params));
                        }
                    }
                }
            });
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onActivityStarted(Activity activity) {
            String name = activity.getLocalClassName();
            LogUtil.d(TAG, " start : " + name + " and count = " + activityCount.get());
            // getAndIncrement returns the old value, so only the step from 0 to 1 started
            // activities sends a launch event; a step from 1 to 2 sends nothing.
            if (activityCount.getAndIncrement() == 0) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String eventId;
                        // A first launch uses its own event id; every later launch uses the plain
                        // launch id.
                        if (SystemUtil.isFirstLaunch(appId)) {
                            eventId = CommonEventUtil.getPubFirstLaunchEventId(appId);
                        } else {
                            eventId = CommonEventUtil.getLaunchEventId(appId);
                        }
                        if (isAutoEvent(eventId)) {
                            Map<String, String> params = new HashMap<>();
                            PublicEvent event = new PublicEvent(appId, eventId, params);
                            params.put("page", currentPage);
                            Tracker.onPublicEvent(event);
                        }
                    }
                });
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onActivityStopped(Activity activity) {
            LogUtil.d(TAG, " stop : " + activity.getLocalClassName() + " and count = " + activityCount.get());
            // decrementAndGet returns the new value, so the exit event is sent only when the last
            // started activity stops, as in the step from 1 to 0.
            if (activityCount.decrementAndGet() == 0) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String eventId = CommonEventUtil.getExitEventId(appId);
                        if (isAutoEvent(eventId)) {
                            Map<String, String> params = new HashMap<>();
                            PublicEvent event = new PublicEvent(appId, eventId, params);
                            params.put("page", currentPage);
                            Tracker.onPublicEvent(event);
                        }
                    }
                });
            }
        }
    };

    /**
     * getInstance
     *
     * @return PageExposureTracker
     */
    public static PageExposureTracker getInstance() {
        return INSTANCE;
    }

    /**
     * 查询页面配置
     *
     * @param pageName      页面名称
     * @param currentEvtnId 当前事件Id
     * @return PageConfig pageConfig
     */
    public final ModuleConfig.PageConfig queryPageConfig(String pageName, String currentEvtnId) {
        // With tracking disabled no page config is returned, so neither resume nor pause reports
        // anything.
        if (!TrackerConfig.isTrackerEnabled()) {
            return null;
        }
        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(appId, currentEvtnId);
        if (eventConfig == null) {
            return null;
        } else if (!"1".equals(eventConfig.getAuto())) {
            LogUtil.w(TAG, " eventConfig is not auto , eventId = " + currentEvtnId);
            return null;
        }
        List<ModuleConfig.PageConfig> pageConfigs = eventConfig.getPageConfigs();
        if (pageConfigs == null || pageConfigs.size() == 0) {
            LogUtil.w(TAG, " pageConfigs is null , eventId = " + currentEvtnId);
        } else {
            Iterator pageIterator = pageConfigs.iterator();

            ModuleConfig.PageConfig pageConfig;
            // The loop walks the page configs until one's page name equals pageName, so the first
            // match wins among duplicates; reaching the end without a match logs and returns null.
            do {
                if (!pageIterator.hasNext()) {
                    LogUtil.w(TAG, " pageConfigs is not exit , eventId = " + currentEvtnId);
                    return null;
                }
                pageConfig = (ModuleConfig.PageConfig) pageIterator.next();
            } while (!pageName.equals(pageConfig.getPageName()));
            return pageConfig;
        }
        // Reached only when the page config list is null or empty.
        return null;
    }

    /**
     * 初始化
     *
     * @param application The Application
     * @param id          应用 Id
     */
    public synchronized void init(Application application, String id) {
        // appId is replaced on every call, but the registered flag lets the callbacks be
        // registered only once; a null application leaves them unregistered, so a later call can
        // still register them.
        appId = id;
        if (!registered && application != null) {
            LogUtil.i(TAG, "start activity observer");
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            registered = true;
        }
    }

    /**
     * check whether an event is auto event
     *
     * @param eventId string
     * @return true if it is an auto event or false otherwise
     */
    public final boolean isAutoEvent(String eventId) {
        // Applies the same auto check as queryPageConfig but skips the tracker-enabled check and
        // the page lookup, since launch and exit events carry no page entry.
        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(appId, eventId);
        if (eventConfig == null) {
            return false;
        }
        boolean autoEvent = "1".equals(eventConfig.getAuto());
        if (!autoEvent) {
            LogUtil.w(TAG, " eventConfig is not auto , eventId = " + eventId);
        }
        return autoEvent;
    }

    /**
     * 获取当前页面
     *
     * @return 当前页面
     */
    public String getCurrentPage() {
        return currentPage;
    }
}
