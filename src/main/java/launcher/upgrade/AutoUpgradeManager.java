/*
 * Runs the launcher's self-upgrade flow from a lazily created singleton. registerReceivers is the
 * entry point: it refreshes stored upgrade state on the heavy worker thread, registers a receiver
 * for the random-check alarm, the install and download retry alarms and connectivity changes, then
 * arms the random alarm and an install attempt. Each broadcast is routed either to rescheduling or
 * to UpgradeSdkManager, and checks and relaunch decisions run on HeavyWorker. The class also
 * builds two notifications: a progress notification under id 2 and a new-version reminder under id
 * 1. Both open the settings activity class, and shouldDisplayNotification decides by stored
 * version, count and time whether the reminder may show.
 */
package launcher.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Trace;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.settings.LauncherSettingsPreference;
import com.evmerel.launcher2.upgradeopen.SelfUpgradeInfo;
import com.vivo.upgrade.library.data.AppUpgradeInfo;

import java.util.Locale;

import app.launcher.util.HeavyWorker;
import sysutil.SystemServices;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import log2.Logger;

public class AutoUpgradeManager {
    private static final String TAG = "Launcher.AutoUpgradeManager";
    /**
     * Read from the application singleton when the manager is constructed, so the application must
     * already exist at the first getInstance call. Resources, notifications, receiver registration
     * and alarms all go through this context.
     */
    public Context context = LauncherApplication.getInstance();
    /**
     * Volatile is what makes the double-checked locking in getInstance correct: a thread that
     * reads a non-null value also sees the fully constructed manager.
     */
    public volatile static AutoUpgradeManager manager;
    /**
     * Holds the receiver last registered by registerReceivers.
     */
    public UpgradeReceiver receiver;
    /**
     * A single shared instance, so postCheckRunnable can remove a queued copy by identity before
     * posting again.
     */
    public Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "AutoUpG_Upgrade");
            // The && short-circuits, so shouldSelfCheck is evaluated only while a network is
            // connected.
            if (CommonUtils.isNetworkConnected(context) && SelfUpgradeUtils.shouldSelfCheck(context)) {
                UpgradeSdkManager.getInstance().checkUpgradeOnLaunch();
            }

            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    };

    /**
     * The first caller creates the manager under the class lock, and later callers return without
     * locking.
     */
    public static AutoUpgradeManager getInstance(){
        if (manager == null){
            synchronized (AutoUpgradeManager.class){
                if (manager == null){
                    manager = new AutoUpgradeManager();
                }
            }
        }
        return manager;
    }

    /**
     * Reposts the self-check runnable on the worker handler.
     */
    public final void postCheckRunnable() {
        // Removing before posting means that runs queued through this method collapse to one, even
        // when random-check broadcasts arrive close together.
        HeavyWorker.getHandler().removeCallbacks(checkRunnable);
        HeavyWorker.getHandler().post(checkRunnable);
    }

    /**
     * Runs on the worker thread. It decides whether to bring the home screen forward after a
     * self-upgrade, then stores strategy 0 five seconds later.
     */
    public void checkAndStartLauncher(){
        HeavyWorker.post(new Runnable() {

            @Override
            public void run() {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "AutoUpG_checkStart");

                boolean isNeedStartBySelf = false;
                // -1 is the fallback when nothing is stored. Only -1 and 1 are evaluated; any
                // other value, including the 0 this method writes at the end, leaves
                // isNeedStartBySelf false.
                int startStrategy = SpProxy.getSelfUpgradeStrategy(-1);
                if (startStrategy == -1) {
                    boolean isByUser = SpProxy.isSelfUpgradeLastIsByUser(true);
                    boolean isScreenOff = CommonUtils.isScreenOff(context);
                    boolean isSystemLocked = LauncherUtilities.isKeyguardLocked();
                    boolean isDefaultHome = TextUtils.equals(LauncherConstants.launcherComponent.getPackageName(),
                            CommonUtils.getDefaultHomePackageName());
                    Logger.debug(TAG, "checkIfNeedStartLauncherBySelf startStrategy = " + startStrategy + ";isScreenOff = "
                            + isScreenOff + ";isSystemLocked = " + isSystemLocked);
                    // With strategy -1, relaunch only when the last upgrade was not user-started
                    // (an absent value reads as true, meaning no relaunch), this launcher's
                    // package is the default home, and the screen is off or the keyguard is
                    // locked. Example: isByUser false, default home, screen on but locked gives
                    // true.
                    isNeedStartBySelf = !isByUser && isDefaultHome && (isScreenOff || isSystemLocked);
                } else if (startStrategy == 1) {
                    boolean isScreenOff = CommonUtils.isScreenOff(context);
                    boolean isSystemLocked = LauncherUtilities.isKeyguardLocked();
                    boolean isDefaultHome = TextUtils.equals(LauncherConstants.launcherComponent.getPackageName(),
                            CommonUtils.getDefaultHomePackageName());
                    Logger.debug(TAG, "checkIfNeedStartLauncherBySelf startStrategy = " + startStrategy + ";isScreenOff = "
                            + isScreenOff + ";isSystemLocked = " + isSystemLocked);
                    // Strategy 1 is the same decision without the by-user condition.
                    isNeedStartBySelf = isDefaultHome && (isScreenOff || isSystemLocked);
                }
                Logger.debug(TAG, "checkIfNeedStartLauncherBySelfSync...isNeedStartBySelf = "
                        + isNeedStartBySelf);

                if (isNeedStartBySelf) {
                    // 启动默认桌面
                    CommonUtils.startDefaultLauncher(context);
                }
                // The trace ends before the delayed reset is posted, so the section covers only
                // the decision and the launch.
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                // The reset runs five seconds later as a separate task, and only while the
                // application singleton is non-null.
                HeavyWorker.postDelayed2(new Runnable(){
                    public void run(){
                        if (LauncherApplication.getInstance() != null){
                            // Storing 0 makes later calls fall through both branches until -1 or 1
                            // is stored again.
                            SpProxy.setSelfUpgradeStrategy(0);
                        }
                    }
                }, 5000);
            }
        });
    }

    /**
     * Uses the builder from createLowBuilder with a custom RemoteViews layout. upgradeType picks
     * which views show and whether id 2 is posted or cancelled.
     */
    public void showDownloadNotification(float progress, UpgradeType upgradeType) {
        String title = context.getResources().getString(R.string.selfupgrade_notification_update_title);
        String content = context.getResources().getString(R.string.selfupgrade_new_version_title);
        Logger.debug(TAG, "type = " + upgradeType + ",progress = " + progress);

        // The two string extras let the settings activity tell that it was opened from this
        // progress notification.
        Intent notificationIntent = new Intent(LauncherApplication.getInstance(), LauncherSettingsPreference.class);
        notificationIntent.setAction("com.evmerel.launcher2.action.LAUNCHER_SETTINGS_ACTIVITY");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("launcher_intent_from", "launcher_notification_upgrade_back");
        notificationIntent.putExtra("launcher_notification_intent_trigger", "launcher_intent_recovery_upgrade_dialog");

        // Request code 2 matches the notification id. FLAG_UPDATE_CURRENT replaces the extras of
        // an existing pending intent with the same request code, and FLAG_IMMUTABLE is required
        // for pending intents on recent Android targets.
        PendingIntent pi = PendingIntent.getActivity(context, 2, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder notificationBuilder = NotificationChannels.createLowBuilder(context);

        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                R.layout.layout_notification_upgrade);
        boolean autoCancel = false;
        boolean cancel = false;
        switch (upgradeType) {
            case DOWNLOADING:
                // progress is a fraction from 0 to 1 and is truncated to a whole percent. Example:
                // 0.4567 shows "45%", and the %2d width pads 0.05 to " 5%".
                remoteView.setTextViewText(R.id.upgrade_progress_info,
                        String.format(Locale.getDefault(), "%2d%%", (int) (progress * 100),
                                ((int) (progress * 10000)) % 100));
                // The bar is determinate with maximum 100 and uses the same truncated percent as
                // the text.
                remoteView.setProgressBar(R.id.progress_upgrade, 100, (int) (progress * 100), false);
                remoteView.setTextViewText(R.id.title_upgrade,
                        context.getResources().getString(R.string.selfupgrade_notification_update_title));
                remoteView.setViewVisibility(R.id.layout_download, View.VISIBLE);
                remoteView.setViewVisibility(R.id.layout_error, View.GONE);
                break;

            // On failure the error layout replaces the download layout, and the notification
            // becomes dismissable.
            case DOWNLOADING_FAILED:
                remoteView.setViewVisibility(R.id.layout_download, android.view.View.GONE);
                remoteView.setViewVisibility(R.id.layout_error, android.view.View.VISIBLE);
                autoCancel = true;
                cancel = false;
                break;

            // Both types only remove notification id 2; the notification built below is discarded.
            case DOWNLOADED:
            case DOWNLOADING_CANCEL:
                autoCancel = true;
                cancel = true;
                break;

            // All four UpgradeType constants have their own case, so none of them reaches this
            // branch. A null upgradeType throws NullPointerException at the switch.
            default:
                autoCancel = true;
                cancel = false;
                break;
        }

        // Returning here skips both notify and cancel, so with no builder even DOWNLOADED leaves
        // an existing notification in place.
        if (null == notificationBuilder) {
            return;
        }

        // The flags assignment after build replaces every flag the builder set. The auto-cancel
        // set here survives only in the autoCancel branch.
        notificationBuilder.setWhen(System.currentTimeMillis()).setShowWhen(true).setContentTitle(title)
                .setContentText(content).setCustomContentView(remoteView).setAutoCancel(true).setTicker(title)
                .setContentIntent(pi);
        // When summary icons are supported, a status-bar icon plus an extras bundle naming a
        // summary icon resource are used. Otherwise high priority and a generic small icon are
        // used. setExtras replaces any extras already on the builder.
        if (LauncherUtilities.FeatureSupport.isSummaryIconSupported()) {
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher_badge_status);  // 状态栏小图标
            Bundle extras = new Bundle();
            extras.putInt("vivo.summaryIconRes", R.drawable.ic_launcher_badge_summary);
            notificationBuilder.setExtras(extras);
        } else {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
            notificationBuilder.setSmallIcon(R.drawable.push);
        }

        // 升级的通知不应该有声音
        notificationBuilder.setSound(null);
        Notification notification = notificationBuilder.build();

        // Only DOWNLOADING leaves autoCancel false. FLAG_NO_CLEAR then keeps the in-progress
        // notification from being removed by a clear-all.
        if (autoCancel) {
            notification.flags = Notification.FLAG_AUTO_CANCEL;
        } else {
            notification.flags = Notification.FLAG_NO_CLEAR;
        }

        NotificationManager mNotificationManager = SystemServices.getNotificationManager();
        // The id 2 used for cancel and notify is the same number used as the pending-intent
        // request code above.
        if (cancel) {
            mNotificationManager.cancel(2);
        } else {
            mNotificationManager.notify(2, notification);
        }
    }

    /**
     * 展示后台下载，升级提示的通知消息
     *
     * @param version 显示需要升级时的版本号
     */
    public void showRemindNotification(String version) {
        // The version is prefixed with "v" before it is formatted into the content string.
        // Example: "3.1" becomes "v3.1".
        String title = context.getResources().getString(R.string.selfupgrade_new_version_notification_title).toString();
        String content = context.getResources().getString(R.string.selfupgrade_notification_context_version,
                ("v" + version));
        Logger.debug(TAG, "displayNotification, notificationContent: " + content);
        Intent notificationIntent = new Intent(LauncherApplication.getInstance(), LauncherSettingsPreference.class);
        notificationIntent.setAction("com.evmerel.launcher2.action.LAUNCHER_SETTINGS_ACTIVITY");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("launcher_intent_from", "launcher_notification_upgrade_remind");
        // Passes the offered version to the settings activity alongside the source extra.
        notificationIntent.putExtra("launcher_upgrade_notification_VERSION", version);
        // Request code 1 differs from the progress notification's 2, so the two pending intents
        // stay distinct and neither overwrites the other's extras.
        PendingIntent pi = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder notificationBuilder = NotificationChannels.createHighBuilder(context);
        if (null == notificationBuilder) {
            return;
        }

        notificationBuilder.setWhen(System.currentTimeMillis()).setShowWhen(true).setContentTitle(title)
                .setContentText(content).setAutoCancel(true).setTicker(title)
                .setContentIntent(pi);
        if (LauncherUtilities.FeatureSupport.isSummaryIconSupported()) {
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher_badge_status);  // 状态栏小图标
            Bundle extras = new Bundle();
            extras.putInt("vivo.summaryIconRes", R.drawable.ic_launcher_badge_summary);
            notificationBuilder.setExtras(extras);
        } else {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
            notificationBuilder.setSmallIcon(R.drawable.push);
        }

        Notification notification = notificationBuilder.build();
        // Unlike the progress notification, which sets its sound to null, the reminder uses the
        // default sound.
        notification.defaults = Notification.DEFAULT_SOUND;
        NotificationManager notificationManager = SystemServices.getNotificationManager();
        // Any earlier reminder under id 1 is removed before the new one is posted.
        notificationManager.cancel(1);
        notificationManager.notify(1, notification);
    }

    /**
     * initUpgradeInfo only posts work to the worker thread, so the receiver, the random alarm and
     * the install attempt are set up before that stored-state check has run.
     */
    public void registerReceivers() {
        initUpgradeInfo(context);
        receiver = new UpgradeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evmerel.launcher2.random.check");
        filter.addAction("com.evmerel.updater.selfupgrade_install_check");
        filter.addAction("com.evmerel.updater.selfupgrade_download_check");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The not-exported receiver still gets system broadcasts such as connectivity changes,
        // along with this app's own alarm broadcasts.
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        RandomAlarmHelper.scheduleRandomAlarm(context);
        UpgradeSdkManager.getInstance().scheduleTryInstall();
    }

    /**
     * Returns silently on a null context. The parameter shadows the context field inside the
     * posted runnable.
     */
    public final void initUpgradeInfo(Context context) {
        if (context == null) {
            return;
        }
        HeavyWorker.post(new Runnable() {

            @Override
            public void run() {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "AutoUpG_initInfo");

                // Compares the installed version code with the one stored at the last check;
                // missing stored info counts as -1. Example: installed 500 and stored 520 means
                // the update is still pending, so onNetworkChanged resumes it. Stored 500 or none
                // means all upgrade alarms are cancelled.
                int cur_ver_code = CommonUtils.getVersionCode();
                SelfUpgradeInfo lastSelfUpgradeInfo = SelfUpgradeUtils.getSelfUpgradeInfo(context);
                int last_check_ver_code = lastSelfUpgradeInfo == null ? -1 : lastSelfUpgradeInfo.getNewVerCode();
                Logger.debug(TAG, "currentVersionCode = " + cur_ver_code + ";lastCheckVersionCode = "
                        + last_check_ver_code);
                if (cur_ver_code >= last_check_ver_code) {
                    SelfUpgradeUtils.cancelAllAlarms(context);
                } else {
                    UpgradeSdkManager.getInstance().onNetworkChanged();
                }

                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        });
    }

    /**
     * Allows a notification when no earlier info is stored, or for the same version
     * when it was shown fewer than three times and more than a week ago.
     */
    public boolean shouldDisplayNotification(AppUpgradeInfo appUpgradeInfo) {
        if (null == appUpgradeInfo) {
            Logger.debug(TAG, "info is null,not display notification.");
            return false;
        }
        SelfUpgradeInfo lastSelfUpgradeInfo = SelfUpgradeUtils.getSelfUpgradeInfo(context);
        if (lastSelfUpgradeInfo == null) {
            boolean needDisplay = true;
            Logger.debug(TAG, "shouldDisplayNotification,last selfUpgradeInfo == null,shouldDisplay = "
                    + needDisplay);
            return needDisplay;
        }
        Logger.debug(TAG, "shouldDisplayNotification,selfUpgradeInfo.getNewVername() = " + lastSelfUpgradeInfo.getNewVername()
                + ";selfUpgradeInfo.getNewVerCode() = " + lastSelfUpgradeInfo.getNewVerCode() + ";"
                + "selfUpgradeInfo.getNotifyCount() = " + lastSelfUpgradeInfo.getNotifyCount() + ";"
                + "selfUpgradeInfo.getLastNotifyTime() = " + lastSelfUpgradeInfo.getLastNotifyTime());
        // Stored info for a different version code falls through to false. Only repeats for the
        // same version are allowed once any info is stored.
        if (lastSelfUpgradeInfo.getNewVerCode() == appUpgradeInfo.getNewVerCode()) {
            if (lastSelfUpgradeInfo.getNotifyCount() < 3) {
                long lastNotifyTime = lastSelfUpgradeInfo.getLastNotifyTime();
                // abs keeps a last-notify time that lies in the future, for example after a clock
                // change, from yielding a negative gap.
                long gap = Math.abs(System.currentTimeMillis() - lastNotifyTime);
                // 604800000 ms is 7 × 24 × 60 × 60 × 1000, one week. Example: count 2 and last
                // shown 8 days ago gives true; 6 days ago, or count 3, gives false.
                if (gap <= 604800000L) {
                    // gap is too short, not allow notify
                    Logger.debug(TAG, "too short gap(" + gap + ")+not allow notify,mingap = 604800000");
                } else {
                    // notification doesnot exceed max times and gap is enough,
                    // so allow notify
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Selects the progress notification's behaviour: progress view, error view, or removal for
     * DOWNLOADED and DOWNLOADING_CANCEL.
     */
    public enum UpgradeType {
        DOWNLOADING,
        DOWNLOADED,
        DOWNLOADING_FAILED,
        DOWNLOADING_CANCEL
    }

    /**
     * An inner, non-static class, so it can reach the manager's context field and
     * postCheckRunnable. It schedules with that context, not with the context passed to onReceive.
     */
    public class UpgradeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent == null) {
                Logger.warn(TAG, "intent == null,return!");
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                Logger.warn(TAG, "intent.getAction(),return!");
                return;
            }
            Logger.debug(TAG, "onReceive,action = " + action);
            switch (action) {
                // The next random alarm is armed before the check is posted, so the alarm chain
                // continues even when the check decides to do nothing.
                case "com.evmerel.launcher2.random.check":
                    RandomAlarmHelper.scheduleRandomAlarm(AutoUpgradeManager.this.context);
                    postCheckRunnable();
                    break;
                case "com.evmerel.updater.selfupgrade_install_check":
                    UpgradeSdkManager.getInstance().scheduleTryInstall();
                    break;
                case "com.evmerel.updater.selfupgrade_download_check":
                    try {
                        // A missing extra reads as 3. Example: index 1 arms a retry with 2 and
                        // resumes; 3 resumes without a new alarm; 4 or more does nothing. The
                        // chain therefore stops after index 3.
                        int retryIndex = intent.getIntExtra(SelfUpgradeUtils.SelfUpgradeConstants.value, 3);
                        if (retryIndex <= 3) {
                            if (retryIndex < 3) {
                                SelfUpgradeUtils.setRetryAlarm(AutoUpgradeManager.this.context,
                                        "com.evmerel.updater.selfupgrade_download_check",
                                        retryIndex + 1);
                            }
                            UpgradeSdkManager.getInstance().resumeDownloadIfNeeded();
                        }
                    } catch (Exception e) {
                        Logger.warnWithThrowable(TAG, "happened exception e = ", e);
                    }
                    break;
                // Every connectivity broadcast, whether connecting or disconnecting, is forwarded
                // to onNetworkChanged.
                case ConnectivityManager.CONNECTIVITY_ACTION://network changed
                     UpgradeSdkManager.getInstance().onNetworkChanged();

                    break;
            }
        }
    }
}
