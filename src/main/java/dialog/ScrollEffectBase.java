package dialog;

import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * The base of a scroll effect (fast-scroll bar) laid over a dialog's scrolling content: the
 * subclass builds the scroller for the content view, and the effect's calls go to it.
 */
public abstract class ScrollEffectBase {
    public final ViewGroup content;
    /** The scroller that createScroller built for the content, or null when none could be built. */
    public Object view;

    public ScrollEffectBase(ViewGroup content) {
        this.content = content;
        // Runs from the constructor, before subclass fields are set, so createScroller can use
        // only its argument. A null result leaves view null, and subclass calls must allow for
        // that.
        view = createScroller(content);
    }

    public abstract Object createScroller(ViewGroup view);

    public abstract Object getTarget();

    public abstract int getScrollRange();

    public abstract void release();

    public abstract void setScale(float scale);

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract void setInsets(int left, int top, int right, int bottom);

    public abstract void setScrollable(boolean scrollable);
}
