/*
 * Builds a menu component by reflection through its no-argument constructor; any failure is logged
 * and the caller gets null.
 */
package com.evmerel.launcher2.ui.menu;

import log2.Logger;

public class MenuFactory {
    public static <T extends MenuComponent> T createInstance(Class<T> cls) {
        T t = null;
        try {
            t = (T) Class.forName(cls.getName()).newInstance();
        } catch (Exception e) {
            Logger.e("MenuFactory", "", e);
        }
        return t;
    }
}
