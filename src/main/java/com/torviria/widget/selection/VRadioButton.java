/*
 * Draws a radio button either with a system drawable looked up by name or with recolorable vector
 * drawables combined into an animated state list. Each constructor ends in initAttributes, which
 * uses useSysRadio to choose the path. On the custom path it resolves background and frame colors
 * from attributes and theme, then refreshDrawables runs updateDrawables to recolor four state
 * drawables and two transition animations, and updateButtonDrawable to assemble them through
 * createStateDrawable. The ISystemColorRom14 callbacks and the public setters change the effective
 * backgroundColor and frameColor and rebuild through refreshDrawables. onDraw places the button
 * itself when there is no text, and the accessibility node reports the checked state and blocks
 * reselecting.
 */
package com.torviria.widget.selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RadioButton;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VSvgColorUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * VRadioButton 单项选择控件。
 */
public class VRadioButton extends RadioButton implements VThemeIconUtils.ISystemColorRom14 {
    private static final String TAG = "VRadioButton";

    public Context context;
    /**
     * Starts from the global setting; initAttributes replaces it when the radio_follow_sys_color
     * attribute is present.
     */
    public boolean followSystemColor = VThemeIconUtils.getFollowSystemColor();
    /**
     * backgroundColor and frameColor are the effective colors that updateDrawables paints into the
     * vector paths; the theme callbacks overwrite them.
     */
    public int backgroundColor;//基准色背景色
    public int frameColor;//基准色边框
    /**
     * radioBackgroundColor and radioFrameColor hold the configured colors from attributes, theme
     * or setters; setViewDefaultColor and the ROM 13 callback copy them back into the effective
     * colors.
     */
    public int radioBackgroundColor;//背景色
    public int radioFrameColor;//边框色
    /**
     * Resource ids of the attribute colors, kept so updateColors can resolve them again against
     * another context; 0 means no resource id was read, and updateColors then falls back to a
     * theme lookup.
     */
    public int backgroundResId;
    public int frameResId;

    /**
     * These stay null until updateDrawables first loads them from the style; later calls recolor
     * the existing instances instead of reloading.
     */
    public Drawable onDrawable = null;
    public Drawable offDrawable = null;
    public Drawable onDisabledDrawable = null;
    public Drawable offDisabledDrawable = null;
    public Drawable onAnimDrawable = null;
    public Drawable offAnimDrawable = null;
    /**
     * Last drawable installed by this class: the compound state list on the custom path, or the
     * system drawable, possibly null, on the system path.
     */
    public Drawable buttonDrawable;//复合按钮
    public int styleRes = 0;
    /**
     * Set once in initAttributes; when true, refreshDrawables and the color setters do nothing.
     */
    public boolean isSysRadio = false;
    /**
     * vButtonDrawableSet stops onVisibilityChanged from reapplying system colors;
     * vBackgroundDrawableSet stops updateButtonDrawable from clearing the background.
     */
    public boolean vButtonDrawableSet;
    public boolean vBackgroundDrawableSet;

    /**
     * The default of -1 means no explicit choice, so useSysRadio falls through to the merged ROM
     * version check.
     */
    public static int DEFAULT_COMPAT_TYPE = -1;
    public static int COMPAT_LATEST = 10;
    public static int COMPAT_TO_ROM11 = 20;
    public int compatType = DEFAULT_COMPAT_TYPE;

    /**
     * 是否跳过replaceAccessibilityAction
     */
    public boolean skipAccessibilityInfo = false;

    public VRadioButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VRadioButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.VRadioButton_Default);
    }

    public VRadioButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, context.obtainStyledAttributes(
                attrs, R.styleable.VRadioButton_Style, defStyleAttr, defStyleRes));
    }

    /**
     * 以指定的视觉效果版本创建单选控件
     *
     * @param context context
     * @param type    视觉效果版本
     *                <p>可传常量：</p>
     *                <br>{@link #COMPAT_TO_ROM11} 兼容到ROM11</br>
     *                <br>{@link #COMPAT_LATEST} 最新效果</br>
     */
    public VRadioButton(Context context, int type) {
        super(context, null, 0, R.style.VRadioButton_Default);
        // Assigned before initAttributes so useSysRadio sees it, though a radio_compat_type value
        // read from the style would replace it.
        compatType = type;
        skipAccessibilityInfo = false;
        int defStyleRes = R.style.VRadioButton_Default;
        initAttributes(context, context.obtainStyledAttributes(
                null, R.styleable.VRadioButton_Style, 0, defStyleRes));
    }

    /**
     * Requires stateDrawables to hold at least four entries in the order checked, unchecked,
     * disabled-checked, disabled-unchecked, and animDrawables at least two entries that are
     * AnimatedVectorDrawables, or the get and cast calls throw; empty or null lists simply skip
     * that part.
     */
    @SuppressLint("RestrictedApi")
    public static AnimatedStateListDrawable createStateDrawable(ArrayList<Drawable> stateDrawables, ArrayList<Drawable> animDrawables) {
        AnimatedStateListDrawable stateListDrawable = new AnimatedStateListDrawable();
        // A state list picks the first entry whose state set matches, so the narrower disabled
        // entries with window focus or focus are added before the two general disabled entries
        // that catch the rest.
        if (stateDrawables != null && !stateDrawables.isEmpty()) {
            //正常状态-选中（已选）
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled,
                    android.R.attr.state_checked}, stateDrawables.get(0), 1);
            //正常状态-非选中（未选）
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled,
                    -android.R.attr.state_checked}, stateDrawables.get(1), 2);
            //禁用状态-选中（不可更改-已选）
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled,
                    android.R.attr.state_checked, -android.R.attr.state_window_focused
            }, stateDrawables.get(2));
            //禁用状态-非选中（不可更改-未选）
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled,
                    -android.R.attr.state_checked, -android.R.attr.state_window_focused
            }, stateDrawables.get(3));
            //禁用状态-获焦选中（不可更改-已选）
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled,
                    android.R.attr.state_checked, android.R.attr.state_focused
            }, stateDrawables.get(2));
            //禁用状态-获焦非选中（不可更改-未选）
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled,
                    -android.R.attr.state_checked, android.R.attr.state_focused
            }, stateDrawables.get(3));
            //禁用状态-非选中（不可更改-未选）
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled,
                    -android.R.attr.state_checked}, stateDrawables.get(3));
            //禁用状态-选中（不可更改-已选）
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled,
                    android.R.attr.state_checked}, stateDrawables.get(2));
        }

        // Only the two enabled states carry ids 1 and 2, so animation runs only between enabled
        // checked and unchecked; entry 0 plays from checked to unchecked, and with
        // updateButtonDrawable's order that is offAnimDrawable on unchecking.
        if (animDrawables != null && !animDrawables.isEmpty()) {
            stateListDrawable.addTransition(1, 2, (AnimatedVectorDrawable) animDrawables.get(0), false);
            stateListDrawable.addTransition(2, 1, (AnimatedVectorDrawable) animDrawables.get(1), false);
        }
        return stateListDrawable;
    }

    private Drawable getSysRadioDrawable() {
        // getIdentifier returns 0 when a name is missing, so the second name is only a fallback;
        // if both are missing the method returns null.
        int resourceId = context.getResources().getIdentifier("vigour_btn_radio_light", "drawable", "vivo");
        if (resourceId == 0) {
            resourceId = context.getResources().getIdentifier("btn_radio", "drawable", "vivo");
        }
        if (resourceId > 0) {
            return context.getDrawable(resourceId);
        } else {
            return null;
        }
    }

    /**
     * 获取跟随系统的按钮图片
     *
     * @param animationEnabled 是否跟随系统颜色
     * @return 按钮图片
     */
    public Drawable getFollowSystemDrawable(boolean animationEnabled) {
        // Passes the flag on as the follow-system setting, then returns whatever buttonDrawable
        // currently holds; on the system path nothing changes.
        if (!isSysRadio) {
            setFollowSystemColor(animationEnabled);
        }
        return buttonDrawable;
    }

    @SuppressLint("RestrictedApi")
    public final void updateDrawables(Context context, int defStyleRes) {
        // Keys are vector path names; this first pass paints the background color into the checked
        // drawables.
        HashMap<String, Integer> colorMap = new HashMap<>();
        colorMap.put("RADIO_BOX_BACKGROUND", backgroundColor);
        //开启获取
        if (onDrawable != null) {
            onDrawable = VSvgColorUtils.getVectorDrawableAfterFillColor(onDrawable, colorMap);
        } else {
            onDrawable = VSvgColorUtils.getVectorDrawableByStyle(context, defStyleRes, R.drawable.torviria_vradiobutton_on_normal_light_rom13_5);
        }
        //开启禁用
        if (null != onDisabledDrawable) {
            onDisabledDrawable = VSvgColorUtils.getVectorDrawableAfterFillColor(onDisabledDrawable, colorMap);
        } else {
            // Must follow the onDrawable step, because the disabled fallback is a copy of
            // onDrawable with alpha 77.
            onDisabledDrawable = VSvgColorUtils.copyDrawableAndSetAlpha(onDrawable, 77);
        }

        // Cleared so the unchecked drawables receive only the frame color.
        colorMap.clear();
        colorMap.put("RADIO_BOX_FRAME", frameColor);
        //关闭获取
        if (offDrawable != null) {
            offDrawable = VSvgColorUtils.getVectorDrawableAfterFillColor(offDrawable, colorMap);
        } else {
            offDrawable = VSvgColorUtils.getVectorDrawableByStyle(context, defStyleRes, R.drawable.torviria_vradiobutton_off_normal_light_rom13_5);
        }
        //关闭禁用
        if (null != offDisabledDrawable) {
            offDisabledDrawable = VSvgColorUtils.getVectorDrawableAfterFillColor(offDisabledDrawable, colorMap);
        } else {
            offDisabledDrawable = VSvgColorUtils.copyDrawableAndSetAlpha(offDrawable, 77);
        }

        // The first call loads the animation from the style without recoloring; later calls
        // recolor it, and here colorMap still holds RADIO_BOX_FRAME mapped to frameColor before
        // the frame target gets the pair frame then background.
        if (onAnimDrawable == null) {
            onAnimDrawable = VSvgColorUtils.getAnimVectorDrawableByStyle(context, defStyleRes, R.drawable.torviria_vradiobutton_light_anim_on_rom13_5);
        } else {
            onAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(onAnimDrawable, colorMap);
            HashMap<String, Pair<Integer, Integer>> targetNameColorMap = new HashMap<>();
            targetNameColorMap.put("RADIO_BOX_FRAME", new Pair<>(frameColor, backgroundColor));
            onAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(onAnimDrawable, targetNameColorMap);
        }

        if (offAnimDrawable == null) {
            offAnimDrawable = VSvgColorUtils.getAnimVectorDrawableByStyle(context, defStyleRes, R.drawable.torviria_vradiobutton_light_anim_off_rom13_5);
        } else {
            // Reset because the map still holds the frame entry; the off animation gets the
            // background color and the pair background then frame.
            colorMap.clear();
            colorMap.put("RADIO_BOX_BACKGROUND", backgroundColor);
            offAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(offAnimDrawable, colorMap);
            HashMap<String, Pair<Integer, Integer>> targetNameColorMap = new HashMap<>();
            targetNameColorMap.put("RADIO_BOX_BACKGROUND", new Pair<>(backgroundColor, frameColor));
            offAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(offAnimDrawable, targetNameColorMap);
        }
    }

    public final void initAttributes(Context context, TypedArray typedArray) {
        // Stored first because useSysRadio and the color lookups below read this.context.
        this.context = context;
        styleRes = R.style.VRadioButton_Default;
        if (typedArray.hasValue(R.styleable.VRadioButton_Style_radio_compat_type)) {
            compatType = typedArray.getInt(R.styleable.VRadioButton_Style_radio_compat_type, DEFAULT_COMPAT_TYPE);
        }
        // Decided before any attribute color is read; the system path ignores all color
        // attributes.
        isSysRadio = useSysRadio();
        if (!isSysRadio) {
            VLogUtils.d(TAG, "show VRadioButton");
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_radio_follow_sys_color)) {
                followSystemColor = typedArray.getBoolean(R.styleable.VRadioButton_Style_radio_follow_sys_color, followSystemColor);
            }
            int backgroundColorDefault = VResUtils.getColor(this.context, R.color.torviria_selection_radio_background_color_rom13_5);
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Background)) {
                radioBackgroundColor = typedArray.getColor(R.styleable.VRadioButton_Style_VRadioButton_Background, backgroundColorDefault);
                backgroundResId = typedArray.getResourceId(R.styleable.VRadioButton_Style_VRadioButton_Background, 0);
            }
            // A missing color, or one equal to the library default, is treated as unset and
            // replaced by the theme color, falling back to the theme main color.
            if (!typedArray.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Background) || radioBackgroundColor == backgroundColorDefault) {
                radioBackgroundColor = VThemeIconUtils.getThemeColor(this.context, "torviria.radiobutton.background_color", VThemeIconUtils.getThemeMainColor(this.context));
            }

            backgroundColor = radioBackgroundColor;
            int frameColorDefault = VResUtils.getColor(context, R.color.torviria_selection_radio_frame_color_rom13_5);
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Frame)) {
                radioFrameColor = typedArray.getColor(R.styleable.VRadioButton_Style_VRadioButton_Frame, frameColorDefault);
                frameResId = typedArray.getResourceId(R.styleable.VRadioButton_Style_VRadioButton_Frame, 0);
            }
            // Unlike the background, the frame falls back to the library frame color rather than
            // the theme main color.
            if (!typedArray.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Frame) || radioFrameColor == frameColorDefault) {
                radioFrameColor = VThemeIconUtils.getThemeColor(this.context, "torviria.radiobutton.frame_color", frameColorDefault);
            }

            frameColor = radioFrameColor;
            // Recycled after the last attribute read; updateDrawables and refreshDrawables work
            // only from fields.
            typedArray.recycle();
            updateDrawables(context, styleRes);
            refreshDrawables();
            VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);
        } else {
            VLogUtils.d(TAG, "show SysRadioButton");
            typedArray.recycle();
            Drawable sysRadioButtonDrawable = getSysRadioDrawable();
            if (sysRadioButtonDrawable != null) {
                setButtonDrawable(sysRadioButtonDrawable);
            }
            // Tint is cleared so the system drawable shows its own colors.
            setButtonTintList(null);
            setBackground(null);
            buttonDrawable = sysRadioButtonDrawable;
        }

    }

    /**
     * Only the requested parts are resolved again: a stored resource id wins, otherwise the theme
     * color is used; the effective colors are not touched here and are left to the
     * setSystemColorOS4 call at the end.
     */
    public void updateColors(Context context, boolean requireBg, boolean requireFg, boolean requireText) {
        if (requireBg) {
            if (backgroundResId != 0) {
                radioBackgroundColor = VResUtils.getColor(context, backgroundResId);
            } else {
                radioBackgroundColor = VThemeIconUtils.getThemeColor(context, "torviria.radiobutton.background_color", VThemeIconUtils.getThemeMainColor(context));
            }
        }

        if (requireFg) {
            if (frameResId != 0) {
                radioFrameColor = VResUtils.getColor(context, frameResId);
            } else {
                radioFrameColor = VThemeIconUtils.getThemeColor(context, "torviria.radiobutton.frame_color", VResUtils.getColor(context, R.color.torviria_selection_radio_frame_color_rom13_5));
            }
        }

        if (requireText) {
            setTextColor(VResUtils.getColor(context, R.color.torviria_selection_text_color_rom13_5));
        }
        VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);
    }

    public final void updateButtonDrawable() {
        AnimatedStateListDrawable compoundDrawable = null;
        ArrayList<Drawable> statusDrawables = new ArrayList<>();
        ArrayList<Drawable> transitionAnims = new ArrayList<>();
        // Both animations are needed; with either missing, no transitions are added and state
        // changes switch without animation.
        if (offAnimDrawable != null && onAnimDrawable != null) {
            transitionAnims.add(offAnimDrawable);
            transitionAnims.add(onAnimDrawable);
        }

        // All four are needed; otherwise compoundDrawable stays null and the current button
        // drawable is left as it is.
        if (onDrawable != null && offDrawable != null && onDisabledDrawable != null && offDisabledDrawable != null) {
            statusDrawables.add(onDrawable);//on->enable
            statusDrawables.add(offDrawable);//off->enable
            statusDrawables.add(onDisabledDrawable);//onDisabled->disabled
            statusDrawables.add(offDisabledDrawable);//offDisabled->disabled
            if (transitionAnims.isEmpty()) {
                compoundDrawable = createStateDrawable(statusDrawables, null);
            } else {
                compoundDrawable = createStateDrawable(statusDrawables, transitionAnims);
            }
        }
        if (compoundDrawable != null) {
            setButtonDrawable(compoundDrawable);
            setButtonTintList(null);
            // A background set through setVBackgroundDrawable survives the rebuild; any other
            // background is cleared.
            if (!vBackgroundDrawableSet) {
                setBackground(null);
            }
            buttonDrawable = compoundDrawable;
        }
        statusDrawables.clear();
        transitionAnims.clear();
    }

    /**
     * Sets the drawable through the superclass and records the callSuper argument as the
     * custom-drawable flag.
     */
    public void setButtonDrawableInternal(Drawable drawable, boolean callSuper) {
        super.setButtonDrawable(drawable);
        vButtonDrawableSet = callSuper;
    }

    public final boolean useSysRadio() {
        // Checks run in order of precedence: a global theme always forces the system drawable,
        // then an explicit compat type, then the merged ROM version, so with compatType -1 and a
        // merged version of 12.0 the result is true.
        if (VGlobalThemeUtils.isApplyGlobalTheme(context)) {//已设置全局主题
            VLogUtils.d(TAG, "user has set GlobalTheme flag");
            return true;
        } else if (compatType == COMPAT_TO_ROM11 || compatType == COMPAT_LATEST) {
            if (compatType == COMPAT_LATEST) {
                VLogUtils.d(TAG, "user set COMPAT_LATEST");
                return false;
            } else {
                // COMPAT_TO_ROM11 uses the system drawable only below ROM 13; from 13 on the
                // custom drawable is shown.
                if (VRomVersionUtils.getCurrentRomVersion() < 13.0f) {
                    VLogUtils.d(TAG, "user set COMPAT_TO_ROM11");
                    return true;
                } else {
                    return false;
                }
            }
        } else if (VRomVersionUtils.getMergedRomVersion(context) < 13.0f) {//用户设置的版本号小于13
            VLogUtils.d(TAG, "user set torviria.version.limit");
            return true;
        }
        return false;
    }

    public final void refreshDrawables() {
        if (!isSysRadio) {
            updateDrawables(context, styleRes);
            updateButtonDrawable();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With text present the stock layout draws button and text; the code below handles only
        // the empty-text case.
        if (!TextUtils.isEmpty(getText())) {
            super.onDraw(canvas);
            return;
        }
        Drawable buttonDrawable = getButtonDrawable();
        if (buttonDrawable != null) {
            // Vertical placement from gravity: for a view 100 high and a drawable 48 high,
            // CENTER_VERTICAL gives top 26, BOTTOM gives 52, anything else 0.
            int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            int height = buttonDrawable.getIntrinsicHeight();

            int width = buttonDrawable.getIntrinsicWidth();
            int top = 0;
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    top = getHeight() - height;
                    break;

                case Gravity.CENTER_VERTICAL:
                    top = (getHeight() - height) / 2;
                    break;
                default:
                    break;
            }
            int bottom = top + height;
            int left = 0;
            int right = width;
            // Exact match on CENTER only; since the text is empty here its measured width is 0, so
            // a 200-wide view and a 48-wide drawable give left 76 and right 124.
            if (getGravity() == Gravity.CENTER) {
                left = (int) (getWidth() - buttonDrawable.getIntrinsicWidth() - getPaint().measureText(getText().toString())) / 2;
                right = left + buttonDrawable.getIntrinsicWidth();
            } else {
                // In RTL the drawable is pinned to the right edge, for example left 152 and right
                // 200 in a 200-wide view; otherwise it stays at 0 to width.
                int layoutDirection = getLayoutDirection();
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    left = getWidth() - width;
                }

                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    right = getWidth();
                }
            }
            buttonDrawable.setBounds(left, top, right, bottom);
            Drawable background = getBackground();
            if (background != null) {
                // The background receives the same bounds so it lines up with the button; only the
                // button drawable is drawn in this method.
                background.setBounds(left, top, right, bottom);
            }

            buttonDrawable.draw(canvas);

        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Setting skipAccessibilityInfo leaves the stock node untouched.
        if (!skipAccessibilityInfo) {
            //清除集合项信息
            info.setCollectionItemInfo(null);
            //设置已选未选描述
            String stateDescription = VResUtils.getString(context, R.string.torviria_selection_unselect_state);
            // The state description reads the select string when checked and the unselect string
            // otherwise.
            if (info.isChecked()) {
                stateDescription = VResUtils.getString(context, R.string.torviria_selection_select_state);
            }
            info.setStateDescription(stateDescription);
            //设置动作描述
            if (info.isEnabled()) {
                // An enabled unchecked button gets its click action relabelled; an enabled checked
                // one loses click and select so it can't be chosen again. Disabled buttons keep
                // their actions as set by the superclass.
                if (!info.isChecked()) {
                    ViewCompat.replaceAccessibilityAction(this, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, VResUtils.getString(context, R.string.torviria_selection_select_action), null);
                } else {
                    //已选中时不可再次选中
                    info.setClickable(false);
                    info.setCheckable(false);
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SELECT);
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                }
            }
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Reapplies system colors each time the view becomes visible, unless a custom button
        // drawable was recorded or the system path is in use.
        if (!isSysRadio && visibility == VISIBLE && followSystemColor && !vButtonDrawableSet) {
            VThemeIconUtils.setSystemColorOS4(context, true, this);
        }
    }

    /**
     * 设置是否跟随系统颜色
     *
     * @param followSystemColor True表示跟随系统颜色，false表示不采用系统色
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        if (!isSysRadio) {
            this.followSystemColor = followSystemColor;
            // Stores the flag and hands it to the theme helper, which decides which color callback
            // applies.
            VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        }
    }

    /**
     * 设置不跟随系统颜色下背景色
     *
     * @param backgroundColor 颜色值
     */
    public void setRadioBackgroundColor(@ColorInt int backgroundColor) {
        if (!isSysRadio) {
            //直接采用外部设置的背景色
            this.radioBackgroundColor = backgroundColor;
            // Only the configured color changes here; the effective backgroundColor follows
            // through the theme helper call.
            VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        }
    }

    /**
     * 设置不跟随系统颜色下边框色
     *
     * @param frameColor 颜色值
     */
    public void setRadioFrameColor(@ColorInt int frameColor) {
        if (!isSysRadio) {
            this.radioFrameColor = frameColor;
            VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        }
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] systemColor) {
        // Reads two fixed entries of the system palette, so the array must hold at least 12
        // values; the night callback reads entries 1 and 7.
        int _backgroundColor = systemColor[2]; //按钮背景
        int _frameColor = systemColor[11];
        // Drawables are rebuilt only when a color actually changed, so repeated callbacks with the
        // same palette cost nothing.
        if (backgroundColor != _backgroundColor || frameColor != _frameColor) {
            backgroundColor = _backgroundColor;
            frameColor = _frameColor;
            refreshDrawables();
        }
    }

    @Override
    public void setSystemColorNightModeRom14(int[] systemColor) {
        int _backgroundColor = systemColor[1]; //按钮背景
        int _frameColor = systemColor[7];
        if (backgroundColor != _backgroundColor || frameColor != _frameColor) {
            backgroundColor = _backgroundColor;
            frameColor = _frameColor;
            refreshDrawables();
        }
    }

    @Override
    public void setSystemColorRom13AndLess(float systemVersion) {
        // Here only the background follows the system primary color; the frame keeps the
        // configured radioFrameColor.
        int _backgroundColor = VThemeIconUtils.getSystemPrimaryColor();
        if (backgroundColor != _backgroundColor || frameColor != radioFrameColor) {
            backgroundColor = _backgroundColor;
            frameColor = radioFrameColor;
            refreshDrawables();
        }
    }

    public void setVBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        // Passing null clears the flag, so updateButtonDrawable will clear the background again.
        vBackgroundDrawableSet = background != null;
    }

    public void setVButtonDrawable(Drawable buttonDrawable) {
        super.setButtonDrawable(buttonDrawable);
        // Passing null clears the flag, so becoming visible reapplies system colors again.
        vButtonDrawableSet = buttonDrawable != null;
    }

    @Override
    public void setViewDefaultColor() {
        // Restores the configured colors when the system palette is not followed, rebuilding only
        // when they differ from the current ones.
        if (backgroundColor != radioBackgroundColor || frameColor != radioFrameColor) {
            backgroundColor = radioBackgroundColor;
            frameColor = radioFrameColor;
            refreshDrawables();
        }
    }
}
