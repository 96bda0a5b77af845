/*
 * Creates upgrade objects by reflection from a level-to-class map held by one lazily built
 * factory.
 */
package com.vivo.upgradelibrary.common.upgrade;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import com.vivo.upgradelibrary.common.log.LogUtils;

public class UpgradeFactory {

  /**
   * Looks up the class under builder.getLevel() and calls its constructor that takes an
   * UpgradeBuilder. A missing map returns null with a warning. A missing class, a missing
   * constructor or a failing constructor is caught and logged, and also returns null.
   */
  @SuppressWarnings("unchecked")
  public final BaseUpgrade createUpgrade(BaseUpgrade.UpgradeBuilder builder) {
    if (null == upgradeClasses) {
      LogUtils.warn("UpgradeFactory", "maybe not call method init!");
      return null;
    }
    LogUtils.info("UpgradeFactory", "getUpgrade:" + builder.getLevel());

    Class<BaseUpgrade> aClass = null;
    try {
      aClass = (Class<BaseUpgrade>) upgradeClasses.get(builder.getLevel());
      Constructor<BaseUpgrade> upgradeConstructor = aClass
          .getDeclaredConstructor(BaseUpgrade.UpgradeBuilder.class);
      LogUtils.info("UpgradeFactory", "createNewInstance " + aClass.getSimpleName());
      return upgradeConstructor.newInstance(builder);
    } catch (Exception e) {
      LogUtils.warn("UpgradeFactory", "Exception:" + e);
    }
    return null;
  }

  private static volatile UpgradeFactory instance;
  private Map<Integer, Class<? extends BaseUpgrade>> upgradeClasses;

  private UpgradeFactory(HashMap<Integer, Class<? extends BaseUpgrade>> upgradeClasses) {
    this.upgradeClasses = upgradeClasses;
  }

  public static UpgradeFactory getInstance(
      HashMap<Integer, Class<? extends BaseUpgrade>> upgradeClasses) {
    // Double-checked locking on a volatile field; the map from the first call is kept and maps
    // passed later are ignored.
    if (null == instance) {
      synchronized (UpgradeFactory.class) {
        if (null == instance) {
          instance = new UpgradeFactory(upgradeClasses);
        }
      }
    }
    return instance;
  }

}
