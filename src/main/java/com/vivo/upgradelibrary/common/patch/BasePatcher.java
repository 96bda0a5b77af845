/*
 * Default Patcher base whose applyPatch reports -99 without patching anything.
 */
package com.vivo.upgradelibrary.common.patch;

import com.vivo.upgradelibrary.common.bean.PatchInfo;

public abstract class BasePatcher implements Patcher {
  @Override
  public int applyPatch(PatchInfo patchInfo) {
    return -99;
  }
}
