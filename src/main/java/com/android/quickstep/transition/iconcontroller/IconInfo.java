/*
 * Plain data holder for one icon in a transition: its bitmap, optional bounds, corner radius,
 * drawable scale, dynamic-clock flag and an optional badge description. Apart from the two
 * toString methods the class has no logic.
 */
package com.android.quickstep.transition.iconcontroller;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.Nullable;

/**
 * 图标相关参数.
 */
public class IconInfo {
    public Bitmap content;
    /**
     * May be null, so readers must check it before use.
     */
    @Nullable
    public RectF bounds;
    public float radius;
    public float originIconDrawableScale;
    public boolean isDynamicClockIcon;
    public NotificationBadgeInfo notificationBadgeInfo;

    /**
     * Badge placement is measured from the item icon's right and top edges, not given as absolute
     * coordinates.
     */
    public static class NotificationBadgeInfo {
        // 消息卡点数量bg
        public Bitmap notificationBadge;
        // 消息卡bg角标, bounds值
        public float badgeRightMarginItemIconRight;
        public float badgeTopMarginItemIconTop;
        public float badgeWidth;
        public float badgeHeight;

        @Override
        public String toString() {
            return "NotificationBadgeInfo{" +
                    "notificationBadge=" + notificationBadge +
                    ", badgeRightMarginItemIconRight=" + badgeRightMarginItemIconRight +
                    ", badgeTopMarginItemIconTop=" + badgeTopMarginItemIconTop +
                    ", badgeWidth=" + badgeWidth +
                    ", badgeHeight=" + badgeHeight +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "IconInfo{" +
                "bounds=" + bounds +
                ", content=" + content +
                ", radius=" + radius +
                ", originIconDrawableScale=" + originIconDrawableScale +
                ", isDynamicClockIcon=" + isDynamicClockIcon +
                ", notificationBadgeInfo=" + notificationBadgeInfo +
                '}';
    }
}
