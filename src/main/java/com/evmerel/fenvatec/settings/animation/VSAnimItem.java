/*
 * A text view shows an animation setting's title with its icon as the top compound drawable, and
 * onDraw overlays two independent markers. The clicked state draws a frame over the icon area and
 * turns the text blue. The checked state draws a small badge in the icon's lower-right corner.
 * bindItem has to run before setClicked, which reads the bound item's title for logging.
 */
package com.evmerel.fenvatec.settings.animation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.bitmap.BitmapMemoryUtil;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LogUtils2;

public class VSAnimItem extends TextView {
    private AnimSettingItem item;
    private Drawable icon;
    private boolean clicked;
    private boolean checked;
    private int iconSize;
    private Drawable checkedIcon;
    private Drawable checkedFrame;
    private int checkedSize;
    private int checkedPadding;

    public VSAnimItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        // Both onDraw overlays are placed from this one size, so they stay aligned with the icon
        // that setIcon sizes.
        iconSize = resources.getDimensionPixelSize(DeviceUtils2.isOs105() ? R.dimen.anim_item_icon_size_os105 : R.dimen.anim_item_icon_size);
        checkedIcon = resources.getDrawable(R.drawable.ic_setting_anim_checked, null);
        checkedFrame = resources.getDrawable(R.drawable.icon_checked_frame, null);
        checkedSize = resources.getDimensionPixelSize(R.dimen.checked_drawable_size);
        checkedPadding = resources.getDimensionPixelSize(R.dimen.checked_drawable_padding);
    }

    public void bindItem(AnimSettingItem item) {
        this.item = item;
        setTag(item);
        setText(item.getTitle());
        setTextColor(BitmapMemoryUtil.useWhiteText(getContext()) ? Color.WHITE : getResources().getColor(R.color.text_appearance_loading_color));
        setIcon(item.getIcon());
    }

    public void setClicked(boolean clicked) {
        LogUtils2.Logger.logDebug("Launcher.AnimItem", "onCheck title= " + item.getTitle() + ", mClicked=" + this.clicked + ", clicked=" + clicked);
        // Colour and redraw change only on a real change. When unclicked, the colour follows dark
        // mode rather than the useWhiteText check that bindItem uses.
        if (this.clicked != clicked) {
            this.clicked = clicked;
            setTextColor(clicked ? getResources().getColor(R.color.anim_setting_text_color_blue) : (FenvaTecLauncherEnvironmentManager.getInstance().isDarkMode() ? Color.WHITE : getResources().getColor(R.color.anim_setting_text_color_black)));
            invalidate();
        }
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clicked){
            // Centres an iconSize square at the top padding, where the top compound drawable sits.
            // For example, width 200 and iconSize 100 give left 50 and right 150.
            int left = (getWidth() - iconSize) / 2 + getScrollX();
            int top = getPaddingTop() + getScrollY();
            int right = left + iconSize;
            int bottom = top + iconSize;
            checkedFrame.setBounds(left, top, right, bottom);
            checkedFrame.draw(canvas);
        }

        if (checked) {
            // Aligns the badge to the icon's right edge, inset by checkedPadding. With width 200,
            // iconSize 100, padding 4 and size 20, left is 200-50-4-20 = 126, right is 146, and
            // top becomes paddingTop+76.
            int left = getWidth() - ((getWidth() - iconSize) / 2) + getScrollX() - checkedPadding - checkedSize;
            int top = getPaddingTop() + getScrollY();
            top = iconSize + top - checkedPadding - checkedSize;
            int right = left + checkedSize;
            int bottom = top + checkedSize;
            checkedIcon.setBounds(left, top, right, bottom);
            checkedIcon.setAlpha(255);
            checkedIcon.draw(canvas);
        }
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        // setCompoundDrawables uses the drawable's current bounds, so they must be set here or the
        // icon would draw at whatever size it already had.
        icon.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(null, this.icon, null, null);
        setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.anim_item_drawable_padding));
    }
}
