package com.torviria.widget.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VThemeIconUtils;

/**
 * A rounded button with its text in a TextView. Draw types: 1 filled with the button colour, 2 an
 * outline in the stroke colour, any other text only. It follows the system colour unless told not to.
 */
public class VBaseButton extends FrameLayout implements VThemeIconUtils.ISystemColorRom14 {
    public static final int DRAW_TYPE_FILL = 1;
    public static final int DRAW_TYPE_STROKE = 2;
    /** Pressed scale of animation type 2 (cards); the others use 0.95. */
    private static final float[] PRESSED_SCALE = {0.95f, 0.95f, 0.9f};

    private final TextView buttonTextView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int drawType = DRAW_TYPE_STROKE;
    private int strokeColor;
    private int fillColor;
    private int strokeWidth = VPixelUtils.dp2Px(1.5f);
    private float cornerRadius = VPixelUtils.dp2Px(20f);
    private boolean followColor = VThemeIconUtils.getFollowSystemColor();
    private int animType;

    public VBaseButton(Context context) {
        this(context, null);
    }

    public VBaseButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VBaseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw by default, and the outline and fill are drawn there, so
        // drawing must be turned on.
        setWillNotDraw(false);
        // Clickable, so the button receives the whole touch sequence and the press animation sees
        // UP and CANCEL.
        setClickable(true);
        buttonTextView = new TextView(context);
        buttonTextView.setGravity(Gravity.CENTER);
        buttonTextView.setSingleLine();
        int padding = VPixelUtils.dp2Px(16f);
        buttonTextView.setPadding(padding, VPixelUtils.dp2Px(8f), padding, VPixelUtils.dp2Px(8f));
        addView(buttonTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        buttonTextView.setText(a.getText(0));
        a.recycle();
        // Starts from the theme colour; the system colour call below may replace it.
        strokeColor = fillColor = VThemeIconUtils.getThemeMainColor(context);
        buttonTextView.setTextColor(strokeColor);
        // Must come after the text view exists, because the callbacks recolour its text.
        VThemeIconUtils.setSystemColorOS4(context, followColor, this);
    }

    public TextView getButtonTextView() {
        return buttonTextView;
    }

    public void setText(CharSequence text) {
        buttonTextView.setText(text);
    }

    public void setText(int resId) {
        buttonTextView.setText(resId);
    }

    public void setTextColor(int color) {
        buttonTextView.setTextColor(color);
    }

    public void setTextColor(ColorStateList colors) {
        buttonTextView.setTextColor(colors);
    }

    public int getCurrentTextColor() {
        return buttonTextView.getCurrentTextColor();
    }

    public void setIcon(Drawable icon) {
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        buttonTextView.setCompoundDrawablesRelative(icon, null, null, null);
        buttonTextView.setCompoundDrawablePadding(icon == null ? 0 : VPixelUtils.dp2Px(4f));
    }

    public int getDrawType() {
        return drawType;
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
        if (drawType == DRAW_TYPE_FILL) {
            // Fill sets white text. Other types leave the text colour as it is, so set it again
            // after leaving fill.
            buttonTextView.setTextColor(0xffffffff);
        }
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        // Fill and stroke share one colour. Unlike applyColor, this leaves the text colour alone.
        fillColor = color;
        invalidate();
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        invalidate();
    }

    public void setFollowColor(boolean followColor) {
        this.followColor = followColor;
        VThemeIconUtils.setSystemColorOS4(getContext(), followColor, this);
    }

    public void setAnimType(int animType) {
        this.animType = animType;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        buttonTextView.setEnabled(enabled);
        // A disabled button is dimmed to 30% as a whole, text and shape alike.
        setAlpha(enabled ? 1f : 0.3f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            // animType is clamped into the table: below 0 uses entry 0, and 2 or above uses 0.9.
            float scale = PRESSED_SCALE[Math.min(Math.max(animType, 0), PRESSED_SCALE.length - 1)];
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                animate().scaleX(scale).scaleY(scale).setDuration(150).start();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                // CANCEL must also restore the scale, or a press taken over by a parent leaves the
                // button shrunk.
                animate().scaleX(1f).scaleY(1f).setDuration(150).start();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so the outline, which is centred on the path, stays inside the
        // view. A 1.5dp stroke at density 3 is 5 px, giving an inset of 2.5 px.
        float inset = strokeWidth / 2f;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Capped at half the height, so a short button gets fully round ends: 20dp on bounds 30 px
        // tall gives 15 px.
        float radius = Math.min(cornerRadius, bounds.height() / 2f);
        if (drawType == DRAW_TYPE_FILL) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawRoundRect(bounds, radius, radius, paint);
        } else if (drawType == DRAW_TYPE_STROKE) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawRoundRect(bounds, radius, radius, paint);
        }
    }

    private void applyColor(int color) {
        strokeColor = fillColor = color;
        // A filled button keeps its white text; only the shape takes the new colour.
        if (drawType != DRAW_TYPE_FILL) {
            buttonTextView.setTextColor(color);
        }
        invalidate();
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        // By day, entry 2 (the primary itself) is used.
        applyColor(colors[2]);
    }

    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        // At night, entry 1, one shade darker than the primary, is used.
        applyColor(colors[1]);
    }

    @Override
    public void setSystemColorRom13AndLess(float romVersion) {
        applyColor(VThemeIconUtils.getSystemPrimaryColor());
    }

    @Override
    public void setViewDefaultColor() {
        applyColor(VThemeIconUtils.getThemeMainColor(getContext()));
    }
}
