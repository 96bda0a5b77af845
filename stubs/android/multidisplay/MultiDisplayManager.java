/*
 * Stand-in for android.multidisplay.MultiDisplayManager, the device maker's multi-display
 * service client (in its framework; served by no registry). The focused display is the display
 * of the focused task, as the platform's task manager reports it; listeners hear when it moves
 * to another display.
 */
package android.multidisplay;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.TaskStackListener;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;

import java.util.ArrayList;
import java.util.List;

public class MultiDisplayManager {

    private static final String TAG = "MultiDisplayManager";

    /**
     * Told when the focused display changes.
     */
    public interface FocusDisplayListener {
        void onFocusDisplayChanged(int displayId);
    }

    private final ArrayList<FocusDisplayListener> mListeners = new ArrayList<>();
    private int mFocusedDisplayId = Display.INVALID_DISPLAY;
    private TaskStackListener mTaskListener;

    /**
     * The id of the display that holds the focused task (the default display when none does).
     */
    public int getFocusedDisplayId() {
        try {
            List<ActivityManager.RunningTaskInfo> tasks =
                    ActivityTaskManager.getService().getTasks(Integer.MAX_VALUE, false, false,
                            Display.INVALID_DISPLAY);
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (task.isFocused) {
                    return task.displayId;
                }
            }
        } catch (RemoteException e) {
            Log.w(TAG, "getFocusedDisplayId failed", e);
        }
        return Display.DEFAULT_DISPLAY;
    }

    public void registerFocusDisplayListener(FocusDisplayListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
            if (mTaskListener != null) {
                return;
            }
            mFocusedDisplayId = getFocusedDisplayId();
            mTaskListener = new TaskStackListener() {
                @Override
                public void onTaskFocusChanged(int taskId, boolean focused) {
                    if (focused) {
                        onFocusMaybeChanged();
                    }
                }
            };
        }
        try {
            ActivityTaskManager.getService().registerTaskStackListener(mTaskListener);
        } catch (RemoteException e) {
            Log.w(TAG, "registerFocusDisplayListener failed", e);
        }
    }

    private void onFocusMaybeChanged() {
        int displayId = getFocusedDisplayId();
        List<FocusDisplayListener> listeners;
        synchronized (mListeners) {
            if (displayId == mFocusedDisplayId) {
                return;
            }
            mFocusedDisplayId = displayId;
            listeners = new ArrayList<>(mListeners);
        }
        for (FocusDisplayListener listener : listeners) {
            listener.onFocusDisplayChanged(displayId);
        }
    }
}
