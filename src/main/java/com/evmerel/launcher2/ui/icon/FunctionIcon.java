/*
 * A launcher icon with no child views that acts on taps according to its item's package name. One
 * package opens the launcher's deformer container, another shows a bubble for a fixed component
 * through BubbleManager, and any other package does nothing. refreshIcon takes its drawable from a
 * resource rather than from its arguments.
 */
package com.evmerel.launcher2.ui.icon;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.bubblet.BubbleManager;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import log2.Logger;

public class FunctionIcon extends ItemIcon {


    public FunctionIcon(Context context) {
        super(context);
    }

    public FunctionIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshIcon(ItemInfo2 info, ItemAttribute dataHolder, boolean isDoorway, Drawable icon) {
        Drawable iconDrawable = null;
        if ("com.vivo.deformer".equals(info.getPackageName())) {
            iconDrawable = getResources().getDrawable(R.drawable.desk_deformer_icon);
        } else {
            iconDrawable = getResources().getDrawable(R.drawable.desk_deformer_icon, null);
        }
        setIcon(iconDrawable);
    }

    /**
     * Reporting zero children, and null for any index, means callers that walk this view's
     * children find none.
     */
    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public View getChildAt(int index) {
        return null;
    }

    @Override
    public void onClick(View v) {
        Logger.debug("Launcher.FunctionIcon", getPresenter().getInfo().getPackageName());
        switch (getPresenter().getInfo().getPackageName()) {
            case "com.vivo.deformer":
                // Both the launcher and its container can be null, so the call is guarded; in that
                // case the tap does nothing.
                if (Launcher.getLauncher() != null && Launcher.getLauncher().getDeformerContainerView() != null) {
                    Launcher.getLauncher().getDeformerContainerView().open();
                }
                break;
            case "com.vivo.sys": {
                ComponentName componentName = new ComponentName("com.example.bubbletest",
                        "com.example.bubbletest.sub_bubblet");
                // The bubble is anchored to this icon and gets the item info, the two fixed
                // numbers and the component built above.
                BubbleManager.getInstance().showBubble(this, getPresenter().getInfo(), 500, 400, componentName);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

}
