package com.torviria.widget.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.VToolbarInternal;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;

import app.toolbar.icon.ToolbarIconResolver;
import app.toolbar.icon.ToolbarViewHelper;

/**
 * The title bar of the settings screens: a VToolbarInternal row (navigation icon, title, subtitle
 * and menu icons) and, in edit mode, an EditLayout with a left button, a centre title and a right
 * button in its place. Menu icons are given by code (ToolbarIconResolver): 65361 is the first
 * menu icon, 65521 the overflow ("popup") icon.
 */
@SuppressLint("RestrictedApi")
public class VToolbar extends FrameLayout {
    /**
     * Id of the overflow item. B() adds the item under this id the first time it is shown.
     */
    public static final int MENU_ITEM_POPUP = 65521;

    private final VToolbarInternal toolbar;
    private final EditLayout editLayout;
    private final Paint dividerPaint = new Paint();
    /**
     * Read once here. The row height, icon codes and title typeface all depend on it.
     */
    private final float romVersion;
    private boolean titleDividerVisible;
    private boolean followFontLimit = true;
    private CharSequence title;
    private int popupIcon;
    private VToolbarInternal.OnMenuItemClickListener menuItemClickListener;

    public VToolbar(Context context) {
        this(context, null);
    }

    public VToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        romVersion = VRomVersionUtils.getMergedRomVersion(context);
        setWillNotDraw(false);
        toolbar = new VToolbarInternal(context);
        // The row gets a fixed pixel height, which onFinishInflate adds to the XML children's top
        // margins.
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT,
                VResUtils.getDimensionPixelSize(context, ToolbarViewHelper.getDefaultHeight(romVersion, 2))));
        // The edit layout covers the whole frame and starts hidden.
        editLayout = new EditLayout(context, attrs);
        addView(editLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editLayout.setVisibility(GONE);
        // Black at alpha 0x1f (31 of 255, about 12%).
        dividerPaint.setColor(0x1f000000);
        dividerPaint.setStrokeWidth(VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_horizontal_line_height_rom13_5));
        // Both the row and its menu view forward to whichever listener is set later. With none
        // set, a click reports false (not handled).
        toolbar.setOnMenuItemClickListener(item -> menuItemClickListener != null && menuItemClickListener.onMenuItemClick(item));
        toolbar.getMenuView().setOnMenuItemClickListener(item -> menuItemClickListener != null && menuItemClickListener.onMenuItemClick(item));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Views inflated inside the toolbar in XML sit below the toolbar row.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != toolbar && child != editLayout) {
                ((LayoutParams) child.getLayoutParams()).topMargin += toolbar.getLayoutParams().height;
            }
        }
    }

    public void setTitle(CharSequence title) {
        // Stored because getTitleTextView finds the title view by this text.
        this.title = title;
        toolbar.setTitle(title);
        TextView titleView = getTitleTextView();
        if (titleView != null) {
            ToolbarViewHelper.applyTitleTypeface(titleView, romVersion);
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        toolbar.setSubtitle(subtitle);
    }

    public TextView getTitleTextView() {
        // The lookup matches the stored title text, so callers of this should come after setTitle.
        return toolbar.findTextView(title);
    }

    public void setTitleTextColor(int color) {
        toolbar.setTitleTextColor(color);
        // The edit mode's centre title takes the same color so both modes match.
        editLayout.setCenterTitleTextColor(color);
    }

    public void setTitleContentDescription(CharSequence description) {
        TextView titleView = getTitleTextView();
        if (titleView != null) {
            titleView.setContentDescription(description);
        }
    }

    public void setOnTitleClickListener(OnClickListener listener) {
        TextView titleView = getTitleTextView();
        if (titleView != null) {
            titleView.setOnClickListener(listener);
        }
    }

    /** Whether the title size follows the system font level (true) or stays as set (false). */
    public void D(boolean followFontLimit) {
        this.followFontLimit = followFontLimit;
    }

    /** Sets the title's text size in the given TypedValue unit. */
    public void C(int unit, float size) {
        TextView titleView = getTitleTextView();
        if (titleView == null) {
            return;
        }
        if (followFontLimit) {
            titleView.setTextSize(unit, size);
        } else {
            // Dividing by fontScale cancels the system font scale. For example, 16sp at density 3
            // and fontScale 1.3 gives 62.4 px, divided by 1.3 is 48 px, the same as at scale 1.0.
            float px = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px / getResources().getConfiguration().fontScale);
        }
    }

    public void setNavigationIcon(int icon) {
        // The code is mapped to a resource for this ROM version. If that gives no valid id, the
        // value itself is used as the resource.
        int resId = ToolbarIconResolver.resolveIcon(icon, getContext(), romVersion);
        toolbar.setNavigationIcon(VResUtils.isAvailableResId(resId) ? resId : icon);
    }

    public void setNavigationOnClickListener(OnClickListener listener) {
        toolbar.setNavigationOnClickListener(listener);
    }

    public View getNavButtonView() {
        return toolbar.getNavButton();
    }

    public void setNavigationViewVisiable(int visibility) {
        View nav = getNavButtonView();
        if (nav != null) {
            nav.setVisibility(visibility);
        }
    }

    public void setNavigationContentDescription(CharSequence description) {
        toolbar.setNavigationContentDescription(description);
    }

    public void setNavigationAccessibilityDelegate(AccessibilityDelegateCompat delegate) {
        View nav = getNavButtonView();
        if (nav != null) {
            ViewCompat.setAccessibilityDelegate(nav, delegate);
        }
    }

    /** The overflow icon, given by code; B(true) shows it. */
    public void setPopupViewDrawable(int icon) {
        // Stored even when no overflow view exists yet, so a later B(true) adds the item with this
        // icon.
        popupIcon = ToolbarIconResolver.resolveIcon(icon, getContext(), romVersion);
        View popup = getPopupView();
        if (popup instanceof TextView && VResUtils.isAvailableResId(popupIcon)) {
            ((TextView) popup).setCompoundDrawablesRelativeWithIntrinsicBounds(popupIcon, 0, 0, 0);
        }
    }

    /** Shows or hides the overflow icon. */
    public void B(boolean visible) {
        Menu menu = toolbar.getMenuView().getMenu();
        // The item is created only when first shown; hiding never creates it.
        if (menu.findItem(MENU_ITEM_POPUP) == null && visible) {
            addMenuIcon(MENU_ITEM_POPUP, popupIcon);
        }
        MenuItem item = menu.findItem(MENU_ITEM_POPUP);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    private void addMenuIcon(int id, int iconRes) {
        // No title: the item shows only its action view.
        MenuItem item = toolbar.getMenuView().getMenu().add(0, id, 0, null);
        // The overflow view is a text button carrying its icon, as the app's popup code reads it.
        TextView view = new TextView(getContext(), null, android.R.attr.actionButtonStyle);
        if (VResUtils.isAvailableResId(iconRes)) {
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
        // A click on the action view does not pass through the menu, so it is forwarded to the
        // same listener here.
        view.setOnClickListener(v -> {
            if (menuItemClickListener != null) {
                menuItemClickListener.onMenuItemClick(item);
            }
        });
        item.setActionView(view);
        // Always shown as an action, so the icon is never folded into an overflow menu.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    public View getPopupView() {
        return j(MENU_ITEM_POPUP);
    }

    /** The view of the menu item with this id, or null. */
    public View j(int menuItemId) {
        return ToolbarViewHelper.findMenuItemView(this, menuItemId);
    }

    public void setMenuItemClickListener(VToolbarInternal.OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setEditMode(boolean editMode) {
        editLayout.setVisibility(editMode ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the row in FrameLayout's measurement, so the frame's
        // height does not change in edit mode.
        toolbar.setVisibility(editMode ? INVISIBLE : VISIBLE);
    }

    public TextView getLeftButton() {
        return editLayout.getLeftButton();
    }

    public TextView getRightButton() {
        return editLayout.getRightButton();
    }

    public TextView getCenterTitleView() {
        return editLayout.getCenterTitle();
    }

    public void setCenterTitleText(CharSequence text) {
        editLayout.setCenterTitleText(text);
    }

    public void setLeftButtonText(CharSequence text) {
        editLayout.getLeftButton().setText(text);
    }

    public void setRightButtonText(CharSequence text) {
        editLayout.getRightButton().setText(text);
    }

    public void setLeftButtonTextColor(int color) {
        editLayout.getLeftButton().setTextColor(color);
    }

    public void setLeftButtonEnable(boolean enable) {
        editLayout.getLeftButton().setEnabled(enable);
    }

    public void setRightButtonEnable(boolean enable) {
        editLayout.getRightButton().setEnabled(enable);
    }

    public void setTitleDividerVisibility(boolean visible) {
        titleDividerVisible = visible;
        invalidate();
    }

    /** Whether the edit layout's line under the second title shows. */
    public void setHighlightVisibility(boolean visible) {
        editLayout.setSecondTitleHorLineVisibility(visible);
    }

    public void setVToolBarBackgroundAlpha(float alpha) {
        if (getBackground() != null) {
            // Alpha 0..1 maps to 0..255 (0.5 gives 127). Values outside that range are not clamped
            // here.
            getBackground().setAlpha((int) (alpha * 255));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the line sits on top of them.
        super.dispatchDraw(canvas);
        if (titleDividerVisible) {
            // Centred half a stroke above the bottom, so the whole stroke stays inside the view.
            float y = getHeight() - dividerPaint.getStrokeWidth() / 2f;
            canvas.drawLine(0, y, getWidth(), y, dividerPaint);
        }
    }
}
