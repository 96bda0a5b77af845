/*
 * Hosts the suggestion widget page and switches its content among loading, normal, error and
 * various enable/no-suggestion pages. Each page code given to setContentPage updates the vacancy
 * overlay, is dispatched to the current OblaLinState object's matching transition method, may
 * count down the launcher's draw latch during loading, and is reported asynchronously. The cell
 * layout shows validated suggestion data, while the vacancy overlay covers the non-data pages.
 * Icon-style changes recompute IconMaskParams and push them to the padding, the cell layout and
 * the vacancy. Becoming active triggers a refresh and batches an exposure report for the data
 * currently shown.
 */
package com.evmerel.launcher2.oblalin.view;

import app.launcher.util.TaskRunner;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.IconStyleInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;

import app.copilot.AieResponseState;
import app.copilot.ShortcutServiceInfo;
import app.iconmask.IconMaskParams;
import app.launcher.layout.LayoutMetrics;
import app.launcher.style.PelsaLiaManager;
import app.servicecard.ServiceItemInfo;
import app.suggest.util.OblaLinUtils;
import app.suggest.widget.SugWidgetRefreshControl;
import app.oblalin.SuggestPageView;
import app.oblalin.OblaLinState;
import app.uninstall2.AppExecutors;
import dispatch.SugWidgetReporter;
import app.util3.TraceHelper;
import log2.Logger;
import presenter3.AiWidgetPresenter;

import suggeststate.AuthImportantNotificationsState;
import suggeststate.DataLoadingState;
import suggeststate.EnableAiAndNotificationsState;
import suggeststate.EnableAiServiceEngineState;
import suggeststate.EnableImportantNotificationsState;
import suggeststate.NoMoreSuggestionsState;
import suggeststate.NoSuggestionsState;
import suggeststate.NormalState;
import suggeststate.WidgetErrorState;

import java.util.Objects;
import java.util.Optional;

import org.json.JSONObject;

/**
 * 主交互类，根据不同的状态显示不同的布局。
 */
public class OblaLinView extends FrameLayout implements SuggestPageView {
    /**
     * Grid size read from XML attributes in the constructor and passed into every IconMaskParams
     * built here.
     */
    public int columns;
    public int rows;
    /**
     * One state object per page kind, each built with this view; uiState always points at one of
     * them, and the isX checks compare against them by reference.
     */
    public final OblaLinState authImportantNotificationsState;
    public final OblaLinState enableAIServiceEngineState;
    public final OblaLinState enableImportantNotificationsState;
    public final OblaLinState noMoreSuggestionsState;
    public final OblaLinState noSuggestionsState;
    public final OblaLinState enableAIAndNotificationsState;
    public final OblaLinState dataLoadingState;
    public final OblaLinState normalState;
    public final OblaLinState widgetErrorState;

    /**
     * Current page state; page codes are dispatched to its transition methods, so the matching
     * method runs on whatever state is current.
     */
    public OblaLinState uiState;
    /**
     * Only animation started through playAnimator; kept so a later call can cancel it while it is
     * still running.
     */
    public Animator animator;

    public OblaLinCellLayout cellLayout;
    public OblaLinVacancy vacancy;

    // 当前页面是否为展示状态
    public boolean active = false;

    public OblaLinView(@NonNull final Context context) {
        this(context, null);
    }

    public OblaLinView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OblaLinView(@NonNull final Context context, @Nullable final AttributeSet attrs,
                             final int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public OblaLinView(@NonNull final Context context, @Nullable final AttributeSet attrs,
                             final int defStyleAttr, final int defStyleRes) {
        // Styleable index 0 supplies columns (default 4) and index 1 supplies rows (default 2);
        // the array is recycled once both are read.
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray tl = context.obtainStyledAttributes(
                attrs, R.styleable.OblaLinView, defStyleAttr, 0);
        columns = tl.getInt(0, 4);
        rows = tl.getInt(1, 2);

        // States are created and uiState set to the loading state before initView, because
        // initView ends with setContentPage(-3), which calls into uiState.
        authImportantNotificationsState = new AuthImportantNotificationsState(this);
        enableAIServiceEngineState = new EnableAiServiceEngineState(this);
        enableImportantNotificationsState = new EnableImportantNotificationsState(this);
        noMoreSuggestionsState = new NoMoreSuggestionsState(this);
        noSuggestionsState = new NoSuggestionsState(this);
        enableAIAndNotificationsState = new EnableAiAndNotificationsState(this);
        dataLoadingState = new DataLoadingState(this);
        normalState = new NormalState(this);
        widgetErrorState = new WidgetErrorState(this);
        uiState = dataLoadingState;

        tl.recycle();

        initView();
    }

    /**
     * 初始化主view
     */
    public final void initView() {
        // Order matters: setContentPage needs the vacancy already inflated, and the cell layout is
        // added before the vacancy so the vacancy draws above it in this FrameLayout.
        initPadding();
        initCellLayout();
        initVacancy();
        initPresenter();
        setContentPage(-3);
    }

    public final void initPadding() {
        setPadding(new IconMaskParams(columns, rows));
    }

    public final void initPresenter() {
        // Presenter and response state reference each other, so reportActive and clearContents can
        // reach the shown data through presenter.getWidgetInfo().
        presenter = new AiWidgetPresenter(this);
        AieResponseState widgetInfo = new AieResponseState();
        widgetInfo.setResponse(presenter);
        presenter.setWidgetInfo(widgetInfo);
    }

    public final void initVacancy() {
        // Inflated without attaching, then added with MATCH_PARENT params; it starts GONE until a
        // page code is set on it.
        vacancy = (OblaLinVacancy) LayoutInflater.from(getContext())
                .inflate(R.layout.suggest_widget_vacancy_layout,
                        this, false);
        vacancy.setVisibility(GONE);
        addView(vacancy, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final void initCellLayout() {
        cellLayout = new OblaLinCellLayout(getContext());

        addView(cellLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Also replaceable through setPresenter; the reporting and clearing paths check it for null.
     */
    public AiWidgetPresenter presenter;

    @Override
    public AiWidgetPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(AiWidgetPresenter presenter) {
        this.presenter = presenter;
    }

    public OblaLinState getDataLoadingState() {
        return dataLoadingState;
    }

    public boolean isDataLoading() {
        return this.uiState == dataLoadingState;
    }

    public OblaLinState getNormalState() {
        return normalState;
    }

    public boolean isNormal() {
        return this.uiState == normalState;
    }

    /**
     * 当前是否处于无推荐或无更多推荐状态
     */
    public boolean isNoSuggestions() {
        // Both the no-suggestion and no-more-suggestion pages count as having no suggestions.
        OblaLinState uiState = this.uiState;
        return uiState == noSuggestionsState || uiState == noMoreSuggestionsState;
    }

    /**
     * Page codes: -4 widget error, -3 loading, -2 no more suggestions, -1 no suggestions, 0 normal
     * by state, 1 to 4 the enable/authorization pages, 5 normal by data.
     */
    public void setContentPage(final int contentPage) {
        TraceHelper.INSTANCE.beginTraceWithResult("onContentPageChanged: " + contentPage);
        // getStateName is evaluated here for the log, so an unlisted code throws before the
        // vacancy or state is touched.
        Logger.d("OblaLinView", "OblaLinView UiState try change : " + getUiStateName(uiState) +
                " ---> " + getStateName(contentPage));
        // The vacancy is told the raw code before the state transition, whatever the current state
        // is.
        vacancy.setVacancyState(contentPage);
        switch (contentPage) {
            case -4:
                this.uiState.toWidgetError();
                break;
            // 加载
            case -3:
                this.uiState.toLoading();
                break;
            case -2:
                this.uiState.toNoMoreSuggestions();
                break;
            case -1:
                this.uiState.toNoSuggestions();
                break;
            // 正常的数据展示
            case 0:
                this.uiState.toNormalByState();
                break;
            // 没有ai服务
            case 1:
                this.uiState.toEnableAiServiceEngine();
                break;
            case 2:
                this.uiState.toEnableImportantNotifications();
                break;
            case 3:
                this.uiState.toEnableAiAndNotifications();
                break;
            case 4:
                this.uiState.toAuthImportantNotifications();
                break;
            case 5:
                this.uiState.toNormalByData();
                break;
            default:
                Logger.w("OblaLinView", "Unknown state: " + contentPage);
                break;
        }

        // While the launcher is still loading, the first page set for this widget releases its
        // entry in the primary draw latch; contains() guards against counting the same item down
        // again. loadCount is the count before the countdown, logged alongside the count after it.
        if (LauncherEnvironmentManager.getInstance().isLoading()) {
            final ViewParent parent = getParent();
            if (parent instanceof LauncherAppWidgetView) {
                LauncherLoadManager.DrawLatch drawLatch =
                        LauncherLoadManager.getInstance(
                                LauncherApplication.getInstance()).getPrimaryLoader();
                ItemInfo2 info2 = ((LauncherAppWidgetView) parent).getBindWidgetInfo();
                long loadCount = drawLatch != null ? drawLatch.getLeftCount() : 0;
                if ((drawLatch != null) && drawLatch.contains(info2)) {
                    drawLatch.countDown(info2);
                    Logger.d("OblaLinView", "countDownLatch count sugWidget:"
                            + drawLatch.getLeftCount() + "; loadCount= " + loadCount);
                }
            }
        }

        // 上报状态
        SugWidgetReporter.getInstance().reportPageTypeAsync(contentPage);
        // Closes the trace opened at the start of this method.
        TraceHelper.INSTANCE.endTraceInstance();
    }

    public void setUiState(final OblaLinState uiState) {
        this.uiState = uiState;
    }

    public OblaLinState getUiState() {
        return uiState;
    }

    public OblaLinState getEnableAIServiceEngineState() {
        return enableAIServiceEngineState;
    }

    public OblaLinState getAuthImportantNotificationsState() {
        return authImportantNotificationsState;
    }

    public OblaLinState getEnableAIAndNotificationsState() {
        return enableAIAndNotificationsState;
    }

    public OblaLinState getNoMoreSuggestionsState() {
        return noMoreSuggestionsState;
    }

    public OblaLinState getEnableImportantNotificationsState() {
        return enableImportantNotificationsState;
    }

    public OblaLinState getNoSuggestionsState() {
        return noSuggestionsState;
    }

    public OblaLinState getWidgetErrorState() {
        return widgetErrorState;
    }

    /**
     * Log names for page codes; any code outside -4 to 5 throws IllegalArgumentException.
     */
    public final String getStateName(final int state) {
        switch (state) {
            case 0:
                return "NORMAL_CALL_BY_STATE";
            case 5:
                return "NORMAL_CALL_BY_DATA";
            case -2:
                return "NO_MORE_SUGGESTIONS";
            case -3:
                return "NORMAL_LOADING";
            case -1:
                return "NO_SUGGESTIONS";
            case 1:
                return "ENABLE_AI_SERVICE_ENGINE";
            case 2:
                return "ENABLE_IMPORTANT_NOTIFICATIONS";
            case 3:
                return "ENABLE_AI_AND_NOTIFICATIONS";
            case 4:
                return "AUTH_IMPORTANT_NOTIFICATIONS";
            case -4:
                return "WIDGET_ERROR_STATE";
            default:
                throw new IllegalArgumentException("Invalid value: " + state);
        }
    }

    /**
     * Unlike getStateName, an unknown state yields a text label instead of an exception.
     */
    public final String getUiStateName(final OblaLinState uiState) {
        if (normalState.equals(uiState)) {
            return "NORMAL";
        }
        if (noMoreSuggestionsState.equals(uiState)) {
            return "NO_MORE_SUGGESTIONS";
        }
        if (noSuggestionsState.equals(uiState)) {
            return "NO_SUGGESTIONS";
        }
        if (dataLoadingState.equals(uiState)) {
            return "LOADING";
        }
        if (enableAIServiceEngineState.equals(uiState)) {
            return "ENABLE_AI_SERVICE_ENGINE";
        }
        if (enableImportantNotificationsState.equals(uiState)) {
            return "ENABLE_IMPORTANT_NOTIFICATIONS";
        }
        if (enableAIAndNotificationsState.equals(uiState)) {
            return "AI_AND_NOTIFICATIONS";
        }
        if (authImportantNotificationsState.equals(uiState)) {
            return "AUTH_IMPORTANT_NOTIFICATIONS";
        }
        if (widgetErrorState.equals(uiState)) {
            return "WIDGET_CAN_NOT_ADD";
        }
        return "Invalid value: " + uiState;
    }

    public OblaLinVacancy getOblaLinVacancy() {
        return vacancy;
    }

    public OblaLinCellLayout getOblaLinCellLayout() {
        return cellLayout;
    }

    /**
     * Work runs only on the inactive-to-active transition, so repeated setActive(true) calls do
     * not refresh or report again.
     */
    @Override
    public void setActive(final boolean active) {
        boolean pre = this.active;
        this.active = active;
        if (!pre && active) {
            // 1.触发刷新请求
            SugWidgetRefreshControl.getInstance().refreshPassiveRequests();
            // 2.对当前界面子控件进行上报更新
            AppExecutors.execute(this::reportActive);
        }
    }

    /**
     * 上报当前显示的数据
     */
    private void reportActive() {
        // Returns early when there is no presenter, no response state, or the shown-data id equals
        // the invalid marker, so nothing is reported for pages without real data.
        if (presenter == null) {
            return;
        }
        AieResponseState widgetInfo = presenter.getWidgetInfo();
        if (widgetInfo == null) {
            return;
        }
        String requestUuid = widgetInfo.getShownDataId();

        if ("shown_data_invalid_id".equals(requestUuid)) {
            return;
        }
        JSONObject dataCache = null;
        // If a put fails, the exception is only logged and the partly filled object is still
        // queued below.
        try {
            dataCache = new JSONObject();
            dataCache.put("jovi_con_id", widgetInfo.getWidgetId());
            dataCache.put("jovi_uuid", requestUuid);
            dataCache.put("timestamp", System.currentTimeMillis());
        } catch (Exception e) {
            Logger.d("OblaLinView", "setActive e:" + e);
        }
        JSONObject finalDataCache = dataCache;
        // Exposures are collected on the task runner and sent together once at least three are
        // queued; with three queued the reporter is asked to send them.
        TaskRunner.post(() -> {
            SugWidgetReporter.getInstance().addExposure(finalDataCache);
            // 累计到一定数量后统一上报
            if (SugWidgetReporter.getInstance().getExposures() != null
                    && SugWidgetReporter.getInstance().getExposures().size()
                    >= 3) {
                SugWidgetReporter.getInstance().reportExposure();
            }
        });
    }

    @Override
    public boolean hasChanges() {
        // While active, a change check also triggers a passive refresh and always reports true;
        // when inactive it reports false without refreshing.
        if (active) {
            SugWidgetRefreshControl.getInstance().refreshPassiveRequests();
            return true;
        }
        return false;
    }

    @Override
    public void bindItem(IconStyleInfo iconStyleInfo) {
        // A null style falls back to the desktop style info, so the mask parameters can still be
        // built.
        if (iconStyleInfo == null) {
            iconStyleInfo = PelsaLiaManager.getInstance().createDesktopInfo();
            Logger.w("OblaLinView", " onIconStyleChanged : iconStyleParameterInfo "
                    + "is null, recreate by current state");
        }
        // Labels count as shown only when getTitleShow() returns exactly 1.
        IconMaskParams maskParams = new IconMaskParams(
                columns,
                rows,
                iconStyleInfo.getIconSize(),
                iconStyleInfo.getIconStyle(),
                LayoutMetrics.currentLayoutType(),
                iconStyleInfo.getIconShape(),
                iconStyleInfo.getTitleShow() == 1);
        setPadding(maskParams);
        if (this.cellLayout != null) {
            this.cellLayout.onIconStyleChange(maskParams);
        }

        if (this.vacancy != null) {
            this.vacancy.onMaskParamsChanged(maskParams);
        }
    }

    /**
     * The same horizontal padding is applied to left and right.
     */
    public void setPadding(final IconMaskParams maskParams) {
        int pl = maskParams.paddingLeftAndRight;
        int pt = maskParams.paddingTop;
        int pr = maskParams.paddingLeftAndRight;
        int pb = maskParams.paddingBottom;
        setPadding(pl, pt, pr, pb);
    }

    /**
     * 重置布局
     */
    public void resetLayout() {
        applyDefaultLayout();
    }

    public void applyDefaultLayout() {
        // Default parameters use only the grid size, unlike bindItem, which also uses the icon
        // style and layout type.
        IconMaskParams iconMaskParams = new IconMaskParams(columns, rows);
        applyLayout(iconMaskParams);
    }

    /**
     * 重置布局具体逻辑，
     *
     * @param iconMaskParams 外部传入
     */
    public final void applyLayout(final IconMaskParams iconMaskParams) {
        setPadding(iconMaskParams);
        if (this.cellLayout != null) {
            this.cellLayout.refreshLayout();
        }

        if (this.vacancy != null) {
            this.vacancy.reset();
        }
    }

    public void clearContents() {
        Logger.d("OblaLinView", "clearContents");
        // Each step is skipped when an earlier link is null, so clearing works before the
        // presenter or cell layout exists.
        Optional.ofNullable(presenter)
                .map(AiWidgetPresenter::getWidgetInfo)
                .map(AieResponseState::getShownWidgets)
                .ifPresent(SparseArray::clear);
        Optional.ofNullable(this.cellLayout)
                .ifPresent(OblaLinCellLayout::clearLayout);
    }

    public void release() {
        if (this.cellLayout != null) {
            this.cellLayout.updateBackground(null);
            this.cellLayout.updateChildrenSize();
        }

        // The vacancy is reset only while it is visible.
        if (this.vacancy != null && this.vacancy.getVisibility() == VISIBLE) {
            this.vacancy.reset();
        }
    }

    public void playAnimator(final Animator newAnimator) {
        // A running animation is cancelled before being replaced; passing null just drops the
        // reference without starting anything.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        animator = newAnimator;
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * A list is valid only when every item sits at an allowed key and the items fill exactly 8
     * slots. Service cards take 2 slots (4 for card type 22, which must be at key 0) and need an
     * even key, shortcut services take 2 and must be at key 0 or 4, and others take 1. Example: a
     * non-22 service at 0, a shortcut at 4, and plain items at 2, 3, 6, 7 give 2+2+4 = 8.
     */
    public final boolean validateInfoList(final SparseArray<ItemInfo2> list) {
        if (Objects.isNull(list)) {
            Logger.w("OblaLinView", "validateInfoList error, list is null");
            return false;
        }
        boolean rankValidity = true;
        int placeholder = 0;
        // A bad position stops the loop, so the slot total is then partial and the slot warning is
        // usually logged as well.
        for (int i = 0; i < list.size(); i++) {
            ItemInfo2 itemInfo = list.valueAt(i);
            int id = list.keyAt(i);
            if (itemInfo instanceof ServiceItemInfo) {
                if (id % 2 != 0) {
                    // Service只能在偶数位置
                    rankValidity = false;
                    break;
                }
                if (((ServiceItemInfo) itemInfo).getCardType()
                        == 22
                        && id != 0) {
                    // 该类型Service卡只能在第1位置
                    rankValidity = false;
                    break;
                }
                placeholder = placeholder
                        + (((ServiceItemInfo) itemInfo).getCardType()
                        == 22 ? 4 : 2);
            } else if (itemInfo instanceof ShortcutServiceInfo) {
                if (id != 0 && id != 4) {
                    // 一键便捷应在第1、5位置
                    rankValidity = false;
                    break;
                }
                placeholder = placeholder + 2;
            } else {
                placeholder = placeholder + 1;
            }
        }

        boolean placeholderValidity = true;
        if (placeholder != 8) {
            Logger.w("OblaLinView",
                    "validateInfoList error, placeholderValidity is false, placeholder = " + placeholder
                            + " \n error list is :" + list);
            placeholderValidity = false;
        }

        if (!rankValidity) {
            Logger.w("OblaLinView", "validateInfoList error, rankValidity is false");
        }

        return placeholderValidity && rankValidity;
    }

    @Override
    public void showSuggestions(final String suggestKey,
                                final SparseArray<ItemInfo2> list) {

        boolean infoListValidity = validateInfoList(list);
        Logger.d("OblaLinView", "OblaLinView updateRecommendationIcons infoListValidity:" +
                infoListValidity);

        // Only a valid list reaches the cell layout; otherwise the page switches to
        // no-more-suggestions (-2) when suggestion items exist, or to no-suggestions (-1) when
        // none do.
        if (infoListValidity) {
            if (this.cellLayout != null) {
                this.cellLayout.updateData(suggestKey, list);
            }
        } else {
            // 状态有问题，进入异常状态
            int contentPage = OblaLinUtils.hasSuggestItems()
                    ? -2
                    : -1;
            setContentPage(contentPage);
        }
    }
}
