/*
 * Drives the hint bar shown in the launcher's edit mode: it fades in, fades and slides out, and
 * swaps its hint text as drags, multi-picks and the all-apps menu change state. show() builds or
 * reuses an alpha animator whose start listener picks the shake hint or the default hint, and
 * hide() runs the reverse motion before setting the bar GONE. Text changes go through
 * animateToText, which cross-fades mMainText against mFadingText holding the old text, or through
 * showRemind, which sets the text at once and can replay the pinch motion. Both share textAnimator
 * and cancel and replace it, and mDeferredUpdate is posted after the shake hint and removed again
 * when a drag starts or the picked items change.
 */
package com.evmerel.launcher2.ui.shakeanddeletebar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.drag.DragController;
import app.drag.DragObject;
import app.launcher.MultiPickManager;
import app.launcher.contract.ScreenChangeListener;
import app.layout.metrics.ViewDescriptionManager;
import app.uninstall2.PresenterView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.shakechanged.ShakeChangedManager;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.IconTitleManager;

import log2.Logger;

import java.util.List;

import anim2.AnimatorCallbackAdapter;

public class ShakeDropTargetBar extends FrameLayout implements DragController.DragListener, PresenterView<ScreenChangeListener>, MultiPickManager.PickedItemsListener, View.OnClickListener {
    private static final String TAG = "ShakeDropTargetBar";
    /**
     * All hint strings stay empty until onFinishInflate loads them from resources, so any text
     * call before inflation finishes shows blank text.
     */
    public String mDeleteString = "";
    public String mCancelString = "";
    public String mShakeString = "";
    public String mDefaultString = "";
    public String mPickedString = "";
    public String mMultiPickString = "";
    public String mEditModeString = "";
    public RelativeLayout mContainer;
    public ImageView mDropIcon;
    public TextView mFadingText;
    public TextView mMainText;
    /**
     * Null until createShowAnimator first runs; show() reuses or rebuilds it, and its listener
     * decides which hint the bar shows.
     */
    public ObjectAnimator mShowAnimator;
    @SuppressLint("NewApi")
    public static final PathInterpolator easeInOutInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    /**
     * Shared by showRemind and animateToText; each cancels it, drops its listeners and replaces
     * it, so only the latest text change keeps running.
     */
    public AnimatorSet textAnimator = new AnimatorSet();
    /**
     * Holds the last isPinchAnim value given to showRemind.
     */
    public boolean mPinchAnim = false;
    /**
     * Stays true until the first show() outside the all-apps menu, which is the one call that
     * reuses an existing show animator instead of building a new one.
     */
    public boolean mFirstShow = true;
    /**
     * Replaced by a new set on each hide() so the animation starts from the bar's current alpha,
     * translation and scale.
     */
    public AnimatorSet mHideAnimator = new AnimatorSet();

    public ShakeDropTargetBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShakeDropTargetBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mMainText = (TextView) findViewById(R.id.shake_and_delete_text);
        mContainer = (RelativeLayout) findViewById(R.id.bottom_textlayout);
        mDropIcon = (ImageView) findViewById(R.id.drop_icon);
        mFadingText = (TextView) findViewById(R.id.fading_text);
        // The text size is a pixel dimension scaled by IconTitleManager; passing 0 as the unit to
        // setTextSize means TypedValue.COMPLEX_UNIT_PX, so the scaled value is used as raw pixels.
        int textSize = LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.shake_and_delete_textsize);
        if (mMainText != null) {
            mMainText.setTextSize(0, IconTitleManager.getInstance().scaleFontSize(textSize));
        }
        if (mFadingText != null) {
            mFadingText.setTextSize(0, IconTitleManager.getInstance().scaleFontSize(textSize));
        }
        Resources res = getResources();
        mDeleteString = res.getString(R.string.safe_delete);
        mCancelString = res.getString(R.string.cancel);
        mShakeString = res.getString(R.string.shake_to_back_all_widgets);
        mDefaultString = res.getString(R.string.default_tip);
        mPickedString = res.getString(R.string.edit_hint_picked);
        mMultiPickString = res.getString(R.string.multi_pick_tip);
        mEditModeString = res.getString(R.string.editing_mode_tip);
        // Hides the bar and all of its children from accessibility services.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    public void show(boolean animate) {
        // Under the Animator contract, cancelling a running hide also fires its end listener,
        // which sets the bar GONE, so the visibility check below then lets the show go ahead.
        cancelAnimators();
        // A bar that is already visible is left as it is, apart from the cancelled animators.
        if (getVisibility() != View.VISIBLE) {
            // In the all-apps menu the edit-mode hint is shown at once, without the pinch
            // animation. The show animator still runs below; it is built here if none exists yet.
            if (Launcher.getInstance() != null && Launcher.getInstance().isMenuAllApps()) {
                showRemind(true, mEditModeString, false);
                if (mShowAnimator == null) {
                    createShowAnimator();
                }
            } else {
                // After the first show, a fresh show animator is built on every call. On the first
                // call mFirstShow is true, so the animator is only built if none exists. It can
                // already exist from an all-apps show, and in that case the pinch hint also plays.
                if (!mFirstShow) {
                    createShowAnimator();
                }
                mFirstShow = false;
                if (mShowAnimator == null) {
                    createShowAnimator();
                } else {
                    // From the second show on, the default hint plays the pinch motion, sliding
                    // down from the offset and shrinking from 1.2x scale, together with the
                    // fade-in.
                    showRemind(true, mDefaultString, true);
                }
            }
            mShowAnimator.start();
        }
    }

    public final void cancelAnimators() {
        // Clears any legacy view Animation, then stops the property animators; textAnimator is
        // left running.
        clearAnimation();
        if (mShowAnimator != null && mShowAnimator.isRunning()) {
            mShowAnimator.cancel();
        }
        if (mHideAnimator != null && mHideAnimator.isRunning()) {
            mHideAnimator.cancel();
        }
    }

    public void hide(boolean animate) {
        Logger.debug(TAG, "hide isAnim=" + animate);
        // Hiding a bar that is not visible does nothing, so repeated hide calls are harmless.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        cancelAnimators();
        mHideAnimator = new AnimatorSet();
        // Starting from the current values lets a half-shown bar continue smoothly. For example,
        // at alpha 0.4 the fade runs 0.4 to 0 while the bar rises by shakeanddelete_offset_max and
        // grows to 1.2x.
        float fromAlpha = getAlpha();
        float fromTranY = getTranslationY();
        float fromScaleX = getScaleX();
        float fromScaleY = getScaleY();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(this, "alpha", new float[] { fromAlpha, 0.0f });
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(this, "translationY", new float[] { fromTranY,
                -getResources().getDimensionPixelSize(R.dimen.shakeanddelete_offset_max) });
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(this, "scaleX", new float[] {fromScaleX, 1.2f});
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(this, "scaleY", new float[] {fromScaleY, 1.2f});
        mHideAnimator.setInterpolator(CellLayout.interpolatorStandard);
        mHideAnimator.setDuration(350L);
        mHideAnimator.play(anim1).with(anim2).with(anim3).with(anim4);
        mHideAnimator.removeAllListeners();
        mHideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
                setAlpha(0.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        if (animate) {
            mHideAnimator.start();
        } else {
            setVisibility(View.GONE);
            setAlpha(0.0f);
        }
    }

    public final void createShowAnimator() {
        // Fades the bar from 0 to 1 over 500 ms with the ease-in-out curve.
        mShowAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[] {0.0f, 1.0f});
        mShowAnimator.setInterpolator(easeInOutInterpolator);
        mShowAnimator.setDuration(500L);
        mShowAnimator.removeAllListeners();
        mShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.debug(TAG, "mShowAnimator start");
                // The bar must be VISIBLE before the fade, because the hint chosen below only
                // shows if the bar is visible.
                setVisibility(View.VISIBLE);
                Launcher launcher = Launcher.getInstance();
                // Inside the all-apps menu no hint is chosen here, because show() has already set
                // the edit-mode text.
                if (launcher != null && !launcher.isMenuAllApps()) {
                    if (ShakeChangedManager.getInstance().isShakeEnabled()) {
                        showShakeRemind();
                        // The shake hint stays for 3300 ms, then mDeferredUpdate switches it to
                        // the default text unless a drag start or a pick change removes that
                        // callback first.
                        postDelayed(mDeferredUpdate, 3300L);
                    } else {
                        showRemind(true, mDefaultString, true);
                    }
                }

                setAlpha(0.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling also calls this end callback, so a cancelled show leaves the bar
                // fully opaque.
                setAlpha(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * A widget detail page starts to animate in the simple launcher: the bar gives way while the
     * page opens and comes back when it hides.
     */
    public void onWidgetDetailAnimStart(boolean detailHiding) {
        if (detailHiding) {
            show(true);
        } else {
            hide(true);
        }
    }

    public final void showShakeRemind() {
        // Unlike showRemind, this shows the drop icon next to the text.
        if (mContainer != null) {
            mContainer.setVisibility(View.VISIBLE);
        }
        if (mDropIcon != null) {
            mDropIcon.setVisibility(View.VISIBLE);
        }
        Logger.debug(TAG, "showArrangeMultiDragRemind mShakeStr=" + mShakeString);
        if (mMainText != null) {
            mMainText.setText(mShakeString);
        }
        // Resets the motion that hide() leaves behind, the upward offset and 1.2x scale, so the
        // shake hint appears at rest.
        setTranslationY(0.0f);
        setScaleX(1.0f);
        setScaleY(1.0f);
    }

    public final void showRemind(boolean animate, String str, final boolean isPinchAnim) {
        Logger.debug(TAG, "showArrangeMultiDragRemind string=" + str + ", isAnim=" + animate + " isPinchAnim=" + isPinchAnim);
        textAnimator.cancel();
        textAnimator.removeAllListeners();
        textAnimator = new AnimatorSet();
        if (mDropIcon != null) {
            mDropIcon.setVisibility(View.GONE);
        }
        if (mMainText != null) {
            mMainText.setText(str);
        }
        // Only records the flag; the branch below uses the parameter directly.
        if (mPinchAnim != isPinchAnim) {
            mPinchAnim = isPinchAnim;
        }

        if (animate) {
            ObjectAnimator anim1;
            ObjectAnimator anim2;
            ObjectAnimator anim3;
            ObjectAnimator anim4;
            // The pinch motion is the reverse of hide(): the bar slides from the negative offset
            // to 0 and shrinks from 1.2x to 1.0x over 350 ms while the text container fades in.
            if (isPinchAnim) {
                anim1 = ObjectAnimator.ofFloat(mContainer, View.ALPHA, 0f, 1f);
                anim2 = ObjectAnimator.ofFloat(this, "translationY", new float[] {-getResources().getDimensionPixelSize(R.dimen.shakeanddelete_offset_max), 0f});
                anim3 = ObjectAnimator.ofFloat(this, "scaleX", new float[] {1.2f, 1.0f});
                anim4 = ObjectAnimator.ofFloat(this, "scaleY", new float[] {1.2f, 1.0f});

                textAnimator.setInterpolator(CellLayout.interpolatorStandard);
                textAnimator.setDuration(350L);
                textAnimator.play(anim1).with(anim2).with(anim3).with(anim4);

                textAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mContainer.setAlpha(0f);
                        mContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mContainer.setAlpha(1f);
                        mContainer.setVisibility(View.VISIBLE);
                        setTranslationY(0.0f);
                        setScaleX(1f);
                        setScaleY(1f);
                    }
                });
            } else if (mContainer.getVisibility() != View.VISIBLE) {
                anim1 = ObjectAnimator.ofFloat(mContainer, View.ALPHA, 0f, 1f);
                anim1.setInterpolator(easeInOutInterpolator);
                anim1.setDuration(150L);
                textAnimator.play(anim1);

                textAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mContainer.setAlpha(0f);
                        mContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mContainer.setAlpha(1f);
                        mContainer.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // When the container is already visible, the new text appears at once, and the
                // empty set started below does nothing.
                mContainer.setVisibility(View.VISIBLE);
                mContainer.setAlpha(1.0f);
            }
            textAnimator.start();
        } else {
            // Without animation the bar snaps to its rest state: no offset, 1.0x scale, and the
            // container fully visible.
            setTranslationY(0.0f);
            setScaleX(1f);
            setScaleY(1f);
            mContainer.setVisibility(View.VISIBLE);
            mContainer.setAlpha(1.0f);
            if (mDropIcon != null) {
                mDropIcon.setVisibility(View.GONE);
            }
            if (mMainText != null) {
                mMainText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setup(DragController dragController) {
        // A null controller is ignored and the bar receives no drag callbacks.
        if (dragController == null) {
            return;
        }
        dragController.addDragListener(this);
    }

    @Override
    public void onDragStart(DragObject dragObject) {
        // Removing the pending switch to the default text keeps it from overwriting the hint shown
        // during the drag.
        removeCallbacks(mDeferredUpdate);
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        // Resetting the count makes showMultiPickHint do nothing until the next
        // onPickedItemsChanged sets a new count.
        mPickedCount = 0;
    }

    public void updateDropTargetStateShowOnDrag(DragObject dragObject, boolean skipUpdate) {
        if (dragObject != null && dragObject.getDragView() != null) {
            // Nothing changes when the drag has no view or no current drag info, or when
            // skipUpdate is true.
            if (dragObject.getCurrentDragInfo() == null) {
                return;
            }
            if (!skipUpdate) {
                // Any picked item selects the picked hint; with none picked, the default hint is
                // shown.
                int pickedCount = MultiPickManager.getInstance().getCount();
                Logger.debug(TAG, "updateDropTargetStateShowOnDrag: " + pickedCount);
                if (pickedCount > 0) {
                    animateToText(mPickedString);
                } else {
                    animateToText(mDefaultString);
                }
            }
        }
    }

    @Override
    public ScreenChangeListener getPresenter() {
        return mPresenter;
    }

    @Override
    public void setPresenter(ScreenChangeListener presenter) {
        mPresenter = presenter;
    }

    public void setEditModeHint(boolean isEditMode) {
        // Leaving edit mode cross-fades the text to an empty string rather than hiding the
        // container.
        animateToText(isEditMode ? mEditModeString : "");
    }

    public void showDefaultHint() {
        animateToText(mDefaultString);
    }

    public final void animateToText(final String str) {
        if (str == null) {
            return;
        }
        if (mDropIcon != null) {
            mDropIcon.setVisibility(View.GONE);
        }
        // The running fade is cancelled before the equality check, so a repeated request for the
        // same text still stops a fade in progress. That fade's own cancel callback restores both
        // alphas to 1.
        textAnimator.cancel();
        textAnimator.removeAllListeners();
        textAnimator = new AnimatorSet();
        if (mMainText != null) {
            CharSequence curComDesc = mMainText.getText();
            if (curComDesc != null) {
                String text = curComDesc.toString();
                Logger.debug(TAG, "text: " + text + " string: " + str);
                if (str.equals(text)) {
                    return;
                }
                // The old text moves to mFadingText, which fades from 1 to 0 over mMainText as the
                // new text fades from 0 to 1, both over 150 ms.
                mMainText.setAlpha(0.0f);
                mFadingText.setText(text);
                mFadingText.setVisibility(View.VISIBLE);
                mMainText.setText(str);
            }
        }

        if (mContainer != null) {
            mContainer.setVisibility(View.VISIBLE);
        }
        ObjectAnimator mainAlpha = ObjectAnimator.ofFloat(mMainText, View.ALPHA, 0f, 1f);
        ObjectAnimator fadingAlpha = ObjectAnimator.ofFloat(mFadingText, View.ALPHA, 1f, 0f);
        textAnimator.setDuration(150L);
        textAnimator.setInterpolator(easeInOutInterpolator);
        textAnimator.play(mainAlpha).with(fadingAlpha);

        textAnimator.addListener(new AnimatorCallbackAdapter() {
            @SuppressLint("NewApi")
            @Override
            public void onAnimationCanceled(Animator animation) {
                // On cancel and on end alike, the hardware layers are dropped, the fading copy is
                // hidden, and both alphas return to 1, so an interrupted cross-fade leaves plain
                // text.
                mMainText.setLayerType(View.LAYER_TYPE_NONE, null);
                mFadingText.setLayerType(View.LAYER_TYPE_NONE, null);
                mFadingText.setVisibility(View.GONE);
                mFadingText.setAlpha(1.0f);
                mMainText.setAlpha(1.0f);
            }

            @SuppressLint("NewApi")
            @Override
            public void onAnimationEnded(Animator animation) {
                mMainText.setLayerType(View.LAYER_TYPE_NONE, null);
                mFadingText.setLayerType(View.LAYER_TYPE_NONE, null);
                mFadingText.setVisibility(View.GONE);
                mFadingText.setAlpha(1.0f);
                mMainText.setAlpha(1.0f);
            }

            @SuppressLint("NewApi")
            @Override
            public void onAnimationStarted(Animator animation) {
                // Hardware layers are used only for the duration of the fade.
                mMainText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                mFadingText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        });
        textAnimator.start();
    }

    /**
     * Holds the size of the last picked list from onPickedItemsChanged and is reset to 0 by
     * onDragEnd.
     */
    public int mPickedCount = 0;

    public Runnable mDeferredUpdate = new Runnable() {
        @Override
        public void run() {
            Launcher launcher = Launcher.getInstance();
            // The switch is skipped while the launcher is in menu state, so a menu hint is not
            // overwritten.
            if (launcher != null && !launcher.isMenuState()) {
                animateToText(mDefaultString);
            }
        }
    };

    public void showMultiPickHint() {
        // More than one item is needed. For example, a count of 2 shows the multi-pick tip, while
        // a count of 1 or 0 leaves the text unchanged.
        if (mPickedCount > 1) {
            animateToText(mMultiPickString);
        }
    }

    @Override
    public void onPickedItemsChanged(List<ItemInfo2> pickedItems) {
        // Any pick change cancels the pending return to the default hint.
        removeCallbacks(mDeferredUpdate);

        // A null list snaps to the default text without animation and leaves mPickedCount
        // unchanged.
        if (pickedItems == null) {
            showRemind(false, mDefaultString, false);
            return;
        }

        int count = pickedItems.size();

        Logger.debug(TAG, "onPickedItemChange count=" + count);

        // In the all-apps menu the edit-mode hint wins whatever the count.
        if (Launcher.getInstance() != null && Launcher.getInstance().isMenuAllApps()) {
            animateToText(mEditModeString);
        } else {
            if (count > 0) {
                animateToText(mPickedString);
            } else {
                animateToText(mDefaultString);
            }
        }

        // The count is stored after the text change, so showMultiPickHint sees the new size.
        mPickedCount = count;
    }

    public void updateTopMargin() {
        ViewDescriptionManager vdm = ViewDescriptionManager.getInstance();
        // The metrics are refreshed first so the dock margin copied below is current.
        vdm.refreshAll();
        // The margin is set only when the params are FrameLayout.LayoutParams; any other parent
        // params are left unchanged.
        if (getLayoutParams() instanceof LayoutParams) {
            LayoutParams params = (LayoutParams)getLayoutParams();
            params.topMargin = vdm.getDock().getTopMargin();
            setLayoutParams(params);
        }
    }

    /**
     * Only stored and returned through getPresenter and setPresenter.
     */
    public ScreenChangeListener mPresenter;

    @Override
    public void onClick(View v) {

    }
}
