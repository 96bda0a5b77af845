/*
 * A TabHost whose only added tab comes from ScrollEffectMenu, built by reflection in initTabs.
 * selectTab switches to a tab by its tag. For the scroll-effect tab it also scrolls the menu to
 * its selected item and plays a show animation on the menu's paged view, fading it in while
 * sliding it up from a quarter of the screen width. A single ValueAnimator field is reset and
 * reused for each show or hide, and the host becomes GONE when a hide ends. initTabs must run
 * first, because before it scrollEffectMenu is null and every scroll-effect path does nothing.
 */
package com.evmerel.launcher2.ui.menu;

import app.launcher.contract.LauncherSurface;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.TabHost;

import androidx.core.view.ViewCompat;

import app.uninstall2.PresenterView;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import log2.Logger;

public class MenuTabHost extends TabHost implements PresenterView {
    /**
     * Shared by every animatePagedView call; each call clears the old listeners before adding its
     * own.
     */
    public ValueAnimator animator;
    public Context context;
    public LauncherSurface presenter;
    public ScrollEffectMenu scrollEffectMenu;
    /**
     * Filled lazily by getScrollPagedView from the menu and then reused.
     */
    public LinearPagedView scrollPagedView;
    /**
     * The two show curves are identical, so alpha and position move together when showing; the
     * hide curves differ.
     */
    public static final PathInterpolator showInterpolator = new PathInterpolator(0.4f, 0.2f, 0.2f, 1.0f);
    public static final PathInterpolator showItemInterpolator = new PathInterpolator(0.4f, 0.2f, 0.2f, 1.0f);
    public static final PathInterpolator hideInterpolator = new PathInterpolator(0.0f, 0.5f, 0.0f, 1.0f);
    public static final PathInterpolator hideItemInterpolator = new PathInterpolator(0.25f, 0.37f, 0.2f, 1.0f);

    public MenuTabHost(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuTabHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        this.context = context;
    }

    public void initTabs() {
        // TabHost requires setup before addTab can be used.
        setup();
        this.scrollEffectMenu = MenuFactory.createInstance(ScrollEffectMenu.class);
        ScrollEffectMenu scrollEffectMenu = this.scrollEffectMenu;
        // If the factory returned null, no tab is added and the host stays empty.
        if (scrollEffectMenu != null) {
            addTab(scrollEffectMenu.createTabSpec(this));
        }
        // Each call switches only if a tab with that tag exists, so the host ends on the last
        // listed tag that matches an added tab.
        setCurrentTabByTag("theme");
        setCurrentTabByTag("wallpaper");
        setCurrentTabByTag("widget");
        setCurrentTabByTag("scrool_effect");
        setCurrentTabByTag("launcher_personalise");
    }

    /**
     * Runs only when the view has no measured height yet. It makes the view visible for a moment,
     * forces a new layout, and measures the whole drag layer at its current size with
     * MeasureSpec.EXACTLY (1073741824). Then it restores the view's earlier visibility.
     */
    public final void measureIfNeeded(View view) {
        if (view != null && view.getMeasuredHeight() <= 0) {
            int visibility = view.getVisibility();
            view.setVisibility(0);
            view.forceLayout();
            if (!(Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null)) {
                Launcher.getInstance().getDragLayer().measure(View.MeasureSpec.makeMeasureSpec(Launcher.getInstance().getDragLayer().getMeasuredWidth(), 1073741824), View.MeasureSpec.makeMeasureSpec(Launcher.getInstance().getDragLayer().getMeasuredHeight(), 1073741824));
            }
            view.setVisibility(visibility);
        }
    }

    public void selectTab(String tag) {
        // Measuring before the tab switch gives the paged view a real size before its animation
        // starts.
        measureIfNeeded(this);
        setCurrentTabByTag(tag);
        if ("scrool_effect".equals(tag)) {
            ScrollEffectMenu scrollEffectMenu = this.scrollEffectMenu;
            if (scrollEffectMenu != null) {
                scrollEffectMenu.scrollToSelected();
                animateScrollPagedView(true);
                if (!(Launcher.getInstance() == null || Launcher.getInstance().getWorkspace() == null)) {
                    // 4 is IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, which removes the
                    // workspace and its children from accessibility while this menu is open.
                    ViewCompat.setImportantForAccessibility(Launcher.getInstance().getWorkspace(), 4);
                }
            }
        }
    }

    /**
     * Does nothing for a null view. Showing fades alpha from 0 to 1 and moves translationY from a
     * quarter of the screen width to 0. Hiding fades from 1 to 0 and moves from 0 down to that
     * offset. Example: on a 1080-pixel-wide screen the offset is 270, so when the position curve
     * reads 0.5 while showing, the view sits 135 pixels down.
     */
    public final void animatePagedView(final LinearPagedView pageView, final boolean isShow) {
        float mOriginPos;
        if (pageView != null) {
            ValueAnimator valueAnimator = this.animator;
            if (valueAnimator == null) {
                this.animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            } else {
                // The old listeners are removed before the cancel, so canceling does not run the
                // previous call's end handler.
                valueAnimator.removeAllUpdateListeners();
                this.animator.removeAllListeners();
                this.animator.setInterpolator(null);
                this.animator.setDuration(0L);
                if (this.animator.isRunning()) {
                    this.animator.cancel();
                }
            }
            this.animator.setDuration(300L);
            // The host is made visible even for a hide so the fade-out can be seen; it becomes
            // GONE only when the animation ends.
            setVisibility(0);
            if (isShow) {
                mOriginPos = 0.0f;
            } else {
                mOriginPos = 1.0f;
            }
            final float mAlphaFrom = mOriginPos;
            final float mPos = (((float) LauncherEnvironmentManager.getInstance().getScreenWidth()) * 1.0f) / 4.0f;
            pageView.setAlpha(mAlphaFrom);
            pageView.setTranslationY(isShow ? mPos : 0.0f);
            final PathInterpolator alphaInterpolator = isShow ? showInterpolator : hideInterpolator;
            final PathInterpolator posInterpolator = isShow ? showItemInterpolator : hideItemInterpolator;
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override // android.animation.ValueAnimator.AnimatorUpdateListener
                public void onAnimationUpdate(ValueAnimator animation) {
                    float mFractionAlpha;
                    float fraction = animation.getAnimatedFraction();
                    float animVaultAlpha = alphaInterpolator.getInterpolation(fraction);
                    if (!isShow) {
                        // While hiding, mAlphaFrom is 1, so alpha is 1 minus the curve value.
                        mFractionAlpha = mAlphaFrom - (mAlphaFrom * animVaultAlpha);
                    } else {
                        mFractionAlpha = animVaultAlpha;
                    }
                    pageView.setAlpha(mFractionAlpha);
                    float animVaultPos = posInterpolator.getInterpolation(fraction);
                    pageView.setTranslationY(isShow ? mPos - (mPos * animVaultPos) : mPos * animVaultPos);
                }
            });
            this.animator.addListener(new Animator.AnimatorListener() {
                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationStart(Animator animation) {
                    Logger.i("MenuTabHost", "mItemViewAnimator start");
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationRepeat(Animator animation) {
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationEnd(Animator animation) {
                    // 0 is VISIBLE and 8 is GONE. The paged view's alpha and position go back to
                    // their resting values, so after a hide only the host's visibility keeps it
                    // hidden.
                    MenuTabHost.this.setVisibility(isShow ? 0 : 8);
                    pageView.setAlpha(1.0f);
                    pageView.setTranslationY(0.0f);
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationCancel(Animator animation) {
                }
            });
            this.animator.start();
        }
    }

    public final void animateScrollPagedView(boolean isShow) {
        LinearPagedView pageView;
        // Animates only when the scroll-effect tab is current; otherwise it passes null, and
        // animatePagedView then does nothing.
        if ("scrool_effect".equals(getCurrentTabTag())) {
            pageView = getScrollPagedView();
        } else {
            pageView = null;
        }
        animatePagedView(pageView, isShow);
    }

    public LinearPagedView getScrollPagedView() {
        // Stays null, and is fetched again on the next call, while the menu is missing.
        if (this.scrollPagedView == null && this.scrollEffectMenu != null) {
            this.scrollPagedView = this.scrollEffectMenu.getPagedView();
        }
        return this.scrollPagedView;
    }

    public ScrollEffectMenu getScrollEffectMenu() {
        return this.scrollEffectMenu;
    }

    public void setDirectionViewListener(LinearPagedView.DirectionViewListener listener) {
        if (getScrollPagedView() != null) {
            getScrollPagedView().setDirectionViewListener(listener);
            Logger.i("MenuTabHost", "ScrollEffectMenu setDirectionViewListener success");
        }
    }

    @Override // app.uninstall2.PresenterView
    public LauncherSurface getPresenter() {
        return this.presenter;
    }

    public void setPresenter(LauncherSurface presenter2) {
        this.presenter = presenter2;
    }

    @Override // app.uninstall2.PresenterView
    public void setPresenter(Object mainSurface) {
        setPresenter((LauncherSurface) mainSurface);
    }
}
