package com.torviria.widget.components.indexbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torviria.core.utils.VPixelUtils;

/**
 * The index bar with a bubble beside it that shows the entry under the finger while sliding; the
 * bubble goes away a set time after the finger lifts.
 */
public class VToastThumb extends VThumbSelector {
    private final TextView toastView;
    private final PopupWindow toast;
    private final Runnable hideToast;
    private int toastDelayedTime = 300;
    private OnSlideListener outerListener;

    public VToastThumb(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VToastThumb(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        toastView = new TextView(context);
        toastView.setGravity(Gravity.CENTER);
        toastView.setTextSize(28f);
        int size = VPixelUtils.dp2Px(56f);
        toast = new PopupWindow(toastView, size, size);
        // A single Runnable instance, so removeCallbacks cancels exactly the hide that was posted.
        hideToast = toast::dismiss;
        // The base class holds this internal listener. Callers' listeners go to outerListener and
        // are told after the bubble is updated.
        super.setSlideListener(new OnSlideListener() {
            @Override
            public void onSlide(View view, int index) {
                showToast(index);
                if (outerListener != null) {
                    outerListener.onSlide(view, index);
                }
            }

            @Override
            public void onSlideEnd(View view) {
                // Drops any earlier pending hide so that only the latest lift counts.
                removeCallbacks(hideToast);
                postDelayed(hideToast, toastDelayedTime);
                if (outerListener != null) {
                    outerListener.onSlideEnd(view);
                }
            }

            @Override
            public void onSlideStart(View view, int index) {
                showToast(index);
                if (outerListener != null) {
                    outerListener.onSlideStart(view, index);
                }
            }
        });
    }

    public void setToastDelayedTime(int toastDelayedTime) {
        this.toastDelayedTime = toastDelayedTime;
    }

    @Override
    public void setSlideListener(OnSlideListener onSlideListener) {
        // Replaces only the outer listener. The internal one on the base class stays, so the
        // bubble keeps working.
        outerListener = onSlideListener;
    }

    private void showToast(int index) {
        // An out-of-range index or a view with no window token shows nothing; the popup needs a
        // window to attach to.
        if (index < 0 || getAlphabetBackup() == null || index >= getAlphabetBackup().size() || getWindowToken() == null) {
            return;
        }
        // Cancels a pending hide, so sliding again keeps the bubble up.
        removeCallbacks(hideToast);
        toastView.setText(String.valueOf(getAlphabetBackup().get(index).getContent()));
        if (!toast.isShowing()) {
            // Placed left of the bar: x is minus the bubble width minus 8dp, and y is raised by
            // half the bar's height.
            toast.showAsDropDown(this, -toast.getWidth() - VPixelUtils.dp2Px(8f), -getHeight() / 2);
        }
    }
}
