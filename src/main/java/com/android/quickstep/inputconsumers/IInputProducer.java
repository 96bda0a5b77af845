/*
 * Callback a consumer calls once it decides to claim the touch gesture in progress.
 */
package com.android.quickstep.inputconsumers;

public interface IInputProducer {
    void onInterceptTouch();
}
