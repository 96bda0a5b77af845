package com.evmerel.launcher2.serviceicon.entry;

/**
 * Plain holder for one icon type's count, priority and visibility.
 */
public class IconLayout {

    public int iconType;
    public int iconCount;
    public int priority;
    public boolean visible;


    public IconLayout(int iconType, int iconCount, int priority, boolean visible) {
        this.iconType = iconType;
        this.iconCount = iconCount;
        this.priority = priority;
        this.visible = visible;
    }


}
