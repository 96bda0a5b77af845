/*
 * Drives alpha changes for the items of a suggestion widget card. showHighLightAnim dims every
 * item except the chosen one to 0.3 at once when showing, and fades them back to 1 over 140 ms
 * when hiding. The dimmed card is kept in pendingWidget, shared across calls, so a new highlight
 * or cancel() can first restore it through resetItemAlpha. For the copilot provider, the tagged
 * text and ball views and the chosen shortcut's background follow the same alpha.
 * createVacancyChangeAnim builds a separate 300 ms cross-fade between two views.
 */
package app.suggest;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import app.copilot.ShortcutServiceInfo;
import app.suggest.util.OblaLinUtils;
import app.suggest.widget.SugWidgetRefreshControl;
import app.servicecard.ServiceItemInfo;
import anim2.AnimatorCallbackAdapter;
import log2.Logger;

/**
 * 小布建议动画管理
 */
public class SuggestAnimManager {
    private static final String TAG = "SugAnimManager";

    /**
     * Both control points lie on the diagonal, so the curve maps each fraction to itself and the
     * highlight fade runs at constant speed.
     */
    public PathInterpolator highLightInterpolator = new PathInterpolator(0.17f, 0.17f, 0.83f, 0.83f);
    public final PathInterpolator vacancyInterpolator = new PathInterpolator(0.33f, 0.1f,
            0.67f, 1f);

    public static volatile SuggestAnimManager instance;
    /**
     * Card whose items are currently dimmed by a highlight; null when no card is dimmed.
     */
    public LauncherAppWidgetInfo pendingWidget = null;

    /**
     * Unlike OblaLinActionManager, this takes the class lock on every call, not only on first
     * creation.
     */
    public static SuggestAnimManager getInstance() {
        synchronized (SuggestAnimManager.class) {
            if (instance == null) {
                instance = new SuggestAnimManager();
            }
            return instance;
        }
    }

    public LauncherAppWidgetInfo getPendingWidget() {
        return pendingWidget;
    }

    /**
     * 清除暂存小卡片
     */
    public void clearPendingWidget() {
        setPendingWidget(null);
    }

    /**
     * pendingWidget做还原
     */
    public void restorePendingWidget() {
        if (getPendingWidget() != null) {
            // The info passed here only matters for the copilot branch, where a
            // ShortcutServiceInfo gets its background set back to full opacity.
            resetItemAlpha(getPendingWidget(), SugWidgetRefreshControl.getInstance().getNotSuggestionItem());
        }
    }

    /**
     * 重置小卡片中所有元素的alpha
     *
     * @param widgetInfo 小卡片数据
     * @param info       单个数据
     */
    public void resetItemAlpha(LauncherAppWidgetInfo widgetInfo, ItemInfo2 info) {
        // A null card returns at once and leaves pendingWidget as it is.
        if (widgetInfo == null) {
            return;
        }
        setPendingWidget(null);
        // Iterates a shallow clone of the card's SparseArray, so the card's own mapping is never
        // changed by this loop.
        SparseArray<ItemInfo2> items = widgetInfo.getListener().getWidgets().clone();
        for (int n = 0; n < items.size(); n++) {
            ItemInfo2 i = items.valueAt(n);
            if (i instanceof ServiceItemInfo) {
                ServiceItemInfo itemInfo = (ServiceItemInfo) i;
                View suggestIcon = itemInfo.getSuggestIcon();
                if (suggestIcon != null) {
                    suggestIcon.setAlpha(1f);
                }
            } else if (i != null) {
                ItemIcon icon = i.getItemIcon();
                if (icon != null) {
                    icon.setAlpha(1f);
                }
            }
        }
        if (OblaLinUtils.isCopilotProvider(widgetInfo)) {
            if (info instanceof ShortcutServiceInfo && info.getItemIcon() != null && info.getItemIcon().getBackground() != null) {
                info.getItemIcon().getBackground().setAlpha(255);
            }
            // For the copilot provider, the tagged order text and ball views go back to full alpha
            // along with the items.
            setCopilotViewAlpha(widgetInfo.getHostView(), 1f);
        }
    }

    /**
     * Views are found by tag inside the widget view; any tag that is not found is skipped, and a
     * null host view does nothing.
     */
    public final void setCopilotViewAlpha(LauncherAppWidgetHostView hostView, float alpha) {
        if (hostView != null) {
            View launcherAppWidgetView = hostView.getLauncherAppWidgetView();
            if (launcherAppWidgetView != null) {
                View textView = launcherAppWidgetView.findViewWithTag("copilot_order_text");
                if (textView != null) {
                    textView.setAlpha(alpha);
                }
                View imageView = launcherAppWidgetView.findViewWithTag("copilot_jovi_ball");
                if (imageView != null) {
                    imageView.setAlpha(alpha);
                }
            }
        }
    }

    public void setPendingWidget(LauncherAppWidgetInfo widget) {
        pendingWidget = widget;
    }

    /**
     * 设置扩展出来的小卡片element处于高亮状态动画
     *
     * @param info 该小卡片中被选中的元素项
     */
    public void showHighLightAnim(final LauncherAppWidgetInfo widgetInfo, final ItemInfo2 info, boolean isShow) {
        Logger.d(TAG, "showHighLightAnim: widgetInfo= " + widgetInfo + "; info= " + info + "; show= " + isShow);
        if (widgetInfo == null) {
            Logger.e(TAG, "showHighLightAnim failed: widgetInfo is null|");
            return;
        }
        //如果当前pendingwidget不为空而且需要展示,需要把pendingwidget恢复到原来的alpha
        if (isShow && getPendingWidget() != null) {
            resetItemAlpha(getPendingWidget(), info);
            setPendingWidget(null);
        }
        SparseArray<ItemInfo2> items = widgetInfo.getListener().getWidgets().clone();
        Logger.d(TAG, "showHighLightAnim size = " + items.size());
        // SparseArray.indexOfValue compares with ==, so info must be the same object held by the
        // card, not an equal copy.
        int index = items.indexOfValue(info);
        if (index == -1) {
            Logger.e(TAG, "this widget do not contain the info ");
            //暂存小卡片恢复初始状态
            resetItemAlpha(getPendingWidget(), info);
            return;
        }
        // Removing the chosen item from the clone keeps it out of the dimming and fading below, so
        // it stays at its current alpha.
        items.removeAt(index);
        // Showing sets the alpha at once with no animation; only hiding animates.
        if (isShow) {
            for (int n = 0; n < items.size(); n++) {
                ItemInfo2 i = items.valueAt(n);
                if (i instanceof ServiceItemInfo) {
                    ServiceItemInfo itemInfo = (ServiceItemInfo) i;
                    View suggestIcon = itemInfo.getSuggestIcon();
                    if (suggestIcon != null) {
                        suggestIcon.setAlpha(0.3f);
                    }
                } else if (i != null) {
                    ItemIcon icon = i.getItemIcon();
                    if (icon != null) {
                        icon.setAlpha(0.3f);
                    }
                }
            }
            if (OblaLinUtils.isCopilotProvider(widgetInfo)) {
                // The chosen shortcut's background is forced to fully opaque (255) while the rest
                // dims.
                if (info instanceof ShortcutServiceInfo && info.getItemIcon() != null && info.getItemIcon().getBackground() != null) {
                    info.getItemIcon().getBackground().setAlpha(255);
                }
                setCopilotViewAlpha(widgetInfo.getHostView(), 0.3f);
            }
        } else {
            // Hiding fades the other items from 0.3 back to 1 while the chosen shortcut's
            // background fades out.
            ValueAnimator highLightAnim = ValueAnimator.ofFloat(0f, 1f);
            highLightAnim.setInterpolator(highLightInterpolator);
            highLightAnim.addUpdateListener(new AnimatorCallbackAdapter() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    float forCopilotBgAlpha = 1f - value;
                    // Maps the fraction onto 0.3 to 1; at value 0.5 items get 0.3 + 0.5 * 0.7 =
                    // 0.65 and the background gets (int) (0.5 * 255) = 127, ending at alpha 1 and
                    // background 0.
                    float currentAlpha = 0.3f + value * (1f - 0.3f);
                    for (int i = 0; i < items.size(); i++) {
                        ItemInfo2 itemInfo = items.valueAt(i);
                        if (itemInfo instanceof ServiceItemInfo) {
                            ServiceItemInfo item = (ServiceItemInfo) itemInfo;
                            View view = item.getSuggestIcon();
                            if (view != null) {
                                view.setAlpha(currentAlpha);
                            }
                        } else if (itemInfo != null) {
                            ItemIcon icon = itemInfo.getItemIcon();
                            if (icon != null) {
                                icon.setAlpha(currentAlpha);
                            }
                        }
                    }
                    if (OblaLinUtils.isCopilotProvider(widgetInfo)) {
                        if (info instanceof ShortcutServiceInfo && info.getItemIcon() != null && info.getItemIcon().getBackground() != null) {
                            info.getItemIcon().getBackground().setAlpha((int) (forCopilotBgAlpha * 255));
                        }
                        LauncherAppWidgetHostView hostView = widgetInfo.getHostView();
                        setCopilotViewAlpha(hostView, currentAlpha);
                    }
                }
            });
            highLightAnim.setDuration(140);
            highLightAnim.start();
        }

        // A shown card stays pending until it is restored; a hidden one is no longer pending.
        if (isShow) {
            setPendingWidget(widgetInfo);
        } else {
            setPendingWidget(null);
        }
    }

    /**
     * 创建消失小卡片和展示小卡片的切换动画
     *
     * @param showView       显示小卡片
     * @param disappearView  消失小卡片
     * @param animAdapterEnd 动画结束回调
     * @return 切换动画，任一小卡片为空时返回null
     */
    public Animator createVacancyChangeAnim(final ViewGroup showView, final ViewGroup disappearView, final Runnable animAdapterEnd) {
        Logger.d(TAG, "vacancyChangeAnim: showView= " + showView + "; disappearView= " + disappearView);
        // Callers must check for null, since no animator is built without both views.
        if (showView == null || disappearView == null) {
            return null;
        }
        // Only builds the animator; the caller must start it.
        ValueAnimator vacancyChangeAnim = ValueAnimator.ofFloat(0f, 1f);
        vacancyChangeAnim.setInterpolator(vacancyInterpolator);
        vacancyChangeAnim.setDuration(300);

        AnimatorCallbackAdapter animAdapter = new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Final states are forced here rather than left to the last update; because
                // Animator calls onAnimationEnd after a cancel too, a cancelled fade still ends
                // fully swapped, with disappearView GONE.
                showView.setAlpha(1f);
                showView.setVisibility(View.VISIBLE);
                disappearView.setAlpha(0f);
                disappearView.setVisibility(View.GONE);
                if (animAdapterEnd != null) {
                    animAdapterEnd.run();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The incoming view is made visible at alpha 0 so it can fade in from nothing.
                showView.setVisibility(View.VISIBLE);
                showView.setAlpha(0f);
                disappearView.setAlpha(1f);
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                showView.setAlpha(alpha);
                // The two alphas always sum to 1; at fraction 0.25 showView is 0.25 and
                // disappearView 0.75.
                disappearView.setAlpha(1f - alpha);
            }
        };
        // The same adapter is registered both as the lifecycle listener and as the per-frame
        // update listener.
        vacancyChangeAnim.addListener(animAdapter);
        vacancyChangeAnim.addUpdateListener(animAdapter);
        return vacancyChangeAnim;
    }

    /** Ends the highlight of the pending suggestion card: its items are restored and it is dropped. */
    public void cancel() {
        restorePendingWidget();
        clearPendingWidget();
    }

    public void startAnim(LauncherAppWidgetInfo widgetInfo, ItemInfo2 info, boolean isShow) {
        // Forwards unchanged to showHighLightAnim.
        showHighLightAnim(widgetInfo, info, isShow);
    }
}
