/*
 * Two no-argument callbacks, one for ending with animation and one for ending without it.
 */
package com.android.quickstep.vivo;

public interface IMultiWindowBtnAnimStatusCallBack {
    void endWithAnimation();
    void endWithoutAnimation();
}
