/*
 * Turns the screen off when the user double-taps an empty spot on the launcher workspace, if a
 * system setting enables it. A ContentObserver reloads that setting on a background executor into
 * the static screenOffSetting. onTouch classifies each gesture as a tap unless it moves more than
 * 10 pixels or outlasts the long-press timeout. The first qualifying tap records its drag-layer
 * position and opens a 400 ms window through pendingDoubleClick. A second tap within that window,
 * and within one centimetre of the first, calls goToSleep, which invokes the power manager by
 * reflection on a background thread.
 */
package launcher.doubleclick;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.uninstall2.AppExecutors;
import log2.Logger;
import compat.reflection.PowerManagerReflection;
import app.util3.LauncherUtilities;

public class DoubleClickScreenOffHelper {
    /**
     * True between a first qualifying tap and either the second tap or the 400 ms timeout.
     */
    public boolean pendingDoubleClick = false;
    /**
     * Cleared by the long-press timer or by movement, so only short, still touches count as taps.
     */
    public boolean tapCandidate = true;
    public int[] downPoint = new int[2];
    /**
     * First tap position in drag-layer coordinates, so taps on different child views can be
     * compared.
     */
    public int[] firstTapPoint = new int[2];
    /**
     * Created with the constructing thread's looper, so the helper must be built on a looper
     * thread. The observer and all timers run there.
     */
    public Handler handler = new Handler();
    /**
     * Stays -1 until the background setup reads the system value. onTouch falls back to 500 ms
     * meanwhile.
     */
    public long longPressTimeout = -1;
    private Runnable tapTimeoutRunnable;
    /**
     * Static, so every instance shares the last value loaded. Only 1 enables the gesture, and it
     * defaults to 0 when the setting is unset.
     */
    public static int screenOffSetting;
    public SettingObserver settingObserver;

    public DoubleClickScreenOffHelper() {
        if (null != Launcher.getInstance()) {
            settingObserver = new SettingObserver();
            AppExecutors.execute(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    if (null != Launcher.getInstance()) {
                        // Registration, the first load and the timeout read happen off the calling
                        // thread. Until they finish, screenOffSetting keeps its previous value.
                        Launcher.getInstance().getContentResolver().registerContentObserver(Settings.System.getUriFor("vivo_dblclick_to_off_screen"), true, DoubleClickScreenOffHelper.this.settingObserver);
                        DoubleClickScreenOffHelper.this.loadDoubleClickSetting();
                        DoubleClickScreenOffHelper.this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
                    }
                }
            });
        }
    }

    public void updatePendingDoubleClick(final boolean pending) {
        // If a click is already pending, the new value applies immediately. Otherwise it is
        // posted, so it takes effect after messages already queued on the handler.
        if (this.pendingDoubleClick) {
            this.pendingDoubleClick = pending;
        } else {
            this.handler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    DoubleClickScreenOffHelper.this.pendingDoubleClick = pending;
                }
            });
        }
    }

    public class SettingObserver extends ContentObserver {
        public SettingObserver() {
            super(DoubleClickScreenOffHelper.this.handler);
        }

        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange) {
            // Runs on the handler thread. The setting read is pushed to the executor to keep that
            // thread free.
            super.onChange(selfChange);
            AppExecutors.execute(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    DoubleClickScreenOffHelper.this.loadDoubleClickSetting();
                }
            });
        }
    }

    public final void loadDoubleClickSetting() {
        if (null != Launcher.getInstance()) {
            screenOffSetting = Settings.System.getInt(Launcher.getInstance().getContentResolver(), "vivo_dblclick_to_off_screen", 0);
        }
    }

    public final void goToSleep() {
        AppExecutors.execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (null != Launcher.getInstance()) {
                    // "power" is the PowerManager system service. The uptime timestamp stamps the
                    // sleep request.
                    PowerManager pm = (PowerManager) Launcher.getInstance().getSystemService("power");
                    PowerManagerReflection.goToSleep(pm, SystemClock.uptimeMillis());
                }
            }
        });
    }

    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // 0 is ACTION_DOWN. Each press restarts the long-press timer, and the previous timer is
        // removed first so a stale one cannot clear the new tap.
        if (action == 0) {
            this.downPoint[0] = (int) event.getX();
            this.downPoint[1] = (int) event.getY();
            this.tapCandidate = true;
            long duration = this.longPressTimeout;
            if (duration == -1) {
                duration = 500;
            }
            this.handler.removeCallbacks(this.tapTimeoutRunnable);
            this.tapTimeoutRunnable = new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    DoubleClickScreenOffHelper.this.tapCandidate = false;
                }
            };
            this.handler.postDelayed(this.tapTimeoutRunnable, duration);
        } else if (action != 1) {
            // 2 is ACTION_MOVE. Drifting more than 10 pixels on either axis stops the touch from
            // counting as a tap.
            if (action == 2 && ((this.tapCandidate && Math.abs(event.getX() - this.downPoint[0]) > 10.0f) || Math.abs(event.getY() - this.downPoint[1]) > 10.0f)) {
                this.tapCandidate = false;
            }
        } else if (this.tapCandidate) {
            Logger.debug("DoubleClickScreenOffHelper", "state = " + screenOffSetting);
            if (screenOffSetting != 1) {
                return false;
            }
            if (v.getWindowToken() == null) {
                return false;
            }
            if (null == Launcher.getInstance()) {
                Logger.debug("DoubleClickScreenOffHelper", "launcher is null, return false");
                return false;
            }
            Logger.debug("DoubleClickScreenOffHelper", "isWorkspaceState: " + Launcher.getInstance().isWorkspaceState2() + ", isDoubleToSleep: " + LauncherEnvironmentManager.getInstance().getLauncherSettings().isDoubleToSleep() + ", isPageMoving: " + Launcher.getInstance().getWorkspace().isPageMoving() + ", isOnMirafen: " + Launcher.getInstance().isWorkspaceTranslated() + ", isLayoutSwitchState: " + Launcher.getInstance().isLayoutSwitching() + ", isLauncherLoading: " + LauncherEnvironmentManager.getInstance().isLoading() + ", Launcher.getLauncher().isMenuSettingState():" + Launcher.getInstance().isMenuSettingState());
            // The gesture counts only on the plain workspace, with the launcher setting on, while
            // nothing is loading, switching layout, translated, paging or showing the settings
            // menu. Failing any check ignores the tap without touching pendingDoubleClick.
            if (Launcher.getInstance().isWorkspaceState2() && !LauncherEnvironmentManager.getInstance().isLoading() && !Launcher.getInstance().isLayoutSwitching() && !Launcher.getInstance().isWorkspaceTranslated() && LauncherEnvironmentManager.getInstance().getLauncherSettings().isDoubleToSleep() && !Launcher.getInstance().getWorkspace().isPageMoving() && !Launcher.getInstance().isMenuSettingState()) {
                if (!this.pendingDoubleClick) {
                    this.firstTapPoint[0] = (int) event.getX();
                    this.firstTapPoint[1] = (int) event.getY();
                    Launcher.getInstance().getDragLayer().getDescendantCoordRelativeToSelf(v, this.firstTapPoint);
                    this.pendingDoubleClick = true;
                    // If no second tap arrives within 400 ms, the pending state lapses and the
                    // next tap starts over.
                    this.handler.postDelayed(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            DoubleClickScreenOffHelper.this.pendingDoubleClick = false;
                        }
                    }, 400L);
                } else {
                    int[] newPoint = {(int) event.getX(), (int) event.getY()};
                    Launcher.getInstance().getDragLayer().getDescendantCoordRelativeToSelf(v, newPoint);
                    // The distance is measured in physical inches between the two taps in
                    // drag-layer coordinates. For example, 0.2 in triggers sleep, while 0.5 in is
                    // only logged.
                    double screenDistance = LauncherUtilities.getScreenDistanceInches(Launcher.getInstance(), newPoint[0], newPoint[1], this.firstTapPoint[0], this.firstTapPoint[1]);
                    // 0.3937... inches is one centimetre
                    if (screenDistance < 0.39370078740157477d) {
                        Logger.debug("DoubleClickScreenOffHelper", "double click and go to sleep");
                        goToSleep();
                    } else {
                        Logger.debug("DoubleClickScreenOffHelper", screenDistance + " size is large than " + 0.39370078740157477d);
                    }
                    // Cleared either way, so a third tap starts a new pair rather than chaining
                    // onto the second.
                    this.pendingDoubleClick = false;
                }
            }
        }
        // Always returns false, so the touch is never consumed and normal workspace handling
        // continues.
        return false;
    }
}
