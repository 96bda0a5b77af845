package com.vivo.vipc.databus.interfaces;

/** Told how a request is going: 1 it could not be sent, 2 it was sent or is listening. */
public interface CallListener {
    void onCallStatus(int status);
}
