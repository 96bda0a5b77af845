package com.google.android.material.snackbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.torviria.widget.snackbar.R;

/**
 * The product's snackbar: a short message with an optional action at the bottom of the screen,
 * shown and dismissed like material's Snackbar (which is final) but with its own layouts.
 */
public class VSnackbarInternal extends VBaseTransientBottomBarInternal<VSnackbarInternal> {

    /**
     * Private so the bar is only built through make, which guarantees the content type that
     * getContentLayout casts to.
     */
    private VSnackbarInternal(@NonNull ViewGroup parent, @NonNull View content,
            @NonNull com.google.android.material.snackbar.ContentViewCallback contentViewCallback) {
        super(parent, content, contentViewCallback);
    }

    /**
     * A snackbar for the view's window: it sits in the nearest CoordinatorLayout above the view,
     * else in the window's content frame.
     */
    @NonNull
    public static VSnackbarInternal make(@NonNull View view, @NonNull CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            // The view has no CoordinatorLayout and no FrameLayout above it, which happens when it
            // is not attached to a window.
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
        // The parent supplies layout params only; material adds the content to the bar's own
        // frame.
        VSnackbarContentLayoutInternal content = (VSnackbarContentLayoutInternal) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.torviria_snackbar_mtrl_layout_snackbar_include_rom_13_5, parent, false);
        // The content is also the ContentViewCallback, so the bar's show and hide fade the message
        // and a visible action.
        VSnackbarInternal snackbar = new VSnackbarInternal(parent, content, content);
        // setText needs the content to be the frame's first child already, which the constructor
        // has arranged.
        snackbar.setText(text);
        snackbar.setDuration(duration);
        return snackbar;
    }

    @Nullable
    private static ViewGroup findSuitableParent(View view) {
        // A CoordinatorLayout or the window's content frame ends the walk at once. Any other
        // FrameLayout overwrites the fallback, so the fallback is the highest one reached.
        ViewGroup fallback = null;
        do {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                } else {
                    fallback = (ViewGroup) view;
                }
            }
            if (view != null) {
                ViewParent parent = view.getParent();
                // The top of the hierarchy has a parent that is not a View, which ends the walk.
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);
        return fallback;
    }

    @Override
    protected int getSnackbarBaseLayoutResId() {
        // Material inflates this layout as the bar's frame in place of its own.
        return R.layout.torviria_snackbar_mtrl_layout_snackbar_rom_13_5;
    }

    private VSnackbarContentLayoutInternal getContentLayout() {
        // view is the bar's frame, and the content inflated in make is its first child.
        return (VSnackbarContentLayoutInternal) view.getChildAt(0);
    }

    @NonNull
    public VSnackbarInternal setText(@NonNull CharSequence message) {
        getContentLayout().getMessageView().setText(message);
        return this;
    }

    /** Shows the action; a click runs the listener and dismisses the bar. No text or listener hides it. */
    @NonNull
    public VSnackbarInternal setAction(@Nullable CharSequence text, @Nullable final View.OnClickListener listener) {
        TextView actionView = getContentLayout().getActionView();
        // Both text and listener are needed; either one missing hides the action and drops any old
        // listener.
        if (TextUtils.isEmpty(text) || listener == null) {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
        } else {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(text);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    // The bar is dismissed after the listener runs. Callbacks get
                    // DISMISS_EVENT_ACTION, so they can tell an action click from a timeout or
                    // swipe.
                    dispatchDismiss(BaseCallback.DISMISS_EVENT_ACTION);
                }
            });
        }
        return this;
    }

    /** The bar's own frame; its content is a VSnackbarContentLayoutInternal. */
    public static final class SnackbarLayout extends BaseTransientBottomBar.SnackbarBaseLayout {
        public SnackbarLayout(Context context) {
            super(context);
        }

        public SnackbarLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The content fills the bar's measured width, as material's snackbar does.
            int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // Only the width is forced; the height from the first pass stays. Children
                    // without MATCH_PARENT width keep their first measure.
                    child.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
            }
        }
    }
}
