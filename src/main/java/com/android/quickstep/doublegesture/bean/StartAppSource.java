/*
 * Where an app start came from, with NONE for no known source.
 */
package com.android.quickstep.doublegesture.bean;

public enum StartAppSource {
    NONE, LAUNCHER_SHORTCUT_CLICK, SWITCH_APP, TASK_VIEW_CLICK
}
