package com.google.android.material.snackbar;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torviria.widget.snackbar.R;

/**
 * The content of the snackbar: the message (vsnackbar_text) and the action button
 * (vsnackbar_action) side by side; a long message with a wide action puts the action below it.
 */
public class VSnackbarContentLayoutInternal extends LinearLayout implements ContentViewCallback {
    private TextView messageView;
    private Button actionView;
    /**
     * 0, the default, keeps the action beside the message however wide it is.
     */
    private int maxInlineActionWidth;

    public VSnackbarContentLayoutInternal(Context context) {
        this(context, null);
    }

    public VSnackbarContentLayoutInternal(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Until inflation finishes both getters return null.
        messageView = findViewById(R.id.vsnackbar_text);
        actionView = findViewById(R.id.vsnackbar_action);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public Button getActionView() {
        return actionView;
    }

    /** An action wider than this (px) goes below a message of more than one line. */
    public void setMaxInlineActionWidth(int width) {
        maxInlineActionWidth = width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reset on every pass, so a message that shrinks back to one line puts the action beside
        // it again.
        setOrientation(HORIZONTAL);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (messageView == null || actionView == null || actionView.getVisibility() != VISIBLE) {
            return;
        }
        // The line count comes from the first pass, at the width left beside the action.
        Layout layout = messageView.getLayout();
        boolean multiLine = layout != null && layout.getLineCount() > 1;
        // Example: a two-line message, an action 300px wide and a limit of 200px give vertical.
        if (multiLine && maxInlineActionWidth > 0 && actionView.getMeasuredWidth() > maxInlineActionWidth) {
            setOrientation(VERTICAL);
            // A second pass is needed because the children's sizes depend on the orientation.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void animateContentIn(int delay, int duration) {
        fade(messageView, 0f, 1f, delay, duration);
        if (actionView != null && actionView.getVisibility() == VISIBLE) {
            fade(actionView, 0f, 1f, delay, duration);
        }
    }

    @Override
    public void animateContentOut(int delay, int duration) {
        fade(messageView, 1f, 0f, delay, duration);
        if (actionView != null && actionView.getVisibility() == VISIBLE) {
            fade(actionView, 1f, 0f, delay, duration);
        }
    }

    private static void fade(View view, float from, float to, int delay, int duration) {
        if (view == null) {
            return;
        }
        // Starting from the given alpha means an earlier animation cannot leave the fade beginning
        // part way. Delay and duration are in milliseconds.
        view.setAlpha(from);
        view.animate().alpha(to).setDuration(duration).setStartDelay(delay).start();
    }
}
