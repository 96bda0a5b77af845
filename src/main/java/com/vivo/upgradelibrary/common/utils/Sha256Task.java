/*
 * Runs file hash work on an AsyncTask or directly: the mode picks between returning a file's hash,
 * a checksum over the arguments, or a full check of a downloaded update. The check path goes from
 * strongCheckMd5 to checkAllMode or checkPatchMode, then to checkApkMd5 and compareFileMd5. It
 * returns the apk file name on success or null. onPostExecute hands the String result to the
 * listener set by setOnResultListener.
 */
package com.vivo.upgradelibrary.common.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.manager.PathManager;

import java.util.Arrays;

public final class Sha256Task extends AsyncTask {

    /**
     * Receives the hash or apk name, or null when a check fails or the mode yields nothing.
     */
    public interface OnResultListener {
        void onResult(String result);
    }

    /**
     * GET_MD5 returns getSha256 of the first argument, GET_MD5_HASH returns getChecksum of all
     * arguments, and CHECK_MD5 runs the full check.
     */
    public enum Mode {
        GET_MD5,
        GET_MD5_HASH,
        CHECK_MD5
    }

    private OnResultListener listener = null;
    /**
     * Static, so patch-mode checks are serialized across all instances and direct callers of
     * checkAndGetApkPath.
     */
    private static Object lock = new Object();
    private Mode mode;

    public Sha256Task(Mode mode) {
        this.mode = mode;
    }

    /**
     * The match is case-insensitive; an empty computed hash always fails, and a null expected
     * value never matches.
     */
    private static boolean compareFileMd5(String apkPath, String md5) {
        String md5Right = ModuleBridge.getInstance().getTextProcessor().getSha256(apkPath);
        LogUtils.info("Md5Task", "compareFileMd5 md5Right:" + md5Right + " path:" + apkPath + " md5:" + md5);
        if (TextUtils.isEmpty(md5Right)) {
            return false;
        }
        if (md5Right.equalsIgnoreCase(md5)) {
            return true;
        }

        return false;
    }

    /**
     * md5检测模式
     *
     * @param md5Path 文件路径、apk的md5、patch的md5等参数，至少4个
     * @return 校验通过时返回apk文件名，否则返回null
     */
    private static String strongCheckMd5(String... md5Path) {
        LogUtils.info("Md5Task", "strongCheckMd5:" + Arrays.toString(md5Path));
        // Expected order: file path, apk hash, patch hash, then a fourth value that patch mode
        // requires to be non-empty.
        if (md5Path == null || md5Path.length < 4) {
            return null;
        }
        boolean isSuccess;
        //通过判断patch的md5参数是否为空判断目前是全量还是增量包
        if (TextUtils.isEmpty(md5Path[2])) {
            isSuccess = checkAllMode(md5Path);
        } else {
            isSuccess = checkPatchMode(md5Path);
        }

        if (isSuccess) {
            // For "/d/a.patch" the returned name is "/d/a.apk"; an .apk path comes back unchanged.
            String apkFileName = patchToApkName(md5Path[0]);
            return apkFileName;
        }
        return null;
    }

    private static boolean checkApkMd5(String apkPath, String md5) {
        if (TextUtils.isEmpty(apkPath) || TextUtils.isEmpty(md5)) {
            return false;
        }
        // Only paths ending in .apk are hashed, so full mode with a .patch path always fails.
        if (!apkPath.endsWith(".apk")) {
            return false;
        }

        return compareFileMd5(apkPath, md5);
    }

    /**
     * patch名转apk名
     */
    private static String patchToApkName(String path) {
        String filename;
        if (path.contains(".patch")) {
            filename = path.replace(".patch", ".apk");
        } else {
            filename = path;
        }
        return filename;
    }

    /**
     * 增量模式
     * 先校验已存在的apk，不通过时再校验patch文件的md5，校验后删除patch文件
     *
     * @param patchPath 文件路径、apk的md5、patch的md5等参数
     */
    private static boolean checkPatchMode(String... patchPath) {
        LogUtils.info("Md5Task", "handlePatchMode:" + Arrays.toString(patchPath));

        if (patchPath == null || patchPath.length < 4) {
            return false;
        }

        // Any empty argument, including the fourth, fails patch mode.
        for (String patch : patchPath) {
            if (TextUtils.isEmpty(patch)) {
                return false;
            }
        }

        String patchFileName = null;
        String apkFileName = null;

        // With a path ending in neither suffix both names stay null.
        if (patchPath[0].endsWith(".apk")) {
            apkFileName = patchPath[0];
            patchFileName = patchPath[0].replace(".apk", ".patch");//分割得到patch名称
        } else if (patchPath[0].endsWith(".patch")) {
            patchFileName = patchPath[0];
            apkFileName = patchFileName.replace(".patch", ".apk");//分割得到apk名称
        }

        LogUtils.info("Md5Task", "handlePatchMode apkFileName:" + apkFileName + " patchFileName:" + patchFileName);
        synchronized (lock) {//md5计算检测，并发调用这段代码时进行串行处理
            // An existing apk that already matches the apk hash wins, and the patch file is left
            // untouched.
            if (PathManager.getInstance().isFileExists(apkFileName)) {
                if (checkApkMd5(apkFileName, patchPath[1])) {
                    LogUtils.info("Md5Task", "handlePatchMode all mode file is right, return");
                    return true;
                }
            }

            if (!PathManager.getInstance().isFileExists(patchFileName)) {
                LogUtils.info("Md5Task", "handlePatchMode patch file" + patchFileName + " not exists");
                return false;//patch文件不存在
            }
            LogUtils.info("Md5Task", "handlePatchMode patch file" + patchFileName + " exists");
            // Once the patch exists it is deleted whether its hash matches or not; with a match
            // the step returns true.
            if (!compareFileMd5(patchFileName, patchPath[2])) {
                LogUtils.info("Md5Task", "handlePatchMode patch file wrong");
                PathManager.getInstance().deleteFile(patchFileName);
                return false;//patch文件md5检测不通过
            }

            PathManager.getInstance().deleteFile(patchFileName);
            return true;
        }
    }

    /**
     * 全量模式
     *
     * @param path 第一个为apk文件路径，第二个为apk文件的md5
     */
    private static boolean checkAllMode(String... path) {
        LogUtils.info("Md5Task", "handleAllMode:" + Arrays.toString(path));
        if (path == null || path.length < 2) {
            return false;
        }

        if (TextUtils.isEmpty(path[0]) || TextUtils.isEmpty(path[1])) {
            return false;
        }
        return checkApkMd5(path[0], path[1]);
    }

    /**
     * 设置回调，异步任务执行完，结果会通过该回调返回
     *
     * @param listener 回调
     */
    public final void setOnResultListener(OnResultListener listener) {
        this.listener = listener;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // The array itself must be a String[], since it is cast as a whole.
        String[] args = (String[]) params;
        switch (mode) {
            case GET_MD5:
                return ModuleBridge.getInstance().getTextProcessor().getSha256(args[0]);
            case CHECK_MD5:
                return strongCheckMd5(args);
            case GET_MD5_HASH:
                return ModuleBridge.getInstance().getTextProcessor().getChecksum(args);
            default:
                break;
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        // Runs on the main thread after doInBackground; with no listener the result is only
        // logged.
        String retMd5 = (String) result;
        LogUtils.info("Md5Task", "Md5Task result is:" + retMd5 + "mOnMd5TaskListener:" + listener);
        if (null != listener) {
            listener.onResult(retMd5);
        }
    }

    /**
     * 对外提供的校验接口
     *
     * @param args 校验参数
     * @return 校验通过时返回apk文件名，否则返回null
     */
    public static String checkAndGetApkPath(String... args) {
        // Runs the CHECK_MD5 path synchronously on the caller's thread, sharing the same lock.
        return strongCheckMd5(args);
    }

}
