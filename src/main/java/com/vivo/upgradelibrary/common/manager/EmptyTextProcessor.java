/*
 * Fallback text processor that ModuleBridge.getTextProcessor creates and caches when none was set.
 * Every method returns an empty string, whatever its input.
 */
package com.vivo.upgradelibrary.common.manager;

import com.vivo.upgradelibrary.common.manager.api.TextProcessor;

final class EmptyTextProcessor implements TextProcessor {
  final ModuleBridge owner;

  public EmptyTextProcessor(ModuleBridge owner) {
    this.owner = owner;
  }

  @Override public final String process(String plaintext) {
    return "";
  }

  @Override public final String getSha256(String encoded) {
    return "";
  }

  @Override public final String getChecksum(String... strings) {
    return "";
  }
}
