/*
 * Fallback provider that ModuleBridge.createReporter returns when building the reporter class by
 * reflection throws. fill leaves the map unchanged.
 */
package com.vivo.upgradelibrary.common.manager;

import com.vivo.upgradelibrary.common.manager.api.DeviceInfoProvider;

import java.util.Map;

final class NoopReporter implements DeviceInfoProvider {
  final ModuleBridge owner;

  public NoopReporter(ModuleBridge owner) {
    this.owner = owner;
  }

  @Override
  public final void fill(Map<String, String> map) {
  }
}
