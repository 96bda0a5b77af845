package com.vivo.upgradelibrary.common.interfaces;

/**
 * Told when the user presses a button of an upgrade dialog; kept by BaseUpgrade for the dialog
 * modes.
 */
public interface OnUpgradeButtonOnClickListener {
}
