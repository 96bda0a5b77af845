package app.launcher.bind;

import android.content.ComponentName;
import android.os.Bundle;

import java.util.List;

/**
 * 从launcher回调客户端的接口.
 */
public interface LauncherClientCallbacks {

    /**
     * The adapter builds a new list on every call.
     */
    List<String> getCustomViewWidgetPkgList();
    List<ComponentName> getCustomViewComponents();
    List<ComponentName> getDefaultWidgetComponents();
    void changeStatusBarColor(int color);
    void changeNavigationBarColor(int color);

    /**
     * @param progress 滚动进度
     */
    void onOverlayScrolled(float progress);

    /**
     * 大桌面状态发生变动时回调
     *
     * @param connected 大桌面service是否连接。
     * @param suspended 大桌面service是被暂停。
     */
    void onServiceStateChanged(boolean connected, boolean suspended);

    void onSnapToMirafen(int screenId);

    /**
     * The adapter pauses suggestion content updates on start and restarts them only on the end
     * call, so the two are expected in pairs.
     */
    void onStartScrollFromMirafen();
    void onEndScrollFromMirafen();

    void onEndScrollFromLauncher(int param);

    /**
     * 下载全部插件
     */
    void downloadAllWidgets();

    /**
     * 大桌面内容区域宽度变化
     */
    void onMirafenContentWidthChanged(int left, int right);
    
    /**
     * 大桌面开始注册转场动画
     */
    void registerRemoteAnimations();

    /**
     * 大桌面开始注销转场动画
     */
    void unregisterRemoteAnimations();

    /**
     * 接收到hiboard的bundle对象的数据处理
     */
    void onBundleReceived(Bundle extras);

    /**
     * hiboard服务异步加载完毕
     */
    void onMirafenDataPrepared();

    void onSwitchOverlay();

    /**
     * 大桌面界面是否展示
     */
    boolean isOverlayVisible();

    /**
     * Whether the overlay's scroll callbacks are left out of the system trace.
     */
    boolean isScrollTraceDisabled();

    /**
     * The overlay's page state changed.
     */
    void onPageStateChanged(int state);

    /**
     * The overlay asks the launcher to refresh the widgets it shares with it.
     */
    void refreshWidgets();

    /**
     * The overlay was dismissed.
     */
    void onDismiss();
}
