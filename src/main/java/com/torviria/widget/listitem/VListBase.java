/*
 * An abstract ConstraintLayout base for list rows. Subclasses create the child views and barriers
 * in initViews, and this class shows, hides and dims them. applyWidgetType picks the trailing
 * widget by widgetType. It shows at most one of the arrow, the switch (created on first use) or a
 * custom view, and shows the right barrier for any of them. setEnabled passes the enabled state
 * and a dimming alpha to each child that exists. getWidgetWidth reports the trailing widget's
 * measured width plus its end margin. Only the four-argument constructor stores the context and
 * calls initViews.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;

import com.torviria.widget.components.switches.VMoveBoolButton;

public abstract class VListBase extends ConstraintLayout {
    public Context context;
    public Barrier leftBarrier;
    /**
     * attachCustomWidget resets the ids this barrier references, and applyWidgetType hides it for
     * type 1 and for unknown types.
     */
    public Barrier rightBarrier;
    public ProgressBar loadingView;
    public ImageView headIconView;
    public TextView titleView, summaryView, subtitleView;
    public ImageView iconView;
    public ImageView arrowView;
    public View switchView, customWidget;
    /**
     * Read once when the object is built and passed to a newly created switch;
     * setFollowSystemColor changes it and calls refreshColor.
     */
    public boolean followSystemColor = VThemeIconUtils.getFollowSystemColor();
    // 1: none, 2: arrow, 3: switch, 4: custom view
    public int widgetType = 1;
    public boolean enabledFlag = false;

    /**
     * This constructor and the two-argument one leave context null and do not call initViews.
     * Methods that read context, such as isRom14OrLater, inflateWidget and applyEnabledAlpha, then
     * need it set some other way.
     */
    public VListBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VListBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // defStyleRes is not passed on; only defStyleAttr reaches the superclass.
        super(context, attrs, defStyleAttr);
        this.context = context;
        // initViews runs inside this constructor, before a subclass's own field initializers have
        // run. followSystemColor is already set here because it belongs to this class.
        initViews();
    }

    public VListBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void initViews();

    public abstract void updateTitleLayout();

    public abstract boolean useGuideline();

    /**
     * An empty hook that setFollowSystemColor calls when the flag changes; a subclass can override
     * it to repaint.
     */
    public void refreshColor() {
    }

    /**
     * Compares the merged version as a float: 14.0 and above count, while 13.5 does not.
     */
    public boolean isRom14OrLater() {
        return VRomVersionUtils.getMergedRomVersion(context) >= 14.0f;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSummaryView() {
        return summaryView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public ImageView getArrowView() {
        return arrowView;
    }

    public View getCustomWidget() {
        return customWidget;
    }

    /**
     * Places customWidget at this layout's trailing end and vertically centers it. If customWidget
     * is null, it returns without changing anything. The widget is first detached from any old
     * parent, because addView throws for a child that already has a parent.
     */
    public final void attachCustomWidget(int viewId) {
        if (customWidget == null) {
            return;
        }
        if (customWidget.getParent() instanceof ViewGroup) {
            ((ViewGroup) customWidget.getParent()).removeView(customWidget);
        }
        customWidget.setId(viewId);
        // Other layout params are converted to ConstraintLayout params. A view inflated without a
        // root has none, so defaults are used.
        ConstraintLayout.LayoutParams layoutParams = customWidget.getLayoutParams() instanceof LayoutParams ? (LayoutParams) customWidget.getLayoutParams() : customWidget.getLayoutParams() != null ? new LayoutParams(customWidget.getLayoutParams()) : generateDefaultLayoutParams();
        layoutParams.endToEnd = LayoutParams.PARENT_ID;
        // Vertical centering uses the guideline when the subclass's useGuideline returns true, and
        // the parent otherwise.
        layoutParams.topToTop = useGuideline() ? R.id.guideline : LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = useGuideline() ? R.id.guideline : LayoutParams.PARENT_ID;
        // A zero end margin becomes 24dp; a nonzero margin set by the caller is kept.
        if (layoutParams.getMarginEnd() == 0) {
            layoutParams.setMarginEnd(VPixelUtils.dp2Px(24.0f));
        }
        addView(customWidget, layoutParams);
        // The barrier then tracks the switch, the arrow and the custom view, so whichever is
        // visible sets the trailing edge.
        rightBarrier.setReferencedIds(new int[]{R.id.switch_btn, R.id.arrow, viewId});
    }

    /**
     * Gives 0 for type 1, for unknown types, for a GONE widget, or for a null custom widget.
     * Otherwise it gives measured width plus end margin, so it is only meaningful after a measure
     * pass; for example, a width of 60px and an end margin of 60px give 120. The cast needs
     * ConstraintLayout params on each widget.
     */
    public int getWidgetWidth() {
        switch (widgetType) {
            case 2:
                if (arrowView.getVisibility() == View.GONE) {
                    return 0;
                }
                LayoutParams arrowParams = (LayoutParams) arrowView.getLayoutParams();
                return arrowView.getMeasuredWidth() + arrowParams.getMarginEnd();
            case 3:
                if (switchView.getVisibility() == View.GONE) {
                    return 0;
                }
                LayoutParams switchParams = (LayoutParams) switchView.getLayoutParams();
                return switchView.getMeasuredWidth() + switchParams.getMarginEnd();
            case 4:
                if (customWidget == null || customWidget.getVisibility() == View.GONE) {
                    return 0;
                }
                LayoutParams customParams = (LayoutParams) customWidget.getLayoutParams();
                return customWidget.getMeasuredWidth() + customParams.getMarginEnd();
            default:
                return 0;
        }
    }

    public void setFollowSystemColor(boolean followSystemColor) {
        if (this.followSystemColor != followSystemColor) {
            this.followSystemColor = followSystemColor;
            refreshColor();
        }
    }

    /**
     * A null or empty title hides the view but is still set as its text. updateTitleLayout then
     * lets the subclass adjust the layout.
     */
    public void setTitle(CharSequence title) {
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        updateTitleLayout();
    }

    /**
     * A null or empty summary hides the view, and its text is still set.
     */
    public void setSummary(CharSequence summary) {
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        summaryView.setText(summary);
    }


    /**
     * Inflates the layout resource with no root, so the view has no layout params and
     * attachCustomWidget falls back to default ones.
     */
    public void setCustomWidgetView(int viewId) {
        inflateWidget(4, viewId);
    }

    /**
     * A view that already has a parent is detached from it by attachCustomWidget before being
     * added here.
     */
    public void setCustomWidgetView(View view) {
        applyWidgetType(4, view);
    }

    /**
     * Type 4 needs a view, so it is rejected here. Any other value goes to applyWidgetType, where
     * values outside 1 to 3 hide every trailing widget.
     */
    public void setWidgetType(int widgetType) {
        if (widgetType == 4)
            throw new IllegalArgumentException("this interface can only pass default types");
        applyWidgetType(widgetType, null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Each child that exists gets the enabled state and the dimming alpha. The switch is the
        // one exception: it only gets setEnabled.
        super.setEnabled(enabled);
        if (titleView != null) {
            applyEnabledAlpha(titleView, enabled);
            titleView.setEnabled(enabled);
        }
        if (subtitleView != null) {
            applyEnabledAlpha(subtitleView, enabled);
            subtitleView.setEnabled(enabled);
        }
        if (summaryView != null) {
            applyEnabledAlpha(summaryView, enabled);
            summaryView.setEnabled(enabled);
        }
        if (iconView != null) {
            applyEnabledAlpha(iconView, enabled);
            iconView.setEnabled(enabled);
        }
        if (headIconView != null) {
            applyEnabledAlpha(headIconView, enabled);
            headIconView.setEnabled(enabled);
        }
        if (loadingView != null) {
            applyEnabledAlpha(loadingView, enabled);
            loadingView.setEnabled(enabled);
        }
        if (arrowView != null) {
            applyEnabledAlpha(arrowView, enabled);
            arrowView.setEnabled(enabled);
        }
        if (switchView != null) {
            switchView.setEnabled(enabled);
        }
        if ((customWidget != null)) {
            applyEnabledAlpha(customWidget, enabled);
            customWidget.setEnabled(enabled);
        }
    }

    /**
     * A disabled view is dimmed to alpha 0.4 in night mode and 0.3 otherwise; an enabled view goes
     * back to 1.0.
     */
    public final void applyEnabledAlpha(View view, boolean enabled) {
        if (VThemeIconUtils.isNightMode(context)) {
            view.setAlpha(enabled ? 1.0f : 0.4f);
        } else {
            view.setAlpha(enabled ? 1.0f : 0.3f);
        }
    }

    public void inflateWidget(int widgetType, int viewId) {
        View customView = LayoutInflater.from(context).inflate(viewId, null);
        // If inflation gives back null, the method returns and the widget type stays as it was.
        if (customView == null) return;
        applyWidgetType(widgetType, customView);
    }

    /**
     * Every trailing candidate starts as GONE, and only the widget for the new type, plus
     * rightBarrier, is made VISIBLE. For example, going from type 2 to type 3 creates the switch
     * if needed, shows it and hides the arrow. Type 4 with a null view throws before any state
     * changes.
     */
    public void applyWidgetType(int widgetType, View customView) {
        if (widgetType == 4 && customView == null) {
            throw new IllegalArgumentException("custom view can't be null");
        }
        // Repeating the current type returns early, but type 4 always goes on so that a new custom
        // view can replace the old one.
        if (this.widgetType == widgetType && widgetType != 4) return;

        this.widgetType = widgetType;
        int arrowVisible = View.GONE, switchVisible = View.GONE, customVisible = View.GONE, barrierVisible = View.GONE;
        switch (widgetType) {
            case 1:
                break;
            case 2:
                arrowVisible = View.VISIBLE;
                barrierVisible = View.VISIBLE;
                break;
            case 3:
                switchVisible = View.VISIBLE;
                barrierVisible = View.VISIBLE;
                ensureSwitchView();
                break;
            case 4:
                customVisible = View.VISIBLE;
                barrierVisible = View.VISIBLE;
                // The old custom view is detached from its parent before the field is replaced, so
                // it does not stay in the layout.
                if ((this.customWidget != null) && (this.customWidget.getParent() instanceof ViewGroup)) {
                    ((ViewGroup) this.customWidget.getParent()).removeView(this.customWidget);
                }
                this.customWidget = customView;
                // -1 is View.NO_ID, so a view without an id gets R.id.widget.
                int customViewId = (customView.getId() != -1) ? this.customWidget.getId() : R.id.widget;
                attachCustomWidget(customViewId);
                break;
        }
        // switchView and customWidget may not exist yet. arrowView and rightBarrier are used
        // without checks, so initViews must create them before any type change.
        if (switchView != null) {
            switchView.setVisibility(switchVisible);
        }
        arrowView.setVisibility(arrowVisible);
        if (customWidget != null) {
            customWidget.setVisibility(customVisible);
        }
        rightBarrier.setVisibility(barrierVisible);
    }

    /**
     * On first use, creates the switch hidden and adds it at the parent's end, vertically
     * centered, with a 20dp end margin; applyWidgetType makes it visible afterwards. On later
     * calls it only restores the end and vertical constraints on the existing params, and it
     * returns if those params are null.
     */
    public final void ensureSwitchView() {
        if (switchView == null) {
            VMoveBoolButton moveBoolButton = new VMoveBoolButton(context);
            moveBoolButton.T(followSystemColor);
            switchView = moveBoolButton;
            switchView.setId(R.id.switch_btn);
            switchView.setVisibility(View.GONE);
            LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.endToEnd = LayoutParams.PARENT_ID;
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
            layoutParams.setMarginEnd(VPixelUtils.dp2Px(20.0f));
            addView(switchView, layoutParams);
        } else {
            LayoutParams layoutParams = (LayoutParams) switchView.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            layoutParams.endToEnd = LayoutParams.PARENT_ID;
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
        }
    }
}
