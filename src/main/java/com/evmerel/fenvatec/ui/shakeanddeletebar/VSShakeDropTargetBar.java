/*
 * A hint bar for drag and edit mode that shows one text hint at a time (rearrange, multi-drag,
 * shake-to-sort, cancel area or add-library) inside a container, with an optional shake icon.
 * show() fades the bar in through alphaAnimator, whose start listener picks the first hint, and
 * hide() fades it out while it rises and grows. Text changes go through switchRemindText, which
 * crossfades from a second "fake" text view holding the old text, or through showMultiDragRemind,
 * which sets the text at once and may animate the container. Both methods share currentAnimatorSet
 * and replace it on each call. The bar is registered with DragManager in setup() and receives
 * picked-item changes from AppDataManager2, which it tracks in pickedCount.
 */
package com.evmerel.fenvatec.ui.shakeanddeletebar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.changed.shakechanged.VSShakeChangedManager;
import com.evmerel.fenvatec.data.AppDataManager2;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.contract.DropTargetContract;
import com.evmerel.fenvatec.ui.contract.DropTargetView;
import com.evmerel.fenvatec.ui.dragndrop.DragManager;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.animation.callback.AnimationCallback;
import com.evmerel.fenvatec.ui.config.ConfigManager;
import com.evmerel.fenvatec.util.log.Logger;

import java.util.List;

public class VSShakeDropTargetBar extends FrameLayout implements View.OnClickListener, AppDataManager2.AppDataListener, DropTargetView {
    private String deleteLabel = "";
    private String uninstallLabel = "";
    /**
     * These hint strings stay empty until onFinishInflate loads them from resources, so a hint
     * shown before inflation is blank.
     */
    private String shakeSortNote = "";
    private String rearrangeNote = "";
    private String multiDragNote ="";
    private String cancelAreaNote ="";
    private String addLibraryNote = "";
    private DropTargetContract.Presenter presenter;
    private ObjectAnimator alphaAnimator;
    private TextView arrangeTextView;
    /**
     * Holds the previous hint text during a crossfade and is hidden again once the crossfade ends
     * or is cancelled.
     */
    private TextView fakeTextView;
    private RelativeLayout arrangeContainer;
    /**
     * Shared by switchRemindText and showMultiDragRemind. Each call cancels it, drops its
     * listeners and replaces it, so only one hint animation runs at a time.
     */
    private AnimatorSet currentAnimatorSet = new AnimatorSet();
    private ImageView shakeIconView;
    /**
     * Records the isPinchAnim flag passed to the most recent showMultiDragRemind call.
     */
    private boolean pinchAnimating = false;
    /**
     * Cleared by the first show() outside the all-apps state. After that, every such show()
     * rebuilds alphaAnimator.
     */
    private boolean firstShow = true;
    /**
     * Replaced by each hide() call, and cancelled by cancelAnimations if it is still running.
     */
    private AnimatorSet hideAnimatorSet = new AnimatorSet();
    public VSShakeDropTargetBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VSShakeDropTargetBar(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * A null string is ignored. If the new string equals the current text, the method returns
     * after cancelling any running hint animation, so repeated calls do not restart the fade.
     */
    private void switchRemindText(String string) {
        if (string == null) {
            return;
        }
        if (shakeIconView != null) {
            shakeIconView.setVisibility(GONE);
        }
        // The cancel runs before removeAllListeners so that the previous set's cancel callback
        // still fires and restores the fake view and the alpha values.
        currentAnimatorSet.cancel();
        currentAnimatorSet.removeAllListeners();
        currentAnimatorSet = new AnimatorSet();
        if (arrangeTextView != null) {
            CharSequence charSequence = arrangeTextView.getText();
            if (charSequence != null) {
                String str = charSequence.toString();
                Logger.log("ShakeDropTargetBar", "text: " + str
                        + " string: " + string);
                if (string.equals(str)) {
                    return;
                }
                // The new text starts invisible while the fake view shows the old text at full
                // alpha. The 150 ms set below then fades the new text in and the old text out at
                // the same time.
                arrangeTextView.setAlpha(0f);
                fakeTextView.setText(str);
                fakeTextView.setVisibility(View.VISIBLE);
                arrangeTextView.setText(string);
            }
        }
        if (arrangeContainer != null) {
            arrangeContainer.setVisibility(View.VISIBLE);
        }

        ObjectAnimator old = ObjectAnimator.ofFloat(arrangeTextView, View.ALPHA, new float[]{0f, 1f});
        ObjectAnimator current = ObjectAnimator.ofFloat(fakeTextView, View.ALPHA, new float[]{1f, 0f});
        currentAnimatorSet.setDuration(150);
        currentAnimatorSet.setInterpolator(standardInterpolator);
        currentAnimatorSet.play(old).with(current);
        // End and cancel reset the same state, so an interrupted crossfade still leaves only the
        // new text visible at alpha 1.
        currentAnimatorSet.addListener(new AnimationCallback() {
            @Override
            public void onAnimEnd(Animator animation) {
                fakeTextView.setVisibility(GONE);
                fakeTextView.setAlpha(1f);
                arrangeTextView.setAlpha(1f);
            }

            @Override
            public void onAnimCancel(Animator animation) {
                fakeTextView.setVisibility(GONE);
                fakeTextView.setAlpha(1f);
                arrangeTextView.setAlpha(1f);
            }
        });
        currentAnimatorSet.start();
    }

    /**
     * The text is set at once, with no crossfade. When isAnim is false, the bar is snapped to its
     * resting transform. When isAnim is true, it either zooms in (isPinchAnim) or fades the
     * container in.
     */
    private void showMultiDragRemind(boolean isAnim, String string, boolean isPinchAnim) {
        Logger.log("ShakeDropTargetBar", "showArrangeMultiDragRemind string="
                + string + ", isAnim=" + isAnim + " isPinchAnim=" + isPinchAnim);
        currentAnimatorSet.cancel();
        currentAnimatorSet.removeAllListeners();
        currentAnimatorSet = new AnimatorSet();
        if (shakeIconView != null) {
            shakeIconView.setVisibility(View.GONE);
        }
        if (arrangeTextView != null) {
            arrangeTextView.setText(string);
        }
        if (pinchAnimating != isPinchAnim) {
            pinchAnimating = isPinchAnim;
        }
        // This path never starts currentAnimatorSet, so the previously cancelled set is simply
        // replaced.
        if (!isAnim) {
            setTranslationY(0f);
            setScaleX(1f);
            setScaleY(1f);
            arrangeContainer.setVisibility(VISIBLE);
            arrangeContainer.setAlpha(1f);
            if (shakeIconView != null) {
                shakeIconView.setVisibility(View.GONE);
            }
            if (arrangeTextView != null) {
                arrangeTextView.setVisibility(View.VISIBLE);
            }

        } else {
            if (isPinchAnim) {
                ObjectAnimator edit = ObjectAnimator.ofFloat(arrangeContainer, View.ALPHA, new float[]{0f, 1f});
                ObjectAnimator ver = ObjectAnimator.ofFloat(this, "translationY",
                        new float[]{-this.getResources().getDimensionPixelSize(R.dimen.menu_mode_top_padding), 0f});
                ObjectAnimator hor = ObjectAnimator.ofFloat(this, "scaleX", new float[]{1.2f, 1f});
                ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "scaleY", new float[]{1.2f, 1f});
                // The interpolator and duration set on the AnimatorSet apply to all four child
                // animators.
                currentAnimatorSet.setInterpolator(VSCellLayout.STANDARD_INTERPOLATOR);
                currentAnimatorSet.setDuration(350);
                currentAnimatorSet.play(edit).with(ver).with(hor).with(alpha);
                currentAnimatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        arrangeContainer.setAlpha(0f);
                        arrangeContainer.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        arrangeContainer.setAlpha(1f);
                        arrangeContainer.setVisibility(VISIBLE);
                        setTranslationY(0f);
                        setScaleX(1f);
                        setScaleY(1f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

            } else {
                // If the container is already visible, it is only forced to alpha 1, so a visible
                // hint does not flash back to transparent.
                if (arrangeContainer.getVisibility() == View.VISIBLE) {
                    arrangeContainer.setVisibility(View.VISIBLE);
                    arrangeContainer.setAlpha(1f);
                } else {
                    ObjectAnimator edit = ObjectAnimator
                            .ofFloat(arrangeContainer, View.ALPHA, new float[]{0f, 1f});
                    // In this branch the interpolator and the 150 ms duration are set on the child
                    // animator rather than on the set.
                    edit.setInterpolator(standardInterpolator);
                    edit.setDuration(150);
                    currentAnimatorSet.play(edit);
                    currentAnimatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            arrangeContainer.setAlpha(0f);
                            arrangeContainer.setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            arrangeContainer.setAlpha(1f);
                            arrangeContainer.setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                }
            }
            currentAnimatorSet.start();
        }
    }

    // Switches back to the rearrange hint after the shake hint has been shown for a while.
    private Runnable delayedRemindRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable is posted 3300 ms after the shake hint appears. onPickedItemChange and
            // onDragEnd remove it, so it only switches the text if neither happens first and no
            // launcher menu state is active.
            FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
            if (launcher != null && !launcher.isAnyMenuState()) {
                switchRemindText(rearrangeNote);
            }
        }
    };

    /**
     * Only animators that are still running are cancelled. currentAnimatorSet is not touched here,
     * so a running hint animation continues.
     */
    private void cancelAnimations() {
        clearAnimation();
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }
        if (hideAnimatorSet != null && hideAnimatorSet.isRunning()) {
            hideAnimatorSet.cancel();
        }
    }

    /**
     * A cubic curve with control points (0.33, 0) and (0.67, 1), which eases in and out by the
     * same amount at both ends.
     */
    private static final PathInterpolator standardInterpolator = new PathInterpolator(
            0.33F, 0.0F, 0.67F, 1.0F);

    /**
     * A new animator is created on each call. Its start listener makes the bar visible and picks
     * the opening hint, so which hint appears depends on the launcher state at the moment start()
     * runs.
     */
    private void createAlphaAnimator() {
        alphaAnimator = ObjectAnimator
                .ofFloat(this, "alpha", new float[]{0f, 1f});
        alphaAnimator.setInterpolator(standardInterpolator);
        alphaAnimator.setDuration(500);
        alphaAnimator.removeAllListeners();
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                setVisibility(View.VISIBLE);
                if (FenvaTecLauncher.getInstance() != null &&
                        !FenvaTecLauncher.getInstance().isMenuAllAppsState()) {

                    // When the shake hint may be shown, the shake icon and text appear first and
                    // the delayed runnable later crossfades to the rearrange hint. Otherwise the
                    // rearrange hint zooms in at once. In the all-apps state neither happens here,
                    // and show() has already set the add-library hint.
                    if (VSShakeChangedManager.getInstance().canShowRemindHint()) {
                        showShakeSortRemind();
                        postDelayed(delayedRemindRunnable, 3300L);
                    } else {
                        showMultiDragRemind(true, rearrangeNote, true);
                    }
                }
                // Alpha is forced to 0 after the bar becomes visible, so the first frame is
                // transparent before the 0→1 fade runs.
                setAlpha(0f);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * The shake text is set directly and the transform is reset without animation. Unlike the
     * other hint methods, this one does not cancel currentAnimatorSet.
     */
    private void showShakeSortRemind() {
        if (arrangeContainer != null) {
            arrangeContainer.setVisibility(VISIBLE);
        }
        if (shakeIconView != null) {
            shakeIconView.setVisibility(View.VISIBLE);
        }
        Logger.log("ShakeDropTargetBar", "showArrangeMultiDragRemind mShakeStr="
                + shakeSortNote);
        if (arrangeTextView != null) {
            arrangeTextView.setText(shakeSortNote);
        }
        setTranslationY(0f);
        setScaleX(1f);
        setScaleY(1f);
    }

    public void showDefaultRemind() {
        switchRemindText(rearrangeNote);
    }

    /**
     * Nothing happens without a drag view and its info. When isShowOnDrag is true, nothing changes
     * either. Otherwise the hint follows AppDataManager2's picked count: for example, 2 picked
     * items give the multi-drag hint and 0 give the rearrange hint.
     */
    public void updateDropTargetState(DragObject dragObject, boolean isShowOnDrag) {
        if (dragObject == null || dragObject.getDragView() == null) {
            return;
        }
        if (dragObject.getDragView().getInfo() == null) {
            return;
        }
        if (!isShowOnDrag) {
            int count = AppDataManager2.getInstance().getPickedCount();
            Logger.log("ShakeDropTargetBar", "updateDropTargetStateShowOnDrag: " + count);
            if (count > 0) {
                switchRemindText(multiDragNote);
            } else {
                switchRemindText(rearrangeNote);
            }
        }
    }

    /**
     * Size of the last non-null picked list. It is reset to 0 on drag start and read by
     * showCancelAreaRemind.
     */
    private int pickedCount;

    @Override
    public void onPickedItemChange(List<ItemInfo> pickedItemInfoList) {
        // A pending shake-to-rearrange switch is removed first, so it cannot overwrite the hint
        // chosen below.
        removeCallbacks(delayedRemindRunnable);
        if (pickedItemInfoList == null) {
            // A null list shows the rearrange hint without animation and leaves pickedCount
            // unchanged.
            showMultiDragRemind(false, rearrangeNote, false);
            return;
        }
        int count = pickedItemInfoList.size();
        Logger.log("ShakeDropTargetBar", "onPickedItemChange count=" + count);
        if (count > 0) {
            switchRemindText(multiDragNote);
        } else {
            switchRemindText(rearrangeNote);
        }
        pickedCount = count;
    }

    /**
     * This does nothing beyond cancelling animations if the bar is already visible. Outside
     * all-apps, the first call creates alphaAnimator and lets its start listener pick the hint. On
     * later calls firstShow is false, so the animator is recreated, the rearrange hint zooms in at
     * once, and the new animator's start listener then picks a hint again.
     */
    public void show(boolean isAnim) {
        cancelAnimations();
        if (getVisibility() != View.VISIBLE) {
            if (FenvaTecLauncher.getInstance() != null
                    && FenvaTecLauncher.getInstance().isMenuAllAppsState()) {

                showMultiDragRemind(true, addLibraryNote, false);
                if (alphaAnimator == null) {
                    createAlphaAnimator();
                }
            } else {
                if (!firstShow) {
                    createAlphaAnimator();
                }
                firstShow = false;
                if (alphaAnimator == null) {
                    createAlphaAnimator();
                } else {
                    showMultiDragRemind(true, rearrangeNote, true);
                }
            }
            // Starting the animator triggers its start listener, which sets the view to VISIBLE,
            // so the bar appears only through this call.
            alphaAnimator.start();
        }
    }


    public void showAddLibraryRemind() {
        switchRemindText(addLibraryNote);
    }

    @Override
    public void onDragStart(DragObject dragObject) {
          // Each new drag starts at zero until the next onPickedItemChange reports a list.
          pickedCount = 0;
    }

    public void hide(boolean isAnim) {
        Logger.log("ShakeDropTargetBar", "hide isAnim=" + isAnim);
        // 0 is View.VISIBLE, so a bar that is gone or invisible is left alone.
        if (getVisibility() != 0) {
            return;
        }
        cancelAnimations();
        hideAnimatorSet = new AnimatorSet();
        // The animation starts from the current alpha, offset and scale, so hiding during an
        // unfinished show continues smoothly from where that show stopped.
        float alpha = getAlpha();
        float tan = getTranslationY();
        float sx = getScaleX();
        float sy = getScaleY();
        ObjectAnimator alphaAnim = ObjectAnimator
                .ofFloat(this, "alpha", new float[]{alpha, 0f});
        ObjectAnimator transYAnim = ObjectAnimator
                .ofFloat(this, "translationY", new float[]{tan,
                        -this.getResources().getDimensionPixelSize(R.dimen.menu_mode_top_padding)});
        ObjectAnimator sxAnim = ObjectAnimator
                .ofFloat(this, "scaleX", new float[]{sx, 1.2f});
        ObjectAnimator syAnim = ObjectAnimator
                .ofFloat(this, "scaleY", new float[]{sy, 1.2f});
        hideAnimatorSet.setInterpolator(VSCellLayout.STANDARD_INTERPOLATOR);
        hideAnimatorSet.setDuration(350);
        hideAnimatorSet.play(alphaAnim).with(transYAnim).with(sxAnim).with(syAnim);
        hideAnimatorSet.removeAllListeners();
        hideAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibility(View.GONE);
                setAlpha(0f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Without animation the bar is hidden and made transparent at once, and its translation
        // and scale are left as they are.
        if (isAnim) {
            hideAnimatorSet.start();
        } else {
            setVisibility(View.GONE);
            setAlpha(0f);
        }
    }

    @Override
    public void onDragEnd(DragObject dragOp) {
        // Ending a drag drops any pending switch back to the rearrange hint.
        removeCallbacks(delayedRemindRunnable);
    }

    /**
     * Registers this bar for drag start and end callbacks. A null manager is ignored.
     */
    public void setup(DragManager dragControl) {
        if (dragControl == null) {
            return;
        }
        dragControl.addDragListener(this);
    }

    public void updateTopMargin() {
        ConfigManager configInfo = ConfigManager.getInstance();
        // The configuration is refreshed before it is read, so the margin reflects the current
        // layout info.
        configInfo.refresh();
        // LayoutParams here resolves to FrameLayout.LayoutParams. With any other parameter type
        // the margin is not changed, and setLayoutParams is called so the new margin takes effect.
        if (getLayoutParams() instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) getLayoutParams();
            lp.topMargin = configInfo.getLayoutInfo().getTopMargin();
            setLayoutParams(lp);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These views are looked up once here. Each hint method depends on these fields after
        // inflation, and most of them check for null first.
        arrangeTextView = findViewById(R.id.tv_drag_rearrange);
        arrangeContainer = (RelativeLayout) findViewById(R.id.drag_arrange_container);
        shakeIconView = findViewById(R.id.img_icon_shake);
        fakeTextView = findViewById(R.id.tv_drag_fake);
        Resources resources = getResources();
        deleteLabel = resources.getString(R.string.popup_item_delete);
        uninstallLabel = resources.getString(R.string.uninstall_app);
        shakeSortNote = resources.getString(R.string.shake_sort_shortcut_item_note_text);
        rearrangeNote = resources.getString(R.string.drag_celllayout_preview_rearrange_note_text_modify);
        multiDragNote = resources.getString(R.string.multi_drag_app_note_text);
        cancelAreaNote = resources.getString(R.string.multi_drag_cancel_area_text);
        addLibraryNote = resources.getString(R.string.drag_celllayout_from_add_library);
    }

    public void showCancelAreaRemind(){
        // The cancel-area hint is shown only when more than one item was picked. For example, a
        // pickedCount of 1 leaves the current text unchanged.
        if(pickedCount > 1) {
            switchRemindText(cancelAreaNote);
        }
    }


    @Override
    public DropTargetContract.Presenter getPresenter() {
        return presenter;
    }

    public void setPresenter(DropTargetContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setPresenter(Object presenter) {
        // The argument is cast, so passing an object that is not a Presenter throws
        // ClassCastException.
        setPresenter((DropTargetContract.Presenter) presenter);
    }

    @Override
    public void onClick(View v) {

    }
}
