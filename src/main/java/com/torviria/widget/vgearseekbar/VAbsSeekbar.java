/*
 * Abstract seek bar that snaps its progress to a fixed number of evenly spaced ticks and draws
 * tick marks and a thumb over the inherited progress drawable. Touch, key and accessibility input
 * all go through setTickProgress. It rounds the value to the nearest tick in setProgressInternal,
 * places the thumb with layoutThumbBounds, and calls the listener only when the tick index
 * changes. Tick progress values are cached in tickPositions and rebuilt when tickPositionsDirty is
 * set, for example after a measure pass. Most of the tick math divides by tickCount - 1, so it
 * depends on setTickCount having set a count of at least two. Pressing the thumb grows it with an
 * animation and releasing shrinks it back, a tap elsewhere slides the thumb to the new tick, and
 * each tick is exposed to accessibility services as a virtual view.
 */
package com.torviria.widget.vgearseekbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import seekbar.SeekBarDrawables;

public abstract class VAbsSeekbar extends VBaseSeekbar {
    /**
     * Set true as soon as a press on the thumb starts the grow animation and false when the
     * release animation starts; while true, a vertical finger move no longer rejects the drag in
     * onTouchEvent.
     */
    public boolean animating;
    /** Whether a tap slides the thumb and key steps animate the progress; on by default. */
    public boolean animationEnabled = true;
    /**
     * This flag and useUserThumb are set as a pair by setThumbColor and setThumb, so only the
     * latest choice is active; resetThumbColor reads them to restore the caller's thumb after a
     * theme change.
     */
    public boolean useCustomThumbColor;
    public int customThumbColor;
    public boolean useUserThumb;
    public Drawable userThumb;
    /**
     * Both ROM flags are derived once from romVersion in the constructor; they pick the tick
     * hit-testing rounding and the accessibility bounds, and with neither set only tick 0 is
     * exposed.
     */
    public boolean isRom135OrLater;
    public boolean isRom13;
    /**
     * Fraction of the track between the thumb and the finger at touch down, added to every
     * in-track touch scale so that grabbing the thumb off-centre does not make it jump.
     */
    public float touchProgressOffset;
    public float progressOffset;
    public boolean systemColorEnabled;
    public Vibrator vibrator;
    public boolean hapticEnabled;
    /**
     * Base sizes hold the thumb's intrinsic size and thumbWidth/thumbHeight its animated size;
     * layoutThumbBounds grows the bounds by half the difference on each side.
     */
    public int thumbBaseWidth;
    public int thumbWidth;
    public int thumbBaseHeight;
    public int thumbHeight;
    public float romVersion;
    public Context context;
    public int shrinkDuration;
    public int tickCount;
    /**
     * When false, dispatchTouchEvent blocks parent interception from DOWN until UP;
     * setAllowDispatchTouchEvent turns that off.
     */
    public boolean dispatchTouchAllowed;
    public float touchDownX;
    public float touchDownY;
    /**
     * Platform touch slop in pixels, used to tell a tap from a horizontal drag and to reject
     * mostly vertical gestures.
     */
    public int touchSlop;
    public Drawable thumb;
    public Drawable tickMark;
    public ValueAnimator shrinkAnimator;
    public ValueAnimator expandAnimator;
    public ValueAnimator thumbMoveAnimator;
    public Interpolator thumbMoveInterpolator;
    /**
     * Reused rect holding the thumb's unenlarged bounds, relative to the padded, offset drawing
     * origin used by drawThumb.
     */
    public Rect thumbBounds;
    /**
     * True while the current gesture started on the thumb; it gates the grow and shrink
     * animations.
     */
    public boolean thumbPressed;
    /**
     * True while the gesture is still treated as a tap, which lets layoutThumbBounds animate the
     * thumb slide instead of jumping.
     */
    public boolean tapCandidate;
    public boolean touchDown;
    public boolean tracking;
    /**
     * Extra horizontal hit area, in pixels, added on both sides of the thumb when deciding whether
     * a touch down grabbed it.
     */
    public int thumbTouchPadding;
    public OnSeekBarChangeListener seekBarListener;
    /**
     * Number of ticks moved by one arrow, plus, minus or equals key press.
     */
    public int keyStep;
    /**
     * Alpha factor applied to the progress drawable while disabled; a value of 1 or more leaves
     * its alpha untouched.
     */
    public float disabledAlpha;
    /**
     * Set when a gesture is handed back to the parent as a vertical scroll; the rest of that
     * gesture returns false until UP or CANCEL clears it.
     */
    public boolean dragRejected;
    /**
     * Exclusion rects supplied by callers; updateExclusionRects sends them to the platform
     * together with the thumb's own rect, which is kept in the two reused fields below.
     */
    public List<Rect> userExclusionRects;
    public final List<Rect> exclusionRects;
    public final Rect thumbExclusionRect;
    /**
     * Left edge of the thumb after its last completed placement; the slide animation interpolates
     * from here, and a change against it is what triggers a slide.
     */
    public int thumbLeft;
    public int thumbOffset;
    public int thumbExclusionMaxSize;
    /**
     * False until the constructor has set the thumb, so RTL mirroring in layoutThumbBounds and
     * updateProgressFromTouch is skipped during construction.
     */
    public boolean ready;
    /**
     * Index of the selected tick, kept in 0..tickCount - 1 by setProgressInternal and
     * setCurrentTick.
     */
    public int currentTick;
    /**
     * Progress value of each tick, built by computeTickPositions; the thumb's progress is always
     * set to one of these entries.
     */
    public int[] tickPositions;
    /**
     * Marks the cached tick values as stale (after measuring or a new tick count); progressDirty
     * marks progress as not yet snapped to currentTick. Both are handled by updateTickIfNeeded
     * during drawing.
     */
    public boolean tickPositionsDirty;
    public boolean progressDirty;
    public Drawable userProgressDrawable;
    public boolean userProgressDrawableSet;
    /**
     * True after the accessibility focus event and false after any other event from the helper; it
     * picks which role description the host node gets.
     */
    public boolean slideDescriptionMode;
    /**
     * Optional label per tick; when empty, accessibility text falls back to the tick's progress
     * value.
     */
    public List<String> tickDescriptions;
    public TickAccessibilityHelper accessibilityHelper;
    /**
     * Read once in the constructor; while a global theme thumb exists it replaces any colour and
     * disables the size animations.
     */
    public boolean globalThemeApplied;
    public StateListDrawable globalThumb;

    public VAbsSeekbar(Context context, AttributeSet attrs) {
        // Passes the level style as the third argument, so it serves as defStyleAttr in the
        // four-argument constructor.
        this(context, attrs, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
    }

    public VAbsSeekbar(Context context, AttributeSet attrs, int styleResId) {
        // Passes styleResId as defStyleAttr and always uses the level style as the default style
        // resource.
        this(context, attrs, styleResId ,R.style.Widget_TorviRia_SeekBar_Level_os2_5);
    }

    public VAbsSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        dispatchTouchAllowed = false;
        thumbBounds = new Rect();
        thumbPressed = false;
        tapCandidate = false;
        thumbTouchPadding = 80;
        keyStep = 1;
        disabledAlpha = 0.5f;
        dragRejected = false;
        touchProgressOffset = 0f;
        userExclusionRects = Collections.emptyList();
        exclusionRects = new ArrayList<>();
        thumbExclusionRect = new Rect();
        ready = false;
        tickCount = 0;
        currentTick = 0;
        tickPositionsDirty = false;
        progressDirty = false;
        hapticEnabled = true;
        useCustomThumbColor = false;
        useUserThumb = false;
        userProgressDrawableSet = false;
        animating = false;
        systemColorEnabled = false;
        slideDescriptionMode = false;
        tickDescriptions = new ArrayList<>();
        // The global theme check is not repeated later, so a theme change after construction is
        // only reflected through the colour callbacks.
        globalThemeApplied = VGlobalThemeUtils.isApplyGlobalTheme(context);
        VReflectionUtils.setNightMode(this, 0);
        this.context = context;
        // 设置滑块
        if (globalThemeApplied) {
            int idThumbNormal = VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_seek_thumb_normal_light", "drawable", "vivo");
            VGlobalThemeUtils.getGlobalIdentifier(this.context, "vigour_seek_thumb_pressed_light", "drawable", "vivo");
            int idThumSelected = VGlobalThemeUtils.getGlobalIdentifier(this.context, "vigour_seek_thumb_selected_light", "drawable", "vivo");
            // The state list is built from the normal drawable twice and the selected drawable
            // once; a null result falls through to the default thumb below.
            globalThumb = SeekBarDrawables.createStateDrawable(
                VResUtils.getDrawable(this.context, idThumbNormal),
                VResUtils.getDrawable(this.context, idThumbNormal),
                VResUtils.getDrawable(this.context, idThumSelected)
            );
            if (globalThumb != null) {
                setThumbInternal(globalThumb);
            }
        }
        // Fallback thumb: the vector thumb with the theme's stroke colour, used when no global
        // theme applies or its drawable could not be built.
        if (!globalThemeApplied || globalThumb == null) {
            setThumbInternal(SeekBarDrawables.setVectorStrokeColor(
                this.context,
                R.drawable.torviria_seekbar_level_thumb_rom13_5,
                "GEARSEEKBAR_THUMB_ROM13_5",
                VResUtils.getColor(this.context, R.color.torviria_seekbar_strokecolor_seekbar_thumb_rom13_5)
            ));
        }
        // From here on layoutThumbBounds and updateProgressFromTouch mirror positions for RTL
        // layouts.
        ready = true;

        // Default tick mark: a gradient drawable sized seekbar_gear_width in both directions,
        // filled with the theme's tick colour.
        setTickMark(SeekBarDrawables.createGradientDrawable(
            getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
            getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
            getResources().getColor(R.color.torviria_seekbar_color_seekbar_tick_mark_rom13_5),
            false,
            0
        ));

        // 设置进度条
        setProgressDrawableInternal(
            getResources().getDrawable(R.drawable.torviria_seekbar_level_horizontal_light_rom13_5)
        );

        setThumbOffset(context.getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_offset));

        // Touch slop is scaled for the display density, so the tap and drag thresholds stay the
        // same physical distance across devices.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        thumbExclusionMaxSize = getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_exclusion_max_size);

        // 获取震动服务
        vibrator = getContext().getSystemService(Vibrator.class);
        // Example: a merged version of 13.2 sets only isRom13, 14.0 sets only isRom135OrLater, and
        // 12.0 sets neither.
        romVersion = VRomVersionUtils.getMergedRomVersion(this.context);
        isRom135OrLater = romVersion >= 13.5f;
        isRom13 = romVersion >= 13.0f && romVersion < 13.5f;
    }

    /**
     * Goes straight to the base class so theme-driven drawable changes do not mark the drawable as
     * caller-supplied, unlike the public setProgressDrawable override.
     */
    private void setProgressDrawableInternal(Drawable drawable) {
        super.setProgressDrawable(drawable);
    }

    /**
     * Does nothing when the value is unchanged; otherwise the colours are re-resolved at once.
     */
    public void setSystemColorEnabled(boolean enable) {
        if (systemColorEnabled == enable) {
            return;
        }
        systemColorEnabled = enable;
        updateSystemColors();
    }

    /**
     * VThemeIconUtils chooses which of the four callbacks runs for the current mode; the
     * default-colour path restores the caller's thumb choice. Also called again on every
     * configuration change.
     */
    public final void updateSystemColors() {
        VThemeIconUtils.setSystemColorOS4(getContext(), systemColorEnabled, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorByDayModeRom14(int[] colors) {
                setSeekbarSystemColorByDayModeRom14(colors);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] colors) {
                setSeekbarSystemColorNightModeRom14(colors);
            }

            @Override
            public void setSystemColorRom13AndLess(float systemColorAlpha) {
                setSeekbarSystemColorRom13AndLess(systemColorAlpha);
            }

            @Override
            public void setViewDefaultColor() {
                resetThumbColor();
            }
        });
    }

    /**
     * Day mode reads entries 2, 11 and 9 of the colour array for the thumb stroke, progress fill
     * and tick mark; the array must have at least 12 entries.
     */
    private void setSeekbarSystemColorByDayModeRom14(int[] colors) {
        applyThumbColor(colors[2]);
        setProgressDrawableInternal(SeekBarDrawables.setVectorFillColor(
            this.context,
            R.drawable.torviria_seekbar_level_horizontal_light_rom13_5,
            "GEARSEEKBAR_PROGRESS_ROM13_5",
            colors[11]
        ));
        setTickMark(tickMark = SeekBarDrawables.createGradientDrawable(
            getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
            getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
            colors[9],
            false,
            0
        ));
    }

    /**
     * Night mode reads entries 1, 7 and 9 for the thumb stroke, progress fill and tick mark, so
     * the array needs at least 10 entries.
     */
    private void setSeekbarSystemColorNightModeRom14(int[] colors) {
        applyThumbColor(colors[1]);
        setProgressDrawableInternal(SeekBarDrawables.setVectorFillColor(
            this.context,
            R.drawable.torviria_seekbar_level_horizontal_light_rom13_5,
            "GEARSEEKBAR_PROGRESS_ROM13_5",
            colors[7]
        ));
        setTickMark(tickMark = SeekBarDrawables.createGradientDrawable(
            getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
            getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
            colors[9],
            false,
            0
        ));
    }

    /**
     * A primary colour equal to white is taken to mean no system colour is set, and the current
     * thumb is kept.
     */
    private void setSeekbarSystemColorRom13AndLess(float systemColorAlpha) {
        int color = VThemeIconUtils.getSystemPrimaryColor();
        if (color == Color.WHITE) {
            return;
        }
        applyThumbColor(color);
    }

    public final void disallowParentIntercept() {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
    }

    /**
     * A global theme thumb takes priority over any colour passed in; otherwise a fresh vector
     * thumb is built with the colour as its stroke.
     */
    public final void applyThumbColor(@ColorInt int color) {
        if (globalThemeApplied && globalThumb != null) {
            thumb = globalThumb;
            setThumbInternal(thumb);
            return;
        }
        thumb = SeekBarDrawables.setVectorStrokeColor(
            this.context,
            R.drawable.torviria_seekbar_level_thumb_rom13_5,
            "GEARSEEKBAR_THUMB_ROM13_5",
            color
        );
        setThumbInternal(thumb);
    }

    /**
     * The thumb's bounds are relative to the left padding minus thumbOffset, which lets the thumb
     * overhang the track ends by thumbOffset; the hotspot and exclusion-rect code apply the same
     * shift.
     */
    public void drawThumb(Canvas canvas) {
        if (thumb != null) {
            int saveCount = canvas.save();
            int translateX = getPaddingLeft() - thumbOffset;
            int translateY = getPaddingTop();
            canvas.translate(translateX, translateY);
            thumb.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    public void drawSeekbarTicks(Canvas canvas) {
        drawTickMarks(canvas);
    }

    /**
     * updateTickIfNeeded runs first and may re-snap progress before anything is drawn; marks are
     * drawn only when there are more than two ticks.
     */
    public final void drawTickMarks(Canvas canvas) {
        if (tickMark == null) return;
        updateTickIfNeeded();
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        if (tickCount <= 2) return;
        Drawable tickMark = this.tickMark;
        int intrinsicWidth = tickMark.getIntrinsicWidth();
        int intrinsicHeight = tickMark.getIntrinsicHeight();
        // A negative intrinsic size means the drawable has none, and a 2x2 box is used instead.
        int halfW = intrinsicWidth >= 0 ? intrinsicWidth / 2 : 1;
        int halfH = intrinsicHeight >= 0 ? intrinsicHeight / 2 : 1;
        tickMark.setBounds(-halfW, -halfH, halfW, halfH);
        // Example: width 400, 20 px padding on each side, 10 px mark and 5 ticks give (400 - 40 -
        // 10) / 4 = 87.5, so the first centre sits at 25 and the last at 375, each half a mark
        // inside the padding.
        float spacing = (float) (getWidth() - getPaddingLeft() - getPaddingRight() - intrinsicWidth) / (tickCount - 1);
        int saveCount = canvas.save();
        canvas.translate(getPaddingLeft() + halfW, getHeight() / 2.0f);
        // Both branches draw; the last mark simply skips the translate that would move past the
        // end.
        for (int i = 0; i < tickCount; i++) {
            if (i == tickCount - 1) {
                tickMark.draw(canvas);
            } else {
                tickMark.draw(canvas);
                canvas.translate(spacing, 0);
            }
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Hook drawn after the progress drawable and before the thumb, so subclasses can add layers
     * that the thumb covers.
     */
    public void drawSeekbarLayers(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        drawSeekbarTicks(canvas);
    }

    /**
     * Accessibility bounds for ROM 13.5 and later. The spacing is truncated before being
     * multiplied by the index: a 360 px track with 5 ticks gives 90 * index, so tick 2 spans from
     * 180 to 180 + 1.5 thumb widths and vertically from -thumbHeight to 1.5 * thumbHeight.
     */
    public final Rect getTickBounds(int index, Rect bounds) {
        Drawable tickMark = this.tickMark;
        int tickWidth = tickMark.getIntrinsicWidth();
        int tickHeight = getHeight();
        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();
        int tickHeightHalf = thumbHeight;
        int totalWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int tickSpacing = (int) ((float) totalWidth / (tickCount - 1)) * index;
        bounds.set(tickSpacing, -tickHeightHalf, tickSpacing + thumbWidth + thumbWidth / 2, tickHeightHalf + thumbHeight / 2);
        return bounds;
    }

    /**
     * Accessibility bounds for ROM 13. Example: a 360 px track with 5 ticks gives spacing 360 / 5
     * - 1 = 71, so tick 1 starts at 71 + 35 + tickWidth, is three thumb widths wide and two thumb
     * heights above and below 0.
     */
    public final Rect getSlideTickBounds(int index, Rect rect) {
        int spacing = (int) ((float) (getWidth() - getPaddingLeft() - getPaddingRight()) / tickCount -1);
        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();
        int tickWidth = tickMark.getIntrinsicWidth();
        int left = spacing * index + spacing / 2 + tickWidth * index;
        int right = left + thumbWidth * 3;
        rect.set(left, -(thumbHeight * 2), right, (thumbHeight * 2));
        return rect;
    }

    /**
     * Each tick is a virtual view whose id equals its tick index, so ids index tickPositions and
     * tickDescriptions directly.
     */
    public class TickAccessibilityHelper extends ExploreByTouchHelper {
        public final Rect virtualBounds = new Rect();

        public TickAccessibilityHelper(View view) {
            super(view);
        }

        @Override
        public int getVirtualViewAt(float x, float y) {
            // Always returns a tick index, never INVALID_ID, so a hover anywhere over the view
            // lands on some tick.
            return calculateTickIndex(x, y);
        }

        @Override
        public void getVisibleVirtualViews(List<Integer> virtualViewIds) {
            // Below ROM 13 the loop still runs once, exposing only tick 0.
            int maxVisibleTickIndex = 0;
            if (isRom135OrLater) {
                maxVisibleTickIndex = tickCount - 1;
            } else if (isRom13) {
                maxVisibleTickIndex = tickCount - 1;
            }
            for (int i = 0; i <= maxVisibleTickIndex; i++) {
                virtualViewIds.add(i);
            }
        }

        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(host, event);
            // Only the accessibility-focus event turns the slide description on; every other event
            // type switches it off again.
            if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                slideDescriptionMode = true;
            } else {
                slideDescriptionMode = false;
            }
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
            // A disabled bar keeps only the base node info, with no role or state description.
            super.onInitializeAccessibilityNodeInfo(host, info);
            if (!isEnabled()) {
                return;
            }
            if (slideDescriptionMode) {
                String description = context.getResources().getString(R.string.torviria_seekbar_string_slide_description_rom13_5);
                info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", description);
            } else {
                String description = context.getResources().getString(R.string.torviria_seekbar_string_slide_thumb_rom13_5);
                info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", description);
            }

            String content = "";
            // Uses the tick label when labels exist; otherwise the percent string is filled with
            // the tick's progress value.
            if (tickDescriptions.size() > 0) {
                 content = tickDescriptions.get(currentTick);
            } else {
                content = String.format(context.getResources().getString(R.string.torviria_seekbar_string_percent_rom13_5), tickPositions[currentTick] + "");
            }
            // Any failure while setting the descriptions is only logged, so the rest of the node
            // info is still delivered.
            try {
                info.setStateDescription(context.getResources().getString(R.string.torviria_seekbar_string_selected_rom13_5) + content);
                info.setRoleDescription(context.getText(slideDescriptionMode ? R.string.torviria_seekbar_string_slide_description_rom13_5 : R.string.torviria_seekbar_string_slide_thumb_rom13_5));
            } catch (Throwable e) {
                VLogUtils.e("AbsSeekBar", "onInitializeAccessibilityNodeInfo, error");
            }
        }

        @Override
        public boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
            // Only a click is handled; the listener sees start and stop tracking around the
            // change, just as for a touch.
            if (action != AccessibilityNodeInfo.ACTION_CLICK) {
                return false;
            }
            if (seekBarListener != null) {
                seekBarListener.onStartTrackingTouch(VAbsSeekbar.this);
            }
            // The tick's progress is passed as not from the user but animated; setTickProgress
            // always returns true, so a click is always reported as handled.
            boolean handled = setTickProgress(tickPositions[virtualViewId], false, true);
            if (seekBarListener != null) {
                seekBarListener.onStopTrackingTouch(VAbsSeekbar.this);
            }
            if (tickDescriptions.size() > 0) {
                String announcement = String.format(context.getResources().getString(R.string.torviria_seekbar_string_switched_to_rom13_5), tickDescriptions.get(virtualViewId));
                announceForAccessibility(announcement);
            } else {
                String announcement = String.format(context.getResources().getString(R.string.torviria_seekbar_string_switched_to_percent_rom13_5), tickPositions[virtualViewId] + "");
                announceForAccessibility(announcement);
            }
            return handled;
        }

        @Override
        public void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
            // Without labels the event gets an empty text entry; the checked state marks the
            // selected tick.
            if (tickDescriptions.size() > 0) {
                String description = tickDescriptions.get(virtualViewId);
                event.getText().add(description);
            } else {
                event.getText().add("");
            }
            event.setChecked(virtualViewId == currentTick);
        }

        @Override
        public void onPopulateNodeForVirtualView(int virtualViewId, @NonNull AccessibilityNodeInfoCompat node) {
            String description = "";
            if (tickDescriptions.size() > 0) {
                description = tickDescriptions.get(virtualViewId);
                node.setText(description);
            } else {
                description = String.format(context.getResources().getString(R.string.torviria_seekbar_string_percent_rom13_5), tickPositions[virtualViewId] + "");
                node.setText(description);
            }
            Rect boundsInParent = null;
            // Below ROM 13 no bounds are set, and the node keeps whatever ExploreByTouchHelper
            // provides.
            if (isRom135OrLater) {
                boundsInParent = getTickBounds(virtualViewId, virtualBounds);
            } else if (isRom13) {
                boundsInParent = getSlideTickBounds(virtualViewId, virtualBounds);
            }
            if (boundsInParent != null) {
                node.setBoundsInParent(boundsInParent);
            }
            // Unselected ticks are offered as checkable and clickable; the selected tick loses the
            // click action and its text gets the selected prefix.
            if (currentTick != virtualViewId) {
                node.addAction(AccessibilityNodeInfo.ACTION_CLICK);
                node.setCheckable(true);
                node.setChecked(false);
            } else {
                node.setClickable(false);
                node.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                node.setText(context.getResources().getString(R.string.torviria_seekbar_string_selected_rom13_5) + description);
            }
        }
    }

    /**
     * x is the view-local hover position. Example with a 360 px track and 5 ticks (spacing 90): x
     * = 150 gives tick 2 on ROM 13.5 and later, because it rounds (1.67 + 0.5), but tick 1 on ROM
     * 13, which truncates 1.67. Results are capped at the last tick, and other versions always
     * return 0.
     */
    public final int calculateTickIndex(float x, float y) {
        int index = 0;
        if (isRom135OrLater) {
            float spacing = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / (tickCount - 1);
            index = (int) (x / spacing + 0.5f);
            index = Math.min(tickCount - 1, index);
        } else if (isRom13) {
            float spacing = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / (tickCount - 1);
            index = (int) (x / spacing);
            index = Math.min(tickCount - 1, index);
        }
        return index;
    }

    /**
     * Vibrates only when haptics are enabled here, a vibrator exists, the system property reads
     * "1" and the system haptic setting is not 0 (a missing setting counts as on).
     */
    public final void performVivoVibration() {
        if (!hapticEnabled) {
            return;
        }
        String vivoSA = SeekBarDrawables.getSystemProperty("persist.vivo.support.lra", "0");
        boolean supportVivoSA = "1".equals(vivoSA);
        if (vibrator != null && supportVivoSA) {
            boolean hapticOpened = Settings.System.getInt(getContext().getContentResolver(), "haptic_feedback_enabled", 1) != 0;
            if (!hapticOpened) {
                return;
            }
            // getDeclaredMethod searches only the vibrator's runtime class, not its superclasses;
            // any reflection failure is printed and the tick change goes on without vibrating.
            final Class<? extends Vibrator> c = vibrator.getClass();
            try {
                // 获取 vibratorPro 方法
                final Method m = c.getDeclaredMethod("vibratorPro", int.class, long.class, int.class);
                if (m != null) {
                    // 调用 vibratorPro 方法，并传入参数
                    m.invoke(vibrator, 113, -1, -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Grows the rect in place about its centre to at least minSize on each axis, giving the odd
     * extra pixel to the top or left. Example: height 30 and minSize 45 give a difference of 15,
     * so top moves up 8 and bottom down 7. Larger rects are untouched.
     */
    public void ensureMinRectSize(Rect rect, int minSize) {
        int heightDiff = minSize - rect.height();
        if (heightDiff > 0) {
            rect.top -= (heightDiff + 1) / 2;
            rect.bottom += heightDiff / 2;
        }
        int widthDiff = minSize - rect.width();
        if (widthDiff > 0) {
            rect.left -= (widthDiff + 1) / 2;
            rect.right += widthDiff / 2;
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        // Forwards the touch hotspot so a ripple or state effect on the thumb starts under the
        // finger.
        if (thumb != null) {
            thumb.setHotspot(x, y);
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable progressDrawable = getProgressDrawable();
        // Example: with disabledAlpha 0.5 a disabled bar gets alpha (int) 127.5 = 127 and an
        // enabled one 255.
        if (progressDrawable != null && disabledAlpha < 1.0f) {
            progressDrawable.setAlpha(isEnabled() ? 0xFF : (int) (0xFF * disabledAlpha));
        }
        // The thumb and tick mark are not known to the base class, so their states are synced here
        // and redrawn only when the state actually changed.
        if (thumb != null && thumb.isStateful()) {
            int[] state = getDrawableState();
            if (thumb.setState(state)) {
                invalidateDrawable(thumb);
            }
        }
        Drawable tickMark = this.tickMark;
        if (tickMark != null && tickMark.isStateful()) {
            int[] state = getDrawableState();
            if (tickMark.setState(state)) {
                invalidateDrawable(tickMark);
            }
        }
    }

    /**
     * onStartTrackingTouch sets tracking before the first position is applied, so later MOVE
     * events go straight to updateProgressFromTouch; the parent is then kept from stealing the
     * drag.
     */
    public final void beginDrag(MotionEvent ev) {
        setPressed(true);
        if (thumb != null) {
            invalidate(thumb.getBounds());
        }
        onStartTrackingTouch();
        updateProgressFromTouch(ev);
        disallowParentIntercept();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        // Explore-by-touch hovers go to the tick helper first, so screen readers can focus single
        // ticks.
        if (accessibilityHelper != null && accessibilityHelper.dispatchHoverEvent(event)) {
            return true;
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only DOWN and UP are handled here; CANCEL leaves the parent's intercept flag as
        // onTouchEvent last set it.
        if (!dispatchTouchAllowed) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 禁止父view拦截当前seekbar的down事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Release animation: clears animating and runs only when the gesture pressed the thumb, there
     * is more than one tick and no global theme thumb. The running press animation is cancelled
     * first so the two do not fight over the size fields.
     */
    public final void startExpandAnimation() {
        animating = false;
        boolean isGlobalThumbAvailable = globalThemeApplied && globalThumb != null;
        if (tickCount <= 1 || !thumbPressed || isGlobalThumbAvailable) {
            return;
        }
        shrinkAnimator.cancel();
        thumbPressed = false;
        tapCandidate = false;
        expandAnimator = ValueAnimator.ofFloat(0, 1);
        PathInterpolator expandInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
        expandAnimator.setDuration(250);
        expandAnimator.setInterpolator(expandInterpolator);
        expandAnimator.start();
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();

                // 动画更新thumb宽高
                if (thumb != null) {
                    // The size moves toward the base by a fraction of the remaining gap, and the
                    // gap shrinks every frame. Example: 12 px over base at fraction 0.5 leaves 6,
                    // then fraction 0.8 leaves 6 - 4 = 2, and fraction 1 reaches the base.
                    int newThumbWidth = thumbWidth - (int) ((thumbWidth - thumbBaseWidth) * fraction);
                    thumbWidth = newThumbWidth;
                    int newThumbHeight = thumbHeight - (int) ((thumbHeight - thumbBaseHeight) * fraction);
                    thumbHeight = newThumbHeight;
                }

                layoutThumb(getWidth(), getHeight());
            }
        });
    }

    /**
     * Press animation: animating is set even when it returns early, which keeps a vertical move
     * from rejecting the drag. The grow time comes from a resource.
     */
    public final void startShrinkAnimation() {
        animating = true;
        boolean isGlobalThumbAvailable = globalThemeApplied && globalThumb != null;
        if (!thumbPressed || isGlobalThumbAvailable) {
            return;
        }

        shrinkDuration = context.getResources().getInteger(R.integer.vigour_seekbar_shrink_time);
        shrinkAnimator = ValueAnimator.ofFloat(0, 1);
        PathInterpolator shrinkInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
        shrinkAnimator.setInterpolator(shrinkInterpolator);
        shrinkAnimator.setDuration(shrinkDuration);

        // Growth of 4 dp; at density 3 this is 12 px, so at fraction 0.5 the thumb is 6 px wider
        // and taller than its intrinsic size.
        int addRadius = SeekBarDrawables.dpToPx(context, 4);
        shrinkAnimator.start();
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();

                // 动画更新thumb宽高
                if (thumb != null) {
                    // Base sizes are re-read every frame, so a thumb swapped mid-animation grows
                    // from its own intrinsic size.
                    thumbBaseWidth = thumb.getIntrinsicWidth();
                    thumbBaseHeight = thumb.getIntrinsicHeight();
                    thumbWidth = thumbBaseWidth + (int) (addRadius * fraction);
                    thumbHeight = thumbBaseHeight + (int) (addRadius * fraction);
                }

                layoutThumb(getWidth(), getHeight());
            }
        });
    }

    /**
     * Centres whichever is taller, thumb or progress, in the padded height and centres the other
     * inside it. Example: 60 px available, 4 px progress and 24 px thumb give thumbTop 18 and
     * progressTop 18 + 10 = 28.
     */
    public final void layoutThumb(int w, int h) {
        int availableHeight = h - getPaddingTop() - getPaddingBottom();

        Drawable currentDrawable = getCurrentDrawableCompat();
        Drawable thumb = this.thumb;

        int progressHeight = Math.min(getMaxHeightCompat(), availableHeight);
        int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();

        int progressTop;
        int thumbTop;
        if (thumbHeight > progressHeight) {
            thumbTop = (availableHeight - thumbHeight) / 2;
            progressTop = thumbTop + (thumbHeight - progressHeight) / 2;
        } else {
            progressTop = (availableHeight - progressHeight) / 2;
            thumbTop = progressTop + (progressHeight - thumbHeight) / 2;
        }

        if (currentDrawable != null) {
            // Progress bounds are relative to the padding, so their width is the view width minus
            // both paddings.
            final int progressRight = w - getPaddingEnd() - getPaddingStart();
            currentDrawable.setBounds(0, progressTop, progressRight, progressTop + progressHeight);
        }

        if (thumb != null) {
            layoutThumbBounds(w, thumb, getScale(), thumbTop);
        }
    }

    /**
     * Example: min 0, max 100 and progress 25 give 0.25; an empty or negative range gives 0.
     */
    private float getScale() {
        final int min = getMinCompat();
        final int max = getMax() - min;
        return max > 0 ? (getProgress() - min) / (float) max : 0;
    }

    public final void layoutThumbBounds(int w, Drawable drawable, float scale, int offsetY) {
        // Resets the thumb to its unenlarged bounds first, so the Integer.MIN_VALUE path below
        // reads the old top and bottom without the press growth.
        thumb.setBounds(thumbBounds.left, thumbBounds.top, thumbBounds.right, thumbBounds.bottom);

        int available = w - getPaddingStart() - getPaddingEnd();
        final int intrinsicWidth = thumb.getIntrinsicWidth();
        final int intrinsicHeight = thumb.getIntrinsicHeight();
        // Example: width 400, 20 px padding on each side, 30 px thumb and thumbOffset 15 leave 360
        // - 30 + 30 = 360 px of travel, so scale 0.25 puts the thumb at 90.
        available -= intrinsicWidth;
        available += thumbOffset * 2;
        int thumbPos = (int) (scale * available + 0.5f);

        int top, bottom;
        // Integer.MIN_VALUE is the sentinel passed by setTickProgress to keep the current vertical
        // placement.
        if (offsetY == Integer.MIN_VALUE) {
            Rect oldBoundsThumb = thumb.getBounds();
            top = oldBoundsThumb.top;
            bottom = oldBoundsThumb.bottom;
        } else {
            top = offsetY;
            bottom = top + intrinsicHeight;
        }

        // In RTL the position is mirrored within the travel range, but only once construction has
        // finished.
        final int left = isRtl() && ready ? available - thumbPos : thumbPos;
        final int right = left + intrinsicWidth;

        final Rect newBounds = thumbBounds;
        newBounds.left = left;
        newBounds.right = right;

        newBounds.bottom = bottom;
        newBounds.top = top;

        // Animated sizes are clamped to at least the base size, so the enlargement below is never
        // negative.
        thumbWidth = thumbWidth >= thumbBaseWidth ? thumbWidth : thumbBaseWidth;
        thumbHeight = thumbHeight >= thumbBaseHeight ? thumbHeight : thumbBaseHeight;

        // Enlarges the thumb about its centre. Example: thumbWidth 42 and base 30 widen it by 6 px
        // on each side.
        int left1 = left - (thumbWidth - thumbBaseWidth) / 2;
        int right1 = right + (thumbWidth - thumbBaseWidth) / 2;

        int top1 = top - (thumbHeight - thumbBaseHeight) / 2;
        int bottom1 = bottom + (thumbHeight - thumbBaseHeight) / 2;

        Drawable background = getBackground();
        if (background != null) {
            // The hotspot bounds get the same shift that drawThumb applies, turning thumb-local
            // bounds into view coordinates.
            final int offsetX = getPaddingStart() - thumbOffset;
            final int offsetY1 = getPaddingTop();
            background.setHotspotBounds(left1 + offsetX, top1 + offsetY1, right1 + offsetX, bottom1 + offsetY1);
        }

        // A slide animation is used only for a finished tap that moves the thumb with animation
        // enabled; drags and programmatic changes jump and record the new left edge.
        if (left1 != thumbLeft && tapCandidate && !touchDown && animationEnabled) {
            startThumbMoveAnimation(left1);
        } else {
            thumb.setBounds(left1, top1, right1, bottom1);
            thumbLeft = thumb.getBounds().left;
        }

        // Recomputed after every placement so the gesture exclusion area follows the thumb.
        updateExclusionRects();
    }

    /**
     * Slides the left edge from thumbLeft to targetLeft over 200 ms at the current top and bottom.
     * The width is reset to the intrinsic width, which drops any press enlargement.
     */
    public final void startThumbMoveAnimation(int targetLeft) {
        thumbMoveInterpolator = new PathInterpolator(0.28f, 0.4f, 0.2f, 1f);
        thumbMoveAnimator = ValueAnimator.ofFloat(0, 1);
        thumbMoveAnimator.setInterpolator(thumbMoveInterpolator);
        thumbMoveAnimator.setDuration(200);
        thumbMoveAnimator.start();
        thumbMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                int top = 0, bottom = 0;
                Rect oldBoundsThumb = thumb.getBounds();
                top = oldBoundsThumb.top;
                bottom = oldBoundsThumb.bottom;
                thumbBaseWidth = thumb.getIntrinsicWidth();
                final int left =
                    targetLeft > thumbLeft
                        ? thumbLeft + (int) ((targetLeft - thumbLeft) * fraction)
                        : thumbLeft - (int) ((thumbLeft - targetLeft) * fraction);
                int right = left + thumbBaseWidth;
                thumb.setBounds(left, top, right, bottom);
                updateExclusionRects();

                // thumbLeft is updated only on the last frame, so every frame interpolates from
                // the same starting edge.
                if (fraction == 1) {
                    thumbLeft = thumb.getBounds().left;
                }
            }
        });
    }

    /**
     * Maps the finger x to a track fraction, clamping touches beyond either end to 0 or 1 and
     * applying the touch-down offset only inside the track. Example: width 400 with 20 px padding
     * and x = 110 gives 90 / 360 = 0.25 (progress 25 on 0..100); in RTL the same x gives (360 -
     * 110 + 20) / 360 = 0.75.
     */
    public final void updateProgressFromTouch(MotionEvent event) {
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());
        int width = getWidth();
        int available = width - getPaddingLeft() - getPaddingRight();
        final float scale;
        float progressOffset = 0;
        if (isRtl() && ready) {
            if (x <= width - getPaddingLeft()) {
                if (x < getPaddingLeft()) {
                    // 正overscroll
                    scale = 1;
                } else {
                    // 正常移动区间
                    scale = (float) (available - x + getPaddingLeft()) / available + touchProgressOffset;
                    progressOffset = this.progressOffset;
                }
            } else {
                // 负overscroll
                scale = 0;
            }
        } else {
            if (x >= getPaddingLeft()) {
                if (x > width - getPaddingRight()) {
                    // 正overscroll
                    scale = 1;
                } else {
                    // 正常移动区间
                    scale = (float) (x - getPaddingLeft()) / available + touchProgressOffset;
                    progressOffset = this.progressOffset;
                }
            } else {
                // 负overscroll
                scale = 0;
            }
        }
        // The fraction may go slightly past 0 or 1 because of the offset; setProgressInternal
        // clamps the resulting tick.
        float progress = progressOffset + (scale * (getMax() - getMinCompat()) + getMinCompat());
        setBackgroundHotspot(x, y);
        setTickProgress(Math.round(progress), true, false);
    }

    public final void setBackgroundHotspot(float x, float y) {
        final Drawable background = getBackground();
        if (background != null) {
            background.setHotspot(x, y);
        }
    }

    /**
     * Always returns true. The listener gets the progress value passed in, not the snapped tick
     * value, and only when the tick index changed.
     */
    public boolean setTickProgress(int progress, boolean fromUser, boolean animate) {
        final int oldProgress = getProgress();
        final int oldTick = currentTick;
        setProgressInternal(progress, fromUser, animate);
        // 通过layoutThumbBounds进行更新
        layoutThumbBounds(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        invalidate();
        if (seekBarListener != null && oldTick != currentTick) {
            seekBarListener.onProgressChanged(this, progress, fromUser);
        }
        return true;
    }

    /**
     * Example: range 0..100 with 5 ticks gives 25 per tick, so 60 rounds to tick 2 (progress 50)
     * and 63 to tick 3 (progress 75); results are clamped to the first and last tick.
     */
    public final void setProgressInternal(int progress, boolean fromUser, boolean animate) {
        if (tickPositions == null || tickPositionsDirty) {
            computeTickPositions();
        }
        float penSpace = (getMax() - getMinCompat()) / (float) (tickCount - 1);
        int nearestTick = (int) ((progress - getMinCompat()) / penSpace + 0.5f);
        nearestTick = nearestTick >= tickCount - 1 ? tickCount - 1 : nearestTick < 0 ? 0 : nearestTick;
        // The vibration fires only when the tick index changes, so a drag within one tick stays
        // silent.
        if (nearestTick != currentTick) {
            performVivoVibration();
            currentTick = nearestTick;
        }
        // The progress change is animated only when the caller asked for it and animations are
        // enabled.
        setProgress(tickPositions[currentTick], animate && animationEnabled);
    }

    public boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /**
     * Re-resolves theme colours, which may differ between day and night, and places the thumb
     * again for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSystemColors();
        layoutThumb(getWidth(), getHeight());
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        super.onDraw(canvas);
        drawSeekbarLayers(canvas);
        drawThumb(canvas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnabled()) {
            // One key press moves keyStep ticks in progress units. Example: range 0..100, 5 ticks
            // and keyStep 1 give 25.
            int progress = Math.round(this.keyStep * (getMax() - getMinCompat()) / (float) (tickCount - 1));
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_MINUS:
                    // Falls through to the break on purpose: left and minus use the negated step,
                    // while right, plus and equals keep it positive.
                    progress = -progress;
                case KeyEvent.KEYCODE_PLUS:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_EQUALS:
                    break;
                default:
                    return super.onKeyDown(keyCode, event);
            }
            // In RTL the direction is flipped, so left still moves the thumb visually leftward.
            if (isRtl()) progress = -progress;
            // setTickProgress always returns true, so every handled key press calls
            // onTickChangeFinished.
            if (setTickProgress(getProgress() + progress, true, true)) {
                onTickChangeFinished();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onTickChangeFinished() {
        // 按键调整档位后回调，子类可重写
    }

    /**
     * Desired size comes from the progress drawable, clamped to the base class min and max, with
     * the height raised to fit the thumb plus the same 4 dp the press animation adds.
     */
    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable theProgressDrawable = getCurrentDrawableCompat();
        Drawable thumb = this.thumb;
        int theThumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight() + SeekBarDrawables.dpToPx(context, 4);
        int dw = 0;
        int dh = 0;

        if (theProgressDrawable != null) {
            dw = Math.max(getMinWidthCompat(), Math.min(getMaxWidthCompat(), theProgressDrawable.getIntrinsicWidth()));
            dh = Math.max(theThumbHeight, Math.max(getMinHeightCompat(), Math.min(getMaxHeightCompat(), theProgressDrawable.getIntrinsicHeight())));
        }

        dw += (getPaddingLeft() + getPaddingRight());
        dh += (getPaddingTop() + getPaddingTop());

        setMeasuredDimension(View.resolveSizeAndState(dw, widthMeasureSpec, 0),
                View.resolveSizeAndState(dh, heightMeasureSpec, 0));

        // The measured width may differ, so cached tick values are rebuilt before the next draw.
        tickPositionsDirty = true;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the track length, so the progress and thumb bounds are recomputed at
        // once.
        layoutThumb(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                // The hit test widens the thumb bounds by thumbTouchPadding on both sides.
                // Example: bounds 90..120, 20 px padding and 80 px extra accept touches from x =
                // 30 to x = 220; a touch outside is a tap candidate instead.
                if (thumb != null && tickCount > 1) {
                    float tx = event.getX();
                    int thumbLeft = getPaddingLeft() + thumb.getBounds().left;
                    int thumbRight = getPaddingLeft() + thumb.getBounds().right + thumbTouchPadding;
                    if (tx >= thumbLeft - thumbTouchPadding && tx <= thumbRight) {
                        thumbPressed = true;
                        tapCandidate = false;
                        startShrinkAnimation();
                    } else {
                        thumbPressed = false;
                        tapCandidate = true;
                    }
                }
                if (null != thumb) {
                    int available = getWidth() - getPaddingLeft() - getPaddingRight();
                    float scale = (getProgress() - getMinCompat()) / (float) (getMax() - getMinCompat());
                    float progressF = (event.getX() - getPaddingLeft()) / available;
                    // Example: scale 0.25 and a finger at 115 on a 360 px track give (115 - 20) /
                    // 360 = 0.264, an offset of -0.014 (about 5 px), which is kept if it is within
                    // thumbOffset; farther touches reset it to 0.
                    touchProgressOffset = (scale - progressF);
                    if (Math.abs(touchProgressOffset * available) > getThumbOffset()) {
                        touchProgressOffset = 0f;
                    }
                }
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                // Moves are ignored while the tap slide animation runs, so the finger cannot fight
                // the animated thumb.
                if (thumbMoveAnimator != null && thumbMoveAnimator.isRunning()) {
                    break;
                }
                float currentX = event.getX();
                float dxMove = Math.abs(currentX - touchDownX);
                if (dxMove < touchSlop) {
                    tapCandidate = true;
                } else {
                    tapCandidate = false;
                }
                if (tracking) {
                    // 滑动
                    updateProgressFromTouch(event);
                } else {
                    // Before dragging starts, vertical travel beyond the slop or moving above the
                    // view hands the gesture to the parent, unless the press animation is running.
                    float dy = Math.abs(event.getY() - touchDownY);
                    if (dy > touchSlop || event.getY() < 0) {
                        if (!animating) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                            dragRejected = true;
                            return false;
                        }
                    }
                    if (!dragRejected) {
                        // A drag begins only once horizontal travel exceeds the slop, which keeps
                        // small wobbles as taps.
                        if (dxMove > touchSlop) {
                            beginDrag(event);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                touchDown = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (dragRejected) {
                    dragRejected = false;
                    return false;
                }
                // If a tap slide is still running, only tracking is stopped; the animation
                // finishes the thumb move.
                if(thumbMoveAnimator != null && thumbMoveAnimator.isRunning()) {
                    onStopTrackingTouch();
                } else {
                    if (tracking) {
                        // 单指滑动 抬手
                        updateProgressFromTouch(event);
                        onStopTrackingTouch();
                        setPressed(false);
                    } else {
                        // A tap sets the progress through a full start, update and stop sequence;
                        // touchDown is already false, so layoutThumbBounds can slide the thumb.
                        onStartTrackingTouch();
                        updateProgressFromTouch(event);
                        onStopTrackingTouch();
                    }
                    invalidate();
                }
                // Runs on every UP that was not rejected; it returns early unless the thumb was
                // pressed.
                startExpandAnimation();
                break;
            case MotionEvent.ACTION_CANCEL:
                touchDown = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (dragRejected) {
                    dragRejected = false;
                    return false;
                }
                // CANCEL ends a drag without applying the final position and does not run the
                // release animation.
                if (tracking) {
                    onStopTrackingTouch();
                    setPressed(false);
                }
                invalidate();
                break;
        }

        return true;
    }

    /**
     * The colour is recorded even when it is not shown, so resetThumbColor can apply it later; it
     * is held back while system colour mode supplies a non-white primary colour.
     */
    public void setThumbColor(@ColorInt int color) {
        useUserThumb = false;
        useCustomThumbColor = true;
        customThumbColor = color;

        boolean isSystemColor6_0 = VThemeIconUtils.isSystemColorModeEnable();
        int globalColor = VThemeIconUtils.getSystemPrimaryColor();
        boolean isSetGlobalColor = globalColor != Color.WHITE;
        if (systemColorEnabled && isSystemColor6_0 && isSetGlobalColor) {
            return;
        }

        applyThumbColor(color);
        layoutThumb(getWidth(), getHeight());
    }

    /**
     * A caller thumb drawable replaces any custom colour; resetThumbColor will reinstall this
     * drawable after theme changes.
     */
    public void setThumb(Drawable thumb) {
        useCustomThumbColor = false;
        useUserThumb = true;
        userThumb = thumb;
        setThumbInternal(thumb);
    }

    public void setThumbInternal(Drawable thumb) {
        boolean needUpdate;
        // The old thumb's callback is detached only when a different drawable replaces it, so it
        // stops invalidating this view.
        if (this.thumb != null && thumb != this.thumb) {
            this.thumb.setCallback(null);
            needUpdate = true;
        } else {
            needUpdate = false;
        }

        if (thumb != null) {
            thumb.setCallback(this);
            if (canResolveLayoutDirection()) {
                thumb.setLayoutDirection(getLayoutDirection());
            }

            // A new layout is requested only when the replacement's intrinsic size differs from
            // the old thumb's.
            if (needUpdate && (thumb.getIntrinsicWidth() != this.thumb.getIntrinsicWidth()
                    || thumb.getIntrinsicHeight() != this.thumb.getIntrinsicHeight())) {
                requestLayout();
            }

            this.thumb = thumb;

            invalidate();

            // The current drawable state is copied only when an existing thumb is replaced.
            if (needUpdate && thumb.isStateful()) {
                int[] state = getDrawableState();
                thumb.setState(state);
            }
        }
    }

    @Override
    public void setProgressDrawable(Drawable d) {
        // Public entry point, so the drawable is recorded as caller-supplied, unlike the internal
        // theme path.
        userProgressDrawableSet = true;
        userProgressDrawable = d;
        setProgressDrawableInternal(d);
    }

    /**
     * tracking decides whether later MOVE and UP events update the progress as a drag.
     */
    public void onStartTrackingTouch() {
        tracking = true;
        if (seekBarListener != null) {
            seekBarListener.onStartTrackingTouch(this);
        }
    }

    public void onStopTrackingTouch() {
        // Also clears tapCandidate, so layouts after the gesture jump the thumb instead of sliding
        // it.
        tracking = false;
        tapCandidate = false;
        if (seekBarListener != null) {
            seekBarListener.onStopTrackingTouch(this);
        }
    }

    public void setAllowDispatchTouchEvent(boolean allow) {
        dispatchTouchAllowed = allow;
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        seekBarListener = listener;
    }

    public interface OnSeekBarChangeListener {
         void onProgressChanged(VAbsSeekbar seekBar, int progress, boolean fromUser);
         void onStartTrackingTouch(VAbsSeekbar seekBar);
         void onStopTrackingTouch(VAbsSeekbar seekBar);
    }

    @Override
    public boolean verifyDrawable(@NonNull Drawable who) {
        // Needed so invalidations from the thumb and tick mark callbacks are accepted and redraw
        // this view.
        return who == thumb || who == tickMark || super.verifyDrawable(who);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (thumb != null) {
            thumb.jumpToCurrentState();
        }
        Drawable tickMark = this.tickMark;
        if (tickMark != null) {
            tickMark.jumpToCurrentState();
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return VAbsSeekbar.class.getName();
    }

    @Override
    public void setSystemGestureExclusionRects(@NonNull List<Rect> rects) {
        // Stores the caller's rects and merges them with the thumb's own rect before passing them
        // to the platform.
        userExclusionRects = rects;
        updateExclusionRects();
    }

    public final void updateExclusionRects() {
        //noinspection ConstantConditions
        if (thumb == null) {
            super.setSystemGestureExclusionRects(userExclusionRects);
            return;
        }

        exclusionRects.clear();
        // Thumb bounds are shifted into view coordinates and grown to min(view height, max size).
        // Example: a 30 px thumb in a 60 px view with a 48 px limit becomes a 48 px square.
        thumb.copyBounds(thumbExclusionRect);
        thumbExclusionRect.offset(getPaddingStart() - thumbOffset, getPaddingTop());

        ensureMinRectSize(thumbExclusionRect, Math.min(getHeight(), thumbExclusionMaxSize));
        // Both the list and the rect are reused on every call, so the same objects are handed to
        // the platform each time.
        exclusionRects.add(thumbExclusionRect);
        exclusionRects.addAll(userExclusionRects);
        super.setSystemGestureExclusionRects(exclusionRects);
    }

    /**
     * Clamps the tick to the valid range and acts only on a change. With animate, progress moves
     * at once and the listener is told; otherwise only progressDirty is set, and the next draw
     * snaps progress through updateTickIfNeeded with no listener call, because currentTick already
     * matches by then.
     */
    public void setCurrentTick(int tick, boolean animate) {
        if (tickCount <= 1) {
            return;
        }
        if (tick >= tickCount - 1) {
            tick = tickCount - 1;
        } else if (tick < 0) {
            tick = 0;
        }
        if (currentTick != tick) {
            if (animate) {
                if (tickPositions == null) {
                    computeTickPositions();
                }
                setProgress(tickPositions[tick], false);
            }
            currentTick = tick;
            progressDirty = true;
            invalidate();
            if (animate && seekBarListener != null) {
                seekBarListener.onProgressChanged(this, getProgress(), false);
            }
        }
    }

    public Drawable getThumb() {
        return thumb;
    }

    /**
     * Only redraws; the new offset reaches the thumb bounds at the next layoutThumbBounds call.
     */
    public void setThumbOffset(int offset) {
        thumbOffset = offset;
        invalidate();
    }

    public int getThumbOffset() {
        return thumbOffset;
    }

    public Drawable getTickMark() {
        return tickMark;
    }

    /**
     * Detaches the old tick mark's callback and gives the new one this view's callback, layout
     * direction and current state.
     */
    public void setTickMark(Drawable tickMark) {
        if (this.tickMark != null) {
            this.tickMark.setCallback(null);
        }
        this.tickMark = tickMark;
        if (tickMark != null) {
            tickMark.setCallback(this);
            tickMark.setLayoutDirection(getLayoutDirection());
            if (tickMark.isStateful()) {
                tickMark.setState(getDrawableState());
            }
        }
        invalidate();
    }

    /**
     * The list must have an entry for every tick, since it is indexed by tick id; the list itself
     * is stored, not a copy.
     */
    public void setTickContentDes(List<String> list) {
        if (list.size() >= tickCount) {
            tickDescriptions = list;
        } else {
            throw new IllegalArgumentException("contentDes list的size必须大于等于设置tickcount");
        }
    }

    /**
     * Tick i gets min + i * range / (tickCount - 1), truncated after float math. The width cancels
     * out. Example: range 0..100, 5 ticks: about 0, 25, 50, 75, 100. Before layout the width is 0
     * and every position comes out at the minimum.
     */
    public final void computeTickPositions() {
        int publicTickCount = tickCount - 1;
        // Also refreshes the thumb base width as a side effect, so a thumb must be set before this
        // runs.
        thumbBaseWidth = thumb.getIntrinsicWidth();
        int totalWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float publicTickSpacing = totalWidth / (float) publicTickCount;
        int actualTrackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int progressRange = getMax() - getMinCompat();

        tickPositions = new int[tickCount];
        tickPositions[0] = getMinCompat();
        for (int i = 0; i < tickCount; i++) {
            tickPositions[i] = getMinCompat() + (int) (i * publicTickSpacing * ((float) progressRange / actualTrackWidth));
        }
        tickPositionsDirty = false;
    }

    /**
     * Called during drawing, so a pending tick count or size change is applied right before paint.
     * Progress is re-snapped to tickPositions[currentTick].
     */
    public final void updateTickIfNeeded() {
        if (progressDirty || tickPositionsDirty) {
            if (tickPositions == null || tickPositionsDirty) {
                computeTickPositions();
            }
            // 按 currentTick 对齐进度
            int targetProgress = tickPositions[currentTick];
            setTickProgress(targetProgress, true, false);
            progressDirty = false;
        }
    }

    /**
     * The tick cache is rebuilt at once and a new accessibility helper is installed on every call,
     * replacing the previous delegate.
     */
    public void setTickCount(int tick) {
        tickCount = tick;
        tickPositionsDirty = true;
        computeTickPositions();
        accessibilityHelper = new TickAccessibilityHelper(this);
        // 设置无障碍类
        ViewCompat.setAccessibilityDelegate(this, accessibilityHelper);
    }

    public int getCurrentTickLevel() {
        return currentTick;
    }

    /**
     * Restores the thumb in priority order: custom colour, then the caller's drawable, then the
     * theme main colour; a main colour of 0 leaves the current thumb in place.
     */
    public final void resetThumbColor() {
        if (useCustomThumbColor) {
            applyThumbColor(customThumbColor);
        } else {
            if (useUserThumb && userThumb != null) {
                setThumbInternal(userThumb);
            } else {
                int mainColor = VThemeIconUtils.getThemeMainColor(context);
                if (mainColor != 0) {
                    applyThumbColor(mainColor);
                }
            }
        }
    }

}
