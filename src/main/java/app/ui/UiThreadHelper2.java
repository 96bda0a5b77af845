/*
 * Lazily created singleton that hands Runnables to the main thread. Every method builds a fresh
 * Handler on the main looper. runOnUi chooses between posting to that Handler and the Launcher
 * activity's runOnUiThread, depending on which process the code is running in.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;

public class UiThreadHelper2
{
    public volatile static UiThreadHelper2 instance;

    /**
     * Uses double-checked locking on the volatile instance, so concurrent first calls share one
     * object.
     */
    public static UiThreadHelper2 getInstance()
    {
        if (instance == null)
        {
            synchronized (UiThreadHelper2.class)
            {
                if (instance == null)
                {
                    instance = new UiThreadHelper2();
                }
            }
        }
        return instance;
    }

    public void removeRunnable(Runnable runnable)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.removeCallbacks(runnable);
    }

    public void postToUi(Runnable runnable)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    public void runOnUi(Runnable runnable)
    {
        // In this process the runnable is always queued on the main looper, even if the caller is
        // already on the UI thread.
        if (LauncherApplication.isQuadeTixProcess())
        {
            postToUi(runnable);
        } else
        {
            // runOnUiThread runs the runnable immediately when called from the UI thread. If there
            // is no Launcher instance, the runnable is dropped without any notice.
            Activity activity = Launcher.getInstance();
            if (activity != null)
            {
                activity.runOnUiThread(runnable);
            }
        }
    }

    public void postToUiDelayed(Runnable runnable, long uptime)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        // The second argument is a delay in milliseconds counted from now.
        handler.postDelayed(runnable, uptime);
    }

}
