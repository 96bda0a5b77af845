/*
 * Implements a single-line dropdown selector: a text view that shows the chosen adapter item and,
 * when clicked, opens a ListPopupWindow listing the items. initAttributes reads theme overrides
 * and XML attributes, builds the popup and its item click handler, and may install an adapter from
 * the entries attribute; setEntries, setEntriesWithValues or setAdapter replace that adapter and
 * reset the selection to position 0. On each opening, showPopup measures the rows, lets
 * positionPopup pick direction, height, offsets, animation style and springEffect, then shows and
 * styles the list, since the list view and its container only exist after show. Tapping a row
 * updates selectedIndex, the adapter and the displayed text, notifies up to three listeners and
 * dismisses; the arrow drawable's level is animated up on open and back down on close.
 */
package com.torviria.widget.spinner;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.GravityInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import spinner.BaseListAdapter;
import spinner.DefaultTextFormatter;
import spinner.OnSpinnerItemSelectedListener;
import spinner.TextFormatter;

/**
 * The view is its own OnClickListener, registered in initAttributes, so a later setOnClickListener
 * call with another listener stops taps and the accessibility click action, which goes through
 * callOnClick, from toggling the popup.
 */
public class VSpinner extends AppCompatTextView implements View.OnClickListener {

    /**
     * 是否隐藏箭头
     */
    public boolean hideArrow;
    /**
     * Set in onAttachedToWindow and cleared in onDetachedFromWindow; the dismiss listener and the
     * delayed reopen in onConfigurationChanged check it so they neither animate nor show a popup
     * for a detached view.
     */
    public boolean attachedToWindow = false;
    /**
     * Written by positionPopup as true when the measured list is taller than the room it gets, and
     * read right after by showPopup, which passes it to the list view's setSpringEffect; its value
     * is only current after a positionPopup call.
     */
    public boolean springEffect = false;

    /**
     * 文本颜色
     */
    public @ColorInt int textTintColor = 0;

    /**
     * 箭头⬇️drawable
     */
    public Drawable arrowDrawable;

    /**
     * 箭头⬇️resId drawable
     */
    @DrawableRes
    public int arrowDrawableResId;

    /**
     * 箭头⬇️padding
     */
    public @Px
    int arrowPadding = -1;

    /**
     * 箭头颜色
     */
    public @ColorInt
    int arrowTintColor = 0;

    /**
     * 下拉列表底部内间距
     */
    public int dropDownPaddingBottom = 0;
    /**
     * 下拉列表项文本格式化
     */
    public TextFormatter spinnerTextFormatter = new DefaultTextFormatter();

    /**
     * Converts the selected item into this view's own text and content description, while
     * spinnerTextFormatter goes to adapters built by setEntries; when null, setTextInternal falls
     * back to the item's toString.
     */
    public TextFormatter selectedTextFormatter = new DefaultTextFormatter();
    /**
     * popup 下拉箭头⬇️收起展开动画
     */
    @Nullable
    public ObjectAnimator arrowAnimator = null;

    /**
     * 箭头动画的更新监听
     */
    public ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener;

    /**
     * Set to 0 whenever an adapter is installed, and kept equal to the adapter's selected index by
     * setSelection, setSelectedIndex and the item click handler.
     */
    public int selectedIndex;
    /**
     * Shared with popupWindow as its list model; most methods return early when it is null, but
     * getSelectedItem and the item click handler assume it is set.
     */
    public BaseListAdapter adapter;

    /**
     * 选中事件监听
     */
    public OnSpinnerItemSelectedListener onSpinnerItemSelectedListener;

    /**
     * Created once in initAttributes and never reassigned, so code running after construction uses
     * it without a null check.
     */
    public ListPopupWindow popupWindow;
    /**
     * Both are called from the popup's item click handler, after onSpinnerItemSelectedListener and
     * in this order, and receive the popup's list view as parent.
     */
    public AdapterView.OnItemClickListener onItemClickListener;
    public AdapterView.OnItemSelectedListener onItemSelectedListener;

    /**
     * 默认popup宽度
     */
    public int popupWidth;

    /**
     * 跟随系统颜色
     */
    public boolean followColor = true;

    /**
     * 跟随系统圆角
     */
    public boolean followRadius = true;

    /**
     * 锚点视图，为空时以自身作为锚点
     */
    public View anchorView = null;

    /**
     * 绝对Left内间距
     */
    public int horizontalOffset = -1;

    /**
     * 绝对top内间距
     */
    public int verticalOffset = -1;

    /**
     * 弹窗的 dropDownGravity
     */
    public int dropDownGravity = -1;

    /**
     * Decides the edge the popup lines up with when horizontalOffset is -1: true aligns its start
     * with the start padding, false its end with the end padding; the negation also picks the
     * animation variant in getPopupAnimationStyle.
     */
    public boolean popupWindowAlignStart = true;

    /**
     * 下拉项文本高亮样式
     */
    public int highlightStyle = 0;

    /**
     * 弹窗最大宽度限制
     */
    public int maxPopupWidth = -1;

    /**
     * 弹窗最大高度限制
     */
    public float maxHeightItemCount = -1;

    /**
     * 弹窗显示位置 top/bottom/auto
     */
    public int popupGravity = 0;

    /**
     * 标记主题适配是否开启
     */
    public boolean globalThemeApplied = false;
    /**
     * Theme override ids resolved in initAttributes, where 0 means no override: statusBarColor
     * replaces the list background, menuTextColor the text colors, toastBackgroundColor the item
     * tint and scrollBarThumbColor the scroll thumb tint.
     */
    public int statusBarColor = 0;
    public int menuTextColor = 0;
    public int menuTextColorId = 0;
    public int toastBackgroundColor = 0;
    public int scrollBarThumbColor = 0;
    /**
     * Tick tint used by the fallback system-color callbacks; 0 means use the theme main color
     * instead.
     */
    public int tickHighlightColor = 0;

    // 保存屏幕配置的成员变量
    public int lastScreenWidthDp = 0;
    /**
     * Compared with each new Configuration in onConfigurationChanged to tell a window size change,
     * which reopens the popup, from other changes such as a night mode switch, which only restyle.
     */
    public int lastScreenHeightDp = 0;

    /**
     * Both constructors let the superclass apply the style, then run initAttributes on the same
     * AttributeSet; styleAttr only reaches the superclass, since initAttributes obtains the
     * VSpinner attributes without a default style.
     */
    public VSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public VSpinner(Context context, AttributeSet attrs, int styleAttr) {
        super(context, attrs, styleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 设置弹窗最大高度限制
     *
     * @param maxHeightItemNum 可见item个数
     */
    public void setMaxHeightItemCount(float maxHeightItemNum) {
        // Fractional values are allowed: measureLimitedHeight counts whole rows up to the limit
        // and then that fraction of the next row, so 3.5 shows three and a half rows; -1 turns the
        // limit off.
        this.maxHeightItemCount = maxHeightItemNum;
    }

    /**
     * 设置弹窗显示位置 top/bottom/auto
     *
     * @param gravity Gravity.TOP, Gravity.BOTTOM, Gravity.Auto
     */
    public void setPopupGravity(@GravityInt int gravity) {
        // positionPopup treats only Gravity.TOP and Gravity.BOTTOM specially; any other value,
        // including the default 0, makes it pick the side from the measured space.
        this.popupGravity = gravity;
    }

    /**
     * 设置绝对Left内间距
     *
     * @param horizontalOffset 绝对Left内间距
     */
    public void setHorizontalOffset(int horizontalOffset) {
        // -1 restores automatic placement, where showPopup derives the offset from the spinner
        // width, its padding and popupWindowAlignStart; any other value is handed to the popup
        // unchanged.
        this.horizontalOffset = horizontalOffset;
    }

    /**
     * 设置绝对top内间距
     *
     * @param verticalOffset 绝对top内间距
     */
    public void setVerticalOffset(int verticalOffset) {
        // -1 keeps automatic vertical placement; any other value is passed through as the offset
        // when opening down, is combined with the popup and anchor heights when opening up, and
        // reduces the room counted for the list.
        this.verticalOffset = verticalOffset;
    }

    /**
     * 下拉弹窗的 dropDownGravity
     *
     * @param dropDownGravity 弹窗的 dropDownGravity
     */
    public void setDropDownGravity(int dropDownGravity) {
        // showPopup applies it only when it is not -1, so by default the ListPopupWindow keeps its
        // own drop-down gravity.
        this.dropDownGravity = dropDownGravity;
    }

    public void setPopupWindowAlignStart(boolean popupWindowAlignStart) {
        this.popupWindowAlignStart = popupWindowAlignStart;
    }

    public void setAnchorView(View anchorView) {
        // Used by showPopup as the popup anchor and by positionPopup for the screen position, size
        // and padding it measures; null makes the spinner itself the anchor.
        this.anchorView = anchorView;
    }

    /**
     * 设置弹窗最大宽度限制
     *
     * @param maxPopupWidth px
     */
    public void setMaxPopupWidth(int maxPopupWidth) {
        // Caps the popup width in showPopup and setAdapterInternal, and each row's width through
        // measureItemSize; it starts from a dimension resource read in initAttributes.
        this.maxPopupWidth = maxPopupWidth;
    }

    /**
     * 下拉项文本高亮样式
     *
     * @param highlightStyle 传给{@link BaseListAdapter}.
     */
    public void setHighlightStyle(int highlightStyle) {
        // Copied into the adapter with setCheckMode at each showPopup, so a change shows at the
        // next opening.
        this.highlightStyle = highlightStyle;
    }

    public void setTickHighlightColor(int tickHighlightColor) {
        // Read whenever applySystemColors runs, which is at each opening and on configuration
        // changes.
        this.tickHighlightColor = tickHighlightColor;
    }

    public void setSelection(int position) {
        // Without an adapter the call is ignored, and negative positions throw. Unlike a tap in
        // the list, this updates the adapter, selectedIndex and the text without calling any
        // selection listener.
        if (adapter == null) {
            return;
        } else if (position < 0 || position > adapter.getCount()) {
            throw new IllegalArgumentException("Position must be lower than adapter count!");
        }
        adapter.setSelectedIndex(position);
        selectedIndex = position;
        setTextInternal(adapter.getItem(position));
    }

    /**
     * 设置是否跟随系统颜色
     *
     * @param followColor true 跟随系统颜色
     */
    public void setFollowColor(boolean followColor) {
        this.followColor = followColor;
        if (adapter != null) {
            // The adapter's highlight comes from applySystemColors, which reads followColor.
            applySystemColors();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置是否跟随系统圆角
     *
     * @param followRadius true 跟随系统圆角
     */
    public void setFollowRadius(boolean followRadius) {
        this.followRadius = followRadius;
    }

    public void setContentDescriptionNewly(CharSequence contentDescription) {
        // A description set here is overwritten by setTextInternal at the next selection change,
        // which writes the formatted item as the content description.
        setContentDescription(contentDescription);
    }

    public void setSelectedIndex(int postion) {
        // Behaves like setSelection: ignored without an adapter, throws on negative positions, and
        // notifies no listener.
        if (adapter == null) {
            return;
        } else if (postion < 0 || postion > adapter.getCount()) {
            throw new IllegalArgumentException("Position must be lower than adapter count!");
        }
        adapter.setSelectedIndex(postion);
        selectedIndex = postion;
        setTextInternal(adapter.getItem(postion));

    }

    /**
     * Order matters: the theme overrides are read first because the text color choice and
     * createArrowDrawable depend on them, the popup is built before entries because setEntries
     * installs the adapter into it, and textTintColor is read before setEntries so the new adapter
     * receives it.
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        // Each call stores a theme resource id in its field; later code treats 0 as no override
        // and otherwise resolves the id with VResUtils.getColor.
        globalThemeApplied = VGlobalThemeUtils.isApplyGlobalTheme(context);
        statusBarColor = VGlobalThemeUtils.getGlobalIdentifier(context, statusBarColor, globalThemeApplied, "vivo_window_statusbar_bg_color", "color", "vivo");
        menuTextColor = VGlobalThemeUtils.getGlobalIdentifier(context, menuTextColor, globalThemeApplied, "text_menu_color", "color", "vivo");
        menuTextColorId = VGlobalThemeUtils.getGlobalIdentifier(context, menuTextColor, globalThemeApplied, "text_menu_color", "color", "vivo");
        toastBackgroundColor = VGlobalThemeUtils.getGlobalIdentifier(context, toastBackgroundColor, globalThemeApplied, "vigour_tmbtoast_bground_color_light", "color", "vivo");
        scrollBarThumbColor = VGlobalThemeUtils.getGlobalIdentifier(context, scrollBarThumbColor, globalThemeApplied, "vigour_searchview_search_line", "color", "vivo");

        // Baseline for onConfigurationChanged, which only dismisses and reopens the popup when
        // these dp sizes differ from the new configuration.
        lastScreenWidthDp = context.getResources().getConfiguration().screenWidthDp;
        lastScreenHeightDp = context.getResources().getConfiguration().screenHeightDp;

        maxPopupWidth = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_spinner_popup_maxwidth_rom13_0);

        // 单行显示，超出部分省略
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);

        Resources res = getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VSpinner);

        /** 固定gravity */
        res.getDimensionPixelSize(R.dimen.one_and_a_half_grid_unit);
        setGravity(Gravity.START | Gravity.CENTER);

        /** 默认可操作的（禁用状态下消耗点击事件避免响应） */
        setClickable(true);

        // 0 means no tint was given, so the resource default text color is used, unless
        // menuTextColor is set, which takes precedence over both.
        textTintColor = a.getColor(R.styleable.VSpinner_textTint, 0);

        if (menuTextColor != 0) {
            final @ColorInt
            int color = VResUtils.getColor(getContext(), menuTextColor);
            setTextColor(color);
        } else {
            if (textTintColor == 0) {
                setTextColor(getNormalTextColor(getContext()));
            } else {
                setTextColor(textTintColor);
            }
        }
        // Built from the widget's attrs with a popup style and the downward animation as initial
        // style; positionPopup sets the animation style again on every opening.
        popupWindow = new ListPopupWindow(context, attrs, 0, R.style.Vigour_Widget_SpinnerPopup);
        popupWindow.setAnimationStyle(R.style.Vigour_SpinnerPopup_Animation_DOWN);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index, the adapter's checked row and the text are updated before any
                // listener runs, so listeners already see the new selection through
                // getSelectedIndex or getSelectedItem.
                selectedIndex = position;

                adapter.setSelectedIndex(position);
                setTextInternal(adapter.getItem(position));

                /** support onSpinnerItemSelectedListener */
                if (null != onSpinnerItemSelectedListener) {
                    onSpinnerItemSelectedListener.onItemSelected(VSpinner.this, view, position, id);
                }
                /** support onItemClickListener */
                if (null != onItemClickListener) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
                /** support onItemSelectedListener */
                if (null != onItemSelectedListener) {
                    onItemSelectedListener.onItemSelected(parent, view, position, id);
                }

                // Dismissing last means listeners run while the popup is still showing;
                // dismissPopup also starts the arrow's collapse animation.
                dismissPopup();
            }
        });
        // A modal ListPopupWindow takes focus and closes on touches outside it, which reaches the
        // dismiss listener below without passing through dismissPopup.
        popupWindow.setModal(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The arrow is collapsed here too, so dismissals that bypass dismissPopup, such as
                // an outside touch, also turn it back; skipped while detached, where
                // onDetachedFromWindow has already reset the level to 0.
                if (attachedToWindow) {
                    if (!hideArrow) {
                        animateArrow(false);
                    }
                }
            }
        });
        // Read before setArrowDrawableOrHide at the end of this method, which checks it to decide
        // whether the arrow is drawn at all.
        hideArrow = a.getBoolean(R.styleable.VSpinner_hideArrow, false);
        arrowTintColor = a.getColor(R.styleable.VSpinner_arrowTint, 0);
        arrowDrawableResId = a.getResourceId(R.styleable.VSpinner_arrowDrawable,
                R.drawable.torviria_vspinner_arrow_rotation_rom13_0);
        // An arrowTint of 0 means none was given, so the resource default arrow color is used.
        if (arrowTintColor == 0) {
            arrowDrawable = createArrowDrawable(getArrowColor(getContext()));
        } else {
            arrowDrawable = createArrowDrawable(arrowTintColor);
        }
        dropDownPaddingBottom = a.getDimensionPixelSize(R.styleable.VSpinner_dropDownListPaddingBottom, 0);
        // When the entries attribute is present the adapter is built now, so the first entry
        // appears as the text right after inflation.
        CharSequence[] entries = a.getTextArray(R.styleable.VSpinner_entries);
        if (entries != null) {
            setEntries(Arrays.asList(entries));
        }
        // Recycled only after every attribute, including entries, has been read.
        a.recycle();

        setOnClickListener(this);
        setArrowDrawableOrHide(arrowDrawable);
        VTextWeightUtils.setTextWeight65(this);
        setTextSize(13);
        // Replaces the click action's label with the expand string; performing it calls
        // callOnClick, which reaches onClick and toggles the popup like a tap.
        ViewCompat.replaceAccessibilityAction(
                this,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                getContext().getResources().getString(R.string.torviria_spinner_expand_rom_13_0),
                new AccessibilityViewCommand() {
                    @Override
                    public boolean perform(
                            @NonNull View view, @Nullable AccessibilityViewCommand.CommandArguments arguments) {
                        view.callOnClick();
                        return true;
                    }
                });

    }

    /**
     * A theme text color id, when set, wins over the color argument; otherwise the argument tints
     * the drawable. wrap and mutate give this view its own drawable state, so tint and level
     * changes do not reach other users of the same resource. Colors 0 and Integer.MAX_VALUE leave
     * the drawable untinted.
     */
    public final Drawable createArrowDrawable(@ColorInt int color) {
        if (menuTextColorId != 0) {
            int goalColor = VResUtils.getColor(getContext(), menuTextColorId);
            Drawable arrowDrawable = ContextCompat.getDrawable(getContext(), arrowDrawableResId);
            if (arrowDrawable != null) {
                arrowDrawable = DrawableCompat.wrap(arrowDrawable).mutate();
                if (goalColor != Integer.MAX_VALUE && goalColor != 0) {
                    DrawableCompat.setTint(arrowDrawable, goalColor);
                }
            }
            return arrowDrawable;
        } else {

            // No resource id means no arrow; setArrowDrawableOrHide then clears the compound
            // drawables.
            if (arrowDrawableResId == 0) {
                return null;
            }
            Drawable arrowDrawable = ContextCompat.getDrawable(getContext(), arrowDrawableResId);
            if (arrowDrawable != null) {
                arrowDrawable = DrawableCompat.wrap(arrowDrawable).mutate();
                if (color != Integer.MAX_VALUE && color != 0) {
                    DrawableCompat.setTint(arrowDrawable, color);
                }
            }
            return arrowDrawable;
        }

    }

    public void setArrowDrawable(Drawable drawable) {
        // The drawable is shown as given, without tint; a non-size configuration change replaces
        // it with one rebuilt from arrowDrawableResId.
        this.arrowDrawable = drawable;
        setArrowDrawableOrHide(arrowDrawable);
    }

    public void setArrowDrawable(@ColorRes @DrawableRes int arrowDrawableResId) {
        // Rebuilds the arrow from the new resource id with the stored tint, or with the default
        // arrow color when arrowTintColor is 0.
        this.arrowDrawableResId = arrowDrawableResId;
        Drawable drawable = createArrowDrawable(arrowTintColor == 0 ? getArrowColor(getContext()) : arrowTintColor);
        this.arrowDrawable = drawable;
        setArrowDrawableOrHide(arrowDrawable);
    }

    /**
     * 设置 arrow color
     *
     * @param color 箭头颜色
     */
    public void setArrowTintColor(int color) {
        // Tints only the current drawable and leaves arrowTintColor unchanged, so a later rebuild
        // in onConfigurationChanged or setArrowDrawable(int) applies the stored tint again.
        if (arrowDrawable != null && !hideArrow) {
            DrawableCompat.setTint(arrowDrawable, color);
        }
    }

    /**
     * 设置 arrow color
     *
     * @param color 箭头颜色资源id
     */
    public void setTintColor(@ColorRes int color) {
        // Same as setArrowTintColor after resolving the color resource; nothing is stored.
        if (arrowDrawable != null && !hideArrow) {
            DrawableCompat.setTint(arrowDrawable, ContextCompat.getColor(getContext(), color));
        }
    }

    /**
     * 设置 箭头与文本的间距
     *
     * @param arrowPadding 箭头与文本的间距
     */
    public void setArrowPadding(@Px int arrowPadding) {
        this.arrowPadding = arrowPadding;
        // Stored so later setArrowDrawableOrHide calls keep it; -1 there selects the default
        // dimension instead.
        setCompoundDrawablePadding(arrowPadding);
    }

    /**
     * 显示箭头，隐藏箭头或箭头为空时清空
     *
     * @param arrowDrawable 箭头drawable
     */
    private void setArrowDrawableOrHide(Drawable arrowDrawable) {
        // The arrow sits on the side where the text ends in both directions, right in LTR and left
        // in RTL, and uses the drawable's intrinsic size.
        if (hideArrow || arrowDrawable == null) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            if (isRtl(getContext())) {
                setCompoundDrawablesWithIntrinsicBounds(arrowDrawable, null, null, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
            }
            if (arrowPadding == -1) {
                setCompoundDrawablePadding(getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_drawable_padding));
            } else {
                setCompoundDrawablePadding(arrowPadding);
            }

        }
    }

    //判断是否是rtl布局
    public final boolean isRtl(Context context) {
        // A null context counts as left-to-right.
        if (context == null) {
            return false;
        }
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    //判断系统是否支持 vivo.software.spacesystem 特性
    public Method featureSupportMethod;

    /**
     * Looks up a platform feature-check class by reflection once and caches the method, but
     * invokes it on each call. Any failure, such as the class being absent, is logged and reported
     * as false, which sends applyPopupElevation down its plain elevation path.
     */
    public final boolean isSpaceSystemSupported() {
        try {
            if (featureSupportMethod == null) {
                Class<?> ftFeatureClass = Class.forName("android.util.FtFeature");
                featureSupportMethod = ftFeatureClass.getDeclaredMethod("isFeatureSupport", String.class);
                featureSupportMethod.setAccessible(true); // 缓存方法，避免重复设置
            }
            return (boolean) featureSupportMethod.invoke(null, "vivo.software.spacesystem");
        } catch (Exception e) {
            VLogUtils.e("VSpinner", "isFeatureSupport failed: " + e.toString());
            return false;
        }
    }

    /**
     * Runs on each layout of the popup container once registered, repeating the reflective lookups
     * each time. It sets a fixed elevation and calls two View methods found by name with fixed
     * values; if any lookup or call fails, it falls back to the same elevation resource and shadow
     * color as the unsupported path in applyPopupElevation.
     */
    public final View.OnLayoutChangeListener lightSourceLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            try {
                Class<?> viewClass = Class.forName("android.view.View");

                Method setLightSourceGeometryMethod = viewClass.getMethod(
                        "setLightSourceGeometry",
                        float.class, float.class, float.class, float.class
                );

                Method setLightSourceAlphaMethod = viewClass.getMethod(
                        "setLightSourceAlpha",
                        float.class, float.class
                );

                v.setElevation(208f);

                setLightSourceGeometryMethod.setAccessible(true);
                setLightSourceGeometryMethod.invoke(v, 0f, 0f, 10000f, 2650f);

                setLightSourceAlphaMethod.setAccessible(true);
                setLightSourceAlphaMethod.invoke(v, 0f, 0.13f);

                v.invalidate();
            } catch (Exception ex) {
                v.setElevation(VResUtils.getDimensionPixelSize(getContext(), R.dimen.vigour_spinner_popup_elevation));
                v.setOutlineSpotShadowColor(getContext().getResources().getColor(R.color.torviria_vspinner_popup_shadow_color_rom13_0));
                VLogUtils.e("VSpinner", "setLightSourceGeometry: ", ex);
            }
        }
    };

    /**
     * With the feature, the shadow is set by the layout listener on the container's next layout;
     * without it, elevation and shadow color are set at once.
     */
    public final void applyPopupElevation(View popupContent) {
        if (isSpaceSystemSupported()) {
            popupContent.addOnLayoutChangeListener(lightSourceLayoutListener);
        } else {
            popupContent.setElevation(VResUtils.getDimensionPixelSize(getContext(), R.dimen.vigour_spinner_popup_elevation));
            popupContent.setOutlineSpotShadowColor(getContext().getResources().getColor(R.color.torviria_vspinner_popup_shadow_color_rom13_0));
        }
    }

    /**
     * Resource default arrow color, used whenever arrowTintColor is 0.
     */
    public final int getArrowColor(Context context) {
        return context.getResources().getColor(R.color.torviria_vspinner_arrow_color_rom13_0);
    }

    /**
     * Resource default text color, used when neither menuTextColor nor textTintColor is set.
     */
    public final int getNormalTextColor(Context context) {
        return context.getResources().getColor(R.color.torviria_vspinner_item_normal_text_color_rom13_0);
    }

    public void setSpinnerTextFormatter(TextFormatter textFormatter) {
        this.spinnerTextFormatter = textFormatter;
    }

    public void setSelectedTextFormatter(TextFormatter textFormatter) {
        this.selectedTextFormatter = textFormatter;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    @Override
    public void onDetachedFromWindow() {
        // Cleared first so the dismiss listener triggered below skips the arrow animation; the
        // running animator is cancelled and the level reset to 0 so the arrow shows collapsed if
        // the view is attached again.
        attachedToWindow = false;
        if (arrowAnimator != null) {
            arrowAnimator.cancel();
        }
        if (arrowDrawable != null) {
            arrowDrawable.setLevel(0);
        }
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Stores a role description string in the node extras under the roleDescription key, in
        // addition to the info the superclass fills in.
        info.getExtras()
                .putCharSequence(
                        "AccessibilityNodeInfo.roleDescription",
                        getResources().getString(R.string.torviria_spinner_list_rom_13_0));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A window size change in dp makes the popup's measured position stale, so it is dismissed
        // and reopened 100 ms later if still attached; the early return skips the restyling below.
        // Example: rotating from 360x780 dp to 780x360 dp takes this branch.
        if (newConfig.screenWidthDp != lastScreenWidthDp || newConfig.screenHeightDp != lastScreenHeightDp) {
            if (popupWindow.isShowing()) {
                // Style 0 removes the exit animation; showPopup sets a fresh style through
                // positionPopup when reopening.
                popupWindow.setAnimationStyle(0);
                popupWindow.dismiss();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (attachedToWindow) {
                            showPopup();
                        }
                    }
                }, 100);
            }
            lastScreenWidthDp = newConfig.screenWidthDp;
            lastScreenHeightDp = newConfig.screenHeightDp;
            return;
        }

        // Other changes, such as a night mode switch, keep the size but may change colors, so
        // popup colors and radius, text color and arrow drawable are rebuilt and the adapter is
        // notified so visible rows redraw.
        applySystemColors();
        applyPopupRadius();
        if (menuTextColor != 0) {
            setTextColor(VResUtils.getColor(getContext(), menuTextColor));
        } else {
            if (textTintColor == 0) {
                setTextColor(getNormalTextColor(getContext()));
            } else {
                setTextColor(textTintColor);
            }
        }
        if (arrowTintColor == 0) {
            arrowDrawable = createArrowDrawable(getArrowColor(getContext()));
        } else {
            arrowDrawable = createArrowDrawable(arrowTintColor);
        }
        setArrowDrawableOrHide(arrowDrawable);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Without an adapter taps do nothing, and a disabled view stays clickable, so its taps are
        // consumed without effect. A tap opens the popup only when it is closed and has rows;
        // every other enabled tap, including one with an empty adapter, goes to dismissPopup.
        if (adapter == null) {
            return;
        }
        if (isEnabled()) {
            if (!popupWindow.isShowing() && adapter.getCount() > 0) {
                showPopup();
            } else {
                dismissPopup();
            }
        }

    }

    /**
     * Order matters: the width is measured before setWidth, positionPopup runs before show so
     * height, offsets and animation style take effect, and springEffect, the list view and its
     * container are used after show.
     */
    public void showPopup() {
        if (adapter == null) {
            return;
        }
        if (!hideArrow) {
            animateArrow(true);
        }
        //弹出前同步高亮样式并重新测量宽度
        if (null != adapter) {
            adapter.setCheckMode(highlightStyle);
            popupWidth = measureMaxWidth(adapter);
        }
        // Caps the measured width, e.g. rows measuring 420 px with maxPopupWidth 300 px give a 300
        // px popup.
        popupWidth = Math.min(popupWidth, maxPopupWidth);
        popupWindow.setWidth(popupWidth);
        positionPopup(measureTotalHeight(adapter));
        // Automatic offset from the anchor's left edge. With a 200 px spinner, 300 px popup and 16
        // px padding on both sides: LTR start alignment gives 16; RTL start alignment gives -300 +
        // 200 - 16 = -116, putting the popup's right edge 16 px inside the spinner's right edge;
        // LTR end alignment gives 200 - 16 - 300 = -116.
        if (horizontalOffset == -1) {
            if (popupWindowAlignStart) {
                if (isRtl(getContext())) {
                    popupWindow.setHorizontalOffset(-popupWidth + getWidth() - getPaddingStart());
                } else {
                    popupWindow.setHorizontalOffset(getPaddingStart());
                }
            } else {
                if (isRtl(getContext())) {
                    popupWindow.setHorizontalOffset(getPaddingStart());
                } else {
                    popupWindow.setHorizontalOffset(getWidth() - getPaddingEnd() - popupWidth);
                }
            }
        } else {
            popupWindow.setHorizontalOffset(horizontalOffset);
        }

        if (dropDownGravity != -1) {
            popupWindow.setDropDownGravity(dropDownGravity);
        }

        //未设置锚点时以自身作为锚点
        if (anchorView == null) {
            popupWindow.setAnchorView(this);
        } else {
            popupWindow.setAnchorView(anchorView);
        }
        popupWindow.show();
        // ListPopupWindow builds its list view during show, which is why the list is only styled
        // after the call above.
        ListView listView = popupWindow.getListView();

        if (listView != null) {
            // Resets scrolling and removes dividers, fading edges and the selector highlight, so
            // row appearance comes only from the adapter's views.
            listView.scrollTo(0, 0);
            listView.setHorizontalScrollBarEnabled(false);
            listView.setVerticalFadingEdgeEnabled(false);
            listView.setHorizontalFadingEdgeEnabled(false);
            listView.setDividerHeight(0);
            listView.setDivider(null);
            listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // springEffect was just computed by positionPopup; setSpringEffect is called by name
            // through VReflectionUtils.
            if (springEffect) {
                VReflectionUtils.invokeMethod(listView, "setSpringEffect", new Class[]{boolean.class}, new Object[]{true});
            } else {
                VReflectionUtils.invokeMethod(listView, "setSpringEffect", new Class[]{boolean.class}, new Object[]{false});
            }
            setVerticalScrollBarThumbDrawable(listView);

        }

        // The list's parent is the popup container; elevation, background colors and the rounded
        // outline all go on it.
        if (listView != null && listView.getParent() != null) {
            View popupContent = (View) listView.getParent();
            if (popupContent != null) {
                applyPopupElevation(popupContent);
            }
            applySystemColors();
            applyPopupRadius();
        }
    }

    public void dismissPopup() {
        if (!hideArrow) {
            animateArrow(false);
        }
        popupWindow.dismiss();
    }

    private void setVerticalScrollBarThumbDrawable(ListView listView) {
        // With a theme scroll bar color, the thumb drawable is wrapped, mutated and tinted, where
        // colors 0 and Integer.MAX_VALUE leave it untinted; without one the resource drawable is
        // used as is.
        if (scrollBarThumbColor != 0) {
            final @ColorInt
            int color = VResUtils.getColor(getContext(), scrollBarThumbColor);
            Drawable scrollBarThumbDrawable = ContextCompat.getDrawable(getContext(), R.drawable.torviria_vspinner_scroller_bar_vertical_rom13_0);
            if (scrollBarThumbDrawable != null) {
                scrollBarThumbDrawable = DrawableCompat.wrap(scrollBarThumbDrawable).mutate();
                if (color != Integer.MAX_VALUE && color != 0) {
                    DrawableCompat.setTint(scrollBarThumbDrawable, color);
                }
            }
            listView.setVerticalScrollbarThumbDrawable(scrollBarThumbDrawable);
        } else {
            listView.setVerticalScrollbarThumbDrawable(VResUtils.getDrawable(getContext(), R.drawable.torviria_vspinner_scroller_bar_vertical_rom13_0));
        }
    }

    // Shows the formatted item as the text and the content description.
    private void setTextInternal(Object itemText) {
        // The formatter result serves as both text and content description, so screen readers
        // announce the shown string; without a formatter the item must not be null, since toString
        // is called on it.
        if (selectedTextFormatter != null) {
            setText(selectedTextFormatter.convert(itemText));
            setContentDescription(selectedTextFormatter.convert(itemText));
        } else {
            setText(itemText.toString());
            setContentDescription(itemText.toString());
        }
    }

    /**
     * Gives the row a WRAP_CONTENT layout if it has none, measures it unconstrained, and
     * remeasures with AT_MOST maxPopupWidth only when too wide. Example: a row measuring 420 px
     * wide with a 300 px limit is remeasured and reports at most 300 px width and its new,
     * possibly taller, height. Returns {width, height}.
     */
    public final int[] measureItemSize(View convertView) {
        int[] widthHeight = new int[2];

        ViewGroup.LayoutParams p = convertView.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        convertView.setLayoutParams(p);
        int childListViewWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int childListViewHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        convertView.measure(childListViewWidthSpec, childListViewHeightSpec);
        //超出最大宽度时按最大宽度重新测量
        int viewWidth = convertView.getMeasuredWidth();
        if (viewWidth > maxPopupWidth) {
            convertView.measure(View.MeasureSpec.makeMeasureSpec(maxPopupWidth, View.MeasureSpec.AT_MOST), childListViewHeightSpec);
        }
        widthHeight[0] = convertView.getMeasuredWidth();
        widthHeight[1] = convertView.getMeasuredHeight();

        return widthHeight;
    }

    /**
     * Sums all row heights, e.g. five 48 px rows give 240 px, which showPopup passes to
     * positionPopup. A convertView is reused while the view type stays the same and dropped when
     * it changes, since adapters expect it to match the type; each row gets a new FrameLayout as
     * parent for its layout params.
     */
    public final int measureTotalHeight(BaseListAdapter adapter) {
        int maxHeight = 0;
        int count = adapter.getCount();
        int type = 0;
        View view = null;
        for (int position = 0; position < count; position++) {
            int positionType = adapter.getItemViewType(position);
            if (positionType != type) {
                // reset view since inflating different type of layout
                view = null;
                type = positionType;
            }
            FrameLayout temp = new FrameLayout(getContext());
            view = adapter.getView(position, view, temp);

            int[] widthHeight = measureItemSize(view);
            maxHeight += widthHeight[1];
        }

        return maxHeight;
    }

    /**
     * Height of the first maxHeightItemCount rows, allowing a fraction of the last. Rows before
     * position maxHeightItemCount - 1 count fully; the first row at or past it adds its height
     * times the remainder and ends the loop. Example with 100 px rows: limit 3.5 gives 300 + 100 *
     * 0.5 = 350; limit 3 gives 200 + 100 * 1 = 300. Fewer rows than the limit give their full
     * total; the product is truncated to int.
     */
    public final int measureLimitedHeight(BaseListAdapter adapter) {
        int maxHeight = 0;
        boolean limited = false;
        int type = 0;
        View view = null;
        int count = adapter.getCount();

        for (int position = 0; position < count; position++) {

            int positionType = adapter.getItemViewType(position);
            if (positionType != type) {
                // reset view since inflating different type of layout
                view = null;
                type = positionType;
            }
            FrameLayout temp = new FrameLayout(getContext());
            view = adapter.getView(position, view, temp);

            int[] widthHeight = measureItemSize(view);
            if (position < maxHeightItemCount - 1) {
                maxHeight += widthHeight[1];
            } else {
                maxHeight = (int) (maxHeight + widthHeight[1] * (maxHeightItemCount - position));
                limited = true;
            }

            if (limited) {
                break;
            }
        }

        return maxHeight;
    }

    /**
     * Widest row, each already limited by measureItemSize; returns 0 for an empty adapter. Reuses
     * convertViews like measureTotalHeight but shares one FrameLayout parent across all rows.
     */
    public final int measureMaxWidth(BaseListAdapter adapter) {
        int maxWidth = 0;
        int count = adapter.getCount();
        int type = 0;
        View view = null;
        FrameLayout temp = null;
        for (int position = 0; position < count; position++) {

            int positionType = adapter.getItemViewType(position);
            if (positionType != type) {
                // reset view since inflating different type of layout
                view = null;
                type = positionType;
            }
            if (temp == null) {
                temp = new FrameLayout(getContext());
            }
            view = adapter.getView(position, view, temp);

            int[] widthHeight = measureItemSize(view);
            if (widthHeight[0] > maxWidth) {
                maxWidth = widthHeight[0];
            }
        }

        return maxWidth;
    }

    /**
     * 获取锚点所在的根视图
     */
    private View getAppRootView() {
        // Space is measured against the window that holds the anchor, which may differ from the
        // spinner's own when anchorView is set.
        if (anchorView == null) {
            return getRootView();
        } else {
            return anchorView.getRootView();
        }
    }

    /**
     * Picks opening direction, height, vertical offset, animation style and springEffect; the
     * parameter carries the total list height in pixels from measureTotalHeight. Space is in
     * screen coordinates against the anchor window's visible display frame: spaceBelow runs from
     * the anchor's bottom edge to the frame bottom, spaceAbove from its top edge to the frame top.
     */
    public final void positionPopup(int measureItemCount) {
        int[] appRootLocation = new int[2];
        int[] anchorViewSize = new int[2];
        int[] selfPadding = new int[2];
        int[] anchorRootViewLocation = new int[2];
        if (anchorView == null) {
            anchorViewSize[0] = getMeasuredWidth();
            anchorViewSize[1] = getMeasuredHeight();
            selfPadding[0] = getPaddingTop();
            selfPadding[1] = getPaddingBottom();
            this.getLocationOnScreen(appRootLocation);
        } else {
            anchorView.getLocationOnScreen(appRootLocation);
            anchorViewSize[0] = anchorView.getMeasuredWidth();
            anchorViewSize[1] = anchorView.getMeasuredHeight();
            selfPadding[0] = anchorView.getPaddingTop();
            selfPadding[1] = anchorView.getPaddingBottom();
        }
        Rect displayFrame = new Rect();
        getAppRootView().getWindowVisibleDisplayFrame(displayFrame);
        this.getAppRootView().getLocationOnScreen(anchorRootViewLocation);
        // anchorTop evaluates to the anchor's screen Y plus its measured height, that is, its
        // bottom edge; spaceAbove subtracts the height again. Example: anchor at y 1000 with
        // height 48 in a frame from 80 to 2300 gives anchorTop 1048, spaceAbove 920 and spaceBelow
        // 1252.
        int anchorTop = appRootLocation[1] - (anchorRootViewLocation[1] - anchorRootViewLocation[1]) + anchorViewSize[1];
        int spaceAbove = anchorTop - anchorViewSize[1] - displayFrame.top;
        int spaceBelow = displayFrame.bottom - anchorTop;

        VLogUtils.d("VSpinner", "displayFrame:" + displayFrame.toString());
        VLogUtils.d("VSpinner", "anchorInScreenTop:" + appRootLocation[1] + "anchorInScreenLeft:" + appRootLocation[0]);
        VLogUtils.d("VSpinner", "anchorRootInScreenTop:" + anchorRootViewLocation[1] + "anchorRootInScreenLeft:" + anchorRootViewLocation[0]);
        VLogUtils.d("VSpinner", "spaceAbove:" + spaceAbove + "spaceBelow:" + spaceBelow);

        // Upward opening. The popup is placed below the anchor by default, so the offset is
        // negative: top padding minus the margin, the popup height and the anchor height. Example
        // with padding 8, margin 16, anchor 48, list 300, spaceAbove 920: height 300 and offset 8
        // - 16 - 300 - 48 = -356.
        if (popupGravity == Gravity.TOP) {// 向上展开
            // With a row limit, the height is the smaller of the limited rows and the full list;
            // springEffect becomes true when that height is cut by the available space or the
            // limit hides rows, so the list will scroll.
            if (maxHeightItemCount != -1) {
                int calculateHeight = measureLimitedHeight(adapter); //按可见item个数计算高度
                int limitedHeight = Math.min(calculateHeight, measureItemCount);
                popupWindow.setAnimationStyle(getPopupAnimationStyle(true, !popupWindowAlignStart));
                if (-1 == verticalOffset) {
                    int maxHeight = Math.min(limitedHeight, spaceAbove - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top));
                    // A non-positive result means no room was measured, so the popup falls back to
                    // wrapping its content.
                    if (maxHeight <= 0) {
                        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        popupWindow.setHeight(maxHeight);
                    }
                    // 设置pop从anchor view的什么位置开始显示
                    popupWindow.setVerticalOffset(selfPadding[0] - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top) - Math.min(limitedHeight, spaceAbove - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top)) - anchorViewSize[1]);
                    springEffect = limitedHeight > spaceAbove - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top) || measureItemCount > calculateHeight;
                } else {
                    // With a fixed verticalOffset, the room is spaceAbove less the anchor height
                    // and the offset, and the popup is shifted up by its capped height and the
                    // anchor height from that offset.
                    int maxHeight = Math.min(limitedHeight, spaceAbove - anchorViewSize[1] - verticalOffset);
                    if (maxHeight <= 0) {
                        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        popupWindow.setHeight(maxHeight);
                    }
                    // 设置pop从anchor view的什么位置开始显示
                    popupWindow.setVerticalOffset(verticalOffset - Math.min(limitedHeight, spaceAbove - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top)) - anchorViewSize[1]);
                    springEffect = limitedHeight > spaceAbove - anchorViewSize[1] - verticalOffset || measureItemCount > calculateHeight;
                }

            } else {
                popupWindow.setAnimationStyle(getPopupAnimationStyle(true, !popupWindowAlignStart));
                if (-1 == verticalOffset) {
                    int maxHeight = Math.min(measureItemCount, spaceAbove - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top));
                    if (maxHeight <= 0) {
                        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        popupWindow.setHeight(maxHeight);
                    }
                    // 设置pop从anchor view的什么位置开始显示
                    popupWindow.setVerticalOffset(selfPadding[0] - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top) - Math.min(measureItemCount, spaceAbove - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top)) - anchorViewSize[1]);
                    springEffect = measureItemCount > spaceAbove - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top);
                } else {
                    int maxHeight = Math.min(measureItemCount, spaceAbove - anchorViewSize[1] - verticalOffset);
                    if (maxHeight <= 0) {
                        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        popupWindow.setHeight(maxHeight);
                    }
                    // 设置pop从anchor view的什么位置开始显示
                    popupWindow.setVerticalOffset(verticalOffset - Math.min(measureItemCount, spaceAbove - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top)) - anchorViewSize[1]);
                    springEffect = measureItemCount > spaceAbove - anchorViewSize[1] - verticalOffset;
                }
            }
        } else if (popupGravity == Gravity.BOTTOM) {// 向下展开
            // Downward opening: room is spaceBelow less the margin, and the offset moves the popup
            // down by the margin less the bottom padding. Example: bottom padding 8 and margin 16
            // give offset 8; a 300 px list with spaceBelow 1252 gets height 300 and springEffect
            // false.
            if (maxHeightItemCount != -1) {
                int calculateHeight = measureLimitedHeight(adapter); //按可见item个数计算高度
                int limitedHeight = Math.min(calculateHeight, measureItemCount);
                popupWindow.setAnimationStyle(getPopupAnimationStyle(false, !popupWindowAlignStart));
                if (-1 == verticalOffset) {
                    int maxHeight = Math.min(limitedHeight, spaceBelow - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top));
                    if (maxHeight <= 0) {
                        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        popupWindow.setHeight(maxHeight);
                    }
                    popupWindow.setVerticalOffset(-selfPadding[1] + getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top));
                    springEffect = limitedHeight > spaceBelow - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top) || measureItemCount > calculateHeight;
                } else {
                    // A fixed verticalOffset is passed through unchanged and also shrinks the room
                    // below.
                    int maxHeight = Math.min(limitedHeight, spaceBelow - verticalOffset);
                    if (maxHeight <= 0) {
                        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        popupWindow.setHeight(maxHeight);
                    }
                    popupWindow.setVerticalOffset(verticalOffset);
                    springEffect = limitedHeight > spaceBelow - verticalOffset || measureItemCount > calculateHeight;
                }
            } else {
                popupWindow.setAnimationStyle(getPopupAnimationStyle(false, !popupWindowAlignStart));
                if (-1 == verticalOffset) {
                    int maxHeight = Math.min(measureItemCount, spaceBelow - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top));
                    if (maxHeight <= 0) {
                        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        popupWindow.setHeight(maxHeight);
                    }
                    popupWindow.setVerticalOffset(-selfPadding[1] + getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top));
                    springEffect = measureItemCount > spaceBelow - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top);
                } else {
                    int maxHeight = Math.min(measureItemCount, spaceBelow - verticalOffset);
                    if (maxHeight <= 0) {
                        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        popupWindow.setHeight(maxHeight);
                    }
                    popupWindow.setVerticalOffset(verticalOffset);
                    springEffect = measureItemCount > spaceBelow - verticalOffset;
                }
            }
        } else {// 根据空间自动展开
            // Automatic choice: opens downward when there is more room below, or when the whole
            // list fits below with the margin, and upward otherwise. Example: spaceAbove 900,
            // spaceBelow 400, margin 16: a 300 px list opens down since 300 < 384, a 600 px list
            // opens up.
            if (spaceAbove < spaceBelow || measureItemCount < spaceBelow - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top)) {
                if (maxHeightItemCount != -1) {
                    int calculateHeight = measureLimitedHeight(adapter); //按可见item个数计算高度
                    int limitedHeight = Math.min(calculateHeight, measureItemCount);
                    popupWindow.setAnimationStyle(getPopupAnimationStyle(false, !popupWindowAlignStart));
                    if (-1 == verticalOffset) {
                        int maxHeight = Math.min(limitedHeight, spaceBelow - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top));
                        if (maxHeight <= 0) {
                            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            popupWindow.setHeight(maxHeight);
                        }
                        popupWindow.setVerticalOffset(-selfPadding[1] + getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top));
                        springEffect = limitedHeight > spaceBelow - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top) || measureItemCount > calculateHeight;
                    } else {
                        int maxHeight = Math.min(limitedHeight, spaceBelow - verticalOffset);
                        if (maxHeight <= 0) {
                            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            popupWindow.setHeight(maxHeight);
                        }
                        popupWindow.setVerticalOffset(verticalOffset);
                        springEffect = limitedHeight > spaceBelow - verticalOffset || measureItemCount > calculateHeight;
                    }
                } else {
                    popupWindow.setAnimationStyle(getPopupAnimationStyle(false, !popupWindowAlignStart));
                    if (-1 == verticalOffset) {
                        int maxHeight = Math.min(measureItemCount, spaceBelow - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top));
                        if (maxHeight <= 0) {
                            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            popupWindow.setHeight(maxHeight);
                        }
                        popupWindow.setVerticalOffset(-selfPadding[1] + getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top));
                        springEffect = measureItemCount > spaceBelow - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top);
                    } else {
                        int maxHeight = Math.min(measureItemCount, spaceBelow - verticalOffset);
                        if (maxHeight <= 0) {
                            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            popupWindow.setHeight(maxHeight);
                        }
                        popupWindow.setVerticalOffset(verticalOffset);
                        springEffect = measureItemCount > spaceBelow - verticalOffset;
                    }
                }
            } else {
                // Upward branch of the automatic choice, with the same height, offset and
                // springEffect rules as the Gravity.TOP case.
                if (maxHeightItemCount != -1) {
                    int calculateHeight = measureLimitedHeight(adapter); //按可见item个数计算高度
                    int limitedHeight = Math.min(calculateHeight, measureItemCount);
                    popupWindow.setAnimationStyle(getPopupAnimationStyle(true, !popupWindowAlignStart));
                    if (-1 == verticalOffset) {
                        int maxHeight = Math.min(limitedHeight, spaceAbove - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top));
                        if (maxHeight <= 0) {
                            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            popupWindow.setHeight(maxHeight);
                        }
                        //减去当前view的上内间距
                        popupWindow.setVerticalOffset(selfPadding[0] - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top) - Math.min(limitedHeight, spaceAbove - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top)) - anchorViewSize[1]);
                        springEffect = limitedHeight > spaceAbove - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top) || measureItemCount > calculateHeight;
                    } else {
                        int maxHeight = Math.min(limitedHeight, spaceAbove - anchorViewSize[1] - verticalOffset);
                        if (maxHeight <= 0) {
                            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            popupWindow.setHeight(maxHeight);
                        }
                        popupWindow.setVerticalOffset(verticalOffset - Math.min(limitedHeight, spaceAbove - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top)) - anchorViewSize[1]);
                        springEffect = limitedHeight > spaceAbove - anchorViewSize[1] - verticalOffset || measureItemCount > calculateHeight;
                    }
                } else {
                    popupWindow.setAnimationStyle(getPopupAnimationStyle(true, !popupWindowAlignStart));
                    if (-1 == verticalOffset) {
                        int maxHeight = Math.min(measureItemCount, spaceAbove - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top));
                        if (maxHeight <= 0) {
                            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            popupWindow.setHeight(maxHeight);
                        }
                        popupWindow.setVerticalOffset(selfPadding[0] - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top) - Math.min(measureItemCount, spaceAbove - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top)) - anchorViewSize[1]);
                        springEffect = measureItemCount > spaceAbove - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top);
                    } else {
                        int maxHeight = Math.min(measureItemCount, spaceAbove - anchorViewSize[1] - verticalOffset);
                        if (maxHeight <= 0) {
                            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            popupWindow.setHeight(maxHeight);
                        }
                        popupWindow.setVerticalOffset(verticalOffset - Math.min(measureItemCount, spaceAbove - getContext().getResources().getDimensionPixelOffset(R.dimen.vigour_spinner_popup_margin_top)) - anchorViewSize[1]);
                        springEffect = measureItemCount > spaceAbove - anchorViewSize[1] - verticalOffset;
                    }
                }
            }
        }
    }

    /**
     * Chooses one of four animation styles; the second argument is !popupWindowAlignStart, and RTL
     * layouts swap the LEFT and plain variants so the animation follows the mirrored alignment.
     */
    public final int getPopupAnimationStyle(boolean popupGoToTop, boolean popupAlignLeft) {
        if (popupGoToTop) {
            if (popupAlignLeft) {
                return isRtl(getContext()) ? R.style.Vigour_SpinnerPopup_Animation_UP : R.style.Vigour_SpinnerPopup_Animation_UP_LEFT;
            } else {
                return isRtl(getContext()) ? R.style.Vigour_SpinnerPopup_Animation_UP_LEFT : R.style.Vigour_SpinnerPopup_Animation_UP;
            }
        } else {
            if (popupAlignLeft) {
                return isRtl(getContext()) ? R.style.Vigour_SpinnerPopup_Animation_DOWN : R.style.Vigour_SpinnerPopup_Animation_DOWN_LEFT;
            } else {
                return isRtl(getContext()) ? R.style.Vigour_SpinnerPopup_Animation_DOWN_LEFT : R.style.Vigour_SpinnerPopup_Animation_DOWN;
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only delegates; onClick checks the enabled state, so a disabled spinner ignores taps and
        // leaves an open popup as it is.
        super.setEnabled(enabled);
    }

    public void setDropDownListPaddingBottom(int dropDownListPaddingBottom) {
        this.dropDownPaddingBottom = dropDownListPaddingBottom;
    }

    public int getDropDownListPaddingBottom() {
        return dropDownPaddingBottom;
    }

    public @Nullable
    Adapter getAdapter() {
        return adapter;
    }

    public int getSelectedItemPosition() {
        return selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Requires an adapter; with none, dereferencing it throws NullPointerException.
     */
    public Object getSelectedItem() {
        return adapter.getItem(selectedIndex);
    }

    public BaseListAdapter setEntries(@NonNull List entries) {
        // The adapter is built with the current text tint and spinnerTextFormatter object, so a
        // later setSpinnerTextFormatter call only reaches rows through a new setEntries call; the
        // selection resets to 0.
        adapter = new BaseListAdapter<>(getContext(), entries, textTintColor, spinnerTextFormatter);
        setAdapterInternal(adapter);
        return adapter;
    }

    public BaseListAdapter setEntriesWithValues(@NonNull List entries, @NonNull List<String> values) {
        adapter = new BaseListAdapter<>(getContext(), entries, values, textTintColor, spinnerTextFormatter);
        setAdapterInternal(adapter);
        return adapter;
    }

    public void setAdapter(BaseListAdapter aAdapter) {
        // Unlike setEntries, the caller supplies the adapter; it receives the text tint and theme
        // text color here, and setAdapterInternal sets that text color again.
        adapter = aAdapter;
        adapter.setTextColor(textTintColor);
        adapter.setNormalTextColor(VResUtils.getColor(getContext(), menuTextColor));
        setAdapterInternal(adapter);
    }

    /**
     * Resets the selection to 0, hands the adapter to the popup, shows the first item as text when
     * there is one, and measures the width so it is known before the first opening; showPopup
     * measures again anyway.
     */
    private void setAdapterInternal(BaseListAdapter adapter) {
        if (adapter.getCount() >= 0) {
            selectedIndex = 0;
            popupWindow.setAdapter(adapter);
            if (adapter.getCount() > 0) {
                setTextInternal(adapter.getItem(selectedIndex));
            }
            popupWidth = measureMaxWidth(adapter);
            popupWindow.setWidth(Math.min(popupWidth, maxPopupWidth));
        }
        adapter.setNormalTextColor(VResUtils.getColor(getContext(), menuTextColor));
    }

    public void setPopupStateListener(PopupStateListener popupStateListener) {
        // 监听器未被保存
    }

    public OnSpinnerItemSelectedListener getOnSpinnerItemSelectedListener() {
        return onSpinnerItemSelectedListener;
    }

    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener onSpinnerItemSelectedListener) {
        this.onSpinnerItemSelectedListener = onSpinnerItemSelectedListener;
    }

    public interface PopupStateListener {
    }

    /**
     * Animates the drawable's level across the full Drawable range 0 to 10000 with a decelerating
     * interpolator; each call creates a new animator and stores it so onDetachedFromWindow cancels
     * the latest. mAnimatorUpdateListener, if set, gets every frame.
     */
    public final void animateArrow(boolean shouldRotateUp) {
        int start = shouldRotateUp ? 0 : 10000;
        int end = shouldRotateUp ? 10000 : 0;
        arrowAnimator = ObjectAnimator.ofInt(arrowDrawable, "level", start, end);
        arrowAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        if (mAnimatorUpdateListener != null) {
            arrowAnimator.addUpdateListener(mAnimatorUpdateListener);
        }
        arrowAnimator.start();
    }

    /**
     * Without following the system, a dimension resource sets the radius; otherwise the system
     * fillet level maps 0 to 6 dp, 2 to 24 dp, 3 to 34 dp, and 1 or any other value to 17 dp. Does
     * nothing until the popup has been shown and its list has a parent.
     */
    public final void applyPopupRadius() {
        if (null == popupWindow) return;
        final View popupContent = popupWindow.getListView();
        if (popupContent != null && popupContent.getParent() != null) {
            View listParent = (View) popupContent.getParent();
            if (!followRadius) {
                setRoundedOutline(listParent, this.getContext().getResources().getDimension(R.dimen.vigour_spinner_menu_list_radius));
            } else {
                int fillet = VThemeIconUtils.getSystemFilletLevel();
                switch (fillet) {
                    case 0:
                        setRoundedOutline(listParent, VResUtils.dp2Px(6));
                        break;
                    case 2:
                        setRoundedOutline(listParent, VResUtils.dp2Px(24));
                        break;
                    case 3:
                        setRoundedOutline(listParent, VResUtils.dp2Px(34));
                        break;
                    case 1:
                    default:
                        setRoundedOutline(listParent, VResUtils.dp2Px(17));
                        break;
                }
            }
        }
    }

    /**
     * Clears the list's background, then passes callbacks to VThemeIconUtils that set the
     * adapter's tick tint and the container background for day, night, older system color modes or
     * the default. The theme overrides are applied after setSystemColorOS4 returns, so they
     * replace what a callback set during that call.
     */
    public final void applySystemColors() {
        if (null == popupWindow) return;
        final View popupContent = popupWindow.getListView();
        if (popupContent != null && popupContent.getParent() != null) {
            View listParent = (View) popupContent.getParent();
            // Cleared so the container color set below shows through, including inside its rounded
            // outline.
            popupContent.setBackground(null);
            VThemeIconUtils.setSystemColorOS4(getContext(), followColor, new VThemeIconUtils.ISystemColorRom14() {
                @Override
                public void setSystemColorByDayModeRom14(int[] systemOSColor) {
                    int viewHighlightColor = systemOSColor[2];
                    adapter.setTintColor(viewHighlightColor);
                    listParent.setBackgroundColor(Color.WHITE);
                }

                @Override
                public void setSystemColorNightModeRom14(int[] systemOSColor) {
                    int viewBackground = systemOSColor[5];
                    int viewHighlightColor = systemOSColor[1];
                    adapter.setTintColor(viewHighlightColor);
                    listParent.setBackgroundColor(viewBackground);
                }

                // Uses tickHighlightColor or the theme main color; from version 13.0 on, an
                // enabled system color mode with a primary color other than -1 replaces that tint.
                @Override
                public void setSystemColorRom13AndLess(float version) {
                    if (tickHighlightColor != 0) {
                        adapter.setTintColor(tickHighlightColor);
                    } else {
                        adapter.setTintColor(VThemeIconUtils.getThemeMainColor(getContext()));
                    }
                    listParent.setBackgroundColor(getContext().getResources().getColor(R.color.torviria_vspinner_menu_background_rom13_0));
                    if (version >= 13.0f) {
                        boolean flag = VThemeIconUtils.isSystemColorModeEnable();
                        int color = VThemeIconUtils.getSystemPrimaryColor();
                        if (flag && color != -1) {
                            adapter.setTintColor(color);
                        }
                    }
                }

                @Override
                public void setViewDefaultColor() {
                    if (tickHighlightColor != 0) {
                        adapter.setTintColor(tickHighlightColor);
                    } else {
                        adapter.setTintColor(VThemeIconUtils.getThemeMainColor(getContext()));
                    }
                    listParent.setBackgroundColor(getContext().getResources().getColor(R.color.torviria_vspinner_menu_background_rom13_0));

                }
            });
            if (statusBarColor != 0) {
                //主题色背景若设置, 将覆盖系统跟随色
                listParent.setBackgroundColor(VResUtils.getColor(getContext(), statusBarColor));
            }
            if (menuTextColor != 0) {
                adapter.setNormalTextColor(VResUtils.getColor(getContext(), menuTextColor));
            }
            if (toastBackgroundColor != 0) {
                adapter.setTintColor(VResUtils.getColor(getContext(), toastBackgroundColor));
            }
        }
    }

    /**
     * The outline is computed from the view's size each time it is queried, so it follows size
     * changes; clipToOutline then clips the container and its list to the rounded shape.
     */
    public final void setRoundedOutline(View view, float radius) {
        // 设置圆角背景
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // 左top,,右bottom
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
