/*
 * Four app types: domestic or overseas, each plain or open.
 */
package com.vivo.upgrade.library.common;

public enum AppType {
    DOMESTIC, DOMESTIC_OPEN, EX, EX_OPEN
}
