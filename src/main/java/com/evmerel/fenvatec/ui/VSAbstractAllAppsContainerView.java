/*
 * Base view for the all-apps drawer: a FrameLayout that hosts a search box, a recycler list of
 * apps, a classification scroll view, a letter slide bar with a floating letter label, a dimming
 * shadow layer and a sort-mode popup, and that hands data work to an AllAppsPresenter. Touching
 * the letter bar scrolls the list to that section, shows the letter, fades in the shadow and
 * highlights the section's icons. Choosing a sort entry checks a secure setting, stores the mode
 * and fades the letter bar in or out. Drag and lifecycle callbacks go straight to the presenter,
 * and subclasses supply scroll-end, delayed-run, highlight and letter-view behaviour.
 */
package com.evmerel.fenvatec.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.util.LogUtils;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.data.info.DownloadInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.nightmode.NightModeHelper;
import com.evmerel.fenvatec.tracker.ActionTracker;
import com.evmerel.fenvatec.ui.aiengine.AppUsageManager;
import com.evmerel.fenvatec.ui.allapps.VSAllAppScrollView;
import com.evmerel.fenvatec.ui.allapps.VSAllAppViewGroup;
import com.evmerel.fenvatec.ui.allapps.VSAllAppsRecyclerView;
import com.evmerel.fenvatec.ui.allapps.VSDrawerSortChangeImageView;
import com.evmerel.fenvatec.ui.allapps.VSLetterSlideBar;
import com.evmerel.fenvatec.ui.allapps.VSSearchBox;
import com.evmerel.fenvatec.ui.allapps.SortChangeAdapter;
import com.evmerel.fenvatec.ui.allapps.AllAppsList;
import com.evmerel.fenvatec.ui.animation.callback.AnimationCallback;
import com.evmerel.fenvatec.ui.contract.AllAppsContract;
import com.evmerel.fenvatec.ui.dragndrop.DragItem;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.icon.VSAllAppIcon;
import com.evmerel.fenvatec.ui.icon.VSItemIcon;
import com.evmerel.fenvatec.util.DeviceUtils;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.input.InputMethodUtils;
import com.evmerel.fenvatec.util.log.Logger;
import com.vivo.aisdk.scenesys.model.base.AppUsageBean;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import java.util.ArrayList;

/**
 * Subclasses must assign letterSlideBar, letterTextView, shadowBg, sortChangeView and
 * sortPopupWindow before calling setupLetterSlideBar and setupSortChangeListener, because those
 * setup methods dereference these views. setPresenter must run after onFinishInflate, since it
 * uses the inflated recycler and search box.
 */
public abstract class VSAbstractAllAppsContainerView
    extends FrameLayout implements AllAppsContract.View {

    /**
     * Paint passed when resetting the layer types of the list views.
     */

    protected static final Paint layerPaint = new Paint();
    /**
     * One easing curve shared by the sort-button fade and the letter-bar fade, so both move with
     * the same timing.
     */
    protected static final PathInterpolator fadeInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    protected TextView searchEmptyView;
    private PathInterpolator shadowInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    protected TextView letterTextView;
    protected VSLetterSlideBar letterSlideBar;
    protected ValueAnimator letterFadeAnimator;
    protected ValueAnimator shadowAnimator;
    protected FrameLayout shadowBg;
    protected VSDrawerSortChangeImageView sortChangeView;
    protected ListPopupWindow sortPopupWindow;
    /**
     * Sort position last chosen in the popup. The click handler handles 0, 1 and 2, and
     * setLetterSlideBarAlpha treats 1 and 2 as modes without the letter bar.
     */
    protected int sortMode;
    protected AllAppsList.AdapterItem currentItem;
    /**
     * Items of the section reached by the last touch slide. It is read again when the list settles
     * so the icons can be highlighted once they are laid out, and it is cleared when the slide
     * ends.
     */
    protected ArrayList<AllAppsList.AdapterItem> sectionItems;
    protected SnapListener slideListener;
    protected boolean slideInProgress = false;
    protected VSSearchBox searchBox;
    protected VSAllAppScrollView scrollView;
    private LinearLayout classificationLayout;
    protected VSAllAppsRecyclerView recyclerView;
    /**
     * Wall-clock times used to keep the shadow visible for a minimum period. showStartTime stays 0
     * until the first show, so a hide before any show never waits.
     */
    private long showStartTime, hideStartTime;
    /**
     * Deferred half of a hide request: it runs the fade-out and the scroll-end hook once the
     * minimum display time has passed. It is posted through runDelayed from showOrHideShadowBg.
     */
    private Runnable hideShadowRunnable = new Runnable() {
        @Override
        public void run() {
            animateShadowBg(false);
            onScrollEnd();
        }
    };
    protected VSAllAppViewGroup allAppViewGroup;

    /**
     * Wires the letter bar to the label view and to the slide callbacks below, then builds its
     * fade animator. Nothing happens if the subclass left letterSlideBar null. In that case
     * letterSlideBarFadeAnimator stays null, and setLetterSlideBarFade does nothing.
     */
    protected void setupLetterSlideBar() {
        Logger.d("AbstractAllAppsContainerView", "mLetterSlideBar: " + letterSlideBar);
        if (letterSlideBar == null) {
            return;
        }
        letterSlideBar.setLetterTextView(letterTextView);
        // The bar reports section indices. Index 0 is treated as the top of the list, and any
        // other index is resolved to adapter items through the presenter.
        letterSlideBar.setSlideListener(new VSLetterSlideBar.SlideListener() {
            @Override
            public void onSlideEnd(View view, int sectionIndex) {
                Logger.d("AbstractAllAppsContainerView", "onSlideEnd " + sectionIndex);
                if (currentItem != null) {
                    Logger.d("AbstractAllAppsContainerView", "onSlideEnd  sectionIndex : "
                        + sectionIndex + ", appIndex " + currentItem.appIndex);
                }
                // Ending a slide fades the label out over 500 ms and drops all per-slide state, so
                // a later scroll-idle event no longer re-highlights the old section.
                showLetterView(false, true, null);
                currentItem = null;
                sectionItems = null;
                slideInProgress = false;
                // This hide goes through the minimum-display check. A tap that shows the shadow
                // and lifts within 120 ms therefore still keeps it visible for the full 120 ms
                // before it fades.
                showOrHideShadowBg(false);

                // Clearing this stops the scroll listener from highlighting icons after the finger
                // is lifted.
                letterSlideActive = false;
            }

            @Override
            public void onSlide(View view, int sectionIndex) {
                Logger.d("AbstractAllAppsContainerView", "onSlide sectionIndex " + sectionIndex);
                AllAppsList.AdapterItem appItem = currentItem;
                // A section with no items skips scrolling and calls the empty-section hook, which
                // does nothing here. The list then stays where it was.
                if (sectionIndex != 0) {
                    sectionItems = presenter.getSectionItems(sectionIndex);
                    if(sectionItems!=null && sectionItems.size() >0){
                        recyclerView.scrollToItem(sectionItems.get(0).position,false);
                    }else{
                        onEmptySection();
                    }
                } else {
                    recyclerView.scrollToItem(0,false);
                }
                // The label is switched without animation while sliding so it follows the finger.
                // If the presenter has no letter for the index, the label is hidden at once
                // instead of showing stale text.
                final String letterContent = presenter.getSectionLetter(sectionIndex);

                if (letterContent != null) {
                    showLetterView(true, false, letterContent);
                } else {
                    showLetterView(false, true, null);
                }
                ActionTracker.getInstance().onLetterSlide();
                Logger.d("AbstractAllAppsContainerView", "onSlide view " + view + "; sectionIndex " + sectionIndex);
            }

            @Override
            public void onSlide(final View view, int sectionIndex, final MotionEvent motionEvent) {
                Logger.d("AbstractAllAppsContainerView", "onSlide sectionIndex " + sectionIndex);
                // For index 0 the list jumps to the top and the highlight set is left as it was.
                if (sectionIndex != 0) {
                    sectionItems = presenter.getSectionItems(sectionIndex);
                    if(sectionItems!=null && sectionItems.size() >0){
                        ArrayList<VSItemIcon> results = new ArrayList<>();
                        recyclerView.scrollToItem(sectionItems.get(0).position,false);
                        for (int i = 0; i < sectionItems.size(); i++) {
                            AllAppsList.AdapterItem temp = sectionItems.get(i);
                            // Views are only looked up while the list is idle, because positions
                            // found mid-scroll may not match the section. If the jump starts a
                            // scroll, this pass collects nothing, and the idle branch of the
                            // scroll listener fills in the highlights later.
                            if(recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE
                                    ||recyclerView.getLayoutManager()==null){
                                continue;
                            }
                            View itemView = recyclerView.getLayoutManager().findViewByPosition(temp.position);
                            Logger.d("AbstractAllAppsContainerView", "LetterSlideBar itemView   " + itemView);
                            if (itemView instanceof VSAllAppIcon) {
                                results.add((VSAllAppIcon) itemView);
                            }
                        }
                        // This is called even with an empty result list, so the subclass gets the
                        // chance to clear earlier highlights.
                        showHighlightIcons(results);
                        letterSlideActive = true;
                    }else{
                        onEmptySection();
                    }
                } else {
                    recyclerView.scrollToItem(0,false);
                }
                // The label is positioned from the raw touch Y before its text is set, so the
                // label and its letter change together for each move event.
                letterSlideBar.moveLetterText(motionEvent.getY());
                String letterContent = presenter.getSectionLetter(sectionIndex);
                if (letterContent != null) {
                    showLetterView(true, false, letterContent);
                } else {
                    showLetterView(false, true, null);
                }
                ActionTracker.getInstance().onLetterSlide();
                Logger.d("AbstractAllAppsContainerView", "onSlide view " + view + "; sectionIndex " + sectionIndex);
                // Each move event refreshes showStartTime. The 120 ms minimum therefore counts
                // from the last move, not from the first touch.
                showOrHideShadowBg(true);
            }
        });

        initLetterSlideBarFade();
    }

    /**
     * Set when the user picks a sort entry; setClickSortChange lets outside code reset it. It is
     * not read within this class.
     */
    protected boolean clickSortChange;
    protected SortChangeAdapter sortListener;
    protected boolean letterSlideActive;
    /**
     * Secure-settings key checked before the sort modes that need app-usage data. A missing entry
     * reads as the default of 1, which counts as on.
     */
    private String privacySwitchKey = "vivo_aie_privacy_switch";
    private int privacySwitchDefault = 1;
    /**
     * savedSortMode is a snapshot taken by saveSortState. An allAppsState of 2 blocks letter-bar
     * alpha updates while the launcher is in the menu all-apps state.
     */
    protected int savedSortMode, allAppsState;
    /**
     * Milliseconds still owed to the minimum shadow display time. It is set only on a hide request
     * and consumed in the same call.
     */
    private long pendingShadowDelay;

    public VSAbstractAllAppsContainerView(Context context) {
        super(context, null);
    }

    public VSAbstractAllAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSAbstractAllAppsContainerView(Context context, AttributeSet attrs,
                                          int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Registers the sort button and popup handlers and builds the button's fade animator. It
     * returns before touching sortPopupWindow when sortChangeView is null, but otherwise expects
     * the popup to exist already.
     */
    protected void setupSortChangeListener() {
        Logger.d("AbstractAllAppsContainerView", "setSortChangeListener mSortChange: " + sortChangeView);
        if (sortChangeView == null) {
            return;
        }

        // The fade animator is built before any click can reach setSortChangeFade; until then that
        // method does nothing.
        initSortChangeFade();

        // The button toggles the popup and always hides the search keyboard, so the list under the
        // popup is not covered.
        sortChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d("AbstractAllAppsContainerView", "mSortChange onClick");
                // The night-mode call follows show() so that the popup's internal views are looked
                // up on the window now being displayed.
                if (sortPopupWindow != null) {
                    if (sortPopupWindow.isShowing()) {
                        sortPopupWindow.dismiss();
                    } else {
                        sortPopupWindow.show();
                        setListPopupWindowNightMode(0);
                    }
                }
                if (searchBox != null) {
                    searchBox.hideKeyboard();
                }
            }
        });

        // Handles a sort choice. It closes the popup first, then runs the privacy check, and then
        // applies the mode only if a sort listener and the sort button exist.
        sortPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Logger.d("AbstractAllAppsContainerView", "mSortPopupWindow onItemClick position = " + position);
                if (sortPopupWindow != null) {
                    sortPopupWindow.dismiss();
                }
                // sort modes 1 and 2 need the AI engine privacy switch
                if (position == 1 || position == 2) {
                    // When the setting is off, the popup is already dismissed and the mode is left
                    // unchanged. Only a short toast is shown.
                    if (!isPrivacySwitchOn(getContext())) {
                        Toast.makeText(VSAbstractAllAppsContainerView.this.getContext(), VSAbstractAllAppsContainerView.this.getContext().getResources().getText(R.string.ai_enging_privacy_switch_off), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // onSortChange is called even when the same entry is chosen again. sortMode and
                // the button state change only when the position differs.
                if (sortListener != null) {
                    clickSortChange = true;
                    sortListener.onSortChange(position);
                    if (sortChangeView != null) {
                        if (sortMode != position) {
                            sortChangeView.setSortChangeClick(position);
                            sortMode = position;
                        }

                        // Mode 0 brings the letter bar back. It starts from alpha 0 and index
                        // reset, and setLetterSlideBarFade(false) fades it in.
                        if (position == 0) {
                            // The bar is reset and faded in only when it is not currently visible,
                            // for example after modes 1 or 2 left it INVISIBLE through the
                            // fade-out's end listener.
                            if (letterSlideBar != null && letterSlideBar.getVisibility() != View.VISIBLE) {
                                letterSlideBar.resetIndex();
                                letterSlideBar.setVisibility(View.VISIBLE);
                                letterSlideBar.setAlpha(0f);
                                setLetterSlideBarFade(false);
                            }
                        } else if (position == 1) {
                            // The usage request runs asynchronously. Its callback shows an error
                            // toast only when no results came back, the result code is not 200,
                            // and the launcher is still in the ALL_APPS state, so a late reply
                            // after leaving the drawer stays silent.
                            AppUsageManager.getInstance().requestAppUsage(new AppUsageManager.Callback() {
                                @Override
                                public void onResult(int resultCode, ArrayList<AppUsageBean> results) {
                                    // Example: an empty list with code 200 shows no toast, and
                                    // null results with code 500 do show one.
                                    if ((results == null || results.size() <= 0) && resultCode != 200) {
                                        if (FenvaTecLauncher.getInstance().getState() == FenvaTecLauncher.LauncherState2.ALL_APPS) {
                                            Toast.makeText(LauncherApplication.getAppContext(), LauncherApplication.getAppContext().getResources().getText(R.string.ai_enging_data_error), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                }
                            });
                            // The fade-out is started only if the bar is not already INVISIBLE,
                            // which avoids flashing it back to full alpha when switching between
                            // modes 1 and 2.
                            if (letterSlideBar != null && letterSlideBar.getVisibility() != View.INVISIBLE) {
                                letterSlideBar.setVisibility(View.VISIBLE);
                                letterSlideBar.setAlpha(1.0f);
                                setLetterSlideBarFade(true);
                            }
                        } else if (position == 2) {
                            // Mode 2 refreshes the time-sorted data and hides the letter bar the
                            // same way as mode 1, then scrolls the classification view back to its
                            // top.
                            AppUsageManager.getInstance().refreshTimeSortedApps();
                            if (letterSlideBar != null && letterSlideBar.getVisibility() != View.INVISIBLE) {
                                letterSlideBar.setVisibility(View.VISIBLE);
                                letterSlideBar.setAlpha(1.0f);
                                setLetterSlideBarFade(true);
                            }
                            if(scrollView != null) {
                                scrollView.scrollTo(0, 0);
                            }
                        }

                        // The mode is persisted before the presenter is told, so onSortModeChanged
                        // can read the new value.
                        DeviceUtils.setAllAppsSortMode(position);
                        if (presenter != null) {
                            presenter.onSortModeChanged();
                        }
                    }
                }

            }

        });

    }

    /**
     * Runs one 300 ms alpha animation on the shadow, toward 0.6 when showing and toward 0 when
     * hiding. Any running shadow animation is cancelled first, so only one drives the alpha at a
     * time.
     */
    private void animateShadowBg(Boolean showing) {
        if (shadowBg == null) {
            return;
        }
        if (shadowAnimator != null) {
            shadowAnimator.cancel();
            shadowAnimator = null;
        }
        shadowAnimator = ValueAnimator.ofFloat(0,1);
        float alpha = shadowBg.getAlpha();
        float finalFromAlpha;
        float toAlpha;
        // The start alpha is the current alpha unless it is above 0.6, in which case it restarts
        // from 0. Example: hiding at alpha 0.3 animates 0.3 → 0, while showing at 0.8 animates 0 →
        // 0.6.
        if (showing) {
            toAlpha = 0.6f;
            finalFromAlpha = (alpha > toAlpha) ? 0 : alpha;
        } else {
            toAlpha = 0f;
            finalFromAlpha = (alpha > 0.6f) ? 0f : alpha;
        }
        AnimationCallback callback = new AnimationCallback(){
            @Override
            public void onLauncherAnimationStart(Animator animator) {
                Logger.d("AbstractAllAppsContainerView", "onLauncherAnimationStart: "
                        + "finalFromAlpha = "+finalFromAlpha+" toAlpha = "+toAlpha);
                if (shadowBg.getVisibility() != VISIBLE) {
                    shadowBg.setVisibility(VISIBLE);
                }
                // The start alpha is applied when the animation starts. The view is made visible
                // at that point, so a fade-in from INVISIBLE is seen.
                shadowBg.setAlpha(finalFromAlpha);
            }

            @Override
            public void onLauncherAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                // Linear blend driven by the 0–1 animated value. With the interpolator applied, at
                // value 0.5 a 0 → 0.6 show gives alpha 0.3.
                float currentAlpha = finalFromAlpha + (toAlpha - finalFromAlpha) * percent;
                shadowBg.setAlpha(currentAlpha);
            }

            @Override
            public void onLauncherAnimationEnd(Animator animator) {
                // Only a hide sets INVISIBLE at the end, so a shadow at alpha 0 does not keep
                // drawing or taking space in layout passes.
                if (!showing && shadowBg.getVisibility() != INVISIBLE) {
                    shadowBg.setVisibility(INVISIBLE);
                }
            }
        };
        shadowAnimator.addUpdateListener(callback);
        shadowAnimator.addListener(callback);
        shadowAnimator.setDuration(300);
        shadowAnimator.setInterpolator(shadowInterpolator);
        shadowAnimator.start();
    }

    /**
     * Shows or hides the shadow and keeps it up for at least 120 ms. Example: shown at t=1000 and
     * hidden at t=1050, it sets a 70 ms delay, and hideShadowRunnable fades it out at about
     * t=1120.
     */
    public void showOrHideShadowBg(boolean showing) {
        if (shadowBg == null) {
            return;
        }
        Logger.d("AbstractAllAppsContainerView", "showOrHideShadowBg: show = "+showing);
        if (showing) {
            showStartTime = System.currentTimeMillis();
        } else {
            // keep the shadow shown for at least 120 ms before hiding it
            hideStartTime = System.currentTimeMillis();
            if (hideStartTime - showStartTime < 120) {
                pendingShadowDelay = 120 - (hideStartTime - showStartTime);
            }
            // hideStartTime is only used for this calculation, so it is reset right away.
            hideStartTime = 0;
        }

        // In the delayed path this call returns without animating and without calling onScrollEnd.
        // The posted runnable does both later. A show that arrives before the runnable fires does
        // not cancel it here.
        if (pendingShadowDelay > 0) {
            runDelayed(hideShadowRunnable, pendingShadowDelay);
            pendingShadowDelay = 0;
            return;
        }

        animateShadowBg(showing);

        // The scroll-end hook runs only for an immediate hide. Shows never call it.
        if (!showing) {
            onScrollEnd();
        }
    }


    protected abstract void onScrollEnd();

    protected abstract void runDelayed(Runnable runnable, long delay);

    /**
     * Shows or hides the floating letter label. With animation it fades alpha 0↔1 over 500 ms;
     * without animation it switches visibility and, when opening with text, sets full alpha and
     * the text.
     */
    private void showLetterView(final boolean isOpen, final boolean isAnim, final String letterContent) {
        Logger.d("AbstractAllAppsContainerView", "onLetterViewAction isOpen " + isOpen + ",isAnim " + isAnim
            + ",letterContent " + letterContent);
        // Hiding an already hidden label is a no-op, so repeated slide-end events do not restart a
        // fade.
        if (!isOpen && letterTextView.getVisibility() != VISIBLE) {
            return;
        }

        // Any running label fade is cancelled, so a new open or close does not fight an older
        // animation over alpha.
        if(letterFadeAnimator!=null){
            letterFadeAnimator.cancel();
            letterFadeAnimator = null;
        }

        final float startAlpha, endAlpha;

        final int visibility;

        if (!isOpen) {
            startAlpha = 1f;
            endAlpha = 0f;
            visibility = GONE;
        } else {
            startAlpha = 0f;
            endAlpha = 1f;
            visibility = VISIBLE;
        }

        Logger.d("AbstractAllAppsContainerView", "alpha " + startAlpha + ", " + endAlpha + "; visible "
            + visibility + ", open " + isOpen + ", anim " + isAnim);

        if (isAnim) {
            letterFadeAnimator = ValueAnimator.ofFloat(startAlpha, endAlpha);

            AnimationCallback callback = new AnimationCallback(){
                @Override
                public void onLauncherAnimationStart(Animator animator) {
                    super.onLauncherAnimationStart(animator);
                    // The text and visibility are applied when the animation starts, not when it
                    // is requested, so the label never shows new text before its fade begins.
                    if(isOpen){
                        if(letterTextView.getVisibility() != VISIBLE){
                            letterTextView.setVisibility(VISIBLE);
                        }
                        letterTextView.setText(letterContent);
                    }
                }

                @Override
                public void onLauncherAnimationUpdate(ValueAnimator animation) {
                    float percent = (float) animation.getAnimatedValue();

                    letterTextView.setAlpha(percent);
                }

                @Override
                public void onLauncherAnimationEnd(Animator animator) {
                    super.onLauncherAnimationEnd(animator);

                    // Only a close sets GONE, and only at the end, so the label stays drawn during
                    // the fade-out.
                    if (!isOpen && letterTextView.getVisibility() != visibility) {
                        letterTextView.setVisibility(visibility);
                    }
                }

                @Override
                public void onLauncherAnimationCancel(Animator animator) {
                    super.onLauncherAnimationCancel(animator);

                }
            };
            letterFadeAnimator.addUpdateListener(callback);
            letterFadeAnimator.addListener(callback);
            letterFadeAnimator.setDuration(500);
            letterFadeAnimator.start();
        } else {
            // Unanimated path: a close hides the label at once without changing alpha, and an open
            // with null text only makes it visible.
            if (letterTextView.getVisibility() != visibility) {
                letterTextView.setVisibility(visibility);
            }
            if (letterContent != null && isOpen) {
                letterTextView.setAlpha(1.0f);
                letterTextView.setText(letterContent);
            }
        }


    }

    public LinearLayout getClassificationLl() {
        return classificationLayout;
    }

    public float getInMultiWindowScale() {
        return 0.15f;
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    public VSLetterSlideBar getLetterSlideBar() {
        return letterSlideBar;
    }

    public int getLetterSlideBarWidth() {
        return letterSlideBar != null ? letterSlideBar.getWidth() : 0;
    }

    /**
     * Sets the letter bar's alpha as the inverse of the given value, for example 0.25 gives 0.75.
     * Nothing changes when the launcher is absent, the loaded app list is empty, the launcher is
     * in landscape multi-window, or the current sort or drawer state hides the bar.
     */
    public void setLetterSlideBarAlpha(float alpha) {
        if (FenvaTecLauncher.getInstance() == null) {
            return;
        }

        if (presenter != null && presenter.isLoaded()
            && (presenter.getApps() == null || presenter.getApps().size() == 0)) { //没有数据不做处理
            return;
        }
        if (FenvaTecLauncher.getInstance().isLandscapeMultiWindow()) {
            return;
        }
        // Outside the menu all-apps state, modes 1 and 2 keep the bar hidden, so outside calls
        // cannot bring it back.
        if (!FenvaTecLauncher.getInstance().isMenuAllAppsState() &&
            (this.sortMode == 1 || this.sortMode == 2)) {
            return;
        }
        if (FenvaTecLauncher.getInstance().isMenuAllAppsState() && this.allAppsState == 2) {
            return;
        }
        Logger.d("AbstractAllAppsContainerView", "alpha = " + alpha);
        // A running fade is jumped to its end first, so its end listener does not overwrite the
        // alpha set here.
        if (letterSlideBarFadeAnimator != null && letterSlideBarFadeAnimator.isRunning()) {
            letterSlideBarFadeAnimator.end();
        }

        if (FenvaTecLauncher.getInstance() == null) return;

        // Only drawer mode shows the bar. Outside it the alpha is left unchanged even when the
        // other checks pass.
        if (letterSlideBar != null && FenvaTecLauncherEnvironmentManager.getInstance().isAllAppsDrawerMode()) {
            if (letterSlideBar.getVisibility() != VISIBLE) {
                letterSlideBar.setVisibility(View.VISIBLE);
            }
            letterSlideBar.setAlpha(1 - alpha);
        }
    }

    /**
     * Same inverse alpha as the letter bar, applied to the sort button. Unlike the letter bar, the
     * sort mode does not block it, but it also requires the launcher to be in the all-apps or drag
     * state.
     */
    public void setSortChangeAlpha(float alpha) {
        if (presenter != null && presenter.isLoaded()
            && (presenter.getApps() == null || presenter.getApps().size() == 0)) { //没有数据不做处理
            return;
        }
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isLandscapeMultiWindow()) {
            return;
        }
        Logger.d("AbstractAllAppsContainerView", "alpha = " + alpha);
        if (sortChangeFadeAnimator != null && sortChangeFadeAnimator.isRunning()) {
            sortChangeFadeAnimator.end();
        }

        final FenvaTecLauncher vsl = FenvaTecLauncher.getInstance();
        if (vsl == null) return;

        if (sortChangeView != null && FenvaTecLauncherEnvironmentManager.getInstance().isAllAppsDrawerMode() && vsl.isAllAppsOrDragState()) {
            if (sortChangeView.getVisibility() != VISIBLE) {
                sortChangeView.setVisibility(View.VISIBLE);
            }
            sortChangeView.setAlpha(1 - alpha);
        }
    }

    protected ValueAnimator sortChangeFadeAnimator;

    /**
     * The sort button's fade runs one 1→0 animation for both directions. sortChangeVisible picks
     * the direction when each frame is applied.
     */
    private void initSortChangeFade() {
        sortChangeFadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        sortChangeFadeAnimator.addUpdateListener(new AnimationCallback() {
            @Override
            public void onLauncherAnimationUpdate(ValueAnimator valueAnimator) {
                float percent = (float) valueAnimator.getAnimatedValue();
                // When the flag is true, the alpha follows the value, 1 → 0, which is a fade-out.
                // When it is false, the value is inverted to 0 → 1, which is a fade-in.
                if(!sortChangeVisible){
                    percent = 1 - percent;
                }
                Logger.e("AbstractAllAppsContainerView", "mSortChangeFade = " + sortChangeVisible + ",percent = " + percent);
                if (sortChangeView != null) {
                    sortChangeView.setAlpha(percent);
                }
            }
        });
        sortChangeFadeAnimator.addListener(new AnimationCallback() {
            @Override
            public void onLauncherAnimationEnd(Animator animator) {
                if (sortChangeView != null) {
                    // The end value is forced so that an animation ended early by
                    // setSortChangeFade still lands on 0 when the flag is true, or on 1 when it is
                    // false.
                    sortChangeView.setAlpha(sortChangeVisible ? 0f : 1f);
                }
            }
        });
        sortChangeFadeAnimator.setDuration(250);
        sortChangeFadeAnimator.setInterpolator(fadeInterpolator);
    }

    protected boolean sortChangeVisible = true;

    /**
     * Passing true fades the button out right away. Passing false fades it in after a 150 ms
     * delay. A running fade is ended before the restart.
     */
    public void setSortChangeFade(boolean visible){
        sortChangeVisible = visible;

        if (sortChangeFadeAnimator != null && sortChangeFadeAnimator.isRunning()) {
            sortChangeFadeAnimator.end();
        }
        if(sortChangeFadeAnimator!=null){
            sortChangeFadeAnimator.setStartDelay(visible?0:150);
            sortChangeFadeAnimator.start();
        }
    }

    protected ValueAnimator letterSlideBarFadeAnimator;

    /**
     * Letter-bar fade with the same inverted direction rule as the sort button. A fade-out also
     * leaves the bar INVISIBLE, which the sort-popup handler uses to decide whether the bar needs
     * resetting.
     */
    private void initLetterSlideBarFade() {
        letterSlideBarFadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        letterSlideBarFadeAnimator.addUpdateListener(new AnimationCallback() {
            @Override
            public void onLauncherAnimationUpdate(ValueAnimator valueAnimator) {
                float percent = (float) valueAnimator.getAnimatedValue();
                if(!letterSlideBarVisible){
                    percent = 1 - percent;
                }
                Logger.e("AbstractAllAppsContainerView", "mLetterSlideBarFade = " + letterSlideBarVisible + ",percent = " + percent);
                if (letterSlideBar != null) {
                    letterSlideBar.setAlpha(percent);
                }
            }
        });
        letterSlideBarFadeAnimator.addListener(new AnimationCallback() {
            @Override
            public void onLauncherAnimationEnd(Animator animator) {
                if (letterSlideBar != null) {
                    letterSlideBar.setAlpha(letterSlideBarVisible ? 0f : 1f);
                    // INVISIBLE rather than GONE keeps the bar's size, so getLetterSlideBarWidth
                    // still reports a width while it is hidden.
                    if(letterSlideBarVisible){
                        letterSlideBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        letterSlideBarFadeAnimator.setDuration(250);
        letterSlideBarFadeAnimator.setInterpolator(fadeInterpolator);
    }

    protected boolean letterSlideBarVisible = true;
    /**
     * true fades the bar out at once and hides it. false fades it in from 0 after 150 ms, so
     * callers that want a fade-in must make it visible first, as the mode-0 branch does.
     */
    public void setLetterSlideBarFade(boolean visible){
        letterSlideBarVisible = visible;

        if (letterSlideBarFadeAnimator != null && letterSlideBarFadeAnimator.isRunning()) {
            letterSlideBarFadeAnimator.end();
        }
        if(letterSlideBarFadeAnimator!=null){
            letterSlideBarFadeAnimator.setStartDelay(visible?0:150);
            letterSlideBarFadeAnimator.start();
        }
    }

    /**
     * Returns null in this class; callers must handle a missing blur view.
     */
    public View getAllAppBlurView(){
        return null;
    }

    /**
     * Notified once the list settles after a snap scroll. The scroll listener clears the
     * recycler's snapping flag before posting, so each snap delivers at most one callback.
     */
    public static interface SnapListener {
        public void onSnapToItem();
    }

    protected abstract void showHighlightIcons(ArrayList<VSItemIcon> results);

    private void onEmptySection() {
    }

    /**
     * The switch counts as on only when the stored value equals the default of 1. A stored 0, or
     * any other value, turns it off.
     */
    private boolean isPrivacySwitchOn(Context context) {
        boolean z = true;
        int isSwitchOn = Settings.Secure.getInt(context.getContentResolver(), this.privacySwitchKey, this.privacySwitchDefault);
        if (isSwitchOn != this.privacySwitchDefault) {
            z = false;
        }
        return z;
    }

    @Override
    public void onAppListChanged(ArrayList<ItemInfo> apps) {
    }

    /**
     * Resets drawer state after closing: it clears and hides the search input, tells the
     * presenter, returns the list to zero offset, drops hardware layers and closes the sort popup.
     * The search box, recycler and letter bar must all exist.
     */
    public void handleEndAfterAllAppClosed() {
        Logger.d("AbstractAllAppsContainerView", "handleEndAfterAllAppClosed");
        searchBox.clearText();
        searchBox.hideKeyboard();
        // Also hides the keyboard through the window token, covering input focused in a view other
        // than the search box.
        InputMethodUtils.getInputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
        if (presenter != null) {
            presenter.onAllAppsClosed();
        }
        recyclerView.setTranslationY(0f);
        recyclerView.reset();
        // Layer types are reset after the list is reset, so the views leave any hardware layer
        // used during the open or close animation.
        resetLayerTypes();
        if (sortPopupWindow != null) {
            sortPopupWindow.dismiss();
        }
    }

    protected boolean interceptEnabled = true;

    protected AllAppsPresenter presenter;

    public VSAllAppViewGroup getAllAppViewGroup(){
        return allAppViewGroup;
    }

    private void resetLayerTypes() {
        letterSlideBar.setLayerType(View.LAYER_TYPE_NONE, layerPaint);
        recyclerView.setLayerType(View.LAYER_TYPE_NONE, layerPaint);
        setLayerType(View.LAYER_TYPE_NONE, layerPaint);
    }

    public VSAllAppsRecyclerView getRecyclerView(){
        return recyclerView;
    }

    /**
     * Applies a night-mode value to the popup's background view. It reaches that view by reading
     * the private mPopup field of ListPopupWindow, then the mBackgroundView field of that
     * PopupWindow. Any null along the way leaves the popup unchanged.
     */
    private void setListPopupWindowNightMode(int nightMode) {
        if(sortPopupWindow!=null){
            Object sortPopupWindowPopup = DeviceUtils2.getFieldValue(ListPopupWindow.class, "mPopup", sortPopupWindow);
            if(sortPopupWindowPopup!=null){
                Object mBackgroundView = DeviceUtils2.getFieldValue(PopupWindow.class, "mBackgroundView", sortPopupWindowPopup);
                if(mBackgroundView!=null){
                    NightModeHelper.setNightMode((View) mBackgroundView, nightMode);
                }
            }
        }


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * The request is passed up only while the visible list can still scroll up, checked separately
     * for the recycler and for the classification view. At the top of the list the request is
     * dropped, so ancestors can still intercept.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // 0 is View.VISIBLE. If both checks pass, the request is forwarded twice with the same
        // value.
        if (this.recyclerView.getVisibility() == 0 && this.recyclerView.canScrollVertically(-1)) {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
        if (this.classificationLayout.getVisibility() == 0 && this.scrollView.canScrollVertically(-1)) {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }


    public void clearSlideListener() {
        slideListener = null;
    }

    /**
     * Looks up the child views from the inflated layout and attaches the scroll and touch
     * listeners. The nested layout, recycler, classification scroll view, search-empty label and
     * touch group must all be present in the layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        searchBox = (VSSearchBox) findViewById(R.id.search_box);
        allAppViewGroup = findViewById(R.id.all_apps_recycle_layout);

        classificationLayout = findViewById(R.id.classification_ll);
        scrollView = findViewById(R.id.all_app_scroll_view);

        NestedScrollLayout nestedScrollLayout = findViewById(R.id.nestedlayout);
        nestedScrollLayout.setTopOverScrollEnable(true);

        recyclerView = findViewById(R.id.all_apps_recycler_view);
        recyclerView.setScrollContainer(false);
        // The recycler gets its own pool rather than a shared one, with up to 15 cached views of
        // view type 1.
        RecyclerView.RecycledViewPool recycledViews = new RecyclerView.RecycledViewPool();
        recycledViews.setMaxRecycledViews(1, 15);
        recyclerView.setRecycledViewPool(recycledViews);

        searchEmptyView = findViewById(R.id.search_empty_tv);
        searchEmptyView.setVisibility(View.GONE);

        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i0, int i1, int i2, int i3) {

            }
        });

        // Handles two jobs: highlighting the section's icons once a letter-slide scroll settles,
        // and reporting the end of snap scrolls to slideListener.
        recyclerView.addOnScrollListener(new VSAllAppsRecyclerView.ScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                LinearLayoutManager linearlayoutManager = (LinearLayoutManager) view.getLayoutManager();
                Logger.d("AbstractAllAppsContainerView", "onScrollStateChanged,firstPosition="
                    + linearlayoutManager.findFirstVisibleItemPosition() + ";lastPosition="
                    + linearlayoutManager.findLastVisibleItemPosition()
                    + "; firstCompletePosition= " + linearlayoutManager.findFirstCompletelyVisibleItemPosition()
                    + ", state " + newState);

                // Leaving the idle state calls onScrollEnd, so the subclass hook runs on drag or
                // fling starts as well as on shadow hides.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Highlights are rebuilt here because the slide handler skips view lookups
                    // while the list is still moving.
                    if (sectionItems != null && sectionItems.size() > 0 && letterSlideActive) {
                        ArrayList<VSItemIcon> results = new ArrayList<>();
                        for (int i = 0; i < sectionItems.size(); i++) {
                            AllAppsList.AdapterItem temp = sectionItems.get(i);

                            if (temp == null ||
                                recyclerView.getLayoutManager() == null) {
                                continue;
                            }
                            View itemView = recyclerView.getLayoutManager().findViewByPosition(temp.position);
                            Logger.d("AbstractAllAppsContainerView", "LetterSlideBar itemView   " + itemView);
                            // Icons are skipped while the recycler has a scroll to top pending,
                            // since their positions may change.
                            if (itemView instanceof VSAllAppIcon && !recyclerView.scrollToTopPending) {
                                results.add((VSAllAppIcon) itemView);
                            } else {
                                Logger.d("AbstractAllAppsContainerView", "show hight icon but error find AdapterItem at " + temp.position);
                            }
                        }
                        showHighlightIcons(results);
                    }
                    Logger.d("AbstractAllAppsContainerView", "mRecyclerView.isLocated" + recyclerView.isSnapping + "mSlideListener:" + slideListener);
                    final FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
                    // The flag is cleared before posting so the onScrolled path cannot send a
                    // second snap callback for the same scroll.
                    if (slideListener != null && launcher != null && recyclerView.isSnapping) {
                        recyclerView.isSnapping = false;
                        launcher.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // slideListener is checked again when the runnable runs because
                                // clearSlideListener may have nulled it after posting.
                                if (slideListener != null) {
                                    Logger.d("AbstractAllAppsContainerView", "onScrollStateChanged snapToItem");
                                    slideListener.onSnapToItem();
                                }
                            }
                        }, 0);
                    }

                    // A one-shot action stored on the recycler runs when the scroll settles and is
                    // then cleared, so it runs once.
                    if(recyclerView!=null && recyclerView.getRunnable()!=null){
                        recyclerView.getRunnable().run();
                        recyclerView.setRunnable(null);
                    }
                } else {
                    onScrollEnd();
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                Logger.d("AbstractAllAppsContainerView", "onScrolled dx " + dx + "; dy " + dy);

                onEmptySection();

                // A scroll event with no vertical movement also ends a snap. This path waits 500
                // ms before notifying, compared with 0 ms on the idle path.
                if (dy == 0) {
                    final FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
                    if (slideListener != null && launcher != null && recyclerView.isSnapping) {
                        recyclerView.isSnapping = false;
                        launcher.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (slideListener != null) {
                                    Logger.d("AbstractAllAppsContainerView", "onScrolled snapToItem");
                                    slideListener.onSnapToItem();
                                }
                            }
                        }, 500);
                    }
                }
            }
        });

        // keyboard release if touch other area
        allAppViewGroup.setOnTouchScrollListener(new VSAllAppViewGroup.TouchScrollListener() {
            @Override
            public void onTouchEnded(float xx, float yy) {
                InputMethodUtils.getInputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
            }
        });

    }

    /**
     * Makes the container visible before notifying the presenter, so presenter work in onShow sees
     * a shown view.
     */
    public void showAllApps() {
        setVisibility(View.VISIBLE);
        if (presenter != null) {
            presenter.onShow();
        }
    }

    /**
     * Saves the presenter's state and records the current sort mode in savedSortMode. The
     * presenter must already be set.
     */
    public void saveSortState() {
        presenter.saveState();
        savedSortMode = sortMode;
    }

    public void onLayoutReset() {
    }


    public void hideImmForSearch() {
        InputMethodManager imm = (InputMethodManager)
            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (this.searchBox != null) {
                LogUtils.d("AbstractAllAppsContainerView", "hideImmForAllAppsSearchView");
                imm.hideSoftInputFromWindow(this.searchBox.getWindowToken(), 0);
            }
        }
    }

    public void resetSearchBox() {
        searchBox.reset();
    }

    @Override
    public void onPageRefresh(){
        presenter.onPageRefresh();
    }

    public void setClickSortChange(boolean _isClickSortChange) {
        clickSortChange = _isClickSortChange;
    }

    @Override
    public AllAppsContract.Presenter getPresenter(){
        return presenter;
    }

    /**
     * Binds the presenter's adapter, layout manager and alphabet to the views, and gives it to the
     * search box. Run it after inflation, with letterSlideBar already assigned.
     */
    public void setPresenter(AllAppsPresenter presenter) {
        this.presenter = presenter;
        recyclerView.setAdapter(presenter.getAdapter());
        recyclerView.setLayoutManager(this.presenter.getLayoutManager());
        // With no item animator, list updates from re-sorting or filtering apply without change
        // animations.
        recyclerView.setItemAnimator(null);
        searchBox.setPresenter(this.presenter);
        letterSlideBar.setAlphabet(this.presenter.getAlphabet());
    }

    public void setDragMode(boolean enabled){

    }

    /**
     * Every drag callback from here down passes straight to the presenter and needs it to be set,
     * since none of them check for null.
     */
    @Override
    public boolean onDragTargetCheck(DragItem item) {
        return presenter.onDragTargetCheck(item);
    }

    @Override
    public void onDragStart() {
        presenter.onDragStart();
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        presenter.onDragEnd(dragObject);
    }

    @Override
    public void onDragExit() {
        presenter.onDragExit();
    }

    @Override
    public void onDragEnter(DragItem item) {
        presenter.onDragEnter(item);
    }

    @Override
    public void onDragItemAdded(DragObject dragObject, boolean itemRelayout) {
        presenter.onDragItemAdded(dragObject, itemRelayout);
    }

    @Override
    public void onDragItemMoved(DragObject dragObject, boolean itemRelayout) {
        presenter.onDragItemMoved(dragObject, itemRelayout);
    }

    @Override
    public void onDragItemRemoved(DragObject dragObject) {
        presenter.onDragItemRemoved(dragObject);
    }

    @Override
    public void onDragDrop() {
        presenter.onDragDrop();
    }

    @Override
    public void onDragCancel() {
        presenter.onDragCancel();
    }

    @Override
    public void onBecomeVisible(){
        presenter.onBecomeVisible();
    }

    public abstract void setLetterViewOpen(boolean isOpen, boolean isAnim);

    @Override
    public void onDragLayoutChanged() {
        presenter.onDragLayoutChanged();
    }

    public void onAppInfoChanged(DownloadInfo info) {

    }

}
