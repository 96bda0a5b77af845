package com.vivo.aisdk.awareness.ipc;

/** Told when the awareness service of a package connects or disconnects. */
public interface IPCConnListener {
    /**
     * pkg is the package whose service connection changed.
     */
    void onServiceConnected(String pkg);

    void onServiceDisconnected(String pkg);
}
