package com.vivo.upgradelibrary.common.interfaces;

import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * Receives the raw result of an upgrade query (results dispatched with flag 2).
 */
public interface OnUpgradeQueryListener {

    /**
     * @param info the server's answer, or null when the query failed
     */
    void onUpgradeQueryResult(AppUpdateInfo info);
}
