/*
 * Holds process-wide settings and lists for the desktop bubble feature, reached through
 * getInstance(). In the shown code the feature reports itself as unsupported, and the add, remove
 * and state hooks have empty bodies.
 */
package com.evmerel.launcher2.bubblet;

import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;

import java.util.ArrayList;
import java.util.List;

public final class BubbleConfig {

    public static volatile BubbleConfig instance;

    public final boolean supported; // 是否支持桌面气泡功能
    public int maxBubbles = 10;     // 最大气泡数量
    public int maxVisibleBubbles = 3;  // 最大可见气泡数量

    public final List<Object> bubbles = new ArrayList<>();    // 气泡列表
    /**
     * Integer codes 1 to 4 for bubble states. onStateChanged takes a plain int and does not check
     * it against these.
     */
    public final int stateIdle = 1;
    public final int stateShown = 2;
    public final int stateHidden = 3;
    public final int stateMoving = 4;
    public int minBubbles = 2; // 消失气泡数量
    public long dismissDelayMs = 5000;  // 气泡自动消失时间

    // 待处理Pending item
    public final List<Object> pendingItems = new ArrayList<>();

    public boolean expanded = false; // 是否展开气泡

    public BubbleConfig() {
        supported = false;
    }

    public static BubbleConfig getInstance() {
        if (instance == null) {
            synchronized (BubbleConfig.class) {
                instance = new BubbleConfig();
            }
        }
        return instance;
    }

    /**
     * Returns false directly without reading the supported field, which the constructor also sets
     * to false.
     */
    public boolean isSupported() {
        return false;
    }

    public void onStateChanged(int state) {

    }

    public void onItemRemoved(LauncherActivityViewInfo appItem) {

    }

    public void onItemAdded(LauncherActivityViewInfo appItem) {

    }
}
