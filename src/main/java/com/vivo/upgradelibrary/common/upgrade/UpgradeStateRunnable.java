/*
 * Delivers one upgrade state to the owner's state callback after logging it; callBackUpgradeState
 * posts it only when that callback is non-null.
 */
package com.vivo.upgradelibrary.common.upgrade;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.upmode.UpGradeState;

final class UpgradeStateRunnable implements Runnable {

  final UpGradeState state;
  final BaseUpgrade owner;

  public UpgradeStateRunnable(BaseUpgrade owner, UpGradeState state) {
    this.owner = owner;
    this.state = state;
  }


  @Override
  public final void run() {
    LogUtils.info("BaseUpgrade", "callback upgrade state " + state);
    BaseUpgrade.getStateCallback(owner).onUpgradeCallBack(state);
  }
}
