/*
 * Shows an image that doubles as a download progress indicator: the whole drawable is tinted, and
 * a circle centred in the view is drawn again with a different filter, its radius growing with
 * progress. A presenter drives it through updateDownloadProgress, which animates from the last
 * drawn value to the new one. Each animation frame goes through setProgress, which turns the
 * percentage into clipRadius, and onDraw paints the result. The radius scale comes from the first
 * non-null bitmap given to setImageBitmap, so no circle is drawn until one arrives. Clicks and the
 * dialog's confirm button call back into the presenter, which setPresenter must supply first.
 */
package com.evmerel.fenvatec.util.graphics;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.bubblet.VSLauncherActivityViewContainer;
import com.evmerel.fenvatec.bubblet.VSLauncherActivityViewParent;
import com.evmerel.fenvatec.ui.contract.DownloadProgressContract;
import com.evmerel.fenvatec.ui.widget.VSLauncherAppWidgetHostView;
import com.evmerel.fenvatec.util.DeviceUtils;
import com.evmerel.fenvatec.util.LogUtils2.Logger;
import com.evmerel.fenvatec.util.toast.ToastUtils;

public class VSProgressImageView extends ImageView implements View.OnClickListener, DownloadProgressContract.DownloadProgressView {
    /**
     * Last progress applied through setProgress; it stays -1 until then, and animations start from
     * this value, so the first one begins at -1.
     */
    private int currentProgress = -1;

    private static int sentinelD = -1;
    private int cachedProgress = -1;
    private static int sentinelE = -1;
    /**
     * Radius in pixels of the revealed circle; onDraw skips its second pass while this is -1.
     */
    private int clipRadius = -1;
    private static float sentinelF = -1.0F;
    /**
     * Inner radius subtracted in setProgress; -1 until the first non-null bitmap arrives, then 0.
     */
    private int regionBase = -1;
    /**
     * Shared by all instances; SRC_ATOP keeps the drawable's transparent pixels clear and tints
     * only the pixels it draws.
     */
    private static ColorFilter normalFilter = new PorterDuffColorFilter(-1996488704, PorterDuff.Mode.SRC_ATOP);
    private static ColorFilter pressedFilter = new PorterDuffColorFilter(-1191182336, PorterDuff.Mode.SRC_ATOP);
    private static ColorFilter clipFilter = new PorterDuffColorFilter(1862270976, PorterDuff.Mode.SRC_ATOP);
    /**
     * Outer radius of the progress circle, set once from the first non-null bitmap; -1 before
     * that.
     */
    private int regionRadius = -1;
    private boolean animationEnabled = true;
    /**
     * Gates animation, title updates and the weak-network toast; in the code shown, only
     * updateDownloadProgress changes it.
     */
    private boolean showDownloadState = false;
    private ValueAnimator progressAnimator;
    /**
     * Recorded on every animateProgress call, even when the animation is skipped.
     */
    private int targetProgress = -1;
    private boolean animating = false;
    /**
     * Reused by each onDraw and reset before each use, so circles from earlier frames do not pile
     * up.
     */
    Path clipPath = new Path();
    private Context context;
    private Dialog downloadDialog;

    private DownloadProgressContract.DownloadPresenter presenter;

    /**
     * Sends each animated value through setProgress so clipRadius follows the animation, then
     * requests a redraw.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int animatedValue = ((Integer) animation.getAnimatedValue()).intValue();
            VSProgressImageView.this.setProgress(animatedValue);
            VSProgressImageView.this.invalidate();
        }
    };

    public VSProgressImageView(Context context) {
        this(context, null);
    }

    public VSProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers the view as its own click listener, so every tap reaches the presenter through
     * onClick.
     */
    public VSProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOnClickListener(this);
    }

    /**
     * Sets the circle's scale once, at 90% of half the shorter side of the bitmap bounds. Example:
     * bounds of 100 by 80 give 0.9 * 80 / 2 = 36. Later bitmaps do not change it, even at another
     * size, and a null bitmap leaves it unset.
     */
    private void setProgressRegion(Bitmap bitmap) {
        if (this.regionBase == -1 && this.regionRadius == -1 && bitmap != null) {
            Rect rect = new Rect();
            GraphicsUtils.fillBounds(bitmap, rect);
            this.regionRadius = (int) ((0.9F * Math.min(rect.width(), rect.height())) / 2.0F);
            this.regionBase = 0;
        }
    }

    @Override
    public void showDownloadDialog() {
        LayoutInflater inflater = FenvaTecLauncher.getInstance().getLayoutInflater();
        LinearLayout checkBoxLayout = (LinearLayout) inflater.inflate(R.layout.dlg_widget_download, (ViewGroup) null);
        final CheckBox checkBox = (CheckBox) checkBoxLayout.findViewById(R.id.download_checkbox);

        AlertDialog.Builder builder = new AlertDialog.Builder(FenvaTecLauncher.getInstance());
        this.downloadDialog = builder
                .setCancelable(true)
                .setTitle(R.string.mobile_net_warn)
                .setMessage(R.string.mobile_network_download)
                .setView(checkBoxLayout)
                .setNegativeButton(R.string.dlg_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.check_btn_continue_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 设置不再提示
                        if (null != checkBox && checkBox.isChecked()) {
                            Logger.info("ProgressImageView", "setShowWidgetDownloadTips");
                            DeviceUtils.setShowWidgetDownloadTips(false);
                        }
                        presenter.onDownloadConfirmed();
                        dialog.dismiss();
                    }
                }).create();
        // Tapping outside dismisses the dialog without calling the presenter.
        this.downloadDialog.setCanceledOnTouchOutside(true);
        this.downloadDialog.show();
    }

    /**
     * Stores the target first, then animates only while animations are enabled and the download
     * state is shown; otherwise clipRadius keeps its old value. An existing animator is cancelled
     * and restarted from currentProgress, so a new target given mid-run continues from the last
     * drawn value. Example: at 30 with a new target of 60, it runs from 30 to 60 over duration.
     */
    public void animateProgress(long duration, int targetProgress) {
        this.targetProgress = targetProgress;
        if (!animationEnabled || !showDownloadState) {
            return;
        }
        if (this.progressAnimator != null) {
            this.progressAnimator.cancel();
            this.progressAnimator.setIntValues(currentProgress, targetProgress);
        } else {
            this.progressAnimator = ValueAnimator.ofInt(currentProgress, targetProgress);
            this.progressAnimator.addUpdateListener(this.updateListener);
        }
        // onAnimationEnd also fires for the cancel above, which clears animating; setting the flag
        // to true after the cancel keeps it correct for the new run.
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        this.progressAnimator.setDuration(duration);
        this.animating = true;
        this.progressAnimator.start();
    }

    /**
     * Looks at most two levels up the view tree. A widget host grandparent gets the title
     * directly. An activity-view parent inside an activity container has the title set on the
     * container's title view, if that view exists. Any other layout is left untouched.
     */
    @Override
    public void updateTitle(String title) {
        if (!showDownloadState) {
            return;
        }
        ViewParent viewParent = this.getParent();
        if (viewParent != null && viewParent.getParent() instanceof VSLauncherAppWidgetHostView) {
            VSLauncherAppWidgetHostView widgetHostView = (VSLauncherAppWidgetHostView) viewParent.getParent();
            widgetHostView.setTitle(title);
        } else if (viewParent instanceof VSLauncherActivityViewParent && viewParent.getParent() instanceof VSLauncherActivityViewContainer) {
            VSLauncherActivityViewContainer activityContainer = (VSLauncherActivityViewContainer) viewParent.getParent();
            if (activityContainer.getTitleView() != null) {
                activityContainer.getTitleView().setText(title);
            }
        }
    }

    /**
     * The flag is updated before animating so that animateProgress sees the new state; progress
     * always animates over a fixed 200 ms.
     */
    @Override
    public void updateDownloadProgress(boolean show, int progress) {
        if (this.showDownloadState != show) {
            this.showDownloadState = show;
            Logger.info("ProgressImageView", "updateDownloadProgress : mShowDownloadState = " + this.showDownloadState);
        }
        animateProgress(200L, progress);
    }

    @Override
    public void showNoNetworkToast() {
        ToastUtils.showToast(context, R.string.no_network);
    }

    @Override
    public void showWeakNetworkToast() {
        // Warns only while progress is shown, unlike the no-network toast.
        if (showDownloadState) {
            ToastUtils.showToast(context, R.string.weak_network);
        }
    }

    public DownloadProgressContract.DownloadPresenter getPresenter() {
        return presenter;
    }

    public int getProgress() {
        return currentProgress;
    }

    /**
     * Redraw requests pass on whether or not an animation is running, so a new image repaints the
     * view too.
     */
    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void onClick(View v) {
        // The presenter must already be set.
        presenter.onViewClicked();
    }

    /**
     * Draws the whole drawable with the normal or pressed filter. When a radius is set, it then
     * clips to a circle centred on the view and draws the drawable again. When the view is not
     * pressed the second filter is null, so the circle shows the drawable untinted; when pressed,
     * clipFilter is used. Saving and restoring the canvas keeps the clip out of later drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Without a drawable there is nothing to tint or clip.
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }
        ColorFilter usingFilter;
        ColorFilter clipColorFilter = null;
        if (!isPressed()) {
            usingFilter = normalFilter;
        } else {
            usingFilter = pressedFilter;
            clipColorFilter = clipFilter;
        }
        drawable.setColorFilter(usingFilter);
        super.onDraw(canvas);
        if (clipRadius != -1) {
            int count = canvas.save();
            clipPath.reset();
            clipPath.addCircle(getWidth() / 2, getHeight() / 2, clipRadius, Path.Direction.CCW);
            canvas.clipPath(clipPath, Region.Op.INTERSECT);
            drawable.setColorFilter(clipColorFilter);
            super.onDraw(canvas);
            canvas.restoreToCount(count);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Runs after the image is set; only the first non-null bitmap defines the progress circle.
        setProgressRegion(bitmap);
    }

    public void setPresenter(DownloadProgressContract.DownloadPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Maps a percentage onto the circle radius using integer division. Example: with regionRadius
     * 36, progress 50 gives 50 * 36 / 100 = 18, and the first frame at -1 gives 0. The value is
     * stored before the region check, so later animations start from it even while no bitmap is
     * set.
     */
    public void setProgress(int progress) {
        this.currentProgress = progress;
        if (this.regionRadius == -1 || this.regionBase == -1) {
            return;
        }
        this.clipRadius = ((progress * (this.regionRadius - this.regionBase)) / 100);
    }
}
