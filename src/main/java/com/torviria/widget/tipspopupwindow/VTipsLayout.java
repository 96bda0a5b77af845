/*
 * Draws a speech-bubble tip made of one content child and a triangular arrow painted beside it.
 * The child's background is a rounded, stroked GradientDrawable. onMeasure adds arrowHeight to the
 * width or the height according to arrowGravity, onLayout moves the child away from a left or top
 * arrow, and dispatchDraw paints the arrow after the children. The arrow tip is getArrowAnchor
 * plus arrowOffset. backgroundColor and strokeColor are shared by the child's background and the
 * arrow, so both read as one shape. Only child 0 is used; without it the view measures 0x0 and
 * nothing is laid out or drawn.
 */
package com.torviria.widget.tipspopupwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;

/**
 * Tips弹出气泡框基布局，负责Tips弹出框内容的测量和布局以及箭头的绘制。
 */
public class VTipsLayout extends ViewGroup {

    /**
     * 箭头至边缘的距离
     */
    public static final int ARROW_EDGE_OFFSET = VResUtils.dp2Px(28);

    /**
     * Serves as the stroke width of the background drawable and of the arrow edges, and as the
     * distance the arrow base sits inside the content edge.
     */
    public static final int STROKE_WIDTH = VResUtils.dp2Px(1);

    /**
     * tips 背景
     */
	public GradientDrawable tipsBackground = null;

    /**
     * 箭头的宽度
     */
	public int arrowWidth;

    /**
     * 箭头的高度
     */
	public int arrowHeight;

    /**
     * Compared against Gravity.LEFT, TOP, RIGHT, BOTTOM and the four LEFT/RIGHT with TOP/BOTTOM
     * combinations; any other value matches no case, so no arrow space is added and the arrow path
     * stays empty.
     */
    public int arrowGravity;

    /**
     * Shared by the content background and the arrow fill paint, so both must be updated together
     * through setBackgroundColor.
     */
    public int backgroundColor;

    /**
     * Stays 0 until setStrokeColor is called; used for both the drawable outline and the two arrow
     * edge lines.
     */
    public int strokeColor;

    /**
     * Sets the drawable's corner radius and also feeds the height check in drawArrow that decides
     * arrowInset.
     */
    public float radius;

    /**
     * 箭头的偏移
     */
    public float arrowOffset = 0f;

    /**
     * Both paints are reconfigured at the start of every drawArrow call, so setting them elsewhere
     * has no lasting effect.
     */
    public Paint fillPaint = new Paint();

    public Paint strokePaint = new Paint();

    public Path arrowPath = new Path();

    /**
     * Holds two line segments for Canvas.drawLines, points (0,1)-(2,3) and (4,5)-(6,7), which form
     * the two slanted sides. The base is left unstroked so the arrow joins the bubble without a
     * line across it.
     */
    public float[] arrowPoints = new float[8];

    /**
     * Cached reference to child 0, reassigned by getContentSize and updateBackground each time
     * they run.
     */
    public View tipsContent = null;

    /**
     * 箭头宽度缩小的偏移量
     */
    public int arrowInset = 0;

    public VTipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public VTipsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    /**
     * Runs from both constructors; mutate() gives this view its own drawable state, so the color
     * and stroke changes below do not leak into other users of the same resource.
     */
    public final void initResources() {
        tipsBackground = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.torviria_tipspopupwindow_background_rom13_5).mutate();
        backgroundColor = getContext().getResources().getColor(R.color.torviria_tips_background_color_rom13_5);
        arrowGravity = Gravity.TOP;
        arrowWidth = (int)getContext().getResources().getDimension(R.dimen.vigour_tips_arrow_width);
        arrowHeight = (int)getContext().getResources().getDimension(R.dimen.vigour_tips_arrow_height);
    }

    /**
     * Returns the arrow tip before any offset, in this view's coordinates. Example: TOP with a 200
     * px wide child gives (100, 0), and LEFT|TOP gives (ARROW_EDGE_OFFSET, 0). Bottom cases use
     * this view's measured height, so the tip lands on the bottom edge of the extra arrow space.
     * An unmatched gravity leaves (0, 0).
     */
    public PointF getArrowAnchor() {
        PointF arrowAnchor = new PointF(0, 0);
        View contentView = getChildAt(0);
        if (contentView == null) {
            return arrowAnchor;
        }
        int contentViewWidth = contentView.getMeasuredWidth();
        int contentViewHeight = contentView.getMeasuredHeight();
        switch (arrowGravity) {
            case Gravity.LEFT:
                arrowAnchor.x = 0;
                arrowAnchor.y = (contentViewHeight / 2f);
                break;
            case Gravity.LEFT | Gravity.TOP:
                arrowAnchor.x = ARROW_EDGE_OFFSET;
                arrowAnchor.y = 0;
                break;
            case Gravity.LEFT | Gravity.BOTTOM:
                arrowAnchor.x = ARROW_EDGE_OFFSET;
                arrowAnchor.y = getMeasuredHeight();
                break;
            case Gravity.TOP:
                arrowAnchor.x = (contentViewWidth / 2f);
                arrowAnchor.y = 0;
                break;
            case Gravity.BOTTOM:
                arrowAnchor.x = (contentViewWidth / 2f);
                arrowAnchor.y = getMeasuredHeight();
                break;
            case Gravity.RIGHT:
                arrowAnchor.x = getMeasuredWidth();
                arrowAnchor.y = (contentViewHeight / 2f);
                break;
            case Gravity.RIGHT | Gravity.TOP:
                arrowAnchor.x = contentViewWidth - ARROW_EDGE_OFFSET;
                arrowAnchor.y = 0;
                break;
            case Gravity.RIGHT | Gravity.BOTTOM:
                arrowAnchor.x = contentViewWidth - ARROW_EDGE_OFFSET;
                arrowAnchor.y = getMeasuredHeight();
                break;
        }
        return arrowAnchor;
    }


    /**
     * Mutates the given point and returns the same instance. Side arrows slide vertically and top
     * or bottom arrows slide horizontally, e.g. anchor (100, 0) with arrowOffset 10 becomes (110,
     * 0).
     */
    public PointF applyArrowOffset(PointF arrowPoint) {
        switch (arrowGravity) {
            case Gravity.LEFT: // intentionally fall through
            case Gravity.RIGHT:
                arrowPoint.y += arrowOffset;
                break;
            case Gravity.TOP: // intentionally fall through
            case Gravity.BOTTOM:
            case Gravity.LEFT | Gravity.TOP:
            case Gravity.RIGHT | Gravity.TOP:
            case Gravity.LEFT | Gravity.BOTTOM:
            case Gravity.RIGHT | Gravity.BOTTOM:
                arrowPoint.x += arrowOffset;
                break;
            default:
                // Ignore
        }
        return arrowPoint;
    }

    public PointF getArrowTopPoint() {
        PointF anchor = getArrowAnchor();
        return applyArrowOffset(anchor);
    }

    /**
     * Rebuilds the arrow from scratch on each draw; it depends on measured sizes, so it only gives
     * correct geometry after a measure pass. The base corners sit at the arrowHeight line for top
     * arrows and at the child's bottom edge for bottom arrows. Each is pulled STROKE_WIDTH toward
     * the content, so the fill paints over the bubble outline where the two meet.
     */
    public void drawArrow(Canvas canvas) {
        VLogUtils.d("VTipsLayout", "drawArrow mGravity:" + this.arrowGravity + " mArrowWidth: " + arrowWidth + " mArrowHeight:" + arrowHeight + " mArrowTopOffset:" + arrowOffset);
        fillPaint.setColor(this.backgroundColor);
        fillPaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(STROKE_WIDTH);
        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias(true);
        arrowPath.reset();

        View childView = getChildAt(0);
        if (childView == null) {
            return;
        }
        int childWidth = childView.getMeasuredWidth();
        int childHeight = childView.getMeasuredHeight();
        // Example: radius 12 and arrowHeight 8 give a threshold of 32, so a 30 px tall canvas sets
        // arrowInset to 2. Only the LEFT and RIGHT branches use it, moving the base of a side
        // arrow further inward.
        if (canvas.getHeight() < radius * 2 + arrowHeight) { //箭头高度不够时，做适配处理
            arrowInset = 2;
        } else { //箭头高度够时，无适配
            arrowInset = 0;
        }
        PointF anchor = getArrowTopPoint();
        switch (arrowGravity) {
            case Gravity.LEFT:
                arrowPath.moveTo(arrowHeight + arrowInset + STROKE_WIDTH, anchor.y - arrowWidth / 2);
                arrowPath.lineTo(anchor.x, anchor.y);
                arrowPath.lineTo(arrowHeight + arrowInset + STROKE_WIDTH, anchor.y + arrowWidth / 2);
                // Each branch fills the segment array with the same three corners, repeating the
                // tip so that both slanted sides share it.
                arrowPoints[0] = arrowHeight + arrowInset + STROKE_WIDTH;
                arrowPoints[1] = anchor.y - arrowWidth / 2;
                arrowPoints[2] = anchor.x;
                arrowPoints[3] = anchor.y;
                arrowPoints[4] = anchor.x;
                arrowPoints[5] = anchor.y;
                arrowPoints[6] = arrowHeight + arrowInset + STROKE_WIDTH;
                arrowPoints[7] = anchor.y + arrowWidth / 2;
                break;
            case Gravity.LEFT | Gravity.TOP:
                arrowPath.moveTo(anchor.x - arrowWidth / 2, arrowHeight + STROKE_WIDTH);
                arrowPath.lineTo(anchor.x, anchor.y);
                arrowPath.lineTo(anchor.x + arrowWidth / 2, arrowHeight + STROKE_WIDTH);
                arrowPoints[0] = anchor.x - arrowWidth / 2;
                arrowPoints[1] = arrowHeight + STROKE_WIDTH;
                arrowPoints[2] = anchor.x;
                arrowPoints[3] = anchor.y;
                arrowPoints[4] = anchor.x;
                arrowPoints[5] = anchor.y;
                arrowPoints[6] = anchor.x + arrowWidth / 2;
                arrowPoints[7] = arrowHeight + STROKE_WIDTH;
                break;
            case Gravity.LEFT | Gravity.BOTTOM:
                arrowPath.moveTo(anchor.x - arrowWidth / 2, childHeight - STROKE_WIDTH);
                arrowPath.lineTo(anchor.x, anchor.y - 3);
                arrowPath.lineTo(anchor.x + arrowWidth / 2, childHeight - STROKE_WIDTH);
                arrowPoints[0] = anchor.x - arrowWidth / 2;
                arrowPoints[1] = childHeight - STROKE_WIDTH;
                arrowPoints[2] = anchor.x;
                arrowPoints[3] = anchor.y - 3;
                arrowPoints[4] = anchor.x;
                arrowPoints[5] = anchor.y - 3;
                arrowPoints[6] = anchor.x + arrowWidth / 2;
                arrowPoints[7] = childHeight - STROKE_WIDTH;
                break;
            case Gravity.TOP: // intentionally fall through
            case Gravity.RIGHT | Gravity.TOP:
                arrowPath.moveTo(anchor.x - arrowWidth / 2, arrowHeight + STROKE_WIDTH);
                arrowPath.lineTo(anchor.x, anchor.y);
                arrowPath.lineTo(anchor.x + arrowWidth / 2, arrowHeight + STROKE_WIDTH);
                arrowPoints[0] = anchor.x - arrowWidth / 2;
                arrowPoints[1] = arrowHeight + STROKE_WIDTH;
                arrowPoints[2] = anchor.x;
                arrowPoints[3] = anchor.y;
                arrowPoints[4] = anchor.x;
                arrowPoints[5] = anchor.y;
                arrowPoints[6] = anchor.x + arrowWidth / 2;
                arrowPoints[7] = arrowHeight + STROKE_WIDTH;
                break;
            case Gravity.BOTTOM: // intentionally fall through
            case Gravity.RIGHT | Gravity.BOTTOM:
                arrowPath.moveTo(anchor.x - arrowWidth / 2, childHeight - STROKE_WIDTH);
                arrowPath.lineTo(anchor.x, anchor.y - 3);
                arrowPath.lineTo(anchor.x + arrowWidth / 2, childHeight - STROKE_WIDTH);
                arrowPoints[0] = anchor.x - arrowWidth / 2;
                arrowPoints[1] = childHeight - STROKE_WIDTH;
                arrowPoints[2] = anchor.x;
                arrowPoints[3] = anchor.y - 3;
                arrowPoints[4] = anchor.x;
                arrowPoints[5] = anchor.y - 3;
                arrowPoints[6] = anchor.x + arrowWidth / 2;
                arrowPoints[7] = childHeight - STROKE_WIDTH;
                break;
            case Gravity.RIGHT:
                arrowPath.moveTo(childWidth - arrowInset - STROKE_WIDTH, anchor.y - arrowWidth / 2);
                arrowPath.lineTo(anchor.x, anchor.y);
                arrowPath.lineTo(childWidth - arrowInset - STROKE_WIDTH, anchor.y + arrowWidth / 2);
                arrowPoints[0] = childWidth - STROKE_WIDTH;
                arrowPoints[1] = anchor.y - arrowWidth / 2;
                arrowPoints[2] = anchor.x;
                arrowPoints[3] = anchor.y;
                arrowPoints[4] = anchor.x;
                arrowPoints[5] = anchor.y;
                arrowPoints[6] = childWidth - arrowInset - STROKE_WIDTH;
                arrowPoints[7] = anchor.y + arrowWidth / 2;
                break;
        }
        //绘制内部填充
        canvas.drawPath(arrowPath, fillPaint);
        //绘制描边
        canvas.drawLines(arrowPoints, strokePaint);
        VLogUtils.i("myDraw", "drawArrow is run! ");
    }

    /**
     * 获取内容的宽度和高度
     */
    public Size getContentSize(){
        // Re-measuring with exact specs of the current size leaves the size unchanged, so this
        // reports the size from the last measure pass; before any measure pass both values are 0.
        tipsContent = getChildAt(0);
        if (tipsContent != null) {
            // The current measured sizes are passed in as exact measure specs built with
            // MeasureSpec.makeMeasureSpec. Returns null when there is no child.
            tipsContent.measure(
                    View.MeasureSpec.makeMeasureSpec(tipsContent.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(tipsContent.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            return new Size(tipsContent.getMeasuredWidth(), tipsContent.getMeasuredHeight());
        }
        return null;
    }

    /**
     * The child keeps its measured size and is offset only by padding and, for LEFT or top arrows,
     * by arrowHeight. For RIGHT or bottom arrows it stays at the padding origin, and the extra
     * space measured in onMeasure is left free to the right or below.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        View contentView = getChildAt(0);
        if (contentView == null) {
            return;
        }
        VLogUtils.d("VTipsLayout", "onLayout mGravity:" + this.arrowGravity);
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        int childRight = childLeft + contentView.getMeasuredWidth();
        int childBottom = childTop + contentView.getMeasuredHeight();
        switch (arrowGravity) {
            case Gravity.LEFT:
                childLeft += arrowHeight;
                childRight = childLeft + contentView.getMeasuredWidth();
                break;
            case Gravity.TOP: // intentionally fall through
            case Gravity.LEFT | Gravity.TOP:
            case Gravity.RIGHT | Gravity.TOP:
                childTop += arrowHeight;
                childBottom = childTop + contentView.getMeasuredHeight();
                break;
        }
        contentView.layout(childLeft, childTop, childRight, childBottom);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        View contentView = getChildAt(0);
        if (contentView == null) {
            setMeasuredDimension(0, 0);
            return;
        }

        // measureChild subtracts this view's padding from the parent specs, so the child is
        // measured within the space the padding leaves.
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        int maxChildWidth = contentView.getMeasuredWidth();
        int maxChildHeight = contentView.getMeasuredHeight();
        int childState = 0;
        childState = View.combineMeasuredStates(childState, contentView.getMeasuredState());
        int nViewWidth = maxChildWidth + (getPaddingLeft() + getPaddingRight());
        int nViewHeight = maxChildHeight + (getPaddingTop() + getPaddingBottom());

        // Reserves arrowHeight on the axis the arrow points along. Example: a 200x60 child, no
        // padding, arrowHeight 20 and TOP gives 200x80; with LEFT it gives 220x60.
        switch (arrowGravity) {
            case Gravity.LEFT: // intentionally fall through
            case Gravity.RIGHT:
                nViewWidth += arrowHeight;
                break;
            case Gravity.TOP: // intentionally fall through
            case Gravity.BOTTOM:
            case Gravity.LEFT | Gravity.TOP:
            case Gravity.RIGHT | Gravity.TOP:
            case Gravity.LEFT | Gravity.BOTTOM:
            case Gravity.RIGHT | Gravity.BOTTOM:
                nViewHeight += arrowHeight;
                break;
            default:
                // Ignore
        }

        // resolveSizeAndState clamps the desired size to the parent's spec and carries the child's
        // too-small state, so the arrow space can be cut off under a tight AT_MOST or EXACTLY
        // spec.
        setMeasuredDimension(
                resolveSizeAndState(nViewWidth, widthMeasureSpec, childState),
                resolveSizeAndState(nViewHeight, heightMeasureSpec, childState));
    }

    /**
     * Restyles the existing child background now; the arrow edges pick up the new color on the
     * next draw.
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        updateBackground();
        requestLayout();
    }
    /**
     * Overrides View.setBackgroundColor without calling super, so this view's own background is
     * untouched; the color goes to the child's drawable and the arrow fill instead.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        updateBackground();
        requestLayout();
    }

    /**
     * Changes only the drawable's corner radius and the drawArrow height threshold; no layout is
     * requested here.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        tipsBackground.setCornerRadius(radius);
    }

    /**
     * Does nothing when there is no child yet, so colors set before the child is added reach the
     * drawable only on a later call. The same drawable instance is installed as the child's
     * background each time.
     */
    public void updateBackground() {
        tipsContent = getChildAt(0);
        VLogUtils.d("VTipsLayout", "VTipsLayout mTipsContent: " + tipsContent);
        if (tipsContent != null) {
            if (tipsBackground != null) {
                tipsBackground.setShape(GradientDrawable.RECTANGLE);
                tipsBackground.setColor(backgroundColor);
                tipsBackground.setStroke(STROKE_WIDTH, strokeColor);
                VReflectionUtils.setNightMode(tipsContent, 0);
                tipsContent.setBackground(tipsBackground);
            }
        }
    }

    /**
     * Children are drawn first so the arrow paints on top of the content background where they
     * overlap.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        drawArrow(canvas);
    }

    /**
     * Width changes only the arrow base; layout is requested anyway, which also triggers a redraw.
     */
    public void setArrowWidth(int mArrowWidth) {
        this.arrowWidth = mArrowWidth;
        requestLayout();
    }

    public void setArrowHeight(int mArrowHeight) {
        this.arrowHeight = mArrowHeight;
        requestLayout();
    }

    public int getArrowWidth() {
        return this.arrowWidth;
    }

    public int getArrowHeight() {
        return this.arrowHeight;
    }

    public int getArrowGravity() {
        return arrowGravity;
    }

    /**
     * Changing gravity changes which axis gets arrowHeight and where the child sits, so a new
     * measure and layout pass is required.
     */
    public void setArrowGravity(int arrowGravity) {
        this.arrowGravity = arrowGravity;
        requestLayout();
    }

    /**
     * The offset is applied to the anchor at draw time, and its axis depends on arrowGravity.
     */
    public void setArrowOffset(float mArrowTopOffset) {
        this.arrowOffset = mArrowTopOffset;
        requestLayout();
    }
}
