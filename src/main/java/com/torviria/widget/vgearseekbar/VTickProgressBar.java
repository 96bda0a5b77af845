/*
 * A horizontal seek bar that snaps progress to a list of tick values, draws a tick mark at each
 * one, and can fire a haptic pulse when progress lands exactly on a tick. Touches enter through
 * onTouchEvent, which separates taps, drags and vertical scrolls. Drags go through
 * handleTouchProgress into updateProgress, which snaps, stores the progress, decides on haptics
 * and then calls positionThumb, which also refreshes the gesture exclusion rects. Size changes run
 * layoutTrack and createTickBitmaps, and the shrink and restore animators call layoutTrack again
 * on every frame. Fields such as dragging, isShrinking, scrollCancelled, touchX, prevTouchX and
 * dragOffset carry touch state between these calls.
 */
package com.torviria.widget.vgearseekbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import seekbar.SeekBarDrawables;

public class VTickProgressBar extends VBaseSeekbar{
    /**
     * When false, dispatchTouchEvent asks the parent to stop intercepting on ACTION_DOWN and lets
     * it intercept again on ACTION_UP.
     */
    public boolean ignoreParentIntercept;
    public boolean applyGlobalTheme;
    /**
     * Copy of customMinHeight. It is used as the minimum width and as the mask height, and
     * drawProgressMask draws only when it is greater than customMinHeight.
     */
    public int cachedMinHeight;
    /**
     * Compared with each new configuration so that topBitmap is dropped only when the orientation
     * really changes.
     */
    public int lastOrientation;
    public Context context;
    /**
     * These three bitmaps are rebuilt by createTickBitmaps at content width, with heights
     * customMaxHeight, midHeight and lowHeight. createMaskBitmap also replaces progressMaskBitmap.
     */
    public Bitmap topBitmap;
    public Bitmap midBitmap;
    public Bitmap progressMaskBitmap;
    public Paint maskPaint;
    /**
     * Both heights are set in createTickBitmaps. midHeight is the mean of the min and max heights,
     * and lowHeight is the mean of midHeight and the max. For example, min 4 and max 12 give mid 8
     * and low 10.
     */
    public int lowHeight;
    public int midHeight;
    /**
     * Amount of progress one key press changes. onKeyDown negates it for left and minus keys, and
     * negates it again in RTL.
     */
    public int keyStep;
    /**
     * Progress at the last haptic pulse. The value -1 means no pulse has happened yet, and in that
     * state the far-move check in updateProgress is skipped.
     */
    public int lastTouchProgress;
    /**
     * Index into tickPositions. The next drawTickMarks applies it when pendingTickUpdate is set.
     */
    public int pendingTickIndex;

    public PathInterpolator progressInterpolator;

    public interface SeekBarChangeListener {

    }
    /**
     * Hook called after a key press has changed the progress. It does nothing here, so subclasses
     * can react to it.
     */
    public void onKeyProgressChanged(){}
    public ValueAnimator progressAnimator;
    /**
     * Position of ACTION_DOWN. ACTION_MOVE measures movement against it to decide between a drag
     * and a vertical scroll.
     */
    public float downX;
    public float downY;
    public int shrinkDuration;
    /**
     * Thumb size during animation, in pixels. positionThumb and drawThumb size and centre the
     * thumb with thumbHeight only, so the bounds are always square.
     */
    public int thumbWidth;
    /**
     * Intrinsic thumb size recorded by the shrink animator. The restore animator moves thumbWidth
     * and thumbHeight back toward these values.
     */
    public int baseThumbWidth;
    public boolean dragging;

    public void beginDrag() {
        dragging = true;
    }

    public void endDrag() {
        dragging = false;
    }

    public ValueAnimator shrinkAnimator;
    public ValueAnimator restoreAnimator;
    public Drawable thumb;
    /**
     * Horizontal inset subtracted when mapping thumb bounds to view coordinates for the hotspot
     * and exclusion rects. It is also added to the mask width.
     */
    public int thumbOffset;
    public int thumbHeight;
    public int baseThumbHeight;
    public Drawable tickMark;
    /**
     * Tick values in progress units. While the array is empty, updateProgress never snaps or
     * vibrates and drawTickMarks draws nothing.
     */
    public int[] tickPositions = new int[0];
    /**
     * With an RTL layout direction, this flag mirrors touch mapping, thumb placement, tick drawing
     * and snap direction.
     */
    public boolean mirrorEnabled;
    public boolean pendingTickUpdate;
    /**
     * The value -1 means unset; initTickBar replaces any non-positive value with the library
     * dimension.
     */
    public int customMaxHeight = -1;
    public int customMinHeight = -1;
    /**
     * Thumb offset in pixels from the content start, before mirroring, written by positionThumb.
     * ACTION_DOWN reads it to test whether the finger landed on the thumb.
     */
    public int thumbPosition = 0;
    /**
     * Tick index of the last haptic pulse, or -1 before the first one. A new pulse on the same
     * tick needs hasMovedFar.
     */
    public int lastTickIndex = -1;
    /**
     * Set when progress has moved more than three snap ranges from the last pulse, so that
     * returning to the same tick can vibrate again.
     */
    public boolean hasMovedFar = false;
    /**
     * SystemClock.elapsedRealtime of the last pulse. Pulses closer than 200 ms apart are
     * suppressed.
     */
    public long lastVibrateTime;
    public boolean hapticSupported;
    public boolean trackingEnabled;
    public Vibrator vibrator;
    public boolean touchDown;
    /**
     * Thumb built from global theme resources. When it exists and the global theme applies,
     * setThumbColors reuses it and the shrink and restore animations are skipped.
     */
    public StateListDrawable globalThumb;
    /**
     * These flags and the two drawables below record drawables a caller set through the public
     * setters, as distinct from the built-in ones.
     */
    public boolean customThumbSet;
    public boolean customProgressSet;
    public Drawable customProgressDrawable;
    public Drawable customThumb;
    /**
     * True from shrinkThumb until restoreThumbSize. While true, vertical movement does not hand
     * the gesture to the parent, and a tap sets progress without animation.
     */
    public boolean isShrinking;
    public boolean extraFlag;
    /**
     * Fraction of full alpha used for the progress drawable while disabled: 0.5 gives (int) 127.5,
     * which is 127.
     */
    public float disabledAlpha;
    /**
     * Fraction added to the touch position so that grabbing the thumb off-centre does not make it
     * jump. ACTION_DOWN sets it to the gap between the progress fraction and the touch fraction.
     */
    public float dragOffset;
    /**
     * Progress units added to the target whenever the touch lies inside the track; points outside
     * the track ignore it.
     */
    public float touchBaseOffset;
    /**
     * The value -10000 is a sentinel for no active move. updateProgress compares touchX with
     * prevTouchX to find the drag direction.
     */
    public float touchX;
    public float prevTouchX;
    public int touchSlop;
    /**
     * Set once a move turns out to be mostly vertical. UP or CANCEL clears it and returns false
     * without changing progress.
     */
    public boolean scrollCancelled;
    /**
     * Upper limit on the minimum side length that updateExclusionRects gives the thumb's exclusion
     * rect.
     */
    public int thumbExclusionMaxSize;
    /**
     * Exclusion rects supplied by callers. They are appended after the thumb rect.
     */
    public List<Rect> extraExclusionRects;
    /**
     * The list and rect below are reused on every updateExclusionRects call rather than allocated
     * again.
     */
    public final List<Rect> exclusionRects;
    public final Rect thumbBounds;
    /**
     * Largest distance in progress units at which updateProgress snaps to a tick. It is recomputed
     * on every call.
     */
    public int tickSnapRange;

    public int translateDuration;

    public VTickProgressBar(Context context, AttributeSet attrs) {
        // Uses the level style resource as the default style.
        this(context, attrs, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
    }

    public VTickProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,R.style.Widget_TorviRia_SeekBar_Level_os2_5);
    }

    /**
     * Order matters here. A thumb must be installed before initTickBar runs, because initTickBar
     * reads the thumb's intrinsic size and would fail on a null thumb.
     */
    public VTickProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.ignoreParentIntercept = false;
        this.keyStep = 1;
        this.lastTouchProgress = -1;
        this.disabledAlpha = 0.5f;
        this.touchX = -10000.0f;
        this.prevTouchX = -10000.0f;
        this.scrollCancelled = false;
        this.dragOffset = 0.0f;
        this.extraExclusionRects = Collections.emptyList();
        this.exclusionRects = new ArrayList<>();
        this.thumbBounds = new Rect();
        this.mirrorEnabled = false;
        this.pendingTickUpdate = false;
        this.customMaxHeight = -1;
        this.customMinHeight = -1;
        this.thumbPosition = 0;
        this.hasMovedFar = false;
        this.hapticSupported = true;
        this.trackingEnabled = false;
        this.customThumbSet = false;
        this.customProgressSet = false;
        this.isShrinking = false;
        this.extraFlag = false;
        this.applyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        VReflectionUtils.setNightMode(this, 0);
        this.context = context;
        if (applyGlobalTheme) {
            int globalThumbNormal = VGlobalThemeUtils.getGlobalIdentifier(context,
                    "vigour_seek_thumb_normal_light", "drawable", "vivo");
            VGlobalThemeUtils.getGlobalIdentifier(this.context,
                    "vigour_seek_thumb_pressed_light", "drawable", "vivo");
            int globalThumbSelected = VGlobalThemeUtils.getGlobalIdentifier(this.context,
                    "vigour_seek_thumb_selected_light", "drawable", "vivo");
            // The normal drawable is passed for both of the first two states; the third state uses
            // the selected drawable.
            this.globalThumb = SeekBarDrawables.createStateDrawable(
                    VResUtils.getDrawable(this.context, globalThumbNormal),
                    VResUtils.getDrawable(this.context, globalThumbNormal),
                    VResUtils.getDrawable(this.context, globalThumbSelected));
            if (this.globalThumb != null) {
                setThumbInternal(this.globalThumb);
            }
        }
        // This fallback runs when the global theme is off or its drawable could not be built.
        // Enabled and disabled thumbs are tinted with the gradient end and start colours.
        if (!applyGlobalTheme || this.globalThumb == null) {
            setThumbInternal(SeekBarDrawables.createStateListDrawable(context,
                    SeekBarDrawables.setVectorFillColor(this.context, R.drawable.torviria_seekbar_thumb_normal_light_enable_rom13_5, "SEEKBAR_THUMB_ROM13_5", getResources().getColor(R.color.torviria_seekbar_track_gradient_endColor_rom13_5)),
                    SeekBarDrawables.setVectorFillColor(this.context, R.drawable.torviria_seekbar_thumb_normal_light_disable_rom13_5, "SEEKBAR_THUMB_ROM13_5", getResources().getColor(R.color.torviria_seekbar_track_gradient_startColor_rom13_5))));
        }
        // Set after the field resets above, so mirroring is on by default for RTL layouts.
        this.mirrorEnabled = true;
        // The tick mark is a square gradient drawable with the gear width as both sides.
        setTickMark(
                SeekBarDrawables.createGradientDrawable(getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
                        getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
                        getResources().getColor(R.color.torviria_seekbar_color_seekbar_tick_mark_rom13_5),
                        false, 0.0f));
        setProgressDrawableInternal(getResources().getDrawable(R.drawable.torviria_seekbar_level_horizontal_light_rom13_5));
        setThumbOffset(context.getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_offset));
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.thumbExclusionMaxSize = getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_exclusion_max_size);
        initTickBar();
        // This can be null. performHaptic checks for null before vibrating.
        this.vibrator = getContext().getSystemService(Vibrator.class);
    }
    private void setProgressDrawableInternal(Drawable drawable) {
        super.setProgressDrawable(drawable);
    }
    /**
     * Progress as a fraction of the range. For example, min 0, max 10 and progress 4 give 0.4. A
     * range of zero or less returns 0 rather than dividing by zero.
     */
    private float getScale() {
        int min = getMinCompat();
        int max = getMax();
        int range = max - min;
        return range > 0 ? (float)(getProgress() - min) / range : 0.0f;
    }
    /**
     * A primary colour of -1 means no system colour is available, and the thumb is left unchanged.
     */
    private void setSeekbarSystemColorRom13AndLess(float alpha) {
        int primaryColor = VThemeIconUtils.getSystemPrimaryColor();
        if (primaryColor == -1) return;
        setThumbColors(primaryColor, primaryColor);
    }

    /**
     * Reads indices 2, 9 and 11, so the array needs at least 12 entries. The night variant below
     * reads 1, 7 and 9, so it needs at least 10.
     */
    private void setSeekbarSystemColorByDayModeRom14(int[] colors){
        setThumbColors(colors[2],colors[2]);
        setProgressDrawableInternal(SeekBarDrawables.setVectorFillColor(context, R.drawable.torviria_seekbar_level_horizontal_light_rom13_5, "GEARSEEKBAR_PROGRESS_ROM13_5", colors[11]));
        tickMark = SeekBarDrawables.createGradientDrawable(getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
                getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), colors[9], false, 0.0f);
        setTickMark(tickMark);
    }

    private void setSeekbarSystemColorNightModeRom14(int[] colors){
        setThumbColors(colors[1],colors[1]);
        setProgressDrawableInternal(SeekBarDrawables.setVectorFillColor(context, R.drawable.torviria_seekbar_level_horizontal_light_rom13_5, "GEARSEEKBAR_PROGRESS_ROM13_5", colors[7]));
        tickMark = SeekBarDrawables.createGradientDrawable(getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
                getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), colors[9], false, 0.0f);
        setTickMark(tickMark);
    }

    public final void setBackgroundHotspot(float x, float y) {
        Drawable background = getBackground();
        if (background != null) {
            background.setHotspot(x, y);
        }
    }
    /**
     * Used on every frame of the tap animation. It skips snapping and haptics, and passing
     * Integer.MIN_VALUE keeps the thumb's current top and bottom. It always returns true.
     */
    public final boolean applyProgress(int progress, boolean animate) {
        setProgressCompat(progress, animate);
        positionThumb(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        return true;
    }
    public boolean setProgressSimple(int progress, boolean isPending, boolean callChangeListener) {
        return updateProgress(progress, isPending, callChangeListener, false);
    }
    /**
     * Computes the snap range from the track width, snaps progress toward a nearby tick in the
     * direction of travel, and stores the progress. If skipHaptic is false it may vibrate; it then
     * repositions the thumb and redraws. It always returns true.
     */
    public boolean updateProgress(int progress, boolean isPending, boolean callChangeListener, boolean skipHaptic) {
        int currentProgress = getProgress();
        int trackWidth = getWidth() - getPaddingEnd() - getPaddingStart();
        if (trackWidth > 0) {
            // The range scales the pixel tolerance into progress units. For a range of 100 over a
            // 400 px track, each tolerance pixel adds 0.25 before integer truncation.
            tickSnapRange = (getMax() - getMinCompat()) * VAbsSeekbarNewStyle.TOUCH_TOLERANCE_PX / trackWidth;
        } else {
            // This branch is used before layout, when the width is zero. It uses 1% of the range
            // with integer division, so ranges under 100 give 0 and no snapping occurs because the
            // distance can never be below 0.
            tickSnapRange = (getMax() - getMinCompat()) / 100;
        }
        // Snap to a nearby tick depending on the drag direction
        boolean movingRight = touchX < prevTouchX;
        for (int i = 0; i < tickPositions.length; i++) {
            if (Math.abs(progress - tickPositions[i]) < tickSnapRange) {
                boolean shouldSnap;
                if (isRtl() && mirrorEnabled) {
                    shouldSnap = movingRight ? progress < tickPositions[i] : progress > tickPositions[i];
                } else {
                    // In LTR with x decreasing, progress above a nearby tick is pulled down onto
                    // it; otherwise progress below a tick is pulled up. With a tick at 50 and a
                    // range of 5, 52 snaps to 50 while moving left, and 48 snaps to 50 while
                    // moving right. The RTL branch above swaps the two cases.
                    shouldSnap = movingRight ? progress > tickPositions[i] : progress < tickPositions[i];
                }
                if (shouldSnap) {
                    // The loop does not stop here, so a later tick that is also within range can
                    // replace this one.
                    progress = tickPositions[i];
                }
            }
        }
        // Stored only after the direction has been read, so the next call compares against this
        // event.
        prevTouchX = touchX;
        setProgressCompat(progress, callChangeListener);
        // For example, with a snap range of 5, moving more than 15 units from the last pulse arms
        // a repeat pulse on the same tick.
        if (Math.abs(progress - lastTouchProgress) > tickSnapRange * 3 && lastTouchProgress != -1) {
            hasMovedFar = true;
        }
        if (!skipHaptic) {
            // A pulse needs progress exactly on a tick, at least 200 ms since the last pulse, and
            // either a different tick than last time or a far move in between. Staying on one tick
            // during a slow drag therefore vibrates only once.
            int tickIndex = indexOfTick(Math.round(progress));
            if (tickIndex != -1 && Math.abs(progress - tickPositions[tickIndex]) == 0.0f) {
                boolean hapticEligible = SystemClock.elapsedRealtime() - lastVibrateTime > 200;
                if (hapticEligible && (lastTickIndex != tickIndex || hasMovedFar)) {
                    performHaptic();
                    lastVibrateTime = SystemClock.elapsedRealtime();
                    lastTickIndex = tickIndex;
                    hasMovedFar = false;
                    lastTouchProgress = progress;
                }
            }
        }
        positionThumb(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        invalidate();
        return true;
    }
    /**
     * The progress argument is a fraction of the range. For example, 0.4 across 300 content pixels
     * gives (int)(120 + 0.5) = 120. Passing Integer.MIN_VALUE as trackTop keeps the drawable's
     * current vertical bounds; any other value centres the animated thumbHeight within the
     * intrinsic height below that top.
     */
    public final void positionThumb(int width, Drawable thumbDrawable, float progress, int trackTop) {
        int intrinsicHeight = thumbHeight;
        int offsetFromLeft = width - getPaddingLeft() - getPaddingRight();
        thumbPosition = (int)((progress * offsetFromLeft) + 0.5f);
        int bottom;
        int top;
        if (trackTop == Integer.MIN_VALUE) {
            Rect bounds = thumbDrawable.getBounds();
            top = bounds.top;
            bottom = bounds.bottom;
        } else {
            // If the animated size is larger than the intrinsic size, this moves the top up by
            // half the difference. For example, intrinsic 24 and animated 32 put the top 4 px
            // above trackTop.
            top = trackTop + (thumbDrawable.getIntrinsicHeight() - intrinsicHeight) / 2;
            bottom = top + intrinsicHeight;
        }
        // In mirrored RTL the offset is counted from the right end, so a fraction of 0.4 on 300 px
        // lands at 180.
        int progressOffset = isRtl() && mirrorEnabled ? offsetFromLeft - thumbPosition : thumbPosition;
        int right = progressOffset + intrinsicHeight;
        Drawable background = getBackground();
        if (background != null) {
            // The drawable bounds are in content coordinates, so the hotspot bounds add the
            // padding and subtract thumbOffset to reach view coordinates.
            background.setHotspotBounds(getPaddingLeft() - thumbOffset + progressOffset, top + getPaddingTop(), getPaddingLeft() - thumbOffset + right, bottom + getPaddingTop());
        }
        thumbDrawable.setBounds(progressOffset, top, right, bottom);
        updateExclusionRects();
    }
    /**
     * Fills in default heights, animation timings and the interpolator, records the orientation,
     * and takes the thumb's intrinsic size as the starting animated size. The thumb must already
     * be set.
     */
    public final void initTickBar() {
        lastOrientation = getResources().getConfiguration().orientation;
        if (customMaxHeight <= 0) {
            customMaxHeight = context.getResources()
                    .getDimensionPixelSize(R.dimen.vigour_seekbar_maxHeight);
        }
        if (customMinHeight <= 0) {
            customMinHeight = context.getResources()
                    .getDimensionPixelSize(R.dimen.vigour_seekbar_minHeight);
        }
        cachedMinHeight = customMinHeight;
        setMinWidth(cachedMinHeight);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        progressInterpolator = (PathInterpolator) AnimationUtils
                .loadInterpolator(getContext(), R.anim.torviria_seekbar_translate_interpolar_rom14_0);
        shrinkDuration = context.getResources()
                .getInteger(R.integer.vigour_seekbar_shrink_time);
        translateDuration = context.getResources()
                .getInteger(R.integer.torviria_seekbar_translate_time);
        thumbHeight = thumb.getIntrinsicHeight();
        thumbWidth = thumb.getIntrinsicWidth();
        // Initialize the Paint object for drawing
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Marks the view as pressed, redraws the thumb area, starts dragging, applies the touch
     * immediately and keeps the parent from stealing the rest of the gesture.
     */
    public final void beginTouchDrag(MotionEvent event) {
        setPressed(true);
        if (thumb != null) {
            invalidate(thumb.getBounds());
        }
        dragging = true;
        beginDrag();
        handleTouchProgress(event, false);
        disallowParentIntercept();
    }
    /**
     * Clears isShrinking in every case. The animation runs only if the thumb had grown and no
     * global thumb is in use. Any running grow animation is cancelled first so that the two do not
     * fight over the size fields.
     */
    public final void restoreThumbSize() {
        boolean wasShrinking = isShrinking;
        isShrinking = false;

        boolean skip = applyGlobalTheme && globalThumb != null;
        if (!skip && wasShrinking) {
            if (shrinkAnimator != null && shrinkAnimator.isRunning()) {
                shrinkAnimator.cancel();
            }

            restoreAnimator = ValueAnimator.ofFloat(0f, 1f);
            PathInterpolator interpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
            restoreAnimator.setDuration(250);
            restoreAnimator.setInterpolator(interpolator);
            restoreAnimator.start();

            restoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();

                    if (thumb != null) {
                        // Each frame removes a share of the gap that still remains, so the steps
                        // compound. For example, size 40, base 36 and fraction 0.5 give 40 - 2 =
                        // 38.
                        thumbWidth -= (int) ((thumbWidth - baseThumbWidth) * fraction);
                        thumbHeight -= (int) ((thumbHeight - baseThumbHeight) * fraction);
                    }

                    // Re-laying out the track on every frame re-centres the thumb at its new size.
                    layoutTrack(getWidth(), getHeight());
                }
            });
        }
    }
    /**
     * Despite its name, this grows the thumb by up to 4 dp over shrinkDuration. isShrinking is set
     * even when a global thumb skips the animation, so touch handling still treats the thumb as
     * grabbed.
     */
    public final void shrinkThumb() {
        isShrinking = true;

        boolean skip = applyGlobalTheme && globalThumb != null;
        if (skip) return;
        shrinkDuration = context.getResources().getInteger(R.integer.vigour_seekbar_shrink_time);
        shrinkAnimator = ValueAnimator.ofFloat(0f, 1f);
        PathInterpolator interpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
        shrinkAnimator.setInterpolator(interpolator);
        shrinkAnimator.setDuration(shrinkDuration);

        final int additionalWidth = SeekBarDrawables.dpToPx(context, 4);

        shrinkAnimator.start();

        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                if (thumb != null) {
                    // The base is read again from the intrinsic size on every frame. It is these
                    // fields that restoreThumbSize later animates back toward.
                    baseThumbWidth = thumb.getIntrinsicWidth();
                    baseThumbHeight = thumb.getIntrinsicHeight();
                    // For example, a base of 36 px with 4 dp equal to 8 px at fraction 0.5 gives
                    // 40 px.
                    thumbWidth = baseThumbWidth + (int) (additionalWidth * fraction);
                    thumbHeight = baseThumbHeight + (int) (additionalWidth * fraction);
                }

                layoutTrack(getWidth(), getHeight());
            }
        });
    }
    /**
     * Maps the touch x to a progress value and applies it, either animated or at once. Points left
     * of the track give 0 and points right of it give 1, and both skip dragOffset and
     * touchBaseOffset.
     */
    public final void handleTouchProgress(MotionEvent event, boolean smooth) {
        float scale;
        float progress = 0;
        int width = getWidth();
        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        int eventX = Math.round(event.getX());
        int eventY = Math.round(event.getY());
        if (isRtl() && mirrorEnabled) {
            if (eventX > (width - getPaddingLeft())) {
                scale = 0.0f;
            } else if (eventX < getPaddingLeft()) {
                scale = 1.0f;
            } else {
                // Mirrored mapping. With 20 px padding and 300 px of content, x = 170 gives (300 -
                // 170 + 20) / 300 = 0.5.
                scale = (float)(availableWidth - eventX + getPaddingLeft()) / (float)availableWidth + dragOffset;
                progress = touchBaseOffset;
            }
        } else if (eventX < getPaddingLeft()) {
            scale = 0.0f;
        } else if (eventX > (width - getPaddingRight())) {
            scale = 1.0f;
        } else {
            // With 20 px padding and 300 px of content, x = 170 gives 150 / 300 = 0.5, which is 50
            // on a 0 to 100 range before dragOffset is added.
            scale = (float)(eventX - getPaddingLeft()) / (float)availableWidth + dragOffset;
            progress = touchBaseOffset;
        }
        float target = progress + ((scale * (getMax() - getMinCompat())) + getMinCompat());

        setBackgroundHotspot(eventX, eventY);
        final float finalTarget = target;
        if (smooth) {
            // The animation frames call applyProgress, which neither snaps nor vibrates. The final
            // value goes through updateProgress with haptics skipped when the animation ends or is
            // cancelled.
            progressAnimator = ValueAnimator.ofFloat(getProgress(), target);
            progressAnimator.setInterpolator(progressInterpolator);
            progressAnimator.setDuration(translateDuration);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float)animation.getAnimatedValue();
                    applyProgress(Math.round(animatedValue), false);
                }
            });
            progressAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animation) {
                    updateProgress(Math.round(finalTarget),   true, false, true);
                    endDrag();
                }
                public void onAnimationEnd(Animator animation) {
                    updateProgress(Math.round(finalTarget),   true, false, true);
                    endDrag();
                }
                public void onAnimationRepeat(Animator animation) {}
                public void onAnimationStart(Animator animation) {}
            });
            if (progressAnimator != null && progressAnimator != null) {
                progressAnimator.start();
            }
        } else {
            if (!touchDown) {
                updateProgress(Math.round(finalTarget),   true, false, false);
            } else {
                updateProgress(Math.round(finalTarget),   true, false, false);
            }
        }
    }


    public void setOnSeekBarChangeListener(SeekBarChangeListener listener) {

    }

    /**
     * Width comes from the track drawable's intrinsic width, clamped to the min and max widths.
     * Height is the larger of the thumb height and the clamped track height. Padding is then
     * added, and with no drawable only the padding remains.
     */
    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getCurrentDrawableCompat();
        Drawable thumbDrawable = thumb;
        int thumbDrawableHeight = thumbDrawable == null ? 0 : thumbDrawable.getIntrinsicHeight();
        int dw = 0;
        int dh = 0;
        if (d != null) {
            dw = Math.max(getMinWidthCompat(), Math.min(getMaxWidthCompat(), d.getIntrinsicWidth()));
            dh = Math.max(thumbDrawableHeight, Math.max(getMinHeightCompat(), Math.min(getMaxHeightCompat(), d.getIntrinsicHeight())));
        }
        setMeasuredDimension(resolveSizeAndState(getPaddingLeft()
                + getPaddingRight() + dw, widthMeasureSpec, 0), resolveSizeAndState(getPaddingTop()
                + getPaddingBottom() + dh, heightMeasureSpec, 0));
    }
    /**
     * The tick marks are drawn over the track, then the mask clips what has been drawn so far, and
     * the thumb is drawn last so the mask never cuts into it.
     */
    @Override
    public synchronized void onDraw(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        super.onDraw(canvas);
        drawTickMarks(canvas);
        drawProgressMask(canvas);
        drawThumb(canvas);
    }
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmaps and layout both depend on the content width, so they are rebuilt on every size
        // change.
        layoutTrack(w, h);
        createTickBitmaps();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!this.ignoreParentIntercept) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    public final void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
    /**
     * DOWN records the start point and may grow the thumb. MOVE either hands a vertical gesture
     * back to the parent or starts and continues a drag. UP applies the final value, or animates a
     * tap. CANCEL only resets state. Every enabled event returns true except the ones that end a
     * cancelled scroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (!isEnabled()) return false;
        int action = me.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                if (thumb != null) {
                    // For example, progress 50 on 0 to 100 gives 0.5. A touch 140 px into a 300 px
                    // track gives 0.4667, leaving a 10 px gap that is kept only when it is within
                    // getThumbOffset.
                    float ratio = (float)(getProgress() - getMinCompat()) / (getMax() - getMinCompat());
                    float touchOffset = me.getX() - getPaddingLeft();
                    // This local shadows the field only inside this block. The hit test below
                    // reads the field written by positionThumb.
                    float thumbPosition = ratio - (touchOffset / (float) availableWidth);
                    if (Math.abs(thumbPosition * availableWidth) > getThumbOffset()) {
                        thumbPosition = 0;
                    }
                    dragOffset = thumbPosition;
                }
                downX = me.getX();
                downY = me.getY();
                if (isRtl() && mirrorEnabled) {
                    // A touch within thumbHeight pixels of the thumb's x counts as grabbing it,
                    // and the thumb grows.
                    if (Math.abs(downX - getPaddingRight() - availableWidth + thumbPosition) <= thumbHeight) {
                        shrinkThumb();
                    }
                } else {
                    int leftPosition = getPaddingLeft();
                    if (Math.abs(downX - leftPosition - thumbPosition) <= thumbHeight) {
                        shrinkThumb();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (dragging) {
                    touchX = me.getX();
                    handleTouchProgress(me, false);
                    break;
                }
                float currentX = me.getX();
                float currentY = me.getY();
                // A mostly vertical move, or one above the view, returns the gesture to the
                // parent. This does not happen once the thumb has grown.
                if ((Math.abs(currentY - downY) > touchSlop || currentY < 0) && !isShrinking) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    scrollCancelled = true;
                    return false;
                }
                // The drag starts only after horizontal movement passes the touch slop, so small
                // jitter on a tap does not move progress.
                if (!scrollCancelled && Math.abs(currentX - downX) > touchSlop) {
                    if (!isShrinking) {
                        shrinkThumb();
                    }
                    beginTouchDrag(me);
                }
                break;
            case MotionEvent.ACTION_UP:
                touchX = -10000.0f;
                touchDown = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (scrollCancelled) {
                    scrollCancelled = false;
                    return false;
                }
                if (dragging) {
                    handleTouchProgress(me, false);
                    dragging = false;
                    endDrag();
                    setPressed(false);
                } else {
                    // A tap runs as a short drag. It animates when the thumb did not grow; in that
                    // case the animator's end or cancel listener calls endDrag.
                    dragging = true;
                    beginDrag();
                    handleTouchProgress(me, !isShrinking);
                    dragging = false;
                    if (isShrinking) {
                        endDrag();
                    }
                }
                restoreThumbSize();
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                touchX = -10000.0f;
                touchDown = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (scrollCancelled) {
                    scrollCancelled = false;
                    return false;
                }
                if (dragging) {
                    dragging = false;
                    endDrag();
                    setPressed(false);
                }
                restoreThumbSize();
                invalidate();
                break;
        }
        return true;
    }

    /**
     * DST_IN keeps only the pixels already drawn where the rounded mask is opaque, which rounds
     * the track ends. The bitmap is rebuilt on every draw through createMaskBitmap, which recycles
     * the previous one.
     */
    public final void drawProgressMask(Canvas canvas) {
        int maskWidth = getWidth() - getPaddingLeft() - getPaddingRight() + thumbOffset;
        if (customMinHeight > 0 && cachedMinHeight > customMinHeight && maskWidth > 0) {
            progressMaskBitmap = createMaskBitmap(maskWidth, cachedMinHeight);
            // Centred by default, but aligned to the track drawable's top whenever one exists.
            int maskTop = (getHeight() - cachedMinHeight - 1) / 2;
            if (getCurrentDrawableCompat() != null) {
                maskTop = getCurrentDrawableCompat().getBounds().top;
            }
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            maskPaint.reset();
            maskPaint.setAntiAlias(true);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            if (isRtl() && mirrorEnabled) {
                canvas.drawBitmap(progressMaskBitmap, getPaddingLeft() - thumbOffset, maskTop, maskPaint);
            } else {
                canvas.drawBitmap(progressMaskBitmap, getPaddingLeft(), maskTop, maskPaint);
            }
            // Cleared because createMaskBitmap and createRoundBitmap reuse this paint and must not
            // draw with DST_IN.
            maskPaint.setXfermode(null);
        }
    }
    /**
     * Applies any pending tick first, then draws one tick per entry. Each tick is centred on the
     * origin, and the canvas is walked along the track by the gaps between consecutive ticks.
     */
    public final void drawTickMarks(Canvas canvas) {
        if (tickMark == null) return;
        if (pendingTickUpdate) {
            setProgressSimple(tickPositions[pendingTickIndex], true, false);
            pendingTickUpdate = false;
        }
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        int tickCount = tickPositions.length;
        if (tickCount <= 0) {
            return;
        }
        int i = 0;
        int w = tickMark.getIntrinsicWidth();
        int h = tickMark.getIntrinsicHeight();
        // The tick is centred at the origin. A negative intrinsic size, which means no size, falls
        // back to a half size of 1.
        int halfW = w >= 0 ? w / 2 : 1;
        int halfH = h >= 0 ? h / 2 : 1;
        tickMark.setBounds(-halfW, -halfH, halfW, halfH);
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Pixels per progress unit. For example, 300 px over 0 to 10 gives 30, so ticks at 0, 5
        // and 10 are 150 px apart.
        float unitWidth = (float) availableWidth / (getMax() - getMinCompat());
        int save = canvas.save();
        if (isRtl() && mirrorEnabled) {
            // The mirrored walk starts at the right end of the track and moves left.
            canvas.translate(availableWidth + getPaddingLeft() - halfW, (float) getHeight() / 2);
            canvas.translate(-unitWidth * (tickPositions[0] - getMinCompat()), 0.0f);
            for (; i < tickCount; i++) {
                if (i == tickCount - 1) {
                    // Keep the last tick inside the track when it sits at the maximum
                    if (tickPositions[i] == getMax()) {
                        canvas.translate(w, 0.0f);
                    }
                    tickMark.draw(canvas);
                } else {
                    tickMark.draw(canvas);
                    canvas.translate(-((tickPositions[i + 1] - tickPositions[i]) * unitWidth), 0.0f);
                }
            }
        } else {
            // The walk starts half a tick in from the left edge, so the first tick is not cut off.
            canvas.translate(getPaddingLeft() + halfW, (float)getHeight() / 2);
            canvas.translate((tickPositions[0] - getMinCompat()) * unitWidth, 0.0f);
            for (; i < tickCount; i++) {
                if (i == tickCount - 1) {
                    // Keep the last tick inside the track when it sits at the maximum
                    if (tickPositions[i] == getMax()) {
                        canvas.translate(-w, 0.0f);
                    }
                    tickMark.draw(canvas);
                } else {
                    tickMark.draw(canvas);
                    canvas.translate((tickPositions[i + 1] - tickPositions[i]) * unitWidth, 0.0f);
                }
            }
        }
        canvas.restoreToCount(save);
    }
    /**
     * The thumb bounds are in content coordinates starting at the progress point. Shifting left by
     * half the square thumb size centres the thumb on that point.
     */
    public void drawThumb(Canvas canvas) {
        if (thumb == null) return;
        int save = canvas.save();
        canvas.translate(getPaddingLeft() - (thumbHeight / 2), getPaddingTop());
        thumb.draw(canvas);
        canvas.restoreToCount(save);
    }
    /**
     * Recycles whichever bitmap is stored in progressMaskBitmap before replacing it, including one
     * made by createTickBitmaps. The pill uses a corner radius of half the height, and white
     * matters only for its alpha under DST_IN.
     */
    public final Bitmap createMaskBitmap(int width, int height) {
        if (progressMaskBitmap != null) {
            progressMaskBitmap.recycle();
        }
        progressMaskBitmap = Bitmap.createBitmap(context.getResources().getDisplayMetrics(), width, height, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(progressMaskBitmap);
        VReflectionUtils.setCanvasNightMode(bitmapCanvas, 0);
        maskPaint.setColor(Color.WHITE);
        bitmapCanvas.drawRoundRect(0, 0, width, height, height / 2, height / 2, maskPaint);
        return progressMaskBitmap;
    }
    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable progress = getProgressDrawable();
        // Alpha is changed only when disabledAlpha is below 1. Enabled gives 255, and the default
        // of 0.5 gives 127 when disabled.
        if (progress != null && disabledAlpha < 1.0f) {
            progress.setAlpha(isEnabled() ? 255 : (int) (disabledAlpha * 255));
        }
        Drawable thumb = this.thumb;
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
     * Clamps the track height to the max height and centres the track and the intrinsic thumb
     * height against each other. With 40 px of content, an 8 px track and a 24 px thumb, the thumb
     * gets top 8 and the track runs from 16 to 24, both centred on 20.
     */
    public final void layoutTrack(int availableWidth, int availableHeight) {
        int trackHeight = availableHeight - getPaddingTop() - getPaddingBottom();
        Drawable track = getCurrentDrawableCompat();
        Drawable thumb = this.thumb;
        int desiredHeight = Math.min(getMaxHeightCompat(), trackHeight);
        int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();
        int offsetY;
        int trackTop;
        if (thumbHeight > desiredHeight) {
            offsetY = (trackHeight - thumbHeight) / 2;
            trackTop = ((thumbHeight - desiredHeight) / 2) + offsetY;
        } else {
            trackTop = (trackHeight - desiredHeight) / 2;
            // When the thumb is no taller than the track, the track is centred and the thumb is
            // centred inside it.
            offsetY = ((desiredHeight - thumbHeight) / 2) + trackTop;
        }
        if (track != null) {
            int trackWidth = availableWidth - getPaddingEnd() - getPaddingStart();
            track.setBounds(0, trackTop, trackWidth, trackTop + desiredHeight);
        }
        if (thumb != null) {
            positionThumb(availableWidth, thumb, getScale(), offsetY);
        }
    }
    /**
     * Uses the global thumb when the global theme is active. Otherwise it builds tinted normal and
     * disabled vector thumbs into a state list.
     */
    public final void setThumbColors(int normalColor, int selectedColor) {
        if (applyGlobalTheme && globalThumb != null) {
            setThumbInternal(globalThumb);
            return;
        }
        Drawable normalThumb = SeekBarDrawables.setVectorFillColor(context, R.drawable.torviria_seekbar_thumb_normal_light_enable_rom13_5, "SEEKBAR_THUMB_ROM13_5", normalColor);
        Drawable readyThumb = SeekBarDrawables.setVectorFillColor(context, R.drawable.torviria_seekbar_thumb_normal_light_disable_rom13_5, "SEEKBAR_THUMB_ROM13_5", selectedColor);
        setThumbInternal(SeekBarDrawables.createStateListDrawable(context, normalThumb, readyThumb));
    }
    @Override
    public void setProgressDrawable(Drawable d) {
        customProgressSet = true;
        customProgressDrawable = d;
        setProgressDrawableInternal(d);
    }
    @Override
    public void dispatchDraw(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        super.dispatchDraw(canvas);
    }
    /**
     * Offsets the thumb's content-space bounds into view space and grows them to at least the
     * smaller of the view height and the cap. The caller's rects are then appended and the result
     * is passed to the platform.
     */
    public final void updateExclusionRects() {
        if (thumb == null) {
            super.setSystemGestureExclusionRects(extraExclusionRects);
        } else {
            exclusionRects.clear();
            thumb.copyBounds(thumbBounds);
            thumbBounds.offset(getPaddingStart() - thumbOffset,  getPaddingTop());
            expandRect(thumbBounds, Math.min(getHeight(), thumbExclusionMaxSize));
            exclusionRects.add(thumbBounds);
            exclusionRects.addAll(extraExclusionRects);
            super.setSystemGestureExclusionRects(exclusionRects);
        }
    }
    @Override
    public void setSystemGestureExclusionRects(@NonNull List<Rect> rects) {
        // Caller rects are stored rather than set directly, so that the thumb rect is always
        // merged in with them.
        extraExclusionRects = rects;
        updateExclusionRects();
    }
    @Override
    public boolean verifyDrawable(@NonNull Drawable who) {
        // Without this check, invalidations coming from the thumb or tick mark callbacks would not
        // redraw the view.
        return who == thumb || who == tickMark || super.verifyDrawable(who);
    }
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        Drawable thumb = this.thumb;
        if (thumb != null) {
            thumb.jumpToCurrentState();
        }
        Drawable tickMark = this.tickMark;
        if (tickMark != null) {
            tickMark.jumpToCurrentState();
        }
    }
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        Drawable thumb = this.thumb;
        if (thumb != null) {
            thumb.setHotspot(x, y);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (lastOrientation != newConfig.orientation) {
            // Only dropped here; createTickBitmaps rebuilds it on the next size change.
            topBitmap = null;
            lastOrientation = newConfig.orientation;
        }
    }

    @Override
    public void setMaxHeight(int max) {
        // Only stored; createTickBitmaps reads it on the next size change.
        customMaxHeight = max;
    }

    @Override
    public void setMinHeight(int min) {
        // Also resets cachedMinHeight, so the two stay equal after this call.
        customMinHeight = min;
        cachedMinHeight = customMinHeight;
    }

    /**
     * Left and minus fall through into the right and plus case with a negated step, and RTL flips
     * the sign again. For example, a step of 1 and the left key in RTL give +1. A handled key
     * returns true because updateProgress does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isEnabled()) return super.onKeyDown(keyCode, event);
        int adjustment = keyStep;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MINUS:
                adjustment = -keyStep;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_EQUALS:
            case KeyEvent.KEYCODE_PLUS:
                if (isRtl()) adjustment = -adjustment;
                if (updateProgress(getProgress() + adjustment,   true, true, false)) {
                    onKeyProgressChanged();
                    return true;
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
    public boolean isRtl() {
        // The value 1 is View.LAYOUT_DIRECTION_RTL.
        return getLayoutDirection() == 1;
    }

    public Drawable getThumb() {
        return thumb;
    }
    /**
     * Vibrates only when the flag is set, the system property equals "1", a vibrator exists and
     * the haptic feedback setting is not 0 (missing counts as on). The vibrate method is then
     * looked up by reflection on the vibrator's runtime class, and any failure is printed and
     * ignored.
     */
    public final void performHaptic() {
        if (!hapticSupported) return;
        String supportLra = SeekBarDrawables.getSystemProperty("persist.vivo.support.lra", "0");
        boolean supportLraProperty = "1".equals(supportLra);
        if (vibrator != null && supportLraProperty) {
            int hapticFeedbackEnabled = Settings.System.getInt(getContext().getContentResolver(), "haptic_feedback_enabled", 1);
            if (hapticFeedbackEnabled == 0) {
                return;
            }
            Class<?> vibratorClass = vibrator.getClass();
            try {
                Method vibrateMethod = vibratorClass.getDeclaredMethod("vibratorPro", new Class[]{Integer.TYPE, Long.TYPE, Integer.TYPE});
                if (vibrateMethod != null) {
                    vibrateMethod.invoke(vibrator, 113, -1, -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public Drawable getTickMark() {
        return tickMark;
    }
    public void setThumb(Drawable drawable) {
        customThumbSet = true;
        customThumb = drawable;
        setThumbInternal(drawable);
    }
    /**
     * Moves the view callback from the old thumb to the new one and copies the layout direction.
     * Layout is requested only when the size changed, and the current drawable state is applied
     * only when a thumb is replaced. A null drawable leaves the thumb field unchanged.
     */
    public void setThumbInternal(Drawable drawable) {
        boolean updated = false;
        if (thumb != null) {
            if (drawable != thumb) {
                thumb.setCallback(null);
                updated = true;
            }
        }
        if (drawable != null) {
            drawable.setCallback(this);
            if (canResolveLayoutDirection()) {
                drawable.setLayoutDirection(getLayoutDirection());
            }
            if (updated && (drawable.getIntrinsicWidth() != thumb.getIntrinsicWidth() || drawable.getIntrinsicHeight() != thumb.getIntrinsicHeight())) {
                requestLayout();
            }
            thumb = drawable;
            invalidate();
            if (updated && drawable.isStateful()) {
                int[] state = getDrawableState();
                drawable.setState(state);
            }
        }
    }
    public void setThumbOffset(int offset) {
        this.thumbOffset = offset;
        invalidate();
    }

    public int getThumbOffset() {
        return thumbOffset;
    }
    /**
     * Replaces the tick mark, attaching this view as its callback and syncing its direction and
     * state so it draws correctly straight away.
     */
    public void setTickMark(Drawable drawable) {
        if (tickMark != null) {
            tickMark.setCallback(null);
        }
        tickMark = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            drawable.setLayoutDirection(getLayoutDirection());
            if (drawable.isStateful()) {
                drawable.setState(getDrawableState());
            }
        }
        invalidate();
    }
    /**
     * Makes a new filled pill bitmap on each call; previous bitmaps are not recycled here.
     */
    public final Bitmap createRoundBitmap(int width, int height) {
        Bitmap roundBitmap = Bitmap.createBitmap(context.getResources().getDisplayMetrics(), width, height, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(roundBitmap);
        VReflectionUtils.setCanvasNightMode(bitmapCanvas, 0);
        maskPaint.setColor(Color.RED);
        bitmapCanvas.drawRoundRect(0, 0, width, height, height / 2, height / 2, maskPaint);
        return roundBitmap;
    }
    /**
     * Stops when there is no content width or no min height. Each bitmap is made only when its
     * height is positive.
     */
    public final void createTickBitmaps() {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (contentWidth <= 0 || cachedMinHeight <= 0) {
            return;
        }

        midHeight = (customMinHeight + customMaxHeight) / 2;
        lowHeight = (midHeight + customMaxHeight) / 2;

        if (customMaxHeight > 0) {
            topBitmap = createRoundBitmap(contentWidth, customMaxHeight);
        }
        if (midHeight > 0) {
            midBitmap = createRoundBitmap(contentWidth, midHeight);
        }
        if (lowHeight > 0) {
            progressMaskBitmap = createRoundBitmap(contentWidth, lowHeight);
        }
    }

    /**
     * Grows the rect symmetrically to at least minimumSize on each side, with the odd pixel going
     * to the top or left. For example, height 20 and a minimum of 25 move the top up 3 and the
     * bottom down 2.
     */
    public void expandRect(Rect rect, int minimumSize) {
        int heightDifference = minimumSize - rect.height();
        if (heightDifference > 0) {
            rect.top -= (heightDifference + 1) / 2;
            rect.bottom += heightDifference / 2;
        }
        int widthDifference = minimumSize - rect.width();
        if (widthDifference > 0) {
            rect.left -= (widthDifference + 1) / 2;
            rect.right += widthDifference / 2;
        }
    }

    /**
     * Linear search for an exact match that returns the first index found, or -1 when progress
     * lies between ticks.
     */
    public final int indexOfTick(int progress) {
        for (int i = 0; i < tickPositions.length; i++) {
            if (progress == tickPositions[i]) {
                return i;
            }
        }
        return -1;
    }

}
