/*
 * Installs an APK by running the platform pm install command in a child process and collecting its
 * exit code and output. runPmInstall builds the command, using getUserId to target the caller's
 * user when reflection succeeds. It then waits for the process, reads both streams and packs them
 * into a ShellResult.
 */
package com.vivo.upgradelibrary.common.install;

import android.content.Context;

import com.vivo.upgradelibrary.common.log.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * 内部shell安装工具类
 *
 */
public final class ShellUtils {

    /**
     * 运行pm install安装
     *
     * @param context     调用者context
     * @param packagePath 安装包路径
     * @return 当前执行结果
     */
    public static ShellResult runPmInstall(Context context, String packagePath) {
        int userId = getUserId(context);
        LogUtils.debug("ShellUtils", "getUserId for context:" + userId);

        String[] command;

        // A negative id, which getUserId returns on failure, drops the --user option. Example:
        // user 0 gives pm install --user 0 -r -i <caller package> <path>, where -r replaces an
        // existing install and -i names the installer package.
        if (userId >= 0) {
            command = new String[]{"pm", "install", "--user", String.valueOf(userId), "-r", "-i", context.getPackageName(), packagePath};
        } else {
            command = new String[]{"pm", "install", "-r", "-i", context.getPackageName(), packagePath};
        }

        ProcessBuilder processBuilder = new ProcessBuilder(command);
        LogUtils.debug("ShellUtils", Arrays.toString(command));

        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = new StringBuilder();
        StringBuilder errorMsg = new StringBuilder();

        // Stays -1 when the process fails to start or an exception interrupts the wait, so callers
        // get -1 with whatever output was read.
        int result = -1;
        Process process = null;
        try {
            process = processBuilder.start();
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            result = process.waitFor();

            String s;
            // 读取成功信息
            while ((s = successResult.readLine()) != null) {
                successMsg.append(s);
            }
            // 读取失败信息
            while ((s = errorResult.readLine()) != null) {
                errorMsg.append(s);
            }
        } catch (IOException e) {
            LogUtils.error("ShellUtils", "Exception:" + e, e);
        } catch (Exception e) {
            LogUtils.error("ShellUtils", "Exception:" + e, e);
        } finally {
            // The readers are closed and the process destroyed on every path, including after an
            // exception.
            try {
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {
                LogUtils.error("ShellUtils", "Exception:" + e, e);
            }
            if (process != null) {
                process.destroy();
            }
        }
        return new ShellResult(result, successMsg.toString(), errorMsg.toString());
    }

    private static int getUserId(Context context) {
        int userId;
        try {
            // getUserId is looked up by reflection on Context; any failure, such as the method
            // being absent, yields -1.
            Method getUserIdMethod = Context.class.getDeclaredMethod("getUserId");
            userId = (Integer) getUserIdMethod.invoke(context);
        } catch (Exception e) {
            LogUtils.error("ShellUtils", "getUserId for context failed:Exception:" + e, e);
            userId = -1;
        }
        return userId;
    }

    /**
     * 结果体
     */
    public static final class ShellResult {
        /**
         * exitCode holds the pm exit status or -1; the two messages hold the text read from stdout
         * and stderr.
         */
        public String errorMsg;
        public int exitCode;
        public String successMsg;

        public ShellResult(int exitCode, String successMsg, String errorMsg) {
            this.exitCode = exitCode;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }

        @Override
        public final String toString() {
            return "result = " + exitCode + " successMsg = " + successMsg + " errorMsg = " + errorMsg;
        }
    }
}
