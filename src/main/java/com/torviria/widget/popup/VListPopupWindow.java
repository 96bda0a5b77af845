/*
 * Shows a dropdown list popup anchored to a view, built on ListPopupWindow and fed either by a
 * caller's adapter or by the internal ItemAdapter, which draws DropDownItem rows from itemInfos.
 * show checks the anchor, measures every row to size the popup, picks offsets and an animation
 * style with one of two positioning routines, then styles the list's parent view once super.show
 * has created it. Measuring must come before positioning, because it stores the popup height in
 * anchorVerticalGap and both routines read it. While the popup is showing, window focus, the
 * handler and configuration callbacks re-theme it and reapply the adapter. Dismissal clears the
 * anchor's selected state and notifies every registered listener.
 */
package com.torviria.widget.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VDisplayUtils;
import com.torviria.core.utils.VFontSizeLimitUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VNightModeUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import dropdown.DropDownItem;

import drawable.ItemBackgroundDrawable;


/**
 * 列表弹窗
 */
public class VListPopupWindow extends ListPopupWindow implements VThemeIconUtils.ISystemColorRom14, ViewTreeObserver.OnWindowFocusChangeListener, ComponentCallbacks, ViewTreeObserver.OnWindowAttachListener {

    private static final String TAG = "VListPopupWindow";
    /**
     * Used for resources, inflation and screen metrics; the handler and the item adapter read it
     * too.
     */
    public Context context;
    /**
     * Background set through setBackgroundDrawable; while it is null, the color callbacks tint the
     * window's current background instead of using a caller drawable as-is.
     */
    public Drawable popupBackground;
    /**
     * Adapter given through setAdapter; when non-null it takes precedence over internalAdapter,
     * and show then skips building rows from itemInfos.
     */
    public ListAdapter userAdapter;
    /**
     * Created by show the first time no user adapter is set, then kept and refilled from itemInfos
     * on each later show.
     */
    public ItemAdapter internalAdapter;
    /**
     * When non-null, show rebuilds itemInfos from these titles and the three parallel lists below,
     * index by index, before each display.
     */
    public String[] itemTitles;
    public List<Drawable> itemIcons;
    public Boolean[] itemEnabledFlags;
    public Boolean[] itemCheckedFlags;

    public ListAdapter getUserAdapter() {
        return userAdapter;
    }

    /**
     * Returns the caller's adapter if one was set, otherwise the internal one, which stays null
     * until the first show.
     */
    public ListAdapter getEffectiveAdapter() {
        return getUserAdapter() != null ? getUserAdapter() : getInternalAdapter();
    }

    /**
     * Width in pixels set by the last show after clamping; both positioning routines use it as the
     * menu width.
     */
    public int popupWidth;
    // 弹窗弹出方向类型
    public int popupDirection = 0;
    /**
     * Optional container for updatePositionWithOffset: anchor coordinates become relative to it,
     * and its size replaces the screen size.
     */
    public View offsetView;
    /**
     * Requested point read only by updatePositionWithOffset, measured from the anchor's top-left
     * corner: Y downward from its top, X rightward from its left edge.
     */
    public int anchorOffsetY;
    public int anchorOffsetX;

    /**
     * When non-null, each visible left icon is resized to this square size in pixels.
     */
    public Integer iconSize;
    /**
     * measureAdapterContent treats this as a number of rows, which may be fractional; show reloads
     * it from a dimension resource unless maxHeightCustomized is set.
     */
    public float maxHeight;
    /**
     * Layout inflated into each row's ViewStub; a change reaches only rows inflated afterwards,
     * because recycled rows keep the content they already have.
     */
    public int itemLayoutId = R.layout.torviria_vlistpopupwindow_item_merge_content_rom13_0;
    /**
     * When false, updateAnchorState does nothing, so the anchor keeps its selected state and gets
     * no accessibility delegate.
     */
    public boolean accessibilityEnabled = true;
    /**
     * Animator taken from the anchor's tag, together with the listener attached to it, so the
     * listener can be removed when the popup closes.
     */
    public ValueAnimator animator;
    public Animator.AnimatorListener animatorListener;
    /**
     * Held in a HashSet, so listeners run in no fixed order and adding the same listener twice
     * registers it once.
     */
    public Set<PopupWindow.OnDismissListener> dismissListeners = new HashSet<>();
    public Set<PopupStateListener> stateListeners = new HashSet<>();
    /**
     * Reset to false on every show; the first focus gain after that only sets it, so the
     * configuration refresh runs from the second gain on.
     */
    public boolean regainedFocus = false;
    /**
     * Last spring-effect value pushed to the list view, kept so the reflective call is made only
     * when scrollability changes.
     */
    public boolean springEnabled = false;
    /**
     * Pixel limits for row width; -1 turns the clamp off in show. The constructor loads both from
     * dimensions.
     */
    public int maxItemWidth = -1;
    public int minItemWidth = -1;
    /**
     * Height of the visible content from the last measurement; both positioning routines use it as
     * the space the popup needs above or below the anchor.
     */
    public int anchorVerticalGap = 0;
    /**
     * Under a global theme the constructor sets this and iconTintList to one shared state list.
     */
    public ColorStateList textColor = null;
    public ColorStateList iconTintList = null;
    /**
     * When set, each row's pressed background is tinted with it, taking precedence over the
     * global-theme and default colors.
     */
    public ColorStateList backgroundTintList = null;
    /**
     * For these three fields, -1 means the setting is not applied to row titles.
     */
    public int textAppearanceRes = -1;
    public int textSize = -1;
    public int fontSizeLimit = -1;
    /**
     * Set to true to stop show from overwriting maxHeight with the resource value.
     */
    public boolean maxHeightCustomized = false;
    /**
     * Last orientation seen by checkOrientation; when it changes, the adapter is reapplied so the
     * rows are rebuilt.
     */
    public int orientation = Configuration.ORIENTATION_UNDEFINED;
    // 监听内容布局变化，设置阴影
    public final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        // Runs on each layout of the content view. It sets the elevation and light-source shape by
        // reflection on hidden View methods; if any lookup or call throws, it falls back to an
        // elevation from a dimension and a shadow color from a resource.
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            try {
                Class viewClass = Class.forName("android.view.View");
                Method methodLight = viewClass.getMethod("setLightSourceGeometry", float.class, float.class, float.class, float.class);
                Method methodAlpha = viewClass.getMethod("setLightSourceAlpha", float.class, float.class);
                v.setElevation(208F);
                methodLight.setAccessible(true);
                int lightRadius = 2650;
                methodLight.invoke(v, 0.0f, 0.0f, 10000.0f, (float) lightRadius);
                methodAlpha.setAccessible(true);
                methodAlpha.invoke(v, 0.0f, 0.13f);
                v.invalidate();
            } catch (Exception e) {
                v.setElevation(VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlistpopupwindow_elevation_rom13_5));
                v.setOutlineSpotShadowColor(context.getResources().getColor(R.color.torviria_vlistpopupwindow_popup_background_shadow_color_rom13_0));
                VLogUtils.e(TAG, "setLightSourceGeometry: ", e);
            }
        }
    };
    /**
     * show installs this on the underlying window. Because setOnDismissListener is overridden,
     * callers reach dismissal through dismissListeners instead.
     */
    public PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // The anchor is released before the caller listeners run.
            updateAnchorState(false);
            // The focus listener was registered on the list's parent, so it is removed from that
            // same view tree.
            if (getListView() != null && getListView().getParent() instanceof View) {
                ((View) getListView().getParent()).getViewTreeObserver().removeOnWindowFocusChangeListener(VListPopupWindow.this);
            }
            for (PopupWindow.OnDismissListener onDismissListener : dismissListeners) {
                if (onDismissListener == null) {
                    continue;
                }
                onDismissListener.onDismiss();
            }
        }
    };
    /**
     * Forwards both show phases to stateListeners and skips null entries; show calls
     * onPopupShowing before the window exists and onPopupShown after styling.
     */
    public PopupStateListener showStateListener = new PopupStateListener() {
        @Override
        public void onPopupShowing(VListPopupWindow popupWindow) {
            for (PopupStateListener onItemClickListener : stateListeners) {
                if (onItemClickListener == null) {
                    continue;
                }
                onItemClickListener.onPopupShowing(popupWindow);
            }
        }

        @Override
        public void onPopupShown(VListPopupWindow popupWindow) {
            for (PopupStateListener onItemClickListener : stateListeners) {
                if (onItemClickListener == null) {
                    continue;
                }
                onItemClickListener.onPopupShown(popupWindow);
            }
        }
    };
    /**
     * Runs on the main looper. Each row view is given this handler, and message 100 re-runs
     * onConfigurationChanged with the current configuration; other message codes are ignored.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 100:
                    VListPopupWindow.this.onConfigurationChanged(context.getResources().getConfiguration());
                    break;
            }
        }
    };
    /**
     * Row data for the internal adapter. show copies it into the adapter's own list, so structural
     * changes appear on the next show.
     */
    public List<DropDownItem> itemInfos = new ArrayList<>();
    public int choiceMode = 0;
    /**
     * When true, show positions the popup with updatePositionWithOffset (anchorOffsetX/Y and
     * offsetView); otherwise it uses updatePositionFixed.
     */
    public boolean useFixedAnchorLayout = false;
    /**
     * Smallest gap in pixels, 4 dp converted, kept between the popup and the edges of the
     * available area.
     */
    public int verticalMargin = VResUtils.dp2Px(4);
    public int horizontalMargin = VResUtils.dp2Px(4);
    /**
     * When one of these flags is false, the positioning routines leave the offset on that axis
     * untouched.
     */
    public boolean adjustHorizontal = true;
    public boolean adjustVertical = true;
    /**
     * Parent of the list view inside the popup window; it is null until show succeeds. The
     * background, corners, shadow and window listeners all act on it.
     */
    public View contentView;
    /**
     * Passed to VThemeIconUtils.setSystemColorOS4, which calls back into the color methods below.
     */
    public boolean followSystemColor = VThemeIconUtils.getFollowSystemColor();
    public boolean globalThemeApplied = false;
    /**
     * Color resource for the background in the default and day paths, resolved once in the
     * constructor.
     */
    public int backgroundColorRes = 0;
    /**
     * Night-mode bits from the last configuration seen; onConfigurationChanged compares against
     * them to decide whether the list must rebind its adapter.
     */
    public int uiMode;


    public VListPopupWindow(Context context) {
        this(context, null);
    }

    public VListPopupWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Vigour_Widget_ListPopupWindow);
    }

    /**
     * Reads the theme flag and the width limits up front. Under a global theme it builds one state
     * list from two theme colors and uses it for both text and icons.
     */
    public VListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        globalThemeApplied = VGlobalThemeUtils.isApplyGlobalTheme(this.context);
        maxItemWidth = VResUtils.getDimensionPixelSize(this.context, R.dimen.torviria_vlistpopupwindow_item_maxWidth_rom13_5);
        minItemWidth = VResUtils.getDimensionPixelSize(this.context, R.dimen.torviria_vlistpopupwindow_item_minWidth_rom13_5);
        // Keeps only the night bits, matching the comparison made in onConfigurationChanged.
        uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (globalThemeApplied) {
            int colorMenu = VGlobalThemeUtils.getGlobalIdentifier(this.context, R.color.torviria_vlistpopupwindow_item_normal_text_color_light_rom13_0, true,
                    "text_menu_color");
            int colorMenu_color = VResUtils.getColor(this.context, colorMenu);
            int titleBtnTextLight = VGlobalThemeUtils.getGlobalIdentifier(this.context, R.color.torviria_vlistpopupwindow_item_normal_text_color_light_rom13_0, true,
                    "title_btn_text_defualt_normal_light");
            int titleBtnTextLight_color = VResUtils.getColor(this.context, titleBtnTextLight);
            textColor = iconTintList = VViewUtils.generateStateListColors(titleBtnTextLight_color, colorMenu_color, colorMenu_color, titleBtnTextLight_color, colorMenu_color);
        }
        // Resolved in both cases; the global-theme flag tells the helper whether to look up the
        // themed identifier or keep the default color.
        backgroundColorRes = VGlobalThemeUtils.getGlobalIdentifier(this.context, R.color.torviria_vlistpopupwindow_menu_background_rom13_0, globalThemeApplied, "vivo_window_statusbar_bg_color");
    }

    /**
     * Records the adapter so show uses it and stops filling the internal adapter; passing null
     * falls back to the internal adapter on the next show.
     */
    @Deprecated
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.userAdapter = adapter;
    }

    /**
     * Caches a row's child views so they are looked up once per inflated row; any id missing from
     * the layout leaves its field null.
     */
    public static class ItemViewHolder {
        public View rootView;
        public View contentView;
        public View contentWithDotView;
        public TextView titleView;
        public ImageView leftIconView;
        public ImageView dotView;
        public View dividerView;

        public ItemViewHolder(View rootView) {
            this.rootView = rootView;
            this.contentView = rootView.findViewById(R.id.item_content);
            this.contentWithDotView = rootView.findViewById(R.id.item_content_with_dot);
            this.titleView = rootView.findViewById(R.id.item_title);
            this.leftIconView = rootView.findViewById(R.id.left_icon);
            this.dotView = rootView.findViewById(R.id.dot);
            this.dividerView = rootView.findViewById(R.id.item_divider);
        }
    }

    /**
     * Unchecked cast to the type the caller expects; a wrong type argument fails with
     * ClassCastException at the caller.
     */
    public <T extends ListAdapter> T getInternalAdapter() {
        return internalAdapter == null ? null : (T) internalAdapter;
    }

    /**
     * Called from show and onConfigurationChanged; it reapplies the adapter only when the
     * orientation differs from the last one seen.
     */
    public final void checkOrientation() {
        int o = context.getResources().getConfiguration().orientation;
        if (o != orientation) {
            orientation = o;
            updateAdapter();
        }
    }

    public static <T extends View> T findViewByIdSafe(View parent, @IdRes int viewId) {
        return parent == null ? null : parent.findViewById(viewId);
    }

    /**
     * Replaces the stub's layout only when resId is a usable id, otherwise keeps the layout set in
     * XML. Returns the inflated view, or null when no stub is given.
     */
    public static View inflateViewStub(@LayoutRes int resId, ViewStub stub) {
        if (stub == null) {
            return null;
        } else {
            if (VResUtils.isAvailableResId(resId)) {
                stub.setLayoutResource(resId);
            }
            return stub.inflate();
        }
    }

    /**
     * Returns null when parent is missing or the stub id is unusable; a stub that is not found
     * under parent also yields null through findViewByIdSafe.
     */
    public static View inflateItemStub(View parent, @IdRes int stubId, @LayoutRes int layoutId) {
        if (parent == null || !VResUtils.isAvailableResId(stubId)) {
            return null;
        }
        return inflateViewStub(layoutId, findViewByIdSafe(parent, stubId));
    }

    /**
     * Measures every row and returns {widest row, visible height}, storing the height in
     * anchorVerticalGap. With no adapter it returns two zeros and leaves the gap as it was.
     */
    public final int[] measureAdapterContent(ListAdapter adapter) {
        if (adapter == null) {
            return new int[2];
        }
        int maxWidth = 0;
        int height = 0;
        int prevType = 0;
        View prevView = null;
        int visibleIndex = 0;
        FrameLayout container = null;
        int totalItems = adapter.getCount();
        for (int index = 0; index < totalItems; index++) {
            int itemType = adapter.getItemViewType(index);
            // A view is reused as convertView only for the next row of the same type, as ListView
            // recycling does, so adapters can rebind instead of inflating again.
            if (itemType != prevType) {
                prevType = itemType;
                prevView = null;
            }
            if (container == null) {
                // A throwaway parent, created only when there is at least one row, so adapters
                // that read parent layout params get a real ViewGroup.
                container = new FrameLayout(context);
            }
            View view = adapter.getView(index, prevView, container);
            prevView = view;
            // Width takes every row into account, including rows past the visible limit.
            int[] measuredSize = measureItemView(view);
            if (measuredSize[0] > maxWidth) {
                maxWidth = measuredSize[0];
            }
            // 按最大可见条目数累计高度，最后一条只取部分高度
            float fraction = maxHeight - visibleIndex;
            // Worked example: maxHeight 5.5 with rows of 48 px gives five full rows (240); the
            // sixth adds 0.5 × 48 = 24 for a total of 264, and later rows add nothing.
            if (fraction >= 1) {
                height += measuredSize[1];
            } else if (fraction > 0) {
                int viewHeight = measuredSize[1];
                // When the partly shown row is also the last row, its height leaves out the
                // margins and padding of the row and of its item_content_with_dot child, so the
                // slice covers content only.
                if (index == totalItems - 1) {
                    viewHeight = getInnerHeight(view, viewHeight);
                    View innerView = view.findViewById(R.id.item_content_with_dot);
                    if (innerView != null) {
                        viewHeight = getInnerHeight(innerView, viewHeight);
                    }
                }
                // The compound assignment truncates the float sum back to int.
                height += fraction * viewHeight;
            }
            visibleIndex++;
        }
        anchorVerticalGap = height;
        return new int[]{maxWidth, height};
    }

    /**
     * Example: a total of 60 px with margins 4 and 4 and padding 6 and 6 gives 40. Margins are
     * subtracted only when the layout params are MarginLayoutParams.
     */
    public static int getInnerHeight(View itemView, int totalHeight) {
        int innerHeight = totalHeight;
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
            innerHeight = innerHeight - marginParams.topMargin - marginParams.bottomMargin; // 减去该View的上下margin
        }
        innerHeight = innerHeight - itemView.getPaddingTop() - itemView.getPaddingBottom(); // 减去该View的padding
        return innerHeight;
    }

    /**
     * Measures without limits first. A row wider than maxItemWidth is measured again with that
     * width as an AT_MOST bound, so its height is recomputed at the narrower width.
     */
    public final int[] measureItemView(View itemView) {
        int[] size = new int[2];
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Rows without layout params get WRAP_CONTENT params before they are measured.
        itemView.setLayoutParams(layoutParams == null ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) : layoutParams);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        itemView.measure(widthSpec, heightSpec);
        if (itemView.getMeasuredWidth() > maxItemWidth) {
            itemView.measure(View.MeasureSpec.makeMeasureSpec(maxItemWidth, View.MeasureSpec.AT_MOST), heightSpec);
        }
        size[0] = itemView.getMeasuredWidth();
        size[1] = itemView.getMeasuredHeight();
        return size;
    }

    /**
     * Valid only when the anchor is attached to a window and the activity found from the context,
     * if there is one, passes VViewUtils.isActivityValid. A context with no activity counts as
     * valid.
     */
    public boolean isContextValid() {
        boolean isContextValidByAnchorView = true;
        boolean isContextValidByCheckActivity = true;
        // 检测当前lpw的anchorView是否可用
        if (getAnchorView() == null || getAnchorView().getWindowToken() == null) {
            isContextValidByAnchorView = false;
            VLogUtils.w(TAG, "isContextValidByCheckActivity: anchorView is invalide!!!");
        } else {
            isContextValidByAnchorView = true;
            // 检测context所在activity是否可用
            Activity activityFromContext = VViewUtils.getActivityFromContext(context);
            VLogUtils.i(TAG, "show: activityFromContext = " + activityFromContext);
            if (activityFromContext == null || VViewUtils.isActivityValid(activityFromContext)) {
                isContextValidByCheckActivity = true;
            } else {
                isContextValidByCheckActivity = false;
            }
        }
        return isContextValidByAnchorView && isContextValidByCheckActivity;
    }

    /**
     * Picks the enter/exit style from popupDirection and the flags the caller computed. The third
     * flag is the open-to-the-left result from updatePositionWithOffset, or true from
     * updatePositionFixed. For a direction outside 0 to 3 the style stays -1.
     */
    public final void applyAnimationStyle(boolean isDown, boolean isUp, boolean isVisibleInScreen, boolean isRtl) {
        int animationStyle = -1;
        switch (popupDirection) {
            // Direction 0, left-to-right with the flag true: a downward popup gets DOWN_LEFT and
            // an upward one UP_LEFT. Right-to-left or a false flag mirrors the side, and both
            // together restore it.
            case 0:
                if (isVisibleInScreen) {
                    animationStyle = isRtl ? isDown ? R.style.Vigour_PopupWindow_Animation_DOWN_RIGHT : R.style.Vigour_PopupWindow_Animation_UP_RIGHT
                            : isDown ? R.style.Vigour_PopupWindow_Animation_DOWN_LEFT : R.style.Vigour_PopupWindow_Animation_UP_LEFT;
                } else {
                    animationStyle = isRtl ? isDown ? R.style.Vigour_PopupWindow_Animation_DOWN_LEFT : R.style.Vigour_PopupWindow_Animation_UP_LEFT
                            : isDown ? R.style.Vigour_PopupWindow_Animation_DOWN_RIGHT : R.style.Vigour_PopupWindow_Animation_UP_RIGHT;
                }
                break;
            // Direction 1 mirrors direction 0 but keys on isUp, so an upward result picks the UP
            // styles.
            case 1:
                if (isVisibleInScreen) {
                    animationStyle = isRtl ? isUp ? R.style.Vigour_PopupWindow_Animation_UP_RIGHT : R.style.Vigour_PopupWindow_Animation_DOWN_RIGHT
                            : isUp ? R.style.Vigour_PopupWindow_Animation_UP_LEFT : R.style.Vigour_PopupWindow_Animation_DOWN_LEFT;
                } else {
                    animationStyle = isRtl ? isUp ? R.style.Vigour_PopupWindow_Animation_UP_LEFT : R.style.Vigour_PopupWindow_Animation_DOWN_LEFT
                            : isUp ? R.style.Vigour_PopupWindow_Animation_UP_RIGHT : R.style.Vigour_PopupWindow_Animation_DOWN_RIGHT;
                }
                break;
            // Centered directions ignore the side and choose only between up and down.
            case 2:
                animationStyle = isDown ? R.style.Vigour_PopupWindow_Animation_DOWN_Center : R.style.Vigour_PopupWindow_Animation_UP_Center;
                break;
            case 3:
                animationStyle = isUp ? R.style.Vigour_PopupWindow_Animation_UP_Center : R.style.Vigour_PopupWindow_Animation_DOWN_Center;
                break;
        }
        setAnimationStyle(animationStyle);
    }

    /**
     * Places the popup at anchorOffsetX/Y relative to the anchor, measured inside offsetView when
     * one is set. The offsets follow ListPopupWindow's dropdown convention: vertical from the
     * anchor's bottom, horizontal from its left edge.
     */
    public final void updatePositionWithOffset() {
        int requestHeight = anchorOffsetY;
        int requestWidth = anchorOffsetX;
        if (getAnchorView() == null) {
            return;
        }
        int[] locationForContent = new int[2];
        getAnchorLocationRelative(locationForContent);
        int anchorX = locationForContent[0];
        int anchorY = locationForContent[1];

        // 弹窗偏移量
        int preHorizontalOffset = getHorizontalOffset();
        int preVerticalOffset = getVerticalOffset();
        int horizontalOffset = preHorizontalOffset;
        int verticalOffset = preVerticalOffset;
        boolean updateToUp = true;
        boolean updateToDown = true;
        boolean updateToLeft = true;
        boolean isRtl = false;

        // The measured popup height; the popup fits below when the point plus this height plus the
        // margin stays inside the area.
        int gap = anchorVerticalGap;
        int anchorHeight = getAnchorView().getMeasuredHeight();
        int screenHeight = getOffsetViewHeight();
        if (adjustVertical) {
            if (2 == popupDirection || 0 == popupDirection) {
                // Example: anchorY 300, request 50, gap 264, margin 12 and height 2000 give 626 <
                // 2000, so it opens down. With anchorHeight 100 the offset is 50 - 100 = -50,
                // which puts the top at the requested point, or at the margin when the point is
                // too close to the top.
                updateToDown = anchorY + requestHeight + gap + verticalMargin < screenHeight;
                if (updateToDown) {
                    // 坐标与可见范围顶部距离小于间距
                    boolean topOfScreen = anchorY + requestHeight < verticalMargin;
                    verticalOffset = Boolean.valueOf(topOfScreen).booleanValue() ? verticalMargin : requestHeight - anchorHeight;
                } else {
                    // 坐标与可见范围底部距离小于间距
                    boolean bottomOfScreen = screenHeight - anchorY - requestHeight < verticalMargin;
                    // When it opens up, the offset puts the popup's bottom at the requested point;
                    // if the point is within the margin of the bottom edge, the popup is pinned
                    // relative to that edge instead.
                    verticalOffset = Boolean.valueOf(bottomOfScreen).booleanValue() ? screenHeight - anchorY - verticalMargin : -(anchorHeight - requestHeight) - gap;
                }
            } else if (3 == popupDirection || 1 == popupDirection) {
                // Upward directions open up while the space above the point is larger than the
                // popup height plus the margin; otherwise they fall back to opening down.
                updateToUp = anchorY + requestHeight > gap + verticalMargin;
                if (updateToUp) {
                    // 坐标与可见范围底部距离小于间距
                    boolean bottomOfScreen = screenHeight - (anchorY + requestHeight) < verticalMargin;
                    verticalOffset = (Boolean.valueOf(bottomOfScreen).booleanValue() ? requestHeight : requestHeight) - anchorHeight - gap;
                } else {
                    // Downward fallback: the top goes to the requested point, or to the anchor's
                    // top plus the margin when the request is smaller than the margin.
                    verticalOffset = (Boolean.valueOf(requestHeight < verticalMargin).booleanValue() ? verticalMargin : requestHeight) - anchorHeight;
                }
            }
            setVerticalOffset(verticalOffset);
        }

        if (adjustHorizontal) {
            int menuWidth = popupWidth;
            int screenWidth = getOffsetViewWidth();
            int anchorWidth = getAnchorView().getWidth();

            if (popupDirection == 0 || popupDirection == 1) {
                // 坐标左侧空间足够时，弹窗向左展开
                updateToLeft = anchorX + requestWidth > menuWidth + horizontalMargin;
                // Opens to the left of the point when the space to its left holds the menu plus
                // the margin. Example: anchorX 0, request 600, menu 400, margin 12 gives 600 >
                // 412; with width 1080 the offset is 600 - 400 = 200, so the right edge sits at
                // the point.
                if (updateToLeft) {
                    boolean outOfRight = anchorX + requestWidth + horizontalMargin > screenWidth;
                    horizontalOffset = Boolean.valueOf(outOfRight).booleanValue() ? anchorWidth - horizontalMargin - menuWidth : requestWidth - menuWidth;
                } else {
                    // Otherwise the menu opens rightward from the point, or from the anchor's left
                    // plus the margin when the request is smaller than the margin.
                    boolean outOfLeft = requestWidth < horizontalMargin;
                    horizontalOffset = Boolean.valueOf(outOfLeft).booleanValue() ? horizontalMargin : requestWidth;
                }
            } else if (popupDirection == 2 || popupDirection == 3) {
                // Centered directions put the menu's middle on the point, and pin to the margin on
                // whichever side would overflow.
                if (anchorX + requestWidth < menuWidth / 2 + horizontalMargin) {
                    // 超出左侧
                    horizontalOffset = horizontalMargin;
                } else if (screenWidth < anchorX + requestWidth + menuWidth / 2 + horizontalMargin) {
                    // 超出右侧
                    horizontalOffset = -(menuWidth + horizontalMargin - screenWidth);
                } else {
                    // 以中心点为基准偏移
                    horizontalOffset = requestWidth - menuWidth / 2;
                }
            }
            setHorizontalOffset(horizontalOffset);
        }

        applyAnimationStyle(updateToDown, updateToUp, updateToLeft, isRtl);
    }


    /**
     * Fills the array with the anchor's window position. When offsetView is set, it subtracts that
     * view's window position so the coordinates are relative to it.
     */
    public final int[] getAnchorLocationRelative(int[] locationForContent) {
        getAnchorView().getLocationInWindow(locationForContent);
        if (offsetView == null) {
            return locationForContent;
        }
        int[] offsetViewInWindow = new int[2];
        offsetView.getLocationInWindow(offsetViewInWindow);
        locationForContent[0] = locationForContent[0] - offsetViewInWindow[0];
        locationForContent[1] = locationForContent[1] - offsetViewInWindow[1];
        return locationForContent;
    }

    /**
     * Height of the available area: offsetView's laid-out height, or the screen height from
     * VDeviceUtils when no offsetView is set.
     */
    public final int getOffsetViewHeight() {
        return offsetView == null ? VDeviceUtils.getScreenHeight(context) : offsetView.getHeight();
    }

    /**
     * Uses the measured width, while the height helper above uses the laid-out height.
     */
    public final int getOffsetViewWidth() {
        return offsetView == null ? VDeviceUtils.getScreenWidth(context) : offsetView.getMeasuredWidth();
    }

    /**
     * 刷新数据适配器
     */
    public final void updateAdapter() {
        // Calls super so userAdapter is not overwritten by the override. The user adapter takes
        // precedence over the internal one, and with neither set nothing happens.
        if (userAdapter != null) {
            super.setAdapter(userAdapter);
        } else if (internalAdapter != null) {
            super.setAdapter(internalAdapter);
        }
    }

    /**
     * Acts only while the popup is showing. A night-mode change rebinds the internal adapter to
     * the list so rows are recreated; then orientation, system colors, corners and the adapter are
     * refreshed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        VLogUtils.i(TAG, "onConfigurationChanged: " + VNightModeUtils.isNightMode(context));
        if (getListView() == null || !isShowing()) {
            return;
        }
        int newMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (uiMode != newMode && internalAdapter != null && getListView() != null) {
            uiMode = newMode;
            getListView().setAdapter(internalAdapter);
            setScrollbarHandle();
        }
        checkOrientation();
        VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        updateRoundedCorners();
        updateAdapter();
    }

    /**
     * Places the popup from the anchor's window position and the screen size, ignoring
     * anchorOffsetX/Y and offsetView. With a vertical offset of 0 the popup's top sits at the
     * anchor's bottom.
     */
    public final void updatePositionFixed() {
        if (getAnchorView() == null) {
            return;
        }

        int[] locationForContent = new int[2];
        getAnchorView().getLocationInWindow(locationForContent);
        int anchorX = locationForContent[0];
        int anchorY = locationForContent[1];

        // 弹窗偏移量
        int preHorizontalOffset = getHorizontalOffset();
        int preVerticalOffset = getVerticalOffset();
        int horizontalOffset = preHorizontalOffset;
        int verticalOffset = preVerticalOffset;
        boolean updateToUp = true;
        boolean updateToDown = true;
        boolean isRtl = VDisplayUtils.isRtl(context);
        int gap = anchorVerticalGap;
        int anchorHeight = getAnchorView().getMeasuredHeight();
        int screenHeight = VDeviceUtils.getScreenHeight(context);
        if (adjustVertical) {
            if (2 == popupDirection || 0 == popupDirection) {
                // Opens down while the anchor's top plus the popup height plus the margin fits on
                // the screen. An anchor within the margin of either edge shifts the offset away
                // from 0; otherwise the offset stays 0.
                updateToDown = gap + anchorY + verticalMargin < screenHeight;
                if (updateToDown) {
                    // 坐标与可见范围顶部距离小于间距
                    boolean topOfScreen = anchorY < verticalMargin;
                    verticalOffset = Boolean.valueOf(topOfScreen).booleanValue() ? verticalMargin : 0;
                } else {
                    // 坐标与可见范围底部距离小于间距
                    boolean bottomOfScreen = screenHeight - anchorY < verticalMargin;
                    verticalOffset = Boolean.valueOf(bottomOfScreen).booleanValue() ? screenHeight - anchorY - verticalMargin : 0;
                }
            } else if (3 == popupDirection || 1 == popupDirection) {
                // Upward directions shift the popup up by the anchor height plus its own height,
                // so its bottom meets the anchor's top. When there is not enough room, the offset
                // is 0 while verticalMargin is positive.
                updateToUp = anchorY > gap + verticalMargin;
                if (updateToUp) {
                    boolean bottomOfScreen = screenHeight - anchorY < verticalMargin;
                    verticalOffset = Boolean.valueOf(bottomOfScreen).booleanValue() ? -anchorHeight - gap : -anchorHeight - gap;
                } else {
                    verticalOffset = Boolean.valueOf(verticalMargin > 0).booleanValue() ? 0 : -anchorHeight;
                }
            }
            setVerticalOffset(verticalOffset);
        }

        if (adjustHorizontal) {
            int menuWidth = popupWidth;
            int screenWidth = VDeviceUtils.getScreenWidth(context);
            int anchorWidth = getAnchorView().getWidth();

            // Edge-aligned directions start from a fixed fraction of the anchor width, with
            // integer division done first. For anchorWidth 100 and menu 400, left-to-right gives
            // -400 + 80 = -320 and right-to-left gives (int)(20 × 1.5) = 30.
            if (popupDirection == 0 || popupDirection == 1) {
                // RTL右向基准水平偏移
                int rightAlignOffset = -menuWidth + anchorWidth / 5 * 4;
                // LTR左向基准水平偏移
                int leftAlignOffset = (int) (anchorWidth / 5 * 1.5);
                horizontalOffset = isRtl ? leftAlignOffset : rightAlignOffset;
                // 菜单偏移后的左侧在屏幕中的x坐标
                int leftSpace = anchorX + horizontalOffset;
                // 菜单偏移后的右侧在屏幕中剩余的空间
                int rightSpace = screenWidth - (anchorX + horizontalOffset + menuWidth);

                // Clamps the menu into the screen. Example: anchorX 100 with offset -320 gives
                // leftSpace -220 < 12, so the offset becomes 12 - 100 = -88 and the left edge
                // lands on the margin. The right clamp likewise puts the right edge at screenWidth
                // minus the margin.
                if (leftSpace < horizontalMargin) {
                    // 超出左侧，贴左边距
                    horizontalOffset = horizontalMargin - anchorX;
                } else if (rightSpace < horizontalMargin) { // 右侧屏幕距离
                    // 超出右侧，贴右边距
                    int rightOffset = -(anchorX - (screenWidth - menuWidth - horizontalMargin));
                    horizontalOffset = rightOffset;
                }
            } else if (popupDirection == 2 || popupDirection == 3) {
                // Centered directions center the menu on the anchor: menu 400 and anchor 100 give
                // -300 / 2 = -150. Near an edge the menu is pinned to the margin instead.
                int anchorHalfWidth = anchorWidth / 2;
                int menuHalfWidth = menuWidth / 2;
                if (anchorX + anchorHalfWidth < menuHalfWidth + horizontalMargin) { // 左侧屏幕距离
                    // 超出左侧，贴左边距
                    horizontalOffset = -anchorX + horizontalMargin;
                } else if (screenWidth - anchorX - anchorHalfWidth < menuHalfWidth + horizontalMargin) { // 右侧屏幕距离
                    // 直接向左移动超出距离
                    horizontalOffset = -menuWidth + (screenWidth - anchorX) - horizontalMargin;
                } else {
                    // 以中心点为基准偏移
                    horizontalOffset = -(menuWidth - anchorWidth) / 2;
                }
            }
            setHorizontalOffset(horizontalOffset);
        }

        // The side flag is fixed to true, so the style depends only on direction, the vertical
        // result and layout direction.
        applyAnimationStyle(updateToDown, updateToUp, true, isRtl);
    }

    /**
     * 更新contentView的圆角
     */
    public final void updateRoundedCorners() {
        // Does nothing until show has set contentView; the radius level comes from system settings
        // through VThemeIconUtils.
        if (getListView() == null || contentView == null) {
            return;
        }
        int corner = VThemeIconUtils.getSystemFilletRadiusResIdByLevel(R.dimen.torviria_vlinearmenu_corner_radius_leve0_rom13_5,
                R.dimen.torviria_vlinearmenu_corner_radius_leve1_rom13_5, R.dimen.torviria_vlinearmenu_corner_radius_leve2_rom13_5, R.dimen.torviria_vlinearmenu_corner_radius_leve3_rom13_5);
        int cornerSize = VResUtils.getDimensionPixelSize(context, corner);
        VViewUtils.setViewRadius(contentView, cornerSize);
    }

    /**
     * 准备显示弹窗
     */
    @Override
    public void show() {
        // Returns without showing when the anchor is detached or its activity is not valid.
        if (!isContextValid()) {
            return;
        }
        if (!maxHeightCustomized) {
            maxHeight = VResUtils.getDimensionNoMetrics(context, R.dimen.torviria_vlistpopupwindow_maxheight_rom13_5);
        }
        final int listSelectorColor = Color.TRANSPARENT;
        setModal(true);
        int[] size;
        ListAdapter effectiveAdapter;
        if (userAdapter == null) {
            // On the first internal show the orientation is recorded, so checkOrientation below
            // does not reapply the adapter.
            if (null == internalAdapter) {
                internalAdapter = new ItemAdapter();
                // 初始化方向
                orientation = context.getResources().getConfiguration().orientation;
                super.setAdapter(internalAdapter);
            }
            // setItems replaces itemInfos with rows rebuilt from the arrays and keeps the selection
            // of each row, so calling show again does not add the rows twice.
            if (itemTitles != null) {
                setItems(itemTitles, itemIcons, itemEnabledFlags, itemCheckedFlags);
            }
            // 设置内部adapter的数据源
            internalAdapter.setItems(itemInfos);
        }
        checkOrientation();
        effectiveAdapter = getEffectiveAdapter();
        // Measuring happens after the rows are refreshed so the size matches the current data; it
        // also sets anchorVerticalGap for positioning.
        size = measureAdapterContent(effectiveAdapter);
        setHeight(size[1]);
        popupWidth = size[0];
        // Example: a measured 700 with limits 600 and 200 gives 600; a measured 150 gives 200.
        if (maxItemWidth != -1) {
            popupWidth = Math.min(maxItemWidth, size[0]);
        }
        if (minItemWidth != -1) {
            popupWidth = Math.max(popupWidth, minItemWidth);
        }
        setWidth(popupWidth);
        // Offsets and the animation style must be set before super.show, which reads them when it
        // creates and places the window.
        if (useFixedAnchorLayout) {
            updatePositionWithOffset();
        } else {
            updatePositionFixed();
        }
        // notify show
        showStateListener.onPopupShowing(this);
        // Creates the list view; every step below needs it and its parent.
        super.show();
        if (getListView() == null || getListView().getParent() == null) {
            return;
        }
        getListView().scrollTo(0, 0);
        getListView().setDividerHeight(0);
        getListView().setDivider(null);
        getListView().setSelector(new ColorDrawable(listSelectorColor));
        // The list view's parent is the popup's content container; shadow, background, corners and
        // window listeners attach to it.
        contentView = (View) getListView().getParent();
        addLayoutListener(contentView);
        VReflectionUtils.setNightMode(contentView, 0);
        // Removing before adding keeps a single registration when show is called again on the same
        // container.
        contentView.getViewTreeObserver().removeOnWindowAttachListener(this);
        contentView.getViewTreeObserver().addOnWindowAttachListener(this);
        // Choice state and anchor selection are applied after the window exists, so the list and
        // anchor show the open state.
        setChoiceModeState();
        // update anchor view's state
        updateAnchorState(true);

        // Colors are applied here because contentView now exists; setPopupBackground does nothing
        // before that.
        VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        updateRoundedCorners();
        // scroll handle
        setScrollbarHandle();
        // Rearms the first-focus guard in onWindowFocusChanged for this showing. The dismiss
        // listener that follows is set through super, bypassing the override, which only collects
        // listeners.
        regainedFocus = false;
        // bind dismiss listener
        super.setOnDismissListener(dismissListener);

        showStateListener.onPopupShown(this);
    }

    /**
     * Clears checks when the choice mode changes, then applies the mode and checks each selected
     * row in a task posted to the list's UI thread.
     */
    public final void setChoiceModeState() {
        if (getListView() == null) {
            return;
        }
        if (choiceMode != getListView().getChoiceMode()) {
            getListView().clearChoices();
        }
        getListView().post(new Runnable() {
            @Override
            public void run() {
                if (getListView() == null) {
                    return;
                }
                getListView().setChoiceMode(choiceMode);
                for (int i = 0; i < VCollectionUtils.size(itemInfos); i++) {
                    DropDownItem item = VCollectionUtils.getItem(itemInfos, i);
                    if (item == null) {
                        continue;
                    }
                    boolean selected = item.isItemSelected();
                    // Rows that are not selected are left as they are; only a change of mode
                    // clears earlier checks.
                    if (selected) {
                        getListView().setItemChecked(i, selected);
                    }
                }
            }
        });
    }

    /**
     * 设置listView滚动条样式
     */
    public final void setScrollbarHandle() {
        // Expects the list view to exist; both callers check for it first.
        getListView().setVerticalScrollbarThumbDrawable(VResUtils.getDrawable(context, R.drawable.torviria_vlistpopupwindow_scroller_handle_vertical_rom13_0));
    }

    /**
     * Follows the anchor's press animation. On open, the anchor becomes selected when the
     * press-down animator stored in its tag ends or is cancelled, or at once if there is no such
     * animator. On close it is deselected and the listener is detached.
     */
    public final void updateAnchorAnimation(boolean down) {
        if (!down) {
            getAnchorView().setSelected(false);
            if (animator != null) {
                if (animatorListener != null) {
                    animator.removeListener(animatorListener);
                    animatorListener = null;
                    animator = null;
                }
            }
            // Clears the up-animation duration tag that opening sets to 0.
            VViewUtils.setTag(getAnchorView(), com.torviria.core.R.id.torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14, null);
            return;
        }
        Object downAnimator = VViewUtils.getTag(getAnchorView(), com.torviria.core.R.id.torviria_vcore_viewtouchlistener_down_animator_rom14);
        Object upAnimator = VViewUtils.getTag(getAnchorView(), com.torviria.core.R.id.torviria_vcore_viewtouchlistener_up_animator_rom14);
        if (downAnimator instanceof ValueAnimator) {
            animator = (ValueAnimator) downAnimator;
            if (animatorListener != null) {
                animator.removeListener(animatorListener);
            }
            animatorListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    getAnchorView().setSelected(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    getAnchorView().setSelected(true);
                }
            };
            animator.addListener(animatorListener);
            // If the down animation has already finished, no end event will arrive, so the anchor
            // is selected now.
            if (!animator.isRunning() && animator.getAnimatedFraction() >= 0.99f) {
                getAnchorView().setSelected(true);
            }
            VViewUtils.setTag(getAnchorView(), com.torviria.core.R.id.torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14, 0);
        } else {
            getAnchorView().setSelected(true);

        }
    }


    /**
     * 更新anchor的选中状态与无障碍属性
     */
    public void updateAnchorState(boolean down) {
        // Skipped when accessibility handling is off or there is no anchor.
        if (!accessibilityEnabled) {
            return;
        }
        if (getAnchorView() == null) {
            return;
        }
        // update animation
        updateAnchorAnimation(down);
        // 同时进行无障碍属性的设置
        if (ViewCompat.getAccessibilityDelegate(getAnchorView()) != null) {
            // An existing delegate is kept. The new one is installed only when none is present,
            // and it reports the anchor as not selected to accessibility services even while
            // setSelected(true) keeps it visually selected.
            return;
        }
        ViewCompat.setAccessibilityDelegate(getAnchorView(), new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setSelected(false);
            }
        });
    }

    /**
     * 列表弹窗展示的方向设置
     */
    public void setPopupDirection(int direction) {
        // Directions 0 and 2 prefer opening down, 1 and 3 up; 0 and 1 align to an edge, 2 and 3
        // center. This sets a starting style that show replaces after positioning; any other value
        // keeps the current style.
        this.popupDirection = direction;
        boolean isRtl = VDisplayUtils.isRtl(context);
        int animationStyle = -1;
        switch (popupDirection) {
            case 0:
                animationStyle = isRtl ? R.style.Vigour_PopupWindow_Animation_DOWN_RIGHT : R.style.Vigour_PopupWindow_Animation_DOWN_LEFT;
                break;
            case 1:
                animationStyle = isRtl ? R.style.Vigour_PopupWindow_Animation_UP_RIGHT : R.style.Vigour_PopupWindow_Animation_UP_LEFT;
                break;
            case 2:
                animationStyle = R.style.Vigour_PopupWindow_Animation_DOWN_Center;
                break;
            case 3:
                animationStyle = R.style.Vigour_PopupWindow_Animation_UP_Center;
                break;
            default:
                animationStyle = getAnimationStyle();
                break;
        }
        setAnimationStyle(animationStyle);
    }

    public final void addLayoutListener(View contentView) {
        contentView.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Synchronized on this popup; null is ignored.
     */
    public synchronized void addDismissListener(PopupWindow.OnDismissListener listener) {
        if (listener == null) {
            return;
        }
        this.dismissListeners.add(listener);
    }

    /** Sets the list choice mode (ListView.CHOICE_MODE_*) applied when the popup shows. */
    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

    /**
     * Turns both axes back on, so later shows adjust both offsets again.
     */
    public void resetAdjustFlags() {
        adjustVertical = true;
        adjustHorizontal = true;
    }

    public void setMaxItemWidth(int maxItemWidth) {
        this.maxItemWidth = maxItemWidth;
    }

    public void setMinItemWidth(int minItemWidth) {
        this.minItemWidth = minItemWidth;
    }


    /**
     * The older color path simply applies the default colors.
     */
    @Override
    public void setSystemColorRom13AndLess(float colorLevel) {
        setViewDefaultColor();
    }

    @Override
    public void setViewDefaultColor() {
        // Tints only the internal adapter's dividers; a user adapter is unaffected, and rows pick
        // up the tint only when they are next bound.
        if (internalAdapter != null) {
            internalAdapter.setTintList(VResUtils.getColorStateList(context, R.color.torviria_vlistpopupwindow_group_divider_color_rom13_0));
        }
        // Without a caller background, the window's current background is tinted SRC_IN with
        // backgroundColorRes; a caller background is applied without tinting.
        if (popupBackground == null) {
            int backgroundColor = VResUtils.getColor(context, backgroundColorRes);
            setPopupBackground(VViewUtils.tintDrawableColor(getBackground(), ColorStateList.valueOf(backgroundColor), PorterDuff.Mode.SRC_IN));
        } else {
            setPopupBackground(popupBackground);
        }
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] systemColorSetRom14) {
        // Takes element 12 of the system color set, with -1 given to the helper as the fallback. A
        // 0 there leaves both the divider tint and the background unchanged.
        int primaryColor = VCollectionUtils.getItem(systemColorSetRom14, 12, -1);
        if (primaryColor == 0) {
            return;
        }
        if (internalAdapter != null) {
            internalAdapter.setTintList(ColorStateList.valueOf(primaryColor));
        }
        if (popupBackground == null) {
            int backgroundColor = VResUtils.getColor(context, backgroundColorRes);
            setPopupBackground(VViewUtils.tintDrawableColor(getBackground(), ColorStateList.valueOf(backgroundColor), PorterDuff.Mode.SRC_IN));
        }
    }

    @Override
    public void setSystemColorNightModeRom14(int[] systemColorSetRom14) {
        // The night path reads element 6 for the dividers and element 5 for the background, and
        // skips each one whose value is 0.
        int primaryColor = VCollectionUtils.getItem(systemColorSetRom14, 6, -1);
        if (primaryColor != 0) {
            if (internalAdapter != null) {
                internalAdapter.setTintList(ColorStateList.valueOf(primaryColor));
            }
        }
        if (popupBackground == null) {
            int backgroundColor = VCollectionUtils.getItem(systemColorSetRom14, 5, -1);
            if (backgroundColor != 0) {
                setPopupBackground(VViewUtils.tintDrawableColor(getBackground(), ColorStateList.valueOf(backgroundColor), PorterDuff.Mode.SRC_IN));
            }
        }
    }


    /**
     * Does nothing when the value is unchanged; otherwise colors are reapplied at once through
     * VThemeIconUtils.
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        if (this.followSystemColor == followSystemColor) {
            return;
        }
        this.followSystemColor = followSystemColor;
        VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
    }

    /**
     * Remembers the drawable so later color passes use it instead of tinting the default
     * background.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        this.popupBackground = background;
    }

    /**
     * Empty input only logs a warning and still replaces the current rows; the change shows on the
     * next show.
     */
    public void setItemInfos(List<DropDownItem> dropDownItemList) {
        if (VCollectionUtils.isEmpty(dropDownItemList)) {
            VLogUtils.w(TAG, "setItemInfo: data should not be null!");
        }
        VCollectionUtils.clearAndAddAll(itemInfos, dropDownItemList);
    }

    /**
     * Updates the row object, which the internal adapter shares, and redraws; positions with no
     * row are ignored. The list's checked state is not changed here.
     */
    public void setItemSelected(int position, boolean selected) {
        DropDownItem item = VCollectionUtils.getItem(itemInfos, position);
        if (item == null) {
            return;
        }
        item.itemSelected = selected;
        if (internalAdapter != null) {
            internalAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置数据源列表数据
     */
    public void setItems(String[] itemTitles, List<Drawable> itemIcons, Boolean[] showDotFlags, Boolean[] showDividerFlags) {
        // Builds one row per title, carrying over the selected flag of the old row at the same
        // index, so selection survives a rebuild.
        List<DropDownItem> dropDownItems = new ArrayList<>();
        for (int w = 0; w < VCollectionUtils.size(itemTitles); w++) {
            DropDownItem dropDownItem = new DropDownItem();
            dropDownItem.setTitle(VCollectionUtils.getItem(itemTitles, w));
            dropDownItem.setShowDivider(VStringUtils.safeUnbox(VCollectionUtils.getItem(showDividerFlags, w)));
            dropDownItem.setLeftIcon(VCollectionUtils.getItem(itemIcons, w));
            dropDownItem.setShowDot(VStringUtils.safeUnbox(VCollectionUtils.getItem(showDotFlags, w)));
            DropDownItem oldItem = VCollectionUtils.getItem(itemInfos, w);
            if (oldItem != null) {
                dropDownItem.itemSelected = oldItem.isItemSelected();
            }
            dropDownItems.add(dropDownItem);
        }
        VCollectionUtils.clearAndAddAll(itemInfos, dropDownItems);
        // The LinkedHashSet drops rows that are equal under DropDownItem's equals and hashCode,
        // keeping first occurrences in their order.
        LinkedHashSet<DropDownItem> items = new LinkedHashSet<>(itemInfos);
        itemInfos.clear();
        itemInfos.addAll(items);
    }

    /**
     * Clears the list's own background and draws the given one on the container; does nothing
     * before show sets contentView.
     */
    public final void setPopupBackground(Drawable background) {
        if (getListView() == null || contentView == null) {
            return;
        }
        getListView().setBackground(null);
        contentView.setBackground(background);
    }

    /**
     * Registered on the content view while its window is attached.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        VLogUtils.i(TAG, "onWindowFocusChanged: hasFocus = " + hasFocus + ";isPopWindowRegetFocus = " + regainedFocus);
        if (!hasFocus) {
            return;
        }
        if (getListView() == null) {
            return;
        }
        // The spring effect is on exactly when the list can scroll in either direction. The setter
        // is called by reflection and only on a change, and turning it on also refreshes the
        // adapter.
        boolean hasNewSpringEffect = getListView().canScrollVertically(1) || getListView().canScrollVertically(-1);
        if (springEnabled != hasNewSpringEffect) {
            springEnabled = hasNewSpringEffect;
            VReflectionUtils.invokeMethod(getListView(), "setSpringEffect", new Class[]{boolean.class}, new Object[]{springEnabled});
            if (hasNewSpringEffect && getListView().getAdapter() instanceof BaseAdapter) {
                ((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
            }
        }
        // 保证第一次不执行
        if (!regainedFocus) {
            // The first gain after show is only recorded; later gains refresh configuration and
            // colors.
            regainedFocus = true;
            return;
        }
        onConfigurationChanged(context.getResources().getConfiguration());
    }

    /**
     * Removing before adding keeps a single focus listener across repeated attaches.
     */
    @Override
    public void onWindowAttached() {
        VLogUtils.i(TAG, "onWindowAttached: ");
        contentView.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
        contentView.getViewTreeObserver().addOnWindowFocusChangeListener(this);
    }

    @Override
    public void onWindowDetached() {
        VLogUtils.i(TAG, "onWindowDetached: ");
        contentView.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
    }

    @Override
    public void onLowMemory() {
    }


    /**
     * Both callbacks default to no-ops, so implementers override only the phase they need.
     */
    public interface PopupStateListener {
        default void onPopupShowing(VListPopupWindow popupWindow) {
        }

        default void onPopupShown(VListPopupWindow popupWindow) {
        }
    }

    /**
     * Collects instead of replacing: a non-null listener is added to the set, and null clears
     * every registered listener.
     */
    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.addDismissListener(listener);
        if (listener == null) {
            this.dismissListeners.clear();
        }
    }

    /**
     * Binds DropDownItem rows and reads the popup's styling fields at bind time, so style changes
     * apply as rows are rebound.
     */
    public class ItemAdapter extends BaseAdapter {
        /**
         * Its own list, refilled from itemInfos; the row objects themselves are shared.
         */
        public List<DropDownItem> items = new ArrayList<>();
        public ColorStateList tintList;
        public final LayoutInflater inflater;

        public ItemAdapter() {
            super();
            inflater = LayoutInflater.from(context);
        }

        public void setTintList(ColorStateList tintList) {
            this.tintList = tintList;
        }

        public void setItems(List<DropDownItem> items) {
            VCollectionUtils.clearAndAddAll(this.items, items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * Example: three rows give types 0, 1, 2; two rows give 0 and 2; one row gives 3. The type
         * selects the padding variant of the row layout, which is why getViewTypeCount returns 4.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                if (getCount() == 1) {
                    return 3;// only one item;
                }
                return 0;
            } else if (position == getCount() - 1) {
                return 2;
            }
            return 1;
        }

        /**
         * Positions with no row defer to BaseAdapter, which treats them as enabled.
         */
        @Override
        public boolean isEnabled(int position) {
            DropDownItem item = VCollectionUtils.getItem(items, position);
            if (item == null) {
                return super.isEnabled(position);
            }
            return item.isItemEnable();
        }

        @Override
        public Object getItem(int position) {
            return VCollectionUtils.getItem(items, position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * New views are inflated by type, and their stub is filled with itemLayoutId; recycled
         * views reuse the holder in their tag. Binding then sets title styling, icon, dot,
         * divider, enabled look and background.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                int itemViewType = getItemViewType(position);
                switch (itemViewType) {
                    case 0:
                        convertView = inflater.inflate(R.layout.torviria_vlistpopupwindow_item_top_padding_rom13_0, null);
                        break;
                    case 2:
                        convertView = inflater.inflate(R.layout.torviria_vlistpopupwindow_item_bottom_padding_rom13_0, null);
                        break;
                    case 3:
                        convertView = inflater.inflate(R.layout.torviria_vlistpopupwindow_item_top_bottom_padding_rom13_0, null);
                        break;
                    default:
                        convertView = inflater.inflate(R.layout.torviria_vlistpopupwindow_item_no_padding_rom13_0, null);
                        break;
                }
                // A ViewStub is consumed when it inflates, so this runs only for newly inflated
                // rows.
                View contentView = inflateItemStub(convertView, R.id.vlistpopupwindow_vs_item_merge_content, itemLayoutId);
                // item min height
                VViewUtils.setMinimumHeight(contentView, VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlistpopupwindow_item_minHeight_rom13_5));
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            ((VListItemView) holder.rootView).setHandler(handler);
            // Every row root must be a VListItemView, or the handler cast above throws.
            DropDownItem item = VCollectionUtils.getItem(items, position);
            VViewUtils.setText(holder.titleView, item.getTitle());
            // The appearance is applied first so the explicit color, size and limit below override
            // it.
            if (textAppearanceRes != -1) {
                holder.titleView.setTextAppearance(context, textAppearanceRes);
            }
            VViewUtils.setTextColor(holder.titleView, textColor);
            if (textSize != -1) {
                VViewUtils.setTextSize(holder.titleView, TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            if (fontSizeLimit != -1) {
                VFontSizeLimitUtils.resetFontsizeIfneeded(context, holder.titleView, fontSizeLimit);
            }
            VTextWeightUtils.setTextWeight60(holder.titleView);
            holder.leftIconView.setVisibility(item.getLeftIcon() == null ? View.GONE : View.VISIBLE);
            if (item.getLeftIcon() != null) {
                holder.leftIconView.setImageDrawable(item.getLeftIcon());
                VViewUtils.setImageTintList(holder.leftIconView, iconTintList);
                if (iconSize != null) {
                    VViewUtils.setWidthHeight(holder.leftIconView, iconSize, iconSize);
                }
            }
            holder.dotView.setVisibility(item.isShowDot() ? View.VISIBLE : View.GONE);
            // The end margin switches between two dimensions depending on whether the dot is
            // shown.
            VViewUtils.setMarginEnd(holder.contentView, VResUtils.getDimensionPixelSize(context, item.isShowDot() ? R.dimen.torviria_vlistpopupwindow_item_margin_end_showdot_rom13_5 : R.dimen.torviria_vlistpopupwindow_item_margin_end_rom13_5));
            VViewUtils.setVisibility(holder.dividerView, item.isShowDivider() ? View.VISIBLE : View.GONE);
            if (VViewUtils.isVisibility(holder.dividerView)) {
                VViewUtils.setBackgroundTintList(holder.dividerView, tintList);
            }
            // Disabled rows are dimmed to 0.3 alpha and disabled as views.
            holder.rootView.setAlpha(item.isItemEnable() ? 1f : 0.3f);
            holder.rootView.setSelected(item.isItemSelected());
            holder.rootView.setEnabled(item.isItemEnable());

            // A new background drawable is built on every bind. The choice follows this order:
            // explicit backgroundTintList, then the global-theme color, then the default color.
            ItemBackgroundDrawable background;
            if (backgroundTintList != null) {
                background = new ItemBackgroundDrawable(context);
                background.setItemTintList(backgroundTintList);
            } else if (globalThemeApplied) {
                // 全局主题下与默认颜色一致时使用半透明黑色
                int color = VResUtils.getColor(context, R.color.torviria_vlistpopupwindow_item_background_selector_color_rom13_0);
                int noGlobalThemeColor = VResUtils.getColor(context, R.color.torviria_vlistpopupwindow_item_background_selector_color_noglobaltheme_rom13_0);
                // Under a global theme, when the themed color equals the non-themed one, black
                // with alpha 51 is used instead.
                if (color == noGlobalThemeColor) {
                    color = VResUtils.setAlphaComponent(Color.BLACK, 51);
                }
                background = new ItemBackgroundDrawable(context);
                background.setItemTintList(ColorStateList.valueOf(color));
            } else {
                background = new ItemBackgroundDrawable(context, VResUtils.getColor(context, R.color.torviria_vlistpopupwindow_item_background_selector_color_rom13_0));
            }
            VViewUtils.setBackground(holder.contentWithDotView, background);

            // Lets the row object do its own extra binding with the views and position.
            item.bindViews(holder.leftIconView, holder.titleView, holder.contentView, holder.rootView, position);
            return convertView;
        }
    }


}
