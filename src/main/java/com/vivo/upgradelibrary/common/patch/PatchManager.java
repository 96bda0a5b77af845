/*
 * Holds one lazily created process-wide PatchManager whose getPatcher picks a patch engine on the
 * first call and caches it. Later calls return the cached patcher without checking device support
 * again.
 */
package com.vivo.upgradelibrary.common.patch;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;

public final class PatchManager {

  public Patcher patcher;

  public static final class PatchManagerHolder {
    private static PatchManager instance = new PatchManager();

    public static PatchManager getInstance() {
      return instance;
    }
  }

  public static PatchManager getInstance() {
    return PatchManagerHolder.getInstance();
  }

  private PatchManager() {
  }

  public final Patcher getPatcher() {
    if (null != patcher) {
      return patcher;
    }
    // NullPatcher stays as the result when neither device check passes; the sf check wins when
    // both pass.
    patcher = new NullPatcher();
    if (DeviceRegionUtils.isSfPatcherAvailable()) {
      LogUtils.info("PatchManager", "patcher is v3");
      patcher = new SfPatcherImpl();
    } else if (DeviceRegionUtils.isPatchSdkAvailable()) {
      LogUtils.info("PatchManager", "patcher is v2");
      patcher = new PatcherV2Impl();
    }
    return patcher;
  }
}
