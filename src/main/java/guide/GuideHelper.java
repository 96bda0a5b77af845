/*
 * Shows and dismisses the launcher's onboarding overlays and first-use dialogs, and keeps the GIF
 * playback of the morph dialog in step with the activity lifecycle. A full-screen guide view is
 * inflated by inflateGuide, added to a container by showGuideWithAnimation after a delay with a
 * fade and scale-in, and removed by dismissGuide with a fade-out. The three fields mDecorView,
 * mGuideView and mListener are shared by these three methods. The dialog methods each check the
 * launcher state first, then build a dialog and register it with the launcher while it is open.
 * Each of these dialogs records its "already shown" flag in preferences and in LazyLoadManager
 * when it is confirmed.
 */
package guide;

import app.launcher.debug.LazyLoadManager;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.CompoundButton;

import androidx.annotation.LayoutRes;
import androidx.core.view.ViewCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.guide.FolderFirstGuideDialog;
import com.evmerel.launcher2.guide.NoviceGuideView;
import com.torviria.widget.button.VButton;
import com.torviria.widget.selection.VCheckBox;

import app.nightmode.NightModeHelper;

import launcher.transition.LauncherTransitionController;

import log2.Logger;

import dialog.VDialog;
import dialog.DialogBuilder;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import app.uninstall2.AppExecutors;

import app.util3.SpProxy;
import app.util3.TypefaceHelper;

/**
 * 引导辅助类
 * 主要功能：显示引导，关闭引导
 */
public class GuideHelper implements Launcher.ActivityLifecycleListener {
    // 上下文
    public Context mContext;
    // Decor View
    public ViewGroup mDecorView;
    // 引导 View
    public View mGuideView;
    // Guide 监听器
    public GuideListener mListener;

    // 上次显示抽屉新安装应用透出指引的时间
    public long mLastShownTime = 0;
    // 抽屉引导不再提醒
    public boolean mChecked = false;
    /**
     * GIF used by the morph guide dialog; created in showMorphGuide and kept after the dialog
     * closes, so onActivityStopped and onActivityDestroy can still stop or reset it.
     */
    public GifDrawable mGifDrawable = null;
    /**
     * Listener attached to mGifDrawable while the morph dialog is shown and detached on dismiss or
     * activity stop; it only logs each completed loop.
     */
    public AnimationListener mGifListener;

    /**
     * 构造函数
     *
     * @param context 桌面 activity
     */
    public GuideHelper(Context context) {
        // The finishing checks in the show methods apply only when this context is an Activity;
        // any other context skips them.
        mContext = context;
    }

    /**
     * 引导监听器
     */
    public interface GuideListener {
        /**
         * 引导被展示
         */
        void onGuideShown(int fromWhere);

        /**
         * 引导被取消
         */
        void onGuideDismissed();
    }

    /**
     * 取消引导
     */
    public void dismissGuide() {
        // Both fields are only set by inflateGuide and showGuideWithAnimation, so calling this
        // before a guide was shown, or again after a fade-out has finished, just logs and returns.
        if (mGuideView == null || mDecorView == null) {
            Logger.info2("GuideHelper", "mGuideView or mDecorView is null.");
            return;
        }
        // Cancels any view animation still running on the guide before the fade-out is attached.
        mGuideView.clearAnimation();
        // Undoes the NO_HIDE_DESCENDANTS flag that showGuideWithAnimation put on the container's
        // first child, so accessibility services see the launcher content again.
        if (mDecorView.getChildCount() > 0) {
            ViewCompat.setImportantForAccessibility(mDecorView.getChildAt(0), ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
        // Fades the guide from opaque to transparent over 250 ms, using the same curve as the
        // fade-in.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(250);
        anim.setInterpolator(new PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f));
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is removed only after the fade ends, so until then isShown can still
                // report true, and a second call restarts the fade.
                if (mDecorView != null) {
                    mDecorView.removeView(mGuideView);
                }
                if (mListener != null) {
                    mListener.onGuideDismissed();
                }
                // Clearing both references means a new inflateGuide and showGuideWithAnimation are
                // needed before the guide can appear again.
                mDecorView = null;
                mGuideView = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        mGuideView.startAnimation(anim);
    }

    /**
     * 解析 layout 获得 view
     *
     * @param id 引导布局的资源 id
     */
    public void inflateGuide(@LayoutRes int id) {
        // Inflates only while the guide has not been marked as shown; otherwise mGuideView keeps
        // its current value, and if that is null, showGuideWithAnimation returns false.
        if (LazyLoadManager.getInstance().isGuideNotShown()) {
            mGuideView = View.inflate(mContext, id, null);
            mGuideView.bringToFront();
        } else {
            Logger.info2("GuideHelper", "Guide has been shown.");
        }
    }

    /**
     * 引导是否展示
     *
     * @return true 引导显示 false 引导不显示
     */
    public boolean isShown() {
        boolean guideShown = false;
        if (mDecorView != null && mGuideView != null) {
            Logger.debug("GuideHelper", "isShown , guideView visible " + mGuideView.getVisibility() + ", containView is null: " + (mDecorView == null));
            // Counts as shown only when the view is visible, has non-zero alpha and is attached;
            // during the delay before it is added, and during the 100 ms at alpha 0, this returns
            // false.
            guideShown = mGuideView.getVisibility() == View.VISIBLE && mGuideView.getAlpha() != 0 && mGuideView.getParent() != null;
        }
        return guideShown;
    }

    /**
     * 重置上次显示抽屉新安装应用透出指引的时间
     */
    public void resetLastShownTime() {
        // Zeroing the timestamp lets the next showDrawerNewAppGuide pass the five-minute gate
        // right away, once uptime itself is past five minutes.
        mLastShownTime = 0;
    }

    /**
     * 设置引导监听器
     *
     * @param listener 监听器
     */
    public void setListener(GuideListener listener) {
        mListener = listener;
    }

    /**
     * 显示抽屉新安装应用透出指引对话框
     */
    public void showDrawerNewAppGuide() {
        // 5 分钟内只显示一次
        boolean isNotTimeToShow = (SystemClock.elapsedRealtime() < (mLastShownTime + 5 * 60 * 1000));
        // elapsedRealtime is in milliseconds, so the window is 300000 ms. Example: shown at
        // 1000000, a call at 1200000 is below 1300000 and returns. With the initial value 0, a
        // call made within the first five minutes after boot is also held back.
        if (isNotTimeToShow) {
            Logger.info2("GuideHelper", "Drawer New App Guide not need show ,in 5 min");
            return;
        }
        // Requires a resumed launcher that is not loading and has no other registered dialog; the
        // dialog itself registers in onShow, so this check also stops it from stacking on itself.
        if (Launcher.getInstance() == null || !Launcher.getInstance().hasBeenResumed() ||
                LauncherEnvironmentManager.getInstance().isLoading() || Launcher.getInstance().hasShowingDialogs()) {
            Logger.info2("GuideHelper", "Drawer New App Guide not need show ," + "because Launcher is not available");
            return;
        }
        if (mContext == null) {
            Logger.info2("GuideHelper", "Drawer New App Guide not need show ," + "because mContext is null");
            return;
        }
        if (mContext instanceof Activity && ((Activity)mContext).isFinishing()) {
            Logger.info2("GuideHelper", "Drawer New App Guide not need show ," + "because Launcher is isFinishing");
            return;
        }
        if (LauncherTransitionController.getInstance().isOpenAnimRunning()) {
            Logger.info2("GuideHelper", "Drawer New App Guide not need show ,AppOpenAnimationRunning");
            return;
        }
        // The custom view holds the "do not show again" checkbox whose state is read when the
        // dialog is dismissed.
        View customView = LayoutInflater.from(mContext).inflate(R.layout.dialog_newapp_style, null);
        VCheckBox checkBox = customView.findViewById(R.id.checkbox_not_show);
        // 如果系统提供复选框背景资源，则使用该资源
        int checkBoxBgId = mContext.getResources().getIdentifier("vigour_btn_check_dialog_light", "drawable", "vivo");
        // getIdentifier returns 0 when no drawable of that name exists, in which case the checkbox
        // keeps its default button drawable.
        if (checkBoxBgId > 0) {
            checkBox.setButtonDrawable(checkBoxBgId);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only records the choice; nothing is persisted until the dialog is dismissed.
                mChecked = isChecked;
            }
        });
        DialogBuilder builder = new DialogBuilder(mContext, DialogInterface.BUTTON_NEGATIVE);
        builder.setTitleRes(R.string.title_newapp_style);
        builder.o(customView);
        builder.k(mContext.getResources().getString(R.string.key_turn_on), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Applies drawer apps style 1 in memory and in preferences on the calling thread,
                // then writes the same value to the global settings table off the main thread.
                LauncherEnvironmentManager.getInstance().setDrawerAppsStyle(1);
                SpProxy.setDrawerAppsStyle(1);
                // 同步设置数据库
                AppExecutors.execute(new Runnable() {
                    @Override
                    public void run() {
                        Settings.Global.putInt(mContext.getContentResolver(), "pref_key_drawers_app_style", 1);
                    }
                });
            }
        });
        builder.l(mContext.getResources().getString(R.string.key_turn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        VDialog dialog = builder.a();
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (Launcher.getInstance() != null) {
                    Launcher.getInstance().removeShowingDialog(dialog);
                    // Runs on any kind of dismissal (button, back key or outside tap), so a ticked
                    // checkbox marks the guide as shown whichever way the dialog closes. mChecked
                    // is never reset, so a tick also carries over to later showings.
                    if (mChecked) {
                        SpProxy.setDrawerNewAppGuideShown();
                        LazyLoadManager.getInstance().setDrawerNewAppGuideShown(true);
                    }
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (Launcher.getInstance() != null) {
                    // Registering the dialog makes hasShowingDialogs true, which the availability
                    // check in showDrawerNewAppGuide relies on.
                    Launcher.getInstance().addShowingDialog(dialog);
                }
                // 设置按钮字重
                VDialog alertDialog = (VDialog) dialog;
                VButton btnP = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (btnP != null && btnP.getButtonTextView() != null) {
                    // Sets font-variation weights: 700 for the positive button and 600 for the
                    // negative one.
                    btnP.getButtonTextView().setTypeface(TypefaceHelper.getMonsterTypeface("'wght' 700"));
                }
                VButton btnN = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (btnN != null && btnN.getButtonTextView() != null) {
                    btnN.getButtonTextView().setTypeface(TypefaceHelper.getMonsterTypeface("'wght' 600"));
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Logger.debug("GuideHelper", "Show Drawer New App Guide");
        // The timestamp is taken only after a dialog was actually shown, so early returns never
        // start the five-minute window.
        mLastShownTime = SystemClock.elapsedRealtime();
    }

    /**
     * 显示抽屉移除应用引导对话框
     */
    public void showDrawerRemoveAppGuide() {
        if (mContext == null) {
            Logger.info2("GuideHelper", "Drawer Remove App Guide not need show ," + "because mContext is null");
            return;
        }
        // Unlike the new-app guide, this guide has no time gate and does not check for other open
        // dialogs.
        if (Launcher.getInstance() == null || !Launcher.getInstance().hasBeenResumed() || LauncherEnvironmentManager.getInstance().isLoading()) {
            Logger.info2("GuideHelper", "Drawer New App Guide not need show ," + "because Launcher is not available");
            return;
        }
        if (mContext instanceof Activity && ((Activity)mContext).isFinishing()) {
            Logger.info2("GuideHelper", "Drawer Remove App Guide not need show ," + "because Launcher is isFinishing");
            return;
        }
        if (LauncherTransitionController.getInstance().isOpenAnimRunning()) {
            Logger.info2("GuideHelper", "Drawer Remove App Guide not need show ,AppOpenAnimationRunning");
            return;
        }
        // The guide describes a drawer behaviour, so it is skipped unless the drawer style is
        // active.
        if (!LauncherEnvironmentManager.getInstance().isDrawerStyle()) {
            Logger.info2("GuideHelper", "Drawer Remove App Guide not need show ,is not drawer style");
            return;
        }
        View customView = LayoutInflater.from(mContext).inflate(R.layout.dialog_remove_app_guide, null);
        DialogBuilder builder = new DialogBuilder(mContext, DialogInterface.BUTTON_NEGATIVE);
        builder.setTitleRes(R.string.title_removed_app_guide);
        builder.o(customView);
        builder.k(mContext.getResources().getString(R.string.got_it), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only this button marks the guide as shown; closing with back or an outside tap
                // leaves the flag unset, so the dialog can appear again later.
                dialog.dismiss();
                SpProxy.setDrawerRemoveAppGuideShown();
                LazyLoadManager.getInstance().setDrawerRemoveAppGuideShown(true);
            }
        });
        final LottieAnimationView lottieView = customView.findViewById(R.id.animation_view);
        NightModeHelper.disableNightMode(lottieView);
        // Loads the Lottie animation JSON from assets and resolves its image references from the
        // "images" assets folder.
        lottieView.setImageAssetsFolder("images");
        lottieView.setAnimation("style_anim_drawer.json");
        VDialog dialog = builder.a();
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (Launcher.getInstance() != null) {
                    Launcher.getInstance().removeShowingDialog(dialog);
                }
                // On dismiss, playback stops and rendering switches to software; onShow switches
                // back to hardware while playing.
                lottieView.cancelAnimation();
                lottieView.setRenderMode(RenderMode.SOFTWARE);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (Launcher.getInstance() != null) {
                    Launcher.getInstance().addShowingDialog(dialog);
                }
                // Playback starts only once the dialog is on screen, and it ends in onDismiss.
                lottieView.playAnimation();
                lottieView.setRenderMode(RenderMode.HARDWARE);
            }
        });
        dialog.show();
    }

    /**
     * 显示文件夹指引对话框
     */
    public boolean showFolderGuide() {
        if (mContext == null) {
            Logger.info2("GuideHelper", "Folder Guide not need show ," + "because mContext is null");
            return false;
        }
        if (mContext instanceof Activity && ((Activity)mContext).isFinishing()) {
            Logger.info2("GuideHelper", "Folder Guide not need show ," + "because Launcher is isFinishing");
            return false;
        }
        if (LauncherTransitionController.getInstance().isOpenAnimRunning()) {
            Logger.info2("GuideHelper", "Folder Guide not need show ,AppOpenAnimationRunning");
            return false;
        }
        // The method continues only while the folder settings guide is still marked as not shown.
        if (!LazyLoadManager.getInstance().isFolderSettingsGuideNotShown()) {
            Logger.info2("GuideHelper", "Folder Guide not need show,because it is already shown");
            return false;
        }
        if (LauncherEnvironmentManager.getInstance().isSimpleStyle()) {
            Logger.info2("GuideHelper", "Folder Guide not need show in Simple Style");
            return false;
        }
        FolderFirstGuideDialog folderFirstGuideDialog = new FolderFirstGuideDialog(mContext);
        // The dialog starts at its first step before it is shown.
        folderFirstGuideDialog.showGuideStep(1);
        folderFirstGuideDialog.showDialog();
        return true;
    }

    /**
     * 显示变形指引对话框
     */
    public void showMorphGuide() {
        if (mContext == null) {
            Logger.info2("GuideHelper", "Morph Guide not need show ," + "because mContext is null");
            return;
        }
        if (mContext instanceof Activity && ((Activity)mContext).isFinishing()) {
            Logger.info2("GuideHelper", "Morph Guide not need show ," + "because Launcher is isFinishing");
            return;
        }
        if (SpProxy.hasDoubleDesktopData(false)) {
            Logger.info2("GuideHelper", "Morph Guide not need show ," + "because has DoubleDesktopData");
            return;
        }
        if (LauncherEnvironmentManager.getInstance().isSimpleStyle()) {
            Logger.info2("GuideHelper", "Morph Guide not need show in Simple Style");
            return;
        }
        if (LauncherTransitionController.getInstance().isOpenAnimRunning()) {
            Logger.info2("GuideHelper", "Morph Guide not need show ,AppOpenAnimationRunning");
            return;
        }
        // createFromResource yields null when the GIF resource cannot be decoded, and the dialog
        // is then skipped.
        mGifDrawable = GifDrawable.createFromResource(mContext.getResources(), R.drawable.morph_guide_gif);
        if (null == mGifDrawable) {
            Logger.info2("GuideHelper", "Morph Guide not need show ," + "because gifFromRes is null");
            return;
        }
        mGifListener = new AnimationListener() {
            @Override
            public void onAnimationCompleted(int loopNumber) {
                Logger.debug("GuideHelper", "onAnimationCompleted");
            }
        };
        View customView = LayoutInflater.from(mContext).inflate(R.layout.morph_guide_layout, null);
        GifImageView gifView = customView.findViewById(R.id.gifiv);
        if (gifView != null) {
            gifView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Clips the GIF to a rounded rectangle the size of the view, with a corner
                    // radius taken from resources.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mContext.getResources().getDimensionPixelSize(R.dimen.corner_radius));
                }
            });
        }
        gifView.setClipToOutline(true);
        gifView.setImageDrawable(mGifDrawable);

        DialogBuilder builder = new DialogBuilder(mContext, DialogInterface.BUTTON_POSITIVE);
        builder.setTitleRes(R.string.morph_guide_title);
        builder.o(customView);
        builder.k(mContext.getResources().getString(R.string.got_it), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Marking happens only through the button. Outside taps are disabled below, but
                // the back key still cancels without setting the flag.
                dialog.dismiss();
                SpProxy.setMorphGuideShown();
                LazyLoadManager.getInstance().setMorphGuideShown(1);
            }
        });
        VDialog dialog = builder.a();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (Launcher.getInstance() != null) {
                    Launcher.getInstance().removeShowingDialog(dialog);
                }
                // Stops the GIF, rewinds it and detaches the listener; the drawable itself stays
                // referenced in mGifDrawable.
                if (mGifDrawable != null) {
                    mGifDrawable.stop();
                    mGifDrawable.reset();
                    mGifDrawable.removeAnimationListener(mGifListener);
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                if (Launcher.getInstance() != null) {
                    Launcher.getInstance().addShowingDialog(dialog);
                }
                // Restarts from the first frame each time the dialog is shown. The listener is
                // removed before being added, so it is never registered twice.
                mGifDrawable.seekTo(0);
                mGifDrawable.removeAnimationListener(mGifListener);
                mGifDrawable.addAnimationListener(mGifListener);
                mGifDrawable.start();
            }
        });
        dialog.show();
    }

    /**
     * 显示引导缺省带有动画效果
     *
     * @param containView  放置引导的 view DecorView
     * @param fromWhere 从哪里显示的引导
     * @param delay 延迟显示引导的时间
     * @return true-- 显示引导有指引内容会展示，false-- 不显示
     */
    @SuppressLint("NewApi")
    public boolean showGuideWithAnimation(ViewGroup containView, final int fromWhere, long delay) {
        // The container is stored before any check, so it stays set even when this method returns
        // false.
        mDecorView = containView;

        // 异常检查
        if (mGuideView == null || mDecorView == null) {
            Logger.info2("GuideHelper", "mGuideView or mDecorView is null.");
            return false;
        }

        if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindow()) {
            Logger.info2("GuideHelper", "Guide not need show in multiwindown");
            return false;
        }

        if (LauncherEnvironmentManager.getInstance().isSimpleStyle()) {
            Logger.info2("GuideHelper", "Guide not need show in Simple Style");
            return false;
        }

        // A NoviceGuideView learns its entry point and scales its parts before the fade-in starts.
        if (mGuideView instanceof NoviceGuideView) {
            ((NoviceGuideView)mGuideView).setFromWhere(fromWhere);
            ((NoviceGuideView)mGuideView).scaleGuides();
        }

        Logger.info2("GuideHelper", "show guide.");
        // 动画
        final PathInterpolator alphaInterpolator = new PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f);
        final PathInterpolator scaleInterpolator = new PathInterpolator(0.48f, 0.01f, 0.04f, 1.00f);
        // One 250 ms linear fraction drives two curves. Alpha follows a symmetric ease, so
        // fraction 0.5 gives alpha 0.5. Scale is 0.9 + 0.1 × the eased value, running from 0.9 at
        // fraction 0 to 1.0 at fraction 1.
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(250);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (mGuideView instanceof NoviceGuideView) {
                    ((NoviceGuideView)mGuideView).setGuideScale(1f, 1f);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The guide's own inner animations start only after the fade and scale-in have
                // completed.
                if (mGuideView instanceof NoviceGuideView) {
                    ((NoviceGuideView)mGuideView).playGuideAnimations();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @SuppressLint("NewApi")
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // dismissGuide can clear mGuideView while the animator is still running, so
                // updates after that are ignored.
                if (mGuideView == null) {
                    return;
                }
                float progress = valueAnimator.getAnimatedFraction();
                float alphaProgress = alphaInterpolator.getInterpolation(progress);
                float scaleProgress = scaleInterpolator.getInterpolation(progress);
                float scale = 0.9f + 0.1f * scaleProgress;

                mGuideView.setAlpha(alphaProgress);
                if (mGuideView instanceof NoviceGuideView) {
                    ((NoviceGuideView)mGuideView).setGuideScale(scale, scale);
                }
            }
        });
        // 延迟添加引导 view 并执行动画
        if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
            Logger.info2("GuideHelper", "addView and anim");
            Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    // Guards against dismissGuide having run during the delay.
                    if (mGuideView == null || mDecorView == null) {
                        return;
                    }
                    // 使用模糊壁纸作为引导背景
                    Drawable blurWallpaper = LauncherWallpaperManager.getInstance().createBlurWallpaper(true);
                    if (blurWallpaper != null) {
                        mGuideView.setBackground(blurWallpaper);
                    }
                    // addView throws IllegalStateException for a view that already has a parent,
                    // so the guide is detached from any earlier container first.
                    if (mGuideView.getParent() instanceof ViewGroup) {
                        ((ViewGroup)mGuideView.getParent()).removeView(mGuideView);
                    }
                    // Starts fully transparent, so the first frame after addView does not flash
                    // before the fade begins.
                    mGuideView.setAlpha(0);
                    mDecorView.addView(mGuideView);

                    // The guide is marked as shown as soon as it is added, before the fade, so a
                    // later inflateGuide will not inflate it again.
                    SpProxy.setGuideShown(); // 标记为已展示
                    LazyLoadManager.getInstance().setGuideShown(1);
                    if (mListener != null) {
                        mListener.onGuideShown(fromWhere);
                    }
                    // 延迟 100ms 开始渐现动画
                    if (Launcher.getInstance() != null) {
                        // Waits another 100 ms after the view is added before the fade-in starts.
                        Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animator.start();
                                if (mDecorView != null && mDecorView.getChildCount() > 0) {
                                    // Hides the container's first child and its descendants from
                                    // accessibility services while the guide is up; dismissGuide
                                    // restores AUTO.
                                    ViewCompat.setImportantForAccessibility(mDecorView.getChildAt(0), ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                                }
                            }
                        }, 100);
                    }
                }
            }, delay);
        } else {
            Logger.info2("GuideHelper", "error");
            return false;
        }
        // True means the display was scheduled, not that the guide is already visible.
        return true;
    }

    /**
     * Only the stop and destroy callbacks act, and both act only on the morph guide's GIF.
     */
    @Override
    public void onActivityAttachedToWindow() {
    }

    @Override
    public void onActivityDetachedFromWindow() {
    }

    @Override
    public void onActivityStarted() {
    }

    @Override
    public void onActivityResumed() {

    }

    @Override
    public void onActivityPaused() {
    }

    @Override
    public void onActivityStopped() {
        // Stops a playing GIF and detaches its listener when the activity stops; the drawable is
        // not rewound here.
        if (null != mGifDrawable && mGifDrawable.isRunning()) {
            mGifDrawable.stop();
            mGifDrawable.removeAnimationListener(mGifListener);
        }
    }

    @Override
    public void onActivityDestroy() {
        // Rewinds the GIF when the activity is destroyed.
        if (mGifDrawable != null) {
            mGifDrawable.reset();
        }
    }
}
