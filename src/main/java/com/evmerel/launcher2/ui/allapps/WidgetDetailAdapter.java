/*
 * Supplies a RecyclerView with one row per widget provider, taken from one widget group or from
 * several. Each row shows a preview, a title, a description and a recommend badge, and providers
 * that come as a day/night pair also get a light/dark switch. The constructors gather the
 * providers, load their labels, pair each provider with its night variant through
 * WidgetCountUtils.pairNightWidgets, choose a category title and read paddings, so all of this is
 * ready before any bind. onBindViewHolder hands each row to bindWidgetDetail. Touches on the light
 * and dark texts call bindWidgetDetail again on the same holder with the paired provider, and
 * animateColorModeSwitch fades the texts between the default and theme colors.
 */
package com.evmerel.launcher2.ui.allapps;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.WidgetInfo2;
import com.evmerel.launcher2.data.info.WidgetProviderHolder;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.menu.WidgetMenuModel;
import com.evmerel.launcher2.ui.menu.WidgetPreviewHolder;

import app.launcher.accessibility.TalkBackManager;
import app.nightmode.NightModeHelper;
import app.uninstall2.AppExecutors;
import app.wallpaper.WallpaperColorAbsorbManager;
import app.layout.metrics.AllWidgetDescription;
import app.layout.metrics.ViewDescriptionManager;
import app.widget.PendingAddWidgetInfo;
import app.util3.AppWidgetUtils;
import app.util3.LauncherSpecialConstants;
import app.grid.PanelStateHolder;
import app.grid.ViewUtils;
import app.grid.WidgetCountUtils;
import launcher.upgrade.ReflectUtils;
import log2.Logger;
import drawerview.DrawerViewUtils;
import sysutil.SystemServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class WidgetDetailAdapter extends RecyclerView.Adapter<WidgetDetailAdapter.NewWidgetDetailViewHolder> {
    public final String tag = "Launcher.AllNewWidgetDetailAdapter";
    public Context context = null;
    /**
     * Copied from the group's isExpanded flag; when true the category name stays empty and the
     * badge chosen by widget type is hidden.
     */
    public boolean isSingleItem = false;
    /**
     * Row source, where adapter position equals list index; night variants are rows of their own,
     * and the single-group constructor fixes the order.
     */
    public List<AppWidgetProviderInfo> itemInfoList = new ArrayList<>();
    /**
     * Set as the custom title of each row's PendingAddWidgetInfo; it stays empty for single-item
     * groups, and for non-New item types whose sourceType is 3.
     */
    public String categoryName = "";
    /**
     * paddingLeft and paddingTop are handed, as a pair, to each row's WidgetPreviewHolder.
     */
    public int paddingLeft = 0;
    public int paddingTop = 0;
    public int paddingRight = 0;
    public int paddingBottom = 0;
    public int paddingEnd = 0;
    /**
     * Pairs providers with their night variants and is searched in both directions by
     * getReverseColorModeInfo; it is only assigned when a constructor receives at least one group.
     */
    public Map<AppWidgetProviderInfo, AppWidgetProviderInfo> reverseInfoMap;
    public WidgetItemType itemType;
    public Integer sourceType;
    /**
     * Shared by every 200 ms alpha and text-color animation of the light/dark switch.
     */
    public final static PathInterpolator ANIMATION_INTERPOLATOR = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
    /**
     * Resolved once per adapter; used as the theme text color when the wallpaper supplies none
     * and no dark theme is active.
     */
    public int fallbackTextColor = LauncherApplication.getInstance().getResources().getColor(2131101105);
    /**
     * getDefaultTextColor returns darkModeTextColor outside night mode and dark theme, and
     * lightModeTextColor inside either.
     */
    public int darkModeTextColor = LauncherApplication.getInstance().getResources().getColor(2131101106);
    public int lightModeTextColor = LauncherApplication.getInstance().getResources().getColor(2131101107);

    /**
     * Uses reflection to read the hidden providerInfo field, and only when it is present replaces
     * the label with one loaded through the package manager; other entries keep their label, and a
     * null list is a no-op.
     */
    public final void loadProviderLabels(List<AppWidgetProviderInfo> infos) {
        if (infos == null) {
            return;
        }
        for (AppWidgetProviderInfo info : infos) {
            Object providerInfo = ReflectUtils.getInstanceField(info, "providerInfo");
            if (providerInfo != null) {
                info.label = info.loadLabel(SystemServices.getPackageManager());
            }
        }
    }

    /**
     * The only difference the constructors make between these values is that sourceType 3
     * suppresses the category title for every type except NewWidgetItem.
     */
    public enum WidgetItemType {
        NewWidgetItem,
        AllWidgetItem,
        MoreWidgetItem
    }

    /**
     * Delegates with a null sourceType, which never counts as 3.
     */
    public WidgetDetailAdapter(Context context, WidgetItemType itemType, WidgetInfo2 info) {
        this(context, itemType, info, null);
    }

    public WidgetDetailAdapter(Context context, WidgetItemType itemType, List<WidgetInfo2> info) {
        this(context, itemType, info, null);
    }

    /**
     * Only this constructor reorders providers by label entries; null info leaves the list empty,
     * the pair map null, the title empty and the paddings 0.
     */
    public WidgetDetailAdapter(Context context, WidgetItemType itemType, WidgetInfo2 info, Integer sourceType) {
        this.context = context;
        this.itemType = itemType;
        this.sourceType = sourceType;
        itemInfoList.clear();
        if (info == null) {
            return;
        }
        if (info.getProviders() != null) {
            itemInfoList.addAll(info.getProviders());
        }

        // Providers that have a label entry are moved to the front; an exact provider match goes first
        final List<AppWidgetProviderInfo> originalList = new ArrayList<AppWidgetProviderInfo>(itemInfoList);
        final List<AppWidgetProviderInfo> priorityList = new ArrayList<AppWidgetProviderInfo>();
        WidgetMenuModel menuModel = WidgetMenuModel.getInstance();
        HashMap<String, ComponentName> widgetsLabelsProviders = menuModel.getLabelProviders();
        if (widgetsLabelsProviders != null) {
            // Example: for [A, B, C], where B's key maps to B's own provider, C's key maps
            // elsewhere and A has no key, the priority list becomes [B, C] and the result is [B,
            // C, A]; two exact matches X then Y end up as Y, X, because each is inserted at index
            // 0.
            for (AppWidgetProviderInfo widget : originalList) {
                ComponentName provider = widget.provider;
                ComponentName init = widgetsLabelsProviders.get(menuModel.buildLabelKey(widget));
                // A missing key makes get return null, which only equals a null provider, so such
                // widgets otherwise fall through to the containsKey test.
                if (Objects.equals(init, provider)) {
                    itemInfoList.remove(widget);
                    priorityList.add(0, widget);
                } else if (widgetsLabelsProviders.containsKey(menuModel.buildLabelKey(widget))) {
                    itemInfoList.remove(widget);
                    priorityList.add(widget);
                }
            }
            itemInfoList.addAll(0, priorityList);
        }
        loadProviderLabels(itemInfoList);

        // Pairs are computed on the final, reordered list, so each map entry holds the same
        // instances that are later bound.
        reverseInfoMap = WidgetCountUtils.pairNightWidgets(itemInfoList);
        isSingleItem = info.isExpanded();
        if (this.itemType == WidgetItemType.NewWidgetItem) {
            if (!isSingleItem) {
                categoryName = info.getTitle().toString();
            }
        } else {
            // sourceType is an Integer and may be null; a null sourceType counts as not 3.
            // The NewWidgetItem branch never reads it.
            if (!isSingleItem && (sourceType == null || sourceType != 3)) {
                categoryName = info.getTitle().toString();
            }
        }
        Logger.debug(tag, "construct mItemInfoList = " + itemInfoList.size());

        // A layout description, when present, replaces all five dimension resources; each padding
        // field is filled from the same source either way.
        AllWidgetDescription description = ViewDescriptionManager.getInstance().getAnimation();
        if (description != null) {
            paddingLeft = description.getSpacing();
            paddingTop = description.getCellHeight();
            paddingRight = description.getIconSize();
            paddingBottom = description.getLabelHeight();
            paddingEnd = description.getOffsetY();
        } else {
            Resources res = context.getResources();
            paddingLeft = res.getDimensionPixelOffset(2131165361);
            paddingTop = res.getDimensionPixelOffset(2131165358);
            paddingRight = res.getDimensionPixelOffset(2131165362);
            paddingBottom = res.getDimensionPixelOffset(2131165359);
            paddingEnd = res.getDimensionPixelOffset(2131165360);
        }
    }

    /**
     * Concatenates the providers of every group in order without label-based reordering, and takes
     * the expanded flag and the title from the first group only; a null or empty list leaves the
     * adapter empty.
     */
    public WidgetDetailAdapter(Context context, WidgetItemType itemType, List<WidgetInfo2> info,
                               Integer sourceType) {
        this.context = context;
        this.itemType = itemType;
        this.sourceType = sourceType;
        itemInfoList.clear();
        if (info == null || info.isEmpty()) {
            return;
        }

        for (WidgetInfo2 widgetInfo : info) {
            if (widgetInfo.getProviders() != null) {
                itemInfoList.addAll(widgetInfo.getProviders());
            }
        }

        loadProviderLabels(itemInfoList);
        reverseInfoMap = WidgetCountUtils.pairNightWidgets(itemInfoList);
        isSingleItem = info.get(0).isExpanded();
        if (this.itemType == WidgetItemType.NewWidgetItem) {
            if (!isSingleItem) {
                categoryName = info.get(0).getTitle().toString();
            }
        } else {
            if (!isSingleItem && (sourceType == null || sourceType != 3)) {
                categoryName = info.get(0).getTitle().toString();
            }
        }
        Logger.debug(tag, "construct mItemInfoList = " + itemInfoList.size());

        AllWidgetDescription description = ViewDescriptionManager.getInstance().getAnimation();
        if (description != null) {
            paddingLeft = description.getSpacing();
            paddingTop = description.getCellHeight();
            paddingRight = description.getIconSize();
            paddingBottom = description.getLabelHeight();
            paddingEnd = description.getOffsetY();
        } else {
            Resources res = context.getResources();
            paddingLeft = res.getDimensionPixelOffset(2131165361);
            paddingTop = res.getDimensionPixelOffset(2131165358);
            paddingRight = res.getDimensionPixelOffset(2131165362);
            paddingBottom = res.getDimensionPixelOffset(2131165359);
            paddingEnd = res.getDimensionPixelOffset(2131165360);
        }
    }

    @Override
    public @NonNull
    NewWidgetDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated layout's root must be a WidgetDetailItemView, or the cast fails; viewType
        // is ignored because each type is simply a position.
        WidgetDetailItemView detailView = (WidgetDetailItemView) LayoutInflater.from(parent.getContext()).inflate(
                2131558868, parent, false);
        NewWidgetDetailViewHolder viewHolder = new NewWidgetDetailViewHolder(detailView);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return itemInfoList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull NewWidgetDetailViewHolder holder, int position) {
        Logger.debug(tag, "onBindViewHolder position =" + position);
        // Every bind from the list runs in scroll mode, which also resets the switch colors.
        AppWidgetProviderInfo providerInfo = itemInfoList.get(position);
        bindWidgetDetail(holder, providerInfo, true);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bindWidgetDetail(NewWidgetDetailViewHolder holder, final AppWidgetProviderInfo appWidgetProviderInfo, boolean isScroll) {
        // A null provider leaves the holder untouched apart from the log line.
        if (null != appWidgetProviderInfo) {
            Logger.debug(tag, "onBindViewHolder providerInfo label = " + appWidgetProviderInfo.label);

            WidgetPreviewHolder previewHolder = new WidgetPreviewHolder(new int[]{paddingLeft, paddingTop});
            updateTitlePadding(holder);
            // Pending-add item carrying the category title; it is stored as the row view's tag
            // further down.
            ItemInfo2 item = new PendingAddWidgetInfo(appWidgetProviderInfo, null, null);
            item.setCustomTitle(categoryName);
            previewHolder.bindWidgetPreview(appWidgetProviderInfo, holder.detailView.getContentView(),
                    holder.detailView.getContentViewFake(), true, 1, isScroll);

            String name = appWidgetProviderInfo.label;
            holder.detailView.getTextWidgetDetailTitleName().setText(name);

            String description = AllWidgetRecyclerAdapterOS2.getWidgetDescription(appWidgetProviderInfo);
            holder.detailView.getTextWidgetDetailDescription().setText(description);
            //判断是否是推荐服务
            boolean visibility = false;
            boolean isEnable = false;
            // The badge depends on the first component widget whose provider class name matches,
            // comparing class names only; an empty list leaves isEnable false.
            List<WidgetProviderHolder> list = WidgetMenuModel.getInstance().getComponentWidgets();
            if (list.size() > 0) {
                for (WidgetProviderHolder widgetProviderHolder : list) {
                    if (widgetProviderHolder != null && widgetProviderHolder.getProviderInfo() != null && widgetProviderHolder.getProviderInfo().provider.getClassName().equals(appWidgetProviderInfo.provider.getClassName())) {
                        isEnable = widgetProviderHolder.isEnabled();
                        break;
                    }
                }
            }
            // A smart provider that is enabled gets the badge and themed styling through
            // updateTheme(true); any other provider shows the badge only when its widget type is 1
            // and the group is not a single item.
            if (LauncherSpecialConstants.smartWidgetProviders.contains(appWidgetProviderInfo.provider) && isEnable) {
                holder.detailView.getTextRecommend().setVisibility(View.VISIBLE);
                visibility = true;
            } else {
                holder.detailView.getTextRecommend().setVisibility(AppWidgetUtils.getWidgetTypeOf(appWidgetProviderInfo) == 1 && !isSingleItem ? View.VISIBLE : View.GONE);
            }
            holder.detailView.getTitleView().setVisibility(View.GONE);
            holder.detailView.updateTheme(visibility);
            holder.itemView.setTag(item);
            holder.detailView.getLinearTitle().setContentDescription(name + description);
            if (isScroll) {
                // The theme color is computed inside the executor task, and the text colors are
                // then posted to the row view.
                AppExecutors.execute(() -> {
                    applyColorModeColors(appWidgetProviderInfo, holder);
                });
            }
            RelativeLayout.LayoutParams realRlParams = (RelativeLayout.LayoutParams) holder.detailView.getContentView().getLayoutParams();
            RelativeLayout.LayoutParams fakeRlParams = (RelativeLayout.LayoutParams) holder.detailView.getContentViewFake().getLayoutParams();
            // Rows whose provider has, or is, a night variant show the color-mode bar, so the
            // previews get no top margin and a bottom margin that leaves room for it; other rows
            // get equal top and bottom margins.
            if (WidgetCountUtils.hasNightVariant(appWidgetProviderInfo) || WidgetCountUtils.isNightVariant(appWidgetProviderInfo)) {
                holder.detailView.getLayoutColorMode().setVisibility(View.VISIBLE);
                int marginValue = LauncherApplication.getInstance().getResources().getDimensionPixelSize(2131165392);
                // Recycled holders can switch between paired and unpaired providers, so both
                // margins are checked; they are only written when they differ.
                if (realRlParams.topMargin != 0 || realRlParams.bottomMargin != marginValue) {
                    realRlParams.topMargin = 0;
                    realRlParams.bottomMargin = marginValue;
                }
                if (fakeRlParams.topMargin != 0 || fakeRlParams.bottomMargin != marginValue) {
                    fakeRlParams.topMargin = 0;
                    fakeRlParams.bottomMargin = marginValue;
                }
                // The side whose text has the theme color is treated as selected for
                // accessibility.
                if (holder.detailView.getTextLight().getCurrentTextColor() == getThemeTextColor()) {
                    TalkBackManager.setCheckableDelegate(holder.detailView.getTextLight(), context.getString(2131887458),
                            null, true, false);
                    TalkBackManager.setCheckableDelegate(holder.detailView.getTextDark(), context.getString(2131887458),
                            context.getString(2131887447), false, true);
                } else {
                    TalkBackManager.setCheckableDelegate(holder.detailView.getTextLight(), context.getString(2131887458),
                            context.getString(2131887447), false, true);
                    TalkBackManager.setCheckableDelegate(holder.detailView.getTextDark(), context.getString(2131887458),
                            null, true, false);
                }
            } else {
                holder.detailView.getLayoutColorMode().setVisibility(View.GONE);
                int padding = LauncherApplication.getInstance().getResources().getDimensionPixelSize(2131165409);
                if (realRlParams.topMargin != padding || realRlParams.bottomMargin != padding) {
                    realRlParams.topMargin = padding;
                    realRlParams.bottomMargin = padding;
                }
                if (fakeRlParams.topMargin != padding || fakeRlParams.bottomMargin != padding) {
                    fakeRlParams.topMargin = padding;
                    fakeRlParams.bottomMargin = padding;
                }
            }
            holder.detailView.getContentView().setContentDescription(name);
            // Gives the preview its TalkBack delegate using two string resources.
            TalkBackManager.setDelegate(holder.detailView.getContentView(), context.getString(2131887533),
                    context.getString(2131887502), false);
            // INVISIBLE rather than GONE keeps the label's space reserved; it is shown only in
            // night mode for a provider that has a night variant.
            holder.detailView.getTextViewAdaptedDarkMode().setVisibility(NightModeHelper.isNightMode() && WidgetCountUtils.hasNightVariant(appWidgetProviderInfo) ? View.VISIBLE : View.INVISIBLE);
            holder.detailView.getSplitView().setBackgroundColor(LauncherApplication.getInstance().getResources().getColor(2131101109));
            // The listeners capture the bound provider, and a rebind with the paired provider
            // replaces them, so the next touch acts on the pair.
            holder.detailView.getTextLight().setOnTouchListener((view, motionEvent) -> onLightTextTouch(appWidgetProviderInfo, holder, view, motionEvent));
            holder.detailView.getTextDark().setOnTouchListener((view, motionEvent) -> onDarkTextTouch(appWidgetProviderInfo, holder, view, motionEvent));
        } else {
            Logger.debug(tag, "onBindViewHolder providerInfo == null");
        }
    }

    /**
     * On ACTION_UP it only acts when a night variant is shown: it reports the switch, rebinds the
     * holder with the paired day provider and marks the light text as checked. Every event is
     * consumed and also passed to the animation with the light text as target.
     */
    private boolean onLightTextTouch(AppWidgetProviderInfo appWidgetProviderInfo, NewWidgetDetailViewHolder holder, View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (WidgetCountUtils.isNightVariant(appWidgetProviderInfo)) {
                VCodeDataReport.getInstance(view.getContext()).reportWidgetCutover(appWidgetProviderInfo, WidgetCountUtils.hasNightVariant(appWidgetProviderInfo) ? 0 : 1);
                AppWidgetProviderInfo reverseInfo = getReverseColorModeInfo(appWidgetProviderInfo);
                Logger.debug(tag, "providerInfo reverseMode: " + reverseInfo);
                // Without a pair the row is not rebound, but the accessibility checked state is
                // still moved to the light text.
                if (reverseInfo != null) {
                    bindWidgetDetail(holder, reverseInfo, false);
                }
                TalkBackManager.setCheckableDelegate(holder.detailView.getTextLight(), context.getString(2131887458),
                        null, true, false);
                TalkBackManager.setCheckableDelegate(holder.detailView.getTextDark(), context.getString(2131887458),
                        context.getString(2131887447), false, true);
            }
        }
        animateColorModeSwitch(holder.detailView.getTextLight(), holder.detailView.getTextDark(), motionEvent.getAction());
        return true;
    }

    /**
     * Mirror of the light handler: it acts on ACTION_UP only when the shown provider has a night
     * variant, rebinds with that variant and marks the dark text checked.
     */
    private boolean onDarkTextTouch(AppWidgetProviderInfo appWidgetProviderInfo, NewWidgetDetailViewHolder holder, View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (WidgetCountUtils.hasNightVariant(appWidgetProviderInfo)) {
                VCodeDataReport.getInstance(view.getContext()).reportWidgetCutover(appWidgetProviderInfo, WidgetCountUtils.hasNightVariant(appWidgetProviderInfo) ? 0 : 1);
                AppWidgetProviderInfo reverseInfo = getReverseColorModeInfo(appWidgetProviderInfo);
                Logger.debug(tag, "providerInfo reverseMode: " + reverseInfo);
                if (reverseInfo != null) {
                    bindWidgetDetail(holder, reverseInfo, false);
                }
                TalkBackManager.setCheckableDelegate(holder.detailView.getTextLight(), context.getString(2131887458),
                        context.getString(2131887447), false, true);
                TalkBackManager.setCheckableDelegate(holder.detailView.getTextDark(), context.getString(2131887458),
                        null, true, false);
            }
        }
        animateColorModeSwitch(holder.detailView.getTextDark(), holder.detailView.getTextLight(), motionEvent.getAction());
        return true;
    }

    /**
     * Leaves the margins unchanged while the drawer is closed; FullOpen uses one pair of dimension
     * resources for the title's top and bottom margins, and any other open state uses another
     * pair.
     */
    public static void updateTitlePadding(NewWidgetDetailViewHolder holder) {
        PanelStateHolder.DrawerState currentPageOpenState = PanelStateHolder.getDrawerState();
        if (currentPageOpenState == PanelStateHolder.DrawerState.Close) {
            return;
        }
        Context context = holder.detailView.getContext();
        LinearLayout linearTitle = holder.detailView.getLinearTitle();
        if (currentPageOpenState == PanelStateHolder.DrawerState.FullOpen) {
            ViewUtils.setTopMargin(linearTitle, (int) context.getResources().getDimension(2131169376));
            ViewUtils.setBottomMargin(linearTitle, (int) context.getResources().getDimension(2131169374));
        } else {
            ViewUtils.setTopMargin(linearTitle, (int) context.getResources().getDimension(2131169372));
            ViewUtils.setBottomMargin(linearTitle, (int) context.getResources().getDimension(2131169371));
        }
    }

    /**
     * Returns the backing list itself, so changes made through it reach the adapter without any
     * notify call.
     */
    public List<AppWidgetProviderInfo> getItemList() {
        return itemInfoList;
    }

    public static class NewWidgetDetailViewHolder extends RecyclerView.ViewHolder {
        public WidgetDetailItemView detailView;

        public NewWidgetDetailViewHolder(WidgetDetailItemView detailView) {
            super(detailView);
            this.detailView = detailView;
        }
    }

    /**
     * The theme color marks the light text as the selected side, and the default color marks the
     * dark text as unselected.
     */
    private void setLightTextColors(WidgetDetailItemView view, int themeColor) {
        view.getTextLight().setTextColor(themeColor);
        view.getTextDark().setTextColor(getDefaultTextColor());
    }

    private void setDarkTextColors(WidgetDetailItemView view, int themeColor) {
        view.getTextLight().setTextColor(getDefaultTextColor());
        view.getTextDark().setTextColor(themeColor);
    }

    /**
     * A dark theme always uses a fixed resource color; otherwise the wallpaper system color is
     * used, and a value of -1 from it falls back to fallbackTextColor.
     */
    public final int getThemeTextColor() {
        int textColor = WallpaperColorAbsorbManager.getSystemColorForMode();
        if (LauncherEnvironmentManager.getInstance().isDarkTheme()) {
            textColor = LauncherApplication.getInstance().getResources().getColor(2131101101);
        } else if (textColor == -1) {
            textColor = fallbackTextColor;
        }
        return textColor;
    }

    public final int getDefaultTextColor() {
        int textColor;
        if (NightModeHelper.isNightMode() || LauncherEnvironmentManager.getInstance().isDarkTheme()) {
            textColor = lightModeTextColor;

        } else {
            textColor = darkModeTextColor;
        }
        return textColor;
    }

    /**
     * A provider with a night variant selects the light text and a night variant selects the dark
     * text; a provider that is neither keeps its current colors.
     */
    private void applyColorModeColors(AppWidgetProviderInfo widgetInfo, NewWidgetDetailViewHolder holder) {
        if (WidgetCountUtils.hasNightVariant(widgetInfo)) {
            int themeColor = getThemeTextColor();
            WidgetDetailItemView detailView = holder.detailView;
            if (detailView != null) {
                detailView.post(() -> setLightTextColors(detailView, themeColor));
            }
        } else if (WidgetCountUtils.isNightVariant(widgetInfo)) {
            int themeColor = getThemeTextColor();
            WidgetDetailItemView detailView = holder.detailView;
            if (detailView != null) {
                detailView.post(() -> setDarkTextColors(detailView, themeColor));
            }
        }
    }

    /**
     * ACTION_DOWN fades the target to 0.3 alpha. On ACTION_UP a target already in the theme color
     * just fades back, while any other target fades in and swaps colors with the other text. Every
     * other action, each move included, restarts a fade from 0.3 to 1.
     */
    public final void animateColorModeSwitch(TextView targetTextView, TextView otherTextView, int action) {
        Logger.debug(tag, "onColorModeBtnClick action: " + action);
        if (action == MotionEvent.ACTION_DOWN) {
            DrawerViewUtils.with(targetTextView).setDuration(200).setInterpolator(ANIMATION_INTERPOLATOR).addProperty(View.ALPHA, 1f, 0.3f, null).start();
        } else if (action == MotionEvent.ACTION_UP) {
            if (targetTextView.getCurrentTextColor() == getThemeTextColor()) {
                DrawerViewUtils.with(targetTextView).setDuration(200).setInterpolator(ANIMATION_INTERPOLATOR).addProperty(View.ALPHA, 0.3f, 1f, null).start();
            } else {
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(targetTextView, "alpha", 0.3f, 1f);
                alphaAnimator.setInterpolator(ANIMATION_INTERPOLATOR);
                alphaAnimator.setDuration(200);

                ObjectAnimator textColorAnimator = ObjectAnimator.ofArgb(targetTextView, "textColor", getDefaultTextColor(), getThemeTextColor());
                textColorAnimator.setEvaluator(new ArgbEvaluator());
                textColorAnimator.setInterpolator(ANIMATION_INTERPOLATOR);
                textColorAnimator.setDuration(200);

                // ofInt alone would interpolate the raw color integer; the ARGB evaluator blends
                // each channel separately.
                ObjectAnimator darkAnimator = ObjectAnimator.ofInt(otherTextView, "textColor", getThemeTextColor(), getDefaultTextColor());
                darkAnimator.setEvaluator(new ArgbEvaluator());
                darkAnimator.setInterpolator(ANIMATION_INTERPOLATOR);
                darkAnimator.setDuration(200);

                // The alpha and both color changes run together over 200 ms.
                AnimatorSet set = new AnimatorSet();
                set.playTogether(alphaAnimator, textColorAnimator, darkAnimator);
                set.start();
            }
        } else {
            DrawerViewUtils.with(targetTextView).setDuration(200).setInterpolator(ANIMATION_INTERPOLATOR).addProperty(View.ALPHA, 0.3f, 1f, null).start();
        }
    }

    /**
     * Compares by reference in both directions, so only instances taken from itemInfoList match;
     * an unpaired provider returns null.
     */
    public final AppWidgetProviderInfo getReverseColorModeInfo(AppWidgetProviderInfo appWidgetProviderInfo) {
        Logger.debug(tag, "getReverseColorMode appWidgetProviderInfo: " + appWidgetProviderInfo);
        for (Map.Entry<AppWidgetProviderInfo, AppWidgetProviderInfo> entry : reverseInfoMap.entrySet()) {
            if (entry.getKey() == appWidgetProviderInfo) {
                return entry.getValue();
            } else if (entry.getValue() == appWidgetProviderInfo) {
                return entry.getKey();
            }
        }

        return null;
    }

    // Position among the items, not counting the dark-mode variants before it
    public int getPositionForClassName(String packageName) {
        // The argument is compared with the provider class name. Example: for [A, A-night, B],
        // where A-night is a night variant, searching B's class gives 2 - 1 = 1; a class that is
        // not found gives -1, and Math.max keeps results at 0 or more.
        int result = -1;
        int index = 0;
        for (int i = 0; i < itemInfoList.size(); i++) {
            AppWidgetProviderInfo appWidgetProviderInfo = itemInfoList.get(i);
            if (WidgetCountUtils.isNightVariant(appWidgetProviderInfo)) {
                index++;
            }
            if (null != appWidgetProviderInfo) {
                ComponentName provider = appWidgetProviderInfo.provider;
                if (provider != null && packageName != null && packageName.equals(provider.getClassName())) {
                    result = Math.max(i - index, 0);
                    break;
                }

            }
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }

}
