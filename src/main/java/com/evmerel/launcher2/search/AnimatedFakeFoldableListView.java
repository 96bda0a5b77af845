/*
 * Runs fold and unfold animations for a list by hiding the real ListView and showing a ScrollView
 * snapshot built from its rows. fillViews fills headerContainer with the rows before the affected
 * range, then contentContainer holding the range, then the rows after it. The animator changes
 * contentContainer's height, so the range seems to open or close while the rows below it slide.
 * transitionListener swaps list and snapshot at the start and end and reports to the
 * FoldAnimationListener. While an animation runs, touches are swallowed and dispatchDraw draws the
 * optional pinned header as if the moving block pushed it.
 */
package com.evmerel.launcher2.search;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.evmerel.launcher2.R;
import log2.Logger;

/**
 * 类简述: 用列表项快照模拟折叠/展开动画的FrameLayout，布局中必须包含id为listview的ListView
 */
public class AnimatedFakeFoldableListView extends FrameLayout {
    /**
     * True for the whole of a running animation, fold or unfold alike; it gates touch swallowing
     * and the pinned-header drawing.
     */
    private boolean unfolding = false;
    /**
     * Direction of the current animation; this value is passed to both listener callbacks.
     */
    private boolean folding = false;
    /**
     * Latched during an unfold once the bottom of the animated block rises above the pinned
     * header's height; reset when an unfold starts.
     */
    private boolean headerHidden = false;

    private ValueAnimator animator;
    private AnimatedFakeFoldableListView.FoldAnimationListener foldListener;

    private TimeInterpolator interpolator;
    /**
     * Writes each animated value into contentContainer's height, which lays the snapshot out again
     * and moves every row below the block.
     */
    private ValueAnimator.AnimatorUpdateListener heightUpdater = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
            params.height = (Integer) animation.getAnimatedValue();
            contentContainer.setLayoutParams(params);
        }
    };

    private Animator.AnimatorListener transitionListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            unfolding = true;
            listView.setVisibility(GONE);
            scrollContainer.setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // INVISIBLE rather than GONE keeps the list's layout in place while the swap is
            // pending.
            listView.setVisibility(INVISIBLE);
            if (folding) {
                // 折叠时延后一帧再恢复列表显示
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        unfolding = false;
                        listView.setVisibility(VISIBLE);
                        scrollContainer.setVisibility(GONE);

                        // 折叠动画结束后，把列表滚回原来的位置
                        scrollListToBottom();
                    }
                });
            } else {
                unfolding = false;
                listView.setVisibility(VISIBLE);
                scrollContainer.setVisibility(GONE);
            }
            if (null != foldListener) {
                foldListener.onFoldEnd(folding);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    public AnimatedFakeFoldableListView(Context context) {
        super(context);
    }

    public AnimatedFakeFoldableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedFakeFoldableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnimatedFakeFoldableListView(Context context, AttributeSet attrs, int defStyle,
                                        int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    private int measureHeight(View view) {
        // Both specs are UNSPECIFIED, so the view's natural height is returned whatever the width;
        // the call also leaves the view measured at that size.
        int specW = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int specH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(specW, specH);
        return view.getMeasuredHeight();
    }

    private void scrollListToBottom() {
        // offset is the on-screen bottom of the snapshot content. If the list's last row ends
        // lower, the list's scrollY is animated from that overshoot back to its current value. The
        // time is 300 ms plus 300 ms scaled by overshoot over list height, so an overshoot of 200
        // px in a 1000 px list takes 360 ms.
        final int offset = headerContainer.getBottom() - headerContainer.getScrollY();
        View lastItem = listView.getChildAt(listView.getChildCount() - 1);
        final int itemOffset = lastItem.getBottom();
        if (itemOffset > offset) {
            int headerBottom = listView.getScrollY();
            int moveLength = itemOffset - offset;
            ValueAnimator valueAnimator = ObjectAnimator
                    .ofInt(listView, "scrollY", moveLength, headerBottom);
            valueAnimator.setInterpolator(interpolator);
            valueAnimator.setDuration(300 + (moveLength * 300 / listView.getHeight()));
            valueAnimator.start();
        }
    }

    /**
     * 将需要动画的view填充到headerContainer中
     *
     * @param startPosition 从第一个可见项到此位置之前的项直接放入headerContainer
     * @param endPosition   startPosition到此位置之前的项放入contentContainer，其后的项再接在headerContainer后面
     */
    private void fillViews(int startPosition, int endPosition) {
        headerContainer.removeAllViews();
        contentContainer.removeAllViews();

        Logger.info("Launcher.AnimatedFakeFoldableListView", "firstPosition=" + startPosition + " endPosition=" + endPosition + " FirstVisiblePosition=" + listView.getFirstVisiblePosition());
        int height = 0;
        View tmp;
        int pos = 0;
        // Rows above startPosition go straight into headerContainer. Data rows get fresh adapter
        // views; list header and footer rows become bitmaps from snapshotView and are skipped when
        // they have no laid-out height.
        for (pos = listView.getFirstVisiblePosition(); pos < startPosition; pos++) {
            if (pos >= listView.getHeaderViewsCount() && pos < listView.getCount() - listView.getFooterViewsCount()) {
                tmp = listView.getAdapter().getView(pos, null, headerContainer);
            } else {
                tmp = listView.getAdapter().getView(pos, null, listView);
                if (tmp.getHeight() <= 0) {
                    continue;
                }
                tmp = snapshotView(tmp);
            }

            headerContainer.addView(tmp);
            height += measureHeight(tmp);
        }

        pos = Math.max(startPosition, listView.getFirstVisiblePosition());
        // The affected rows fill contentContainer only up to the list height left after the rows
        // above, so a long range stops once the visible area is covered.
        int limit = listView.getHeight() - height;
        height = 0;
        for (; pos < endPosition && height < limit; pos++) {
            if (pos >= listView.getHeaderViewsCount() && pos < listView.getCount() - listView.getFooterViewsCount()) {
                tmp = listView.getAdapter().getView(pos, null, contentContainer);
            } else {
                tmp = listView.getAdapter().getView(pos, null, listView);
                if (tmp.getHeight() <= 0) {
                    continue;
                }
                tmp = snapshotView(tmp);
            }
            contentContainer.addView(tmp);
            height += measureHeight(tmp);
        }
        // contentContainer is inserted after the rows above. Rows from endPosition on are then
        // appended until another list height is filled or the data ends.
        headerContainer.addView(contentContainer);

        height = 0;
        for (pos = endPosition; height < listView.getHeight() && pos < listView.getCount(); pos++) {
            if (pos >= listView.getHeaderViewsCount() && pos < listView.getCount() - listView.getFooterViewsCount()) {
                tmp = listView.getAdapter().getView(pos, null, headerContainer);
            } else {
                tmp = listView.getAdapter().getView(pos, null, listView);
                if (tmp.getHeight() <= 0) {
                    continue;
                }
                tmp = snapshotView(tmp);
            }
            headerContainer.addView(tmp);
            height += measureHeight(tmp);
        }

        // Scrolls the snapshot by the first list child's offset so it lines up with the list: a
        // first child at y = -40 gives scrollY 40.
        height = (int) listView.getChildAt(0).getY();
        headerContainer.setScrollY(height * -1);
    }

    /**
     * Calls start and end back to back with the same flag; used when a fold needs no animation.
     */
    private void notifyFoldListener(FoldAnimationListener listener, boolean newGartaRio) {
        if (null != listener) {
            listener.onFoldStart(newGartaRio);
            listener.onFoldEnd(newGartaRio);
        }
    }

    private ImageView snapshotView(View view) {
        // Draws the row into its drawing cache and shows that bitmap in a new ImageView, so the
        // snapshot can hold the row without taking it from its parent.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        ImageView content = new ImageView(getContext());
        content.setImageBitmap(view.getDrawingCache());

        return content;
    }

    private void runFoldAnim(int startPosition, int endPosition, int duration, TimeInterpolator interpolator,
                             FoldAnimationListener listener) {
        foldListener = listener;
        this.interpolator = interpolator;
        folding = true;
        // 给列表发送cancel事件
        listView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));

        if (null != foldListener) {
            foldListener.onFoldStart(folding);
        }

        fillViews(startPosition, endPosition);
        final int newHeight = measureHeight(contentContainer);//头部需要折叠的高度
        // When the folded block is the first child, it collapses only to the height that fillViews
        // scrolled off. Its visible part then reaches zero while that scroll offset still fits
        // inside it; otherwise the block collapses fully.
        final int preHeight = headerContainer.getChildAt(0) == contentContainer ?
                headerContainer.getScrollY() : 0; //预留需要展示出的高度
        headerContainer.forceLayout();
        animator = ValueAnimator.ofInt(newHeight, preHeight);

        animator.addUpdateListener(heightUpdater);
        animator.addListener(transitionListener);
        animator.setInterpolator(interpolator);
        // The time grows with block height: 300 ms plus 300 ms scaled by block height over list
        // height. A 600 px block in a 1200 px list runs 450 ms; the duration argument is not read.
        int animationDuration = 300 + (newHeight *  300 / listView.getHeight());
        animator.setDuration(animationDuration);
        animator.start();
    }


    private void setupView(Context context) {
        // Needs the inflated children, which is why onFinishInflate calls it; the snapshot
        // ScrollView is added last so it draws over the list.
        listView = findViewById(R.id.listview);
        if (null == listView) {
            throw new RuntimeException("must has a ListView with id  @+id/listview");
        }
        // Dividers are removed so the stacked snapshot rows match the list's row spacing.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);

        scrollContainer = new ScrollView(context);
        scrollContainer.addView(headerContainer);
        scrollContainer.setVisibility(GONE);

        addView(scrollContainer);
    }

    /**
     * 开始展开动画
     *
     * @param startPosition 要显示的头一项，未加列表头部数量
     * @param endPosition   要显示的最后一项，未加列表头部数量
     * @param duration      未使用，时长按展开高度计算
     * @param listener      动画监听
     * @param interpolator  动画插值器
     */
    public void startUnfoldAnim(int startPosition, int endPosition, int duration, TimeInterpolator interpolator,
                                FoldAnimationListener listener) {
        Logger.info("Launcher.AnimatedFakeFoldableListView", "startUnfoldAnim: " + startPosition + ", endPosition: " + endPosition);

        // An empty or reversed range returns without calling the listener.
        if (endPosition <= startPosition) {
            Logger.info("Launcher.AnimatedFakeFoldableListView", "startUnfoldAnim endposion must > startPostion");

            return;
        }

        // Positions are shifted by the list header count to become ListView positions.
        startUnfoldAnimInner(startPosition + listView.getHeaderViewsCount(), endPosition + listView.getHeaderViewsCount()
                , duration, interpolator, listener);
    }

    public void startUnfoldAnimInner(int startPosition, int endPosition, int duration, TimeInterpolator interpolator,
                                     FoldAnimationListener listener) {
        Logger.info("Launcher.AnimatedFakeFoldableListView", "startUnfoldAnimInner");
        foldListener = listener;
        this.interpolator = interpolator;
        // folding and headerHidden are reset here, and onFoldStart is called only after fillViews,
        // unlike the fold path.
        folding = false;
        headerHidden = false;
        listView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));

        fillViews(startPosition, endPosition);

        if (null != foldListener) {
            foldListener.onFoldStart(folding);
        }

        headerContainer.forceLayout();
        int specWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int specHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentContainer.measure(specWidth, specHeight);
        // In the smooth-scroll branch below no animator starts, so transitionListener never runs
        // and the listener gets onFoldStart without an onFoldEnd from this view.
        if (listView.getBottom() <= listView.getChildAt(listView.getChildCount()-1).getBottom() &&
                headerContainer.getChildAt(headerContainer.getChildCount()-1) == contentContainer) {
            //展开动画时，如果列表已经填充满，且新view位于最后，则直接滚动到目标位置
            listView.smoothScrollToPosition(endPosition);
            return;
        }
        // The block grows from zero to its natural height, with the same height-scaled duration as
        // folding.
        animator = ValueAnimator.ofInt(0, contentContainer.getMeasuredHeight());//因为一开始没有，所以scroll的高度为0.
        animator.addUpdateListener(heightUpdater);
        animator.addListener(transitionListener);
        animator.setInterpolator(interpolator);
        int animationDuration = 300 + (contentContainer.getMeasuredHeight() *  300 / listView.getHeight());
        animator.setDuration(animationDuration);
        animator.start();
    }

    /**
     * 开始折叠动画
     *
     * @param startPosition 需要折叠的头
     * @param endPosition   需要折叠的尾
     */
    public void startFoldAnim(int startPosition, int endPosition, int duration, TimeInterpolator interpolator,
                              FoldAnimationListener listener) {

        if (endPosition <= startPosition) {
            Logger.info("Launcher.AnimatedFakeFoldableListView", "startFoldAnim endposion must > startPostion");

            return;
        }

        // A range wholly outside the visible rows is not animated. With first visible position 10,
        // one list header and endPosition 5, 10 > 6, so the listener gets start and end at once.
        boolean skip = listView.getFirstVisiblePosition() > endPosition + listView.getHeaderViewsCount()
                || listView.getLastVisiblePosition() < startPosition + listView.getHeaderViewsCount();

        if (skip) {
            notifyFoldListener(listener, true);

            return;
        }

        runFoldAnim(startPosition + listView.getHeaderViewsCount(), endPosition + listView.getHeaderViewsCount(),
                duration, interpolator, listener);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (unfolding && pinnedHeader != null) {
            canvas.save();
            // offset is the on-screen bottom of the animated block; top marks where the pinned
            // header's bottom edge is drawn.
            int offset = contentContainer.getBottom() - headerContainer.getScrollY();
            int top = Math.min(pinnedHeader.getBottom(), offset);

            if (!folding) {
                // During an unfold, once offset has dropped below the header height, top follows
                // offset down but never past the header height.
                if (offset < pinnedHeader.getHeight()) {
                    headerHidden = true;
                }

                if (headerHidden) {
                    top = Math.max(pinnedHeader.getBottom(), offset);
                    top = top > pinnedHeader.getHeight() ? pinnedHeader.getHeight() : top;
                }
            } else {
                // 折叠时头部位置不小于0
                top = top < 0 ? 0 : top;
            }

            // Content is drawn clipped below top, then the header is drawn in the band just above
            // it. With the header at 0 to 60 and top at 40, the header is shifted up 20.
            canvas.clipRect(0, top, getRight(), getBottom());
            super.dispatchDraw(canvas);
            canvas.restore();
            canvas.save();

            canvas.clipRect(0, top - pinnedHeader.getHeight(), getRight(), top);
            //因为可能还会有向上的滚动，所以相对位置不变，还是底部与底部左齐
            canvas.translate(0, top - pinnedHeader.getHeight() - pinnedHeader.getTop());
            drawChild(canvas, pinnedHeader, getDrawingTime());
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    public ListView getListView() {
        return listView;
    }

    public void setPinnedHeaderView(View view) {
        pinnedHeader = view;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        headerContainer.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupView(getContext());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is swallowed while an animation runs, so neither the list nor the snapshot
        // can scroll during it.
        if (unfolding) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (unfolding) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    public interface FoldAnimationListener {
        public void onFoldStart(boolean isFolding);

        public void onFoldEnd(boolean isFolding);
    }

    /**
     * Set up in setupView: listView is the inflated child, and the snapshot containers nest as
     * scrollContainer, then headerContainer, then contentContainer.
     */
    private ListView listView;
    private LinearLayout headerContainer;
    private LinearLayout contentContainer;
    private ScrollView scrollContainer;
    /**
     * Optional header view supplied by the caller; it is drawn here but never added as a child.
     */
    private View pinnedHeader;
}
