/*
 * Loads a remote list of recommended apps for the favourite-apps panel, shapes it into a top row
 * and a folder list, and hands the result to a FavoriteTotalLayout. The HTTP downloader calls
 * onResponse or onFailed. onResponse calls handleResponse, which reads and optionally decrypts the
 * body and passes it to parseResponseData. That builds SolnoVexAppInfo entries, using
 * handleDspParams and attachLocalInfo for each one. onResponse then splits the entries, appends a
 * recommend entry and posts the layout update on a serial task queue. The supported and
 * appListLoaded fields are set during parsing and read when the result is published, so parsing
 * must finish before the posted task runs.
 */
package app.remote;

import android.os.Trace;
import android.text.TextUtils;

import app.launcher.util.SerialTaskQueue;
import app.util3.LauncherUtilities;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.foldernamerecommend.AccessNetworkUtils;
import com.evmerel.launcher2.solnovex.favouriteapps.FavoriteTotalLayout;
import com.vivo.security.SecurityCipherException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import filter.AppFilterManager;
import solnovex.SolnoVexUtils;
import log2.Logger;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.HttpDownloader;

/**
 * One model serves one layout. The layout may be null, and every posted callback checks for that
 * before calling it.
 */
public class SolnoVexModel implements HttpDownloader.HttpCallback {
    private static final String TAG = "SolnoVex.Model";
    /**
     * Static switch returned by isEnabled; nothing in this class assigns it.
     */
    public static boolean enabledFlag;

    public FavoriteTotalLayout layout;

    /**
     * Starts false and only changes when a response carries a "support" field, so a response
     * without that field keeps the previous value.
     */
    public boolean supported;

    /**
     * Size of the top row; the top row is only filled when more than this many apps survive
     * parsing.
     */
    public final int maxCount = 3;

    public int position;

    /**
     * Replaced with a new list inside the posted task after the old list is cleared, so a caller
     * still holding the previous reference sees it emptied.
     */
    public List<SolnoVexAppInfo> folderApps = new ArrayList<>();

    public List<SolnoVexAppInfo> topApps = new ArrayList<>();

    public List<SolnoVexAppInfo> recommendApps = new ArrayList<>();

    /**
     * Set true when the server's appList is non-empty and false when it is empty; left unchanged
     * when the appList key is absent. It is passed to the layout only on the success path.
     */
    public boolean appListLoaded = false;

    /**
     * Every layout callback in this class goes through this queue, so updates reach the layout in
     * the order they were posted.
     */
    public SerialTaskQueue handler;

    public SolnoVexModel(FavoriteTotalLayout layout) {
        this.layout = layout;
        handler = new SerialTaskQueue();
    }

    @Override
    public void onFailed(String msg, int status) {
        Logger.d(TAG, "onFailed code=" + status);
        // Failure is reported to the layout through the same queue as successful loads, so it
        // cannot overtake an update that was posted earlier.
        handler.postTask(new Runnable() {
            @Override
            public void run() {
                if (layout != null) {
                    layout.onLoadFailed();
                }
            }
        });
    }

    @Override
    public void onStart() {
        Logger.d(TAG, "onstart");

    }

    @Override
    public void onResponse(String tag, Response response) {
        Logger.d(TAG, "onResponse");
        // Filled by handleResponse even when parsing later fails, so the failure branch may
        // publish entries added before the parse stopped.
        List<SolnoVexAppInfo> apps = new ArrayList<>();
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "loadFavResponse");
        boolean handleSuccess = handleResponse(response, apps);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        if (handleSuccess) {
            int validAppSize = apps.size();
            topApps.clear();
            // Takes apps from the end of the list. With 7 apps, i runs 6, 5, 4, so topApps holds
            // them in that order and apps keeps indices 0 to 3. Removing from the end leaves the
            // lower indices valid. With 3 apps or fewer, topApps stays empty and every app goes to
            // the folder.
            if (validAppSize > maxCount) {
                for (int i = validAppSize - 1; i >= validAppSize - maxCount; i--) {
                    // put top 3 apps to top container
                    SolnoVexAppInfo app = apps.get(i);
                    // Only top-row entries load their icon here.
                    app.loadIcon();
                    topApps.add(app);
                    apps.remove(i);
                }
            }

            // divide into two part: App & Recommend
            int appCount = apps.size();
            if (appCount > 0) {
                // drop trailing apps so that the apps plus the recommend entry fill whole containers
                int needInsert = (appCount + 1) % FavoriteTotalLayout.getNumPerContainer();
                // Example: if getNumPerContainer returned 4 and 4 apps remain, needInsert = 5 % 4
                // = 1, so one app is dropped and 3 apps plus the recommend entry fill one
                // container. With a single app, needInsert = 2, and min caps it at 1, which
                // removes that app.
                int realInsert = Math.min(needInsert, appCount);
                for (int i = 0; i < realInsert; i++) {
                    // Removes from the tail so that earlier indices stay stable while the loop
                    // runs.
                    apps.remove(appCount - 1 - i);
                }

                // If trimming emptied the list, no recommend entry is added and an empty list is
                // published.
                if (apps.size() > 0) {
                    // Type 1 marks the recommend entry; parsed apps are built as type 0. It is
                    // appended last, so under RTL the reversal puts it first.
                    apps.add(new SolnoVexAppInfo(1));
                    if (LauncherUtilities.isRtl()) {
                        // Reversal happens before positions are assigned, so each entry's list
                        // position matches its final order.
                        Collections.reverse(apps);
                    }

                    // add cpd reprot info for click report and show report
                    for (int i = 0; i < apps.size(); i++) {
                        SolnoVexAppInfo app = apps.get(i);
                        app.setListPosition(i);
                        // Only type 0 entries get a signature. It is a JSON string holding the
                        // server's encryptParam object and an sdk_param object whose showpos is
                        // the position as a string, for example {"showpos":"2"}.
                        if (app.getType() == 0) {
                            try {
                                JSONObject sdk = new JSONObject();
                                sdk.put("showpos", String.valueOf(app.getListPosition()));

                                JSONObject extra = new JSONObject();
                                extra.put("encrypt_param", app.getJson());
                                extra.put("sdk_param", sdk);
                                app.setSignature(extra.toString());
                            } catch (JSONException e) {
                                // The entry stays in the list without a signature.
                                Logger.w(TAG, "onResponse title=" + app.getTitle() + ", JSONException=" + e.toString());
                            }
                        }
                    }
                }
            }

            // The runnable captures the local apps list; it is copied into a fresh list so the
            // layout receives its own instance.
            handler.postTask(new Runnable() {
                @Override
                public void run() {
                    if (layout != null) {
                        folderApps.clear();
                        folderApps = new ArrayList<>(apps);
                        layout.onAppsLoaded(folderApps, appListLoaded);
                    }
                }
            });
        } else {
            Logger.d(TAG, "handle response failed!");
            // The failure path still publishes whatever entries apps holds, always with the loaded
            // flag false.
            handler.postTask(new Runnable() {
                @Override
                public void run() {
                    if (layout != null) {
                        folderApps.clear();
                        folderApps = new ArrayList<>(apps);
                        layout.onAppsLoaded(folderApps, false);
                    }
                }
            });
        }
    }

    public void addRecommendApp(SolnoVexAppInfo appInfo) {
        // Null entries are ignored; duplicates are not checked, so the same info can be added
        // twice.
        if (appInfo == null) {
            Logger.d(TAG, "addDownloadRecommendApp return");
            return;
        }
        recommendApps.add(appInfo);
    }

    public void clearAppInfo() {
        Logger.i(TAG, "SolnoVexModel clearAppinfo");
        // Clears the folder list in place; topApps and recommendApps are left as they are.
        folderApps.clear();
    }

    public void clearRecommendApps() {
        recommendApps.clear();
    }

    public List<SolnoVexAppInfo> getFolderApps() {
        return folderApps;
    }

    public int getPosition() {
        return position;
    }

    public List<SolnoVexAppInfo> getRecommendApps() {
        return recommendApps;
    }

    public List<SolnoVexAppInfo> getTopApps() {
        return topApps;
    }

    /**
     * 处理dsp返回的参数
     */
    public final void handleDspParams(JSONObject adxParams, SolnoVexAppInfo app) {
        // Each adxMonitorUrls entry is routed by level and type. Levels 1 and 3 send type 2 to
        // install URLs and type 3 to click-end URLs; levels 2 and 4 send type 2 to show URLs and
        // type 3 to click-start URLs. Entries with any other level or type, or without a URL, are
        // ignored.
        if (adxParams == null) {
            return;
        }

        try {
            if (adxParams.has("adxMonitorUrls")) {
                JSONArray urlLists = adxParams.getJSONArray("adxMonitorUrls");
                if (urlLists.length() > 0) {
                    for (int i = 0; i < urlLists.length(); i++) {
                        JSONObject urls = urlLists.getJSONObject(i);

                        int type = -1;
                        if (urls.has("type")) {
                            // Type and level arrive as strings. A non-numeric value throws here,
                            // and the outer catch then stops processing the remaining entries as
                            // well as winNoticeUrl and adxStParam.
                            type = Integer.parseInt(urls.getString("type"));
                        }

                        int level = -1;
                        if (urls.has("level")) {
                            level = Integer.parseInt(urls.getString("level"));
                        }

                        String url = "";
                        if (urls.has("url")) {
                            url = urls.getString("url");
                        }
                        if (!TextUtils.isEmpty(url)) {
                            if (level == 1) {
                                if (type == 2) {
                                    app.addInstallUrl(url);
                                } else if (type == 3) {
                                    app.addClickEndUrl(url);
                                }
                            } else if (level == 2) {
                                if (type == 2) {
                                    app.addShowUrl(url);
                                } else if (type == 3) {
                                    app.addClickStartUrl(url);
                                }
                            } else if (level == 3) {
                                if (type == 2) {
                                    app.addInstallUrl(url);
                                } else if (type == 3) {
                                    app.addClickEndUrl(url);
                                }
                            } else if (level == 4) {
                                if (type == 2) {
                                    app.addShowUrl(url);
                                } else if (type == 3) {
                                    app.addClickStartUrl(url);
                                }
                            }
                        }
                    }
                }
            }

            if (adxParams.has("winNoticeUrl")) {
                String url = adxParams.getString("winNoticeUrl");
                // The win notice URL is stored through setTitle3.
                app.setTitle3(url);
            }

            if (adxParams.has("adxStParam")) {
                String param = adxParams.getString("adxStParam");
                app.setAdxStParam(param);
            }
        } catch (Exception e) {
            Logger.e(TAG, "handleDspParams, parse json exception. ex=", e);
        }

    }

    public final boolean handleResponse(Response response, List<SolnoVexAppInfo> outputList) {
        try {
            // Returns false without reading anything for a missing response, a non-2xx code or a
            // null body.
            if (response == null || !response.isSuccessful() || response.body() == null) {
                Logger.d(TAG, "response is not successful! code=" + (response != null ? response.code() : "null"));
                return false;
            }

            // Reads the whole body as text; an OkHttp body can be consumed only once.
            String jsonData = response.body().string();
            if (jsonData.isEmpty()) {
                return false;
            }

            // decrypt start
            if (AccessNetworkUtils.getSecurityClient() != null) {
                try {
                    jsonData = AccessNetworkUtils.getSecurityClient().decodeString(jsonData);
                } catch (SecurityCipherException e) {
                    Logger.d(TAG, "handleResponse, JVQException=" + e.toString());
                    // A body that fails to decode is treated as a failed load, not parsed as plain
                    // text.
                    return false;
                }
            }
            // decrypt end

            Logger.d(TAG, "start parse json.");
            // Any exception outside the decrypt step, including an I/O error while reading the
            // body, is caught below and reported as false.
            return parseResponseData(jsonData, outputList);
        } catch (Exception e) {
            Logger.e(TAG, "handleResponse, parse json exception. ex=", e);
            return false;
        }
    }

    public boolean isSupported() {
        return supported;
    }

    /**
     * 对云端返回数据进行解析
     *
     * @return 数据解析成功，则返回true；否则，返回false
     */
    public final boolean parseResponseData(String jsonData, List<SolnoVexAppInfo> outputList) {
        try {
            JSONObject rootInfo = new JSONObject(jsonData);
            // A missing "result" or "value" key throws, and the catch below turns that into false.
            boolean result = rootInfo.getBoolean("result");
            if (!result) {
                Logger.d(TAG, "handleResponse, result is false.");
                return false;
            }

            JSONObject value = rootInfo.getJSONObject("value");
            if (value.has("support")) {
                boolean bSupport = value.getBoolean("support");
                setSupported(bSupport);
            }
            // Checked after the optional update, so a response that leaves out "support" is judged
            // by the value kept from an earlier response.
            if (!isSupported()) {
                // load data failed
                Logger.d(TAG, "handleResponse, support is false.");
                return false;
            }
            if (value.has("appList")) {
                // app list
                JSONArray appList = value.getJSONArray("appList");
                if (appList.length() > 0) {
                    appListLoaded = true;
                    for (int index = 0; index < appList.length(); index++) {
                        // The cap is checked before each element, and installed apps are skipped
                        // without counting, so up to 15 uninstalled apps are kept even if more are
                        // listed.
                        if (outputList.size() >= 15) {
                            // at most 15 apps are loaded
                            break;
                        }

                        JSONObject app = appList.getJSONObject(index);
                        SolnoVexAppInfo info = new SolnoVexAppInfo(0);

                        String pkg = "";
                        if (app.has("package_name")) {
                            pkg = app.getString("package_name");

                            // An app already on the device is skipped entirely. Without a
                            // package_name, no install check is made and the description is not
                            // set.
                            if (SolnoVexUtils.isAppInstalled(pkg)) {
                                Logger.d(TAG, "handleResponse, " + pkg + " is installed.");
                                continue;
                            }

                            info.setDescription(pkg);
                        }
                        if (app.has("id")) {
                            long id = app.getLong("id");
                            // Many server fields are stored in setters with other names: id in
                            // timeMillis, title_en in url, cp in version, version_name in
                            // thumbnailUrl, version_code in sortOrder, download_url in iconUrl,
                            // offical in level, size in updateTime and privacyPolicyUrl in
                            // language. Readers must use the same setters.
                            info.setTimeMillis(id);
                        }
                        if (app.has("title_zh")) {
                            String title = app.getString("title_zh");
                            info.setTitle(title);
                        }

                        if (app.has("title_en")) {
                            String titleEn = app.getString("title_en");
                            info.setUrl(titleEn);
                        }

                        int cpType = 0;
                        if (app.has("cp")) {
                            cpType = app.getInt("cp");
                            info.setVersion(cpType);
                        }

                        if (app.has("cpdps")) {
                            String cpdps = app.getString("cpdps");
                            info.setExtra(cpdps);
                        }

                        if (app.has("encryptParam")) {
                            JSONObject json = app.getJSONObject("encryptParam");
                            info.setJson(json);
                        }

                        if (app.has("app_remark")) {
                            String previewUrl = app.getString("app_remark");
                            info.setPreviewUrl(previewUrl);
                        }

                        if (app.has("appScreenshots")) {
                            JSONArray appScreenshots = app.getJSONArray("appScreenshots");
                            // At most the first 3 screenshot strings are kept, stored as tags.
                            for (int i = 0; i < appScreenshots.length() && i < 3; i++) {
                                String tag = appScreenshots.getString(i);
                                info.addTag(tag);
                            }
                        }

                        if (app.has("download_count")) {
                            long size = app.getLong("download_count");
                            info.setSize(size);
                        }

                        if (app.has("score")) {
                            double score = app.getDouble("score");
                            info.setRating(score);
                        }

                        if (app.has("version_name")) {
                            String versionName = app.getString("version_name");
                            info.setThumbnailUrl(versionName);
                        }

                        if (app.has("version_code")) {
                            String versionCode = app.getString("version_code");
                            // version_code, offical and size are parsed from strings. A
                            // non-numeric value throws, which ends the whole parse with false
                            // while keeping the entries already added.
                            info.setSortOrder(Integer.parseInt(versionCode));
                        }

                        if (app.has("download_url")) {
                            String apkUrl = app.getString("download_url");
                            info.setIconUrl(apkUrl);
                        }

                        if (app.has("icon_url")) {
                            String icon = app.getString("icon_url");
                            // The icon address is kept in the category field, which the icon request reads.
                            info.setCategory(icon);
                        }

                        if (app.has("offical")) {
                            String official = app.getString("offical");
                            info.setLevel(Integer.parseInt(official));
                        }

                        if (app.has("size")) {
                            String apkSize = app.getString("size");
                            info.setUpdateTime(Long.parseLong(apkSize));
                        }

                        if (app.has("category")) {
                            int recType = app.getInt("category");
                            // This is the int overload of setCategory, separate from the string
                            // overload that holds the icon address.
                            info.setCategory(recType);
                        }

                        if (app.has("developer")) {
                            String developer = app.getString("developer");
                            info.setDeveloper(developer);
                        }

                        if (app.has("privacyPolicyUrl")) {
                            String language = app.getString("privacyPolicyUrl");
                            info.setLanguage(language);
                        }

                        if (app.has("dspId")) {
                            String dspId = app.getString("dspId");
                            info.setDspId(dspId);
                        }

                        if (app.has("apkId")) {
                            String apkId = app.getString("apkId");
                            info.setApkId(apkId);
                        }

                        // transData = {"adxMonitorUrls":[{"type":"3","url":"xxx","level":"2"},{"type":"2","url":"xxx","level":"2"},{"type":"3","url":"xxxxx","level":"4"},{"type":"2","url":"xxxxx","level":"4"}]}
                        if (cpType == 41 && app.has("transData")) {
                            JSONObject adxParams = app.getJSONObject("transData");
                            handleDspParams(adxParams, info);
                        }

                        // handle cpd url
                        if (app.has("click_monitor_urls")) {
                            try {
                                // This block has its own catch, so a malformed click_monitor_urls
                                // value drops just these URLs and not the app. Exactly two
                                // non-empty strings are needed: the first becomes the click-start
                                // URL and the second the click-end URL.
                                JSONArray pops = app.getJSONArray("click_monitor_urls");
                                if (pops.length() == 2) {
                                    if (!TextUtils.isEmpty(pops.getString(0)) && !TextUtils.isEmpty(pops.getString(1))) {
                                        info.addClickStartUrl(pops.getString(0));
                                        info.addClickEndUrl(pops.getString(1));
                                    }
                                }
                            } catch (Exception e) {
                                Logger.e(TAG, "handleCpdUrl, parse json exception. ex=", e);
                            }
                        }

                        // update download status
                        attachLocalInfo(info);

                        outputList.add(info);
                    }
                    Logger.d(TAG, "handleResponse, load recommend app num=" + outputList.size());
                } else {
                    appListLoaded = false;
                    Logger.d(TAG, "handleResponse, applist is empty.");
                }
            }

            // Also returns true when appList is absent, leaving outputList empty.
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "parseResponseData, parse json exception. ex=", e);
            return false;
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void attachLocalInfo(SolnoVexAppInfo info) {
        // The local AppInfo is looked up by the package name kept in the description.
        AppInfo local = AppFilterManager.getInstance(LauncherApplication.getInstance()).getAppInfo(info.getDescription());
        // Only an app the store is still installing has a download state to copy.
        if (local != null && local.getDownloadInfo() != null) {
            info.setProgress(local.getDownloadInfo().getProgress());
            info.setStatus(local.getDownloadInfo().getStatus());
        }
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    /**
     * The favourite folder closed: the details cards its apps opened are let go and the apps
     * recommended under them dropped, so none outlives the panel. The app lists stay loaded.
     */
    public void dismiss() {
        for (SolnoVexAppInfo info : folderApps) {
            info.setCard(null);
        }
        for (SolnoVexAppInfo info : topApps) {
            info.setCard(null);
        }
        clearRecommendApps();
    }

    /**
     * Reports the static flag, which is shared by all instances.
     */
    public static boolean isEnabled() {
        return enabledFlag;
    }
}
