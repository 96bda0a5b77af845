/*
 * Receives the HTTP result for one icon download and turns it into a pass/fail report to the
 * task's controller. On a response, the body is streamed into the controller's temp path for that
 * icon and hashed with SHA-256. The hash is compared against the record's getValue(), and only a
 * match leads to a rename that drops the ".temp" suffix; the rename's outcome is what gets
 * reported. Network failures, hash mismatches and exceptions are all reported to onDownloadResult
 * as failures.
 */
package app.icon.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import app.util2.FileUtil2;
import app.util3.LauncherUtilities;
import log2.Logger;

public class IconDownloadCallback implements Callback {

    /**
     * Supplies the controller, package name, icon record, start time and the two flags that are
     * passed back unchanged with every result.
     */
    private final DownloadTask task;

    public  IconDownloadCallback(DownloadTask t) {
        task = t;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.warnWithThrowable("Launcher.DownloadFileTask", "download failed: url is " + call.request(), e);
        task.controller.onDownloadResult(task.pkgName, false, "onFailure " + e, task.keepExisting, task.checkResult);
    }

    @Override
    public void onResponse(Call call, Response response)  {
        InputStream is = null;
        FileOutputStream fos = null;
        // The path comes from buildIconTempPath, which always appends ".temp", so the suffix check
        // further down holds for every path built there.
        String downloadFile = IconDownloadController.resolveIconTempPath(task.controller, task.deskIcon, task.pkgName);
        try {
            byte[] buf = new byte[2048];
            int len;
            is = response.body().byteStream();
            response.body().contentLength();
            File file = new File(downloadFile);
            fos = new FileOutputStream(file);
            FileUtil2.grantFullAccess(file);
            while((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();

            String sha256 = LauncherUtilities.sha256Of(file);
            // A null expected value counts as a mismatch, so the icon is reported failed rather
            // than accepted without a check.
            if (task.deskIcon .getValue() != null && task.deskIcon .getValue().equals(sha256)) {
                Logger.debug("Launcher.DownloadFileTask", "equal success with sha256");
                if (downloadFile.endsWith(".temp")) {
                    // Strips the 5-character ".temp" suffix, e.g. "dir/app.png.temp" becomes
                    // "dir/app.png"; renameTo returns false instead of throwing when the move
                    // fails, and that false is what gets reported.
                    String newDownloadFile = downloadFile.substring(0, downloadFile.length() - 5);
                    boolean result = new File(downloadFile).renameTo(new File(newDownloadFile));
                    task.controller.onDownloadResult(task.pkgName, result, response.message(), task.keepExisting, task.checkResult);
                    Logger.info2("Launcher.DownloadFileTask", "download end, totalTime=" + (System.currentTimeMillis()
                            - task.startTime) +",packageName:" + task.pkgName + ", result " + result);
                } else {
                    Logger.info2("Launcher.DownloadFileTask", "download failed, icon file name not end with .temp");
                }
            } else {
                task.controller.onDownloadResult(task.pkgName, false, "sha256 not equal", task.keepExisting, task.checkResult);
                Logger.info2("Launcher.DownloadFileTask", "download end, totalTime=" + (System.currentTimeMillis()
                        - task.startTime) +",packageName:" + task.pkgName);
            }
        } catch (Exception e) {
            // Exceptions from reading, writing or hashing end up here and are reported as a
            // failure with the exception text as the message.
            Logger.infoWithThrowable("Launcher.DownloadFileTask", "download failed. e = ", e);
            task.controller.onDownloadResult(task.pkgName, false, "download failed," + e, task.keepExisting, task.checkResult);
        } finally {
            // Both streams are closed in finally, so they are released on the success, mismatch
            // and exception paths alike.
            LauncherUtilities.closeQuietly(is);
            LauncherUtilities.closeQuietly(fos);
        }
    }
}
