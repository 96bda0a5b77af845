/*
 * Custom launcher tile that shows a downloadable widget's install state and sizes its inner box to
 * the launcher's current mode. onFinishInflate looks up the child views, applies the first sizing,
 * dims the image and wires the tap handler. onAttachedToWindow then registers the view with the
 * launcher state manager and the widget package manager and calls updateView, and
 * onDetachedFromWindow removes both registrations. Download callbacks are moved onto the main
 * thread before updateStatus changes the shared status field and redraws. The same status field
 * also decides what a tap on the image does.
 */
package com.evmerel.launcher2.ui.widget.provider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;
import log2.Logger;

/**
 * 微件layout
 */
@RemoteViews.RemoteView
public class WidgetBaseLayout extends RelativeLayout implements
        WidgetPackageManager.WidgetDownloadListener, LauncherStateListener {
    /**
     * Child views found in onFinishInflate. updateView and the click handler dereference them, so
     * the inflated layout must contain each of these ids.
     */
    private ImageView widgetImage;
    private TextView titleView;

    private TextView downloadText;
    private ImageView downloadImage;
    private RelativeLayout widgetLayout;
    private ProgressBar loadProgress;

    // -1: not installed, 0: downloading, 1: installing
    private int status = -1;

    /**
     * Multipliers on the base widget dimension for small, large and compact modes. The int cast
     * truncates the product, so a base of 100 px gives 84, 102 and 98 px.
     */
    private static float smallScale = 0.8450704f, largeScale = 1.028169f, compactScale = 0.9859155f;
    /**
     * One filter shared by every instance: a partly transparent black drawn with SRC_ATOP over the
     * image's own pixels, which darkens the image without painting its transparent areas.
     */
    private static ColorFilter dimFilter = new PorterDuffColorFilter(
            0x9F000000, PorterDuff.Mode.SRC_ATOP);

    /**
     * All constructors funnel into the four-argument one, which only passes its arguments on to
     * RelativeLayout. The child views are not available until onFinishInflate.
     */
    public WidgetBaseLayout(Context context) {
        this(context, null);
    }

    public WidgetBaseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetBaseLayout(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public WidgetBaseLayout(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Resizes the inner widgetLayout for the current launcher mode. It then shows either the
     * download prompt or the progress spinner and sets the title text for status. onFinishInflate
     * must have run first, since this dereferences the child fields.
     */
    public void updateView() {
        Logger.log("WidgetBaseLayout", "updateView");
        Resources resource = getResources();
        int sinaWidgetSize = resource
                .getDimensionPixelSize(R.dimen.sina_widget_width_height);
        MarginLayoutParams lp = (MarginLayoutParams)widgetLayout.getLayoutParams();
        // Reset first so a top margin set earlier in compact mode does not stay after the launcher
        // switches to another mode.
        lp.topMargin = 0;

        // Large mode hides the title, and INVISIBLE keeps its space in the layout. Compact is only
        // checked inside large mode, and only compact adds a top margin.
        if (LauncherStateManager.getInstance(LauncherApplication.getInstance()).isLargeMode()) {
            titleView.setVisibility(INVISIBLE);
            if (LauncherStateManager.getInstance(LauncherApplication.getInstance()).isCompactMode()) {
                lp.height = lp.width = (int) (sinaWidgetSize * compactScale);
                lp.topMargin = resource
                        .getDimensionPixelSize(R.dimen.sina_widget_title_margintop);
            } else {
                lp.height = lp.width = (int) (sinaWidgetSize * largeScale);
            }
        } else {
            if (LauncherStateManager.getInstance(LauncherApplication.getInstance()).isSmallMode()) {
                titleView.setVisibility(VISIBLE);
                lp.height = lp.width = (int) (sinaWidgetSize * smallScale);
            } else {
                titleView.setVisibility(VISIBLE);
                lp.width = sinaWidgetSize;
                lp.height = sinaWidgetSize;
            }
        }

        // Setting the params again is what makes the layout apply the changed size and margin.
        widgetLayout.setLayoutParams(lp);

        // Any status other than -1, 0 or 1 leaves the visibilities and title as they were.
        if (status == -1) {
            loadProgress.setVisibility(View.INVISIBLE);
            downloadImage.setVisibility(View.VISIBLE);
            downloadText.setVisibility(View.VISIBLE);
            titleView.setText(R.string.sina_widget);
        } else if (status == 0) {
            loadProgress.setVisibility(View.VISIBLE);
            downloadImage.setVisibility(View.INVISIBLE);
            downloadText.setVisibility(View.INVISIBLE);
            titleView.setText(R.string.status_downloading);
        } else if (status == 1) {
            loadProgress.setVisibility(View.VISIBLE);
            downloadImage.setVisibility(View.INVISIBLE);
            downloadText.setVisibility(View.INVISIBLE);
            titleView.setText(R.string.status_installing);
        }
    }

    /**
     * The wrapper runs the status change on the main thread, because updateStatus touches views.
     */
    @Override
    public void onDownloadProgress(final int triggerType) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                updateStatus(0, triggerType);
            }
        });
    }

    /**
     * The toast and the off dialog fire on every matching call, even when status is unchanged. The
     * redraw happens only on an actual change. Example: a stop reported with triggerType 1 while
     * downloading shows the weak_network toast, then redraws from 0 to -1.
     */
    public void updateStatus(int status, int triggerType) {
        Logger.log("WidgetBaseLayout", "mStatus:" + this.status + ", status:" + status + ";triggerType " + triggerType);
        if (status == -1 && triggerType == 1) {
            Toast.makeText(getContext(), R.string.weak_network, Toast.LENGTH_SHORT).show();
        }

        // triggerType 2 shows the dialog whatever the new status is.
        if (triggerType == 2) {
            WidgetPackageManager.getInstance().showOffDialog();
        }

        if (this.status != status) {
            this.status = status;
            updateView();
        }
    }

    /**
     * The redraw is always posted, even when called on the main thread, so it runs after the
     * current message. With no launcher handler the change is dropped, and the box keeps its old
     * size until updateView runs again.
     */
    @Override
    public void onLauncherStateChange(Launcher.LauncherState s) {
        Logger.log("WidgetBaseLayout", "onLauncherStateChange");
        if (Launcher.getLauncher().getHandler() != null) {
            Launcher.getLauncher().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    updateView();
                }
            });
        }
    }

    /**
     * Runs inline when already on the main looper, otherwise posts to the launcher handler. If
     * that handler is null, the runnable is silently dropped.
     */
    public void runOnMainThread(Runnable run) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            run.run();
        } else {
            if (Launcher.getLauncher().getHandler() != null) {
                Launcher.getLauncher().getHandler().post(run);
            }
        }
    }

    /**
     * A stopped download maps to not installed (-1), which brings the download prompt back.
     */
    @Override
    public void onDownloadStopped(final int triggerType) {
        runOnMainThread(new Runnable() {

            @Override
            public void run() {
                updateStatus(-1, triggerType);

            }
        });
    }

    /**
     * Success maps to installing (1). Nothing in this class moves the status past installing.
     */
    @Override
    public void onDownloadSuccess(final int triggerType) {
        runOnMainThread(new Runnable() {

            @Override
            public void run() {
                updateStatus(1, triggerType);
            }
        });
    }

    /**
     * Listeners are registered here rather than in a constructor, so they are held only while
     * attached. The updateView call picks up any launcher mode change missed while detached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LauncherStateManager.getInstance(getContext()).addListener(this, "onAttachedToWindow");
        WidgetPackageManager.getInstance().addDownloadListener(this);
        updateView();
    }

    /**
     * Undoes both registrations made in onAttachedToWindow, so each attach is paired with one
     * removal.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LauncherStateManager.getInstance(getContext()).removeListener(this, "onDetachedFromWindow");
        WidgetPackageManager.getInstance().removeDownloadListener(this);
    }

    /**
     * The null checks leave fields that are already set untouched if this runs more than once.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        if (widgetImage == null) {
            widgetImage = (ImageView) findViewById(R.id.widget_image);
        }

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.widget_title);
        }
        if (downloadText == null) {
            downloadText = (TextView) findViewById(R.id.download_text);
        }
        if (downloadImage == null) {
            downloadImage = (ImageView) findViewById(R.id.download_image);
        }
        if (loadProgress == null) {
            loadProgress = (ProgressBar) findViewById(R.id.widget_load_progress);
        }
        if (widgetLayout == null) {
            widgetLayout = (RelativeLayout) findViewById(R.id.widget_layout);
        }

        // Same sizing as updateView but without the status-based visibility, so the box already
        // has its mode size before the first attach.
        Resources resource = getResources();
        int sinaWidgetSize = resource
                .getDimensionPixelSize(R.dimen.sina_widget_width_height);
        MarginLayoutParams lp = (MarginLayoutParams)widgetLayout.getLayoutParams();
        lp.topMargin = 0;

        if (LauncherStateManager.getInstance(LauncherApplication.getInstance()).isLargeMode()) {
            titleView.setVisibility(INVISIBLE);
            if (LauncherStateManager.getInstance(LauncherApplication.getInstance()).isCompactMode()) {
                lp.height = lp.width = (int) (sinaWidgetSize * compactScale);
                lp.topMargin = resource
                        .getDimensionPixelSize(R.dimen.sina_widget_title_margintop);
            } else {
                lp.height = lp.width = (int) (sinaWidgetSize * largeScale);
            }
        } else {
            if (LauncherStateManager.getInstance(LauncherApplication.getInstance()).isSmallMode()) {
                titleView.setVisibility(VISIBLE);
                lp.height = lp.width = (int) (sinaWidgetSize * smallScale);
            } else {
                titleView.setVisibility(VISIBLE);
                lp.width = sinaWidgetSize;
                lp.height = sinaWidgetSize;
            }
        }

        widgetLayout.setLayoutParams(lp);

        // The listener reads the status field at tap time, not when it is created, so it follows
        // later updateStatus changes. In installing (1) a tap does nothing.
        widgetImage.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View arg0) {
                Logger.log("WidgetBaseLayout", "onClick mStatus " + status);
                // Not installed: asks the package manager to check the network and then install
                // for the launcher widget provider.
                if (status == -1) {
                    WidgetPackageManager.getInstance().checkNetStateForInstall(
                            Launcher.getLauncher(), WidgetPackageManager.LAUNCHER_WIDGET_PROVIDER, 1);
                } else if (status == 0) {
                    // A tap while downloading shows the download's progress.
                    WidgetPackageManager.getInstance().notifyShowDownloadState(
                            WidgetPackageManager.SINA_WIDGET_PROVIDER.getPackageName(), true);
                }

            }
        });

        // Applied once here and never cleared in this class, so the image stays darkened in every
        // status.
        widgetImage.setColorFilter(dimFilter);
    }
}
