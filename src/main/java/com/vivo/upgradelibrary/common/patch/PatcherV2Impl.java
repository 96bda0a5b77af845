/*
 * Applies a patch through PatcherV2, passing channel data read from the old file when that data is
 * present and marked right.
 */
package com.vivo.upgradelibrary.common.patch;

import com.vivo.ic.channelreader.ChannelReaderUtil;
import com.vivo.ic.channelunit.item.ChannalInfo;
import com.vivo.patcher.v2.PatcherV2;
import com.vivo.patcher.v2.UnsupportedChannelException;
import com.vivo.upgradelibrary.common.bean.PatchInfo;

import java.io.File;

/**
 * 补丁合成V2实现类，基于 PatcherV2
 */
public final class PatcherV2Impl extends BasePatcher {

  @Override
  public final String getVersion() {
    return "2";
  }

  @Override
  public final int applyPatch(PatchInfo patchInfo) {
    int result = -99;
    // The second argument is empty. A null result leaves isRightChannel false, so the plain
    // three-path patch is used.
    ChannalInfo channalInfo = ChannelReaderUtil
        .readChannel(new File(patchInfo.getOldPath()), "");
    boolean isRightChannel = false;
    if (null != channalInfo) {
      isRightChannel = channalInfo.isRight();
    }

    if (isRightChannel) {
      try {
        result = PatcherV2
            .patch(patchInfo.getOldPath(), patchInfo.getPatchPath(), patchInfo.getNewPath(),
                channalInfo);
      } catch (UnsupportedChannelException exception) {
        // On this exception the stack trace is printed and -99 is returned instead of a patch
        // result.
        exception.printStackTrace();
      }
    } else {
      result = PatcherV2
          .patch(patchInfo.getOldPath(), patchInfo.getPatchPath(), patchInfo.getNewPath());
    }
    return result;
  }
}
