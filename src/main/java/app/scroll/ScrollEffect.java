package app.scroll;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

/**
 * Scroll bar and fast-scroll thumb drawn in the overlay of a scrolling container. The thin bar
 * (handle) follows every scroll; the thumb can be dragged to seek, and while it is dragged a
 * popup shows the section text the host reports. Views are placed by hand because overlay
 * children are never laid out by their parent.
 */
public class ScrollEffect {

    /**
     * The scrolling container as the effect sees it: scroll metrics, scrolling, the overlay to
     * draw into and the hooks for touch and scroll events.
     */
    public interface ScrollHost {
        int getHorizontalScrollOffset();

        int getHorizontalScrollRange();

        int getHorizontalScrollExtent();

        int getVerticalScrollOffset();

        int getVerticalScrollRange();

        int getVerticalScrollExtent();

        @Nullable
        CharSequence getPopupText();

        void scrollBy(int dx, int dy);

        ViewGroupOverlay getOverlay();

        /**
         * The effect registers its onTouchEvent here; it returns true for the events of a thumb
         * drag.
         */
        void addOnTouchEventListener(@NonNull ItemFilter<MotionEvent> onTouchEvent);

        void addOnScrollChangedListener(@NonNull Runnable onScrollChanged);
    }

    /**
     * Shows and hides the effect's views: showView/slideOut for the bar alone, showViews/hideViews
     * for bar and thumb together, fadeIn/fadeOut for the popup.
     */
    public interface AnimationCallback {
        void showView(@NonNull View view);

        void slideOut(@NonNull View view);

        void showViews(@NonNull View view, @NonNull View view1);

        void hideViews(@NonNull View view, @NonNull View view1);

        void fadeIn(@NonNull View view);

        void fadeOut(@NonNull View view);

        /** Delay in ms before the views hide after scrolling stops. */
        int getDelay();

        /** Whether the views hide by themselves after the delay. */
        boolean isEnabled();
    }

    @NonNull
    public final ViewGroup view;
    @NonNull
    public final ScrollHost scrollHost;
    @NonNull
    public final AnimationCallback animationCallback;
    @NonNull
    public final View handleView;
    @NonNull
    public final View thumbView;
    @NonNull
    public final TextView popupView;
    @Nullable
    public final Rect userPadding;
    public final Rect insets = new Rect();
    public final int touchSlop;
    /**
     * 48 dp in pixels, truncated: at density 2.75 it is 132.
     */
    public final int minTouchTargetSize;

    public boolean enabled = true;
    public boolean visible = true;
    public boolean barEnabled = true;
    public boolean barVisible = true;
    public boolean textPopupEnabled = true;
    public boolean autoHide = true;
    public boolean scrollable = true;
    public boolean popupVisible = true;
    public float scale = 1f;
    /**
     * Extra distance between thumb and popup, added on the side away from the thumb.
     */
    public int popupAnimationDelta;
    /** Extra vertical shift of the views, used while the container over-scrolls. */
    public int overScrollOffset;
    /**
     * -1 means the user or view padding is used; 0 or more replaces it. Insets are added either
     * way.
     */
    public int scrollbarPaddingTop = -1;
    public int scrollbarPaddingBottom = -1;

    public boolean dragging;
    public float downX;
    public float downY;
    public float lastY;
    /**
     * Moves are measured from this top and the down position, not step by step, so rounding never
     * adds up.
     */
    public int dragStartThumbTop;
    public final Rect tempRect = new Rect();

    /**
     * A single instance, so removeCallbacks can cancel a hide that is already posted.
     */
    @NonNull
    public final Runnable autoHideRunnable = this::hideViews;

    public ScrollEffect(@NonNull ViewGroup view, @NonNull ScrollHost scrollHost, @Nullable Rect padding,
                        @NonNull Drawable handleDrawable, @NonNull Drawable thumbDrawable,
                        @NonNull Consumer<TextView> textBinder, @NonNull AnimationCallback animationCallback) {
        this.view = view;
        this.scrollHost = scrollHost;
        this.userPadding = padding;
        this.animationCallback = animationCallback;
        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minTouchTargetSize = (int) (48 * view.getResources().getDisplayMetrics().density);

        handleView = new View(view.getContext());
        handleView.setBackground(handleDrawable);
        thumbView = new View(view.getContext());
        thumbView.setBackground(thumbDrawable);
        popupView = new TextView(view.getContext());
        popupView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The binder styles the popup before it goes into the overlay.
        textBinder.accept(popupView);
        // Everything starts hidden; the first scroll shows it.
        handleView.setAlpha(0f);
        thumbView.setAlpha(0f);
        popupView.setAlpha(0f);

        ViewGroupOverlay overlay = scrollHost.getOverlay();
        overlay.add(handleView);
        overlay.add(thumbView);
        overlay.add(popupView);

        // Laid out before the listeners are added; the views stay at alpha 0 until a scroll shows
        // them.
        refresh();
        scrollHost.addOnScrollChangedListener(this::onScrollChanged);
        scrollHost.addOnTouchEventListener(this::onTouchEvent);
    }

    public int getTopPadding() {
        // Explicit scrollbar padding wins, then the user padding, then the view's own.
        int top = scrollbarPaddingTop >= 0 ? scrollbarPaddingTop
                : (userPadding != null ? userPadding.top : view.getPaddingTop());
        return top + insets.top;
    }

    public int getBottomPadding() {
        int bottom = scrollbarPaddingBottom >= 0 ? scrollbarPaddingBottom
                : (userPadding != null ? userPadding.bottom : view.getPaddingBottom());
        return bottom + insets.bottom;
    }

    public int getLeftPadding() {
        return (userPadding != null ? userPadding.left : view.getPaddingLeft()) + insets.left;
    }

    public int getRightPadding() {
        return (userPadding != null ? userPadding.right : view.getPaddingRight()) + insets.right;
    }

    /** Height of the thumb, the part of the track its top can never enter. */
    public int getScrollbarOffset() {
        return thumbHeight();
    }

    public int getScrollRange() {
        return scrollHost.getVerticalScrollRange();
    }

    public void setInsets(int left, int top, int right, int bottom) {
        insets.set(left, top, right, bottom);
        refresh();
    }

    public void setScrollbarPadding(int top, int bottom) {
        scrollbarPaddingTop = top;
        scrollbarPaddingBottom = bottom;
        refresh();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refresh();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        refresh();
    }

    public void setBarEnabled(boolean enabled) {
        this.barEnabled = enabled;
        refresh();
    }

    public void setBarVisible(boolean visible) {
        this.barVisible = visible;
        refresh();
    }

    public void setTextPopupEnabled(boolean enabled) {
        this.textPopupEnabled = enabled;
        // Only the popup reacts now; it is next shown at the start of a drag.
        if (!enabled) {
            animationCallback.fadeOut(popupView);
        }
    }

    public void setPopupVisible(boolean visible) {
        this.popupVisible = visible;
        if (!visible) {
            animationCallback.fadeOut(popupView);
        }
    }

    public void setPopupAnimationDelta(int delta) {
        this.popupAnimationDelta = delta;
        refresh();
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
        // Turning it off cancels a pending hide; turning it on schedules nothing until the next
        // scroll or drag end.
        if (!autoHide) {
            view.removeCallbacks(autoHideRunnable);
        }
    }

    public void setScrollable(boolean scrollable) {
        // Only touch handling reads this flag, so no layout is needed.
        this.scrollable = scrollable;
    }

    public void setScale(float scale) {
        this.scale = scale;
        // Only the vertical scale changes; positions still come from layout, while getHitRect sees
        // the scaled thumb.
        handleView.setScaleY(scale);
        thumbView.setScaleY(scale);
        refresh();
    }

    /** Removes the views from the overlay; the effect draws nothing afterwards. */
    public void release() {
        view.removeCallbacks(autoHideRunnable);
        ViewGroupOverlay overlay = scrollHost.getOverlay();
        overlay.remove(handleView);
        overlay.remove(thumbView);
        overlay.remove(popupView);
    }

    /** Called with the over-scroll distance of the container; the views move along with it. */
    public void onScrolled(int offset) {
        // The shift stays until refresh resets it to 0.
        overScrollOffset = offset;
        layoutViews();
    }

    /** Lays the views out again from the current scroll position, without showing them. */
    public void refresh() {
        overScrollOffset = 0;
        layoutViews();
    }

    public void onScrollChanged() {
        layoutViews();
        showViews();
        scheduleAutoHide();
    }

    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // When any check fails, the event is not consumed and passes on to the container.
        if (!enabled || !visible || !scrollable || !isScrollable()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // A thumb at alpha 0 cannot be grabbed, so touches on the hidden bar reach the
                // content.
                if (thumbView.getAlpha() > 0 && isInThumb(x, y)) {
                    startDrag(y);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                // The thumb follows the finger by the distance moved since the down event: started
                // at top 300 and moved 40, it seeks 340.
                seekThumbTo(dragStartThumbTop + (int) (y - downY));
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                view.getParent().requestDisallowInterceptTouchEvent(false);
                animationCallback.fadeOut(popupView);
                scheduleAutoHide();
                return true;
            default:
                // Other actions, such as extra pointers, are consumed only while dragging.
                return dragging;
        }
    }

    public void startDrag(float y) {
        dragging = true;
        lastY = y;
        dragStartThumbTop = thumbTop();
        view.getParent().requestDisallowInterceptTouchEvent(true);
        view.removeCallbacks(autoHideRunnable);
        showViews();
        updatePopupText();
        // The popup fades in only when both switches allow it and the host reports non-empty text.
        if (textPopupEnabled && popupVisible && !TextUtils.isEmpty(popupView.getText())) {
            animationCallback.fadeIn(popupView);
        }
    }

    /** Scrolls the host so that the thumb top lands on the given position inside the track. */
    public void seekThumbTo(int thumbTop) {
        int trackLength = trackLength();
        int scrollable = scrollHost.getVerticalScrollRange() - scrollHost.getVerticalScrollExtent();
        if (trackLength <= 0 || scrollable <= 0) {
            return;
        }
        // Long math avoids overflow. A track of 1000, 5000 scrollable pixels and a thumb 250 into
        // the track give offset 1250.
        int clamped = Math.max(0, Math.min(trackLength, thumbTop - getTopPadding()));
        int targetOffset = (int) ((long) scrollable * clamped / trackLength);
        int dy = targetOffset - scrollHost.getVerticalScrollOffset();
        if (dy != 0) {
            scrollHost.scrollBy(0, dy);
        }
        // Views are placed right away rather than waiting for the scroll callback.
        layoutViews();
        updatePopupText();
    }

    public boolean isScrollable() {
        return scrollHost.getVerticalScrollRange() > scrollHost.getVerticalScrollExtent();
    }

    public boolean isInThumb(float x, float y) {
        thumbView.getHitRect(tempRect);
        // The touch target is widened to the minimum size around the thumb.
        int extraX = Math.max(0, (minTouchTargetSize - tempRect.width()) / 2);
        // A thumb 24 by 60 with a 132-pixel minimum grows by 54 on each side and 36 above and
        // below.
        int extraY = Math.max(0, (minTouchTargetSize - tempRect.height()) / 2);
        tempRect.inset(-extraX, -extraY);
        return tempRect.contains((int) x, (int) y);
    }

    public void showViews() {
        if (!isScrollable()) {
            return;
        }
        view.removeCallbacks(autoHideRunnable);
        if (enabled && visible) {
            if (barEnabled && barVisible) {
                animationCallback.showViews(handleView, thumbView);
            } else {
                animationCallback.showView(thumbView);
            }
        } else if (barEnabled && barVisible) {
            // With the effect off, only the bar can show.
            animationCallback.showView(handleView);
        }
    }

    public void hideViews() {
        if (dragging) {
            return;
        }
        if (enabled && visible) {
            if (barEnabled && barVisible) {
                animationCallback.hideViews(handleView, thumbView);
            } else {
                animationCallback.slideOut(thumbView);
            }
        } else {
            // With the effect off, only the handle slides out, whatever the bar flags.
            animationCallback.slideOut(handleView);
        }
    }

    public void scheduleAutoHide() {
        view.removeCallbacks(autoHideRunnable);
        // Both the effect's and the callback's switches must allow hiding, and never during a
        // drag.
        if (autoHide && animationCallback.isEnabled() && !dragging) {
            view.postDelayed(autoHideRunnable, animationCallback.getDelay());
        }
    }

    public void updatePopupText() {
        CharSequence text = scrollHost.getPopupText();
        // Compared by content, so an unchanged section skips measuring and layout.
        if (!TextUtils.equals(text, popupView.getText())) {
            popupView.setText(text);
            layoutPopup();
        }
    }

    public int thumbHeight() {
        Drawable drawable = thumbView.getBackground();
        int height = drawable != null ? drawable.getIntrinsicHeight() : 0;
        // Drawables with no intrinsic height report -1, which counts as 0.
        return Math.max(height, 0);
    }

    public int trackLength() {
        // Can be negative on a short container; callers clamp it or stop.
        return view.getHeight() - getTopPadding() - getBottomPadding() - thumbHeight();
    }

    /** Top of the thumb for the current scroll position, over-scroll shift included. */
    public int thumbTop() {
        int scrollable = scrollHost.getVerticalScrollRange() - scrollHost.getVerticalScrollExtent();
        int trackLength = Math.max(0, trackLength());
        // A track of 1000 and an offset of 2500 out of 5000 scrollable give 500; long math avoids
        // overflow.
        int offset = scrollable > 0
                ? (int) ((long) trackLength * scrollHost.getVerticalScrollOffset() / scrollable) : 0;
        offset = Math.max(0, Math.min(trackLength, offset));
        // The over-scroll shift is added after the clamp, so the thumb may leave the track while
        // over-scrolling.
        return getTopPadding() + offset + overScrollOffset;
    }

    public void layoutViews() {
        int width = view.getWidth();
        int height = view.getHeight();
        // Before the first layout there is no size, so nothing is placed.
        if (width == 0 || height == 0) {
            return;
        }
        boolean rtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int top = thumbTop();

        Drawable thumb = thumbView.getBackground();
        int thumbWidth = thumb != null ? Math.max(thumb.getIntrinsicWidth(), 0) : 0;
        int thumbHeight = thumbHeight();
        // In RTL the thumb sits at the left padding edge, otherwise at the right.
        int thumbLeft = rtl ? getLeftPadding() : width - getRightPadding() - thumbWidth;
        thumbView.layout(thumbLeft, top, thumbLeft + thumbWidth, top + thumbHeight);
        // Laid out even when invisible, so the popup can still align with it.
        thumbView.setVisibility(enabled && visible ? View.VISIBLE : View.INVISIBLE);

        // The bar is as long as the visible share of the content, but never shorter than its
        // drawable, and it is centred on the thumb's column.
        Drawable handle = handleView.getBackground();
        int handleWidth = handle != null ? Math.max(handle.getIntrinsicWidth(), 0) : 0;
        int handleMin = handle != null ? Math.max(handle.getIntrinsicHeight(), 0) : 0;
        int range = scrollHost.getVerticalScrollRange();
        int track = height - getTopPadding() - getBottomPadding();
        // A track of 2000 with an extent of 2000 out of a range of 10000 gives 400, raised to the
        // drawable's height if that is larger.
        int handleHeight = range > 0
                ? Math.max(handleMin, (int) ((long) track * scrollHost.getVerticalScrollExtent() / range))
                : handleMin;
        handleHeight = Math.min(handleHeight, Math.max(track, 0));
        int scrollable = range - scrollHost.getVerticalScrollExtent();
        // The handle's top travels the track minus its own height, so at the end of the content
        // its bottom meets the bottom padding.
        int handleTop = getTopPadding() + overScrollOffset + (scrollable > 0
                ? (int) ((long) (track - handleHeight) * scrollHost.getVerticalScrollOffset() / scrollable) : 0);
        int handleLeft = rtl ? getLeftPadding() : width - getRightPadding() - handleWidth;
        if (thumbWidth > handleWidth) {
            // A 24-wide thumb and an 8-wide handle shift the handle 8 pixels toward the thumb's
            // centre.
            handleLeft += rtl ? (thumbWidth - handleWidth) / 2 : -(thumbWidth - handleWidth) / 2;
        }
        handleView.layout(handleLeft, handleTop, handleLeft + handleWidth, handleTop + handleHeight);
        handleView.setVisibility(barEnabled && barVisible ? View.VISIBLE : View.INVISIBLE);

        layoutPopup();
    }

    /** Places the popup beside the thumb, kept inside the padded area of the container. */
    public void layoutPopup() {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        boolean rtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) popupView.getLayoutParams();
        // AT_MOST lets the popup wrap its text but never exceed the container.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        popupView.measure(widthSpec, heightSpec);
        int popupWidth = popupView.getMeasuredWidth();
        int popupHeight = popupView.getMeasuredHeight();
        // The end margin of the popup's params serves as its gap from the thumb.
        int margin = params != null ? params.getMarginEnd() : 0;
        int thumbEdge = rtl ? thumbView.getRight() : thumbView.getLeft();
        int left = rtl ? thumbEdge + margin + popupAnimationDelta
                : thumbEdge - margin - popupWidth - popupAnimationDelta;
        int top = thumbView.getTop() + (thumbView.getHeight() - popupHeight) / 2;
        // Clamped into the padded area; when the popup is taller than that, the top padding wins.
        top = Math.max(getTopPadding(), Math.min(height - getBottomPadding() - popupHeight, top));
        // Horizontally it is kept inside the container, padding ignored.
        left = Math.max(0, Math.min(width - popupWidth, left));
        popupView.layout(left, top, left + popupWidth, top + popupHeight);
    }
}
