/*
 * Builds and drives the update prompt. The constructor inflates one layout. Text setters fill in
 * the version, size and description, and setState switches which sections and button labels appear
 * for each of five download states. createDialog wraps the inflated view in a non-cancelable
 * VDialog whose buttons are only fetched when it is shown. Button labels are therefore applied in
 * two places: in setState once the buttons exist, and in the show listener from the current state.
 * The click listeners given to createDialog are attached on every show.
 */
package launcher.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviria.widget.button.VButton;
import com.torviria.widget.components.progress.VProgressBar;

import java.util.Locale;

import app.launcher.accessibility.TalkBackManager;
import dialog.VDialog;
import dialog.DialogBuilder;
import log2.Logger;
import sysutil.SystemServices;
import app.util3.LauncherUtilities;
import com.evmerel.launcher2.R;

/**
 * 升级提示弹窗
 */
public class UpgradeDialog {
    private static final String TAG = "Launcher.VivoUpgradeDialog";

    public RelativeLayout rootView;
    /**
     * The two buttons belong to the dialog, not the inflated layout. They stay null until the show
     * listener first runs, which is why setState checks them before use.
     */
    public VButton secondaryBtn;
    public VButton primaryBtn;
    public TextView titleView;
    public View divider;
    public TextView tipText;
    public VProgressBar progressBar;
    public TextView percentText;

    public TextView versionText;
    public TextView sizeText;
    public TextView descriptionText;
    public TextView hintText;

    public LinearLayout downloadingLayout;
    public LinearLayout downloadedLayout;
    public LinearLayout contentLayout;
    public TextView failedText;

    /**
     * Must be non-null before initViews runs, since strings and dimensions are resolved through
     * it. setContext replaces it without re-inflating or refreshing the views.
     */
    public Context context;

    /**
     * Read by the show listener to choose button labels. Change it through setState so the views
     * and the labels stay in step.
     */
    public DownloadState state = DownloadState.NORMAL; // 当前下载状态

    /**
     * 弹窗的下载状态
     */
    public enum DownloadState {
        NORMAL, // 常规弹窗
        DOWNLOADING, // 下载中
        DOWNLOADED, // 下载成功后
        DOWNLOADING_FAILED, // 下载失败后
        CANNOT_DOWNLOAD_NO_STORAGE // 存储空间不足，无法下载
    }

    public DownloadState getState() {
        return state;
    }

    /**
     * 获取当前对象的VDialog对象
     * @return 返回VDialog对象
     */
    public VDialog getDialog() {
        return dialog;
    }

    public VDialog dialog;

    /**
     * 创建升级弹窗并注册确定/取消点击事件监听器
     * @param positiveListener 确定监听器
     * @param negativeListener 取消监听器
     */
    public void createDialog(View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        // 通过DialogBuilder构建VDialog对象
        dialog = new DialogBuilder(context, -2)
                .setView(rootView)
                .setNegativeButton(R.string.upgrade_cancel, null)
                .setPositiveButton(R.string.lp_settings_upgrade, null)
                .create();
        // With this line and the next, neither an outside tap nor the back key cancels the dialog,
        // which leaves the two buttons as the user's controls.
        dialog.setCanceledOnTouchOutside(false); // 点击外部不消失
        dialog.setCancelable(false); // 不可通过返回键取消弹窗
        // 注册监听器,弹窗不关闭的情况下设置点击事件
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // 弹窗通知读屏
                TalkBackManager.getInstance().sendAnnouncement(context.getString(R.string.launcher_update_dialog));
                // 获取当前弹窗的正负按钮
                primaryBtn = getDialog().getButton(DialogInterface.BUTTON_POSITIVE);
                // The builder registered both buttons with null listeners. The real listeners are
                // set directly on these button views further down, replacing any click handling
                // the dialog attached to them.
                secondaryBtn = getDialog().getButton(DialogInterface.BUTTON_NEGATIVE);

                // 根据当前弹窗状态设置正负按钮文字，以防再次弹出状态错误
                switch (getState()) {
                    // Labels here mirror the ones setState applies. NORMAL falls through to
                    // default and leaves the labels as they are, which on first show are the ones
                    // given to the builder.
                    case DOWNLOADING:
                        // 主按钮改为"等待下载完成"
                        primaryBtn.setText(context.getString(R.string.wait_for_downloading));
                        // 副按钮改为"取消下载"
                        secondaryBtn.setText(context.getString(R.string.cancel_downloading));
                        break;
                    case DOWNLOADED:
                        // 主按钮改为"立即升级"
                        primaryBtn.setText(context.getString(R.string.lp_settings_upgrade_now));
                        // 副按钮改为"下次再说"
                        secondaryBtn.setText(context.getString(R.string.later));
                        break;
                    case DOWNLOADING_FAILED:
                        // 主按钮改为"重新下载"
                        primaryBtn.setText(context.getString(R.string.restart_download));
                        // 副按钮改为"取消下载"
                        secondaryBtn.setText(context.getString(R.string.cancel_downloading));
                        break;
                    case CANNOT_DOWNLOAD_NO_STORAGE:
                        // 主按钮改为"管理空间"
                        primaryBtn.setText(context.getString(R.string.manage_space));
                        // 副按钮改为"取消下载"
                        secondaryBtn.setText(context.getString(R.string.cancel_downloading));
                        break;
                    default:
                }

                // 设置弹窗点击事件
                primaryBtn.setOnClickListener(positiveListener);
                secondaryBtn.setOnClickListener(negativeListener);
            }
        });
    }

    /**
     * 创建升级弹窗的布局
     * @param context 上下文
     */
    public UpgradeDialog(Context context) {
        // The context is stored before initViews because that setup reads strings and resources
        // through it.
        this.context = context;
        initViews();
    }

    /**
     * 设置上下文
     * @param context 需要设置的上下文对象
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 初始化布局中的控件
     */
    public final void initViews() {
        // 加载布局
        rootView = (RelativeLayout) SystemServices.getLayoutInflater().inflate(R.layout.alert_dialog_upgrade, null);

        // 获取各个控件
        contentLayout = rootView.findViewById(R.id.content_view);
        // rootView is inflated without a parent and only gets one when createDialog hands it to
        // the builder. Each lookup below expects its id to exist in that layout.
        titleView = rootView.findViewById(R.id.upgrade_title_text);
        divider = rootView.findViewById(R.id.divider);
        progressBar = rootView.findViewById(R.id.download_bar);
        percentText = rootView.findViewById(R.id.bar_percent);

        downloadedLayout = rootView.findViewById(R.id.downloaded_layout);
        downloadingLayout = rootView.findViewById(R.id.upgrade_info_layout);
        versionText = rootView.findViewById(R.id.local_version);
        sizeText = rootView.findViewById(R.id.local_size);
        descriptionText = rootView.findViewById(R.id.upgrade_describe);
        hintText = rootView.findViewById(R.id.upgrade_hint);
        tipText = rootView.findViewById(R.id.upgrade_tip);
        failedText = rootView.findViewById(R.id.upgrade_failed_tip);

        // 设置控件效果
        // 设置部分控件中加粗
        versionText.setTypeface(Typeface.DEFAULT_BOLD);
        sizeText.setTypeface(Typeface.DEFAULT_BOLD);

        // 设置默认文本
        // base字符串
        String base = context.getString(R.string.upgrade_tip);
        // base字符串中的"vivo"替换为"iQOO"
        String tmp = LauncherUtilities.replaceInString(base, "vivo", "iQOO");
        // 将tip变量赋值为替换后或者原始字符串
        String tip = tmp != null ? tmp : base;
        tipText.setText(context.getString(R.string.upgrade_small_font, tip));

        // setProgress(0f) shows 0% and also switches state to DOWNLOADING. As a result, the
        // setState call that follows applies the DOWNLOADING layout rather than NORMAL.
        setProgress(0f);
        setState(state);
    }

    /**
     * 字节长度格式化，当字节数大小较大时，转换为KB,MB,GB
     * @param size 字节大小
     * @return 返回格式化好的字符串
     */
    public final String formatSize(int size) {
        String formatSize;
        // Each band divides by 1024 per unit step and uses the default locale's decimal separator.
        // For example, 512 gives 512B, 1536 gives 1.5KB, and 5242880 gives 5.0MB. Zero and
        // negative sizes print as a bare 0 with no unit.
        if (size <= 0) {
            formatSize = String.valueOf(0);
        } else if (size < 1024) {
            // 直接返回xx B
            formatSize = String.format(Locale.getDefault(), "%dB", size);
        } else if (size < 1024 * 1024) {
            // 转换为浮点数并换算为KB
            float kbSize = size * 1.0f / 1024;
            // 拼接KB字符串，保留一位小数
            formatSize = String.format(Locale.getDefault(), "%.1fKB", kbSize);
        } else if (size < 1024 * 1024 * 1024) {
            // 转换为浮点数并换算为MB
            float mbSize = size * 1.0f / 1024 / 1024;
            // 拼接MB字符串，保留一位小数
            formatSize = String.format(Locale.getDefault(), "%.1fMB", mbSize);
        } else {
            // Sizes from 1073741824 up to the int maximum land here, so the output tops out near
            // 2.00GB. This band uses two decimals, for example 1610612736 gives 1.50GB.
            float gbSize = size * 1.0f / 1024 / 1024 / 1024;
            formatSize = String.format(Locale.getDefault(), "%.2fGB", gbSize);
        }
        return formatSize;
    }

    /**
     * 将HTML字符串转换为可显示的文本
     * @param sourceString 需要转换的字符串
     * @return 返回转换后的文本，转换异常时返回空字符串
     */
    public final CharSequence fromHtmlSafe(String sourceString) {
        try {
            // Any exception from parsing yields an empty string, so setDescription then shows only
            // its heading line.
            return Html.fromHtml(sourceString);
        } catch (Exception e) {
            // 发生异常时返回空字符串
            return "";
        }
    }

    /**
     * 设置弹窗中的版本号
     * @param version String类型的版本号
     */
    public void setVersion(String version) {
        // The version is inserted as a format argument into the upgrade_version resource rather
        // than shown on its own.
        versionText.setText(context.getString(R.string.upgrade_version, version));
    }

    /**
     * 设置弹窗中的升级包大小
     * @param size 升级包大小
     */
    public void setSize(int size) {
        // The byte count is formatted by formatSize first and then inserted into the upgrade_size
        // resource, so a size of 0 shows as 0 with no unit.
        sizeText.setText(context.getString(R.string.upgrade_size, formatSize(size)));
    }

    /**
     * 设置弹窗中的描述信息
     * @param description String类型的描述文案
     */
    public void setDescription(String description) {
        CharSequence descriptionString = fromHtmlSafe(description);
        // 在描述文案前加上"更新内容"标题
        if (context != null && context.getResources() != null) {
            // The heading is added only when resources are reachable; heading and body are joined
            // by a newline into a single String.
            descriptionString = context.getResources().getString(R.string.update_content) + "\n" + descriptionString;
        }
        descriptionText.setText(descriptionString);
    }

    /**
     * 设置弹窗中的标题，始终使用固定的版本标题文案
     * @param title 未使用
     */
    public void setTitle(String title) {
        // This is the same resource setState uses for every state except
        // CANNOT_DOWNLOAD_NO_STORAGE, so a later setState call rewrites the title anyway.
        titleView.setText(context.getString(R.string.lp_setting_version));
    }

    /**
     * 设置下载进度
     * @param progress 更新下载进度
     */
    public void setProgress(float progress) {
        // 有进度更新时切换到下载中状态
        if (state != DownloadState.DOWNLOADING) {
            // Any progress update, including 0, forces the DOWNLOADING layout. Calling this while
            // in another state therefore switches the dialog back to downloading.
            setState(DownloadState.DOWNLOADING);
        }
        // 更新进度条
        progressBar.setProgress((int) (progress * 100));
        // 更新文本
        percentText.setText(String.format(Locale.getDefault(), "%2d%%", (int) (progress * 100), (int) (progress * 10000) % 100));
    }

    /**
     * 设置弹窗的状态值
     * @param state 状态
     */
    public void setState(DownloadState state) {
        this.state = state;
        Logger.debug(TAG, "updateState...mState = " + this.state);
        // 获取请求布局的LayoutParams
        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();

        // rParams is contentLayout's own LayoutParams object. Each case edits its bottomMargin,
        // and the call at the end of the method reapplies it.
        switch (this.state) {
            case CANNOT_DOWNLOAD_NO_STORAGE:
                // 状态为存储空间不足,显示"空间不足"文案
                titleView.setText(R.string.cannot_update_storage_tip);
                // 隐藏下载相关的布局
                downloadingLayout.setVisibility(View.GONE);
                downloadedLayout.setVisibility(View.GONE);
                // Views a case does not touch keep whatever visibility an earlier state gave them.
                // For example, this case and NORMAL leave failedText and divider unchanged.
                rParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.upgrade_no_storage_dialog_content_margin_bottom);
                // The null check covers calls made before the first show. After a show, the show
                // listener applies these same labels again from the current state.
                if (null != primaryBtn && null != secondaryBtn) {
                    primaryBtn.setText(context.getString(R.string.manage_space));
                    secondaryBtn.setText(context.getString(R.string.cancel_downloading));
                }
                break;
            case DOWNLOADING:
                // 显示正常升级版的文字
                titleView.setText(R.string.lp_setting_version);
                // 显示下载信息,隐藏失败提示文字
                downloadingLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                failedText.setVisibility(View.GONE);
                rParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.upgrade_dialog_content_margin_bottom);

                if (null != primaryBtn && null != secondaryBtn) {
                    // 下载中将主按钮改为"等待下载完成"，副按钮改为"取消下载"
                    primaryBtn.setText(context.getString(R.string.wait_for_downloading));
                    secondaryBtn.setText(context.getString(R.string.cancel_downloading));
                }
                break;
            case DOWNLOADING_FAILED:
                // 显示正常升级版的文字
                titleView.setText(R.string.lp_setting_version);
                // 显示下载信息和失败提示,隐藏分割线
                downloadingLayout.setVisibility(View.VISIBLE);
                failedText.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                rParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.upgrade_dialog_content_margin_bottom);
                if (null != primaryBtn && null != secondaryBtn) {
                    primaryBtn.setText(context.getString(R.string.restart_download));
                    secondaryBtn.setText(context.getString(R.string.cancel_downloading));
                }
                break;
            case NORMAL:
                // 显示正常升级版的文字
                titleView.setText(R.string.lp_setting_version);
                // NORMAL uses the no-storage bottom margin, the same as
                // CANNOT_DOWNLOAD_NO_STORAGE, because both hide the downloading and downloaded
                // sections.
                downloadedLayout.setVisibility(View.GONE);
                downloadingLayout.setVisibility(View.GONE);
                rParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.upgrade_no_storage_dialog_content_margin_bottom);
                if (null != primaryBtn && null != secondaryBtn) {
                    primaryBtn.setText(context.getString(R.string.lp_settings_upgrade));
                    secondaryBtn.setText(context.getString(R.string.upgrade_cancel));
                }
                break;
            case DOWNLOADED:
                // 显示正常升级版的文字
                titleView.setText(R.string.lp_setting_version);
                downloadedLayout.setVisibility(View.VISIBLE);
                // tipText, filled in by initViews, is made visible only in this case, and no case
                // hides it again.
                tipText.setVisibility(View.VISIBLE);
                downloadingLayout.setVisibility(View.GONE);
                rParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.upgrade_dialog_content_margin_bottom);
                if (null != primaryBtn && null != secondaryBtn) {
                    // 下载结束且下载成功则将主按钮改为"立即升级"，副按钮改为"下次再说"
                    primaryBtn.setText(context.getString(R.string.lp_settings_upgrade_now));
                    secondaryBtn.setText(context.getString(R.string.later));
                }
                break;
            default:
        }
        // Reassigning the params is what makes the new margin take effect; editing the object
        // alone does not request a new layout.
        contentLayout.setLayoutParams(rParams);
    }
}
