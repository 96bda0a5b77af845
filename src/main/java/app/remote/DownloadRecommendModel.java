/*
 * Fetches download recommendations for a details card. The HTTP downloader calls back onStart,
 * onResponse or onFailed. The response is parsed on the calling thread into SolnoVexAppInfo
 * objects, and the result is then handed to the card on the main looper. parseResponse checks the
 * HTTP status, decodes the body through the security client when one exists, and passes the JSON
 * text to parseJson, which follows a fixed nesting path to the apps array and skips installed
 * packages. On the main thread, parsed apps already in the shared model's recommend, folder or top
 * lists are dropped, and at most three new ones are registered with the model and have their icons
 * loaded on an executor.
 */
package app.remote;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.foldernamerecommend.AccessNetworkUtils;
import com.evmerel.launcher2.solnovex.detailscard.DetailsCardView;

import solnovex.SolnoVexUtils;
import log2.Logger;
import app.uninstall2.AppExecutors;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.HttpDownloader;

/**
 * Callback target for one recommendation request; the card passed in receives the result list,
 * which is empty on failure or when nothing survives filtering.
 */
public class DownloadRecommendModel implements HttpDownloader.HttpCallback {
    private static final String TAG = "DownloadRecommendModel.Model";
    public DetailsCardView card;
    public Handler handler;
    /**
     * List handed to the card; the same instance is cleared and refilled inside each posted
     * runnable, so a reference the card keeps changes on the next callback.
     */
    public List<SolnoVexAppInfo> recommendApps;
    public final int maxRecommendCount = 3;

    public DownloadRecommendModel(DetailsCardView iiCard) {
        this.recommendApps = new ArrayList<>();
        // Handler bound to the main looper, so card updates run on the UI thread whatever thread
        // the downloader calls back on.
        this.handler = new Handler(Looper.getMainLooper());
        this.card = iiCard;
    }

    @Override
    public void onFailed(String url, int errorCode) {
        Logger.d(TAG, "onFailed code: " + errorCode);
        // A failed request still notifies the card, with an emptied list, so it is not left
        // waiting for a result.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (DownloadRecommendModel.this.card != null) {
                    DownloadRecommendModel.this.recommendApps.clear();
                    DownloadRecommendModel.this.card.onDownloadRecommendAppsResponse(DownloadRecommendModel.this.recommendApps);
                }
            }
        });
    }

    @Override
    public void onStart() {
        Logger.d(TAG, "onstart");
    }

    @Override
    public void onResponse(String url, Response response) {
        Logger.d(TAG, "onResponse");
        // Parsing runs here on the calling thread; only the filtering and hand-off are posted,
        // with the list and result captured in final locals for the runnable.
        final List<SolnoVexAppInfo> recommendAppsInfo = new ArrayList<>();
        final boolean result = parseResponse(response, recommendAppsInfo);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (DownloadRecommendModel.this.card != null) {
                    // Clearing first means a failed parse or a missing launcher model still
                    // reaches the card as an empty list at the final call.
                    DownloadRecommendModel.this.recommendApps.clear();
                    Launcher launcher = Launcher.getInstance();
                    // result is false when parsing failed; a true result with no parsed apps
                    // simply leaves the loop below with nothing to do.
                    if (result && launcher != null && launcher.getSolnoVexModel() != null) {
                        List<SolnoVexAppInfo> recommendApps = launcher.getSolnoVexModel().getRecommendApps();
                        List<SolnoVexAppInfo> folderApps = launcher.getSolnoVexModel().getFolderApps();
                        List<SolnoVexAppInfo> topApps = launcher.getSolnoVexModel().getTopApps();
                        for (int i = 0; i < recommendAppsInfo.size(); i++) {
                            SolnoVexAppInfo app = recommendAppsInfo.get(i);
                            if (app != null) {
                                // Skip apps that are already shown elsewhere in the folder
                                boolean find = false;
                                int index = 0;
                                while (true) {
                                    if (index >= recommendApps.size()) {
                                        break;
                                    }
                                    SolnoVexAppInfo recommendApp = recommendApps.get(index);
                                    // Apps are matched by description, which holds the package
                                    // name; an app parsed without package_name has a null
                                    // description and matches only another null one.
                                    if (!TextUtils.equals(app.getDescription(), recommendApp.getDescription())) {
                                        index++;
                                    } else {
                                        find = true;
                                        break;
                                    }
                                }
                                // The folder and top lists are scanned even after a match was
                                // found; find only ever changes from false to true.
                                for (int index2 = 0; index2 < folderApps.size(); index2++) {
                                    SolnoVexAppInfo folder = folderApps.get(index2);
                                    if (TextUtils.equals(app.getDescription(), folder.getDescription())) {
                                        find = true;
                                        break;
                                    }
                                }
                                for (int index3 = 0; index3 < topApps.size(); index3++) {
                                    SolnoVexAppInfo top = topApps.get(index3);
                                    if (TextUtils.equals(app.getDescription(), top.getDescription())) {
                                        find = true;
                                        break;
                                    }
                                }
                                // Example: with five parsed apps where the second matches a folder
                                // app, apps one, three and four are accepted and the loop stops at
                                // the third acceptance, so app five is never examined.
                                if (!find) {
                                    app.setRecommend(true);
                                    // Registering with the shared model puts the app into the
                                    // recommend list that later responses check against, so a
                                    // repeated response will not add it again.
                                    launcher.getSolnoVexModel().addRecommendApp(app);
                                    // The icon download is started off the main thread; loadIcon
                                    // requests the URL kept in the category string, and the app's
                                    // own onResponse fills in the bitmap later.
                                    AppExecutors.execute(() -> {
                                        app.loadIcon();
                                    });
                                    DownloadRecommendModel.this.recommendApps.add(app);
                                    if (DownloadRecommendModel.this.recommendApps.size() == 3) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    DownloadRecommendModel.this.card.onDownloadRecommendAppsResponse(DownloadRecommendModel.this.recommendApps);
                }
            }
        });
    }

    /**
     * Returns true only when the body was read and parseJson succeeded; a null, unsuccessful or
     * bodyless response logs its code, or "null" when there is no response, and returns false.
     */
    public final boolean parseResponse(Response response, List<SolnoVexAppInfo> listApp) {
        if (response == null || !response.isSuccessful() || response.body() == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("response is not successful! code=");
            sb.append(response != null ? Integer.valueOf(response.code()) : "null");
            Logger.d(TAG, sb.toString());
            return false;
        }
        try {
            // string() reads the whole body; an empty body skips decoding and parsing and falls
            // through to return false.
            String json = response.body().string();
            if (!json.isEmpty()) {
                // With a security client present the body is decoded before parsing and a decoding
                // exception returns false; without a client the raw text is parsed as it is.
                if (AccessNetworkUtils.getSecurityClient() != null) {
                    try {
                        json = AccessNetworkUtils.getSecurityClient().decodeString(json);
                    } catch (com.vivo.security.SecurityCipherException e) {
                        Logger.d(TAG, "handleResponse, JVQException=" + e);
                        return false;
                    }
                }
                Logger.d(TAG, "start parse json. ");
                boolean result = parseJson(json, listApp);
                return result;
            }
        } catch (Exception e2) {
            Logger.e(TAG, "handleResponse, parse json exception. ex=", e2);
        }
        return false;
    }

    /**
     * Expects a top-level boolean "result" and a "value" object; a false result returns false, and
     * any key missing on the path throws and is caught as false.
     */
    public final boolean parseJson(String json, List<SolnoVexAppInfo> listApp) {
        try {
            JSONObject value = new JSONObject(json);
            boolean result = value.getBoolean("result");
            if (!result) {
                Logger.d(TAG, "handleResponse, result is false.");
                return false;
            }
            JSONObject object = value.getJSONObject("value");
            // Only the first component and its first contents entry are read:
            // value.components[0].resource.contents[0].apps.
            JSONArray jsonArray = object.getJSONArray("components").getJSONObject(0).getJSONObject("resource").getJSONArray("contents").getJSONObject(0).getJSONArray("apps");
            int length = jsonArray.length();
            // An empty apps array counts as success and leaves the list empty.
            if (length <= 0) {
                Logger.d(TAG, "handleResponse, app list is empty.");
                return true;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject app = jsonArray.getJSONObject(i);
                // Type 0 gives the regular placeholder icon until the downloaded icon replaces it.
                SolnoVexAppInfo info = new SolnoVexAppInfo(0);
                if (app.has("package_name")) {
                    String packageName = app.getString("package_name");
                    // Installed packages are dropped entirely; an entry without package_name skips
                    // this check and is kept.
                    if (SolnoVexUtils.isAppInstalled(packageName)) {
                        Logger.d(TAG, "handleResponse, " + packageName + " is installed.");
                        continue;
                    }
                    info.setDescription(packageName);
                }
                // Server fields are stored in RemoteItem slots with unrelated names, for example
                // id in timeMillis, download_url in iconUrl and version_name in thumbnailUrl;
                // toPackageData reads them back from the same slots.
                if (app.has("id")) {
                    info.setTimeMillis(app.getLong("id"));
                }
                if (app.has("title_zh")) {
                    info.setTitle(app.getString("title_zh"));
                }
                if (app.has("title_en")) {
                    info.setUrl(app.getString("title_en"));
                }
                if (app.has("cp")) {
                    info.setVersion(app.getInt("cp"));
                }
                if (app.has("cpdps")) {
                    info.setExtra(app.getString("cpdps"));
                }
                if (app.has("encryptParam")) {
                    info.setJson(app.getJSONObject("encryptParam"));
                }
                if (app.has("app_remark")) {
                    info.setPreviewUrl(app.getString("app_remark"));
                }
                if (app.has("download_count")) {
                    info.setSize(app.getLong("download_count"));
                }
                if (app.has("score")) {
                    info.setRating(app.getDouble("score"));
                }
                if (app.has("version_name")) {
                    info.setThumbnailUrl(app.getString("version_name"));
                }
                if (app.has("version_code")) {
                    // version_code, offical and size arrive as strings and are parsed to numbers;
                    // a non-numeric value throws, the outer catch returns false, and onResponse
                    // then ignores every app parsed so far.
                    info.setSortOrder(Integer.parseInt(app.getString("version_code")));
                }
                if (app.has("download_url")) {
                    info.setIconUrl(app.getString("download_url"));
                }
                if (app.has("icon_url")) {
                    // The icon URL is kept in the category string that SolnoVexAppInfo later
                    // compares against to recognise icon responses.
                    info.setCategory(app.getString("icon_url"));
                }
                if (app.has("offical")) {
                    info.setLevel(Integer.parseInt(app.getString("offical")));
                }
                if (app.has("size")) {
                    info.setUpdateTime(Long.parseLong(app.getString("size")));
                }
                // This int overload fills category2, separate from the icon URL string set just
                // above.
                if (app.has("category")) {
                    info.setCategory(app.getInt("category"));
                }
                if (app.has("developer")) {
                    info.setStatus(app.getString("developer"));
                }
                if (app.has("privacyPolicyUrl")) {
                    info.setLanguage(app.getString("privacyPolicyUrl"));
                }
                if (app.has("dspId")) {
                    info.setDspId(app.getString("dspId"));
                }
                if (app.has("apkId")) {
                    info.setApkId(app.getString("apkId"));
                }
                if (app.has("click_monitor_urls")) {
                    // The tracking URLs are used only when exactly two non-empty strings are
                    // present: the first becomes a click-start URL and the second a click-end URL.
                    // Errors here are logged without dropping the app.
                    try {
                        JSONArray urls = app.getJSONArray("click_monitor_urls");
                        if (urls.length() == 2) {
                            try {
                                if (!TextUtils.isEmpty(urls.getString(0)) && !TextUtils.isEmpty(urls.getString(1))) {
                                    info.addClickStartUrl(urls.getString(0));
                                    info.addClickEndUrl(urls.getString(1));
                                }
                            } catch (Exception e) {
                                Logger.e(TAG, "handleCpdUrl, parse json exception. ex=", e);
                            }
                        }
                    } catch (Exception e2) {
                        Logger.e(TAG, "handleCpdUrl, parse json exception. ex=", e2);
                    }
                }
                // Appends to the caller's list, so entries added before a later exception remain
                // in it even though false is returned.
                listApp.add(info);
            }
            Logger.d(TAG, "handleResponse, load recommend app num=" + listApp.size());
            return true;
        } catch (Exception e3) {
            Logger.e(TAG, "parseResponseData, parse json exception. ex=", e3);
            return false;
        }
    }
}
