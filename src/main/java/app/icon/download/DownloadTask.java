/*
 * Runs one icon download: it reads the download address from the record and starts an asynchronous
 * OkHttp GET whose response goes to an IconDownloadCallback built from this task. The final fields
 * carry the package name, the keep/check flags and the start time for later use by the callback. A
 * null record is reported to the controller as a failure at once, and no request is made.
 */
package app.icon.download;

import app.stats.RecordItem;

import okhttp3.Call;
import okhttp3.Request;

import app.http.OkHttpManager;

public class DownloadTask implements Runnable {

    public final String pkgName;
    public final RecordItem deskIcon;
    public final long startTime;
    public final boolean checkResult;
    public final boolean keepExisting;
    public final IconDownloadController controller;

    public DownloadTask(IconDownloadController controller, RecordItem deskIcon, String pkgName,
                        boolean keepExisting, boolean checkResult, long startTime) {
        this.controller = controller;
        this.deskIcon = deskIcon;
        this.pkgName = pkgName;
        this.keepExisting = keepExisting;
        this.checkResult = checkResult;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        if (deskIcon == null) {
            controller.onDownloadResult(pkgName, false, "deskIcon is null", keepExisting,
                checkResult);
            return;
        }

        String downloadUrl = deskIcon.getExtra(); // 下载地址

        // 创建http get请求
        Request request = new Request.Builder().url(downloadUrl).build();
        Call call = OkHttpManager.getInstance().getClient().newCall(request);
        // enqueue returns at once, so run() does no network work on the calling thread.
        call.enqueue(new IconDownloadCallback(this));
    }

}
