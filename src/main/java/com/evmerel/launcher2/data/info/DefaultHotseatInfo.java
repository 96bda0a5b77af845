/*
 * Dock item whose constructor presets its cell, item type 40 and container -101 through inherited
 * setters.
 */
package com.evmerel.launcher2.data.info;

/**
 * 默认的dock项
 */
public class DefaultHotseatInfo extends ShortcutItemInfo {
    public DefaultHotseatInfo() {
        setCellX(0);
        setCellY(0);
        setCellPosition(1, 1);
        setItemType(40);
        setContainer(-101L);
    }
}
