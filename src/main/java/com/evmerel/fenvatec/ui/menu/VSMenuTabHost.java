/*
 * A TabHost for the launcher menu that adds the scroll-effect tab built by MenuFactory and slides
 * that tab's paged view in and out. initTabs must run first because it calls setup().
 * setCurrentTab measures the host if it has no height yet, switches the tab and, for
 * "scrool_effect", calls onShow and plays the show animation. onTabExit plays the hide animation,
 * which ends by making the host GONE. A single ValueAnimator is reused; each run clears its old
 * listeners and cancels it before being set up again.
 */
package com.evmerel.fenvatec.ui.menu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.TabHost;

import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.ui.contract.MenuContract;
import com.evmerel.fenvatec.ui.contract.PresentableView;
import com.evmerel.fenvatec.util.LogUtils2;

public class VSMenuTabHost extends TabHost implements PresentableView {
    private ValueAnimator animator;
    private Context context;
    /**
     * 滚动特效
     */
    private ScrollEffectMenu scrollEffectMenu;
    private VSLinearPagedView scrollPagedView;
    private MenuContract.Presenter presenter;

    private final PathInterpolator standardInterpolator = new PathInterpolator(0.4f, 0.2f, 0.2f, 1f);
    /**
     * Same curve as standardInterpolator; the show path uses it for the slide while the standard
     * one drives alpha.
     */
    private final PathInterpolator emphasizedInterpolator = new PathInterpolator(0.4f, 0.2f, 0.2f, 1f);

    /**
     * Control points (0, 0.5) and (0, 1) make the curve rise steeply at first, so alpha falls
     * quickly when hiding.
     */
    private final PathInterpolator fadeOutInterpolator = new PathInterpolator(0f, 0.5f, 0f, 1f);

    private final PathInterpolator slideInterpolator = new PathInterpolator(0.25f, 0.37f, 0.2f, 1f);

    public VSMenuTabHost(Context context) {
        this(context, null);
    }

    public VSMenuTabHost(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSMenuTabHost(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        this.context = context;

    }

    public VSMenuTabHost(Context context, AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;

    }

    /**
     * 尚未测量过时（高度为0），强制measure一次
     * @param v 要measure的view
     */
    private void measureIfNeeded(View v) {
        if (v == null) {
            return;
        }
        int measuredHeight = v.getMeasuredHeight();
        if (measuredHeight <= 0) {
            // 临时设为可见以便测量，之后恢复原可见性
            int oldVisibility = v.getVisibility();
            // A GONE view is skipped by the measure pass, so v is made visible while the pass
            // runs.
            v.setVisibility(VISIBLE);
            // Marks v so the measure pass does not reuse a cached result.
            v.forceLayout();
            int wspec = MeasureSpec.makeMeasureSpec(FenvaTecLauncher.getInstance().getDragLayer().getMeasuredWidth(),
                    MeasureSpec.EXACTLY);
            int hspec = MeasureSpec.makeMeasureSpec(FenvaTecLauncher.getInstance().getDragLayer().getMeasuredHeight()
                    , MeasureSpec.EXACTLY);
            FenvaTecLauncher.getInstance().getDragLayer().measure(wspec, hspec);
            v.setVisibility(oldVisibility);
        }
    }

    /**
     * scrollPagedView 的展示/隐藏动画。
     *
     * @param pagedView 需要展示的scrollPagedView
     * @param show      true表示显示动画（从隐藏到出现），false表示隐藏（从出现到隐藏）
     */
    private void animateScrollPage(final VSLinearPagedView pagedView, final boolean show) {
        if (pagedView == null) {
            return;
        }

        if (animator == null) {
            animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        } else {
            // Listeners are removed before cancel, because cancel also fires onAnimationEnd, which
            // would run the previous run's end step (such as setting the host GONE).
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.setInterpolator(null);
            animator.setDuration(0);
            if (animator.isRunning()) {
                animator.cancel();
            }
        }
        animator.setDuration(300L);
        // The host is made visible in both directions, so the hide animation can be seen.
        setVisibility(VISIBLE);
        // 设置初始状态
        float startAlpha = show ? 0f : 1f;
        float rate_translation = 1f / 4f;
        final float translationY = FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight() * 1f * rate_translation;
        pagedView.setAlpha(startAlpha);
        pagedView.setTranslationY(show ? translationY : 0f);

        final PathInterpolator interpolator = show ? standardInterpolator : fadeOutInterpolator;
        final float fromTo = startAlpha;
        final PathInterpolator slideInterpolator = show ? emphasizedInterpolator : this.slideInterpolator;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = animation.getAnimatedFraction();
                float alphaValue = interpolator.getInterpolation(animatedFraction);
                //消失的进度
                if (!show) {
                    // When hiding, fromTo is 1, so alpha is 1 minus the eased value.
                    alphaValue = fromTo - alphaValue * fromTo;
                }
                pagedView.setAlpha(alphaValue);
                float translationValue = slideInterpolator.getInterpolation(animatedFraction);

                pagedView.setTranslationY(show ? (translationY - translationValue * translationY) : translationY * translationValue);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the host is hidden, alpha and translation return to rest, so the next show
                // starts from the values it sets itself.
                setVisibility(show ? VISIBLE : GONE);
                pagedView.setAlpha(1f);
                pagedView.setTranslationY(0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void animateScrollPageForTag(boolean show){
        // Does nothing unless the current tab is "scrool_effect", because a null paged view
        // returns early.
        animateScrollPage("scrool_effect".equals(getCurrentTabTag())?getScrollPagedView():null,show);
    }

    public void initTabs() {
        // setup() must come before addTab. Only the scroll-effect tab is added here.
        setup();
        scrollEffectMenu = MenuFactory.create(ScrollEffectMenu.class);
        if (scrollEffectMenu != null) {
            addTab(scrollEffectMenu.createTabSpec(this));
        }
        setCurrentTabByTag("theme");
        setCurrentTabByTag("wallpaper");
        setCurrentTabByTag("widget");
        setCurrentTabByTag("scrool_effect");
        setCurrentTabByTag("launcher_personalise");
    }

    public void setCurrentTab(String tag) {
        // The host is measured before switching, so the tab content has a size when it is first
        // shown.
        measureIfNeeded(this);

        setCurrentTabByTag(tag);

        if ("scrool_effect".equals(tag)) {
            if (scrollEffectMenu != null) {
                // The menu is notified before its paged view starts to animate in.
                scrollEffectMenu.onShow();
                animateScrollPageForTag(true);

            }

        }

    }

    /**
     * 点击menu 某个tab以后，退出该tab界面触发的事件
     */
    public void onTabExit(String tag){
        // The tag argument is ignored; the decision uses the current tab tag.
        animateScrollPageForTag(false);
    }

    @Override
    public MenuContract.Presenter getPresenter() {

        return presenter;
    }

    public ScrollEffectMenu getScrollEffectMenu() {
        return scrollEffectMenu;
    }

    public VSLinearPagedView getScrollPagedView() {
        // The paged view is fetched from the menu lazily and cached once it is non-null.
        if(scrollPagedView==null && scrollEffectMenu!=null){
            scrollPagedView=scrollEffectMenu.getPagedView();
        }
        return scrollPagedView;
    }

    public void setDirectionViewListener(VSLinearPagedView.DirectionViewListener directionViewListener) {
        if(getScrollPagedView()!=null){
            getScrollPagedView().setDirectionViewListener(directionViewListener);
            LogUtils2.Logger.e("MenuTabHost","ScrollEffectMenu setDirectionViewListener success");
        }

    }

    public void setPresenter(MenuContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setPresenter(Object presenter) {
        // Casts to MenuContract.Presenter; an object of any other type throws ClassCastException.
        setPresenter((MenuContract.Presenter) presenter);
    }



}
