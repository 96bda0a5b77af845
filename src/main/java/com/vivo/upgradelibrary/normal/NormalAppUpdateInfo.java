/*
 * Update-info variant whose update level is never lowered and whose newInstance yields the same
 * variant, so copies keep that behavior.
 */
package com.vivo.upgradelibrary.normal;

import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

public class NormalAppUpdateInfo extends AppUpdateInfo {

    /**
     * 更新级别不做降级处理
     */
    @Override
    public void downGradeLevel(int downAlertUpgrade) {
    }

    @Override
    public AppUpdateInfo newInstance() {
        return new NormalAppUpdateInfo();
    }

}
