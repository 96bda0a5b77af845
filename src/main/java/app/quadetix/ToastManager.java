/*
 * Shows one short text message at a time in a dialog window and hides it after about four seconds.
 * Callers use the lazily created singleton. showMessage and showMessageRes post the work to a
 * main-looper Handler, which later delivers message 1 to hide the window. One ToastWindow is
 * created on first use and reused, with its text replaced for each message.
 */
package app.quadetix;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.vivo.imageprocess.R;

import dialog.VDialog;
import dialog.DialogBuilder;

import vivo.app.autorecover.OnTransparentWindowExceptionListener;

public final class ToastManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    public static volatile ToastManager instance;
    public ToastWindow toast;
    /**
     * Bound to the main looper, so the dialog is shown and hidden on the UI thread whatever thread
     * the caller is on.
     */
    public Handler handler = null;

    public static ToastManager getInstance() {
        if (instance == null) {
            synchronized (ToastManager.class) {
                if (instance == null) {
                    instance = new ToastManager();
                }
            }
        }
        return instance;
    }

    public ToastManager() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Message 1 is the only one acted on; it hides the current toast if there is
                    // one.
                    if (msg.what == 1 && toast != null) {
                        toast.hide();
                    }
                }
            };
        }
    }

    /**
     * Any visible toast is hidden first so the dialog is shown again with the new text. The hide
     * delay subtracts the time spent showing: 30 ms spent gives 3970 ms, and anything over 4000
     * gives 0.
     */
    private void showMessageNow(String message) {
        long startTime = System.currentTimeMillis();
        if (toast == null) {
            toast = new ToastWindow();
        } else if (toast.isShowing()) {
            toast.hide();
        }

        toast.setMessage(message);
        toast.show();
        long endCost = System.currentTimeMillis() - startTime;
        long remainTime = 4000L - endCost;
        if (remainTime < 0L) {
            remainTime = 0L;
        }
        //hide again when waiting time is over
        handler.sendEmptyMessageDelayed(1, remainTime);
    }

    public void cancel() {
        if (toast != null) {
            toast.hide();
        }
    }

    /**
     * Resolves the text through the QuadeTixManager context; Resources.getString throws
     * NotFoundException for an unknown id.
     */
    public void showMessageRes(int resId) {
        Resources res = QuadeTixManager.getInstance().getContext().getResources();
        String message = res.getString(resId);
        showMessage(message);
    }

    public void showMessage(final String message) {
        //drop pending show and hide messages
        handler.removeCallbacksAndMessages(null);

        handler.post(()->showMessageNow(message));
    }

    /**
     * Wraps a dialog holding the inflated message layout. It needs QuadeTixManager's context, and
     * its overlay window type requires the overlay permission.
     */
    public static class ToastWindow {
        public TextView messageView;
        public VDialog dialog;

        public ToastWindow() {
            Context context = QuadeTixManager.getInstance().getContext();
            ViewGroup views = (ViewGroup) LayoutInflater.from(context).inflate(2131558561, null);
            messageView = (TextView) views.findViewById(R.id.message);
            DialogBuilder builder = new DialogBuilder(context, -1);
            dialog = builder.create();
            // 去掉dialog开头的标题
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(views);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            //make offset get higher
            params.y = 150;
            window.setAttributes(params);
            //make default background transparent
            window.setDimAmount(0.0f);
            window.addFlags(32);
            //show as an overlay window
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            setTransparentWindowExceptionListener(views, new OnTransparentWindowExceptionListener() {
                public boolean onException(Bundle data) {
                    // Forwards the exception data to the data report and returns its result.
                    return VCodeDataReport.getInstance(LauncherApplication.getContext()).reportTransparentWindowException(data, Launcher.getInstance(), getClass().getSimpleName());
                }
            });

        }

        /**
         * The device maker's framework gives ViewGroup a setOnTransparentWindowExceptionListener
         * (its window recovery service reports a transparent window covering the screen through
         * it). It is looked up at run time: on a framework without it the toast simply has no
         * listener.
         */
        private static void setTransparentWindowExceptionListener(ViewGroup views,
                OnTransparentWindowExceptionListener listener) {
            try {
                ViewGroup.class.getMethod("setOnTransparentWindowExceptionListener",
                        OnTransparentWindowExceptionListener.class).invoke(views, listener);
            } catch (ReflectiveOperationException e) {
                android.util.Log.d("ToastManager", "no transparent window listener: " + e);
            }
        }

        /**
         * Dismisses only while showing, so repeated calls are harmless.
         */
        public void hide() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public void setMessage(String message) {
            if (messageView != null) {
                messageView.setText(message);
            }
        }

        public void show() {
            if (dialog != null) {
                dialog.show();
            }
        }
    }


}
