/*
 * Empty marker interface; it declares no methods to implement.
 */
package com.vivo.upgradelibrary.common.manager.api;

public interface StatsListener {
}
