/*
 * Gives each thread its own value, starting from the current UpgradeFlags.getFlags() result.
 */
package com.vivo.upgradelibrary.common.net;

import com.vivo.upgradelibrary.common.manager.UpgradeFlags;

final class ParamsThreadLocal extends ThreadLocal
{
  public ParamsThreadLocal()
  {
  }

  @Override
  public final Object initialValue()
  {
    return UpgradeFlags.getFlags();
  }
}
