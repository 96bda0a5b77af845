/*
 * Queues suggestion widget work on the SuggestUpdateThread handler as messages with what codes 0
 * to 3, and records the matching state. Pause and restart each remove queued 2 and 3 messages
 * first, so only the latest of the two stays pending. startUpdateContent counts its posts in
 * pendingCount, and decrementPendingCount lowers the count again. showErrorState runs directly on
 * the caller's thread.
 */
package app.suggest.widget;

import android.os.Message;

import app.copilot.SuggestWidgetsModel;
import app.request.ResponseWrapper;
import app.suggest.util.RequestResultRecorder;
import com.evmerel.launcher2.oblalin.thread.SuggestUpdateThread;
import com.evmerel.launcher2.oblalin.view.OblaLinView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;
import dispatch.SugWidgetReporter;
import log2.Logger;
import vipc.VipcManager;

import java.util.concurrent.atomic.AtomicInteger;

public class SugUiUpdateController {
    private static final String TAG = "SugWidget.SugUiUpdateController";
    /**
     * Created lazily by getInstance with double-checked locking; volatile so other threads see it
     * fully built.
     */
    public static volatile SugUiUpdateController instance;
    /**
     * Number of start-update messages posted and not yet marked done through
     * decrementPendingCount.
     */
    public final AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Set by the pause, restart and start methods; isPaused reads it without locking.
     */
    public volatile int state = STATE_RUNNING;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_RESTARTING = 2;
    public static final int STATE_PAUSED = 3;

    public static SugUiUpdateController getInstance() {
        if (instance == null) {
            synchronized (SugUiUpdateController.class) {
                if (instance == null) {
                    instance = new SugUiUpdateController();
                }
            }
        }
        return instance;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public void pauseUpdateContent(String caller) {
        // Logging happens only once VipcManager is initialized; the pause message is sent either
        // way.
        if (VipcManager.getInstance().isInitialized()) {
            Logger.d(TAG, "pauseUpdateContent: caller = " + caller);
        }
        Message message = Message.obtain();
        message.what = 3;
        state = STATE_PAUSED;
        SuggestUpdateThread.getHandler().removeMessages(2);
        SuggestUpdateThread.getHandler().removeMessages(3);
        SuggestUpdateThread.getHandler().sendMessage(message);
    }

    public void restartUpdateContent(String caller) {
        if (VipcManager.getInstance().isInitialized()) {
            Logger.d(TAG, "restartUpdateContent: caller = " + caller);
        }
        Message message = Message.obtain();
        message.what = 2;
        state = STATE_RESTARTING;
        SuggestUpdateThread.getHandler().removeMessages(3);
        SuggestUpdateThread.getHandler().removeMessages(2);
        SuggestUpdateThread.getHandler().sendMessage(message);
    }

    /**
     * Sets content page -4 on the OblaLin view of each listed widget id that has a host view
     * marked OblaLin. Ids without such a view, and a null array, are skipped.
     */
    public void showErrorState(int[] errorWidgetList) {
        if (errorWidgetList != null) {
            Logger.d(TAG, "showErrorState size:" + errorWidgetList.length);
            for (int i = 0; i < errorWidgetList.length; i++) {
                int appWidgetId = errorWidgetList[i];
                LauncherAppWidgetHostView launcherAppWidgetHostView = SuggestWidgetsModel.getInstance().getWidgetHostViewById(appWidgetId);
                if (launcherAppWidgetHostView != null && launcherAppWidgetHostView.isOblaLin()) {
                    LauncherAppWidgetView appWidgetView = launcherAppWidgetHostView.appWidgetView;
                    if (appWidgetView != null) {
                        OblaLinView oblaLinView = appWidgetView.getOblaLinView();
                        if (oblaLinView != null) {
                            oblaLinView.setContentPage(-4);
                        }
                    }
                }
            }
        }
    }

    public synchronized void decrementPendingCount() {
        this.pendingCount.decrementAndGet();
    }

    public void startUpdateContent(ResponseWrapper responseDataPack) {
        Logger.d(TAG, "startUpdateContent is called");
        if (responseDataPack == null) {
            Logger.d(TAG, "startUpdateContent responseDataPack is null");
            SugWidgetReporter.getInstance().reportLoadError(2, null, null);
            return;
        }
        // arg1 holds the ms elapsed since the timestamp recorded for the response's caller id,
        // narrowed to int.
        Message message = Message.obtain();
        message.what = 1;
        state = STATE_RUNNING;
        message.obj = responseDataPack;
        long timestamp = RequestResultRecorder.getInstance().getTimestamp(responseDataPack.getCallerId());
        message.arg1 = (int) (System.currentTimeMillis() - timestamp);
        // Too many pending updates: drop the queued ones and start counting again
        if (this.pendingCount.incrementAndGet() > 30) {
            SuggestUpdateThread.getHandler().removeMessages(1);
            this.pendingCount.set(0);
        }
        SuggestUpdateThread.getHandler().sendMessage(message);
    }

    /**
     * Any queued what=0 message is removed first, so at most one content data update is pending
     * and it carries the newest response. A null response is ignored without sending anything.
     */
    public void updateContentData(ResponseWrapper responseDataPack) {
        Logger.d(TAG, "updateContentData is called");
        if (responseDataPack == null) {
            Logger.d(TAG, "updateContentData responseData is null");
            return;
        }
        Message message = Message.obtain();
        message.what = 0;
        message.obj = responseDataPack;
        SuggestUpdateThread.getHandler().removeMessages(0);
        SuggestUpdateThread.getHandler().sendMessage(message);
    }
}
