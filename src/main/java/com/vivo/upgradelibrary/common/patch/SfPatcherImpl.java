/*
 * Applies a patch with the sfpatcher library, initialising the library from the module context
 * when it does not yet report support.
 */
package com.vivo.upgradelibrary.common.patch;

import com.github.sisong.sfpatcher;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.bean.PatchInfo;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;

/**
 * sf v3 补丁合成实现
 */
public final class SfPatcherImpl extends BasePatcher {

  @Override
  public final String getVersion() {
    return "3";
  }

  @Override
  public final int applyPatch(PatchInfo patchInfo) {
    if (!sfpatcher.isSupportPatch()) {
      sfpatcher.initLib(ModuleBridge.getInstance().getContext());
    }
    LogUtils.info("SFPatchImpl", "sf patch is support:" + sfpatcher.isSupportPatch());

    // -99 is returned if support is still missing after the init attempt; otherwise the library's
    // own return code is passed through.
    int result = -99;
    if (sfpatcher.isSupportPatch()) {
      result = sfpatcher
          .patch(patchInfo.getOldPath(), patchInfo.getPatchPath(), patchInfo.getNewPath(),
              patchInfo.getTempDir(), patchInfo.getOutputDir(), null);
    }
    return result;
  }
}
