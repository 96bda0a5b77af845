/*
 * A mutable holder for one icon's position and label, which are given at construction. It also
 * holds an icon drawable and an animation item that start out null and are filled in later through
 * their setters.
 */
package app.icon;

import android.graphics.drawable.Drawable;

import com.evmerel.launcher2.settings.animation.AnimItem;

/**
 * 图标对象的信息，包括：位置，名称，图标以及图标的动画项。
 */
public class IconItem {
    public int position;
    public String label;
    /**
     * This stays null until setIcon is called, so readers of getIcon must handle null.
     */
    public Drawable icon;
    public AnimItem animItem;

    public IconItem(int position, String label) {
        this.position = position;
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public AnimItem getAnimItem() {
        return animItem;
    }

    public String getLabel() {
        return label;
    }

    public int getPosition() {
        return position;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setAnimItem(AnimItem animItem) {
        this.animItem = animItem;
    }
}
