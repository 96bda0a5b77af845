/*
 * Holds the process-wide SDK state and runs initialization. A common step records the module's
 * base context and package name and picks the super context. Then the optional builders registered
 * by the useSuper* calls run in slot order. init runs the whole sequence on the caller's thread
 * and rejects builders that need async work, while initAsync runs it on the thread pool and
 * delivers the code through a callback. The manager getters hand out managers only after the
 * common step has stored a module context.
 */
package com.sp.sdk;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sp.sdk.log.SdkLog;
import com.sp.sdk.reflect.FtBuildDelegate;
import com.sp.sdk.reflect.SystemPropertiesDelegate;
import com.sp.sdk.threadpool.Job;
import com.sp.sdk.threadpool.ThreadPool;
import com.sp.sdk.util.ProcessUtil;

public class SuperSdk {

    public interface InitCallBack {
        public void onInitCallBack(int retCode);
    }

    public class CommonBuilder extends Buildable {

        private CommonBuilder() {
        }

        @Override
        public boolean needInitAsync() {
            return false;
        }

        @Override
        public int doInit(boolean isSuperProcess, Application application)
                throws IllegalArgumentException {
            moduleBaseContext = application.getBaseContext();
            modulePackageName = moduleBaseContext.getPackageName();
            // Inside the super process the super context comes from the process's super
            // application, and the step fails with code 2 if none exists yet. Elsewhere the
            // module's own context doubles as the super context.
            if (isSuperProcess) {
                ContextWrapper app = null;
                if ((app = ProcessUtil.getSuperApplication()) == null) {
                    return 2;
                }
                superContext = app.getBaseContext();
            } else {
                superContext = moduleBaseContext;
            }
            // Set only on success, so a run that returned 2 leaves the step able to run again,
            // although moduleBaseContext was already stored.
            isInited = true;
            return 0;
        }
    }

    public static class Instance {
        private static final SuperSdk INSTANCE = new SuperSdk();

        private Instance() {
        }
    }

    /**
     * Slots in mBuilders. The init loop walks FIRST through LAST inclusive, so builders run as RMS
     * (0), then AMS (1), then PMS (2), whatever order the useSuper* calls came in.
     */
    private static final int BUILDER_INDEX_FIRST = 0;
    private static final int BUILDER_INDEX_RMS = 0;
    private static final int BUILDER_INDEX_AMS = 1;
    private static final int BUILDER_INDEX_PMS = 2;
    private static final int BUILDER_INDEX_LAST = BUILDER_INDEX_PMS;

    /**
     * Assigned by the private constructor, so it reads false until getInstance has been called
     * once.
     */
    public static boolean HIGHER_THAN_ROM13;

    private static String MODEL_NAME = SystemPropertiesDelegate.getInstance()
            .get("ro.vivo.product.model", "UNKNOWN");

    public static SuperSdk getInstance() {
        return Instance.INSTANCE;
    }

    private boolean isSpecialModel() {
        return TextUtils.equals(MODEL_NAME, "DPD2106");
    }

    private final CommonBuilder mCommonBuilder = new CommonBuilder();
    private SparseArray<Buildable> mBuilders = new SparseArray<>();

    private final String CUR_PROCESS_NAME = ProcessUtil.getCurrentProcessNameByActivityThread();
    private final boolean RUN_ON_SPS;

    private Context moduleBaseContext;
    private String modulePackageName;
    private Context superContext;

    {
        // Computed once per instance from the current process name and handed to every doInit as
        // the isSuperProcess flag.
        RUN_ON_SPS = "com.vivo.sps".equals(CUR_PROCESS_NAME);
    }

    /**
     * Returns 0 on success or the first failure code: 4 for a null application, 5 if the common
     * step or any registered builder already ran, 3 for a builder that needs async init during a
     * synchronous call, or whatever a doInit returns. Earlier steps are not undone. After a
     * builder failure, a second call therefore stops with 5 at the common step.
     */
    private int performDoInit(boolean async, Application application) {
        int retCode;
        if (application == null) {
            return 4;
        }
        if (mCommonBuilder.isInited()) {
            return 5;
        }
        retCode = mCommonBuilder.doInit(RUN_ON_SPS, application);
        if (retCode != 0) {
            return retCode;
        }
        // Indices with no registered builder are skipped. Iteration includes
        // BUILDER_INDEX_LAST.
        for (int i = BUILDER_INDEX_FIRST; i <= BUILDER_INDEX_LAST; i++) {
            Buildable builder = mBuilders.get(i);
            if (builder != null) {
                if (builder.isInited()) {
                    return 5;
                }
                // Example: if the AMS builder reports needInitAsync true, init returns 3 at index
                // 1 after the common step and any RMS builder have already run; initAsync would go
                // on to call its doInit.
                if (!async && builder.needInitAsync()) {
                    return 3;
                }
                retCode = builder.doInit(RUN_ON_SPS, application);
                if (retCode != 0) {
                    return retCode;
                }
            }
        }
        return 0;
    }

    public boolean checkRomAndModel() {
        if (!isRom13OrHigher() && !isSpecialModel()) {
            SdkLog.w("cleaner in sps support from ROM13 or is special model");
            return false;
        } else {
            return true;
        }
    }

    public synchronized Context getModuleContext() {
        return moduleBaseContext;
    }

    public synchronized String getModulePackageName() {
        return modulePackageName;
    }

    public SpPerfDataManager getPerfDataManager() {
        // A null module context means the common init step has not run, so callers get null
        // instead of a manager from ManagerFactory.
        if (moduleBaseContext == null) {
            return null;
        }
        return ManagerFactory.createPerfDataManager();
    }

    public SpProtectManager getProtectManager() {
        if (moduleBaseContext == null) {
            return null;
        }
        return ManagerFactory.createProtectManager();
    }

    public SpSceneEventManager getSceneEventManager() {
        if (moduleBaseContext == null) {
            return null;
        }
        return ManagerFactory.createSceneEventManager();
    }

    public SpSpeedUpManager getSpeedupManager() {
        if (moduleBaseContext == null) {
            return null;
        }
        return ManagerFactory.createSpeedUpManager();
    }

    public synchronized Context getSuperContext() {
        // Fills the super context lazily from the super application when init has not set it. It
        // stays null if no super application exists.
        if (superContext == null && ProcessUtil.getSuperApplication() != null) {
            superContext = ProcessUtil.getSuperApplication().getBaseContext();
        }
        return superContext;
    }

    public SpSystemStateManager getSystemStateManager() {
        if (moduleBaseContext == null) {
            return null;
        }
        return ManagerFactory.createSystemStateManager();
    }

    public int init(Application application) {
        return performDoInit(false, application);
    }

    public void initAsync(final Application application, final InitCallBack callBack) {
        ThreadPool.getInstance().submit(new Job<Object>() {
            @Override
            public Object doJob() {
                // The callback runs on a pool thread with the result of the async path, where
                // builders that need async init are allowed.
                callBack.onInitCallBack(performDoInit(true, application));
                return null;
            }
        });
    }

    public boolean isRom13OrHigher() {
        return HIGHER_THAN_ROM13;
    }

    public boolean isRunOnSuperProcess() {
        return RUN_ON_SPS;
    }

    /**
     * Registering again replaces the builder in that slot. Slots are read only during init, and a
     * later init stops with 5, so these calls matter only before init.
     */
    public synchronized SuperSdk useSuperAms() {
        mBuilders.put(BUILDER_INDEX_AMS, new DefaultBuilder());
        return this;
    }

    public synchronized SuperSdk useSuperPms() {
        mBuilders.put(BUILDER_INDEX_PMS, new DefaultBuilder());
        return this;
    }

    public synchronized SuperSdk useSuperRms() {
        mBuilders.put(BUILDER_INDEX_RMS, new DefaultBuilder());
        return this;
    }

    /**
     * Runs on the first getInstance call, when Instance is initialized. CUR_PROCESS_NAME and
     * RUN_ON_SPS are already set because field initializers and the instance block run before the
     * constructor body.
     */
    private SuperSdk() {
        SdkLog.i("SuperSdk, curretnProcessName:" + CUR_PROCESS_NAME);
        HIGHER_THAN_ROM13 = FtBuildDelegate.getInstance().isRom13OrHigher();
    }
}
