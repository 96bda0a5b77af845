/*
 * Callback type that receives a new integer position through its one method.
 */
package com.evmerel.launcher2.bubblet;

public interface PositionListener {
    void onPositionChanged(int position);
}
