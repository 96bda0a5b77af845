/*
 * Fallback patcher that never patches: applyPatch returns -99 and getVersion reports "0".
 */
package com.vivo.upgradelibrary.common.patch;

import com.vivo.upgradelibrary.common.bean.PatchInfo;

public final class NullPatcher extends BasePatcher {
  @Override
  public final int applyPatch(PatchInfo patchInfo) {
    return -99;
  }

  @Override
  public final String getVersion() {
    return "0";
  }
}
