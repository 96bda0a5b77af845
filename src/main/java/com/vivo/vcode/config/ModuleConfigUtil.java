/*
 * Runs three queries against the IModuleConfig from ModuleConfigProvider, each on TaskExecutor's
 * thread, so a caller waits at most 2 seconds. Each method submits a Callable and blocks on
 * future.get with that limit. Interruption, an exception inside the query, timeout, cancellation
 * or any other throwable is logged, and the method falls back to null for the list queries or
 * false for the update check. A missing module config does not throw: the task itself returns null
 * or false. hasUpdatedConfigOrIllegal checks the module id first and returns true for an illegal
 * id without submitting a task.
 */
package com.vivo.vcode.config;

import android.support.annotation.Keep;

import com.vivo.vcode.task.TaskExecutor;
import com.vivo.vcode.impl.config.ModuleConfigProvider;
import com.vivo.vcode.interf.config.IModuleConfig;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@Keep
public final class ModuleConfigUtil {

    private static final String TAG = "ModuleConfigUtil";


    /**
     * 超过2秒未返回或过程中发生任何异常，则返回null
     * @return List
     */
    public static List<String> getPermittedApps() {
        // Running the query on the executor means a slow config provider holds the caller only as
        // long as the timed wait below.
        Future<List<String>> future = TaskExecutor.getInstance().submit(new Callable<List<String>>() {
            public List<String> call() {
                return queryPermittedApps();
            }

            private List<String> queryPermittedApps() {
                IModuleConfig moduleConfig = ModuleConfigProvider.getModuleConfig();
                if(moduleConfig != null) {
                    return moduleConfig.getPermittedApps();
                } else {
                    LogUtil.e(TAG, "moduleConfig null by fatal");
                    return null;
                }
            }
        });
        try {
            // A timeout does not cancel the submitted task, so the query may keep running on the
            // executor after this method has returned null.
            return future.get(2L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtil.e(TAG, "moduleConfig fatal", e);
        } catch (ExecutionException e) {
            // The ExecutionException is unwrapped so the log shows the exception thrown inside the
            // query rather than the wrapper.
            LogUtil.e(TAG, "moduleConfig fatal", e.getCause());
        } catch (TimeoutException | CancellationException e) {
            LogUtil.e(TAG, "moduleConfig fatal", e);
        } catch (Throwable throwable) {
            LogUtil.e(TAG, "moduleConfig fatal", throwable);
        }
        // This line is logged after every caught failure, not only after timeouts.
        LogUtil.e(TAG, "ModuleConfig fused by timeout");
        return null;
    }

    /**
     * 超过2秒未返回或过程中发生任何异常，则返回null
     * @param moduleId 必须合法
     * @return
     */
    public static List<String> getPermittedEventIds(final String moduleId) {
        // moduleId is final so the anonymous Callable can capture it; the query runs later on the
        // executor thread.
        Future<List<String>> future = TaskExecutor.getInstance().submit(new Callable<List<String>>() {
            public List<String> call() {
                return queryPermittedEventIds();
            }

            private List<String> queryPermittedEventIds() {
                IModuleConfig moduleConfig = ModuleConfigProvider.getModuleConfig();
                if(moduleConfig != null) {
                    return moduleConfig.getPermittedEventIds(moduleId);
                } else {
                    LogUtil.e(TAG, "moduleConfig null by fatal");
                    return null;
                }
            }
        });
        try {
            return future.get(2L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtil.e(TAG, "moduleConfig fatal", e);
        } catch (ExecutionException e) {
            LogUtil.e(TAG, "moduleConfig fatal", e.getCause());
        } catch (TimeoutException | CancellationException e) {
            LogUtil.e(TAG, "moduleConfig fatal", e);
        } catch (Throwable throwable) {
            LogUtil.e(TAG, "moduleConfig fatal", throwable);
        }
        LogUtil.e(TAG, "ModuleConfig fused by timeout");
        return null;
    }

    /**
     * 超过2秒未返回或过程中发生任何异常，则返回false
     * moduleId非法的话，返回true
     * @param moduleId
     * @return true：有模块配置 或者 moduleId非法
     * false :无模块配置
     */
    public static boolean hasUpdatedConfigOrIllegal(final String moduleId) {
        // 确认moduleId是否合法
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            // An illegal id returns true before any task runs, so true means either that the
            // config was updated or that the id was rejected.
            return true;
        }

        Future<Boolean> future = TaskExecutor.getInstance().submit(new Callable<Boolean>() {
            public Boolean call() {
                return queryUpdateStatus();
            }

            private Boolean queryUpdateStatus() {
                // Starts as false, so a missing module config reports no update instead of
                // throwing.
                boolean result = false;
                IModuleConfig moduleConfig = ModuleConfigProvider.getModuleConfig();
                if (moduleConfig != null) {
                    result = moduleConfig.hasUpdatedConfigOrIllegal(moduleId);
                } else {
                    LogUtil.e(TAG, "moduleConfig null by fatal");
                }
                return result;
            }
        });
        try {
            // The task boxes a primitive boolean and never returns null, so unboxing the result
            // here cannot hit a null.
            return (Boolean) future.get(2L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtil.e(TAG, "moduleConfig fatal", e);
        } catch (ExecutionException e) {
            LogUtil.e(TAG, "moduleConfig fatal", e.getCause());
        } catch (TimeoutException | CancellationException e) {
            LogUtil.e(TAG, "moduleConfig fatal", e);
        } catch (Throwable throwable) {
            LogUtil.e(TAG, "moduleConfig fatal", throwable);
        }
        LogUtil.e(TAG, "hasUpdatedConfigOrIllegal fused by timeout");
        // The fallback false cannot be told apart from a real "no updated config" answer.
        return false;
    }
}
