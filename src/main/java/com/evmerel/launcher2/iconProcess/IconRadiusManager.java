package com.evmerel.launcher2.iconProcess;

import com.evmerel.launcher2.settings.iconstyle.IconStyleSettings;

import app.iconmask.IconMaskManager;
import app.style.IconStyleImageUtil;

/**
 * Keeps the icon corner radius the icons are drawn with in step with the saved setting, after the
 * icon style or size changed.
 */
public final class IconRadiusManager {
    private static volatile IconRadiusManager instance;

    private IconRadiusManager() {
    }

    public static IconRadiusManager getInstance() {
        if (instance == null) {
            synchronized (IconRadiusManager.class) {
                if (instance == null) {
                    instance = new IconRadiusManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the saved radius again and drops the icon masks cut with the old one, so icons drawn
     * from now on use the saved radius.
     */
    public void refresh() {
        IconStyleImageUtil.getInstance().setVariableIconRadius(IconStyleSettings.getInstance().getSavedRadius());
        IconMaskManager.getInstance().clearCaches();
    }
}
