/*
 * Computes the part of a widget bitmap that stays visible, trimming edges for a hidden or locked
 * marker; AppWidgetBitmapUtil.createBitmapForInfo clips to it. computeContentRect picks an inset
 * table from the pinned flag, the current layout type and the deform icon style, then picks the
 * row from the hidden and lock flags. The type value sets how far the edges move in.
 */
package app.widget;

import android.graphics.Rect;

import app.deform.DeformIconStyleManager;
import app.launcher.layout.LayoutMetrics;

public class WidgetRectHelper {
    /**
     * Same as computeContentRect with isSelect false, so the inset tables always apply.
     */
    public static Rect getContentRect(boolean isHiddenIcon, boolean isLockIcon, int type, int w, int h, boolean isPinedMode) {
        return computeContentRect(isHiddenIcon, isLockIcon, type, w, h, isPinedMode, false);
    }

    /**
     * 获取主体区域
     *
     * @param isHiddenIcon 是否显示隐藏icon
     * @param isLockIcon   是否显示加锁icon
     * @param type         宽度值
     * @param w            期望的宽度
     * @param h            期望的高度
     * @param isPinedMode  是否为钉住状态
     * @param isSelect     为true时直接返回整个区域
     * @return 主体区域
     */
    public static Rect computeContentRect(boolean isHiddenIcon, boolean isLockIcon, int type, int w, int h, boolean isPinedMode, boolean isSelect) {
        Rect contentRect = new Rect();
        // Selection overrides every other flag and gives the whole w by h area.
        if (isSelect) {
            return new Rect(0, 0, w, h);
        }
        if (isPinedMode) { //当前是钉住状态
            if (DeformIconStyleManager.getInstance().isDeformStyleZero()) {
                // Hidden is checked before lock, so with both set only the side insets apply. With
                // w 100, h 80 and type 4: hidden gives (6, 0, 94, 80), lock gives (0, 6, 100, 73),
                // and neither gives (0, 0, 100, 75).
                if (isHiddenIcon) {
                    contentRect = new Rect(type + 2, 0, w - type - 2, h);
                } else if (isLockIcon) {
                    contentRect = new Rect(0, type + 2, w, h - type - 3);
                } else {
                    contentRect = new Rect(0, 0, w, h - type - 1);
                }
            } else if (DeformIconStyleManager.getInstance().isDeformStyleOne()) {
                if (isHiddenIcon) {
                    contentRect = new Rect(type + 2, 0, w - type - 2, h);
                } else if (isLockIcon) {
                    contentRect = new Rect(0, type + 2, w, h - type - 3);
                } else {
                    // Style one with no marker also moves the top down by type: with type 4 and h
                    // 80 the rect is (0, 4, w, 75).
                    contentRect = new Rect(0, type, w, h - type - 1);
                }
            } else {
                // Any other style uses insets of type + 1 and keeps the full area when neither
                // marker is shown.
                if (isHiddenIcon) {
                    contentRect = new Rect(type + 1, 0, w - type - 1, h);
                } else if (isLockIcon) {
                    contentRect = new Rect(0, type + 1, w, h - type - 1);
                } else {
                    contentRect = new Rect(0, 0, w, h);
                }
            }
        } else {
            // Unpinned widgets go by layout type: type 4 has its own table, type 1 always uses the
            // full area, and any other type uses the same table as the pinned case.
            int curLayoutType = LayoutMetrics.currentLayoutType();
            if (curLayoutType == 4) {
                if (DeformIconStyleManager.getInstance().isDeformStyleZero()) {
                    if (isHiddenIcon) {
                        contentRect = new Rect(type + 2, 0, w - type - 2, h);
                    } else if (isLockIcon) {
                        contentRect = new Rect(0, type + 2, w, h - type - 3);
                    } else {
                        contentRect = new Rect(0, 0, w, h - type - 1);
                    }
                } else if (DeformIconStyleManager.getInstance().isDeformStyleOne()) {
                    if (isHiddenIcon) {
                        // In layout 4, style one moves the sides of a hidden widget in by type +
                        // 3, one more than style zero, and with no marker trims only the bottom.
                        contentRect = new Rect(type + 3, 0, w - type - 3, h);
                    } else if (isLockIcon) {
                        contentRect = new Rect(0, type + 2, w, h - type - 3);
                    } else {
                        contentRect = new Rect(0, 0, w, h - type - 1);
                    }
                } else {
                    if (isHiddenIcon) {
                        contentRect = new Rect(type + 2, 0, w - type - 2, h);
                    } else if (isLockIcon) {
                        // Other styles in layout 4 use type + 2 side insets for hidden and type +
                        // 1 for lock, yet still trim type + 1 off the bottom with no marker,
                        // unlike the pinned table.
                        contentRect = new Rect(0, type + 1, w, h - type - 1);
                    } else {
                        contentRect = new Rect(0, 0, w, h - type - 1);
                    }
                }


            } else if (curLayoutType == 1) {
                contentRect = new Rect(0, 0, w, h);
            } else {
                if (DeformIconStyleManager.getInstance().isDeformStyleZero()) {
                    if (isHiddenIcon) {
                        contentRect = new Rect(type + 2, 0, w - type - 2, h);
                    } else if (isLockIcon) {
                        contentRect = new Rect(0, type + 2, w, h - type - 3);
                    } else {
                        contentRect = new Rect(0, 0, w, h - type - 1);
                    }
                } else if (DeformIconStyleManager.getInstance().isDeformStyleOne()) {
                    if (isHiddenIcon) {
                        contentRect = new Rect(type + 2, 0, w - type - 2, h);
                    } else if (isLockIcon) {
                        contentRect = new Rect(0, type + 2, w, h - type - 3);
                    } else {
                        contentRect = new Rect(0, type, w, h - type - 1);
                    }
                } else {
                    if (isHiddenIcon) {
                        contentRect = new Rect(type + 1, 0, w - type - 1, h);
                    } else if (isLockIcon) {
                        contentRect = new Rect(0, type + 1, w, h - type - 1);
                    } else {
                        contentRect = new Rect(0, 0, w, h);
                    }
                }
            }
        }
        return contentRect;
    }
}
