package com.vivo.vipc.databus.interfaces;

import androidx.annotation.Nullable;

/** A request sent without waiting: the subscriber gets the response when it arrives. */
public interface AsyncCall {
    /**
     * The subscriber may be null.
     */
    void onSubscribe(@Nullable Subscriber subscriber);

    void unSubscribe();
}
