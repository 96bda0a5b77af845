package com.vivo.upgradelibrary.common.interfaces;

/**
 * Lets the app leave before an upgrade mode that exits the app to install; kept by the upgrade
 * chain for the thread that runs it.
 */
public interface OnExitApplicationCallback {
}
