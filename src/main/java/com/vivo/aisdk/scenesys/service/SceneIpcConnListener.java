/*
 * Listener told when the connection to a named server is established or lost.
 */
package com.vivo.aisdk.scenesys.service;

public interface SceneIpcConnListener {
    void onServiceConnected(String server);

    void onServiceDisconnected(String server);
}
