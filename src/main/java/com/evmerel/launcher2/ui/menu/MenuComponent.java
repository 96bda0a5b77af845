/*
 * Marker type with no members; MenuFactory only builds classes that implement it.
 */
package com.evmerel.launcher2.ui.menu;

public abstract interface MenuComponent {}
