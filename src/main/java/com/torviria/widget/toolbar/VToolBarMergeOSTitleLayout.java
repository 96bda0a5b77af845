/*
 * Wraps one of three title bar backends in a vertical LinearLayout and routes every title, button,
 * icon and menu call to whichever one the ROM version selects. initOsTitleType picks the type in
 * the constructor, but the backend views are only built in onFinishInflate, so the forwarding
 * methods need inflation to have finished. Types 4080 and 4081 drive a BbkTitleView (4081 gets it
 * from a VHoldingLayout header), and 4082 drives a VToolbar. Clicks from either backend end up in
 * onMenuItemClick, which hands them to the listener stored by setMenuItemClickListener.
 */
package com.torviria.widget.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.VToolbarInternal;

import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VViewUtils;
import com.vivo.common.BbkTitleView;
import com.vivo.common.animation.HoldingLayout;

import app.toolbar.icon.ToolbarViewHelper;
import app.toolbar.icon.ToolbarIconResolver;

@Deprecated
public class VToolBarMergeOSTitleLayout extends LinearLayout implements
        VToolbarInternal.OnMenuItemClickListener {
    /**
     * Set only for type 4082 in onFinishInflate, and null otherwise.
     */
    public VToolbar toolbar;
    /**
     * Set for types 4080 and 4081, and null for 4082; every BbkTitleView branch below dereferences
     * it.
     */
    public BbkTitleView bbkTitleView;
    /**
     * Created only for type 4081, which is why setHoldingLayoutInterceptEnabled returns early for
     * other types.
     */
    public VHoldingLayout holdingLayout;

    public float romVersion;
    //标题栏类型：4080、4081 使用 BbkTitleView，其余使用 VToolbar
    public int osTitleType;
    public Context context;
    /**
     * Kept so onFinishInflate can build the chosen backend view from the same XML attributes this
     * layout was inflated with.
     */
    public AttributeSet attrs;
    /**
     * Remembered so setSubTitleViewVisible can restore it on the VToolbar backend, where hiding
     * works by clearing the subtitle.
     */
    public CharSequence subtitle; //默认副标题为null

    public boolean editMode = false;

    /**
     * Receives every menu click from both backends, through onMenuItemClick.
     */
    public VToolbarInternal.OnMenuItemClickListener menuItemClickListener;

    /**
     * The BbkTitleView icon ids are reused as menu item ids on the VToolbar path, so a listener
     * sees the same ids on either backend.
     */
    public static final int iconSecondId = BbkTitleView.RIGHT_ICON_SEC;
    public static final int iconFirstId = BbkTitleView.RIGHT_ICON_FIRST;

    // 适配文本按钮时的尺寸 & 宽高限制
    public int menuItemWidth;
    public int menuItemHeight;
    public int menuItemMaxSize;

    public VToolBarMergeOSTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        menuItemWidth = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_menu_item_width_rom13_5);
        menuItemHeight = VResUtils.getDimensionPixelSize(this.context, R.dimen.torviria_vtoolbar_menu_item_height_rom13_5);
        // The maximum starts equal to the width, so the width cap and the height cap in
        // styleEmptyButton use the same number.
        menuItemMaxSize = menuItemWidth;

        // Must run before onFinishInflate, which reads osTitleType to decide which backend view to
        // create.
        initOsTitleType();
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Maps the merged ROM version to a title type, with 14.0 and above checked first: 14.0 gives
     * 4082, 11.0 and 11.5 give 4081, and 12.0, 13.5 or 10 all give 4080.
     */
    public void initOsTitleType() {
        romVersion = VRomVersionUtils.getMergedRomVersion(context);
        if (romVersion >= 14.0f) {
            osTitleType = 4082;
        } else if (romVersion >=11 && romVersion<=11.5f) {
            osTitleType = 4081;
        } else {
            osTitleType = 4080;
        }
    }

    /**
     * Only acts on a TextView whose text is empty: it enforces the minimum menu item size and
     * moves the background into the left compound drawable, scaled to fit.
     */
    public final void styleEmptyButton(View view) {
        if(view==null){
            return;
        }
        if(!(view instanceof TextView)){
            return;
        }
        TextView textView = ((TextView) view);
        if(!TextUtils.isEmpty(textView.getText())){
            return;
        }
        VViewUtils.setMinimumWidth(view, menuItemWidth);
        VViewUtils.setMinimumHeight(view, menuItemHeight);

        Drawable background = textView.getBackground();
        textView.setBackground(null);
        // The background is dereferenced without a check, so an empty-text button is expected to
        // have one.
        int drawableWidth = background.getIntrinsicWidth();
        int drawableHeight = background.getIntrinsicHeight();
        //确保背景宽度不超过最大限制
        if(drawableWidth > menuItemWidth){
            drawableHeight *= (menuItemWidth/(float)drawableWidth);
            drawableWidth = menuItemMaxSize;
        }
        //确保背景高度不超过最大限制
        if(drawableHeight > menuItemMaxSize){
            drawableWidth *= (menuItemMaxSize/(float)drawableHeight);
            drawableHeight = menuItemMaxSize;
        }
        Rect bounds = new Rect(0, 0, drawableWidth,drawableHeight);
        // For that 32-wide drawable the offset is (80 - 32) / 2 = 24, centring it horizontally
        // while the top stays at 0.
        bounds.offset((menuItemMaxSize - drawableWidth)/2, 0);//对背景居中显示
        background.setBounds(bounds);
        textView.setCompoundDrawables(background, null, null, null);
    }

    public BbkTitleView getBbkTitleView() {
        return bbkTitleView;
    }

    public HoldingLayout getHoldingLayout() {
        return holdingLayout;
    }

    @SuppressLint("RestrictedApi")
    public View getLeftButton() {
        if (osTitleType == 4080 || osTitleType == 4081) {
            return bbkTitleView.getLeftButton();
        } else {
            return toolbar.getLeftButton();
        }
    }

    @SuppressLint("RestrictedApi")
    public View getRightButton() {
        if (osTitleType == 4080 || osTitleType == 4081) {
            return bbkTitleView.getRightButton();
        } else {
            return toolbar.getRightButton();
        }
    }

    /**
     * On the BbkTitleView backend the navigation view is the same left button that getLeftButton
     * returns.
     */
    @SuppressLint("RestrictedApi")
    public View getNavigationView() {
        if (osTitleType == 4080 || osTitleType == 4081) {
            return bbkTitleView.getLeftButton();
        } else {
            return toolbar.getNavButtonView();
        }
    }

    /**
     * Pairs with the 65361 id that the BbkTitleView right-button listener reports, so index 0
     * means the right button on both backends.
     */
    public View getMenuIndex0View() {
        if (osTitleType == 4080 || osTitleType == 4081) {
            return bbkTitleView.getRightButton();
        } else {
            return toolbar.j(65361);
        }
    }

    public View getMenuIndex1View() {
        if (osTitleType == 4080 || osTitleType == 4081) {
            return findIconView(iconFirstId);
        } else {
            return toolbar.j(iconFirstId);
        }
    }

    @SuppressLint("RestrictedApi")
    public TextView getTitleView() {
        if (osTitleType == 4080 || osTitleType == 4081) {
            return bbkTitleView.getCenterView();
        } else {
            return toolbar.getTitleTextView();
        }
    }

    @SuppressLint("RestrictedApi")
    public TextView getCenterTitleView() {
        if (osTitleType == 4080 || osTitleType == 4081) {
            return bbkTitleView.getCenterView();
        } else {
            return toolbar.getCenterTitleView();
        }
    }

    public View getMenuPopupView() {
        if (osTitleType == 4080 || osTitleType == 4081) {
            return findIconView(iconSecondId);
        } else {
            return toolbar.j(iconSecondId);
        }
    }

    /**
     * On BbkTitleView this takes the last child, and if that is a ViewGroup, its last child, going
     * only one level deep.
     */
    public View getPopupView() {
        if (osTitleType == 4080 || osTitleType == 4081) {
            ViewGroup bbkTitleViewTemp = bbkTitleView;
            View rightIconParentView = bbkTitleViewTemp.getChildAt(bbkTitleViewTemp.getChildCount()- 1);
            if(rightIconParentView instanceof ViewGroup){
                rightIconParentView = ((ViewGroup) rightIconParentView).getChildAt(((ViewGroup) rightIconParentView).getChildCount() -1);
            }
            return rightIconParentView;
        } else {
            return toolbar.j(65521);
        }
    }

    public void setTitle(CharSequence title) {
        if (osTitleType == 4080 || osTitleType == 4081) {
            bbkTitleView.setCenterText(title);
        } else {
            toolbar.setTitle(title);
        }
    }

    public void setCenterTitleText(CharSequence title) {
        if (osTitleType == 4080 || osTitleType == 4081) {
            bbkTitleView.setCenterText(title);
        } else {
            toolbar.setCenterTitleText(title);
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        if (osTitleType == 4080 || osTitleType == 4081) {
            if (TextUtils.isEmpty(subtitle)) {
                bbkTitleView.setCenterSubViewVisible(false);
            } else {
                bbkTitleView.setCenterSubViewVisible(true);
                bbkTitleView.setCenterSubText(subtitle);
            }
        } else {
            toolbar.setSubtitle(subtitle);
        }
    }

    /**
     * BbkTitleView has no public method for this, so it is called by reflection. In edit mode the
     * main title is always centred. Outside edit mode, ToolbarViewHelper decides from the ROM
     * version.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (osTitleType == 4080 || osTitleType == 4081) {
            if (editMode) {
                VReflectionUtils.invokeMethod(bbkTitleView, "setMainTitleViewCenter", new Class[]{boolean.class}, new Object[]{true});
            } else {
                // Outside edit mode, centring follows ToolbarViewHelper's compact-layout decision
                // for this ROM version.
                VReflectionUtils.invokeMethod(bbkTitleView, "setMainTitleViewCenter", new Class[]{boolean.class}, new Object[]{ToolbarViewHelper.isCompactLayout(romVersion, 2, false)});
            }
        } else {
            toolbar.setEditMode(editMode);
        }
    }

    public void setSubTitleViewVisible(boolean isVisible){
        if (osTitleType == 4080 || osTitleType == 4081) {
            bbkTitleView.setCenterSubViewVisible(isVisible);
        } else {
            // VToolbar has no separate visibility switch here, so the remembered subtitle is
            // restored or cleared instead.
            toolbar.setSubtitle(isVisible ? subtitle : null);
        }
    }

    public void setNavigationIcon(int resId) {
        if (osTitleType == 4080 || osTitleType == 4081) {
            bbkTitleView.showLeftButton();
            // The id is converted into BbkTitleView's id space first, because callers may pass
            // either backend's form.
            bbkTitleView.setLeftButtonIcon(mapTitleButtonId(resId));
            // The text is cleared before styleEmptyButton, which returns early on any non-empty
            // text and would otherwise leave the icon unstyled.
            bbkTitleView.setLeftButtonText("");
            styleEmptyButton(bbkTitleView.getLeftButton());
        } else {
            toolbar.setNavigationIcon(mapTitleButtonId(resId));
        }
    }

    public void setNavigationOnClickListener(OnClickListener onClickListener) {
        if (osTitleType == 4080 || osTitleType == 4081) {
            bbkTitleView.showLeftButton();
            bbkTitleView.setLeftButtonClickListener(onClickListener);
        } else {
            toolbar.setNavigationOnClickListener(onClickListener);
        }
    }

    public void setRightButtonText(CharSequence menuText) {
        if (osTitleType == 4080 || osTitleType == 4081) {
            bbkTitleView.showRightButton();
            // Removes any drawable styleEmptyButton placed earlier, so the text is not shown next
            // to an old icon.
            bbkTitleView.getRightButton().setCompoundDrawables(null,null,null,null);
            bbkTitleView.setRightButtonText(menuText);
        } else {
            toolbar.setRightButtonText(menuText);
        }
    }

    public void setLeftButtonText(CharSequence menuText) {
        if (osTitleType == 4080 || osTitleType == 4081) {
            bbkTitleView.showLeftButton();
            // Clears the left button's compound drawables for the same reason as the right button.
            bbkTitleView.getLeftButton().setCompoundDrawables(null,null,null,null);
            bbkTitleView.setLeftButtonText(menuText);
        } else {
            toolbar.setLeftButtonText(menuText);
        }
    }

    @SuppressLint("RestrictedApi")
    public void setMenuItemClickListener(VToolbarInternal.OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
        if (osTitleType == 4080 || osTitleType == 4081 ) {
            // BbkTitleView only offers per-view click listeners, so each one builds a throwaway
            // MenuItem whose id and title come from the clicked view and passes it through
            // onMenuItemClick.
            bbkTitleView.setRightButtonClickListener(new OnClickListener() {
                public void onClick(View v) {
                    MenuItem item = new MenuBuilder(contextOf(VToolBarMergeOSTitleLayout.this)).add(0, 65361, 0, textOf(VToolBarMergeOSTitleLayout.this, v));
                    VToolBarMergeOSTitleLayout.this.onMenuItemClick(item);
                }
            });
            bbkTitleView.setIconViewOnClickListner(iconFirstId, new OnClickListener() {
                public void onClick(View v) {
                    MenuItem item = new MenuBuilder(contextOf(VToolBarMergeOSTitleLayout.this)).add(0, iconFirstId, 0, textOf(VToolBarMergeOSTitleLayout.this, v));
                    VToolBarMergeOSTitleLayout.this.onMenuItemClick(item);
                }
            });
            bbkTitleView.setIconViewOnClickListner(iconSecondId, new OnClickListener() {
                public void onClick(View v) {
                    // The second icon is added in group 1 while the others use group 0, so a
                    // listener can tell it apart by group as well as by id.
                    MenuItem item = new MenuBuilder(contextOf(VToolBarMergeOSTitleLayout.this)).add(1, iconSecondId, 0, textOf(VToolBarMergeOSTitleLayout.this, v));
                    VToolBarMergeOSTitleLayout.this.onMenuItemClick(item);
                }
            });
        } else {
            // The layout registers itself rather than the caller's listener, so VToolbar clicks go
            // through the same null check in onMenuItemClick.
            toolbar.setMenuItemClickListener(this);
        }
    }

    public VToolbar getVToolbar() {
        return toolbar;
    }

    // 在 BbkTitleView 与 VToolbar 的导航图标 id 之间转换
    public final int mapTitleButtonId(int mwResId) {
        int result = mwResId;
        if (osTitleType != 4080 && osTitleType != 4081) {
            if (mwResId == BbkTitleView.TITLE_BTN_BACK) {
                result = 3859;
            } else if (mwResId == BbkTitleView.TITLE_BTN_CREATE) {
                result = 3857;
            } else if (mwResId == BbkTitleView.TITLE_BTN_NEW) {
                result = 3874;
            } else if (mwResId == BbkTitleView.TITLE_BTN_NORMAL) {
                // TITLE_BTN_NORMAL maps to 0 here, and 0 maps back to TITLE_BTN_NORMAL in the
                // other branch.
                result = 0;
            }
        } else {
            if (mwResId == 3859) {
                result = BbkTitleView.TITLE_BTN_BACK;
            } else if (mwResId == 3857) {
                result = BbkTitleView.TITLE_BTN_CREATE;
            } else if (mwResId == 3874) {
                result = BbkTitleView.TITLE_BTN_NEW;
            } else if (mwResId == 0) {
                result = BbkTitleView.TITLE_BTN_NORMAL;
            } else if (mwResId != BbkTitleView.TITLE_BTN_BACK
                    && mwResId != BbkTitleView.TITLE_BTN_CREATE
                    && mwResId != BbkTitleView.TITLE_BTN_NEW
                    && mwResId != BbkTitleView.TITLE_BTN_NORMAL) {
                // Any other id is offered to ToolbarIconResolver, and its result is kept only when
                // VResUtils accepts it as a resource id; otherwise the input is returned.
                int resolved = ToolbarIconResolver.resolveIcon(mwResId, context, romVersion);
                if (VResUtils.isAvailableResId(resolved)) {
                    result = resolved;
                }
            }
        }
        return result;
    }

    /**
     * Looks the icon up by reflection and returns null whenever the call yields anything that is
     * not a View, including null.
     */
    public final View findIconView(int iconId) {
        Object iconView = VReflectionUtils.invokeMethod(bbkTitleView, "getIconViewById", new Class[]{int.class}, new Object[]{iconId});
        return iconView instanceof View ? (View) iconView : null;
    }

    /**
     * Returns null for a view that is not a TextView or has null text; otherwise the text is
     * turned into a String by concatenation.
     */
    public final String getViewText(View view) {
        String text = null;
        if (view instanceof TextView) {
            if (((TextView) view).getText() != null) {
                text = ((TextView) view).getText() + "";
            }
        }
        return text;
    }

    /**
     * Static accessors used by the anonymous click listeners in setMenuItemClickListener.
     */
    public static String textOf(VToolBarMergeOSTitleLayout self, View view) {
        return self.getViewText(view);
    }

    public static Context contextOf(VToolBarMergeOSTitleLayout self) {
        return self.context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout.LayoutParams titleLayoutLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Type 4080 puts the BbkTitleView at index 0, above the children inflated from XML.
        if (osTitleType == 4080) {
            bbkTitleView = new BbkTitleView(context, attrs);
            addView(bbkTitleView, 0, titleLayoutLp);
        } else if (osTitleType == 4081) {
            holdingLayout = new VHoldingLayout(context, attrs);
            // The holding layout fills the whole height because it takes over every inflated
            // child.
            titleLayoutLp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            for (int index = 0; index < getChildCount(); ++index) {
                View childView = getChildAt(index);
                if (childView != null && childView != holdingLayout) {
                    if (childView.getParent() != null) {
                        ((ViewGroup) childView.getParent()).removeView(childView);
                        // Removing the child shifts later children down by one, so the index is
                        // stepped back to avoid skipping one.
                        --index;
                    }
                    holdingLayout.addView(childView);
                }
            }
            addView(holdingLayout, titleLayoutLp);
            // Called by hand because the holding layout was built in code and never inflated; the
            // header lookup on the next line depends on it.
            holdingLayout.onFinishInflate();
            // The title view is fetched from the header sub-view map under the "BbkTitleView" key,
            // not created here.
            bbkTitleView = (BbkTitleView) holdingLayout.getHeaderSubViews().get("BbkTitleView");
        } else {
            toolbar = new VToolbar(context, attrs);
            addView(toolbar, 0, titleLayoutLp);
            // As with the holding layout, the code-built VToolbar gets its inflation callback by
            // hand.
            toolbar.onFinishInflate();
        }
    }

    public int getOSTitleType() {
        return osTitleType;
    }

    public float getRomVersion() {
        return romVersion;
    }

    /**
     * Does nothing unless the type is 4081, the only type with a holding layout.
     */
    public void setHoldingLayoutInterceptEnabled(boolean isEnabled) {
        if (getOSTitleType() != 4081) {
            return;
        }
        getHoldingLayout().setInterceptEnabled(isEnabled);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // With no listener registered, a click is reported as not handled.
        if (menuItemClickListener == null) {
            return false;
        }
        return menuItemClickListener.onMenuItemClick(item);
    }

    public void setTitleDividerVisibility(boolean isVisible) {
        if (osTitleType == 4080 || osTitleType == 4081) {
            bbkTitleView.showDivider(isVisible);
        } else {
            toolbar.setTitleDividerVisibility(isVisible);
        }
    }



}
