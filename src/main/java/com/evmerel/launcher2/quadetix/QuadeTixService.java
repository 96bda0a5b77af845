package com.evmerel.launcher2.quadetix;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.UserHandle;

import java.util.List;

import app.quadetix.QuadeTixManager;
import com.evmerel.launcher2.changed.notificationbadge.NotificationBadgeItem;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import log2.Logger;
import service.IUpSlideProxy;

/**
 * The global drawer ("QuadeTix") in its own process: the launcher binds it with the action
 * com.evmerel.launcher2.quadetix.QuadeTixService and drives it through IUpSlideProxy; each call is
 * handed to the drawer's QuadeTixManager in this process.
 */
public class QuadeTixService extends Service {
    private static final String TAG = "QuadeTix.Service";

    /**
     * The launcher calls these from its own process, so they run on this process's binder threads.
     * Each one only hands the call to the manager singleton.
     */
    private final IUpSlideProxy.Stub binder = new IUpSlideProxy.Stub() {
        @Override
        public void notifyDismiss(boolean withAnim) {
            QuadeTixManager.getInstance().dismissQuadeTix(withAnim);
        }

        @Override
        public void updateAppIcon(String packageName, UserHandle user) {
            // The package and user are only logged; the whole presenter is refreshed, not a single
            // icon.
            Logger.d(TAG, "updateAppIcon " + packageName + " " + user);
            QuadeTixManager.getInstance().refreshPresenter();
        }

        @Override
        public void updateLauncherEnvironment(LauncherEnvironmentManager environment) {
            Logger.d(TAG, "updateLauncherEnvironment");
            QuadeTixManager.getInstance().updateContainer();
        }

        @Override
        public void updateUi(int flag) {
            QuadeTixManager.getInstance().startLoader(flag);
        }

        @Override
        public void updateNotification(List<NotificationBadgeItem> list, boolean updateIcon, boolean clearAll) {
            // The manager's second argument is the opposite of updateIcon, so updateIcon true
            // passes false.
            QuadeTixManager.getInstance().updateNotificationBadges(list, !updateIcon, clearAll);
        }

        @Override
        public void setNightMode(boolean nightMode) {
            Logger.d(TAG, "setNightMode " + nightMode);
            QuadeTixManager.getInstance().refreshPresenter();
        }

        @Override
        public void triggerY(float y) {
            QuadeTixManager.getInstance().showWithSlide(y);
        }

        @Override
        public void triggerUp() {
            // Lifting the finger only marks the drawer as flinging; it settles when triggerFinish
            // arrives.
            QuadeTixManager.getInstance().setFlinging(true);
        }

        @Override
        public void triggerFinish() {
            QuadeTixManager.getInstance().toggleDrawerAuto();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager is process-wide and is handed this service when it is created.
        QuadeTixManager.getInstance().onCreate(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The manager lets go of the service before super.onDestroy runs.
        QuadeTixManager.getInstance().onDestroy(this);
        super.onDestroy();
    }
}
