/*
 * Draws a widget or activity icon dimmed by a colour filter and repaints an undimmed circle over
 * it that grows with download progress. It also takes download events through the TextDialogSink
 * callbacks. The first bitmap passed to setImageBitmap sizes the progress region. setProgress
 * turns a 0–100 value into clipRadius, and onDraw paints the dimmed image and then the circle
 * clipped to that radius. setCancelable toggles showDownloadState, which gates animateProgress,
 * setMessage and showDialog. Clicks and window attach/detach go to the presenter given to
 * setPresenter.
 */
package com.evmerel.launcher2.util.graphics;

import app.launcher.contract.LifecycleCallbacks;
import app.launcher.contract.TextDialogSink;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.bubblet.LauncherActivityViewParent;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.torviria.widget.selection.VCheckBox;

import app.launcher.accessibility.TalkBackManager;
import app.toast.ToastUtil;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import dialog.VDialog;
import dialog.DialogBuilder;
import icon.IconProcessUtil;
import log2.Logger;

public class ProgressImageView extends ImageView implements View.OnClickListener, TextDialogSink {
    /**
     * Shared by every instance. onDraw puts normalFilter or pressedFilter on the whole image, and
     * pressedClipFilter inside the progress circle only while pressed; when not pressed the circle
     * is drawn with no filter.
     */
    public static ColorFilter normalFilter = new PorterDuffColorFilter(0x99000000, PorterDuff.Mode.SRC_ATOP);
    public static ColorFilter pressedFilter = new PorterDuffColorFilter(0x99000000, PorterDuff.Mode.SRC_ATOP);
    public static ColorFilter pressedClipFilter = new PorterDuffColorFilter(0x99000000, PorterDuff.Mode.SRC_ATOP);

    /**
     * -1 means no progress has been set; animateProgress starts its animation from this value.
     */
    public int progress = -1; //当前进度
    public int lastProgress = -1;
    /**
     * Radius in pixels of the circle that onDraw paints a second time; -1 skips that pass. In this
     * class only setProgress changes it.
     */
    public int clipRadius = -1; //裁剪半径
    /**
     * regionBase and regionRadius stay -1 until the first non-null bitmap arrives. setProgress
     * maps progress onto the span regionRadius - regionBase.
     */
    public int regionBase = -1;
    public int regionRadius = -1; //遮罩半径
    /**
     * animateProgress needs this and showDownloadState both true to start an animation; nothing in
     * this class sets it to false.
     */
    public boolean animationEnabled = true;
    public boolean showDownloadState = false;


    /**
     * Gets the lifecycle-named calls: onResume on click, onPause on attach, onCreate on detach,
     * and onDestroy when the download-tips dialog is confirmed.
     */
    public LifecycleCallbacks presenter;
    public Context context;
    public VDialog downloadTipsDialog;

    /**
     * Holds the latest requested target, recorded even when animateProgress returns without
     * animating.
     */
    public int targetProgress = -1;
    public ValueAnimator progressAnimator;
    /**
     * True from start() until onAnimationEnd, which also fires when the animation is cancelled.
     */
    public boolean animating = false;
    /**
     * Each animation frame passes the animated value through setProgress, so clipRadius follows
     * it, then asks for a redraw.
     */
    public ValueAnimator.AnimatorUpdateListener progressUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final int value = (int) animation.getAnimatedValue();
            setProgress(value);
            invalidate();
        }
    };

    /**
     * Reused on every draw so that onDraw does not allocate a new Path.
     */
    public Path clipPath = new Path();

    public ProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    public ProgressImageView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The view is its own click listener, so every click reaches onClick and then the
        // presenter.
        this.setOnClickListener(this);
    }

    /**
     * Acts once per view: after the first non-null bitmap both region fields are set and later
     * bitmaps leave them alone. The radius is 90% of half the shorter side of the outline; a
     * 100x80 outline gives 80 * 0.9 / 2 = 36, with regionBase 0.
     */
    private void setProgressRegion(Bitmap bitmap) {
        if (regionBase == -1 && regionRadius == -1 && bitmap != null) {
            final Rect outlineRect = new Rect();
            IconProcessUtil.computeOutlineRect(bitmap, outlineRect);
            regionRadius = (int) (Math.min(outlineRect.width(), outlineRect.height()) * 0.9f / 2);
            regionBase = 0;
        }
    }


    /**
     * Shows a toast instead of a dialog, and only while the download state is shown.
     */
    @Override
    public void showDialog() {
        if (showDownloadState) {
            ToastUtil.showToast(context, R.string.application_exist);
        }
    }

    /**
     * Writes the message into the title view of the first matching container: a widget host two
     * levels up, or an activity container above an activity parent. Nothing happens if neither
     * matches.
     */
    @Override
    public void setMessage(String message) {
        if (!showDownloadState) {
            return;
        }
        ViewParent parent = getParent();
        if (parent != null && parent.getParent() instanceof LauncherAppWidgetHostView) {
            LauncherAppWidgetHostView widgetHost = (LauncherAppWidgetHostView) (parent.getParent());
            if (widgetHost.getTitleView() != null) {
                widgetHost.getTitleView().setText(message);
            }
        } else if (parent instanceof LauncherActivityViewParent && parent.getParent() instanceof LauncherActivityViewContainer) {
            if (((LauncherActivityViewContainer) parent.getParent()).getTitleView() != null) {
                ((LauncherActivityViewContainer) parent.getParent()).getTitleView().setText(message);
            }
        }
    }

    /**
     * Shows a toast every time it is called.
     */
    @Override
    public void dismissDialog() {
        ToastUtil.showToast(context, R.string.plugin_exist_toast);
    }

    /**
     * Expects the view to have a parent. Only under a widget host tagged with
     * LauncherAppWidgetInfo does it set the spoken description to the widget title, a comma and
     * the plugin-state string, and attach the message as the click description.
     */
    @Override
    public void setTitleAndMessage(String title, String message) {
        ViewParent parent = getParent();
        if (parent.getParent() instanceof LauncherAppWidgetHostView) {
            LauncherAppWidgetHostView widgetHost = (LauncherAppWidgetHostView) (parent.getParent());
            if (widgetHost.getTag() instanceof LauncherAppWidgetInfo) {
                LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) (widgetHost.getTag());
                this.setContentDescription(LauncherUtilities.concatToString(widgetInfo.getTitle(), ",", context.getString(R.string.talkback_plugin_state)));
                TalkBackManager.setClickDescription(this, ",", message);
            }
        }
    }

    /**
     * Used as the switch for showDownloadState; the log line is written only when the value
     * actually changes.
     */
    @Override
    public void setCancelable(boolean b) {
        if (showDownloadState != b) {
            showDownloadState = b;
            Logger.debug("ProgressImageView", "updateDownloadProgress : mShowDownloadState = " + showDownloadState);
        }
    }

    /**
     * The argument is treated as a progress value: negative values are ignored, and any other
     * value is animated to over 200 ms.
     */
    @Override
    public void setIcon(int iconResId) {
        //如果小于0说明没有设置过
        if (iconResId < 0) {
            return;
        }
        animateProgress(200,iconResId);
    }

    /**
     * Builds and shows a cancelable dialog holding a checkbox layout. Cancel only dismisses the
     * dialog. Continue saves the tips flag and the current time, calls presenter.onDestroy,
     * dismisses the dialog and sends a TalkBack announcement, so presenter must be set before it
     * is pressed.
     */
    @Override
    public void onDialogShown() {
        LinearLayout layout = (LinearLayout) Launcher.getInstance().getLayoutInflater().inflate(R.layout.dialog_delete, null);

        VCheckBox checkBox = layout.findViewById(R.id.checkbox_not_show);
        downloadTipsDialog = new DialogBuilder(Launcher.getInstance(), -2)
                .setCancelable(true)
                .setTitle(R.string.download_tips_title)
                .setMessage(R.string.download_tips_message)
                .setView(layout)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A ticked checkbox turns the widget download tips off; an unticked or
                        // missing checkbox keeps them on. The timestamp is saved in both cases.
                        if (checkBox != null && checkBox.isChecked()) {
                            Logger.debug("ProgressImageView", "setShowWidgetDownloadTips");
                            SpProxy.setSpWidgetDownloadTips(false);
                        } else {
                            SpProxy.setSpWidgetDownloadTips(true);
                        }
                        SpProxy.setSpWidgetDownloadTipsTime(System.currentTimeMillis());
                        presenter.onDestroy();
                        dialog.dismiss();
                        TalkBackManager.getInstance().sendAnnouncement(LauncherUtilities.concatToString(context.getString(R.string.talkback_surecancel_alertDialog), ",", context.getString(R.string.talkback_status, context.getString(R.string.button))));
                    }
                })
                .create();
        downloadTipsDialog.setCanceledOnTouchOutside(true);
        downloadTipsDialog.show();
    }

    public LifecycleCallbacks getPresenter() {
        return presenter;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Redraws pass on whether or not a progress animation is running, so a new image repaints the
     * view too.
     */
    @Override
    public void invalidate() {
        super.invalidate();
    }
    /**
     * Animates progress from its current value to newProgress, e.g. from 20 to 60 over 200 ms. A
     * running animator is cancelled and reused with new endpoints, so frames keep passing through
     * progressUpdateListener.
     */
    @SuppressLint("NewApi")
    public void animateProgress(long duration, int newProgress) {
        targetProgress = newProgress;
        if (!animationEnabled || !showDownloadState) {
            return;
        }
        // Works on a local copy so the field is assigned only after a new animator has its update
        // listener.
        ValueAnimator progressAnimator = this.progressAnimator;
        if (progressAnimator != null) {
            // cancel() fires onAnimationEnd on the attached listeners, which clears animating
            // before it is set again below.
            progressAnimator.cancel();
            progressAnimator.setIntValues(progress, newProgress);
        } else {
            progressAnimator = ValueAnimator.ofInt(progress, newProgress);
            progressAnimator.addUpdateListener(progressUpdateListener);
            this.progressAnimator = progressAnimator;
        }
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger.debug("ProgressImageView", "mAnimator start ");
            }
        });
        progressAnimator.setDuration(duration);
        animating = true;
        progressAnimator.start();
    }

    /**
     * True when the enclosing widget host reports its plugin present, or the activity container
     * reports its widget installed. False when the view is detached or has any other parent.
     * onDraw skips dimming when this is true.
     */
    public boolean canShowDownloadTips() {
        boolean showDownloadTips = false;
        ViewParent parent = getParent();
        if (parent != null && parent.getParent() instanceof LauncherAppWidgetHostView) {
            LauncherAppWidgetHostView widgetHost = (LauncherAppWidgetHostView) (parent.getParent());
            showDownloadTips = !widgetHost.isPluginMissing();
        } else if (parent instanceof LauncherActivityViewParent && parent.getParent() instanceof LauncherActivityViewContainer) {
            showDownloadTips = !((LauncherActivityViewContainer) parent.getParent()).isWidgetNotInstalled();
        }
        return showDownloadTips;
    }

    /**
     * Attaching sends onPause to the presenter; detaching, below, sends onCreate.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    /**
     * Until setPresenter has been called, clicks only produce a log line.
     */
    @Override
    public void onClick(View v) {
        if (presenter == null) {
            Logger.debug("ProgressImageView", "onClick: mPresenter==null");
            return;
        }
        presenter.onResume();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.onCreate();
        }
    }

    /**
     * Draws in up to two passes. First the whole drawable with the base filter. Then, if
     * clipRadius is set, the drawable again, clipped to a circle of that radius around the view
     * centre, with clipFilter (null unless pressed). With clipRadius 18 in a 100x100 view, a
     * circle of radius 18 at (50, 50) shows undimmed over the dimmed rest.
     */
    @Override
    public void onDraw(Canvas canvas) {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }
        if (canShowDownloadTips()) {
            // Clears any filter left from an earlier dimmed draw, since the drawable keeps its
            // filter between draws.
            drawable.setColorFilter(null);
            super.onDraw(canvas);
            return;
        }
        final ColorFilter baseFilter = isPressed() ? pressedFilter : normalFilter;
        ColorFilter clipFilter = null;
        if (isPressed()) {
            clipFilter = pressedClipFilter;
        }
        drawable.setColorFilter(baseFilter);
        super.onDraw(canvas);

        if (clipRadius != -1) {
            // Saving and restoring the canvas keeps the circular clip limited to the second pass.
            final int restore = canvas.save();

            clipPath.reset();
            clipPath.addCircle(getWidth() / 2, getHeight() / 2, clipRadius, Path.Direction.CCW);
            canvas.clipPath(clipPath, Region.Op.INTERSECT);

            drawable.setColorFilter(clipFilter);

            super.onDraw(canvas);
            canvas.restoreToCount(restore);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setProgressRegion(bm);
    }

    public void setPresenter(LifecycleCallbacks presenter) {
        this.presenter = presenter;
    }

    /**
     * Scales progress onto the region radius using integer math: regionRadius 36, regionBase 0 and
     * progress 50 give 36 * 50 / 100 = 18. Before a bitmap has set the region, only progress is
     * stored and clipRadius keeps its old value.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (regionRadius != -1 && regionBase != -1) {
            clipRadius = (regionRadius - regionBase) * progress / 100;
        }
    }
}
