package com.vivo.upgradelibrary.common.patch;

import com.vivo.upgradelibrary.common.bean.PatchInfo;

/**
 * Implementations are selected per device by PatchManager.
 */
public interface Patcher {
  /**
   * 补丁合成接口
   *
   * @param patchInfo 补丁信息
   * @return 返回码
   */
  int applyPatch(PatchInfo patchInfo);

  /**
   * 返回该补丁合成类的版本，版本为下载的服务端指定类型
   *
   * @return 补丁版本类型，0-空类型，2-2.0合成类型，3-sf v3合成类型
   */
  String getVersion();
}
