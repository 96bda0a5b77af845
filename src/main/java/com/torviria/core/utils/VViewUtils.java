/*
 * Static helpers for Android views: null-tolerant setters for text, colors, backgrounds, padding,
 * margins and size, most of which skip the call when the value is unchanged. A press effect is
 * wired through one shared touch listener. On down it fades the view's alpha toward 0.3, and on up
 * or cancel it fades back to 1.0. Badge drawables fade in and out the same way. Each pair of
 * animators is kept in the view's own tags, so each handler can find its partner, cancel it if it
 * is running and start from its current alpha instead of jumping. The color state lists and
 * state-list drawables are built from one shared, ordered state table.
 */
package com.torviria.core.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewOutlineProvider;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviria.core.R;

public class VViewUtils {

    private static final String TAG = "VViewUtils";

    /**
     * Length in milliseconds of the press fade from the current alpha down to 0.3.
     */
    private static final long DURATION_DOWN_CLICK_ANIM = 200;

    /**
     * Default length in milliseconds of the release fade back to 1.0, used when the view carries
     * no duration tag.
     */
    private static final long DURATION_UP_CLICK_ANIM = 250;

    /**
     * A null view reads as 0, the same value a fully transparent view returns.
     */
    public static float getAlpha(View target) {
        if (target == null) {
            return 0;
        }
        return target.getAlpha();
    }

    public static void setVisibility(View target, int visibility) {
        if (target == null) {
            return;
        }
        target.setVisibility(visibility);
    }

    public static <T extends TextView> void setText(T target, CharSequence slogan) {
        if (target == null) {
            return;
        }
        target.setText(slogan);
    }

    public static <T extends TextView> void setText(T target, String slogan) {
        if (target == null) {
            return;
        }
        target.setText(slogan);
    }

    /**
     * When VResUtils does not accept the id, the text is cleared to null instead of being looked
     * up, so a zero or unknown id leaves the view empty rather than reaching setText(int).
     */
    public static <T extends TextView> void setText(T target, int messageId) {
        if (target == null) {
            return;
        }
        if (!VResUtils.isAvailableResId(messageId)) {
            target.setText(null);
            return;
        }
        target.setText(messageId);
    }

    public static <T extends TextView> void setTextSize(T target, int unit, float size) {
        if (target == null) {
            return;
        }
        // Only sizes below -1 are dropped, so -1, 0 and positive sizes all reach
        // TextView.setTextSize in the given unit.
        if (size < -1) {
            return;
        }
        target.setTextSize(unit, size);
    }

    public static void setViewApha(View target, float alpha) {
        if (target == null) {
            return;
        }
        target.setAlpha(alpha);
    }

    public static <T extends TextView> void setTextColor(T target, int color) {
        if (target == null) {
            return;
        }
        target.setTextColor(color);
    }

    public static <T extends TextView> void setTextColor(T target, ColorStateList colors) {
        if (target == null) {
            return;
        }
        if (colors == null) {
            return;
        }
        // This is a reference comparison: an equal but separately built ColorStateList is still
        // applied.
        ColorStateList currentColors = target.getTextColors();
        if (currentColors == colors) {
            return;
        }
        target.setTextColor(colors);
    }

    public static <T extends View> void setBackground(T target, Drawable background) {
        if (target == null) {
            return;
        }
        target.setBackground(background);
    }

    public static <T extends View> void setBackgroundColor(T target, int color) {
        if (target == null) {
            return;
        }
        // The int is passed to Resources.getColor, so it must be a color resource id, not an ARGB
        // value.
        target.setBackgroundColor(target.getResources().getColor(color));
    }

    public static <T extends View> void setBackgroundResource(T target, int resId) {
        if (target == null) {
            return;
        }
        target.setBackgroundResource(resId);
    }

    public static <T extends View> void setContentDescription(T target, CharSequence text) {
        if (target == null) {
            return;
        }
        target.setContentDescription(text);
    }

    public static void setMinimumWidth(View target, int width) {
        if (target == null) {
            return;
        }
        // Returning early when the value is unchanged avoids a redundant setter call and the
        // layout pass it can request. The same pattern is used for the height below.
        int currentWidth = target.getMinimumWidth();
        if (currentWidth == width) {
            return;
        }
        target.setMinimumWidth(width);
    }

    public static void setMinimumHeight(View target, int height) {
        if (target == null) {
            return;
        }
        int currentHeight = target.getMinimumHeight();
        if (currentHeight == height) {
            return;
        }
        target.setMinimumHeight(height);
    }

    public static void setOnClickListener(View target, View.OnClickListener listener) {
        if (target == null) {
            return;
        }
        target.setOnClickListener(listener);
    }

    public static void setImageDrawable(ImageView target, Drawable drawable) {
        if (target == null) {
            return;
        }
        target.setImageDrawable(drawable);
    }

    public static void setImageResource(ImageView target, int resId) {
        if (target == null) {
            return;
        }
        target.setImageResource(resId);
    }

    public static <T extends ImageView> void setImageTintList(T target, ColorStateList tint) {
        if (target == null) {
            return;
        }
        if (tint == null) {
            return;
        }
        // Identity check only; a new list with the same colors is still set.
        ColorStateList currentTint = target.getImageTintList();
        if (currentTint == tint) {
            return;
        }
        target.setImageTintList(tint);
    }

    public static <T extends View> void setBackgroundTintList(T target, ColorStateList tint) {
        if (target == null) {
            return;
        }
        if (tint == null) {
            return;
        }
        ColorStateList currentTint = target.getBackgroundTintList();
        if (currentTint == tint) {
            return;
        }
        // SRC_IN keeps the background's own alpha shape and replaces its colors with the tint, so
        // an opaque tint fills only the background's visible pixels.
        target.setBackgroundTintList(tint);
        target.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
    }

    public static void setPadding(View target, int padding) {
        if (target == null) {
            return;
        }
        // One value on all four sides, e.g. 8 becomes (8, 8, 8, 8).
        setPadding(target, padding, padding, padding, padding);
    }

    public static void setPadding(View target, int left, int top, int right, int bottom) {
        if (target == null) {
            return;
        }
        target.setPadding(left, top, right, bottom);
    }

    public static void setPaddingBottom(View target, int bottom) {
        if (target == null) {
            return;
        }
        // Reads the current left, top and right padding so only the bottom changes.
        setPadding(target, target.getPaddingLeft(), target.getPaddingTop(),
                target.getPaddingRight(), bottom);
    }

    public static void setMargins(View target, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (target == null) {
            return;
        }
        // Only views whose layout params extend MarginLayoutParams are changed; any other kind is
        // ignored silently. Left and right are applied as start and end, so in a right-to-left
        // layout marginLeft ends up on the right side.
        if (target.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams mlp = (MarginLayoutParams) target.getLayoutParams();
            // When all four values already match, nothing is written and no layout is requested.
            if (mlp.topMargin == marginTop && mlp.bottomMargin == marginBottom
                    && mlp.getMarginStart() == marginLeft && mlp.getMarginEnd() == marginRight) {
                return;
            }
            mlp.setMarginStart(marginLeft);
            mlp.topMargin = marginTop;
            mlp.setMarginEnd(marginRight);
            mlp.bottomMargin = marginBottom;
            // The params object is changed in place rather than passed to setLayoutParams, so
            // requestLayout is what makes the new margins take effect.
            target.requestLayout();
        }
    }

    public static void setMarginStartEnd(View target, int marginStartEnd) {
        // Uses the same value for start and end.
        setMarginStartEnd(target, marginStartEnd, marginStartEnd);
    }

    public static void setMarginStartEnd(View target, int marginStart, int marginEnd) {
        if (target == null) {
            return;
        }
        // There is no unchanged-value check here, so every call on a view with margin params
        // requests a layout.
        if (target.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams mlp = (MarginLayoutParams) target.getLayoutParams();
            mlp.setMarginStart(marginStart);
            mlp.setMarginEnd(marginEnd);
            target.requestLayout();
        }
    }

    public static void setWidth(View target, int width) {
        // Views with no layout params yet, such as ones never added to a parent, are skipped.
        if (target == null || target.getLayoutParams() == null) {
            return;
        }
        LayoutParams layoutParams = target.getLayoutParams();
        if (layoutParams.width == width) {
            return;
        }
        layoutParams.width = width;
        // Setting the params again is what applies the new width and triggers a layout.
        target.setLayoutParams(layoutParams);
    }

    public static void setHeight(View target, int height) {
        if (target == null || target.getLayoutParams() == null) {
            return;
        }
        LayoutParams layoutParams = target.getLayoutParams();
        if (layoutParams.height == height) {
            return;
        }
        layoutParams.height = height;
        target.setLayoutParams(layoutParams);
    }

    public static void setWidthHeight(View target, int width, int height) {
        if (target == null || target.getLayoutParams() == null) {
            return;
        }
        LayoutParams layoutParams = target.getLayoutParams();
        if (layoutParams.width == width && layoutParams.height == height) {
            return;
        }
        layoutParams.width = width;
        layoutParams.height = height;
        target.setLayoutParams(layoutParams);
    }

    public static void setMarginStart(View target, int marginStart) {
        if (target == null) {
            return;
        }
        if (target.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams mlp = (MarginLayoutParams) target.getLayoutParams();
            if (mlp.getMarginStart() == marginStart) {
                return;
            }
            mlp.setMarginStart(marginStart);
            target.requestLayout();
        }
    }

    public static void setMarginEnd(View target, int marginEnd) {
        if (target == null) {
            return;
        }
        if (target.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams mlp = (MarginLayoutParams) target.getLayoutParams();
            if (mlp.getMarginEnd() == marginEnd) {
                return;
            }
            mlp.setMarginEnd(marginEnd);
            target.requestLayout();
        }
    }

    public static void setMarginTop(View target, int marginTop) {
        if (target == null) {
            return;
        }
        if (target.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams mlp = (MarginLayoutParams) target.getLayoutParams();
            if (mlp.topMargin == marginTop) {
                return;
            }
            // Passes the existing left, right and bottom fields back unchanged, so only the top
            // margin differs.
            mlp.setMargins(mlp.leftMargin, marginTop, mlp.rightMargin, mlp.bottomMargin);
            target.requestLayout();
        }
    }

    public static void setMarginBottom(View target, int marginBottom) {
        if (target == null) {
            return;
        }
        if (target.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams mlp = (MarginLayoutParams) target.getLayoutParams();
            if (mlp.bottomMargin == marginBottom) {
                return;
            }
            // Same approach as the top margin: only the bottom value changes.
            mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, marginBottom);
            target.requestLayout();
        }
    }

    public static void setEnabled(View target, boolean enabled) {
        if (target == null) {
            return;
        }
        target.setEnabled(enabled);
    }

    public static void setSelected(View target, boolean selected) {
        if (target == null) {
            return;
        }
        target.setSelected(selected);
    }

    public static Object getTag(View target, int key) {
        if (target == null) {
            return null;
        }
        return target.getTag(key);
    }

    public static void setTag(View target, int key, Object tag) {
        if (target == null) {
            return;
        }
        target.setTag(key, tag);
    }

    //判断View是否可以点击的
    public static boolean isViewEnableClick(View view) {
        // Both press handlers use this test: a disabled or non-clickable view gets no press fade,
        // and its release fade is given a length of zero.
        return view != null && view.isEnabled() && view.isClickable();
    }


    /**
     * Shared easing for the press and release fades, built from four control values passed to
     * VPathInterpolatorCompat.
     */
    private static final Interpolator INTERPOLATOR_CLICK_ANIM =
            VPathInterpolatorCompat.create(0.33f, 0.10f, 0.67f, 1);
    /**
     * Starts the press fade toward alpha 0.3. The up animator is read first so that a release fade
     * still in progress can be taken over without a jump.
     */
    private static void handleDown(View view) {
        if (!isViewEnableClick(view)) {
            return;
        }
        ValueAnimator clickUpAnimator = null;
        ValueAnimator clickDownAnimator = null;
        // Both animators are cached in tags on the view itself, so repeated presses reuse them and
        // handleUp can find this one.
        Object o = getTag(view, R.id.torviria_vcore_viewtouchlistener_down_animator_rom14);
        Object oo = getTag(view, R.id.torviria_vcore_viewtouchlistener_up_animator_rom14);
        if (o instanceof ValueAnimator) {
            clickDownAnimator = (ValueAnimator) o;
        }
        if (oo instanceof ValueAnimator) {
            clickUpAnimator = (ValueAnimator) oo;
        }
        if (clickDownAnimator == null) {
            clickDownAnimator = new ValueAnimator();
            clickDownAnimator.setDuration(DURATION_DOWN_CLICK_ANIM);
            clickDownAnimator.setInterpolator(INTERPOLATOR_CLICK_ANIM);
            setTag(view, R.id.torviria_vcore_viewtouchlistener_down_animator_rom14, clickDownAnimator);
        }
        // Listeners are replaced on each press, so exactly one listener writes this view's alpha,
        // however many times the animator is reused.
        clickDownAnimator.removeAllUpdateListeners();
        clickDownAnimator.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue("alpha");
            view.setAlpha(alpha);
        });
        //up动画执行时，为了安全，在这里取消up动画，并获取up的当前alpha值，下一段需要在该基础上执行down动画
        float fromAlpha = 1.0f;
        // Example: a release fade stopped midway at alpha 0.7 makes this fade run from 0.7 to 0.3
        // instead of snapping back to 1.0 first.
        if (clickUpAnimator != null && clickUpAnimator.isRunning()) {
            fromAlpha = (float) clickUpAnimator.getAnimatedValue("alpha");
            clickUpAnimator.cancel();
        }
        PropertyValuesHolder alphaValuesHolder = PropertyValuesHolder.ofFloat("alpha", fromAlpha, 0.3f);
        clickDownAnimator.setValues(alphaValuesHolder);
        clickDownAnimator.start();
    }

    private static void handleUp(View view) {
        ValueAnimator clickUpAnimator = null;
        ValueAnimator clickDownAnimator = null;
        long duration = DURATION_UP_CLICK_ANIM;
        // The length chosen here is only applied when the up animator is created below; an
        // animator already cached in the tag keeps the length it was created with.
        boolean isEnableClick = isViewEnableClick(view);
        if (!isEnableClick) {
            duration = 0;
        } else {
            Object durationTag = getTag(view, R.id.torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14);
            // A per-view length can be stored in the duration tag; otherwise 250 ms is passed to
            // VStringUtils.safeUnboxInteger as the default.
            duration = VStringUtils.safeUnboxInteger(durationTag, (int) DURATION_UP_CLICK_ANIM);
        }
        Object o = getTag(view, R.id.torviria_vcore_viewtouchlistener_down_animator_rom14);
        Object oo = getTag(view, R.id.torviria_vcore_viewtouchlistener_up_animator_rom14);
        if (o instanceof ValueAnimator) {
            clickDownAnimator = (ValueAnimator) o;
        }
        if (oo instanceof ValueAnimator) {
            clickUpAnimator = (ValueAnimator) oo;
        }
        if (clickUpAnimator == null) {
            clickUpAnimator = new ValueAnimator();
            clickUpAnimator.setDuration(duration);
            clickUpAnimator.setInterpolator(INTERPOLATOR_CLICK_ANIM);
            setTag(view, R.id.torviria_vcore_viewtouchlistener_up_animator_rom14, clickUpAnimator);
        }
        clickUpAnimator.removeAllUpdateListeners();
        clickUpAnimator.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue("alpha");
            view.setAlpha(alpha);
        });
        //down动画执行时，为了安全，在这里取消down动画，并获取down的当前alpha值，下一段需要在该基础上执行up动画
        float fromAlpha = 0.3f;
        // Example: a quick tap that cancels the press fade at alpha 0.8 makes the release fade run
        // from 0.8 to 1.0.
        if (clickDownAnimator != null && clickDownAnimator.isRunning()) {
            fromAlpha = (float) clickDownAnimator.getAnimatedValue("alpha");
            clickDownAnimator.cancel();
        }
        PropertyValuesHolder alphaValuesHolder = PropertyValuesHolder.ofFloat("alpha", fromAlpha, 1.0f);
        clickUpAnimator.setValues(alphaValuesHolder);
        clickUpAnimator.start();
    }

    public static void setClickAnimByTouchListener(View target) {
        if (target == null) {
            return;
        }
        // This replaces any touch listener already set. The shared listener holds no state of its
        // own; all animation state lives in the view's tags.
        target.setOnTouchListener(mTouchListenerWithClickAnim);
    }

    /**
     * One shared instance serves every view passed to setClickAnimByTouchListener.
     */
    private static OnTouchListener mTouchListenerWithClickAnim = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handleDown(v);
                    break;
                case MotionEvent.ACTION_UP:
                    // A click fires only if the finger is lifted inside the view's own bounds; a
                    // release outside only restores the alpha.
                    if (isTouchInTarget(v, event)) {
                        v.performClick();
                    }
                // UP has no break and falls through to CANCEL, so both a release and a cancel run
                // the fade back to 1.0. MOVE is not handled, so the view stays dimmed while the
                // finger moves.
                case MotionEvent.ACTION_CANCEL:
                    handleUp(v);
                    break;
            }
            // Returning true consumes every event, so the view's own touch handling never runs,
            // including its click and long-press detection. That is why performClick is called by
            // hand above.
            return true;// 后续事件不传递；已自己处理；
        }
    };

    /**
     * 扩大控件的点击区域
     *
     * @param view
     * @param top    上方增加的值
     * @param bottom 下方增加的值
     * @param left   左边增加的值
     * @param right  右边增加的值
     */
    public static void expandViewTouchDelegate(final View view,
                                               final int top, final int bottom, final int left, final int right) {
        ((View) view.getParent()).post(new Runnable() {
            // Posted to the parent's queue so the hit rectangle is read after the pending layout,
            // when the view has its final bounds.
            @Override
            public void run() {
                Rect bounds = new Rect();
                // The view is enabled before the delegate is made.
                view.setEnabled(true);
                // The hit rect is in the parent's coordinates. Example: (10, 10, 50, 50) with 20
                // on every side becomes (-10, -10, 70, 70).
                view.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                // A parent holds only one touch delegate, so expanding a second child of the same
                // parent replaces the first child's delegate.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * 复原增加的区域,需要在expandViewTouchDelegate方法后调用
     *
     * @param view
     */
    public static void restoreViewTouchDelegate(final View view) {
        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                // A delegate with an empty rectangle matches no touches, so it replaces the
                // expanded one and undoes it.
                Rect bounds = new Rect();
                bounds.setEmpty();
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    public static Activity getActivityFromContext(Context context) {
        // Walks down the chain of base contexts until it finds an Activity. It returns null when
        // the chain ends in a context that is not a ContextWrapper, or in a wrapper that is not an
        // Activity and whose base context is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 判断activity是否有效
     *
     * @param activity activity
     * @return
     */
    public static boolean isActivityValid(Activity activity) {
        // Null, finishing and destroyed activities all count as invalid; only a live,
        // non-finishing activity passes.
        if (activity != null) {
            if (activity.isFinishing()) {
                return false;
            }
            if (activity.isDestroyed()) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * bg selector generator
     */

    public static ColorStateList generateStateListColors(int active, int disabled,
                                                         int normal) {
        // The active color is used for the focused, pressed, selected and activated states; only
        // the disabled state and the two fallback entries differ.
        return generateStateListColors(active, disabled, active, active, normal);
    }

    public static ColorStateList generateStateListColorsByColor(int color) {
        // Only the alpha is cut to 30 percent. For example, opaque red 0xFFFF0000 gives alpha
        // (int) 76.5 = 76, which is 0x4CFF0000; this is used for both the active and the disabled
        // states.
        int halfColor = Color.argb((int) (Color.alpha(color) * 0.3f), Color.red(color), Color.green(color), Color.blue(color));
        return generateStateListColors(halfColor, halfColor, color);
    }

    public static ColorStateList generateStateListColorsByColorResId(Context context, int colorResId) {
        // An id that VResUtils rejects yields null instead of a list.
        if (!VResUtils.isAvailableResId(colorResId)) {
            return null;
        }
        int color = VResUtils.getColor(context, colorResId);
        return generateStateListColorsByColor(color);
    }

    public static StateListDrawable gererateStateListDrawable(int pressedColor, int disabledColor, int normalColor) {
        return gererateStateListDrawable(new ColorDrawable(pressedColor), new ColorDrawable(disabledColor), new ColorDrawable(normalColor));
    }

    /**
     * Colors are matched by position to COLOR_STATES: index 0 disabled, 1 pressed, 2 and 3
     * selected and activated, 4 focused, and indexes 5 and 6 the normal color.
     */
    public static ColorStateList generateStateListColors(int focusedColor,
                                                         int disabledColor, int pressedColor, int selectedColor,
                                                         int normalColor) {
        // ColorStateList uses the first entry that matches, so the order decides priority. A
        // disabled, pressed view shows the disabled color.
        int[][] stateSet = COLOR_STATES;
        int[] colors = new int[stateSet.length];
        for (int i = 0; i < COLOR_STATES.length; i++) {
            if (i == 0) {
                colors[i] = disabledColor;
            } else if (i == 1) {
                colors[i] = pressedColor;
            } else if (i == 2 || i == 3) {
                colors[i] = selectedColor;
            } else if (i == 4) {
                colors[i] = focusedColor;
            } else {
                colors[i] = normalColor;
            }
        }
        return new ColorStateList(COLOR_STATES, colors);
    }

    /**
     * State specs ordered from highest to lowest priority. The empty last spec matches every state
     * and so acts as the default; a leading minus sign means the state must be absent.
     */
    private static final int[][] COLOR_STATES = {
            new int[]{-android.R.attr.state_enabled},                      //state disabled
            new int[]{android.R.attr.state_pressed},                           // state_pressed
            new int[]{android.R.attr.state_selected},                  // state_selected
            new int[]{android.R.attr.state_activated},                  // state_activated
            new int[]{android.R.attr.state_focused},// state_focused
            new int[]{-android.R.attr.state_window_focused},    // window not focused
            new int[]{}    //other states
    };

    /**
     * 根据给定的color,生成颜色叠加的结果作为新的变量返回
     *
     * @param color
     * @param alpha
     * @return
     */
    public static int colorPlusAlpha(int color, float alpha) {
        // Scales the existing alpha. Example: alpha 0x80 (128) with 0.5 gives 64.
        return Color.argb((int) (alpha * Color.alpha(color)), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * 根据给定的color,生成颜色叠加的结果作为新的变量返回
     *
     * @param color
     * @param alpha
     * @return
     */
    public static int colorReplaceAlpha(int color, float alpha) {
        // Ignores the color's own alpha and sets alpha to the factor times 255. Example: 0.5 gives
        // (int) 127.5 = 127, whatever the input alpha was.
        return Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static Drawable tintDrawableColor(Drawable drawable,
                                             ColorStateList colors, PorterDuff.Mode mode) {
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        Drawable wrapDrawable = drawable.mutate();
        wrapDrawable.setTintList(colors);
        wrapDrawable.setTintMode(mode);
        return wrapDrawable;
    }

    public static void tintTextViewColor(View view,
                                         ColorStateList tint) {
        // A null tint or a view that is not a TextView leaves the view unchanged.
        if (tint == null) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(tint);
        }
    }

    public static StateListDrawable gererateStateListDrawable(Drawable pressedDraw, Drawable disabledDraw,
                                                              Drawable otherStateDraw) {
        StateListDrawable stateDraw = new StateListDrawable();
        // With seven specs, index 0 gets the disabled drawable, indexes 1 to 4 (pressed, selected,
        // activated and focused) get the pressed drawable, and indexes 5 and 6 get the other-state
        // drawable.
        for (int i = 0; i < COLOR_STATES.length; i++) {
            Drawable currentDraw = null;
            if (i == 0) {
                currentDraw = disabledDraw;
            } else if (i < (COLOR_STATES.length - 2)) {
                currentDraw = pressedDraw;
            } else {
                currentDraw = otherStateDraw;
            }
            stateDraw.addState(COLOR_STATES[i], currentDraw);
        }
        return stateDraw;
    }

    public static boolean isTouchInTarget(View target, MotionEvent event) {
        if (event == null) {
            return false;
        }
        // MotionEvent x and y are relative to the view, which matches the rectangle at (0, 0) used
        // below.
        return isTouchInTarget(target, new float[]{event.getX(), event.getY()});
    }

    public static boolean isTouchInTarget(View target, float[] touchPoint) {
        if (touchPoint == null || touchPoint.length < 2) {
            return false;
        }
        // Rect.contains excludes the right and bottom edges. With a width of 100, x = 99.6 rounds
        // to 100 and counts as outside.
        return new Rect(0, 0, target.getWidth(), target.getHeight()).contains(Math.round(touchPoint[0]), Math.round(touchPoint[1]));
    }

    /**
     * 设置TextView的行高
     * @param target TextView
     * @param lineHeight 行高
     */
    public static void setTextViewLineHeight(TextView target,int lineHeight) {
        target.setLineHeight(lineHeight);
    }

    public static void setViewRadius(View view, float radius) {
        if (view == null) {
            return;
        }
        // Negative radii are clamped to 0.
        float actRadius = Math.max(radius, 0);
        Drawable drawable = view.getBackground();
        // A GradientDrawable background also gets the radius, so the drawn shape matches the
        // clipped outline.
        if (drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            gradientDrawable.setCornerRadius(actRadius);
        }
        // A radius of 0 only turns clipping off; any outline provider already on the view stays in
        // place.
        if (actRadius <= 0) {
            view.setClipToOutline(false);
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The rounded rectangle is rebuilt from the view's current size each time the
                // outline is queried, so it follows later resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), actRadius);
                outline.setAlpha(0.99f);
            }
        });
        view.setClipToOutline(true);
    }

    public static boolean isVisibility(View target){
       if(target==null){
           return false;
       }
       return (target.getVisibility()==View.VISIBLE);
    }

    /**
     * Length in milliseconds of each badge fade; it shares its easing values with the press fade.
     */
    private static final long DURATION_MARK_ANIM = 200;
    private static final Interpolator INTERPOLATOR_MARK_ANIM = VPathInterpolatorCompat.create(0.33f, 0.10f, 0.67f, 1);

    /**
     * Fades the drawable's alpha toward fully opaque. A detach fade still running is cancelled,
     * and this fade starts from the alpha it had reached.
     */
    public static void attachBadgeAnimation(final View view,final Drawable drawable,final AnimatorListenerAdapter animatorListenerAdapter) {
        if(drawable== null || view==null ){
            return;
        }
        Object o = getTag(view, R.id.torviria_vcore_badge_drawable_detach_animator_rom14);
        Object oo = getTag(view, R.id.torviria_vcore_badge_drawable_attach_animator_rom14);
        ValueAnimator detachAnimator = null;
        ValueAnimator attachAnimator = null;
        if (o instanceof ValueAnimator) {
            detachAnimator = (ValueAnimator) o;
        }
        if (oo instanceof ValueAnimator) {
            attachAnimator = (ValueAnimator) oo;
        }
        if (attachAnimator == null) {
            attachAnimator = new ValueAnimator();
            attachAnimator.setDuration(DURATION_MARK_ANIM);
            attachAnimator.setInterpolator(INTERPOLATOR_MARK_ANIM);
            // Cached on the view so that detachBadgeAnimation can find and cancel this animator.
            setTag(view, R.id.torviria_vcore_badge_drawable_attach_animator_rom14, attachAnimator);
        }
        attachAnimator.removeAllUpdateListeners();
        attachAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float a = ((Float) animation.getAnimatedValue("alpha")).floatValue();
                // Maps 0 to 1 onto 0 to 255 with rounding. Example: 0.5 becomes (int) 128.0 = 128,
                // and the cap keeps the result at or below 255.
                int v = Math.min((int) (a * 255 + 0.5), 255);
                drawable.setAlpha(v);
            }
        });
        // Earlier callbacks are removed, so only the latest caller's adapter hears start and end.
        attachAnimator.removeAllListeners();
        attachAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animatorListenerAdapter != null) {
                    animatorListenerAdapter.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (animatorListenerAdapter != null) {
                    animatorListenerAdapter.onAnimationEnd(animation);
                }
            }
        });
        float a = 0;
        // Cancelling a running animator also calls its end callbacks, so the detach caller's
        // adapter receives onAnimationEnd here. Example: a detach stopped at 0.4 makes this fade
        // run from 0.4 to 1.
        if (detachAnimator != null && detachAnimator.isRunning()) {
            a = (float) detachAnimator.getAnimatedValue("alpha");
            detachAnimator.cancel();
        }
        PropertyValuesHolder otherAlphaValuesHolder = PropertyValuesHolder
                .ofFloat("alpha", a, 1);
        attachAnimator.setValues(otherAlphaValuesHolder);
        attachAnimator.start();
    }

    /**
     * Mirror of attachBadgeAnimation: fades the drawable toward fully transparent, taking over
     * from a running attach fade.
     */
    public static void detachBadgeAnimation(final View view,final Drawable drawable,final AnimatorListenerAdapter animatorListenerAdapter){
        if(drawable== null || view==null ){
            return;
        }
        Object o = getTag(view, R.id.torviria_vcore_badge_drawable_detach_animator_rom14);
        Object oo = getTag(view, R.id.torviria_vcore_badge_drawable_attach_animator_rom14);
        ValueAnimator detachAnimator = null;
        ValueAnimator attachAnimator = null;
        if (o instanceof ValueAnimator) {
            detachAnimator = (ValueAnimator) o;
        }
        if (oo instanceof ValueAnimator) {
            attachAnimator = (ValueAnimator) oo;
        }
        if (detachAnimator == null) {
            detachAnimator = new ValueAnimator();
            detachAnimator.setDuration(DURATION_MARK_ANIM);
            detachAnimator.setInterpolator(INTERPOLATOR_MARK_ANIM);
            setTag(view, R.id.torviria_vcore_badge_drawable_detach_animator_rom14, detachAnimator);
        }
        detachAnimator.removeAllUpdateListeners();
        detachAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float a = ((Float) animation.getAnimatedValue("alpha")).floatValue();
                // Same rounding as the attach fade; the floor keeps the value at or above 0.
                int v = Math.max((int) (a * 255 + 0.5), 0);
                drawable.setAlpha(v);
            }
        });
        detachAnimator.removeAllListeners();
        detachAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animatorListenerAdapter != null) {
                    animatorListenerAdapter.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (animatorListenerAdapter != null) {
                    animatorListenerAdapter.onAnimationEnd(animation);
                }
            }
        });
        // The default start of 1 assumes the badge is fully shown. Example: an attach fade
        // cancelled at 0.6 makes this fade run from 0.6 to 0.
        float a = 1;
        if (attachAnimator != null && attachAnimator.isRunning()) {
            a = (float) attachAnimator.getAnimatedValue("alpha");
            attachAnimator.cancel();
        }

        PropertyValuesHolder otherAlphaValuesHolder = PropertyValuesHolder
                .ofFloat("alpha", a, 0);
        detachAnimator.setValues(otherAlphaValuesHolder);
        detachAnimator.start();
    }

}
