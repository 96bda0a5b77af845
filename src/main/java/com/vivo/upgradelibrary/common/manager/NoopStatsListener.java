/*
 * Do-nothing stats listener that ModuleBridge.getStatsProvider creates and caches when none was
 * set.
 */
package com.vivo.upgradelibrary.common.manager;

import com.vivo.upgradelibrary.common.manager.api.StatsListener;

final class NoopStatsListener implements StatsListener {
  final ModuleBridge owner;

  public NoopStatsListener(ModuleBridge owner) {
    this.owner = owner;
  }
}
