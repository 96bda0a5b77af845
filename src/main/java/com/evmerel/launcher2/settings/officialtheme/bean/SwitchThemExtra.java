/*
 * Mutable holder of three public boolean flags and one int, with no behavior.
 */
package com.evmerel.launcher2.settings.officialtheme.bean;

public class SwitchThemExtra {
    public boolean mSetLockScreen;
    public boolean mSetHomeScreen;
    public int mFrom;
    public boolean mIsSelectAndroidView;//是否选择android view
}
