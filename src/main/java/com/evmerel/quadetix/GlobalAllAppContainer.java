/*
 * A drawer view that lists all apps, is closed by dragging it down, and is laid out from the
 * screen size and the launcher's sort type. onInterceptTouchEvent takes a downward move from the
 * app list when its first item is fully visible and the touch is outside the letter slide bar.
 * onTouchEvent then runs every event through handleTouchGesture, which feeds velocityTracker and
 * gestureTracker and lets backgroundBlurHelper move the drawer and handle the fling. prepareShow,
 * onShown and onHidden switch the rounded top corners of backgroundDrawable on and off.
 * refreshLayout places the views again whenever the orientation changes, and refreshOnShow syncs
 * the sort choice before the drawer is displayed.
 */
package com.evmerel.quadetix;

import app.quadetix.GlobalShowOrHideHelper;
import app.gesture.GestureTracker;

import app.launcher.contract.DragHandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.UiThreadHelper2;

import app.nightmode.NightModeHelper;

import app.util3.CommonUtils2;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;

import app.workspace.AppsUsageDataPresenter;

import app.drawer.DrawerMenuSortAdapter;

import app.quadetix.GlobalDragView;
import app.quadetix.QuadeTixManager;

import app.launcher.accessibility.TalkBackManager;

import log2.Logger;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.LogUtils;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.AbstractAllAppsContainerView;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.torviria.widget.popup.VListPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 全局应用包含类
 */
public class GlobalAllAppContainer extends AbstractAllAppsContainerView {

    /**
     * Shared by interception and touch handling: onInterceptTouchEvent resets it and sets its
     * start point when it takes a drag, then handleTouchGesture updates it and passes it to
     * backgroundBlurHelper.
     */
    public GestureTracker gestureTracker = new GestureTracker();
    /**
     * Obtained lazily in trackMovement, then recycled and set to null on cancel or up, so each
     * gesture gets a fresh tracker.
     */
    public VelocityTracker velocityTracker;
    /**
     * 手势方向判断的比例阈值
     */
    public final float ratioThreshold = 0.25f;
    /**
     * Minimum rise of raw Y, in pixels, between two consecutive move events before
     * onInterceptTouchEvent takes the gesture.
     */
    public float dragThreshold = 5.0f;
    /**
     * 全局抽屉的高亮覆盖View(多个相同的View)
     */
    public ArrayList<GlobalDragView> dragViews;

    /**
     * 下拉拦截时记录的Y坐标
     */
    public float previousY = 0f;
    public float currentY = 0f;

    /**
     * 屏幕的宽高
     */
    public int screenWidth;
    /**
     * In the WindowManager fallback of onFinishInflate, width and height are swapped when needed
     * so screenWidth is the smaller side; refreshLayout scales its margins from both values.
     */
    public int screenHeight;

    /**
     * Last orientation seen; onConfigurationChanged reruns refreshLayout only when a new
     * configuration differs from it.
     */
    public int screenOrientation;
    /**
     * 侧栏是否可显示
     */
    public boolean sortBarEnabled = true;

    /**
     * Set when the app usage data must be refreshed on the next open although the sort type
     * did not change; cleared once the refresh is done.
     */
    public boolean letterBarEnabled = false;

    /**
     * Moves the drawer and fades the shared background while it opens and closes. Created by the
     * QuadeTixContainerView that holds this drawer, because the background view belongs to it.
     */
    public GlobalShowOrHideHelper backgroundBlurHelper;
    public float cornerRadius;

    /**
     * Rounded background built in onFinishInflate; setRoundRadius changes its corners and
     * refreshBackground installs it again.
     */
    public GradientDrawable backgroundDrawable;

    public TextView sortTitleView;

    /**
     * Text colour for sortTitleView in night mode; day mode uses a fixed resource colour instead.
     */
    public int sortTextColor;

    public GlobalAllAppContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    public GlobalAllAppContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public final void handleTouchGesture(MotionEvent event) {
        // Every event is added to the velocity tracker first, and this call also creates the
        // tracker, so it exists when ACTION_UP computes the velocity.
        trackMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gestureTracker.reset();
                gestureTracker.setStartPoint(event.getRawX(), event.getRawY());

                break;
            case MotionEvent.ACTION_MOVE:
                gestureTracker.updateCurPoint(event.getRawX(), event.getRawY());
                float xSpan = gestureTracker.getXSpan();
                float ySpan = gestureTracker.getYSpan();
                // Detector result 0 needs a long and mostly vertical gesture: |xSpan|/|ySpan|
                // below 0.25 and ySpan above 60. For example, xSpan 20 with ySpan 100 gives 0.2
                // and 40, so the result is 0; xSpan 30 with ySpan 100 gives 0.3, so the result is
                // 1, as it is for any ySpan of 60 or less.
                if ((Math.abs(xSpan) / Math.abs(ySpan) < ratioThreshold && ((ySpan - 60f) > 0))) {
                    gestureTracker.setDetectorResult(0);
                } else {
                    gestureTracker.setDetectorResult(1);
                }
                // translateToClose is called on every move event whatever result was set, with the
                // tracker carrying that result.
                translateToClose(gestureTracker);

                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture only drops the tracker; no fling is dispatched.
                releaseVelocityTracker();

                break;
            case MotionEvent.ACTION_UP:
                // 以500毫秒为单位计算滑动速度
                velocityTracker.computeCurrentVelocity(500);
                float velocityX = velocityTracker.getXVelocity(); // X轴速度
                float velocityY = velocityTracker.getYVelocity(); // Y轴速度
                // The velocity is stored on the tracker before dispatchFling so the helper
                // receives it, and the tracker is released only after that.
                gestureTracker.setVelocity(velocityX, velocityY);
                dispatchFling(gestureTracker);
                releaseVelocityTracker();

                break;
        }
    }

    /**
     * 移除侧栏高亮覆盖View
     */
    @Override
    public void onShadowHidden() {
        // Only views that are still attached are detached, but the list is cleared either way so
        // the next showSlideIcons starts empty.
        if (dragViews != null && dragViews.size() > 0) {
            for (int i = 0; i < dragViews.size(); i++) {
                GlobalDragView view = dragViews.get(i);
                if (view != null && view.getParent() != null) {
                    view.detach();
                }
            }
            dragViews.clear();
        }
    }

    @SuppressLint("NewApi")
    public final void initSortPopup() {
        // The sort type is read before the adapter is built so that the popup's marked choice and
        // the sort icon both match the current setting.
        mSortChangeChoice = LauncherEnvironmentManager.getInstance().getSortType();
        updateSortIcon();
        sortPopupWindow = new VListPopupWindow(getContext());
        sortChangeListener = new DrawerMenuSortAdapter(getContext(), 2);
        sortChangeListener.setSortStatus(mSortChangeChoice);
        sortPopupWindow.setAdapter(sortChangeListener);
        sortPopupWindow.setAnchorView(sortChangeImage);
        sortPopupWindow.setVerticalOffset(-getResources().getDimensionPixelOffset(R.dimen.pop_vertical_offset));
        // In right-to-left layouts the popup keeps a zero horizontal offset. Otherwise it moves
        // left by the popup width minus the sort button drawable's intrinsic width; for example,
        // 300 and 72 px give an offset of -228.
        if (Utilities.isRtl(getResources())) {
            sortPopupWindow.setHorizontalOffset(0);
        } else {
            sortPopupWindow.setHorizontalOffset(-(LauncherApplication.getInstance().getResources().getDimensionPixelOffset(
                    R.dimen.pop_width) - getResources().getDrawable(R.drawable.appdrawer_btn_sort_normal,
                    null).getIntrinsicWidth()));
        }
        // The animation style is looked up by name at runtime; getIdentifier returns 0 when no
        // such resource exists.
        int style = getResources().getIdentifier("vigour_list_popwindow_animation", "style", "vivo");
        sortPopupWindow.setAnimationStyle(style);
        sortPopupWindow.setModal(true);
        // Equal maximum and minimum item widths pin every row to the popup width.
        sortPopupWindow.setMaxItemWidth(LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.pop_width));
        sortPopupWindow.setMinItemWidth(LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.pop_width));
        Drawable popBg = getResources().getDrawable(R.drawable.pop_down_background, null);
        sortPopupWindow.setBackgroundDrawable(popBg);
        sortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                TalkBackManager.getInstance().sendAnnouncement(getContext().getString(R.string.hide_folder_context_menu));
            }
        });
        // Runs once the adapter and the popup have been configured.
        initSortChangeListener();
    }

    /**
     * 分发抬手时的手势结果
     */
    public void dispatchFling(GestureTracker gestureTracker) {
        // Without a helper the fling is ignored.
        if (backgroundBlurHelper != null) {
            backgroundBlurHelper.handleFling(gestureTracker);
        }
    }


    public final void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            // Nulling the field after recycle makes trackMovement obtain a new tracker next time,
            // since a recycled tracker must not be used again.
            velocityTracker = null;
        }
    }

    /**
     * 展示一组侧栏高亮覆盖
     */
    @Override
    public void showSlideIcons(ArrayList<ItemIcon> itemIconList) {
        Logger.d("GlobalAllAppContainer", "LetterSlideBar itemView showHightIcon  ");
        // A null or empty list does nothing and leaves any previous overlays on screen.
        if (itemIconList != null && itemIconList.size() > 0) {
            if (dragViews == null) {
                dragViews = new ArrayList<>();
            }
            // 先隐藏上一次的覆盖view
            onShadowHidden();
            for (int i = 0; i < itemIconList.size(); i++) {
                // One drag view is created per icon and shown through showAtPendingIcon, then kept
                // in dragViews so onShadowHidden can detach it later.
                GlobalDragView dragView = new GlobalDragView(itemIconList.get(i), true);
                dragView.showAtPendingIcon();
                dragViews.add(dragView);
            }
        }
    }

    /**
     * Closes the drawer, sliding it down and fading the background when animate is set.
     */
    public void closeDrawer(boolean animate) {
        // Without a helper the drawer is closed through QuadeTixManager, and animate is not used.
        if (backgroundBlurHelper != null) {
            backgroundBlurHelper.showOrHide(false, animate, false, 0f);
        } else {
            QuadeTixManager.getInstance().close();
        }
    }

    /**
     * Puts the rounded background back after setBackgroundColor replaced it with a plain colour:
     * that colour is moved onto the rounded drawable.
     */
    public void refreshBackground() {
        if (backgroundDrawable == null) {
            return;
        }
        // A plain colour set since the last call is carried onto the rounded drawable; any other
        // background is simply replaced.
        if (getBackground() instanceof android.graphics.drawable.ColorDrawable) {
            backgroundDrawable.setColor(((android.graphics.drawable.ColorDrawable) getBackground()).getColor());
        }
        setBackground(backgroundDrawable);
    }

    /**
     * 更新属性变化
     */
    public void refreshAppearance() {
        if (letterSlideBar != null) {
            letterSlideBar.refreshColor();
        }
        if (presenter != null && presenter.getGridAdapter() != null) {
            presenter.getGridAdapter().notifyDataSetChanged();
        }
        // 刷新排序文本
        updateSortTextColor();
        // 更新排序方式显示
        updateSortIcon();
    }

    /**
     * 更新排序方式显示
     */
    public void updateSortIcon() {
        int sortType = LauncherEnvironmentManager.getInstance().getSortType();
        if (sortChangeImage != null) {
            // Only sort types 0 and 1 have icons; any other type leaves the current image in
            // place.
            if (sortType == 0) {
                sortChangeImage.setImageResource(R.drawable.drawer_bt_sort_letter_selector);
            } else if (sortType == 1) {
                sortChangeImage.setImageResource(R.drawable.drawer_bt_sort_custom_selector);
            }
        }
    }

    public final void updateSortTextColor() {
        // Returns early until onFinishInflate has found sortTitleView.
        if (sortTitleView == null || getResources() == null) {
            return;
        }
        if (NightModeHelper.isNightMode()) {
            sortTitleView.setTextColor(sortTextColor);
        } else {
            sortTitleView.setTextColor(getResources().getColor(R.color.white80_transparent));
        }
    }

    /**
     * 屏幕布局变化时，刷新布局
     */
    @Override
    public void refreshLayout() {
        if (letterSlideBar != null) {
            letterSlideBar.updateBarPosition();

            mSortChangeChoice = LauncherEnvironmentManager.getInstance().getSortType();
            // 横屏默认隐藏
            if (mSortChangeChoice == 0) {
                // With sort type 0 the letter bar is hidden in landscape. In portrait it is shown
                // again only if it is INVISIBLE rather than GONE and sortBarEnabled allows it.
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (letterSlideBar.getVisibility() == View.VISIBLE) {
                        letterSlideBar.setVisibility(View.INVISIBLE);
                    }
                } else if (letterSlideBar.getVisibility() == View.INVISIBLE && sortBarEnabled) {
                    letterSlideBar.setVisibility(View.VISIBLE);
                }
            } else if (mSortChangeChoice == 1) {
                // 自定义排序时隐藏侧栏
                letterSlideBar.setVisibility(View.INVISIBLE);
            }
            updateSortIcon();
        }
        int statuBarHeight = LauncherEnvironmentManager.getInstance().getStatusBarHeight();
        FrameLayout.LayoutParams letterParams = (FrameLayout.LayoutParams) sortTitleView.getLayoutParams();
        // Margins scale with the screen size and sit below the status bar. With screenHeight 2000
        // and an 80 px status bar, the title's top margin is (int)(25.25 + 80) = 105, and its
        // start margin on a 1080 px width is 72.
        letterParams.topMargin = (int) (screenHeight * 0.01262626263 + statuBarHeight);
        letterParams.setMarginStart((int) (screenWidth * 0.06666667F));
        sortTitleView.setLayoutParams(letterParams);
        if (sortChangeImage != null) {
            FrameLayout.LayoutParams sortParams = (FrameLayout.LayoutParams) sortChangeImage.getLayoutParams();
            sortParams.topMargin = (int) (screenHeight * 0.01262626263 + statuBarHeight);
            letterParams.setMarginStart((int) (screenWidth * 0.06666667F));
            sortChangeImage.setLayoutParams(sortParams);
        }
        FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) searchBox.getLayoutParams();
        // The search box is placed lower by the same rule: with the numbers above, 2000 px gives
        // 202 + 80 = 282.
        rootParams.topMargin = (int) (screenHeight * 0.1010101 + statuBarHeight);
        searchBox.setLayoutParams(rootParams);

        // The same width fraction pads the search box on both sides, and its top and bottom
        // padding are kept.
        int margin = (int) (screenWidth * 0.06666667F);
        searchBox.setPadding(margin, searchBox.getPaddingTop(), margin, searchBox.getPaddingBottom());

        FrameLayout.LayoutParams all_child_group_params = (FrameLayout.LayoutParams) allAppViewGroup.getLayoutParams();
        // The app list goes below the search box by the same rule; 2000 px gives (int)(320.7 + 80)
        // = 400.
        all_child_group_params.topMargin = (int) (screenHeight * 0.16035353535 + statuBarHeight);
        allAppViewGroup.setLayoutParams(all_child_group_params);
    }

    public final void trackMovement(MotionEvent event) {
        // Created on the first event of a gesture or after releaseVelocityTracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);
    }

    /**
     * 呼出抽屉
     */
    public void showQuadeTix(boolean isAnimation) {
        // Unlike closeDrawer, there is no fallback here, so nothing happens without a helper.
        if (backgroundBlurHelper != null) {
            backgroundBlurHelper.showOrHide(true, isAnimation, false, 0f);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d("GlobalAllAppContainer", "onConfigurationChanged: orientation = " + newConfig.orientation);
        // 根据屏幕方向变化，刷新数据
        if (screenOrientation != newConfig.orientation) {
            // Stored before refreshLayout runs, because refreshLayout reads it to decide the
            // letter bar's visibility.
            screenOrientation = newConfig.orientation;
            refreshLayout();
        }
    }

    /**
     * 初始化布局
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        shadowBgView = findViewById(R.id.shadow_bg_view);
        letterSlideBar = findViewById(R.id.letter_idx_container);
        sortChangeImage = findViewById(R.id.allApp_sort_change);
        scrollView.setVisibility(View.GONE);
        try {
            // If the environment manager throws, the real display metrics are read instead and
            // ordered so width is the smaller side; for example, 2400 x 1080 becomes width 1080
            // and height 2400.
            screenWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
            screenHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
        } catch (Exception e) {
            Logger.e("GlobalAllAppContainer", "onFinishInflate e ", e);
            Context context = QuadeTixManager.getInstance().getContext();
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getRealMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            if (screenWidth > screenHeight) {
                int temp = screenWidth;
                screenWidth = screenHeight;
                screenHeight = temp;
            }
            Logger.d("GlobalAllAppContainer", "screenWidth=" + screenWidth + ", mWindowHeight=" + screenHeight);
        }
        screenOrientation = getResources().getConfiguration().orientation;
        Logger.d("GlobalAllAppContainer", "onFinishInflate: orientation = " + screenOrientation);
        // Inflating in landscape disables the letter bar until updateSlideState sets
        // sortBarEnabled again.
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            sortBarEnabled = false;
        }

        sortTitleView = findViewById(R.id.allApp_sort_title);
        sortTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        cornerRadius = LauncherUtilities.getRoundRadius(getContext());
        // Create drawable, and set radius
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(getResources().getColor(R.color.global_drawer_bg, null));
        // Set radius, take corner from top to clockwise
        backgroundDrawable.setCornerRadii(new float[]{
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                0, 0, 0, 0});
        sortTextColor = getResources().getColor(R.color.global_drawer_bg_text, null);
        // Installs the rounded drawable, which setRoundRadius and refreshBackground later modify
        // or restore.
        setBackground(backgroundDrawable);

        // Called last because it anchors the popup to sortChangeImage, which is found above.
        initSortPopup();
    }


    @Override
    public void postDelayedRunnable(Runnable runnable, long delay) {
        // Removing the runnable first means that posting the same one twice keeps only the later
        // delay instead of running it twice.
        UiThreadHelper2.getInstance().removeRunnable(runnable);
        UiThreadHelper2.getInstance().postToUiDelayed(runnable, delay);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View letterSlideBarCurrent = getLetterSlideBar();
        // Touches inside the letter slide bar's on-screen bounds are never intercepted, so the bar
        // keeps its own gestures.
        if (letterSlideBarCurrent != null) {
            int[] pos = new int[2];
            letterSlideBarCurrent.getLocationOnScreen(pos);
            int viewWidth = letterSlideBarCurrent.getWidth();
            int viewHeight = letterSlideBarCurrent.getHeight();
            Rect rect = new Rect(pos[0], pos[1], pos[0] + viewWidth, pos[1] + viewHeight);
            if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return false;
            }
        }
        if (recyclerView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                previousY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                currentY = ev.getRawY();
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int firstCompletelyVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    // The drawer takes the gesture only when the finger has moved down more than
                    // dragThreshold since the previous move event and the list's first item is
                    // fully visible; for example, previousY 400 and currentY 407 give 7 > 5. The
                    // start point uses previousY, so the close translation counts from the last
                    // recorded position.
                    if ((currentY - previousY) > dragThreshold && firstCompletelyVisiblePosition == 0) {
                        gestureTracker.reset();
                        gestureTracker.setStartPoint(ev.getRawX(), previousY);
                        // 拦截recyclerView事件，由当前视图处理
                        return true;
                    }
                }
                // Only a move that is not intercepted moves previousY forward. The threshold
                // therefore compares consecutive events, and a slow drag of 5 px or less per event
                // is never taken.
                previousY = currentY;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.d("GlobalAllAppContainer", "onTouchEvent:");
        // Returns true for every event so this view keeps receiving the rest of the gesture after
        // taking it.
        handleTouchGesture(event);
        return true;
    }

    /**
     * 显示时刷新排序方式及状态
     */
    public void refreshOnShow() {
        if (!LauncherApplication.isQuadeTixProcess()) {
            return;
        }
        // 背景透明度设为0
        QuadeTixManager.getInstance().getContainer().getBgView().setAlpha(0);
        int tempSortType = LauncherEnvironmentManager.getInstance().getSortType();
        // Sort type 2 returns here and skips both the sort sync and the date check below.
        if (tempSortType == 2) {
            return;
        } else {
            // The previous choice is saved so the checks below can tell whether the sort type
            // changed since the last show.
            mPreSortChangeChoice = mSortChangeChoice;
            mSortChangeChoice = tempSortType;
            // Both views are required. If either one is missing, the bar and icon are left as they
            // are, but the adapter status below is still updated.
            if (sortChangeImage != null && letterSlideBar != null) {
                if (mSortChangeChoice == 0) {
                    if (letterSlideBar != null) {
                        letterSlideBar.setVisibility(View.VISIBLE);
                        letterSlideBar.resetView();
                    }
                } else if (mSortChangeChoice == 1) {
                    if (letterSlideBar != null) {
                        letterSlideBar.setVisibility(View.INVISIBLE);
                    }
                }
                updateSortIcon();
            }
            if (sortChangeListener != null) {
                sortChangeListener.setSortStatus(mSortChangeChoice);
            }
        }
        String formatTimeTag = CommonUtils2.formatTimeTag(0);
        String drawerAppsSortDate = SpProxy.getDrawerAppsSortDate();
        // When the stored tag differs from formatTimeTag(0), the new tag is saved. The list is
        // then refreshed if the choice changed or is 1, with usage data refreshed first for choice
        // 1.
        if (!drawerAppsSortDate.equals(formatTimeTag)) {
            SpProxy.setDrawerAppsSortDate(formatTimeTag);
            if (presenter != null && (mPreSortChangeChoice != mSortChangeChoice || (mSortChangeChoice == 1))) {
                if (mSortChangeChoice == 1) {
                    AppsUsageDataPresenter.getInstance().refreshUsage();
                }
                presenter.endDrag();
            }
        } else {
            // With the tag unchanged, only a changed choice triggers the refresh; otherwise
            // letterBarEnabled requests a one-off usage refresh and is then cleared.
            if (presenter != null && mPreSortChangeChoice != mSortChangeChoice) {
                // 先设置排序，再刷新UI
                if (mSortChangeChoice == 1) {
                    AppsUsageDataPresenter.getInstance().refreshUsage();
                }
                presenter.endDrag();
            } else if (letterBarEnabled) {
                AppsUsageDataPresenter.getInstance().refreshUsage();
                letterBarEnabled = false;
            }
        }
    }

    public void release() {
        if (presenter != null) {
            presenter.release();
        }
        if (recyclerView != null) {
            // Clears the cached item views held by the list's recycled view pool.
            recyclerView.getRecycledViewPool().clear();
        }
    }


    /**
     * 更新侧栏
     * @param resultCount 搜索结果的个数
     */
    @Override
    public void updateSlideState(boolean show, int resultCount) {
        boolean hasSearchResult = resultCount > 0;
        int newSortBtnVisibility = View.GONE;
        int newSortStateVisibility = View.VISIBLE;
        sortBarEnabled = true;
        // sortBarEnabled is reset to true on each call and cleared for an empty search. For
        // example, show true with resultCount 0 makes the sort button visible and hides the letter
        // bar, while resultCount 3 keeps the button gone.
        if (show && !hasSearchResult) {
            // 搜索无结果时，隐藏侧栏
            newSortBtnVisibility = View.VISIBLE;
            newSortStateVisibility = View.INVISIBLE;
            sortBarEnabled = false;
        }
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏时隐藏侧栏
            newSortStateVisibility = View.INVISIBLE;
        }
        // The sort button's animation starts only when its visibility actually changes to VISIBLE.
        if (sortIconContainer != null && sortIconContainer.getVisibility() != newSortBtnVisibility) {
            sortIconContainer.setVisibility(newSortBtnVisibility);
            if (newSortBtnVisibility == View.VISIBLE) {
                AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) sortIconView.getBackground();
                if (drawable != null) {
                    drawable.start();
                    LogUtils.d("GlobalAllAppContainer", "drawable start");
                }
            }
        }
        // Sort type 1 overrides the search-result and landscape rules, hiding the bar and
        // disabling it.
        if (mSortChangeChoice == 1) {
            sortBarEnabled = false;
            // 自定义排序时隐藏侧栏
            newSortStateVisibility = View.INVISIBLE;
        }
        // While clickSortChange is set, the letter bar's visibility is left untouched.
        if (letterSlideBar != null
                && letterSlideBar.getVisibility() != newSortStateVisibility
                && !clickSortChange) {
            letterSlideBar.setVisibility(newSortStateVisibility);
        }
        searchBox.setSearchResult(resultCount);
    }

    public void setLetterTextView(TextView text) {
        // bringToFront moves the view to the end of its parent's child list so it draws above its
        // siblings; initLetterSlideBar runs even when text is null.
        letterTextView = text;
        if (letterTextView != null) {
            letterTextView.bringToFront();
        }
        initLetterSlideBar();
    }

    @Override
    public void setPresenter(DragHandler presenter) {
        // The presenter fills the list itself as its items arrive; the search box filters through it.
        this.presenter = (AllAppsPresenter) presenter;
        searchBox.setPresenter(this.presenter);
    }

    /**
     * Gets the drawer ready to slide in: it is made visible and keeps rounded top corners while
     * it moves.
     */
    public void prepareShow() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        setRoundRadius(true);
    }

    /**
     * The drawer finished opening and fills the screen, so its corners become square.
     */
    public void onShown() {
        setRoundRadius(false);
    }

    /**
     * The drawer finished closing: the highlighted drag copies are removed and the corners are
     * rounded again for the next opening.
     */
    public void onHidden() {
        onShadowHidden();
        setRoundRadius(true);
    }

    /**
     * clip true rounds only the top-left and top-right corners, since the first four values are
     * those two x/y pairs, while false squares all four. The current radii are compared first so
     * an unchanged drawable is not reset.
     */
    public void setRoundRadius(boolean clip) {
        if (backgroundDrawable == null) {
            return;
        }
        float[] templates = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0};
        float[] temp = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        // This local shadows the field: from here on, cornerRadius holds the drawable's current
        // radii, not the configured radius.
        float[] cornerRadius = backgroundDrawable.getCornerRadii();
        if (clip && (!Arrays.equals(cornerRadius, templates))) {
            backgroundDrawable.setCornerRadii(templates);
        } else if (!clip && (!Arrays.equals(cornerRadius, temp))) {
            backgroundDrawable.setCornerRadii(temp);
        }
    }

    /**
     * Like translateToClose, this does nothing without a helper.
     */
    public void translateToOpen(GestureTracker gestureTracker) {
        if (backgroundBlurHelper != null) {
            backgroundBlurHelper.translateOnOpen(gestureTracker);
        }
    }

    public void translateToClose(GestureTracker gestureTracker) {
        if (backgroundBlurHelper != null) {
            backgroundBlurHelper.translateOnClose(gestureTracker);
        }
    }

}
