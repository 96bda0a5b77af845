package com.vivo.upgradelibrary.upmode;

/**
 * A step of an upgrade that BaseUpgrade reports through UpgradeStateCallBack. The no-UI mode
 * this library runs reports no steps, so no step is defined.
 */
public enum UpGradeState {
}
