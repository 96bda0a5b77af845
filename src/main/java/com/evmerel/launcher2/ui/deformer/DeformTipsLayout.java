/*
 * Lays out a single child as a tip bubble and paints a triangular arrow pointing out from one of
 * its edges. Arrow direction, size and color come from styled attributes and can be changed by
 * setters, each of which requests a new layout. onMeasure adds the arrow height to the child's
 * size along the arrow axis. onLayout shifts the child past the arrow for TOP and LEFT.
 * dispatchDraw paints the arrow after the children. Only child 0 is used, and the arrow tip sits
 * at the midpoint of the matching edge, moved along that edge by arrowOffset.
 */
package com.evmerel.launcher2.ui.deformer;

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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.effects.ViewEffects;

public class DeformTipsLayout extends ViewGroup {
    /**
     * 箭头方向
     * */
    private int arrowGravity;
    /**
     * 箭头高度
     * */
    private int arrowHeight;
    /**
     * 箭头宽度
     * */
    private int arrowWidth;
    /**
     * 箭头颜色
     * */
    private int arrowColor;
    /**
     * 箭头偏移量
     * */
    private float arrowOffset = 0;
    /**
     * 背景图
     * */
    private Drawable contentBackground = null;
    /**
     * 画笔
     */
    private Paint arrowPaint = new Paint();
    /**
     * 箭头路径
     * */
    private Path arrowPath = new Path();
    /**
     * 内容父view
     * */
    private View tipsContent = null;

    public DeformTipsLayout(Context context) {
        this(context, null);
    }

    public DeformTipsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.BbkHelpTipsStyle);
    }

    public DeformTipsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.BbkHelpTips);
    }

    public DeformTipsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Values are resolved from attrs first, then the default style attribute, then the default
        // style resource. Missing width, height and color fall back to 0, and gravity falls back
        // to TOP.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BbkHelpTips, defStyleAttr, defStyleRes);

        arrowGravity = a.getInt(R.styleable.BbkHelpTips_android_gravity, Gravity.TOP);
        arrowWidth = a.getDimensionPixelSize(R.styleable.BbkHelpTips_tipsArrowWidth, 0);
        arrowHeight = a.getDimensionPixelSize(R.styleable.BbkHelpTips_tipsArrowHeight, 0);
        arrowColor = a.getColor(R.styleable.BbkHelpTips_tipsBackgroundColor, 0);
        contentBackground = a.getDrawable(R.styleable.BbkHelpTips_tipsContentBackground);

        // The TypedArray must be recycled once all values are read so the framework can reuse it.
        a.recycle();
    }

    /**
     * 根据箭头方向施加箭头偏移量
     */
    protected PointF adjustPointForGravity(PointF arrowPt) {
        // Gravity values other than the four single sides, such as combined flags, match no case
        // and return the point unchanged. Example: TOP with offset 20 moves a tip at x=100 to
        // x=120.
        switch (arrowGravity) {
            case Gravity.TOP:
            case Gravity.BOTTOM:
                arrowPt.x += arrowOffset;
                break;
            case Gravity.LEFT:
            case Gravity.RIGHT:
                arrowPt.y += arrowOffset;
                break;
        }
        return arrowPt;
    }

    /**
     * 更新内容背景
     * */
    public void updateTipsContent() {
        // This reads child 0, so it has an effect only after the child has been added; called
        // earlier, it returns without changes.
        tipsContent = getChildAt(0);
        Log.d("BbkTipsLayout", "BbkTipsLayout mTipsContent: " + tipsContent);
        if (tipsContent == null) {
            return;
        }
        // The drawable is tinted with the arrow color so the bubble and arrow share one color.
        // Without a drawable, the child keeps its own background.
        if (contentBackground != null) {
            contentBackground.setTint(arrowColor);
            tipsContent.setBackground(contentBackground);
        }
    }

    /**
     * 绘制箭头
     */
    protected void drawArrow(Canvas canvas) {
        Log.d("BbkTipsLayout", "drawArrow mGravity:" + arrowGravity + " mArrowWidth: " + arrowWidth + " mArrowHeight:" + arrowHeight + " mArrowTopOffset:" + arrowOffset);
        ViewEffects.prepareCanvas(canvas);
        arrowPaint.setColor(arrowColor);
        arrowPaint.setAntiAlias(true);
        // The path object is reused across draws, so it is cleared before new points are added.
        arrowPath.reset();

        View contentView = getChildAt(0);
        if (contentView == null) {
            return;
        }
        int contentWidth = contentView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();

        PointF arrowTopPoint = getArrowTopPoint();
        // Each case goes from one end of the base, to the tip, to the other end of the base, and
        // drawPath fills the triangle with the paint's default fill style. Example: TOP with width
        // 20 and height 10 on content 200 wide runs from (90,10) to the tip (100,0) to (110,10).
        // The half width uses integer division, so an odd width loses one pixel.
        switch (arrowGravity) {
            case Gravity.TOP:
                arrowPath.moveTo(arrowTopPoint.x - arrowWidth / 2, arrowHeight);
                arrowPath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                arrowPath.lineTo(arrowTopPoint.x + arrowWidth / 2, arrowHeight);
                break;
            case Gravity.LEFT:
                arrowPath.moveTo(arrowHeight, arrowTopPoint.y - arrowWidth / 2);
                arrowPath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                arrowPath.lineTo(arrowHeight, arrowTopPoint.y + arrowWidth / 2);
                break;
            case Gravity.RIGHT:
                arrowPath.moveTo(contentWidth, arrowTopPoint.y - arrowWidth / 2);
                arrowPath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                arrowPath.lineTo(contentWidth, arrowTopPoint.y + arrowWidth / 2);
                break;
            case Gravity.BOTTOM:
                arrowPath.moveTo(arrowTopPoint.x - arrowWidth / 2, contentHeight);
                arrowPath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                arrowPath.lineTo(arrowTopPoint.x + arrowWidth / 2, contentHeight);
                break;
        }
        canvas.drawPath(arrowPath, arrowPaint);
    }

    /**
     * 计算出箭头基点坐标，等同于箭头所依赖的父控件与箭头相接的边缘与箭头的交界中点。
     */
    protected PointF computeArrowBase() {
        // This point becomes the arrow tip in drawArrow. For TOP and LEFT the tip stays on
        // coordinate 0. For BOTTOM and RIGHT it sits on the far edge of the whole measured view.
        // The other coordinate is the content's midpoint along that edge.
        PointF arrowBasePt = new PointF(0, 0);

        View contentView = getChildAt(0);
        if (contentView == null) {
            return arrowBasePt;
        }
        int contentWidth = contentView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();
        switch (arrowGravity) {
            case Gravity.TOP:
                arrowBasePt.x = contentWidth / 2f;
                break;
            case Gravity.BOTTOM:
                arrowBasePt.x = contentWidth / 2f;
                arrowBasePt.y = getMeasuredHeight();
                break;
            case Gravity.LEFT:
                arrowBasePt.y = contentHeight / 2f;
                break;
            case Gravity.RIGHT:
                arrowBasePt.y = contentHeight / 2f;
                arrowBasePt.x = getMeasuredWidth();
                break;
            default:
                break;
        }

        return arrowBasePt;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the arrow is painted over anything they draw.
        super.dispatchDraw(canvas);
        drawArrow(canvas);
    }

    public int getArrowHeight() {
        return arrowHeight;
    }

    public PointF getArrowTopPoint() {
        return adjustPointForGravity(computeArrowBase());
    }

    public int getArrowWidth() {
        return arrowWidth;
    }

    /**
     * This returns the child's previous measured size, or 0x0 if the child was never measured. It
     * returns null when there is no child.
     */
    public Size getContentSize() {
        tipsContent = getChildAt(0);
        if (tipsContent != null) {
            // The previous measured sizes are passed as exact measure specs.
            tipsContent.measure(View.MeasureSpec.makeMeasureSpec(tipsContent.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(tipsContent.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            return new Size(tipsContent.getMeasuredWidth(), tipsContent.getMeasuredHeight());
        }

        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View contentView = getChildAt(0);
        if (contentView == null) {
            return;
        }
        Log.d("BbkTipsLayout", "onLayout mGravity:" + arrowGravity);

        // The content is placed at the padding origin and moved past the arrow for TOP and LEFT.
        // For BOTTOM and RIGHT, the extra space from onMeasure lies after the content, so no shift
        // is needed.
        int top = getPaddingTop();
        int left = getPaddingLeft();

        int right = left + contentView.getMeasuredWidth();
        int bottom = top + contentView.getMeasuredHeight();
        switch (arrowGravity) {
            case Gravity.TOP:
                top += arrowHeight;
                bottom = top + contentView.getMeasuredHeight();
                break;
            case Gravity.LEFT:
                left += arrowHeight;
                right = left + contentView.getMeasuredWidth();
                break;
        }

        contentView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View contentView = getChildAt(0);
        if (contentView == null) {
            this.setMeasuredDimension(0, 0);
            return;
        }

        // measureChild subtracts this view's padding from the specs, but not the arrow height.
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);

        int contentWidth = contentView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();

        int childState = 0;
        // This carries the child's too-small state bits into this view's measured state.
        childState = combineMeasuredStates(childState, contentView.getMeasuredState());

        contentWidth += this.getPaddingLeft() + this.getPaddingRight();
        contentHeight += this.getPaddingTop() + this.getPaddingBottom();
        // Example: content 200x80 with no padding and TOP with arrowHeight 10 gives a desired size
        // of 200x90. resolveSizeAndState then fits that size to the specs.
        switch (arrowGravity) {
            case Gravity.TOP:
            case Gravity.BOTTOM:
                contentHeight += arrowHeight;
                break;
            case Gravity.LEFT:
            case Gravity.RIGHT:
                contentWidth += arrowHeight;
                break;
        }

        // 确定父View大小
        this.setMeasuredDimension(
                resolveSizeAndState(contentWidth, widthMeasureSpec, childState),
                resolveSizeAndState(contentHeight, heightMeasureSpec, childState));
    }

    /**
     * Setters change fields read during measure, layout and draw. Changing gravity or offset only
     * moves where the arrow and content are placed. Size changes alter the measured size.
     */
    public void setArrowGravity(int gravity) {
        arrowGravity = gravity;
        requestLayout();
    }

    public void setArrowHeight(int arrowHeight) {
        this.arrowHeight = arrowHeight;
        requestLayout();
    }

    public void setArrowOffset(float offset) {
        arrowOffset = offset;
        requestLayout();
    }

    public void setArrowWidth(int arrowWidth) {
        this.arrowWidth = arrowWidth;
        requestLayout();
    }

    /**
     * The color goes to the arrow and the tinted content background instead of this view's own
     * background, and the super method is not called.
     */
    @Override
    public void setBackgroundColor(int arrowColor) {
        this.arrowColor = arrowColor;
        updateTipsContent();
        requestLayout();
    }
}
