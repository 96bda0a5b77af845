/*
 * Shows either a grid of suggested apps or a tips card at the top of the all-apps screen, and
 * keeps the choice in step with the environment state and the suggestion position stored in
 * AllAppSuggestionsManager. refreshView is the entry point: it runs updateViewState on the main
 * thread, which hides everything, shows a tips card through updateTipsCard, or passes the
 * manager's suggestion list to addDataView. addDataView inflates the group layout once, with a
 * non-scrolling four-column grid and a title row below it, then refills the same adapter and skips
 * the rebuild when the items have not changed. The stored position is shared state: each path
 * writes it (the current type, 3, 5 or -1), and later calls compare against it to avoid redoing
 * work. The tips card's close button animates the card away and then calls handleSuggestionAction,
 * which saves a switch through SpProxy and hides the views.
 */
package com.evmerel.launcher2.ui.allapps;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.quickstep.utils.FontSizeLimitUtils;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ChangeSVGColor;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.presenter.AllAppsClassificationAdapter;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;
import com.torviria.widget.tipscard.TipsCard;

import app.launcher.accessibility.TalkBackManager;
import anim2.AnimatorCallbackAdapter;
import app.collection.VersionedList;
import allapps.controller.AllAppSuggestionsManager;
import dispatch.ReportParam;
import app.launcher.LauncherModel;
import log2.Logger;
import app.nightmode.NightModeHelper;
import app.suggest.util.OblaLinUtils;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;

import java.util.ArrayList;
import java.util.List;

public class AllAppSuggestionsView extends RelativeLayout {
    private static final String TAG = "AllAppSuggestionsView";
    /**
     * Created by updateTipsCard the first time a tips path runs and reused after that; it stays
     * null until then, so most users check it first.
     */
    public TipsCard tipsCard;
    /**
     * Inflated by showOrHideTitle only once groupLayout exists and the current type is not 2;
     * titleBar and titleText are looked up from it at the same moment, and updateTitleColors needs
     * all three.
     */
    public LinearLayout titleLayout = null;
    public View titleBar;
    public TextView titleText;
    /**
     * groupLayout and adapter are created together on the first rebuild in addDataView; later
     * rebuilds refill this adapter instead of replacing it.
     */
    public AllAppGroupRelLayout groupLayout = null;
    public AllAppsClassificationAdapter adapter = null;
    /**
     * Built during field initialization, after super() has run, so getContext() already returns
     * the constructor's context.
     */
    public LayoutInflater inflater = LayoutInflater.from(getContext());

    public AllAppSuggestionsView(Context context) {
        this(context, null);
    }

    public AllAppSuggestionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppSuggestionsView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * The three shorter constructors chain here with null attributes and zero style values.
     */
    public AllAppSuggestionsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Resources res = LauncherApplication.getInstance().getResources();
        // Reads the minimum height from the application's resources, so the view keeps this height
        // even before any child has been added.
        setMinimumHeight(res.getDimensionPixelSize(2131166326));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Uses a start/end margin and a bottom margin from dimensions; under type 2 the bottom margin
     * comes from another dimension and the horizontal margins become zero.
     */
    public final void updateTipsCardMargins() {
        if (tipsCard != null) {
            int horizontalMargin = getContext().getResources().getDimensionPixelOffset(2131165295);
            int verticalMargin = getContext().getResources().getDimensionPixelOffset(2131165284);
            LayoutParams tipsCardLayout = (LayoutParams) tipsCard.getLayoutParams();
            if (LauncherEnvironmentManager.getInstance().getCurrentType() == 2) {
                verticalMargin = getResources().getDimensionPixelSize(2131165296);
                horizontalMargin = 0;
            }
            // Only the start margin and the bottom margin are compared, so the params are
            // rewritten only when one of them differs; the top margin is always set to 0.
            if (horizontalMargin != tipsCardLayout.getMarginStart() || verticalMargin != tipsCardLayout.bottomMargin) {
                tipsCardLayout.setMargins(horizontalMargin, 0, horizontalMargin, verticalMargin);
            }
        }
    }

    /**
     * Expects a non-null list, because size() is called straight away. It returns early when the
     * stored position already equals the current type and the caller did not force a refresh.
     */
    public final void addDataView(VersionedList<AppInfo> appInfos, boolean isForceFresh) {
        int type = LauncherEnvironmentManager.getInstance().getCurrentType();
        int position = AllAppSuggestionsManager.getInstance().getSuggestionPosition();
        Logger.d(TAG, "addDataView currentType =" + type + ", viewType" + position + ", isForceFresh =" + isForceFresh
                + ", appInfos.size() =" + appInfos.size());
        if (position == type && !isForceFresh) {
            Logger.e(TAG, "addDataView mViewType == currentType && !isForceFresh return !!");
            return;
        }

        // A list is shown only when its count equals the manager's default size. A shorter or
        // longer list falls to the else branch, which hides the views in the no-data state and
        // shows the default tips otherwise.
        if (appInfos.size() == AllAppSuggestionsManager.getInstance().getDefaultSize()) {
            // The position is stored before the comparison, so even when nothing changed, the next
            // unforced call for this type returns at the early check.
            AllAppSuggestionsManager.getInstance().setSuggestionPosition(type);
            List<RegularAllAppsList.AdapterItem> adapterItems = new ArrayList<>();
            for (int i = 0; i < appInfos.size(); i++) {
                // Items keep the list order, and index i becomes each item's position.
                adapterItems.add(RegularAllAppsList.AdapterItem.createItem(i, appInfos.get(i), -1));
            }
            int itemCount = adapterItems.size();

            // Starts as true so that the first call, with no adapter yet, always builds the view.
            // With an adapter, items are compared pair by pair on type, package name and title,
            // and the first mismatch stops the loop.
            boolean hasChange = true;
            if (adapter != null) {
                List<RegularAllAppsList.AdapterItem> allAppsDataList = adapter.getAllItems();
                for (int i = 0; i < itemCount; i++) {
                    RegularAllAppsList.AdapterItem temp = adapterItems.get(i);
                    RegularAllAppsList.AdapterItem info = allAppsDataList.get(i);
                    hasChange = temp == null || info == null
                            || info.appInfo == null || temp.appInfo == null
                            || info.appInfo.getType() != temp.appInfo.getType()
                            || !info.appInfo.getPackageName3().equals(temp.appInfo.getPackageName3())
                            || !info.appInfo.getTitle().equals(temp.appInfo.getTitle());
                    if (hasChange) {
                        break;
                    }
                }
            }
            Logger.d(TAG, "addDataView adapterItems =" + itemCount + ", hasChange =" + hasChange);
            if (hasChange || position != type) {
                AllAppSuggestionsManager.getInstance().setSuggestionPosition(type);

                if (tipsCard != null) {
                    // The grid takes the tips card's place, so the card is hidden before the grid
                    // is shown.
                    tipsCard.setVisibility(GONE);
                }
                if (groupLayout == null) {
                    // Inflating with this as the root but without attaching gives the view
                    // RelativeLayout params from the XML; it is attached later by addView.
                    groupLayout = (AllAppGroupRelLayout) inflater.inflate(2131558442, this, false);
                    RecyclerView recyclerView = groupLayout.findViewById(R.id.groupRecyclerView);
                    TextView titleView = groupLayout.findViewById(R.id.groupTitle);
                    AllAppGroupButton allAppGroupButton = groupLayout.findViewById(R.id.groupButton);
                    RelativeLayout groupTitle = groupLayout.findViewById(R.id.all_apps_suggestions_group_hot_zone);
                    String title = getContext().getString(2131886084);
                    titleView.setText(title);
                    if (groupLayout != null) {
                        ViewGroup.LayoutParams lp = groupLayout.getLayoutParams();
                        // The group has a fixed height from a dimension. When the font level is
                        // above 4, an extra dimension is added so larger text still fits.
                        lp.height = getResources().getDimensionPixelOffset(2131168909);
                        if (FontSizeLimitUtils.getCurFontLevel(getContext()) > 4) {
                            lp.height += getContext().getResources().getDimensionPixelSize(2131168871);
                        }
                        groupLayout.setLayoutParams(lp);
                    }
                    // The group button receives the item count but is hidden; the count is also
                    // used in the title's spoken description through a plural quantity string.
                    allAppGroupButton.setItemNub(itemCount);
                    allAppGroupButton.setVisibility(GONE);
                    groupTitle.setContentDescription(title + getContext().getResources().getQuantityString(2131755014, itemCount, itemCount));

                    // Four columns, with vertical scrolling turned off, so the grid never scrolls
                    // on its own inside its fixed height.
                    GridLayoutManager allAppsGridLayoutManager = new GridLayoutManager(getContext(), 4) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                    adapter = new AllAppsClassificationAdapter(getContext(), true);
                    adapter.setAllItems(adapterItems);
                    recyclerView.setLayoutManager(allAppsGridLayoutManager);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setAccessibilityDelegate(new View.AccessibilityDelegate());
                    // Clearing the click listener and the TalkBack delegate leaves the title area
                    // with no action when tapped.
                    groupTitle.setOnClickListener(null);
                    TalkBackManager.clearDelegate(groupTitle);
                    addView(groupLayout);
                } else {
                    // Later rebuilds swap the items and request a full refresh instead of
                    // inflating again.
                    adapter.setAllItems(adapterItems);
                    adapter.notifyDataSetChanged();
                }
                // Margin, background and title are reapplied on every rebuild, so switching to or
                // from type 2 restyles the group.
                adjustGroupLayoutBottom();
                groupLayout.updateBackgroundAndColor(type == 2);
                groupLayout.setVisibility(View.VISIBLE);
                // Asks for a visible title; showOrHideTitle still forces it to GONE under type 2.
                showOrHideTitle(View.VISIBLE, "addDataView");
                updateTitleColors();
            } else {
                Logger.e(TAG, "addDataView hasChange == false return !!");
            }
        } else {
            if (LauncherEnvironmentManager.getInstance().isNoDataState()) {
                hideSuggestionViews();
            } else {
                showDefaultTips();
            }
        }
    }

    /**
     * Reads the stored position: 3 sets one SpProxy switch and reports "1", 4 sets another and
     * reports "2", and any other value sets the no-data switch and reports "3". It runs at the end
     * of the close animation, and the report marks click_site "0", where the tips button reports
     * "1".
     */
    public final void handleSuggestionAction() {
        String position = "";
        if (AllAppSuggestionsManager.getInstance().getSuggestionPosition() == 3) {
            SpProxy.setAllappSuggestionsAieViewSwitch(true);
            position = "1";
        } else {
            if (AllAppSuggestionsManager.getInstance().getSuggestionPosition() == 4) {
                SpProxy.setAllappSuggestionsLauncherViewSwitch(true);
                position = "2";
            } else {
                SpProxy.setAllappSuggestionsNodataViewSwitch(true);
                position = "3";
            }
        }
        Launcher launcher = Launcher.getInstance();
        // Every link in the chain is checked for null, and the presenter must be an
        // AllAppsPresenter, before focus is moved to position 1.
        if (launcher != null && (launcher.getDrawerContainer() != null) && (launcher.getDrawerContainer().getAppContainerView() != null)
                && (launcher.getDrawerContainer().getAppContainerView().getPresenter() instanceof AllAppsPresenter)) {
            launcher.getDrawerContainer().getAppContainerView().setFocusByPosition(1);
        }
        hideSuggestionViews();
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|64|1|10", ReportParam.of("prompt_type", position)
                , ReportParam.of("click_site", "0"));
    }

    /**
     * Never returns null: the result is an empty list when there is no adapter yet or the adapter
     * returns null.
     */
    public List<RegularAllAppsList.AdapterItem> getCurrentInfoList() {
        List<RegularAllAppsList.AdapterItem> appInfos = null;
        if (adapter != null) {
            appInfos = adapter.getAllItems();
        }
        return appInfos == null ? new ArrayList<RegularAllAppsList.AdapterItem>() : appInfos;
    }

    /**
     * Does nothing until addDataView has created groupLayout.
     */
    public void recycleGroupLayout() {
        if (groupLayout != null) {
            groupLayout.refreshAdapters();
        }
    }

    /**
     * Uses the dimension bottom margin under type 2 and 0 otherwise, and calls setLayoutParams
     * only when the value actually changes, so repeated calls do not request a new layout.
     */
    public final void adjustGroupLayoutBottom() {
        Logger.d(TAG, "groupLayoutAdapterBottom");
        int type = LauncherEnvironmentManager.getInstance().getCurrentType();
        if (groupLayout != null) {
            LayoutParams layoutParams = (LayoutParams) groupLayout.getLayoutParams();
            int bottomMargin;
            if (type == 2) {
                bottomMargin = getResources().getDimensionPixelSize(2131165296);
            } else {
                bottomMargin = 0;
            }
            if (layoutParams.bottomMargin != bottomMargin) {
                layoutParams.bottomMargin = bottomMargin;
                groupLayout.setLayoutParams(layoutParams);
            }
        }
    }

    public final void hideSuggestionViews() {
        // Resets the stored position to -1, so later comparisons against 3, 5 or the current type
        // miss and the next refresh redoes its work.
        AllAppSuggestionsManager.getInstance().setSuggestionPosition(-1);
        Logger.d(TAG, "noNeedShowView");
        if (tipsCard != null) {
            tipsCard.setVisibility(View.GONE);
        }
        if (groupLayout != null) {
            groupLayout.setVisibility(View.GONE);
        }
        showOrHideTitle(View.GONE, "noNeedShowView");
    }

    /**
     * Adapter notifications must happen on the UI thread. Off the main thread, the call goes
     * through runOnUiThread, and it is dropped if there is no Launcher instance.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            if (LauncherUtilities.isMainThread()) {
                adapter.notifyDataSetChanged();
            } else {
                Activity launcher = Launcher.getInstance();
                if (launcher != null) {
                    launcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * 更新全部应用中应用模块的图标
     *
     * @param fromState   从某状态
     * @param toState     切换到某状态
     */
    public void updateAllAppIcons(int dynamicType, Launcher.LauncherState fromState, Launcher.LauncherState toState) {
        // Only items whose icon is an AllAppIcon are updated. The state change is forwarded only
        // when both states are non-null, while the dynamic type is always applied.
        if (adapter != null && adapter.getAllItems() != null && adapter.getAllItems().size() > 0) {
            for (RegularAllAppsList.AdapterItem item : adapter.getAllItems()) {
                if (item != null && item.appInfo != null && (item.appInfo.getAppIcon()) instanceof AllAppIcon) {
                    ItemIcon appIcon = (AllAppIcon) item.appInfo.getAppIcon();
                    appIcon.setDynamicType(dynamicType);
                    if (fromState != null && toState != null) {
                        appIcon.getPresenter().onLauncherStateChanged(fromState, toState);
                    }
                }
            }
        }
    }

    /**
     * Same threading pattern as refreshAdapter, except the work is posted to the launcher's
     * handler; it is dropped if the launcher or its handler is null.
     */
    public void refreshView(boolean isForceFresh) {
        Logger.d(TAG, "refreshView");
        if (LauncherUtilities.isMainThread()) {
            updateViewState(isForceFresh);
        } else {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null && launcher.getHandler() != null) {
                launcher.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateViewState(isForceFresh);
                    }
                });
            }
        }
    }

    /**
     * When suggestions are unavailable, it hides the views if they are disabled, or else shows the
     * tips for position 3. Repeat calls at 3 only refresh the margins. When suggestions are
     * available but not supported, it hides the views. Otherwise it shows a placeholder and starts
     * registration, or passes the actual list to addDataView.
     */
    public final void updateViewState(boolean isForceFresh) {
        if (!LauncherEnvironmentManager.getInstance().isSuggestionAvailable()) {
            if (LauncherEnvironmentManager.getInstance().isSuggestionDisabled()) {
                hideSuggestionViews();
            } else if (AllAppSuggestionsManager.getInstance().getSuggestionPosition() != 3) {
                AllAppSuggestionsManager.getInstance().setSuggestionPosition(3);
                updateTipsCard();
            } else {
                updateTipsCardMargins();
            }
        } else if (!LauncherEnvironmentManager.getInstance().isSuggestionSupported()) {
            hideSuggestionViews();
        } else {
            // This branch needs the manager to be unregistered, its result to be OK and the
            // model's all-app list to be non-empty. It shows the default tips, or hides in the
            // no-data state, and then starts registration. Any other combination goes straight to
            // addDataView.
            if (!AllAppSuggestionsManager.getInstance().isRegistered() && AllAppSuggestionsManager.getInstance().isResultOk()
                    && LauncherModel.getInstance(LauncherApplication.getInstance()).getAllAppViewItemList() != null
                    && LauncherModel.getInstance(LauncherApplication.getInstance()).getAllAppViewItemList().size() > 0) {
                if (LauncherEnvironmentManager.getInstance().isNoDataState()) {
                    hideSuggestionViews();
                } else {
                    showDefaultTips();
                }
                AllAppSuggestionsManager.getInstance().startSuggestionRegister();
            } else {
                addDataView(AllAppSuggestionsManager.getInstance().getActualSuggestionList(), isForceFresh);
            }
        }
    }

    /**
     * Rebuilds the card only when the position is not already 5; updateTipsCard then hides the
     * card's container view and uses the fallback message. Repeat calls just recheck the margins.
     */
    public final void showDefaultTips() {
        if (AllAppSuggestionsManager.getInstance().getSuggestionPosition() != 5) {
            AllAppSuggestionsManager.getInstance().setSuggestionPosition(5);
            updateTipsCard();
        } else {
            updateTipsCardMargins();
        }
    }

    /**
     * The tag argument is used only for logging. The title row is created lazily and placed below
     * groupLayout, so it cannot exist before the grid does.
     */
    public final void showOrHideTitle(int visible, String tag) {
        int type = LauncherEnvironmentManager.getInstance().getCurrentType();
        Logger.d(TAG, "showOrHideTitleAndDriver visible" + visible + ", caller =" + tag + ", type =" + type + ", mGroupLayout =" + groupLayout);
        if (type != 2) {
            if (groupLayout != null) {
                if (titleLayout == null) {
                    titleLayout = (LinearLayout) inflater.inflate(2131558454, this, false);
                    titleBar = titleLayout.findViewById(R.id.divider_line);
                    titleText = titleLayout.findViewById(R.id.all_apps_suggest_title);
                    // The params come from inflating with this as the root, so they are
                    // RelativeLayout params and can take the BELOW rule.
                    LayoutParams groupLayoutParams = (LayoutParams) titleLayout.getLayoutParams();
                    groupLayoutParams.addRule(RelativeLayout.BELOW, groupLayout.getId());
                    addView(titleLayout, groupLayoutParams);
                }
            }
        }

        // Type 2 never shows the title, whatever the caller asked for.
        if (type == 2) {
            visible = View.GONE;
        }
        if (titleLayout != null) {
            titleLayout.setVisibility(visible);
        }
    }

    /**
     * Undoes the alpha and scale left by animateOut, so a card that was closed earlier can be
     * shown again. It dereferences tipsCard, so callers run it after updateTipsCard has created
     * the card.
     */
    public final void resetTipsCardAnimation() {
        tipsCard.setVisibility(View.VISIBLE);
        tipsCard.setAlpha(1);
        tipsCard.setScaleX(1);
        tipsCard.setScaleY(1);
    }

    /**
     * When byIconChange is true, icon colors are refreshed before the background. isSeparate picks
     * the group's background style, and hasSideline is only logged.
     */
    public void updateBackground(boolean byIconChange, boolean hasSideline, boolean isSeparate) {
        Logger.d(TAG, "updateBackground notUpdateAppIcon =" + byIconChange + ", updateBg =" + hasSideline + ", isClassify =" + isSeparate);
        if (groupLayout != null) {
            if (byIconChange) {
                groupLayout.updateIconColors();
            }
            groupLayout.updateBackgroundAndColor(isSeparate);
        }
        updateTitleColors();
        updateTipCardsBackground();
    }

    /**
     * Chooses the day or night set of text color, background and icon color resources. The icon is
     * re-tinted from its SVG on every call, with the same color for both fill arguments.
     */
    public final void updateTipCardsBackground() {
        if (tipsCard != null) {
            boolean isNightModeStatus = NightModeHelper.isNightMode();
            Logger.d(TAG, "updateTipCardsBg isNightMode =" + isNightModeStatus);
            int textColor = 2131099780;
            int bgId = 2131231601;
            int iconColor = 2131099808;
            if (isNightModeStatus) {
                textColor = 2131100000;
                iconColor = 2131101102;
                bgId = 2131231602;
            }
            tipsCard.setCardBackgroundRes(bgId);
            tipsCard.getContentView().setTextColor(ContextCompat.getColor(getContext(), textColor));

            ImageView tipsImg = tipsCard.findViewById(R.id.tipsImg);
            Drawable img = ChangeSVGColor.fillSVGColor(getContext(), 2131231618
                    , ContextCompat.getColor(getContext(), iconColor)
                    , ContextCompat.getColor(getContext(), iconColor));
            tipsImg.setImageDrawable(img);
        }
    }

    /**
     * Hides the grid and title, then picks the message and prompt type from the position: 3 gives
     * "1", 4 gives "2", and anything else gives the fallback message and "3". The card is built
     * once; every call then refreshes its container visibility, margins, colors and text, resets
     * the animation, and reports an event with the prompt type.
     */
    public final void updateTipsCard() {
        int position = AllAppSuggestionsManager.getInstance().getSuggestionPosition();
        String tipMessage;
        String promptTypeStr = "";

        Logger.d(TAG, "updateTipsCard viewType =" + position);
        if (groupLayout != null) {
            groupLayout.setVisibility(View.GONE);
        }
        showOrHideTitle(View.GONE, "updateTipsCard");
        if (position == 3) {
            tipMessage = getContext().getString(2131886081);
            promptTypeStr = "1";
        } else if (position == 4) {
            tipMessage = getContext().getString(2131886083);
            promptTypeStr = "2";
        } else {
            tipMessage = getContext().getString(2131887032);
            promptTypeStr = "3";
        }
        final String promptType = promptTypeStr;
        if (tipsCard == null) {
            tipsCard = new TipsCard(getContext());
            tipsCard.setContentText(tipMessage);
            // The position is read at click time, not when the card is built, because one card is
            // reused for several positions. Positions 3 and 4 launch different external
            // activities, and any other value only reports, with an empty prompt type.
            tipsCard.addButton(getContext().getString(2131886234), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Launcher.getInstance() != null) {
                        String position = "";
                        Intent intent = new Intent();
                        if (AllAppSuggestionsManager.getInstance().getSuggestionPosition() == 3) {
                            position = "1";
                            intent.setPackage("com.vivo.aiengine");
                            intent.setAction("com.vivo.aiengine.action.AIE_SETTINGS_ACTIVITY");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            OblaLinUtils.startActivitySafely(intent);
                        } else if (AllAppSuggestionsManager.getInstance().getSuggestionPosition() == 4) {
                            position = "2";
                            intent.putExtra(":settings:fragment_args_key", "launcher_drawer_suggestion_value");
                            intent.setAction("com.evmerel.launcher2.action.LAUNCHER_STYLE_ACTIVITY");
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            OblaLinUtils.startActivitySafely(intent);
                        }
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|64|1|10", ReportParam.of("prompt_type", position)
                                , ReportParam.of("click_site", "1"));
                    }
                }
            });
            // On close, the card animates out first. When that ends under type 2, and the
            // manager's suggestions view has a ViewGroup parent, the parent slides up by the
            // view's height before the views are hidden. In every other case the views are hidden
            // right away.
            tipsCard.setCloseButton(2131232657, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimatorCallbackAdapter callback = new AnimatorCallbackAdapter("closeSuggestionViewTipsCard") {
                        @Override
                        public void onEnd(Animator animation) {
                            super.onEnd(animation);
                            if (LauncherEnvironmentManager.getInstance().getCurrentType() == 2) {
                                View view = AllAppSuggestionsManager.getInstance().getAllAppSuggestionsView();
                                if (view != null && view.getParent() instanceof ViewGroup) {
                                    ViewGroup parent = (ViewGroup) view.getParent();
                                    int curHeight = view.getMeasuredHeight();
                                    // For example, a measured height of 240 px gives an offset of
                                    // -240, so the parent's translationY goes from 0 to -240 over
                                    // 350 ms.
                                    float offset = 0 - curHeight;

                                    AnimatorCallbackAdapter callback = new AnimatorCallbackAdapter() {
                                        @Override
                                        public void onEnd(Animator animation) {
                                            super.onEnd(animation);
                                            // Hiding the views and then clearing the offset in the
                                            // same callback means both changes appear together, so
                                            // the content below settles where the slide left it.
                                            handleSuggestionAction();
                                            parent.setTranslationY(0);
                                        }

                                        @Override
                                        public void onUpdate(ValueAnimator animation) {
                                            float curY = (Float) animation.getAnimatedValue();
                                            parent.setTranslationY(curY);
                                        }
                                    };
                                    ValueAnimator animator = ValueAnimator.ofFloat(0, offset);
                                    animator.setInterpolator(PathInterpolatorCompat.create(0.25F, 0.1F, 0.25F, 1.0F));
                                    animator.setDuration(350);
                                    animator.addUpdateListener(callback);
                                    animator.addListener(callback);
                                    animator.start();
                                } else {
                                    handleSuggestionAction();
                                }
                            } else {
                                handleSuggestionAction();
                            }

                        }
                    };
                    tipsCard.animateOut(null, callback);
                }
            });
            addView(tipsCard);
        }

        // Because the card is reused, its container view is set on every call: hidden for position
        // 5 and shown for any other position.
        if (position == 5) {
            tipsCard.getContainerView().setVisibility(GONE);
        } else {
            tipsCard.getContainerView().setVisibility(VISIBLE);
        }

        updateTipsCardMargins();
        updateTipCardsBackground();
        tipsCard.setContentText(tipMessage);
        resetTipsCardAnimation();
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|64|1|7", ReportParam.of("prompt_type", promptType));
    }

    /**
     * The special theme and night mode share the same text and divider colors, and day mode uses a
     * second pair. Nothing happens until the title row and both of its child views exist.
     */
    public final void updateTitleColors() {
        if (titleLayout != null && titleText != null && titleBar != null) {
            if (LauncherEnvironmentManager.getInstance().isSpecialTheme()) {
                titleText.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), 2131099937));
                titleBar.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), 2131099767));
            } else if (NightModeHelper.isNightMode()) {
                titleText.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), 2131099937));
                titleBar.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), 2131099767));
            } else {
                titleText.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), 2131099940));
                titleBar.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), 2131099777));
            }
        }
    }
}
