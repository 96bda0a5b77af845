package com.vivo.vipc.databus.interfaces;

/** Told when the data bus fails, with an error code and message. */
public interface IOnError {
    void onError(int code, String msg);
}
