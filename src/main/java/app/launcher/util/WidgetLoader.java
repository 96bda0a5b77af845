/*
 * Loads widget containers on a dedicated max-priority thread and holds back work until the
 * launcher or the global widget host is resumed. A message with what 0 goes through runWhenReady,
 * which either runs loadWidgets now or parks it in pendingCallbacks. onLauncherResume later posts
 * the parked work to the loader thread after 800 ms. Two token-tagged slots, one for visible and
 * one for resume, let callers replace a runnable that is still waiting.
 */
package app.launcher.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.allapps.GlobalWidgets;
import log2.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 负责加载widget
 */
public final class WidgetLoader {
    public static final HandlerThread thread = new HandlerThread("widget-container-load");
    public Handler handler;
    /**
     * A synchronized list, because runWhenReady and onLauncherResume may run on different threads.
     */
    public List<Runnable> pendingCallbacks = Collections.synchronizedList(new ArrayList<>());
    public static volatile WidgetLoader instance;

    /**
     * Token objects that tag delayed posts, so the setPending methods can cancel an earlier post
     * before it fires.
     */
    public final Object resumeToken = new Object();
    public final Object visibleToken = new Object();
    public Runnable pendingVisibleRunnable;
    public Runnable pendingResumeRunnable;

    static {
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    public static WidgetLoader getInstance() {
        if (instance == null) {
            synchronized (WidgetLoader.class) {
                if (instance == null) {
                    instance = new WidgetLoader();
                }
            }
        }
        return instance;
    }

    public WidgetLoader() {
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Only what 0 triggers a load; other messages fall through to Handler's default,
                // which does nothing. Posted runnables are dispatched without reaching this
                // method.
                if (message.what == 0) {
                    onLoadMessage(message);
                } else {
                    super.handleMessage(message);
                }
            }
        };
    }

    public Handler getHandler() {
        return handler;
    }

    public final void onLoadMessage(Message message) {
        runWhenReady(WidgetLoader::loadWidgets);
    }

    /**
     * Returns early if no activity or container exists. Otherwise the environment flag picks the
     * optimized or the normal loading path.
     */
    public static void loadWidgets() {
        Launcher activity = Launcher.getInstance();
        if (activity == null || activity.getAllWidgetContainerView() == null) {
            return;
        }
        if (LauncherEnvironmentManager.getInstance().isWidgetLoadOptimized()) {
            activity.getAllWidgetContainerView().loadWidgetsOptimized();
        } else {
            activity.getAllWidgetContainerView().loadWidgetsNormally();
        }
    }

    public void onLauncherResume() {
        Logger.d("WidgetLoadThread", "onLauncherResume size=" + pendingCallbacks.size());
        // runWhenReady clears the list before each add, so its entries do not pile up. Only the
        // first non-null entry is posted, and the clear below drops the rest.
        for (Runnable runnable : pendingCallbacks) {
            if (runnable != null) {
                handler.postDelayed(runnable, 800L);
                break;
            }
        }
        pendingCallbacks.clear();

        // Posted with its token so setPendingResumeRunnable can still cancel it. The field is
        // nulled so the runnable is posted once.
        if (pendingResumeRunnable != null) {
            handler.postDelayed(pendingResumeRunnable, resumeToken, 800L);
            pendingResumeRunnable = null;
        }

        if (pendingVisibleRunnable != null) {
            handler.postDelayed(pendingVisibleRunnable, visibleToken, 800L);
            pendingVisibleRunnable = null;
        }
    }

    public final void runWhenReady(Runnable runnable) {
        Logger.d("WidgetLoadThread", "runOnResumeOrWidgetVisible");
        // When neither host exists, the runnable is neither run nor stored.
        if (Launcher.getInstance() == null && GlobalWidgets.getInstance() == null) {
            return;
        }
        // The newest request replaces any earlier deferred one.
        pendingCallbacks.clear();
        Launcher activity = Launcher.getInstance();
        // 桌面或负一屏尚未恢复时暂存任务，等 onLauncherResume 时再执行
        if (activity != null && !activity.hasBeenResumed() && !activity.isOverlayShowing()) {
            Logger.d("WidgetLoadThread", "in launcher, add to callback");
            pendingCallbacks.add(runnable);
            return;
        }

        // Reaching here means the activity is null, resumed, or showing its overlay. The work is
        // deferred only when the widget host is not resumed and the overlay is up. If the activity
        // is resumed with no overlay, the runnable runs now even if the widget host is not
        // resumed.
        GlobalWidgets widgets = GlobalWidgets.getInstance();
        if (widgets != null && !widgets.hasBeenResumed()) {
            if (activity != null && activity.isOverlayShowing()) {
                Logger.d("WidgetLoadThread", "in mirafen, add to callback");
                pendingCallbacks.add(runnable);
                return;
            }
        }

        // Runs synchronously on the caller's thread, which is the loader thread when called from
        // onLoadMessage.
        runnable.run();
    }

    /**
     * Cancels an already-posted visible runnable and stores the new one; nothing is posted until
     * onLauncherResume.
     */
    public void setPendingVisibleRunnable(Runnable runnable) {
        handler.removeCallbacksAndMessages(visibleToken);
        this.pendingVisibleRunnable = runnable;
    }

    public void setPendingResumeRunnable(Runnable runnable) {
        handler.removeCallbacksAndMessages(resumeToken);
        this.pendingResumeRunnable = runnable;
    }
}
