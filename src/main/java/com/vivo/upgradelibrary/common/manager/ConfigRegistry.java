/*
 * Keeps per-name settings in a concurrent map inside one process-wide instance, plus static flags
 * that record whether setup has run. Each setter looks up the entry for a name and creates one on
 * first use, then sets a single atomic field. A new entry starts as disabled, with limits 10 and
 * 70 and a default of 40. getDefaultValue reads the same map. isInitialized only becomes true
 * after markInitialized has been called.
 */
package com.vivo.upgradelibrary.common.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Config manager of every component
 */
public final class ConfigRegistry {
  private static final AtomicBoolean ready = new AtomicBoolean(false);
  /**
   * Starts at -1, meaning "not initialized". isInitialized accepts any value of 0 or more, and
   * markInitialized sets it to 0.
   */
  private static AtomicInteger initState = new AtomicInteger(-1);
  private Map<String, ConfigEntry> configs = new ConcurrentHashMap<>();

  private ConfigRegistry() {
  }

  /**
   * @return ConfigRegistry instance
   */
  public static ConfigRegistry getInstance() {
    return ConfigRegistryHolder.getInstance();
  }

  /**
   * mark the config manager has initiated.
   */
  public static void markInitialized() {
    initState.set(0);
  }

  public static void markNotReady() {
    ready.set(false);
  }

  /**
   * @return if the config manager has initiated.
   */
  public static boolean isInitialized() {
    return initState.get() >= 0;
  }

  /**
   * @description 组件开关
   */
  public final void setEnabled(String name, boolean enabled) {
    // The first call for a name creates an entry, so that name's other fields stay at
    // ConfigEntry's initial values until their own setters run.
    ConfigEntry entry = configs.get(name);
    if (entry == null) {
      entry = new ConfigEntry();
      configs.put(name, entry);
    }
    entry.enabled.set(enabled);
  }

  /**
   * @description 最大上限
   */
  public final void setHighLimit(String name, int limit) {
    ConfigEntry entry = configs.get(name);
    if (entry == null) {
      entry = new ConfigEntry();
      configs.put(name, entry);
    }
    entry.highLimit.set(limit);
  }

  /**
   * @description 默认值
   */
  public final void setDefaultValue(String name, int val) {
    ConfigEntry entry = configs.get(name);
    if (entry == null) {
      entry = new ConfigEntry();
      configs.put(name, entry);
    }
    entry.defaultValue.set(val);
  }

  /**
   * @description 默认值
   */
  public final int getDefaultValue(String name) {
    final ConfigEntry entry = configs.get(name);
    if (entry == null) {
      // 40 equals a fresh entry's initial defaultValue, so an unknown name and a name whose
      // default was never set give the same answer.
      return 40;
    }
    return entry.defaultValue.get();
  }

  public static final class ConfigRegistryHolder {
    private static ConfigRegistry instance = new ConfigRegistry();

    public static ConfigRegistry getInstance() {
      return instance;
    }
  }

  /**
   * ConfigEntry is a non-static inner class, so each instance belongs to the registry that created
   * it.
   */
  public final class ConfigEntry {
    AtomicBoolean enabled = new AtomicBoolean(false);
    AtomicInteger lowLimit = new AtomicInteger(10);
    AtomicInteger defaultValue = new AtomicInteger(40);
    AtomicInteger highLimit = new AtomicInteger(70);
  }
}
