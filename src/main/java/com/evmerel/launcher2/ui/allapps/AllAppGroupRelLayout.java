/*
 * Manages one section of the all-apps screen. It collapses the classification adapters of its
 * RecyclerView children and recolors the icons those children show. It also repaints its own
 * background, plus a title and a group button found among its descendants, based on blur support,
 * night mode and whether the classify view is shown. The open flag is only stored and returned
 * here and does not change any drawing in this class.
 */
package com.evmerel.launcher2.ui.allapps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.icon.AppIcon;
import com.evmerel.launcher2.ui.presenter.AllAppsClassificationAdapter;

import app.nightmode.NightModeHelper;
import log2.Logger;

public class AllAppGroupRelLayout extends RelativeLayout {

    public boolean mOpen;

    public AllAppGroupRelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllAppGroupRelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only direct children are examined. Each RecyclerView child has its adapter cast to the
     * classification adapter and told to collapse its items; a RecyclerView with no adapter is
     * skipped.
     */
    public void refreshAdapters() {
        AllAppsClassificationAdapter adapter;
        View child;
        for (int i = 0; i < this.getChildCount(); ++i) {
            child = this.getChildAt(i);
            if (child instanceof RecyclerView) {
                adapter = (AllAppsClassificationAdapter) ((RecyclerView)child).getAdapter();
                if (adapter != null) {
                    adapter.collapseItems();
                }
            }
        }
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void setOpen(boolean open) {
        mOpen = open;
    }

    /**
     * Only views currently attached to each RecyclerView are recolored, because a RecyclerView's
     * child count covers laid-out views, not adapter items. Every such child is cast to AppIcon.
     * Night mode or blur support selects the night text color; otherwise the day color is used.
     */
    public void updateIconColors() {
        View child;
        RecyclerView recyclerView;
        for (int i = 0; i < this.getChildCount(); ++i) {
            child = this.getChildAt(i);
            if (child instanceof RecyclerView) {
                recyclerView = (RecyclerView)child;
                for (int j = 0; j < recyclerView.getChildCount(); ++j) {
                    AppIcon icon = (AppIcon) recyclerView.getChildAt(j);
                    if (NightModeHelper.isNightMode()
                            || LauncherEnvironmentManager.getInstance().isSupportBlurWorkSpaceDrawer()) {
                        icon.setTextColor(
                                getResources().getColor(R.color.all_apps_classify_icon_text_color_night, null));
                    } else {
                        icon.setTextColor(
                                getResources().getColor(R.color.all_apps_classify_icon_text_color, null));
                    }
                }
            }
        }
    }

    /**
     * When isClassify is false, the background is cleared in every branch. The group button is
     * recolored first through its own setNightMode. Under blur, the title always takes the group
     * button title color and night mode only picks the background. Without blur, night mode picks
     * both the title color and the background. Both views are looked up by id on each call.
     */
    public void updateBackgroundAndColor(boolean isClassify) {
        boolean isSupportBlur = LauncherEnvironmentManager.getInstance().isSupportBlurWorkSpaceDrawer();
        TextView titleView = findViewById(R.id.all_apps_classify_text);
        AllAppGroupButton groupButton =  findViewById(R.id.classifical_group_button);
        groupButton.setNightMode(NightModeHelper.isNightMode());
        Logger.d("AllAppGroupRelLayout", "updateBackgroundAndColor"
                + " isSupportBlurWorkSpaceDrawer =" + isSupportBlur + ", isClassify =" + isClassify);
        if (isSupportBlur) {
            if (isClassify) {
                if (NightModeHelper.isNightMode()) {
                    // mutate gives this view its own drawable state, so later changes to it do not
                    // spread to other users of the same resource drawable.
                    setBackground(getResources().getDrawable(R.drawable.all_apps_group_item_bg_blur_night, null).mutate());
                } else {
                    setBackground(getResources().getDrawable(R.drawable.all_apps_group_item_bg_blur, null).mutate());
                }
            } else {
                setBackground(null);
            }
            titleView.setTextColor(getResources().getColor(R.color.classifical_group_button_title_text_color, null));
        } else {
            if (NightModeHelper.isNightMode()) {
                titleView.setTextColor(getResources().getColor(R.color.all_apps_classify_text_color_night, null));
                if (isClassify) {
                    setBackground(getResources().getDrawable(R.drawable.all_apps_group_item_bg_night, null).mutate());
                } else {
                    setBackground(null);
                }
            } else {
                titleView.setTextColor(getResources().getColor(R.color.all_apps_classify_text_color, null));
                if (isClassify) {
                    setBackground(getResources().getDrawable(R.drawable.all_apps_group_item_bg, null).mutate());
                } else {
                    setBackground(null);
                }
            }
        }
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
    }
}
