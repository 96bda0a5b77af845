/*
 * Fallback identifier provider that ModuleBridge.setIdentifier installs when it is passed null.
 * Every identifier getter returns an empty string, and getGaidLimited reports true.
 */
package com.vivo.upgradelibrary.common.manager;

import com.vivo.upgradelibrary.common.interfaces.IIdentifierInter;

final class EmptyIdentifier implements IIdentifierInter {
  final ModuleBridge owner;

  public EmptyIdentifier(ModuleBridge owner) {
    this.owner = owner;
  }

  @Override public final String getVaid() {
    return "";
  }

  @Override public final String getGaid() {
    return "";
  }

  @Override public final boolean getGaidLimited() {
    return true;
  }

  @Override public final String getImei() {
    return "";
  }

  @Override public final String getGuid() {
    return "";
  }

  @Override public final String getSn() {
    return "";
  }
}
