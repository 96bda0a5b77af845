/*
 * Lets the launcher call widget views through an interface that is found by its class name at run
 * time. registerWidget looks for that interface on a view's class and its first two superclasses.
 * It then caches the interface's methods per package in reflectCache. The four call methods look
 * up the cache by package and invoke the matching method on the widget object. When the package is
 * not registered, the widget is null or the method is absent, they only log. registerWidget must
 * therefore run for a package before its widgets can be reached.
 */
package app.widget;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import log2.Logger;

public class WidgetBaseReflector {
    /**
     * Declared volatile for the double-checked lock in getInstance.
     */
    public static volatile WidgetBaseReflector instance;

    /**
     * Interfaces are matched by this name rather than by Class identity, so a copy of the
     * interface loaded by another class loader still matches.
     */
    public final String widgetBaseClassName = "com.evmerel.widget.common.IVivoWidgetBase";
    /**
     * Keyed by package name, with one entry per package. An entry is replaced when a later
     * registration finds a different Class for the interface.
     */
    public Map<String, MethodCache> reflectCache = new HashMap<>();

    public WidgetBaseReflector() {
    }

    public static WidgetBaseReflector getInstance() {
        if (instance == null) {
            synchronized (WidgetBaseReflector.class) {
                if (instance == null) {
                    instance = new WidgetBaseReflector();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the package has no cache entry, the widget is null, the method was not
     * found or the invoke throws. A non-String result also ends in the catch as a
     * ClassCastException.
     */
    public String getWidgetDeepShortcutsData(String pkg, Object widget) {
        String result = null;
        MethodCache methodCache = reflectCache.get(pkg);
        if (methodCache != null) {
            if (widget != null) {
                try {
                    if (MethodCache.getShortcutsMethod(methodCache) != null) {
                        result = (String) MethodCache.getShortcutsMethod(methodCache).invoke(widget);
                    } else {
                        Logger.debug("IVivoWidgetBaseReflect", "getWidgetDeepShortcutsData method not found, pkg " + pkg);
                    }
                } catch (Exception e) {
                    Logger.debugWithThrowable("IVivoWidgetBaseReflect", "getWidgetDeepShortcutsData error pkg " + pkg, e);
                }
            }
        } else {
            Logger.debug("IVivoWidgetBaseReflect", "getWidgetDeepShortcutsData reflect null, pkg " + pkg);
        }
        return result;
    }

    public boolean registerWidget(String pkg, View view) {
        boolean result = false;
        if (view != null) {
            boolean hasInterface = false;
            Class widgetClass = view.getClass();
            // getInterfaces returns only the interfaces the class declares directly, not ones
            // inherited from superclasses or superinterfaces.
            Class[] interfaceArray = widgetClass.getInterfaces();
            Class itemInterface = null;
            for (Class itemClass : interfaceArray) {
                if (widgetBaseClassName.equals(itemClass.getName())) {
                    hasInterface = true;
                    itemInterface = itemClass;
                }
            }

            // If not found, we look for it in up to two levels of superclasses.
            if (!hasInterface) {
                Class parentClass = widgetClass;
                // count starts at 1 and the loop stops below 3, so at most two superclasses are
                // checked. For C extends B extends A, the loop examines B and A but not A's
                // parent.
                int count = 1;
                int maxCount = 3;
                while (count < maxCount && (parentClass = parentClass.getSuperclass()) != null) {
                    interfaceArray = parentClass.getInterfaces();
                    for (Class itemClass : interfaceArray) {
                        if (widgetBaseClassName.equals(itemClass.getName())) {
                            hasInterface = true;
                            itemInterface = itemClass;
                            break;
                        }
                    }
                    count++;
                }
            }

            if (hasInterface) {
                MethodCache methodCache = reflectCache.get(pkg);
                Class cacheClass = methodCache == null ? null : MethodCache.getWidgetClass(methodCache);
                // Compares Class objects by reference. A package whose interface is now a
                // different Class instance gets a fresh cache, while an identical one keeps its
                // entry.
                if (methodCache == null || cacheClass != itemInterface) {
                    reflectCache.remove(pkg);
                    methodCache = reflectWidgetMethods(itemInterface);
                    reflectCache.put(pkg, methodCache);
                }
                // Returns true whenever the interface is found, even if some of its methods could
                // not be resolved.
                result = true;
            }
        }
        return result;
    }

    public void sendCommandToWidget(String pkg, Object widget, int type, Bundle extra) {
        MethodCache methodCache = reflectCache.get(pkg);
        if (methodCache != null) {
            if (widget != null) {
                try {
                    if (MethodCache.getCommandMethod(methodCache) != null) {
                        // type and extra are passed to onCommandToWidgetExtra unchanged. Errors
                        // thrown by the widget are logged and not rethrown.
                        MethodCache.getCommandMethod(methodCache).invoke(widget, type, extra);
                    } else {
                        Logger.debug("IVivoWidgetBaseReflect", "onCommandToWidgetExtra method not found, pkg " + pkg);
                    }
                } catch (Exception e) {
                    Logger.debugWithThrowable("IVivoWidgetBaseReflect", "onCommandToWidgetExtra error pkg " + pkg, e);
                }
            }
        } else {
            Logger.debug("IVivoWidgetBaseReflect", "onCommandToWidgetExtra reflect null, pkg " + pkg);
        }
    }

    public void notifyWidgetStateChange(String pkg, Object widget, int state, Bundle extra) {
        MethodCache methodCache = reflectCache.get(pkg);
        if (methodCache != null) {
            if (widget != null) {
                try {
                    if (MethodCache.getStateChangeMethod(methodCache) != null) {
                        MethodCache.getStateChangeMethod(methodCache).invoke(widget, state, extra);
                    } else {
                        Logger.debug("IVivoWidgetBaseReflect", "onWidgetStateChange method not found, pkg " + pkg);
                    }
                } catch (Exception e) {
                    // Unlike the other call methods, this handler logs the exception text with the
                    // caller stack instead of the throwable.
                    Logger.debugWithCallers("IVivoWidgetBaseReflect", "onWidgetStateChange error pkg " + pkg + ", " + e);
                }
            }
        } else {
            Logger.debug("IVivoWidgetBaseReflect", "onWidgetStateChange reflect null, pkg " + pkg);
        }
    }

    public final MethodCache reflectWidgetMethods(@NonNull Class clz) {
        MethodCache methodCache = null;
        try {
            // Returns null unless clz carries the expected name. Each of the five methods is
            // looked up separately; any that is missing stays null in the cache while the others
            // remain usable.
            if (widgetBaseClassName.equals(clz.getName())) {
                methodCache = new MethodCache();
                MethodCache.setWidgetClass(methodCache, clz);
                Method stateChangeMethod = findMethod(clz, "onWidgetStateChange", int.class, Bundle.class);
                Method colorChangeMethod = findMethod(clz, "onWidgetColorChange", String.class, Bundle.class);
                Method shortcutsMethod = findMethod(clz, "getWidgetDeepShortcutsData");
                Method updateIdMethod = findMethod(clz, "updateWidgetId", int.class);
                Method commandMethod = findMethod(clz, "onCommandToWidgetExtra", int.class, Bundle.class);

                MethodCache.setStateChangeMethod(methodCache, stateChangeMethod);
                MethodCache.setColorChangeMethod(methodCache, colorChangeMethod);
                MethodCache.setShortcutsMethod(methodCache, shortcutsMethod);
                MethodCache.setUpdateIdMethod(methodCache, updateIdMethod);
                MethodCache.setCommandMethod(methodCache, commandMethod);

                Logger.debug("IVivoWidgetBaseReflect", "reflect cls " + clz.hashCode());
            }
        } catch (Exception e) {
            Logger.debugWithCallers("IVivoWidgetBaseReflect", "reflect error: " + e);
        }
        return methodCache;
    }

    public final Method findMethod(@NonNull Class clz, @NonNull String name, Class... parameterTypes) {
        Method result = null;
        try {
            // getMethod sees only public methods, including inherited ones. Any lookup failure
            // yields null instead of an exception.
            result = clz.getMethod(name, parameterTypes);
        } catch (Exception ignored) {
            // do nothing
        }
        return result;
    }

    public void notifyWidgetIdUpdate(String pkg, Object widget, int widgetId) {
        MethodCache methodCache = reflectCache.get(pkg);
        if (methodCache != null) {
            if (widget != null) {
                try {
                    if (MethodCache.getUpdateIdMethod(methodCache) != null) {
                        // Passes widgetId to updateWidgetId on the widget. The no-op and logging
                        // rules are the same as in sendCommandToWidget.
                        MethodCache.getUpdateIdMethod(methodCache).invoke(widget, widgetId);
                    } else {
                        Logger.debug("IVivoWidgetBaseReflect", "updateWidgetId method not found, pkg " + pkg);
                    }
                } catch (Exception e) {
                    Logger.debugWithThrowable("IVivoWidgetBaseReflect", "updateWidgetId error pkg " + pkg, e);
                }
            }
        } else {
            Logger.debug("IVivoWidgetBaseReflect", "updateWidgetId reflect null, pkg " + pkg);
        }
    }

    /**
     * Holds the resolved interface and its methods for one package. Fields are null when not
     * resolved, the static accessors take the cache as an argument, and each setter returns the
     * value it stored.
     */
    public static class MethodCache {
        public Class widgetClass;
        public Method stateChangeMethod;
        public Method colorChangeMethod;
        public Method shortcutsMethod;
        public Method updateIdMethod;
        public Method commandMethod;

        public MethodCache() {
        }

        //getter
        public static Class getWidgetClass(MethodCache cache) {
            return cache.widgetClass;
        }

        public static Method getStateChangeMethod(MethodCache cache) {
            return cache.stateChangeMethod;
        }

        public static Method getShortcutsMethod(MethodCache cache) {
            return cache.shortcutsMethod;
        }

        public static Method getUpdateIdMethod(MethodCache cache) {
            return cache.updateIdMethod;
        }

        public static Method getCommandMethod(MethodCache cache) {
            return cache.commandMethod;
        }

        //setter
        public static Class setWidgetClass(MethodCache cache, Class widgetClass) {
            cache.widgetClass = widgetClass;
            return widgetClass;
        }

        public static Method setStateChangeMethod(MethodCache cache, Method stateChangeMethod) {
            cache.stateChangeMethod = stateChangeMethod;
            return stateChangeMethod;
        }

        public static Method setColorChangeMethod(MethodCache cache, Method colorChangeMethod) {
            cache.colorChangeMethod = colorChangeMethod;
            return colorChangeMethod;
        }

        public static Method setShortcutsMethod(MethodCache cache, Method shortcutsMethod) {
            cache.shortcutsMethod = shortcutsMethod;
            return shortcutsMethod;
        }

        public static Method setUpdateIdMethod(MethodCache cache, Method updateIdMethod) {
            cache.updateIdMethod = updateIdMethod;
            return updateIdMethod;
        }

        public static Method setCommandMethod(MethodCache cache, Method commandMethod) {
            cache.commandMethod = commandMethod;
            return commandMethod;
        }
    }
}
