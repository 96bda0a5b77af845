/*
 * Runs the press effect for a widget host view or an activity view container: the view shrinks
 * while held and grows back to full size on release. onPressDown starts a 200 ms animator that
 * scales the view from 1.0 down to the size-based target from getScaleForSize and passes each
 * scale to the workspace transition controller. onPressUp cancels that animator if the press is
 * still running and animates back up from the scale reached. mIsPressed, mPressedScale and
 * pressAnimator carry this state between the two calls, and isPressAnimForbidden gates both. reset
 * and onPressCancel bring the view back to scale 1.0 outside that path.
 */
package app.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import launcher.transition.LauncherTransitionController;

import log2.Logger;

import anim2.AnimatorCallbackAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 控件点击动效
 */

public class AppWidgetPressAnimHelper {

    private static final String TAG = "AppWidgetPressAnimHelper";

    public View mView;

    /**
     * True from the press animator's start until its end; onPressUp reads it to decide whether the
     * animator must be canceled first.
     */
    public boolean mIsPressed;

    /**
     * Scale the view had reached when the press animator was canceled; onPressUp grows back from
     * this value.
     */
    public float mPressedScale;

    /**
     * Providers whose widgets never get the press effect; isPressAnimForbidden matches the view's
     * provider component against this list with equals.
     */
    public static final List<ComponentName> forbiddenProviders;

    static {
        forbiddenProviders = new ArrayList<>();
        forbiddenProviders.add(new ComponentName("cn.wps.widget.office_vivo", "cn.wps.widget.vivo.doc.small.NewDocAppWidget"));
        forbiddenProviders.add(new ComponentName("cn.wps.widget_vivo", "cn.wps.widget.vivo.doc.small.NewDocAppWidget"));
    }

    //插值器
    public PathInterpolator mInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);

    /**
     * Animator of the latest press; each onPressDown replaces it, so only the newest press can be
     * canceled by onPressUp or reset.
     */
    public ValueAnimator pressAnimator;

    public AppWidgetPressAnimHelper(LauncherActivityViewContainer v) {
        mView = v;
    }

    public AppWidgetPressAnimHelper(LauncherAppWidgetHostView v) {
        mView = v;
    }

    //按控件占用的格数返回按下时的缩放比例
    public float getScaleForSize() {
        //默认按1x1处理
        int spanx = 1;
        int spany = 1;
        // Span counts come from whichever view type the helper wraps; with no info, or with
        // another view type, the 1x1 default stands.
        if (mView instanceof LauncherActivityViewContainer &&
                ((LauncherActivityViewContainer) mView).getInfo() != null) {
            spanx = ((LauncherActivityViewContainer) mView).getInfo().getSpanX();
            spany = ((LauncherActivityViewContainer) mView).getInfo().getSpanY();
        } else if (mView instanceof LauncherAppWidgetHostView
                && ((LauncherAppWidgetHostView) mView).getInfo() != null) {
            spanx = ((LauncherAppWidgetHostView) mView).getInfo().getSpanX();
            spany = ((LauncherAppWidgetHostView) mView).getInfo().getSpanY();
        }
        // The target depends only on the area spanX times spanY: 1 gives 0.9, 2 gives 0.92, 3 and
        // 4 give 0.97, and 5, 6, 8 or any area of 9 and up give 0.98. Any other area, such as 7 or
        // zero, falls through to 0.96.
        int area = spanx * spany;
        if (area == 1) {
            return 0.9f;
        } else if (area == 2) { //1x2,2x1
            return 0.92f;
        } else if (area == 3) {  //1x3,3x1
            return 0.97f;
        } else if (area == 4) { //2x2
            return 0.97f;
        } else if (area == 5 || area == 8) { //1x5,5x1,2x4
            return 0.98f;
        } else if (area == 6) { //2x3
            return 0.98f;
        } else if (area >= 9 && area < 15) { //超过9
            return 0.98f;
        } else if (area >= 15 && area < 20) { //超过15
            return 0.98f;
        } else if (area >= 20 && area < 28) {
            return 0.98f;
        } else if (area >= 28) {
            return 0.98f;
        }
        return 0.96f;
    }

    /**
     * True when the environment lacks the widget enter and exit animation, when a host view has
     * press animation disabled, or when the provider is in forbiddenProviders; a null view gives
     * false once the first check passes.
     */
    public final boolean isPressAnimForbidden() {
        boolean supportEnterExitWidgetAnim = LauncherEnvironmentManager.getInstance().isSupportEnterExitWidgetAnim();
        if (!supportEnterExitWidgetAnim) {
            Logger.info(TAG, "isForbidWidgetPressAnim isSupportEnterExitWidgetAnim:" + supportEnterExitWidgetAnim);
            return true;
        }
        if (mView == null) {
            return false;
        }
        if (mView instanceof LauncherAppWidgetHostView
                && ((LauncherAppWidgetHostView) mView).isPressAnimDisabled()) {
            return true;
        }
        ComponentName componentName = null;
        if (mView instanceof LauncherAppWidgetHostView) {
            LauncherAppWidgetInfo info3 = ((LauncherAppWidgetHostView) mView).getInfo();
            if (info3 != null && info3.getProviderInfo() != null) {
                componentName = info3.getProviderInfo().provider;
            }
        } else if (mView instanceof LauncherActivityViewContainer) {
            LauncherActivityViewInfo activityInfo = ((LauncherActivityViewContainer) mView).getInfo();
            if (activityInfo != null) {
                componentName = activityInfo.getProviderComponent();
            }
        }
        // componentName stays null when no provider is found, and contains(null) is then false
        // because the list holds only non-null entries.
        if (forbiddenProviders.contains(componentName)) {
            return true;
        }
        return false;
    }

    /**
     * Drops any press effect at once: the running press animation is canceled and the view is
     * back at full size, with no animation. Used when the view leaves the screen mid-press.
     */
    public void reset() {
        if (pressAnimator != null && pressAnimator.isRunning()) {
            pressAnimator.cancel();
        }
        mIsPressed = false;
        if (mView != null) {
            mView.animate().cancel();
            mView.setScaleX(1.0f);
            mView.setScaleY(1.0f);
        }
    }

    /**
     * How far the view's left edge has moved in while the press effect shrinks it: half the width
     * it lost to the scale. Zero when the view is at full size.
     */
    public float getPressOffset() {
        if (mView == null) {
            return 0f;
        }
        // Example: a 200 pixel wide view at scale 0.9 has lost 20 pixels of width, so its left
        // edge has moved in by 10.
        return mView.getWidth() * (1.0f - mView.getScaleX()) / 2.0f;
    }

    //取消按下，控件恢复原始大小
    public void onPressCancel() {
        Logger.d(TAG, "onPressCancel");
        if (isPressAnimForbidden() && mView == null) {
            return;
        }

        // With animations enabled, the view's property animator takes it back to 1.0; otherwise
        // the scale is set at once.
        if (LauncherEnvironmentManager.getInstance().isAnimationEnabled()) {
            mView.animate().scaleX(1.0f);
            mView.animate().scaleY(1.0f);
        } else {
            mView.setScaleX(1.0f);
            mView.setScaleY(1.0f);
        }
    }

    @SuppressLint("NewApi")
    public void onPressDown() {//手指按下
        Logger.d(TAG, "onPressDown");
        if (isPressAnimForbidden()) {
            return;
        }
        pressAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        if (mView == null) {
            return;
        }

        // The initial scale handed to the view is its current X scale, or the workspace
        // presenter's scale when the launcher is in scaled layout and the workspace and presenter
        // both exist.
        float initScale = mView.getScaleX();
        if (Launcher.getLauncher() != null && Launcher.getLauncher().isScaledLayout()
                && Launcher.getLauncher().getWorkspace() != null && Launcher.getLauncher().getWorkspace().getPresenter() != null) {
            initScale = Launcher.getLauncher().getWorkspace().getPresenter().getScale();
        }
        if (mView instanceof LauncherActivityViewContainer) {
            ((LauncherActivityViewContainer) mView).setInitScale(initScale);
        } else if (mView instanceof LauncherAppWidgetHostView) {
            ((LauncherAppWidgetHostView) mView).setInitScale(initScale);
        }

        pressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @SuppressLint("NewApi")
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float p = (float) animation.getAnimatedValue();
                // p runs from 0 to 1, so the scale runs from 1.0 down to the target: for a 1x1
                // view, 0.9 + 0.1 times (1 - p) gives 1.0, then 0.95 at p = 0.5, then 0.9.
                final float scale = getScaleForSize() + (1.0f - getScaleForSize()) * (1.0f - p);
                mView.setScaleX(scale);
                mView.setScaleY(scale);
                LauncherTransitionController.getInstance().setWorkspaceScale(scale);
            }
        });

        pressAnimator.addListener(new AnimatorCallbackAdapter() {

            @Override
            public void onCancel(Animator animation) {
                // Records the scale reached so onPressUp grows back from it rather than from the
                // full target.
                mPressedScale = mView.getScaleX();
                LauncherTransitionController.getInstance().setWorkspaceScale(mPressedScale);
            }

            @Override
            public void onEnd(Animator animation) {
                mIsPressed = false;
            }

            @Override
            public void onStart(Animator animation) {
                mIsPressed = true;
            }
        });

        pressAnimator.setDuration(200);
        pressAnimator.setInterpolator(mInterpolator);
        pressAnimator.start();
    }

    @SuppressLint("NewApi")
    public void onPressUp() {  //手指抬起
        Logger.d(TAG, "onPressUp");
        if (isPressAnimForbidden()) {
            return;
        }
        if (mView == null) {
            return;
        }
        Logger.d(TAG, "up anim start:  " + mView.getScaleX());
        // With no press running, the view is taken to be at the full target scale. When still
        // pressed, the animator is canceled first so that its onCancel listener stores
        // mPressedScale, which then becomes the start point.
        float startScale = getScaleForSize();
        if (mIsPressed) {
            pressAnimator.cancel();
            startScale = mPressedScale;
        }
        final float fromScale = startScale;
        ValueAnimator animatoUp = ValueAnimator.ofFloat(0f, 1.0f);
        animatoUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @SuppressLint("NewApi")
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float p = (float) animation.getAnimatedValue();
                // Mirrors the down curve: from 0.9, p = 0.5 gives 0.95 and p = 1 gives 1.0. Unlike
                // the down path, this update does not pass the scale to the workspace transition
                // controller.
                final float scale = fromScale + (1.0f - fromScale) * p;
                mView.setScaleX(scale);
                mView.setScaleY(scale);
            }
        });
        animatoUp.setDuration(200);
        animatoUp.setInterpolator(mInterpolator);
        animatoUp.start();
    }
}
