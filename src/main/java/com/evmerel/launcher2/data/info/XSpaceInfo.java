/*
 * Shortcut preset to cell (0,0), span 1x1, item type 40, container -101.
 */
package com.evmerel.launcher2.data.info;

public class XSpaceInfo extends ShortcutInfo {

    public XSpaceInfo() {
        setCellX(0);
        setCellY(0);
        setSpan(1, 1);
        setItemType(40);
        setContainer(-101L);
    }
}
