/*
 * Callback with two endings: one finishing with animation, one without.
 */
package com.android.quickstep.multiwindow;

public interface IMultiWindowBtnAnimStatusCallBack {
    void endWithAnimation();
    void endWithoutAnimation();
}
