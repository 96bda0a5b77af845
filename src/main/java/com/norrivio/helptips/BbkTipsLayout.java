/*
 * Lays out a single child as tip content and draws a filled triangular arrow beside it in the tip
 * color, on the side chosen by arrowGravity (3, 5, 48 or 80). onMeasure adds arrowHeight to the
 * width or height, onLayout shifts the child for top and left arrows, and dispatchDraw draws the
 * child and then the arrow. The arrow tip is the midpoint of the facing edge from getArrowAnchor
 * plus arrowOffset along that edge. Attributes are read once at construction, and the setters
 * store a value and request layout.
 */
package com.norrivio.helptips;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.norrivio.R;

public class BbkTipsLayout extends ViewGroup
{
    /**
     * Depth of the arrow in pixels, added to the measured size on the arrow's axis; defaults to 0.
     */
    public int arrowHeight;
    public Paint arrowPaint;
    public Path arrowPath;
    /**
     * Length of the arrow's base in pixels, centred on the tip; halved with integer division when
     * drawn.
     */
    public int arrowWidth;
    /**
     * May be null when the attribute is absent, in which case updateContentBackground leaves the
     * child's background alone.
     */
    public Drawable contentBackground;
    // Gravity value: 3 = left, 5 = right, 48 = top, 80 = bottom
    public int arrowGravity;
    /**
     * Used both as the arrow paint color and as the tint of contentBackground; defaults to 0.
     */
    public int tipsColor;
    public View tipsContent;
    /**
     * Shift of the arrow tip along its edge in pixels: added to x for top and bottom, and to y for
     * left and right.
     */
    public float arrowOffset;
    
    /**
     * Falls back to the BbkHelpTipsStyle theme attribute and then the BbkHelpTips style for
     * defaults.
     */
    public BbkTipsLayout(final Context context, final AttributeSet set) {
        this(context, set, R.attr.BbkHelpTipsStyle);
    }
    
    public BbkTipsLayout(final Context context, final AttributeSet set, final int defStyleAttr) {
        this(context, set, defStyleAttr, R.style.BbkHelpTips);
    }
    
    public BbkTipsLayout(final Context context, final AttributeSet set, final int defStyleAttr, final int defStyleRes) {
        super(context, set, defStyleAttr, defStyleRes);
        this.arrowOffset = 0.0f;
        this.contentBackground = null;
        this.arrowPaint = new Paint();
        this.arrowPath = new Path();
        this.tipsContent = null;
        // The TypedArray is recycled right after these reads, so every value is copied into a
        // field here; gravity defaults to 48 (top).
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(set, R.styleable.BbkHelpTips, defStyleAttr, defStyleRes);
        this.arrowGravity = obtainStyledAttributes.getInt(R.styleable.BbkHelpTips_android_gravity, 48);
        this.arrowWidth = obtainStyledAttributes.getDimensionPixelSize(R.styleable.BbkHelpTips_tipsArrowWidth, 0);
        this.arrowHeight = obtainStyledAttributes.getDimensionPixelSize(R.styleable.BbkHelpTips_tipsArrowHeight, 0);
        this.tipsColor = obtainStyledAttributes.getColor(R.styleable.BbkHelpTips_tipsBackgroundColor, 0);
        this.contentBackground = obtainStyledAttributes.getDrawable(R.styleable.BbkHelpTips_tipsContentBackground);
        obtainStyledAttributes.recycle();
    }
    
    public PointF applyArrowOffset(final PointF pointF) {
        // Any other gravity value leaves the point unchanged.
        switch (this.arrowGravity) {
            case 48:
            case 80: {
                pointF.x += this.arrowOffset;
                break;
            }
            case 3:
            case 5: {
                pointF.y += this.arrowOffset;
                break;
            }
        }
        return pointF;
    }
    
    public void drawArrow(final Canvas canvas) {
        Log.d("BbkTipsLayout", "drawArrow mGravity:" + this.arrowGravity + " mArrowWidth: " + this.arrowWidth + " mArrowHeight:" + this.arrowHeight + " mArrowTopOffset:" + this.arrowOffset);
        this.arrowPaint.setColor(this.tipsColor);
        this.arrowPaint.setAntiAlias(true);
        this.arrowPath.reset();
        // With no child the method returns before drawing, leaving the path empty.
        final View child = this.getChildAt(0);
        if (child == null) {
            return;
        }
        final int measuredWidth = child.getMeasuredWidth();
        final int measuredHeight = child.getMeasuredHeight();
        final PointF arrowTopPoint = this.getArrowTopPoint();
        // Each case traces base corner, tip, other base corner, and drawPath fills that as a
        // triangle under the paint's default fill style. For top gravity with width 21, height 10
        // and tip (50,0), half-width is 10, giving corners (40,10) and (60,10). The base lies at
        // arrowHeight for left and top, and at the child's measured size for right and bottom.
        switch (this.arrowGravity) {
            case 3: {
                this.arrowPath.moveTo((float)this.arrowHeight, arrowTopPoint.y - this.arrowWidth / 2);
                this.arrowPath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                this.arrowPath.lineTo((float)this.arrowHeight, arrowTopPoint.y + this.arrowWidth / 2);
                break;
            }
            case 48: {
                this.arrowPath.moveTo(arrowTopPoint.x - this.arrowWidth / 2, (float)this.arrowHeight);
                this.arrowPath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                this.arrowPath.lineTo(arrowTopPoint.x + this.arrowWidth / 2, (float)this.arrowHeight);
                break;
            }
            case 80: {
                this.arrowPath.moveTo(arrowTopPoint.x - this.arrowWidth / 2, measuredHeight);
                this.arrowPath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                this.arrowPath.lineTo(arrowTopPoint.x + this.arrowWidth / 2, measuredHeight);
                break;
            }
            case 5: {
                this.arrowPath.moveTo((float)measuredWidth, arrowTopPoint.y - this.arrowWidth / 2);
                this.arrowPath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                this.arrowPath.lineTo((float)measuredWidth, arrowTopPoint.y + this.arrowWidth / 2);
                break;
            }
        }
        canvas.drawPath(this.arrowPath, this.arrowPaint);
    }
    
    /**
     * Gives the midpoint of the edge facing the arrow, in this view's coordinates, using half the
     * child's measured size for the other coordinate; bottom and right use this view's own
     * measured height or width. For top gravity with a 200-pixel-wide child the result is (100,
     * 0). No child or an unknown gravity gives (0, 0).
     */
    public PointF getArrowAnchor() {
        final PointF pointF = new PointF(0.0f, 0.0f);
        final View child = this.getChildAt(0);
        if (child == null) {
            return pointF;
        }
        final int measuredWidth = child.getMeasuredWidth();
        final int measuredHeight = child.getMeasuredHeight();
        switch (this.arrowGravity) {
            case 3: {
                pointF.x = 0.0f;
                pointF.y = measuredHeight / 2.0f;
                break;
            }
            case 48: {
                pointF.x = measuredWidth / 2.0f;
                pointF.y = 0.0f;
                break;
            }
            case 80: {
                pointF.x = measuredWidth / 2.0f;
                pointF.y = (float)this.getMeasuredHeight();
                break;
            }
            case 5: {
                pointF.x = (float)this.getMeasuredWidth();
                pointF.y = measuredHeight / 2.0f;
                break;
            }
        }
        return pointF;
    }
    
    /**
     * Caches child 0 in tipsContent, then tints contentBackground and sets it on the child only
     * when both exist.
     */
    public void updateContentBackground() {
        this.tipsContent = this.getChildAt(0);
        Log.d("BbkTipsLayout", "BbkTipsLayout mTipsContent: " + this.tipsContent);
        if (this.tipsContent != null && this.contentBackground != null) {
            this.contentBackground.setTint(this.tipsColor);
            this.tipsContent.setBackground(this.contentBackground);
        }
    }
    
    @Override
    public void dispatchDraw(final Canvas canvas) {
        // The arrow is drawn after the children, so it paints over them where they overlap.
        super.dispatchDraw(canvas);
        this.drawArrow(canvas);
    }
    
    public int getArrowHeight() {
        return this.arrowHeight;
    }
    
    /**
     * getArrowAnchor builds a new point on each call, so changing it in place affects no shared
     * state.
     */
    public PointF getArrowTopPoint() {
        final PointF arrowAnchor = this.getArrowAnchor();
        this.applyArrowOffset(arrowAnchor);
        return arrowAnchor;
    }
    
    public int getArrowWidth() {
        return this.arrowWidth;
    }
    
    /**
     * Refreshes tipsContent, re-measures the child at exactly its current measured size and
     * returns that size, or null with no child.
     */
    public Size getContentSize() {
        if ((this.tipsContent = this.getChildAt(0)) != null) {
            this.tipsContent.measure(View.MeasureSpec.makeMeasureSpec(this.tipsContent.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(this.tipsContent.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            return new Size(this.tipsContent.getMeasuredWidth(), this.tipsContent.getMeasuredHeight());
        }
        return null;
    }
    
    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final View child = this.getChildAt(0);
        if (child == null) {
            return;
        }
        Log.d("BbkTipsLayout", "onLayout mGravity:" + this.arrowGravity);
        // For top (48) and left (3) the child moves down or right by arrowHeight to leave room for
        // the arrow. For other gravities it stays at the padding origin, so the extra space
        // measured for bottom or right lies after it. With top gravity, paddingTop 8, arrowHeight
        // 12 and a 40-pixel child, the child spans 20 to 60.
        int paddingTop = this.getPaddingTop();
        int paddingLeft = this.getPaddingLeft();
        int measuredWidth = child.getMeasuredWidth() + paddingLeft;
        int measuredHeight = child.getMeasuredHeight() + paddingTop;
        switch (this.arrowGravity) {
            case 48: {
                paddingTop += this.arrowHeight;
                measuredHeight = paddingTop + child.getMeasuredHeight();
                break;
            }
            case 3: {
                paddingLeft += this.arrowHeight;
                measuredWidth = paddingLeft + child.getMeasuredWidth();
                break;
            }
        }
        child.layout(paddingLeft, paddingTop, measuredWidth, measuredHeight);
    }
    
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final View child = this.getChildAt(0);
        if (child == null) {
            this.setMeasuredDimension(0, 0);
            return;
        }
        // The child is measured against this view's full specs; padding and arrow depth are added
        // to its size afterwards.
        this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        final int measuredState = ViewGroup.combineMeasuredStates(0, child.getMeasuredState());
        final int paddedWidth = width + (this.getPaddingLeft() + this.getPaddingRight());
        final int paddedHeight = height + (this.getPaddingTop() + this.getPaddingBottom());
        // For left gravity with a 100x40 child, padding 4 on each side and arrowHeight 10, the
        // size is 118x48 before it is resolved against the specs.
        switch (this.arrowGravity) {
            case 3:
            case 5: {
                width = paddedWidth + this.arrowHeight;
                height = paddedHeight;
                break;
            }
            case 48:
            case 80: {
                height = paddedHeight + this.arrowHeight;
                width = paddedWidth;
                break;
            }
            default: {
                width = paddedWidth;
                height = paddedHeight;
                break;
            }
        }
        // Resolves each size against its spec and carries the child's measured state, including
        // its too-small flag.
        this.setMeasuredDimension(ViewGroup.resolveSizeAndState(width, widthMeasureSpec, measuredState), ViewGroup.resolveSizeAndState(height, heightMeasureSpec, measuredState));
    }
    
    /**
     * Arrow geometry is not cached, so the next draw after layout picks up the new value.
     */
    public void setArrowGravity(final int arrowGravity) {
        this.arrowGravity = arrowGravity;
        this.requestLayout();
    }
    
    public void setArrowHeight(final int arrowHeight) {
        this.arrowHeight = arrowHeight;
        this.requestLayout();
    }
    
    public void setArrowOffset(final float arrowOffset) {
        this.arrowOffset = arrowOffset;
        this.requestLayout();
    }
    
    public void setArrowWidth(final int arrowWidth) {
        this.arrowWidth = arrowWidth;
        this.requestLayout();
    }
    
    /**
     * Does not set this view's background: it changes tipsColor, re-tints the child's background
     * and requests layout.
     */
    @Override
    public void setBackgroundColor(final int tipsColor) {
        this.tipsColor = tipsColor;
        this.updateContentBackground();
        this.requestLayout();
    }
}
