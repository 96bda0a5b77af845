/*
 * Mutable holder of a component, its title and a position; position stays -1 until setPosition is
 * called, and the public fields can also be set directly.
 */
package com.evmerel.launcher2.data.info;

import android.content.ComponentName;

public class PendingComponentInfo {
    public ComponentName component;
    public String title;
    public int position = -1;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setComponent(ComponentName componentName) {
        this.component = componentName;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
