/*
 * Supplies icon size, horizontal gap, content size and content corner radius for icon layout.
 */
package app.oblalin;

public interface IconLayoutMetrics {
    int getIconSize();              // 获取图标尺寸
    int getGapX();                  // 获取水平间距
    int getIconContentSize();       // 获取图标内容区域尺寸
    float getIconContentRadius();   // 获取图标内容区域圆角半径
}
