/*
 * One row of the widget upgrade list. It shows a widget's icon, name, version and size, and
 * switches to a progress layout while that widget is in any state other than 0. onFinishInflate
 * binds the child views. bindData attaches an AppInfoItem and draws its stored state. showCode
 * receives download callbacks while the row is attached, keeps only those whose package equals the
 * bound item's data URI, and posts the redraw to the Launcher handler. Clicks go through
 * handleButtonClick, and through a confirmation dialog when not on Wi-Fi and
 * LauncherUtilities.needsWidgetRefresh() is true, then end in performUpgrade. updateButtonState
 * maps each numeric download state to texts, layouts and queue follow-up calls.
 */
package com.evmerel.launcher2.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.quickstep.utils.FontSizeLimitUtils;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.AppInfoItem;
import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.settings.othersettings.launcherwidgets.LauncherWidgetUpgradeManager;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;
import com.torviria.widget.button.VButton;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.selection.VCheckBox;

import app.launcher.accessibility.TalkBackManager;
import app.launcher.contract.NotificationSink;
import dialog.VDialog;
import dialog.DialogBuilder;
import app.net.OkHttpHelper;
import log2.Logger;
import widget2.WidgetsModel;
import dispatch.ReportParam;
import app.toast.ToastUtil;
import app.util3.SpProxy;
import app.util3.LauncherUtilities;
import app.util3.TypefaceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卡片Widget的条目
 */
public class LauncherWidgetUpgradeItemView extends RelativeLayout implements NotificationSink {

    private static final String TAG = "LauncherWidgetUpdateItemView";
    //布局：第一层
    public RelativeLayout container;
    //布局：初始化状态
    public ViewGroup normalInfoLayout;
    //布局：下载中状态
    public ViewGroup progressInfoLayout;
    //图标
    public ImageView iconView;
    //名称
    public TextView nameText;
    //版本信息显示
    public TextView versionText;
    //大小信息显示
    public TextView sizeText;
    //动作按钮
    public VButton actionButton;
    //下载进度显示
    public TextView percentText;
    //下载大小/总大小 显示
    public TextView downloadedText;
    //状态透传显示
    public TextView statusText;
    //进度条
    public VProgressBar progressBar;
    //Dialog弹窗大小
    public TextView dialogSizeText;

    // 条目依赖的数据模型
    public AppInfoItem upgradeInfo;
    // 升级确认框
    public VDialog upgradeDialog = null;
    // 升级确认框对应的updateCode
    private int dialogUpdateCode = -1;
    // 记录批量升级时的updateCode
    public int pendingUpdateCode = -1;
    //需要被适老化控制字体大小的View集合
    public List<TextView> buttonTextViews = new ArrayList<>();
    //弹窗中需要被适老化控制字体大小的View集合
    public List<TextView> dialogTextViews = new ArrayList<>();
    public boolean reportedFlag = false;
    // 最后一次播报进度的时间
    public long lastProgressTime = 0L;
    /**
     * All three constructors chain to the three-argument one. The child view fields stay null
     * until onFinishInflate runs.
     */
    public LauncherWidgetUpgradeItemView(Context context) {
        this(context, null);
    }

    public LauncherWidgetUpgradeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherWidgetUpgradeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 下载通知回调
     * @param type 下载状态
     * @param widgetPkgName     卡片包名
     * @param progress          进度
     */
    @Override
    public void showCode(int type ,String widgetPkgName, int progress) {
        // The package check below reads upgradeInfo, so bindData must have run before any callback
        // arrives. With no bound item that dereference throws.
        Logger.d(TAG, "onDownloadStateChanged : type  " + type
                + ", widgetPkgName = " + widgetPkgName
                + ", progress = " + progress + ", mWidgetPkgName = " + widgetPkgName);
        // 如果对应的卡片包名不一致，则直接退出
        if (!TextUtils.equals(widgetPkgName, upgradeInfo.getDataUri())) {
            return;
        }
        // Without a Launcher instance there is no handler to post the update to, so the whole
        // callback is dropped, including the waiting announcement below.
        if (Launcher.getInstance() == null) {
            Logger.d(TAG, "launcher is null, so return!");
            return;
        }

        // 无障碍开启时，播报该卡片在队列中等待下载
        if (type == 7 && TalkBackManager.getInstance().isEnabled()) {
            // The spoken label comes from the manager's widgetInfos list, not from upgradeInfo.
            // Only the first entry whose data URI equals the callback package is announced, and
            // nothing is said when no entry matches.
            LauncherWidgetUpgradeManager registry = LauncherWidgetUpgradeManager.getInstance();
            for (final AppInfoItem widgetInfo1 : registry.widgetInfos) {
                if (widgetPkgName != null && widgetInfo1.getDataUri() != null) {
                    if (widgetPkgName.equals(widgetInfo1.getDataUri())) {
                        String widgetLabel = widgetInfo1.getLabel();
                        // 在队列中等待下载 %s
                        TalkBackManager.getInstance().sendAnnouncement(
                                getContext().getString(R.string.online_widget_wait_queue_des, widgetLabel));
                        break;
                    }
                }
            }
        }

        // post到Launcher的Handler中更新界面
        Launcher.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Runs on the Launcher handler, so the view changes and the lastProgressTime check
                // happen there. A negative progress, such as the -1 that handleButtonClick passes
                // to notifyDownloadState, skips the size and percent updates but still refreshes
                // the button state.
                double score = upgradeInfo.getScore();
                if (score > 0 && progress >= 0) {
                    // 根据进度更新下载大小, 保留一位小数
                    double rank = (int) (progress * score / 10.0) / 10.0;
                    // Example: progress 37 and score 12.5 give 37 × 12.5 / 10 = 46.25, truncated
                    // to 46 and divided to 4.6, shown as "4.6/12.5MB". The stored rank is what
                    // bindData and updateSizeText read back later.
                    upgradeInfo.setRank(rank);
                    downloadedText.setText(rank + "/" + score + "MB");
                }
                if (progress >= 0) {
                    // 百分比定位UI进度条
                    String percentStr = LauncherUtilities.concatToString(progress, "%");
                    percentText.setText(percentStr);
                    progressBar.setProgress(progress, true);
                    // 进度播报至少间隔2秒
                    long currentTime = System.currentTimeMillis();
                    // lastProgressTime starts at 0, so the first progress is announced. With the
                    // 2000 ms gap, callbacks at 0 s, 1.5 s and 2.1 s announce only the first and
                    // third percentages.
                    if (currentTime - lastProgressTime >= 2000L) {
                        TalkBackManager.getInstance().sendAnnouncement(percentStr);
                        lastProgressTime = currentTime;// 更新最后一次通知时间
                    }
                }
                // Passes silent=false, so states reported here also drive the queue and counter
                // calls in updateButtonState.
                updateButtonState(type, widgetPkgName, false);
            }
        });

    }


    /**
     * Message notifications leave this row unchanged. Only showCode updates it.
     */
    @Override
    public void showMessage(String message, boolean showMessage) {
    }

    /***
     * 绑定条目数据
     *
     * @param widgetInfo
     */
    public void bindData(AppInfoItem widgetInfo) {
        Resources resources = getResources();
        // The item is kept for later callbacks and clicks. showCode, handleButtonClick,
        // reportAndUpgrade and updateSizeText all read it.
        this.upgradeInfo = widgetInfo;
        // 1.绑定图标
        iconView.setImageDrawable(widgetInfo.getIcon());
        // 2.绑定名称
        String labelName = this.upgradeInfo.getLabel();
        nameText.setText(labelName);
        // 3.绑定版本
        String version = getContext().getString(R.string.online_widget_version, this.upgradeInfo.getClassName());
        versionText.setText(version);
        // 4.存储大小和下载进度
        double score = this.upgradeInfo.getScore();
        double rank = this.upgradeInfo.getRank();
        // With a zero or negative size, the size text, progress texts and bar keep their previous
        // content.
        if (score > 0) {
            // 总大小显示
            sizeText.setText(score + "MB");
            // 已下载大小显示
            downloadedText.setText(rank + "/" + score + "MB");
            // 进度百分比显示
            int percent = (int)(rank * 100.0 / score);
            // Example: rank 4.6 of score 12.5 gives 460 / 12.5 = 36.8, truncated to 36%.
            percentText.setText(percent + "%");
            // 进度条显示
            progressBar.setProgress(percent, true);
        }

        // 5.根据当前的下载状态绘制界面
        int downloadType = WidgetPackageManager.getInstance().getDownloadType(upgradeInfo.getDataUri());
        // silent=true redraws the stored state without polling the queue, counting downloads or
        // showing toasts. mPackageName is null here, and the switch reads it only on the
        // non-silent path.
        updateButtonState(downloadType, null, true);

        // 设置无障碍控件，避免重复读播
        nameText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        // The container's content description, set in updateButtonState, already joins these
        // texts, so reading them one by one as well would repeat them.
        versionText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        sizeText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        downloadedText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        percentText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        statusText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        progressBar.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * 判断点击复选框的状态
     * @param boxItem VCheckBox对象
     * @return boolean
     */
    public boolean isBoxChecked(VCheckBox boxItem) {
        // A missing checkbox counts as unchecked. The positive dialog button then keeps the
        // download tip enabled.
        if (boxItem == null) {
            return false;
        }
        return boxItem.isChecked();
    }

    /**
     * 处理按钮点击事件
     * input: batch-update:0/single-update:1
     *
     * @param context
     */
    public void handleButtonClick(Context context, int updateCode) {
        Logger.d(TAG,
                "handleButtonClick updateCode = " + updateCode);
        boolean isWifi = NetworkStateListener.getInstance().isWifiConnected();
        // updateCode 0 is the batch path, and any other value takes the single-item path. Only the
        // batch path writes pendingUpdateCode, which the failure case of updateButtonState checks
        // before calling notifyFinished.
        if (updateCode == 0) {
            pendingUpdateCode = updateCode;
            // 非wifi网络时需要弹出确认框
            if (!isWifi && LauncherUtilities.needsWidgetRefresh()) {
                showUpgradeDialog(context, updateCode);
            }else {
                performUpgrade(updateCode);
            }
        }else {
            // 单个升级
            String mWidgetName = upgradeInfo.getDataUri();
            // The state is read fresh from WidgetPackageManager rather than taken from the last
            // callback.
            int downloadType =  WidgetPackageManager.getInstance().getDownloadType(mWidgetName);
            Logger.d(TAG, "handleButtonClick : pkg = " + mWidgetName + ", type = " + downloadType);
            // The announcement separates only states 1 and 2 from all others. State 3 gets the
            // same announcement as an idle item even though the dispatch below does nothing for
            // it.
            if (downloadType != 1 && downloadType != 2) {
                TalkBackManager.getInstance().sendAnnouncement(LauncherUtilities.concatToString(
                        getResources().getString(R.string.online_widget_installing), ",",
                        getResources().getString(R.string.online_widget_buttonText,
                                getResources().getString(R.string.online_widget_normal))));
            } else {
                TalkBackManager.getInstance().sendAnnouncement(LauncherUtilities.concatToString(
                        getResources().getString(R.string.installed_app_uninstalling), ",",
                        getResources().getString(R.string.online_widget_buttonText,
                                getResources().getString(R.string.launcher_short_name))));
            }

            // Dispatch by state: 1 or 2 cancels the download and 3 does nothing. 7 leaves the
            // waiting list and reports state 0 with progress -1. Any other state upgrades, going
            // through the dialog first when not on Wi-Fi and needsWidgetRefresh() is true.
            if (downloadType == 1 || downloadType == 2) {
                // 取消下载
                OkHttpHelper.getInstance().cancelWidgetDownload(upgradeInfo.getDataUri());
            } else if (downloadType != 3) {
                if (downloadType == 7) {
                    // 停止等待
                    LauncherWidgetUpgradeManager.getInstance().removeWaiting(upgradeInfo.getDataUri());
                    // If this notification reaches showCode, state 0 returns the row to its normal
                    // layout. Progress -1 keeps the old size and percent texts.
                    WidgetPackageManager.getInstance().notifyDownloadState(0, mWidgetName , -1);
                } else if (!NetworkStateListener.getInstance().isWifiConnected() && LauncherUtilities.needsWidgetRefresh()) {
                    // 弹框
                    showUpgradeDialog(context, updateCode);
                } else {
                    performUpgrade(updateCode);
                }
            }
        }
    }

    /**
     * 上报并启动升级流程
     *
     */
    public void reportAndUpgrade() {
        // Reports the upgrade before queueing it. The report carries the label, the data URI, the
        // package name field as the current version and the class name field as the target.
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|46|1|10",
                ReportParam.of("con_name", upgradeInfo.getLabel()),
                ReportParam.of("mod_pkg", upgradeInfo.getDataUri()),
                ReportParam.of("recent_version", upgradeInfo.getPackageName()),
                ReportParam.of("target_version", upgradeInfo.getClassName()));
        LauncherWidgetUpgradeManager.getInstance().enqueue(upgradeInfo);
    }

    /**
     * 更新SizeText
     *
     * @param sizeText
     */
    @SuppressLint({"StringFormatMatches", "DefaultLocale"})
    public void updateSizeText(TextView sizeText,int updateCode){
        // The sizeText parameter hides the field of the same name. The only caller here passes the
        // dialog's message view.
        LauncherApplication application = LauncherApplication.getInstance();
        Resources resources = application.getResources();
        // Batch mode sums what is still left to download across every widget in WidgetsModel, not
        // only this row. Items in state 0 count their full size because their stored rank is
        // ignored. Example: sizes 10.0 and 5.0, the second in state 1 with rank 2.0, give 10.0 +
        // 3.0 = 13.0.
        if (updateCode == 0){
            // 剩余大小 = 总大小 - 已下载大小
            double calSum = 0.0;
            for (AppInfoItem widgetInfoItem : WidgetsModel.getInstance().getWidgetList()) {
                double rank = 0.0;
                int downloadType = WidgetPackageManager.getInstance().getDownloadType(widgetInfoItem.getDataUri());
                if (downloadType != 0) {
                    rank = widgetInfoItem.getRank();
                }
                calSum += (widgetInfoItem.getScore() - rank);
            }
            // String.format without a locale uses the default one, so the decimal separator
            // follows the device locale. The value always has one decimal place.
            sizeText.setText(resources.getString(R.string.online_widget_upgrade_save_content, String.format("%.1f", calSum)));
        }else {
            // Single mode applies the same rule to this item alone. A 12.5 MB item in state 1 with
            // rank 4.6 shows 7.9.
            double rank = 0.0;
            int downloadType = WidgetPackageManager.getInstance().getDownloadType(upgradeInfo.getDataUri());
            if (downloadType != 0) {
                rank = upgradeInfo.getRank();
            }
            double savedSize = upgradeInfo.getScore() - rank;
            sizeText.setText(resources.getString(R.string.online_widget_upgrade_save_content, String.format("%.1f", savedSize)));
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister call in onDetachedFromWindow, so the listener
        // is held only while the row is attached.
        WidgetPackageManager.getInstance().registerWidgetDownloadUiListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        WidgetPackageManager.getInstance().unregisterWidgetDownloadUiListener(this);

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // These lookups have no null checks, and bindData, showCode and updateButtonState use the
        // fields directly. Those methods therefore depend on this having run against a layout that
        // contains every id.
        container = findViewById(R.id.item_container);
        iconView = findViewById(R.id.item_icon);
        actionButton = findViewById(R.id.item_button);
        nameText = findViewById(R.id.item_name);
        normalInfoLayout = findViewById(R.id.item_info_normal);
        versionText = findViewById(R.id.item_version);
        sizeText = findViewById(R.id.item_size);
        progressInfoLayout = findViewById(R.id.item_info_progress);
        downloadedText = findViewById(R.id.item_downloaded);
        percentText = findViewById(R.id.item_percent);
        progressBar = findViewById(R.id.item_progress_bar);
        statusText = findViewById(R.id.item_text_trans);

        actionButton.setStrokeWidth(5);

        // 添加需要自动调节字体的textView到集合中
        buttonTextViews.clear();
        // The list is cleared first, so a repeated call does not add the same views twice before
        // the font limit is applied.
        buttonTextViews.add(nameText);
        buttonTextViews.add(versionText);
        buttonTextViews.add(sizeText);
        buttonTextViews.add(downloadedText);
        buttonTextViews.add(percentText);
        buttonTextViews.add(statusText);
        buttonTextViews.add(actionButton.getButtonTextView());
        // 适老化功能：按系统设置限制字体大小
        FontSizeLimitUtils.resetFontsizeIfneeded(getContext(), buttonTextViews, 5);

    }

    /**
     * 升级弹窗
     */
    public void showUpgradeDialog(Context context, int updateCode) {
        // 通过LayoutInflater加载布局
        final View view = LayoutInflater.from(context).inflate(R.layout.item_upgrade_toast, null);
        // dialogSizeText always points at the most recently inflated layout, even when the dialog
        // shown below is a reused one.
        dialogSizeText = view.findViewById(R.id.service_disclaimer_tv);
        final LinearLayout.LayoutParams operationlayoutParams;
        final VCheckBox boxItem = view.findViewById(R.id.item_checkbox);
        final TextView message  = view.findViewById(R.id.info_text);
        operationlayoutParams = (LinearLayout.LayoutParams) boxItem.getLayoutParams();
        // The checkbox drawables are looked up by name at runtime, and getIdentifier returns 0 for
        // a missing name. The first available drawable wins, and margins and padding are adjusted
        // only when the second is used. If neither exists, the checkbox keeps its layout defaults.
        final int darkId = getResources()
                .getIdentifier("vigour_btn_check_dialog_light", "drawable", "vivo");
        final int lightId = getResources()
                .getIdentifier("vigour_btn_check_light", "drawable", "vivo");


        // 根据系统资源设置复选框样式
        if (darkId > 0) {
            boxItem.setButtonDrawable(darkId);
        } else if (lightId > 0) {
            boxItem.setButtonDrawable(lightId);
            operationlayoutParams.bottomMargin = getResources().getDimensionPixelOffset(
                    R.dimen.weather_other_operation_layout_margin_bottom);
            operationlayoutParams.topMargin = getResources().getDimensionPixelOffset(
                    R.dimen.weather_other_operation_layout_margin_top);
            operationlayoutParams.leftMargin = getResources().getDimensionPixelOffset(
                    R.dimen.item_upgrade);
            boxItem.setPadding(getResources().getDimensionPixelOffset(
                    R.dimen.checkbox_left_padding), 0, 0, 0);
            boxItem.setLayoutParams(operationlayoutParams);
        }

        // 弹窗中需要动态控制字体大小的控件
        dialogTextViews.clear();
        // Cleared on each call, so the list holds only this call's views when the font limit is
        // applied.
        dialogTextViews.add(dialogSizeText);
        dialogTextViews.add(message);

        // 适老化功能：按系统设置限制字体大小
        FontSizeLimitUtils.resetFontsizeIfneeded(getContext(), dialogTextViews, 5);


        DialogBuilder builder = new DialogBuilder(context, -2)
                .setTitle(getResources().getString(R.string.online_widget_upgrade_action_title)) // 标题
                .setView(view) // 自定义view
                .setPositiveButton(getResources().getString(R.string.away_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 记录是否继续提示
                        if (isBoxChecked(boxItem)) {
                            // A checked box stores false, turning the tip off. In both cases the
                            // time of the choice is stored next.
                            SpProxy.setSpWidgetDownloadTips(false);
                        } else {
                            SpProxy.setSpWidgetDownloadTips(true);
                        }
                        SpProxy.setSpWidgetDownloadTipsTime(System.currentTimeMillis());
                        // Only batch mode notifies the manager here. A single upgrade goes
                        // straight to performUpgrade.
                        if (updateCode == 0) {
                            LauncherWidgetUpgradeManager.getInstance().notifyProgress(true, 0);
                        }
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|47|2|10",
                                ReportParam.of("button", 1));

                        // 执行操作
                        performUpgrade(updateCode);

                    }
                }).setNegativeButton(getResources().getString(R.string.away_not_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|47|2|10",
                                ReportParam.of("button", 0));
                        if (updateCode == 0) {
                            // Declining a batch sends notifyProgress(false, 1), the same call the
                            // installing state makes, before dismissing.
                            LauncherWidgetUpgradeManager.getInstance().notifyProgress(false, 1);
                        }
                        dialog.dismiss();
                    }
                });
        // The dialog is created once per view and updateCode, so its listeners capture the creating
        // call's boxItem, message and updateCode. Later calls with the same updateCode reuse that
        // dialog, and the newly inflated view is discarded.
        if (upgradeDialog == null || dialogUpdateCode != updateCode) {
            dialogUpdateCode = updateCode;
            upgradeDialog = builder.create();
            upgradeDialog.setCanceledOnTouchOutside(true);
            upgradeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                // Runs on every show. Each time the dialog reopens, the checkbox is reset and the
                // remaining size is recomputed from the current ranks.
                @Override
                public void onShow(DialogInterface dialog) {
                    // 设置按钮颜色及文本
                    boxItem.setChecked(false);
                    updateSizeText(message,updateCode);
                    // Button -1 is DialogInterface.BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE. The
                    // positive one gets the heavier 700 weight.
                    upgradeDialog.getButton(-1).setTextColor(getResources()
                            .getColorStateList(R.color.button_downloading_text_color_state, null));
                    upgradeDialog.getButton(-1).getButtonTextView().setTypeface(TypefaceHelper.getMonsterTypeface("'wght' 700"));
                    upgradeDialog.getButton(-2).getButtonTextView().setTypeface(TypefaceHelper.getMonsterTypeface("'wght' 600"));
                }
            });
        }
        // Shows either the dialog just built or the one kept from an earlier call with the same
        // updateCode.
        upgradeDialog.show();
    }

    /**
     * 显示完成提示
     *
     */
    public void showToast() {
        // Called from the failure case of updateButtonState, and only for non-silent updates.
        ToastUtil.showToast(getContext(), R.string.online_widget_upgrade_complete_content);
    }

    /**
     * 执行升级操作
     *
     */
    public void performUpgrade(int updateCode) {
        // updateCode 0 notifies progress and starts the manager's batch run. Any other value
        // reports and enqueues only this item through reportAndUpgrade.
        if (updateCode == 0) {
            // 批量升级
            LauncherWidgetUpgradeManager.getInstance().notifyProgress(true, 0);
            LauncherWidgetUpgradeManager.getInstance().startUpgrade();
        }else {
            // 单个组件升级
            reportAndUpgrade();
        }
    }

    /**
     * 根据下载状态更新按钮及其他信息
     *
     * @param downloadType 下载状态
     * @param mPackageName 组件的包名
     * @param silent 为true时只刷新界面，不处理队列等后续动作
     */
    public final void updateButtonState(int downloadType, String mPackageName, boolean silent) {
        Resources resources = getResources();
        // A new map is built on each call, so in case 5 it holds just this package and its
        // incremented count.
        Map<String, Object> downloadCountMap = new HashMap<>();
        // The default status text depends on the network. Cases 3, 4, 5 and 7 replace it, while 1,
        // 2 and any other value keep it.
        String infoText = resources.getString(NetworkStateListener.getInstance().isWifiConnected()
                ? R.string.wifi_connect_network_info_text : R.string.mobile_connect_network_info_text);
        int textTransColor = resources.getColor(R.color.download_btn_info_color);
        String buttonText;
        switch (downloadType) {
            // 下载中
            case 1:
            // States 1 and 2 share this branch. State 7 below uses the same button text with a
            // different status text.
            case 2:
                buttonText = resources.getString(R.string.upgrade_state_downloading);
                actionButton.setContentDescription(buttonText);
                TalkBackManager.setClickDescription(actionButton,
                        resources.getString(R.string.line_state_info_dispatch),
                        resources.getString(R.string.compoent_is_disable));
                break;

            case 3:
                buttonText = resources.getString(R.string.upgrade_state_installed);
                infoText = resources.getString(R.string.finished_state_text_layout);
                actionButton.setContentDescription(buttonText);
                // Only the completed state removes the click accessibility description. Every
                // other branch sets it.
                TalkBackManager.clearDelegate(actionButton);
                // A non-silent completion advances the queue. The result is spoken only when this
                // row's button has focus, so other rows finishing stay quiet.
                if (!silent) {
                    downloadCountMap.remove(mPackageName);
                    LauncherWidgetUpgradeManager.getInstance().pollNext();
                    if (actionButton.isFocused()) {
                        TalkBackManager.getInstance().sendAnnouncement(buttonText);
                    }
                }
                break;

            // 失败
            case 4:
                buttonText = resources.getString(R.string.upgrade_state_failed);
                infoText = resources.getString(R.string.upgrade_state_failed_info);
                textTransColor = resources.getColor(R.color.more_info_color);
                actionButton.setContentDescription(buttonText);
                TalkBackManager.setClickDescription(actionButton,
                        resources.getString(R.string.line_state_info_dispatch),
                        resources.getString(R.string.compoent_is_disable));
                // A failed callback shows the toast and advances the queue. It then ends the batch
                // if this row last started one, reports the failure and clears all stored download
                // counts.
                if (!silent) {
                    showToast();
                    // 继续处理队列
                    LauncherWidgetUpgradeManager.getInstance().pollNext();
                    if (pendingUpdateCode == 0) {
                        LauncherWidgetUpgradeManager.getInstance().notifyFinished();
                    }
                    LauncherWidgetUpgradeManager.getInstance().reportUpdateResult(upgradeInfo, false);
                    SpProxy.clearWidgetDownloadCount();
                }
                break;

            case 5:
                buttonText = resources.getString(R.string.upgrade_state_installing);
                infoText = resources.getString(R.string.upgrade_state_installing_info);
                // Installing advances the queue and adds one to this package's stored download
                // count, so a stored 2 becomes 3. mPackageName here is the package from showCode,
                // because bindData's null reaches the switch only with silent=true.
                if (!silent) {
                    LauncherWidgetUpgradeManager.getInstance().pollNext();
                    LauncherWidgetUpgradeManager.getInstance().notifyProgress(false, 1);
                    // 累加该卡片的下载次数
                    downloadCountMap.put(mPackageName, SpProxy.getWidgetDownloadCount(mPackageName) + 1);
                    SpProxy.putWidgetDownloadCount(downloadCountMap);
                }
                actionButton.setContentDescription(buttonText);
                TalkBackManager.setClickDescription(actionButton,
                        resources.getString(R.string.line_state_info_dispatch),
                        resources.getString(R.string.compoent_is_disable));
                break;

            // 等待下载
            case 7:
                buttonText = resources.getString(R.string.upgrade_state_downloading);
                infoText = resources.getString(R.string.upgrade_state_waiting_info);
                actionButton.setContentDescription(buttonText);
                TalkBackManager.setClickDescription(actionButton,
                        resources.getString(R.string.line_state_info_dispatch),
                        resources.getString(R.string.compoent_is_disable));
                break;

            // Any unlisted state, including 0, shows the upgrade action. It also puts the label in
            // front of the button text in the content description.
            default:
                buttonText = resources.getString(R.string.upgrade_state);
                actionButton.setContentDescription(LauncherUtilities.concatToString(upgradeInfo.getLabel(), buttonText));
                TalkBackManager.setClickDescription(actionButton,
                        resources.getString(R.string.line_state_info_dispatch),
                        resources.getString(R.string.compoent_is_disable));
                break;
        }
        // 更新界面
        actionButton.setText(buttonText);
        statusText.setText(infoText);
        statusText.setTextColor(textTransColor);

        // The failed state uses its own progress drawable. Every other state restores the normal
        // one, so a later retry clears the failed look.
        if (downloadType == 4) {
            progressBar.setProgressDrawable(resources.getDrawable(R.drawable.download_progress_loading_bg_failed));
        } else {
            progressBar.setProgressDrawable(resources.getDrawable(R.drawable.download_progress_loading_bg));
        }
        // Only state 0 shows the normal info layout. The container description reads texts set
        // above, so it must follow the statusText update. In the progress case it uses whatever
        // percent showCode or bindData last wrote.
        if (downloadType == 0) {
            progressInfoLayout.setVisibility(GONE);
            normalInfoLayout.setVisibility(VISIBLE);
            container.setContentDescription(LauncherUtilities.concatToString(upgradeInfo.getLabel(), ",", versionText.getText().toString(), "，", sizeText.getText().toString()));
        } else {
            progressInfoLayout.setVisibility(VISIBLE);
            normalInfoLayout.setVisibility(GONE);
            container.setContentDescription(LauncherUtilities.concatToString(upgradeInfo.getLabel(), ",", statusText.getText().toString(), "，", percentText.getText().toString()));
        }
    }

}
