/*
 * Draws a vertical index bar as one bitmap and turns touches on it into selections. Callers supply
 * entries through setAlphabet or setAlphabetContent, plus optional header and footer bitmaps.
 * onMeasure then picks either the normal layout or a simplified one, in which rebuildAlphabet
 * folds ordinary entries into "." rows that fit availableHeight. Appearance setters such as
 * setTextSize go through refreshLayout, which sets needsLayout; onLayout or onDraw then calls
 * updateLayout, which redraws through drawThumbBitmap only when the size changed or the flag is
 * set. onTouchEvent maps the finger's Y to a row and resolveTouchPosition maps that row to source
 * indices; the result updates activePosition and activeIndex and reaches the OnSlideListener.
 */
package com.torviria.widget.components.indexbar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;

import androidx.annotation.ColorInt;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Side index bar: renders the header bitmaps, the alphabet and the footer bitmaps into one bitmap,
 * highlights the active entry and reports slide selections to an {@link OnSlideListener}.
 * In simplified mode, runs of ordinary entries are folded into "." placeholders so the bar fits its height.
 */
public class VThumbSelector extends ImageButton {
    private static final String TAG = "VThumbSelector";

    /**
     * Receives slide events from onTouchEvent: onSlideStart on ACTION_DOWN, onSlide on ACTION_MOVE
     * when the position or index changed, and onSlideEnd on ACTION_UP or ACTION_CANCEL. The int
     * argument is the second value from resolveTouchPosition, which equals the touched row in
     * normal mode.
     */
    public interface OnSlideListener {
        public void onSlide(View view, int i);
        public void onSlideEnd(View view);
        public void onSlideStart(View view, int i);
    }

    /**
     * Static, so it is shared by every instance; each constructor sets it again from
     * getSystemProperty. Touch handling calls vibrateTouch only when this and hapticEnabled are
     * both true.
     */
    public static boolean lraSupported;
    /**
     * Labels that isSpecialItem always flags, so in simplified mode they keep their own rows
     * unless there is no room left for them.
     */
    public static final List<String> specialLabels = Arrays.asList(new String[]{"#", "#", "A", "a", "Z", "z"});
    /**
     * Cached reflective handle to SystemProperties.get, filled on first use by getSystemProperty
     * and shared by all instances.
     */
    public static Method systemPropertyMethod = null;
    public int activeHeight;
    /**
     * Source index of the entry last selected. In simplified mode it can point inside a "." row's
     * placed content, while activePosition holds the row's own source index. The accessibility
     * code clamps it into alphabetBackup's range and writes the clamped value back.
     */
    public int activeIndex;
    /**
     * Source index of the highlighted row; -1 means none. getActiveCenterY turns it into a row,
     * directly in normal mode and through positions in simplified mode.
     */
    public int activePosition;
    public Paint activePaint;
    public int activeRadius;
    public int activeWidth;
    /**
     * Rows actually drawn between header and footer: the same items as alphabetBackup in normal
     * mode, the folded rows with "." placeholders in simplified mode.
     */
    public List<VIndexBarItem> alphabet;
    /**
     * Full list of entries as set by the caller; rebuildAlphabet always derives alphabet from it.
     */
    public List<VIndexBarItem> alphabetBackup;
    /**
     * Height below which onMeasure switches to simplified mode when autoSwitchEnabled is set;
     * defaults to 1000dp.
     */
    public int autoSwitchHeight;
    public boolean autoSwitchEnabled;
    /**
     * Height that rebuildAlphabet fits rows into. It is 0 whenever onMeasure picks normal mode,
     * which makes rebuildAlphabet copy every entry unchanged.
     */
    public int availableHeight;
    public Context context;
    /**
     * Offset that centres the rows vertically. updateLayout computes it, and drawing, touch
     * mapping and getActiveCenterY add it to the top padding.
     */
    public int contentOffsetY;
    /**
     * Width inside the horizontal padding; labels and bitmaps are centred within it.
     */
    public int contentWidth;
    public String customRoleDescription;
    public boolean followColor;
    public boolean followRadius;
    public boolean globalThemeApplied;
    public ContentObserver hapticObserver;
    public boolean hapticEnabled;
    public List<Bitmap> header;
    public List<Bitmap> footer;
    /**
     * Height of one row, set by updateItemMetrics and never smaller than activeHeight.
     */
    public int itemHeight;
    /**
     * lastWidth and lastHeight hold the size from the previous updateLayout call; a different size
     * forces a bitmap rebuild.
     */
    public int lastHeight;
    public int lastWidth;
    /**
     * Marks the bitmap as stale; updateLayout clears it after redrawing.
     */
    public boolean needsLayout;
    /**
     * In simplified mode it runs parallel to alphabet: positions.get(k) is the alphabetBackup
     * index of row k's first entry. It is empty in normal mode.
     */
    public List<Integer> positions;
    public float romVersion;
    public boolean simpledMode;
    public OnSlideListener slideListener;
    /**
     * Font height from ascent and leading down to descent, used to place the baseline inside a
     * row.
     */
    public int textHeight;
    public Paint textPaint;
    public Vibrator vibrator;
    public int toastBgColor;
    public boolean touchEnabled;
    /**
     * Set on ACTION_MOVE and cleared on up or cancel; while it is set, setActivePostion ignores
     * outside selections.
     */
    public boolean touching;
    public float touchY;

    public VThumbSelector(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VThumbSelector(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Paint flag 1 is ANTI_ALIAS_FLAG.
        this.textPaint = new Paint(1);
        this.activePaint = new Paint(1);
        this.itemHeight = 0;
        this.contentWidth = 0;
        this.lastWidth = 0;
        this.lastHeight = 0;
        this.textHeight = 0;
        this.activeWidth = 0;
        this.activeHeight = 0;
        this.activeRadius = 0;
        this.alphabet = new ArrayList();
        this.positions = new ArrayList();
        this.alphabetBackup = new ArrayList();
        this.header = new ArrayList();
        this.footer = new ArrayList();
        this.needsLayout = true;
        this.simpledMode = false;
        this.autoSwitchEnabled = false;
        this.activePosition = -1;
        this.activeIndex = -1;
        this.contentOffsetY = 0;
        this.context = null;
        this.hapticEnabled = false;
        this.slideListener = null;
        this.availableHeight = 0;
        this.touchEnabled = true;
        this.touching = false;
        this.touchY = 0.0f;
        this.toastBgColor = -1;
        // Keeps hapticEnabled in step with the system haptic setting. It reads this.context, which
        // is assigned near the end of the constructor, and it only receives changes after
        // onAttachedToWindow registers it.
        this.hapticObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean z) {
                VThumbSelector.this.hapticEnabled = Settings.System.getInt(VThumbSelector.this.context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
            }
        };
        VReflectionUtils.setNightMode(this, 0);
        this.globalThemeApplied = VGlobalThemeUtils.isApplyGlobalTheme(context);
        // Density scales the defaults below: 1000dp auto-switch height, 12dp text, a 16dp by 16dp
        // active box and a 3dp radius.
        float f = context.getResources().getDisplayMetrics().density;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.VThumbSelector, defStyleAttr, R.style.Vigour_Widget_VThumbSelector);
        this.autoSwitchHeight = (int) obtainStyledAttributes.getDimension(R.styleable.VThumbSelector_autoSwitchHeight, f * 1000.0f);
        this.textPaint.setTextSize(obtainStyledAttributes.getDimension(R.styleable.VThumbSelector_thumbSelectorTextSize, 12.0f * f));
        int resourceId = obtainStyledAttributes.getResourceId(R.styleable.VThumbSelector_thumbSelectorTextColor, R.color.torviria_vindexbar_text_color);
        this.textPaint.setColor(VResUtils.getColor(context, VGlobalThemeUtils.getGlobalIdentifier(this.context, resourceId, this.globalThemeApplied, "torviria_vindexbar_text_color", "color", "vivo")));
        this.romVersion = VRomVersionUtils.getMergedRomVersion(context);
        float f2 = this.romVersion;
        // The weighted typeface is applied only from ROM version 13 on; earlier versions keep the
        // paint's default typeface.
        if (f2 >= 13.0f) {
            this.textPaint.setTypeface(VTextWeightUtils.setHanYiTypeface(60, 0, true, true));
        }
        this.textPaint.setAntiAlias(true);
        this.activeHeight = (int) obtainStyledAttributes.getDimension(R.styleable.VThumbSelector_thumbSelectorActiveHeight, f * 16.0f);
        this.activeWidth = (int) obtainStyledAttributes.getDimension(R.styleable.VThumbSelector_thumbSelectorActiveWidth, f * 16.0f);
        this.activeRadius = (int) obtainStyledAttributes.getDimension(R.styleable.VThumbSelector_thumbSelectorActiveRadius, 3.0f * f);
        int resourceId2 = obtainStyledAttributes.getResourceId(R.styleable.VThumbSelector_thumbSelectorActiveColor, R.color.torviria_vindexbar_active_color_rom14_0);
        this.activePaint.setColor(VResUtils.getColor(context, VGlobalThemeUtils.getGlobalIdentifier(this.context, resourceId2, this.globalThemeApplied, "torviria_vindexbar_active_color_rom14_0", "color", "vivo")));
        this.followColor = obtainStyledAttributes.getBoolean(R.styleable.VThumbSelector_thumbSelectorFollowColor, VThemeIconUtils.getFollowSystemColor());
        this.followRadius = obtainStyledAttributes.getBoolean(R.styleable.VThumbSelector_thumbSelectorFollowRadius, VThemeIconUtils.getFollowSystemFillet());
        this.vibrator = (Vibrator) context.getSystemService("vibrator");
        // The property must read exactly "1". Any failure in getSystemProperty returns the default
        // "0", and LRA haptics stay off.
        lraSupported = "1".equals(getSystemProperty("persist.vivo.support.lra", "0"));
        obtainStyledAttributes.recycle();
        this.context = context;
        // Haptic feedback counts as enabled when the setting is missing (default 1) or non-zero.
        this.hapticEnabled = Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
        // Row height depends on the text size and activeHeight read above, so it is computed only
        // after both are set.
        updateItemMetrics();
        setFocusableInTouchMode(true);
        setFocusable(true);
    }

    /**
     * Computes textHeight and itemHeight from the current text paint. Density is truncated to an
     * int before scaling, so at density 2.75 the gap is 4px in simplified mode and 8px otherwise.
     * With a 33px text height, itemHeight is 37 or 41, then raised to activeHeight if that is
     * larger.
     */
    public final void updateItemMetrics() {
        float density = this.context.getResources().getDisplayMetrics().density;
        int spacing = this.simpledMode ? ((int) density) * 2 : ((int) density) * 4;
        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        this.textHeight = (int) (Math.abs(fontMetrics.leading + fontMetrics.ascent) + fontMetrics.descent);
        this.itemHeight = spacing + this.textHeight;
        int i = this.activeHeight;
        if (i > this.itemHeight) {
            this.itemHeight = i;
        }
    }

    /**
     * Reads an Android system property by reflection on android.os.SystemProperties and caches the
     * Method after the first lookup. Any exception, including the class not being found, returns
     * the supplied default.
     */
    public static String getSystemProperty(String str, String str2) {
        try {
            if (systemPropertyMethod == null) {
                systemPropertyMethod = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            }
            return (String) systemPropertyMethod.invoke(null, str, str2);
        } catch (Exception e) {
            return str2;
        }
    }

    /**
     * Moves the highlight to a source index outside of a touch. Out-of-range values become -1 and
     * are then ignored, so the current highlight stays. In simplified mode, an index that is not a
     * row start snaps to the nearest row start below it: with positions [0, 1, 3, 6], an index of
     * 2 becomes 1 (the "." row) and 7 becomes 6.
     */
    public void selectPosition(int i) {
        if (i >= getTotalCount() || i < 0) {
            i = -1;
        }
        if (this.simpledMode && !this.positions.contains(Integer.valueOf(i))) {
            int size = this.positions.size();
            for (int i3 = 0; i3 < size; i3++) {
                if (i > this.positions.get(i3).intValue()) {
                    if (i3 != size - 1) {
                        if (i < this.positions.get(i3 + 1).intValue()) {
                            i = this.positions.get(i3).intValue();
                        }
                    } else {
                        i = this.positions.get(i3).intValue();
                    }
                }
            }
        }
        if (i >= 0 && i != this.activePosition) {
            this.activePosition = i;
            this.activeIndex = this.activePosition;
            this.needsLayout = true;
            requestLayout();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action != 0) {
            if (action == 1) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Works like setSimpledMode, but the force flag rebuilds the rows even when the mode is
     * unchanged. onMeasure passes true when the measured height differs from availableHeight,
     * because the fold depends on that height.
     */
    public final void applySimpledMode(boolean z, boolean z2) {
        if (this.alphabetBackup != null && (this.simpledMode != z || z2)) {
            this.simpledMode = z;
            updateItemMetrics();
            rebuildAlphabet(z);
        }
    }

    /**
     * Rebuilds the displayed alphabet. In simplified mode, ordinary entries are grouped so that
     * each group is shown as a "." placeholder followed by one visible entry, keeping all entries
     * within the available height; special entries are always shown.
     */
    public final void rebuildAlphabet(boolean simpled) {
        // Both lists are rebuilt together so that, in simplified mode, positions stays parallel to
        // alphabet.
        this.alphabet.clear();
        this.positions.clear();
        int available;
        // Folding needs a positive availableHeight. When onMeasure chose normal mode it is 0, and
        // the else branch copies every entry unchanged.
        if (simpled && (available = this.availableHeight) > 0) {
            // maxRows is the number of rows that fit. The running example: availableHeight 200 and
            // itemHeight 10 give 20 rows, with no header or footer, and 27 entries A to Z then #,
            // of which A, Z and # are special.
            int maxRows = available / this.itemHeight;
            // Header and footer rows always take space, so they are counted first. Each special
            // entry then claims a row until maxRows is reached; special entries beyond that are
            // unmarked and fold like ordinary ones. In the example specialCount ends at 3.
            int specialCount = this.header.size() + this.footer.size();
            for (VIndexBarItem item : this.alphabetBackup) {
                if (item.isSpecial()) {
                    if (specialCount >= maxRows) {
                        item.setSpecial(false);
                        continue;
                    }
                    specialCount++;
                }
            }
            // In the example normalCount is 27 - 3 + 0 = 24.
            int normalCount = this.alphabetBackup.size() - specialCount + this.header.size() + this.footer.size();
            int groupSize = 2;
            // groupRows estimates how many "." plus entry pairs fit beside the special rows: (20 -
            // 3 - 1) / 2 = 8, which gives step (24 - 8) / 9 = 1.
            int groupRows = (maxRows - specialCount - 1) / 2;
            int step = (normalCount - groupRows) / (groupRows + 1);
            int nextStep = step + 1;
            // If that estimate would still overflow, each group takes one more entry. In the
            // example (3 + ((24 - 1) / 2 + 1) * 2 - 1) * 10 = 260, which is more than 200, so step
            // becomes 2.
            if ((specialCount + ((normalCount - step) / nextStep + 1) * 2 - 1) * this.itemHeight > this.availableHeight) {
                step = nextStep;
            }
            // A step of 1 keeps the default group size of 2, so a placeholder covers at least two
            // entries.
            if (step != 1) {
                groupSize = step;
            }
            List<VIndexBarItem> group = new ArrayList<>();
            int size = this.alphabetBackup.size();
            int groupIndex = 0;
            // Each run of groupSize ordinary entries becomes one "." row that holds them as placed
            // content, and the next ordinary entry is shown as a normal row; special entries get
            // their own rows. The example yields A, "." (B, C), D, "." (E, F), G and so on, ending
            // with "." (W, X, Y), Z and #: 18 rows within the 20 available.
            for (int index = 0; index < size; index++) {
                VIndexBarItem item = this.alphabetBackup.get(index);
                if (!item.isSpecial() && groupIndex != groupSize) {
                    // positions records the group's first source index, which is the index the "."
                    // row maps to.
                    if (groupIndex == 0) {
                        this.positions.add(Integer.valueOf(index));
                    }
                    group.add(item);
                    if (groupIndex == groupSize - 1) {
                        VIndexBarItem placeHolder = new VIndexBarItem(".", false);
                        placeHolder.setPlaceHolder(true);
                        placeHolder.addPlacedContent(group, true);
                        this.alphabet.add(placeHolder);
                    }
                    groupIndex++;
                } else if (groupIndex == groupSize && index < size - 1 && this.alphabetBackup.get(index + 1).isSpecial() && !item.isSpecial()) {
                    if (item.isSpecial()) {
                        this.alphabet.add(item);
                        this.positions.add(Integer.valueOf(index));
                    } else {
                        int alphabetSize = this.alphabet.size();
                        group.add(item);
                        this.alphabet.get(alphabetSize - 1).addPlacedContent(group, true);
                    }
                } else {
                    // Handles a last entry that arrives while a group is still partial and the
                    // entry before it is ordinary. The last two recorded positions and the last
                    // row are removed. The entries from previous - groupIndex up to the one before
                    // the last are appended to the placed content of the row that is now last. The
                    // last entry is still added below as its own row, and any exception here is
                    // only printed.
                    if (groupIndex < groupSize && index == this.alphabetBackup.size() - 1) {
                        int previous = index - 1;
                        if (!this.alphabetBackup.get(previous).isSpecial()) {
                            try {
                                this.positions.remove(this.positions.size() - 1);
                                this.positions.remove(this.positions.size() - 1);
                                this.alphabet.remove(this.alphabet.size() - 1);
                                for (int k = previous - groupIndex; k < index; k++) {
                                    this.alphabet.get(this.alphabet.size() - 1).getPlacedContent().add(this.alphabetBackup.get(k));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A visible row ends the current group, so the group list is reset and the
                    // next ordinary entry starts a new one.
                    group.clear();
                    this.alphabet.add(item);
                    this.positions.add(Integer.valueOf(index));
                    groupIndex = 0;
                }
            }
        } else {
            for (VIndexBarItem item : this.alphabetBackup) {
                this.alphabet.add(item);
            }
        }
        refreshLayout();
    }

    /**
     * Hands followColor and four callbacks to VThemeIconUtils.setSystemColorOS4; each callback
     * forwards to the like-named method of this view.
     */
    public void applySystemColor() {
        VThemeIconUtils.setSystemColorOS4(getContext(), this.followColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorRom13AndLess(float f) {
                VThumbSelector.this.setThumbSystemColorRom13AndLess(f);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] iArr) {
                VThumbSelector.this.setThumbSystemColorNightModeRom14(iArr);
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] iArr) {
                VThumbSelector.this.setThumbSystemColorByDayModeRom14(iArr);
            }

            @Override
            public void setViewDefaultColor() {
                VThumbSelector.this.resetDefaultColor();
            }
        });
    }

    public void setThumbSystemColorRom13AndLess(float f) {
    }

    public void setThumbRadius(int i) {
    }

    public void resetDefaultColor() {
    }

    public void setThumbSystemColorNightModeRom14(int[] iArr) {
    }

    public void setThumbSystemColorByDayModeRom14(int[] iArr) {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This registration is paired with the unregister call in onDetachedFromWindow, so
        // hapticEnabled follows setting changes only while the view is attached.
        this.context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.HAPTIC_FEEDBACK_ENABLED), false, this.hapticObserver);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.hapticObserver != null) {
            this.context.getContentResolver().unregisterContentObserver(this.hapticObserver);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Reapplies the system color and the corner radius after any configuration change.
        applySystemColor();
        applySystemRadius();
    }

    /**
     * Clips the given view to a rounded rectangle of radius f. The outline reads the view's size
     * each time it is requested, so it follows later resizes. A null view is ignored.
     */
    public void setRoundOutline(View view, final float f) {
        if (view != null) {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), f);
                }
            });
            view.setClipToOutline(true);
        }
    }

    /**
     * Renders the whole bar into a new ARGB_8888 bitmap of the content size: the active highlight
     * first, then header bitmaps, alphabet rows and footer bitmaps. Each takes one itemHeight row,
     * counted down from the top padding plus contentOffsetY. The row counter runs on through all
     * three groups, so the first alphabet row sits below the last header bitmap.
     */
    public final Bitmap drawThumbBitmap(int i, int i2) {
        Canvas canvas = new Canvas();
        // The canvas gets the same night-mode value of 0 that the constructor applies to the view
        // and onDraw applies to its own canvas.
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        Bitmap createBitmap = Bitmap.createBitmap(i, i2, Bitmap.Config.ARGB_8888);
        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        int i3 = this.contentWidth;
        int i4 = this.itemHeight;
        int i5 = 0;
        canvas.setBitmap(createBitmap);
        // Metrics are recomputed before drawing so the rows match the current text size and the
        // current mode's spacing.
        updateItemMetrics();
        // The highlight is drawn first so the labels paint over it; i / 2 centres it horizontally.
        drawActiveThumb(i / 2, canvas);
        int paddingTop = getPaddingTop() + this.contentOffsetY;
        for (Bitmap bitmap : this.header) {
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The destination rect starts at a left offset that centres the bitmap's width (0 if
            // the bitmap is wider than the content) and ends at the content width, spanning the
            // full row height.
            float width = ((float) i3) > ((float) bitmap.getWidth()) ? (float) ((i3 - bitmap.getWidth()) / 2) : 0.0f;
            float f = (float) paddingTop;
            canvas.drawBitmap(bitmap, rect, new Rect((int) width, (int) ((((float) i5) * ((float) i4)) + f), i3, (int) (f + (((float) i5) * ((float) i4)) + ((float) i4))), this.textPaint);
            i5++;
        }
        int size = this.alphabet.size();
        for (int i6 = 0; i6 < size; i6++) {
            VIndexBarItem permissionAdapter = this.alphabet.get(i6);
            String content = (permissionAdapter == null || TextUtils.isEmpty(permissionAdapter.getContent())) ? "" : permissionAdapter.getContent();
            // Labels are centred horizontally; a label wider than contentWidth starts at x 0.
            float measureText = ((float) i3) > this.textPaint.measureText(content) ? (float) ((((float) i3) - this.textPaint.measureText(content)) / 2.0f) : 0.0f;
            // The baseline is row top + (itemHeight - textHeight) / 2 + textHeight - |descent|,
            // and a "." row is raised by a further textHeight / 4. With itemHeight 20, textHeight
            // 16 and descent 4, the baseline is 14 below the row top, or 10 for a dot.
            if (content.equals(".")) {
                canvas.drawText(content, measureText, ((float) paddingTop) + ((((float) i5) * ((float) i4)) + (((float) ((i4 - this.textHeight) / 2)) + ((float) this.textHeight) + (-Math.abs(fontMetrics.descent)) - ((float) (this.textHeight / 4)))), this.textPaint);
            } else {
                canvas.drawText(content, measureText, ((float) paddingTop) + ((((float) i5) * ((float) i4)) + (((float) ((i4 - this.textHeight) / 2)) + ((float) this.textHeight) + (-Math.abs(fontMetrics.descent)))), this.textPaint);
            }
            i5++;
        }
        for (Bitmap bitmap2 : this.footer) {
            Rect rect2 = new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
            float width2 = ((float) i3) > ((float) bitmap2.getWidth()) ? (float) ((i3 - bitmap2.getWidth()) / 2) : 0.0f;
            float f2 = (float) paddingTop;
            canvas.drawBitmap(bitmap2, rect2, new Rect((int) width2, (int) ((((float) i5) * ((float) i4)) + f2), i3, (int) (f2 + (((float) i5) * ((float) i4)) + ((float) i4))), this.textPaint);
            i5++;
        }
        return createBitmap;
    }

    /**
     * Draws the highlight as an activeWidth by activeHeight rounded rectangle with corner radius
     * activeRadius, centred on x and on getActiveCenterY.
     */
    public final void drawActiveThumb(int i, Canvas canvas) {
        int activeCenterY = getActiveCenterY();
        canvas.drawRoundRect(new RectF((float) (i - (this.activeWidth / 2)), (float) (activeCenterY - (this.activeHeight / 2)), (float) (i + (this.activeWidth / 2)), (float) (activeCenterY + (this.activeHeight / 2))), (float) this.activeRadius, (float) this.activeRadius, this.activePaint);
    }

    /**
     * Rebuilds and installs the bitmap when needed. Mode 1 (from onDraw) prefers the measured size
     * over the canvas size; mode 2 (from onLayout) uses the layout bounds. A bitmap is drawn only
     * when the content area is positive, at least one row exists, and the size changed or
     * needsLayout is set. Clearing the flag afterwards stops every onDraw from redrawing.
     */
    public final void updateLayout(int i, int i2, int i3) {
        if (i3 == 1) {
            int measuredHeight = getMeasuredHeight();
            if (measuredHeight > 0 && measuredHeight != i2) {
                i2 = measuredHeight;
            }
            int measuredWidth = getMeasuredWidth();
            if (measuredWidth > 0 && measuredWidth != i) {
                i = measuredWidth;
            }
        }
        int paddingLeft = (i - getPaddingLeft()) - getPaddingRight();
        int paddingTop = (i2 - getPaddingTop()) - getPaddingBottom();
        if (paddingLeft > 0 && paddingTop > 0) {
            if (!(this.lastWidth == i && this.lastHeight == i2)) {
                this.lastWidth = i;
                this.lastHeight = i2;
                this.needsLayout = true;
            }
            if (this.needsLayout && getAlphabetCount() > 0) {
                this.contentWidth = paddingLeft;
                // Rows are centred vertically: a 300px content height holding 20 rows of 12px
                // gives (300 - 240) / 2 = 30. Rows taller than the area give a negative value,
                // which is clamped to 0 so the rows start at the top padding.
                this.contentOffsetY = (paddingTop - (getAlphabetCount() * this.itemHeight)) / 2;
                if (this.contentOffsetY <= 0) {
                    this.contentOffsetY = 0;
                }
                setImageBitmap(drawThumbBitmap(paddingLeft, paddingTop));
                this.needsLayout = false;
            }
        }
    }

    /**
     * Turns a touched row into two source indices: [0] is the row's position, where the highlight
     * goes, and [1] is the entry under the finger. In simplified mode, a touch at or above the top
     * offset gives 0 for both, and a touch at or beyond the view height gives -1000, which
     * onTouchEvent ignores.
     */
    public final int[] resolveTouchPosition(MotionEvent event, int touchIndex, int topOffset) {
        int rawPos = 0;
        int rawIndex = 0;
        int[] result = new int[2];
        if (!simpledMode) {
            result[0] = touchIndex;
            result[1] = touchIndex;
            return result;
        }
        float relY = event.getY() - (float) topOffset;
        if (relY <= 0.0f) {
            result[0] = 0;
            result[1] = 0;
        } else if (relY >= (float) getHeight()) {
            result[0] = -1000;
            result[1] = -1000;
        } else {
            try {
                // [1] adds how far the finger is into the row, with the row's height split evenly
                // among its placed entries.
                rawPos = positions.get(touchIndex);
                result[0] = rawPos;
                rawIndex = rawPos;
                try {
                    int size = alphabet.get(touchIndex).getPlacedContent().size();
                    // Example: itemHeight 10, and row 1 is a "." row at position 1 holding B and
                    // C. A finger 17px below the offset gives (17 - 10) / (10 / 2) = 1.4,
                    // truncated to 1, so [1] is 2 (C). If the placed content cannot be read or is
                    // empty, the exception is logged and [1] stays at the row's position.
                    rawIndex += (int) ((relY - itemHeight * touchIndex) / (itemHeight / size));
                } catch (Exception e) {
                    VLogUtils.e(TAG, "getSimpledModePosition ex, ex=", e);
                }
                result[1] = rawIndex;
            } catch (Exception e) {
                result[0] = -1000;
                result[1] = -1000;
            }
        }
        return result;
    }

    /**
     * Receives from onTouchEvent the resolved position, the index and the centre Y of the touched
     * row.
     */
    public void onTouchSlide(MotionEvent motionEvent, int i, int i2, int i3) {
    }

    /**
     * Computes a row height from the font without the activeHeight floor that updateItemMetrics
     * applies. The gap is density * 2 when z is true and 4 * density otherwise, with density
     * truncated to an int. onMeasure uses the normal-mode value to test whether every entry fits.
     */
    public final int measureItemHeight(boolean z) {
        int i;
        int i2;
        if (z) {
            i = (int) this.context.getResources().getDisplayMetrics().density;
            i2 = 2;
        } else {
            i2 = (int) this.context.getResources().getDisplayMetrics().density;
            i = 4;
        }
        return (i2 * i) + ((int) (Math.abs(this.textPaint.getFontMetrics().leading + this.textPaint.getFontMetrics().ascent) + this.textPaint.getFontMetrics().descent));
    }

    /**
     * An entry is special only if its content is non-empty and it is the first or last of the
     * list, one of specialLabels, or already flagged. A null or empty entry is never special.
     */
    public final boolean isSpecialItem(int i, int i2, VIndexBarItem permissionAdapter) {
        return permissionAdapter != null && !TextUtils.isEmpty(permissionAdapter.getContent()) && (i == 0 || i == i2 - 1 || specialLabels.contains(permissionAdapter.getContent()) || permissionAdapter.isSpecial());
    }

    /**
     * Counts every source entry plus the header and footer bitmaps, unlike getAlphabetCount, which
     * counts drawn rows and shrinks in simplified mode.
     */
    public final int getTotalCount() {
        return this.alphabetBackup.size() + this.header.size() + this.footer.size();
    }

    @Override
    public void onDraw(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        // The button draws its current bitmap first; updateLayout runs afterwards, so a bitmap it
        // installs appears on a later draw.
        super.onDraw(canvas);
        updateLayout(canvas.getWidth(), canvas.getHeight(), 1);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        // Describes the entry at activeIndex, clamped into alphabetBackup's range. For "#" the
        // label becomes the content description and the role description is the custom or default
        // role text alone. For any other entry the role description is the label followed by that
        // text; an empty backup gives an empty label.
        super.onInitializeAccessibilityNodeInfo(info);
        String content;
        if (this.alphabetBackup != null && this.alphabetBackup.size() > 0) {
            if (this.activeIndex < 0) {
                this.activeIndex = 0;
            }
            if (this.activeIndex >= this.alphabetBackup.size()) {
                this.activeIndex = this.alphabetBackup.size() - 1;
            }
            content = this.alphabetBackup.get(this.activeIndex).getContent();
        } else {
            content = "";
        }
        if (!TextUtils.isEmpty(content) && (content.equals("#") || content.equals("#"))) {
            info.setContentDescription(content);
            info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription",
                    TextUtils.isEmpty(this.customRoleDescription) ? getResources().getString(R.string.torviria_vindex_role_description_rom13_5) : this.customRoleDescription);
        } else {
            info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription",
                    content + (TextUtils.isEmpty(this.customRoleDescription) ? getResources().getString(R.string.torviria_vindex_role_description_rom13_5) : this.customRoleDescription));
        }
    }

    @Override
    public void onMeasure(int i, int i2) {
        // Measures once with the incoming specs, then picks the mode. With auto-switch off the bar
        // stays normal. With it on, a height below autoSwitchHeight, or too small for all entries
        // at normal row height, selects simplified mode; otherwise normal mode.
        super.onMeasure(i, i2);
        int mode = View.MeasureSpec.getMode(i);
        int mode2 = View.MeasureSpec.getMode(i2);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        updateItemMetrics();
        // Normal-mode row height, used to test whether all entries fit whatever the current mode
        // is.
        int measureItemHeight = measureItemHeight(false);
        if (!this.autoSwitchEnabled) {
            this.availableHeight = 0;
            setSimpledMode(false);
            // Example: 27 entries at 20px plus 16px of padding need 556px, so a measured 400px is
            // raised to 556.
            if (measuredHeight < (measureItemHeight * getTotalCount()) + getPaddingTop() + getPaddingBottom()) {
                measuredHeight = getPaddingBottom() + getPaddingTop() + (getTotalCount() * measureItemHeight);
            }
        } else if (measuredHeight <= 0) {
            this.availableHeight = 0;
            setSimpledMode(false);
        } else if (this.autoSwitchHeight > 0 && measuredHeight < this.autoSwitchHeight) {
            // The rows are rebuilt when the height changed, so the fold always matches the space;
            // availableHeight records that height for rebuildAlphabet.
            boolean heightChanged = measuredHeight != this.availableHeight;
            this.availableHeight = measuredHeight;
            applySimpledMode(true, heightChanged);
        } else if (measuredHeight < (measureItemHeight * getTotalCount()) + getPaddingTop() + getPaddingBottom()) {
            boolean heightChanged = measuredHeight != this.availableHeight;
            this.availableHeight = measuredHeight;
            applySimpledMode(true, heightChanged);
        } else {
            this.availableHeight = 0;
            setSimpledMode(false);
        }
        // 1073741824 is MeasureSpec.EXACTLY. A non-exact width grows to the larger of the widest
        // drawn label and activeWidth, plus the horizontal padding.
        if (mode != 1073741824) {
            int i5 = 0;
            for (VIndexBarItem permissionAdapter : this.alphabet) {
                String content = (permissionAdapter == null || TextUtils.isEmpty(permissionAdapter.getContent())) ? "" : permissionAdapter.getContent();
                if (i5 < ((int) this.textPaint.measureText(content))) {
                    i5 = (int) this.textPaint.measureText(content);
                }
            }
            int i6 = i5;
            int i7 = this.activeWidth;
            if (i5 < i7) {
                i6 = i7;
            }
            int paddingLeft = getPaddingLeft() + getPaddingRight() + i6;
            if (paddingLeft > measuredWidth) {
                measuredWidth = paddingLeft;
            }
        }
        // A non-exact height that measured as 0 is sized for all rows at the current itemHeight
        // and clamped between getMinimumHeight and getMaxHeight.
        if (mode2 != 1073741824 && measuredHeight == 0) {
            measuredHeight = getPaddingTop() + (getTotalCount() * this.itemHeight) + getPaddingBottom();
            if (measuredHeight > getMaxHeight()) {
                measuredHeight = getMaxHeight();
            } else if (measuredHeight < getMinimumHeight()) {
                measuredHeight = getMinimumHeight();
            }
        }
        // The chosen size is passed back to super as EXACTLY specs.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(measuredWidth, 1073741824), View.MeasureSpec.makeMeasureSpec(measuredHeight, 1073741824));
    }

    @Override
    public void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
        // Mode 2 uses the layout bounds, so a new size rebuilds the bitmap right after layout.
        updateLayout(i3 - i, i4 - i2, 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int height;
        // A down outside the band of drawn rows returns false, so the gesture is not consumed and
        // its later events do not arrive here.
        if (motionEvent.getAction() == 0) {
            int paddingTop = this.contentOffsetY + getPaddingTop();
            if (motionEvent.getY() < paddingTop || motionEvent.getY() > (paddingTop + (getAlphabetCount() - 1) * this.itemHeight + this.itemHeight)) {
                return false;
            }
        }
        int paddingTop2 = this.contentOffsetY + getPaddingTop();
        if (getAlphabetCount() > 0 && this.itemHeight > 0) {
            // The row is the finger's distance below the first row divided by itemHeight, clamped
            // to the drawn rows; height becomes that row's centre Y for onTouchSlide.
            int y = (int) ((motionEvent.getY() - ((float) paddingTop2)) / ((float) this.itemHeight));
            if (y < 0) {
                y = 0;
            }
            if (y >= getAlphabetCount()) {
                y = getAlphabetCount() - 1;
            }
            if (y <= 0) {
                height = (this.itemHeight / 2) + paddingTop2;
            } else {
                height = paddingTop2 + (this.itemHeight * y) + (this.itemHeight / 2);
            }
            int[] resolveTouchPosition = resolveTouchPosition(motionEvent, y, paddingTop2);
            int i = resolveTouchPosition[0];
            int i2 = resolveTouchPosition[1];
            this.touchY = motionEvent.getY();
            // A -1000 from resolveTouchPosition is ignored for every action, and a negative
            // position is also ignored on ACTION_DOWN.
            if (!(i == -1000 || (i < 0 && motionEvent.getAction() == 0))) {
                int action = motionEvent.getAction();
                if (action != 0) {
                    // On ACTION_MOVE a new position triggers a redraw. onSlide is sent only when
                    // the position or the index changed, and activePosition and activeIndex are
                    // updated only in that branch, so they stay unchanged when no listener is set.
                    if (action == 2) {
                        this.touching = true;
                        if (i >= 0 && i != this.activePosition) {
                            this.needsLayout = true;
                            invalidate();
                        }
                        boolean z;
                        if (!(i >= 0 && i != this.activePosition) && !(i2 >= 0 && i2 != this.activeIndex)) {
                            z = false;
                        } else {
                            z = true;
                        }
                        if (this.slideListener != null && z) {
                            try {
                                // The content description is set to the selected-entry text and
                                // then cleared at once; a bad index only prints the exception.
                                setContentDescription(VResUtils.getString(this.context, R.string.torviria_vindex_selected, getAlphabetBackup().get(i2).getContent()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            setContentDescription("");
                            this.slideListener.onSlide(this, i2);
                            this.activePosition = i;
                            this.activeIndex = i2;
                            if (lraSupported) {
                                if (this.hapticEnabled) {
                                    vibrateTouch();
                                }
                            }
                        }
                    } else if (action == 1 || action == 3) {
                        // ACTION_UP or ACTION_CANCEL ends the slide: touching is cleared, so
                        // setActivePostion works again, and the bar is redrawn.
                        this.touching = false;
                        this.needsLayout = true;
                        invalidate();
                        if (this.slideListener != null) {
                            this.slideListener.onSlideEnd(this);
                        }
                    }
                } else {
                    // ACTION_DOWN gives haptic feedback, reports onSlideStart and moves the
                    // highlight to the touched row at once, whether or not a listener is set.
                    if ((lraSupported) && this.hapticEnabled) {
                        vibrateTouch();
                    }
                    if (this.slideListener != null) {
                        this.slideListener.onSlideStart(this, i2);
                    }
                    if (i >= 0 && i != this.activePosition) {
                        this.activePosition = i;
                        this.activeIndex = i2;
                        this.needsLayout = true;
                        invalidate();
                    }
                }
            }
            // Runs for every event that gets this far, including ignored ones, with the row centre
            // computed above.
            onTouchSlide(motionEvent, i, i2, height);
        }
        // Returning true keeps the rest of the gesture coming to this view once the down was
        // accepted.
        return true;
    }

    /** Plays the vendor haptic effect through the vibrator's hidden vibratorPro method, if present. */
    public final void vibrateTouch() {
        Method method;
        // Without a vibrator service nothing happens; a missing method or a failed call only
        // prints the exception.
        if (this.vibrator != null) {
            Class<?> cls = this.vibrator.getClass();
            try {
                method = cls.getDeclaredMethod("vibratorPro", Integer.TYPE, Long.TYPE, Integer.TYPE);
                if (method != null) {
                    ((Long) method.invoke(this.vibrator, 112, -1, -1)).longValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setSlideListener(OnSlideListener onSlideListener) {
        this.slideListener = onSlideListener;
    }

    public List<VIndexBarItem> getAlphabet() {
        return this.alphabet;
    }

    public List<VIndexBarItem> getAlphabetBackup() {
        return this.alphabetBackup;
    }

    /**
     * Number of drawn rows: header bitmaps, current alphabet rows and footer bitmaps. Drawing and
     * touch mapping use this count, not getTotalCount.
     */
    public int getAlphabetCount() {
        return this.alphabet.size() + this.header.size() + this.footer.size();
    }

    public int getAutoSwitchHeight() {
        return this.autoSwitchHeight;
    }

    public List<Bitmap> getFooter() {
        return this.footer;
    }

    public List<Bitmap> getHeader() {
        return this.header;
    }

    public int getTextColor() {
        return this.textPaint.getColor();
    }

    public float getTextSize() {
        return this.textPaint.getTextSize();
    }

    public void refreshLayout() {
        // 0 is View.VISIBLE. A hidden view marks nothing, so its bitmap is rebuilt only once its
        // size changes or a later call sets needsLayout.
        if (getVisibility() == 0) {
            this.needsLayout = true;
            requestLayout();
        }
    }

    public void setActiveColor(int i) {
        this.activePaint.setColor(i);
        refreshLayout();
    }

    public void setActiveHeight(int i) {
        this.activeHeight = i;
        refreshLayout();
    }

    /**
     * Ignored while touching is set, so an outside selection cannot pull the highlight away from
     * the finger during a slide; otherwise it goes through selectPosition.
     */
    public void setActivePostion(int i) {
        VLogUtils.d(TAG, "setActivePostion, isTouching=" + this.touching);
        if (!this.touching) {
            selectPosition(i);
        }
    }

    public void setActiveRadius(int i) {
        this.activeRadius = i;
        refreshLayout();
    }

    public void setActiveWidth(int i) {
        this.activeWidth = i;
        refreshLayout();
    }

    /**
     * Wraps each string in a VIndexBarItem, flags it with isSpecialItem and stores the same
     * objects in both alphabet and alphabetBackup. simpledMode is reset without a rebuild, so the
     * next onMeasure decides the mode again. A null list leaves the bar empty.
     */
    public void setAlphabet(List<String> list) {
        this.alphabet.clear();
        this.alphabetBackup.clear();
        int i = 0;
        this.simpledMode = false;
        if (list != null) {
            int size = list.size();
            while (i < size) {
                VIndexBarItem permissionAdapter = new VIndexBarItem(list.get(i), false);
                permissionAdapter.setSpecial(isSpecialItem(i, size, permissionAdapter));
                this.alphabet.add(permissionAdapter);
                this.alphabetBackup.add(permissionAdapter);
                i++;
            }
        }
        refreshLayout();
    }

    /**
     * Same as setAlphabet, but it takes the caller's items and overwrites their special flag with
     * isSpecialItem's result.
     */
    public void setAlphabetContent(List<VIndexBarItem> list) {
        this.alphabet.clear();
        this.alphabetBackup.clear();
        this.simpledMode = false;
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                VIndexBarItem permissionAdapter = list.get(i);
                permissionAdapter.setSpecial(isSpecialItem(i, size, permissionAdapter));
                this.alphabet.add(permissionAdapter);
                this.alphabetBackup.add(permissionAdapter);
            }
        }
        refreshLayout();
    }

    /**
     * Requests no layout; the new threshold takes effect at the next onMeasure, as does the flag
     * set by setEnableAutoSwitchMode.
     */
    public void setAutoSwitchHeight(int i) {
        this.autoSwitchHeight = i;
    }

    public void setCusRolDes(String str) {
        this.customRoleDescription = str;
    }

    public void setEnableAutoSwitchMode(boolean z) {
        this.autoSwitchEnabled = z;
    }

    public void setFollowColor(boolean z) {
        this.followColor = z;
        applySystemColor();
    }

    public void setFollowRadius(boolean z) {
        this.followRadius = z;
        applySystemRadius();
    }

    /**
     * Rebuilds only when the mode changes; applySimpledMode's force flag also rebuilds at an
     * unchanged mode.
     */
    public void setSimpledMode(boolean z) {
        if (this.alphabetBackup != null && this.simpledMode != z) {
            this.simpledMode = z;
            updateItemMetrics();
            rebuildAlphabet(z);
        }
    }

    public void setTextColor(int i) {
        this.textPaint.setColor(i);
        refreshLayout();
    }

    public void setTextSize(float f) {
        // Row height depends on the font, so metrics are recomputed before the bitmap is marked
        // stale; setTypeface does the same.
        this.textPaint.setTextSize(f);
        updateItemMetrics();
        refreshLayout();
    }

    public void setTypeface(Typeface typeface) {
        this.textPaint.setTypeface(typeface);
        updateItemMetrics();
        refreshLayout();
    }

    /**
     * Passes level 1 when followRadius is off, otherwise the system fillet level from
     * VThemeIconUtils.
     */
    public void applySystemRadius() {
        if (!this.followRadius) {
            setThumbRadius(1);
        } else {
            setThumbRadius(VThemeIconUtils.getSystemFilletLevel());
        }
    }

    /**
     * Returns the Y centre of the highlighted row. In simplified mode the row is activePosition's
     * index in positions; in normal mode it is activePosition itself. In both modes a value of 0
     * or -1 (not found) gives the first row. Example: top padding 4, contentOffsetY 5, itemHeight
     * 10 and row 3 give 4 + 5 + 30 + 5 = 44.
     */
    public int getActiveCenterY() {
        int i;
        int paddingTop = this.contentOffsetY + getPaddingTop();
        if (this.simpledMode) {
            int i2 = 0;
            try {
                i2 = this.positions.indexOf(Integer.valueOf(this.activePosition));
            } catch (Exception e) {
            }
            i = i2 <= 0 ? paddingTop + (this.itemHeight / 2) : paddingTop + (i2 * this.itemHeight) + (this.itemHeight / 2);
        } else {
            i = this.activePosition <= 0 ? paddingTop + (this.itemHeight / 2) : paddingTop + (this.activePosition * this.itemHeight) + (this.itemHeight / 2);
        }
        return i;
    }

    public void setToastBgColor(@ColorInt int i) {
        this.toastBgColor = i;
        applySystemColor();
    }
}
