package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import java.util.ArrayList;
import java.util.List;

/**
 * The new-style gear seekbar: the tick seekbar of VTickProgressBar with evenly spaced gears, a
 * current gear ("tick level"), tracking callbacks and a value bubble ("toast") above the thumb.
 */
public class VAbsSeekbarNewStyle extends VTickProgressBar {
    /** How close, in pixels, a drag must come to a gear to snap onto it. */
    public static final int TOUCH_TOLERANCE_PX = 20;
    /**
     * Milliseconds the bubble lingers after the last move or after release.
     */
    private static final long TOAST_DISMISS_DELAY = 700;

    public interface SeekBarChangeListener {
        void onStartTrackingTouch(VAbsSeekbarNewStyle seekBar);

        void onProgressChanged(VAbsSeekbarNewStyle seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(VAbsSeekbarNewStyle seekBar);
    }

    public SeekBarChangeListener changeListener;
    public boolean animationEnabled = true;
    public int tickCount;
    public List<String> tickContentDes = new ArrayList<>();
    public boolean keyChanging;

    public VGearSeekbarCompat.ToastListener toastListener;
    public PopupWindow toastPopup;
    public TextView toastTextView;
    public int toastOffsetY;
    /**
     * endDrag and showToast remove any earlier post before posting, so only one dismiss is
     * pending.
     */
    public final Runnable dismissToastTask = new Runnable() {
        @Override
        public void run() {
            if (toastPopup != null && toastPopup.isShowing()) {
                toastPopup.dismiss();
            }
        }
    };

    public VAbsSeekbarNewStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VAbsSeekbarNewStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VAbsSeekbarNewStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // In this constructor, the gears start empty rather than null when the parent set none.
        if (tickPositions == null) {
            tickPositions = new int[0];
        }
        // 13dp in pixels, e.g. 39 px at density 3.
        toastOffsetY = (int) (13.0f * context.getResources().getDisplayMetrics().density);
    }

    public void setOnSeekBarChangeListener(SeekBarChangeListener listener) {
        changeListener = listener;
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    @Override
    public void beginDrag() {
        super.beginDrag();
        if (changeListener != null) {
            changeListener.onStartTrackingTouch(this);
        }
    }

    @Override
    public void endDrag() {
        super.endDrag();
        if (changeListener != null) {
            changeListener.onStopTrackingTouch(this);
        }
        if (toastPopup != null && toastPopup.isShowing()) {
            // Restarted so the bubble lingers for the full delay after release, not after an
            // earlier move.
            removeCallbacks(dismissToastTask);
            postDelayed(dismissToastTask, TOAST_DISMISS_DELAY);
        }
    }

    /** Without animation a jump lands at once: the animated jump of a tap is turned off. */
    @Override
    public void setProgressCompat(int progress, boolean animate) {
        // A jump animates only when both the caller and this view allow it.
        super.setProgressCompat(progress, animate && animationEnabled);
    }

    @Override
    public boolean updateProgress(int progress, boolean isPending, boolean callChangeListener, boolean skipHaptic) {
        // Progress is compared before and after because the parent may leave it unchanged.
        // Callbacks and the bubble fire only on a real change.
        int oldProgress = getProgress();
        boolean result = super.updateProgress(progress, isPending, callChangeListener, skipHaptic);
        int newProgress = getProgress();
        if (newProgress != oldProgress) {
            // A change counts as the user's while dragging, during a touch, or inside a key press.
            boolean fromUser = dragging || touchDown || keyChanging;
            updateTickDescription();
            if (fromUser) {
                showToast();
            }
            if (changeListener != null) {
                changeListener.onProgressChanged(this, newProgress, fromUser);
            }
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Set around the parent's key handling so the changes it makes count as from the user. The
        // finally block clears it even if handling throws.
        keyChanging = true;
        try {
            return super.onKeyDown(keyCode, event);
        } finally {
            keyChanging = false;
        }
    }

    /** Spreads the gears evenly from min to max; below two gears there are none. */
    public void setTickCount(int count) {
        tickCount = count;
        if (count < 2) {
            tickPositions = new int[0];
        } else {
            int min = getMinCompat();
            int range = getMax() - min;
            tickPositions = new int[count];
            for (int i = 0; i < count; i++) {
                // Example: min 0, max 100, 4 gears gives 0, 33, 67, 100 (33.3 rounds to 33, 66.7
                // to 67).
                tickPositions[i] = min + Math.round((float) i * range / (count - 1));
            }
        }
        // A pending gear past the new count is dropped, so the next draw does not move to a gear
        // that no longer exists.
        if (pendingTickIndex >= tickPositions.length) {
            pendingTickUpdate = false;
        }
        invalidate();
    }

    /** The gear nearest to the progress, or the one asked for before the next draw moves there. */
    public int getCurrentTickLevel() {
        if (tickPositions == null || tickPositions.length == 0) {
            return 0;
        }
        // A pending level is reported before the draw applies it, so a read right after a set
        // agrees with it.
        if (pendingTickUpdate) {
            return pendingTickIndex;
        }
        int progress = getProgress();
        int level = 0;
        for (int i = 1; i < tickPositions.length; i++) {
            // Strict < keeps the lower gear on a tie.
            if (Math.abs(progress - tickPositions[i]) < Math.abs(progress - tickPositions[level])) {
                level = i;
            }
        }
        return level;
    }

    /** Moves to the gear, clamped to the gears there are; the move happens at the next draw. */
    public void setCurrentTickLevel(int level) {
        if (tickPositions == null || tickPositions.length == 0) {
            return;
        }
        // With 5 gears, level 7 becomes 4 and -1 becomes 0.
        if (level >= tickPositions.length) {
            level = tickPositions.length - 1;
        } else if (level < 0) {
            level = 0;
        }
        pendingTickIndex = level;
        pendingTickUpdate = true;
        invalidate();
    }

    /** One description per gear, read out for the current gear; set the gear count first. */
    public void setTickContentDes(List<String> list) {
        // Needs at least one entry per gear, otherwise it throws. Extra entries are allowed.
        if (list.size() >= tickCount) {
            tickContentDes = list;
            updateTickDescription();
        } else {
            throw new IllegalArgumentException("contentDes list的size必须大于等于设置tickcount");
        }
    }

    public final void updateTickDescription() {
        int level = getCurrentTickLevel();
        // With no entry for the level, the content description is left as it was.
        if (tickContentDes != null && level < tickContentDes.size()) {
            setContentDescription(tickContentDes.get(level));
        }
    }

    /** Turns the value bubble on; it shows the current gear's description, else the progress. */
    public void setToastListener(VGearSeekbarCompat.ToastListener listener) {
        toastListener = listener;
        ensureToast();
    }

    public void setToastColor(@ColorInt int color) {
        ensureToast();
        if (toastTextView != null && toastTextView.getBackground() != null) {
            toastTextView.getBackground().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        }
    }

    public void setToastTextColor(@ColorInt int color) {
        ensureToast();
        if (toastTextView != null) {
            toastTextView.setTextColor(color);
        }
    }

    public final void ensureToast() {
        // Built once; later calls reuse the same popup.
        if (toastPopup != null) {
            return;
        }
        View toastView = LayoutInflater.from(getContext()).inflate(R.layout.torviria_layout_seekbar_toast_rom14_0, null);
        toastPopup = new PopupWindow(toastView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toastPopup.setAnimationStyle(R.style.Widget_TorviRia_SeekBar_PopupAnimation);
        toastTextView = toastView.findViewById(R.id.torviria_toast_textview);
    }

    /** Shows the bubble centred above the thumb while the user moves it. */
    public final void showToast() {
        // Shows only after setToastListener and while attached, since a popup needs the window
        // token.
        if (toastListener == null || toastPopup == null || getWindowToken() == null) {
            return;
        }
        int level = getCurrentTickLevel();
        if (toastTextView != null) {
            if (tickContentDes != null && level < tickContentDes.size()) {
                toastTextView.setText(tickContentDes.get(level));
            } else {
                toastTextView.setText(String.valueOf(getProgress()));
            }
        }
        View content = toastPopup.getContentView();
        // Measured unconstrained to get the bubble's natural size before centring it.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        int range = getMax() - getMinCompat();
        // Example: min 0, max 10, progress 5 gives 0.5. Width 300 with 20 px padding each side
        // gives 260 available, so anchorX is 130 + 20 = 150. With a zero range the bubble sits at
        // the start.
        float scale = range > 0 ? (float) (getProgress() - getMinCompat()) / range : 0f;
        int anchorX = isRtl() && mirrorEnabled
                ? -(int) (available * scale) - getPaddingRight()
                : (int) (available * scale) + getPaddingLeft();
        int x = anchorX - content.getMeasuredWidth() / 2;
        // The drop-down offset counts from the anchor's bottom. This puts the bubble's bottom
        // toastOffsetY above the bar's vertical centre.
        int y = -getHeight() / 2 - toastOffsetY - content.getMeasuredHeight();
        if (toastPopup.isShowing()) {
            // Already showing: it is moved in place, and -1 keeps its current size.
            toastPopup.update(this, x, y, -1, -1);
        } else {
            toastPopup.showAsDropDown(this, x, y);
        }
        removeCallbacks(dismissToastTask);
        // During a drag it stays up; endDrag schedules the dismiss.
        if (!dragging) {
            postDelayed(dismissToastTask, TOAST_DISMISS_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pending dismiss is dropped and the popup closed, so neither outlives the window.
        removeCallbacks(dismissToastTask);
        if (toastPopup != null && toastPopup.isShowing()) {
            toastPopup.dismiss();
        }
    }
}
