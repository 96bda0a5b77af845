/*
 * Creates, on first request, one instance of each manager for the whole process, by loading the
 * implementation class by name and calling its no-argument constructor. Each method checks and
 * fills its own static field while it holds the ManagerFactory class lock. Because of that lock,
 * callers that arrive at the same time on the first request share one instance. When loading or
 * construction fails, the stack trace is printed, the field stays null and null is returned, so a
 * later call tries again.
 */
package com.sp.sdk;

/**
 * ManagerFactory for singleton
 */
public class ManagerFactory {

    /**
     * Each cached instance stays null until its create method succeeds.
     */
    private static SpSpeedUpManager sSpeedUpManager;
    private static SpPerfDataManager sPerfDataManager;
    private static SpProtectManager sProtectManager;
    private static SpSceneEventManager sSceneEventManager;
    private static SpSystemStateManager sSystemStateManager;

    public static SpPerfDataManager createPerfDataManager() {
        synchronized (ManagerFactory.class) {
            if (sPerfDataManager == null) {
                try {
                    // Only the class name is referenced here; newInstance needs an accessible
                    // no-argument constructor, and the exceptions that forName or newInstance
                    // throw for a missing or unconstructible class are caught below.
                    Class<?> clazz = Class.forName("com.sp.sdk.perfdata.SpPerfDataManagerImpl");
                    // The cast is not guarded, so a named class of the wrong type throws
                    // ClassCastException out of this method.
                    sPerfDataManager = (SpPerfDataManager) clazz.newInstance();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                } catch (InstantiationException ex) {
                    ex.printStackTrace();
                } catch (ClassNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
            return sPerfDataManager;
         }
     }

    public static SpProtectManager createProtectManager() {
        synchronized (ManagerFactory.class) {
            if (sProtectManager == null) {
                try {
                    Class<?> clazz = Class.forName("com.sp.sdk.protect.SpProtectManagerImpl");
                    sProtectManager = (SpProtectManager) clazz.newInstance();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                } catch (InstantiationException ex) {
                    ex.printStackTrace();
                } catch (ClassNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
            return sProtectManager;
        }
    }

    public static SpSceneEventManager createSceneEventManager() {
        synchronized (ManagerFactory.class) {
            if (sSceneEventManager == null) {
                try {
                    Class<?> clazz = Class.forName("com.sp.sdk.scene.SpSceneEventManagerImpl");
                    sSceneEventManager = (SpSceneEventManager) clazz.newInstance();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                } catch (InstantiationException ex) {
                    ex.printStackTrace();
                } catch (ClassNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return sSceneEventManager;
    }

    public static SpSpeedUpManager createSpeedUpManager() {
        synchronized (ManagerFactory.class) {
            if (sSpeedUpManager == null) {
                try {
                    Class<?> clazz = Class.forName("com.sp.sdk.speedup.SpSpeedUpManagerImpl");
                    sSpeedUpManager = (SpSpeedUpManager) clazz.newInstance();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                } catch (InstantiationException ex) {
                    ex.printStackTrace();
                } catch (ClassNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
            return sSpeedUpManager;
         }
     }

    public static SpSystemStateManager createSystemStateManager() {
        synchronized (ManagerFactory.class) {
            if (sSystemStateManager == null) {
                try {
                    // The system state implementation is loaded from the scene package, the same
                    // package as the scene event implementation.
                    Class<?> clazz = Class.forName("com.sp.sdk.scene.SpSystemStateManagerImpl");
                    sSystemStateManager = (SpSystemStateManager) clazz.newInstance();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                } catch (InstantiationException ex) {
                    ex.printStackTrace();
                } catch (ClassNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return sSystemStateManager;
    }
}
