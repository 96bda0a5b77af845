/*
 * Provides a prepare hook for a launcher state; its body is empty.
 */
package com.android.quickstep.recents.views;

public class TaskStackOverviewInterfaceHelper {

    public void prepare(int launcherState) {

    }
}
