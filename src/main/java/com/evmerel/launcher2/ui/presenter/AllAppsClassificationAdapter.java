/*
 * Adapts a category's app list for a RecyclerView that shows at most the first eight apps until it
 * is expanded. setAllItems splits the full list into visibleItems (the first eight) and
 * hiddenItems (the rest). expandItems and collapseItems then add or remove the hidden apps and
 * report the change from position 8 onward. onBindViewHolder pushes each AppInfo into the holder's
 * AllAppIcon through the icon's presenter, sets badges, the icon, the title colour and a
 * row/column accessibility suffix, and calls the bind-complete listener when the last visible
 * position is bound.
 */
package com.evmerel.launcher2.ui.presenter;

import app.launcher.contract.FolderEditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.allapps.RegularAllAppsList.AdapterItem;
import com.evmerel.launcher2.ui.icon.AllAppIcon;

import allapps.controller.AppLibraryViewController;
import app.nightmode.NightModeHelper;
import app.workspace.AllAppIconPresenter;
import app.workspace.AppIconPresenter;
import app.quadetix.GlobalAppIconPresenter;
import log2.Logger;

import java.util.ArrayList;
import java.util.List;

import android.text.TextUtils;

public class AllAppsClassificationAdapter extends RecyclerView.Adapter<AllAppsViewHolder> {

    public final Context context;
    public final LayoutInflater inflater;

    public boolean isCompact;

    /**
     * Full list given to setAllItems; getAllItems returns null until that has been called.
     */
    public List<AdapterItem> allItems;
    /**
     * Backs getItemCount and binding: the first eight entries of allItems, plus hiddenItems while
     * expanded.
     */
    public final List<AdapterItem> visibleItems = new ArrayList<>();
    public final List<AdapterItem> hiddenItems = new ArrayList<>();
    /**
     * When true, onBindViewHolder reloads the icon even if the holder already shows the same
     * AppInfo; it starts true and collapseItems sets it back to true.
     */
    public boolean forceBind = true;

    public OnBindCompleteListener bindCompleteListener;

    public AllAppsClassificationAdapter(Context context) {
        this(context, false);
    }

    public AllAppsClassificationAdapter(Context context, boolean isCompact) {
        this.context = context;
        this.isCompact = isCompact;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Acts only while expanded (more than eight visible). With 11 apps, the three hidden ones are
     * removed and positions 8 to 10 are reported as removed.
     */
    public void collapseItems() {
        forceBind = true;
        if (visibleItems.size() > 8) {
            visibleItems.removeAll(hiddenItems);
            notifyItemRangeRemoved(8, hiddenItems.size());
            notifyItemRangeChanged(8, hiddenItems.size());
        }
    }

    public List<AdapterItem> getAllItems() {
        return allItems;
    }

    @Override
    public void onBindViewHolder(@NonNull AllAppsViewHolder holder, int position) {
        AppInfo appInfo = visibleItems.get(position).getAppInfo();
        AllAppIcon appIcon = holder.icon;
        if (appInfo == null || appIcon == null) {
            Logger.error("AllAppsClassificationAdapter", "Error! AppInfo is null.");
        } else {
            FolderEditor iconPresenter = appIcon.getPresenter();
            if (iconPresenter != null) {
                appInfo.setAvailable(true);

                // Badge handling is skipped in the QuadeTix process; otherwise the
                // controller-based badge is set first and the picked state then decides whether
                // the folder badge stays.
                if (!LauncherApplication.isQuadeTixProcess()) {
                    updateIconForController(appIcon);
                    if (appInfo.isPicked()) {
                        appIcon.showFolderBadge(false);
                    } else {
                        appIcon.hideFolderBadge(false);
                    }
                }


                // Compared before bindInfo, so this checks whether the recycled icon held this
                // same app from an earlier bind.
                boolean sameIcon = appInfo.equals(appIcon.getInfo());
                appInfo.setItemView(iconPresenter);
                iconPresenter.bindInfo(appInfo, false);

                ItemAttribute itemAttribute = appInfo.getAttribute();
                if (itemAttribute != null) {
                    appIcon.setTag(R.id.item_component_name, itemAttribute.getComponentName());
                } else {
                    appIcon.setTag(R.id.item_component_name, null);
                    Logger.debug("AllAppsClassificationAdapter", "  itemAttr null  ");
                }

                boolean isNormalLayout = isNormalLayout();
                // The icon is reloaded only when forced or when the holder previously showed a
                // different app. Outside all-apps state this is an async icon update; otherwise
                // canAcceptDrop is used.
                if (forceBind || !sameIcon) {
                    if (isNormalLayout) {
                        appIcon.updateIconAsync(appInfo, appInfo.getAttribute(), false);
                    } else {
                        appIcon.canAcceptDrop(appInfo, appInfo.getAttribute());
                    }


                    appInfo.setAppIcon(appIcon);
                }
                iconPresenter.bindInfo(appInfo.getAttribute());

                appIcon.refreshStyle();
                appIcon.setTitle(appInfo.getTitle());
                // Dark mode and night mode both select the dark title colour.
                if (LauncherEnvironmentManager.getInstance().isDarkMode()) {
                    appIcon.setTextColor(appIcon.getResources().getColor(R.color.allapp_title_color_dark, null));
                } else if (NightModeHelper.isNightMode()) {
                    appIcon.setTextColor(appIcon.getResources().getColor(R.color.allapp_title_color_dark, null));
                } else {
                    appIcon.setTextColor(appIcon.getResources().getColor(R.color.allapp_title_color, null));
                }
                appIcon.updateActivateFlag(appInfo, false);
                if (appIcon.getVisibility() != View.VISIBLE) {
                    Logger.debug("AllAppsClassificationAdapter", "onBindViewHolder apps visible " + appIcon.getVisibility());
                    appIcon.setVisibility(View.VISIBLE);
                }
                updateContentDescription(appIcon, position);
            } else {
                Logger.error("AllAppsClassificationAdapter", "Error! Presenter is null.");
            }
        }

        //最后一个绑定数据后，回调
        if ((getItemCount() - 1) == position) {
            // Runs every time the last visible position is bound, including rebinds after
            // scrolling or notify calls.
            if (bindCompleteListener != null) {
                bindCompleteListener.onBindComplete();
            }
        }
    }

    @NonNull
    @Override
    public AllAppsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout params on the XML root are not applied.
        AllAppIcon appIcon = (AllAppIcon) inflater.inflate(R.layout.all_apps_item, null);
        AllAppIconPresenter iconPresenter;
        if (LauncherApplication.isQuadeTixProcess()) {
            iconPresenter = new GlobalAppIconPresenter(LauncherApplication.getInstance(), appIcon);
        } else {
            iconPresenter = new AppIconPresenter(LauncherApplication.getInstance(), appIcon);
        }
        // Outside the QuadeTix process the icon is drawn at about 90% scale.
        if (!LauncherApplication.isQuadeTixProcess()) {
            appIcon.setScaleX(0.9036f);
            appIcon.setScaleY(0.9036f);
        }
        appIcon.setPresenter(iconPresenter);
        Logger.debug("AllAppsClassificationAdapter", "onCreateViewHolder");
        return new AllAppsViewHolder(appIcon);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    public void setAllItems(List<AdapterItem> items) {
        allItems = items;
        splitItems();
    }

    public void setForceBind(boolean forceBind) {
        this.forceBind = forceBind;
    }

    /**
     * Acts only while collapsed. With fewer than eight apps, hiddenItems is empty and zero items
     * are inserted.
     */
    public void expandItems() {
        if (visibleItems.size() <= 8) {
            visibleItems.addAll(hiddenItems);
            notifyItemRangeInserted(8, hiddenItems.size());
            notifyItemRangeChanged(8, hiddenItems.size());
        }
    }

    /**
     * Plays the badge animation when the drawer is showing the app library controller, and shows
     * the folder badge otherwise. It does nothing if the launcher or its drawer container is
     * missing.
     */
    public final void updateIconForController(AllAppIcon appIcon) {
        if (Launcher.getInstance() != null && Launcher.getInstance().getDrawerContainer() != null) {
            if (Launcher.getInstance().getDrawerContainer().getViewController() instanceof AppLibraryViewController) {
                appIcon.showBadgeAnim(false);
            } else {
                appIcon.showFolderBadge(false);
            }
        }
    }

    /**
     * 设置适配器绑定的appinfo结束监听
     */
    public void setBindCompleteListener(OnBindCompleteListener listener) {
        bindCompleteListener = listener;
    }

    /**
     * With 11 apps, visible holds indices 0 to 7 and hidden holds 8 to 10. With 5 apps, all are
     * visible and hidden is empty. addAll copies the subList view into visibleItems.
     */
    public final void splitItems() {
        final int MAX_VISIBLE_ITEMS = 8;
        int size = allItems.size();
        visibleItems.clear();
        if (size >= MAX_VISIBLE_ITEMS) {
            List<AdapterItem> cursor = allItems.subList(0, MAX_VISIBLE_ITEMS);
            visibleItems.addAll(cursor);
        } else {
            visibleItems.addAll(allItems);
        }
        hiddenItems.clear();
        for (int i = MAX_VISIBLE_ITEMS; i < size; i++) {
            hiddenItems.add(allItems.get(i));
        }
    }


    /**
     * 设置content-desc
     */
    public final void updateContentDescription(AllAppIcon imageView, int position) {
        // Icons with an empty description are left unchanged.
        if (imageView == null || TextUtils.isEmpty(imageView.getContentDescription())) {
            return;
        }

        String desc = imageView.getContentDescription().toString();
        // Position 9 gives columnNumber 3 (9 / 4 + 1) and rowNumber 2 (9 % 4 + 1).
        int columnNumber = position / 4 + 1;
        int rowNumber = position % 4 + 1;
        String target = context.getString(R.string.accessibility_placeholder_row_column, columnNumber, rowNumber);
        // Only the text before the first "-" is kept, so rebinding replaces the earlier row/column
        // suffix instead of appending another one.
        String[] strings = desc.split("-");
        if (strings.length > 1) {
            imageView.setContentDescription(strings[0] + "-" + target);
        } else {
            imageView.setContentDescription(desc + "-" + target);
        }
    }

    /**
     * True only outside the QuadeTix process when a Launcher instance exists and is not in
     * all-apps state.
     */
    public final boolean isNormalLayout() {
        if (!LauncherApplication.isQuadeTixProcess() && Launcher.getInstance() != null) {
            if (Launcher.getInstance().isAllAppsState()) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Notified from onBindViewHolder once the last visible position has been bound.
     */
    public interface OnBindCompleteListener {
        void onBindComplete();
    }
}
