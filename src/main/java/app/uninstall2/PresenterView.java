/*
 * Pairs a view with a presenter of type T and exposes only the padding, child and redraw calls a
 * presenter uses.
 */
package app.uninstall2;

import android.view.View;

/**
 * 需要与presenter交互时，使用此接口屏蔽view的差异
 */
public interface PresenterView<T> {

    T getPresenter();

    void setPresenter(T presenter);

    int getPaddingTop();

    int getPaddingLeft();

    void invalidate();

    void requestLayout();

    View getChildAt(int index);

    int getChildCount();

}
