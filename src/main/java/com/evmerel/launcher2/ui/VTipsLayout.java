/*
 * Draws a speech-bubble style tip made of one content view, inflated from light_tips_layout, plus
 * a triangular arrow on one side. onMeasure() adds arrowHeight to the width or height along the
 * arrow's axis, and onLayout() moves the content right or down when the arrow sits on the left or
 * top. dispatchDraw() then paints the arrow over the children. The arrow tip comes from
 * computeArrowBase() shifted by applyArrowOffset(), and drawArrow() builds a filled triangle and
 * its two border lines from that point. refreshView() styles the content background from theme
 * colors and the system corner level. All of these steps read the shared arrow, color and radius
 * fields.
 */
package com.evmerel.launcher2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.R;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.vivo.framework.themeicon.ThemeIconManager;

import log2.Logger;

public class VTipsLayout extends RelativeLayout {

    /**
     * This holds a Gravity side, or TOP or BOTTOM combined with LEFT or RIGHT. A value the
     * switches do not list gets no extra room in onMeasure.
     */
    public int arrowGravity;
    /**
     * arrowWidth is the base length along the edge, and arrowHeight is the depth that onMeasure
     * reserves beside the content.
     */
    public int arrowWidth;
    public int arrowHeight;

    private static final String TAG = "VTipsLayout";

    public TextView contentText;
    public RelativeLayout closeLayout;
    public ImageButton closeButton;
    /**
     * A pixel shift along the arrow's edge: along y for LEFT and RIGHT, along x for every top and
     * bottom variant.
     */
    public float arrowOffset = 0f;

    /**
     * -0x1 is -1, which is opaque white (0xFFFFFFFF). These colors hold until onFinishInflate or
     * refreshView replaces them.
     */
    public int backgroundColor = -0x1;
    public int borderColor = -0x1;

    public GradientDrawable backgroundDrawable = null;

    public Paint fillPaint = new Paint();
    public Paint strokePaint = new Paint();
    public Path arrowPath = new Path();

    /**
     * Two segments for Canvas.drawLines, four floats each: base start to tip, then tip to base
     * end. Only the slanted sides get a border line, so the base blends into the content.
     */
    public float[] arrowPoints = new float[8];

    /**
     * Corner radius in px, -1 until refreshView sets it. drawArrow also reads it to detect views
     * too short for their corners.
     */
    public int filletRadius = -1;
    public View tipsContent = null;

    public static final int STROKE_WIDTH = VResUtils.dp2Px(1);
    /**
     * For corner gravities, this is the horizontal distance of the arrow from the content's left
     * or right edge.
     */
    public static final int CORNER_INSET =  VResUtils.dp2Px(28);
    /**
     * Recomputed on every draw as either 2 px or 0.
     */
    public int arrowClipOffset = 0;

    public VTipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VTipsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Mutates and returns the same PointF, moving the tip along its edge by arrowOffset. Any other
     * gravity returns the point unchanged.
     */
    public PointF applyArrowOffset(PointF arrow) {

        switch(this.arrowGravity) {
        case Gravity.LEFT:
        case Gravity.RIGHT:
            arrow.y += this.arrowOffset;
            break;
        case Gravity.TOP:
        case Gravity.TOP | Gravity.LEFT:
        case Gravity.TOP | Gravity.RIGHT:
        case Gravity.BOTTOM:
        case Gravity.BOTTOM | Gravity.LEFT:
        case Gravity.BOTTOM | Gravity.RIGHT:
            arrow.x += this.arrowOffset;
            break;
        default:
        }

        return arrow;
    }

    /**
     * Rebuilds the path and line points from the current tip on every draw. Integer halving of
     * arrowWidth rounds down, so a width of 25 spans 12 px on each side of the tip. Without a
     * first child nothing is drawn.
     */
    public void drawArrow(Canvas canvas) {

        this.fillPaint.setColor(this.backgroundColor);
        this.fillPaint.setAntiAlias(true);
        this.strokePaint.setStrokeWidth(STROKE_WIDTH);
        this.strokePaint.setColor(this.borderColor);
        this.strokePaint.setAntiAlias(true);
        arrowPath.reset();
        View child = this.getChildAt(0);
        if (child == null) {
            Logger.d(TAG, "drawArrow child == null" + (child == null));
        } else {
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // pull the arrow base inwards when the view is too short for the rounded corners
            if (canvas.getHeight() < filletRadius * 2 + arrowHeight) {
                arrowClipOffset = 2;
            } else {
                arrowClipOffset = 0;
            }

            PointF arrowTop = this.getArrowTopPoint();
            switch(this.arrowGravity) {
            case Gravity.RIGHT:
                // The base sits on the content's right edge, one stroke width inside it.
                this.arrowPath.moveTo((float)childWidth - arrowClipOffset - STROKE_WIDTH, arrowTop.y - (float)(this.arrowWidth / 2));
                this.arrowPath.lineTo(arrowTop.x, arrowTop.y);
                this.arrowPath.lineTo((float)childWidth - arrowClipOffset - STROKE_WIDTH, arrowTop.y + (float)(this.arrowWidth / 2));
                this.arrowPoints[0] = (float)childWidth - STROKE_WIDTH;
                this.arrowPoints[1] = arrowTop.y - (float)(this.arrowWidth / 2);
                this.arrowPoints[2] = arrowTop.x;
                this.arrowPoints[3] = arrowTop.y;
                this.arrowPoints[4] = arrowTop.x;
                this.arrowPoints[5] = arrowTop.y;
                this.arrowPoints[6] = (float)childWidth - arrowClipOffset - STROKE_WIDTH;
                this.arrowPoints[7] = arrowTop.y + (float)(this.arrowWidth / 2);
                break;
            case Gravity.TOP:
            case Gravity.TOP | Gravity.LEFT:
            case Gravity.TOP | Gravity.RIGHT:
                // With zero top padding, the base lies one stroke width below the arrow band,
                // inside the content's top border, so the fill covers that border where the arrow
                // joins the content.
                this.arrowPath.moveTo(arrowTop.x - (float)(this.arrowWidth / 2), (float)this.arrowHeight + STROKE_WIDTH);
                this.arrowPath.lineTo(arrowTop.x, arrowTop.y);
                this.arrowPath.lineTo(arrowTop.x + (float)(this.arrowWidth / 2), (float)this.arrowHeight + STROKE_WIDTH);
                this.arrowPoints[0] = arrowTop.x - (float)(this.arrowWidth / 2);
                this.arrowPoints[1] = (float)this.arrowHeight + STROKE_WIDTH;
                this.arrowPoints[2] = arrowTop.x;
                this.arrowPoints[3] = arrowTop.y;
                this.arrowPoints[4] = arrowTop.x;
                this.arrowPoints[5] = arrowTop.y;
                this.arrowPoints[6] = arrowTop.x + (float)(this.arrowWidth / 2);
                this.arrowPoints[7] = (float)this.arrowHeight + STROKE_WIDTH;
                break;
            case Gravity.BOTTOM:
            case Gravity.BOTTOM | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.RIGHT:
                this.arrowPath.moveTo(arrowTop.x - (float)(this.arrowWidth / 2), (float)childHeight - STROKE_WIDTH);
                // The bottom tip is drawn 3 px higher than the computed point.
                this.arrowPath.lineTo(arrowTop.x, arrowTop.y - 3);
                this.arrowPath.lineTo(arrowTop.x + (float)(this.arrowWidth / 2), (float)childHeight - STROKE_WIDTH);
                this.arrowPoints[0] = arrowTop.x - (float)(this.arrowWidth / 2);
                this.arrowPoints[1] = (float)childHeight - STROKE_WIDTH;
                this.arrowPoints[2] = arrowTop.x;
                this.arrowPoints[3] = arrowTop.y - 3;
                this.arrowPoints[4] = arrowTop.x;
                this.arrowPoints[5] = arrowTop.y - 3;
                this.arrowPoints[6] = arrowTop.x + (float)(this.arrowWidth / 2);
                this.arrowPoints[7] = (float)childHeight - STROKE_WIDTH;
                break;
            case Gravity.LEFT:
                // The base sits one stroke width to the right of the reserved arrow band, inside
                // the content's left border.
                this.arrowPath.moveTo((float)this.arrowHeight + arrowClipOffset + STROKE_WIDTH, arrowTop.y - (float)(this.arrowWidth / 2));
                this.arrowPath.lineTo(arrowTop.x, arrowTop.y);
                this.arrowPath.lineTo((float)this.arrowHeight + arrowClipOffset + STROKE_WIDTH, arrowTop.y + (float)(this.arrowWidth / 2));
                this.arrowPoints[0] = (float)this.arrowHeight + arrowClipOffset + STROKE_WIDTH;
                this.arrowPoints[1] = arrowTop.y - (float)(this.arrowWidth / 2);
                this.arrowPoints[2] = arrowTop.x;
                this.arrowPoints[3] = arrowTop.y;
                this.arrowPoints[4] = arrowTop.x;
                this.arrowPoints[5] = arrowTop.y;
                this.arrowPoints[6] = (float)this.arrowHeight + arrowClipOffset + STROKE_WIDTH;
                this.arrowPoints[7] = arrowTop.y + (float)(this.arrowWidth / 2);
            }

            // The fill is drawn first so the border lines land on top of it.
            canvas.drawPath(this.arrowPath, this.fillPaint);
            canvas.drawLines(this.arrowPoints, this.strokePaint);
        }
    }

    /**
     * Returns a new point on the arrow's edge before any offset. Sides are centered on the
     * content, corner variants sit CORNER_INSET from the matching edge, and RIGHT and BOTTOM use
     * this view's own measured size. With no first child, or an unlisted gravity, the result is
     * (0, 0).
     */
    public PointF computeArrowBase() {
        PointF base = new PointF(0.0F, 0.0F);
        View child = this.getChildAt(0);
        if (child == null) {
            return base;
        } else {
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            switch(this.arrowGravity) {
            case Gravity.LEFT:
                base.x = 0.0F;
                base.y = (float)childHeight / 2.0F;
                return base;
            case Gravity.RIGHT:
                base.x = (float)this.getMeasuredWidth();
                base.y = (float)childHeight / 2.0F;
                return base;
            case Gravity.TOP:
                base.x = (float)childWidth / 2.0F;
                base.y = 0.0F;
                return base;
            case Gravity.TOP | Gravity.LEFT:
                base.x = CORNER_INSET;
                base.y = 0.0F;
                return base;
            case Gravity.TOP | Gravity.RIGHT:
                base.x = (float)childWidth - CORNER_INSET;
                base.y = 0.0F;
                return base;
            case Gravity.BOTTOM:
                base.x = (float)childWidth / 2.0F;
                base.y = (float)this.getMeasuredHeight();
                return base;
            case Gravity.BOTTOM | Gravity.LEFT:
                base.x = CORNER_INSET;
                base.y = (float)this.getMeasuredHeight();
                return base;
            case Gravity.BOTTOM | Gravity.RIGHT:
                base.x = (float)childWidth - CORNER_INSET;
                base.y = (float)this.getMeasuredHeight();
                return base;
            default:
                return base;
            }
        }
    }

    /**
     * Does nothing without a first child or before onFinishInflate has loaded the drawable. It
     * also returns early when colors and radius already match, so repeated calls do not restyle
     * the drawable.
     */
    public void refreshView(){
        tipsContent = this.getChildAt(0);

        Logger.d(TAG, "VTipsLayout mTipsContent: " + tipsContent);
        if (tipsContent == null || backgroundDrawable == null) {
            return;
        }

        int newBackgroundColor = getResources().getColor(R.color.folder_bg_top_color);
        int newBorderColor =getResources().getColor(R.color.folder_bg_top_color_border);
        int newCornerRadius;

        // Corner level maps to a radius: 0 gives 4 dp, 2 gives 17 dp, 3 gives 24 dp, and any other
        // level gives 12 dp.
        int level = ThemeIconManager.getInstance().getSystemFilletLevel();
        switch (level) {
            case 0: {
                newCornerRadius = VResUtils.dp2Px(4);
                break;
            }
            case 3: {
                newCornerRadius = VResUtils.dp2Px(24);
                break;
            }
            case 2:{
                newCornerRadius = VResUtils.dp2Px(17);
                break;
            }
            default:{
                newCornerRadius = VResUtils.dp2Px(12);
                break;
            }
        }

        if (backgroundColor == newBackgroundColor && borderColor == newBorderColor
                && filletRadius == newCornerRadius) {
            Logger.warn(TAG, "refreshView return");
            return;
        }

        // The new values are stored before styling so the next call can detect that nothing
        // changed.
        filletRadius = newCornerRadius;
        borderColor =  newBorderColor;
        backgroundColor = newBackgroundColor;

        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setColor(backgroundColor);
        backgroundDrawable.setStroke((int)STROKE_WIDTH, borderColor);
        VReflectionUtils.setNightMode(tipsContent, 0);
        tipsContent.setBackground(backgroundDrawable);
        backgroundDrawable.setCornerRadius(filletRadius);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The arrow is drawn after the children so it sits over the content's border.
        super.dispatchDraw(canvas);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        drawArrow(canvas);
    }

    public int getArrowGravity() {
        return this.arrowGravity;
    }

    public int getArrowHeight() {
        return this.arrowHeight;
    }

    /**
     * A new point is allocated on each call, so callers may modify it.
     */
    public PointF getArrowTopPoint() {
        return this.applyArrowOffset(this.computeArrowBase());
    }

    public int getArrowWidth() {
        return this.arrowWidth;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.setGravity(Gravity.CENTER);

        // The inflated tip content is appended here. The measure, layout and draw methods all
        // treat child 0 as that content.
        this.addView(LayoutInflater.from(this.getContext()).inflate(R.layout.light_tips_layout, null));
        // The cast requires this drawable to be a GradientDrawable.
        backgroundDrawable = (GradientDrawable) this.getContext().getResources().getDrawable(R.drawable.bbk_tips_bg);
        backgroundColor = this.getContext().getResources().getColor(R.color.customer_color_black);
        arrowGravity = Gravity.TOP;
        arrowWidth = (int) this.getContext().getResources().getDimension(R.dimen.bbk_popup_arrow_width);
        arrowHeight = (int) this.getContext().getResources().getDimension(R.dimen.popup_arrow_height);

        // These lookups run after addView so that ids inside the inflated content can be found.
        contentText = findViewById(R.id.shortcut_content);
        closeLayout = findViewById(R.id.shortcut_layout);
        closeButton = findViewById(R.id.shortcut_close);

        refreshView();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = this.getChildAt(0);
        if (child == null) {
            Logger.d(TAG,"onLayout child == null" + (child == null));
        } else {
            // The content starts at the padding origin. Only LEFT and TOP shift it, because for
            // RIGHT and BOTTOM the reserved arrow space lies after the content.
            int top = this.getPaddingTop();
            int left = this.getPaddingLeft();
            int right = left + child.getMeasuredWidth();
            int bottom = top + child.getMeasuredHeight();
            switch(this.arrowGravity) {
            case Gravity.LEFT:
                left += this.arrowHeight;
                right = left + child.getMeasuredWidth();
                break;
            case Gravity.TOP:
            case Gravity.TOP | Gravity.LEFT:
            case Gravity.TOP | Gravity.RIGHT:
                top += this.arrowHeight;
                bottom = top + child.getMeasuredHeight();
                break;
            default:
            }

            child.layout(left, top, right, bottom);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = this.getChildAt(0);
        if (child == null) {
            this.setMeasuredDimension(0, 0);
            Logger.d(TAG,"onMeasure child == null" + (child == null));
        } else {
            // Example: a 200x80 content with no padding, arrowHeight 20 and gravity TOP measures
            // 200x100. resolveSizeAndState then fits that size to the parent's spec.
            this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childState = View.combineMeasuredStates(0, child.getMeasuredState());
            int width = childWidth + (this.getPaddingLeft() + this.getPaddingRight());
            int height = childHeight + (this.getPaddingTop() + this.getPaddingBottom());
            switch(this.arrowGravity) {
            case Gravity.LEFT:
            case Gravity.RIGHT:
                width += this.arrowHeight;
                break;
            case Gravity.TOP:
            case Gravity.TOP | Gravity.LEFT:
            case Gravity.TOP | Gravity.RIGHT:
            case Gravity.BOTTOM:
            case Gravity.BOTTOM | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.RIGHT:
                height += this.arrowHeight;
                break;
            default:
            }

            this.setMeasuredDimension(View.resolveSizeAndState(width, widthMeasureSpec, childState),
                    View.resolveSizeAndState(height, heightMeasureSpec, childState));
        }
    }

    public void setArrowGravity(int arrowGravity) {
        // Arrow size, side and offset affect measuring, layout and drawing, so each setter
        // requests a new layout pass.
        this.arrowGravity = arrowGravity;
        this.requestLayout();
    }

    public void setArrowHeight(int arrowHeight) {
        this.arrowHeight = arrowHeight;
        this.requestLayout();
    }

    public void setArrowOffset(float arrowOffset) {
        this.arrowOffset = arrowOffset;
        this.requestLayout();
    }

    public void setArrowWidth(int arrowWidth) {
        this.arrowWidth = arrowWidth;
        this.requestLayout();
    }

    /** Lays the tip out for its content and fades it in. */
    public void startShow() {
        // refreshView reapplies the theme style, and alpha resets to 0 so each call restarts the
        // 250 ms fade from invisible.
        refreshView();
        setAlpha(0f);
        animate().alpha(1f).setDuration(250).start();
    }

    public void setCloseLisener(OnClickListener lisener) {
        Logger.d(TAG,"setCloseLisener mTipsClose =" + closeLayout);
        // The listener goes on the close layout rather than the button. It is silently dropped if
        // the layout was not found.
        if (closeLayout != null) {
            closeLayout.setOnClickListener(lisener);
        }
    }

    public void setTextContent(String content) {
        // Does nothing when the text view was not found.
        if (contentText != null) {
            contentText.setText(content);
        }
    }

}
