/*
 * Holds one remotely recommended app, with its icon, up to three screenshots and tracking URLs,
 * and serves as the HTTP callback for its own image downloads. loadIcon requests the URL held in
 * the category string and loadScreenshots requests the URLs in tags. onResponse tells the two
 * apart by comparing the URL, decodes and stores the bitmap, and posts UI updates through the
 * launcher handler to the favorite app, image view or details card. The download state in status2
 * and progress drives the labels from getStatusTitle and getStatusIconTitle. toPackageData packs
 * the stored fields into a PackageData, appending tracking parameters to the download URL.
 */
package app.remote;

import android.content.ComponentName;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evmerel.appstore.openinterface.PackageData;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;
import com.evmerel.launcher2.solnovex.detailscard.DetailsCardView;
import com.evmerel.launcher2.solnovex.favouriteapps.FavoriteApp;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;

import dispatch.ReportParam;
import icon.IconProcessUtil;
import solnovex.SolnoVexUtils;
import solnovex.ItemChangeListener;
import log2.Logger;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherUtilities;

import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.HttpDownloader;
import app.http.HttpRequester;

/**
 * Extends RemoteItem, whose general slots such as description, category and tags carry the server
 * fields as mapped in DownloadRecommendModel.parseJson.
 */
public class SolnoVexAppInfo extends RemoteItem implements HttpDownloader.HttpCallback {
    private static final String TAG = "SolnoVex.AppInfo";
    /**
     * Returned through toPackageData under third_expand_param.
     */
    public String adxStParam = "";
    public String apkId = "";
    public int category2;
    public ImageView imageView;
    public boolean recommend;
    public boolean selected;
    /**
     * Created with length three on the first setScreenshot call and indexed by screenshot
     * position.
     */
    public ItemChangeListener[] screenshots;
    /**
     * 1 marks the share entry, which the constructor sets up with the share title and default
     * icon; any other value uses the regular placeholder icon.
     */
    public int type = 0;
    public Bitmap icon = null;
    public Bitmap firstScreenshot = null;
    public Bitmap secondScreenshot = null;
    public Bitmap thirdScreenshot = null;
    public Drawable iconDrawable = null;
    public DetailsCardView card = null;
    public FavoriteApp favoriteApp = null;
    public int listPosition = 0;
    public int position = 0;
    public int progress = 0;
    public boolean enabled;
    /**
     * Download state code read by both status title methods; setStatus(int) writes here.
     */
    public int status2 = 0;
    public ComponentName component = null;
    public ArrayList<String> showUrls = new ArrayList<>();
    /**
     * Filled in pairs with clickEndUrls by parseJson from click_monitor_urls.
     */
    public ArrayList<String> clickStartUrls = new ArrayList<>();
    public ArrayList<String> installUrls = new ArrayList<>();
    public ArrayList<String> clickEndUrls = new ArrayList<>();
    public String title2 = "";
    public String dspId = "";
    public ArrayList<SolnoVexAppInfo> relatedApps = null;

    /**
     * Placeholder icons are assigned here, so icon and iconDrawable are set before any download
     * completes.
     */
    public SolnoVexAppInfo(int type) {
        this.type = type;
        if (type == 1) {
            setTitle(LauncherApplication.getInstance().getResources().getString(R.string.live_folder_share));
            this.icon = SolnoVexUtils.loadDefaultIconBitmap();
            this.iconDrawable = SolnoVexUtils.loadDefaultIconDrawable();
            return;
        }
        this.icon = SolnoVexUtils.loadIconBitmap();
        this.iconDrawable = SolnoVexUtils.loadIconDrawable();
    }

    /**
     * Name of the app's developer as the recommendation server reports it.
     */
    public String developer = "";

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    /**
     * The app's package name; the server's package_name is stored in the description field.
     */
    public String getPackageName() {
        return getDescription();
    }

    public String getDeveloper() {
        return developer;
    }

    public void setRelatedApps(ArrayList<SolnoVexAppInfo> relatedApp) {
        this.relatedApps = relatedApp;
    }

    public ArrayList<SolnoVexAppInfo> getRelatedApps() {
        return this.relatedApps;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    public void setListPosition(int index) {
        this.listPosition = index;
    }

    public int getListPosition() {
        return this.listPosition;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setStatus(int status) {
        this.status2 = status;
    }

    public int getStatus2() {
        return this.status2;
    }

    public void setComponent(ComponentName componentName) {
        this.component = componentName;
    }

    public ComponentName getComponent() {
        return this.component;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void addShowUrl(String url) {
        this.showUrls.add(url);
    }

    public void addInstallUrl(String url) {
        this.installUrls.add(url);
    }

    public void addClickStartUrl(String url) {
        this.clickStartUrls.add(url);
    }

    public void addClickEndUrl(String url) {
        this.clickEndUrls.add(url);
    }

    public ArrayList<String> getClickStartUrls() {
        return this.clickStartUrls;
    }

    public ArrayList<String> getShowUrls() {
        return this.showUrls;
    }

    public ArrayList<String> getInstallUrls() {
        return this.installUrls;
    }

    public ArrayList<String> getClickEndUrls() {
        return this.clickEndUrls;
    }

    public int getType() {
        return this.type;
    }

    public void setTitle3(String title) {
        this.title2 = title;
    }

    /**
     * position must be 0 to 2, or the array write throws.
     */
    public void setScreenshot(int position, ItemChangeListener listener) {
        if (this.screenshots == null) {
            this.screenshots = new ItemChangeListener[3];
        }
        this.screenshots[position] = listener;
    }

    public void setCategory(int category) {
        this.category2 = category;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public void setAdxStParam(String param) {
        this.adxStParam = param;
    }

    public void setApkId(String apkId) {
        this.apkId = apkId;
    }

    public void setDspId(String dspId) {
        this.dspId = dspId;
    }

    public boolean isRecommend() {
        return this.recommend;
    }

    public String getAdxStParam() {
        return this.adxStParam;
    }

    public int getCategory2() {
        return this.category2;
    }

    public void setCard(DetailsCardView card) {
        this.card = card;
    }

    public void setFavoriteApp(FavoriteApp favoriteApp) {
        this.favoriteApp = favoriteApp;
    }

    public FavoriteApp getFavoriteApp() {
        return this.favoriteApp;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return this.progress;
    }

    public ItemChangeListener[] getScreenshots() {
        return this.screenshots;
    }

    public void clearScreenshots() {
        if (this.screenshots != null) {
            this.screenshots = null;
        }
    }

    /**
     * This object is passed as the callback, so the result comes back through onResponse or
     * onFailed, which recognise it by the URL equal to category.
     */
    public void loadIcon() {
        Logger.d(TAG, "start load icon. title=" + getTitle());
        HttpRequester.getInstance().get(getCategory(), this);
    }

    /**
     * Only the first three tags have screenshot slots; a fourth or later tag is never requested,
     * because no condition matches for i above 2.
     */
    public void loadScreenshots() {
        int size = this.tags.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Only request the screenshots that have not been loaded yet
                if ((i == 0 && this.firstScreenshot == null) || (i == 1 && this.secondScreenshot == null) || (i == 2 && this.thirdScreenshot == null)) {
                    HttpRequester.getInstance().get(this.tags.get(i), this);
                }
            }
        }
    }

    /**
     * Returns true when tags is empty. With two tags, only the first two slots must be filled and
     * the third is not checked.
     */
    public boolean allScreenshotsLoaded() {
        int size = this.tags.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if ((i == 0 && this.firstScreenshot == null) || ((i == 1 && this.secondScreenshot == null) || (i == 2 && this.thirdScreenshot == null))) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * True as soon as any slot among the first three tags holds a bitmap; with no tags at all it
     * also returns true.
     */
    public boolean anyScreenshotLoaded() {
        if (this.tags.size() > 0) {
            for (int i = 0; i < this.tags.size(); i++) {
                if ((i == 0 && this.firstScreenshot != null) || (i == 1 && this.secondScreenshot != null) || (i == 2 && this.thirdScreenshot != null)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFailed(final String url, int errorCode) {
        Logger.d(TAG, "onFailed code=" + errorCode + ", title=" + getTitle() + ", url=" + url);
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            Handler handler = launcher.getHandler();
            // Icon failures are only logged. A screenshot failure reaches the card only while no
            // screenshot has loaded, so one earlier success hides later failures.
            if (!url.equals(this.category) && this.tags.contains(url)) {
                if (anyScreenshotLoaded()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (SolnoVexAppInfo.this.card != null) {
                            SolnoVexAppInfo.this.card.onRequestFailed();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onResponse(String url, Response response) {
        Logger.d(TAG, "onResponse title=" + getTitle() + ", url=" + url);
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.w(TAG, "onResponse occur error! launcher is null.");
            return;
        }
        Handler handler = launcher.getHandler();
        Bitmap bitmap = null;
        ResponseBody body = response.body();
        if (body != null) {
            // contentLength is -1 when the length is unknown, and that value is reported as it is.
            int downloadSize = (int) body.contentLength();
            reportDownload(getTitle(), downloadSize);
        }
        InputStream inputStream = null;
        try {
            // A null body makes this call throw; the empty catch leaves bitmap null, which each
            // branch below treats as a failed decode.
            inputStream = body.byteStream();
            bitmap = SolnoVexUtils.decodeStream(inputStream);
        } catch (Exception e) {
        } finally {
            LauncherUtilities.closeQuietly(inputStream);
        }
        // Icon and screenshot downloads share this callback, so the requested URL picks the
        // branch; a URL matching neither is decoded and then ignored.
        if (url.equals(this.category)) {
            if (bitmap == null) {
                Logger.d(TAG, "onResponse app icon bitmap is null");
                return;
            }
            CopyableBitmapDrawable copyableBitmapDrawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), bitmap);
            // The downloaded icon is redrawn through IconProcessUtil and scaled to the icon_width
            // dimension in both directions.
            Bitmap redrawnIcon = IconProcessUtil.redrawDefaultIcon(launcher, copyableBitmapDrawable);
            int size = launcher.getResources().getDimensionPixelSize(R.dimen.icon_width);
            this.icon = SolnoVexUtils.scaleIcon(redrawnIcon, size, size);
            this.iconDrawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), this.icon);
            CopyableBitmapDrawable copyableBitmapDrawable2 = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), this.icon);
            // icon and iconDrawable are assigned before posting, so the runnable applies the new
            // values.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (SolnoVexAppInfo.this.favoriteApp != null) {
                        SolnoVexAppInfo.this.favoriteApp.setIcon(SolnoVexAppInfo.this.iconDrawable, true);
                    }
                    if (SolnoVexAppInfo.this.imageView != null) {
                        SolnoVexAppInfo.this.imageView.setImageBitmap(SolnoVexAppInfo.this.icon);
                    }
                }
            });
        } else if (this.tags.contains(url)) {
            // Success is signalled to the card as soon as a screenshot response arrives, even when
            // the bitmap below fails to decode.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (SolnoVexAppInfo.this.card != null) {
                        SolnoVexAppInfo.this.card.onRequestSuccess();
                    }
                }
            });
            if (bitmap == null) {
                Logger.d(TAG, "onResponse screenshot bitmap is null");
                return;
            }
            final Bitmap screenshot = bitmap;
            // The index in tags picks the slot; for example, a URL at index 1 fills
            // secondScreenshot. The field keeps the result of fitIconBitmap, while the card
            // receives the bitmap as decoded.
            int position = this.tags.indexOf(url);
            switch (position) {
                case 0:
                    this.firstScreenshot = SolnoVexUtils.fitIconBitmap(bitmap);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (SolnoVexAppInfo.this.card != null) {
                                SolnoVexAppInfo.this.card.setFirstScreenShot(screenshot);
                            }
                        }
                    });
                    return;
                case 1:
                    this.secondScreenshot = SolnoVexUtils.fitIconBitmap(bitmap);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (SolnoVexAppInfo.this.card != null) {
                                SolnoVexAppInfo.this.card.setSecondScreenShot(screenshot);
                            }
                        }
                    });
                    return;
                case 2:
                    this.thirdScreenshot = SolnoVexUtils.fitIconBitmap(bitmap);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (SolnoVexAppInfo.this.card != null) {
                                SolnoVexAppInfo.this.card.setThirdScreenShot(screenshot);
                            }
                        }
                    });
                    return;
                // Reached for an index of 3 or more, since only three slots exist.
                default:
                    Logger.d(TAG, "onResponse unknown url=" + url);
                    return;
            }
        }
    }

    /**
     * downloadSize is the body's declared length passed in from onResponse.
     */
    public void reportDownload(String appName, int downloadSize) {
        // Only report the downloaded traffic when not on Wi-Fi
        if (!NetworkStateListener.getInstance().isWifiConnected()) {
            // The event carries the app name and byte count as its two parameters.
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|11|4|3431", ReportParam.of("live_folder_download_name", appName), ReportParam.of("live_folder_flow", downloadSize));
        }
    }

    public Bitmap getIcon() {
        return this.icon;
    }

    public Bitmap getFirstScreenshot() {
        return this.firstScreenshot;
    }

    public Bitmap getSecondScreenshot() {
        return this.secondScreenshot;
    }

    public Bitmap getThirdScreenshot() {
        return this.thirdScreenshot;
    }

    public Drawable getIconDrawable() {
        return this.iconDrawable;
    }

    /**
     * Reads the generic slots back as store fields: description as the package name, category as
     * the icon URL, sortOrder as the version code, updateTime as the total size and level as
     * offical.
     */
    public PackageData toPackageData() {
        PackageData packageData = new PackageData();
        packageData.mId = getTimeMillis();
        packageData.mPackageName = getDescription();
        String title = getTitle();
        // Html.fromHtml reduces any markup or entities in the title to plain text; a null title
        // stays null.
        packageData.mTitleZh = title != null ? Html.fromHtml(title, 0).toString() : title;
        packageData.mIconUrl = getCategory();
        packageData.mScore = (float) getRating();
        packageData.mVersionCode = getSortOrder();
        packageData.mVersionName = getThumbnailUrl();
        // Example: iconUrl "u?a=1", version 7, extra "x" and listPosition 2 give
        // "u?a=1&cp=7&cpdps=x&listpos=2"; ad_apk and dspid are appended only when both ids are
        // non-empty.
        StringBuilder sb = new StringBuilder(getIconUrl());
        sb.append("&");
        sb.append("cp").append("=").append(LauncherUtilities.urlEncode(String.valueOf(getVersion())));
        sb.append("&");
        sb.append("cpdps").append("=").append(LauncherUtilities.urlEncode(getExtra()));
        sb.append("&");
        sb.append("listpos").append("=").append(getListPosition());
        if (!TextUtils.isEmpty(this.apkId) && !TextUtils.isEmpty(this.dspId)) {
            sb.append("&");
            sb.append("ad_apk").append("=").append(this.apkId);
            sb.append("&");
            sb.append("dspid").append("=").append(this.dspId);
        }
        packageData.mDownloadUrl = sb.toString();
        packageData.mTotalSize = getUpdateTime();
        packageData.mOffical = getLevel();
        packageData.mTarget = "local";
        packageData.mIsUpdate = 0;
        packageData.mOriginId = 1;
        packageData.mModuleId = getModuleId();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adx_st_param", this.adxStParam);
        } catch (JSONException e) {
            Logger.d(TAG, "createPackageData: create json exception = " + e);
        }
        // adx_st_param travels as a serialized JSON string under the third_expand_param key.
        packageData.mThirdParams.put("third_expand_param", jsonObject.toString());
        return packageData;
    }

    /**
     * Recommended items always report the download recommend module. For other items the result
     * depends on getLastFolderId of the favorite layout, and it stays -1, giving
     * launcher_folder_2, when the launcher or layout is absent.
     */
    public final String getModuleId() {
        if (isRecommend()) {
            return "launcher_folder_download_recommend";
        }
        long folderId = -1;
        if (Launcher.getInstance() != null && Launcher.getInstance().getFavoriteLayout(false) != null) {
            folderId = Launcher.getInstance().getFavoriteLayout(false).getLastFolderId();
        }
        // Folder id 1 is reported under its own module id
        return folderId == 1L ? "launcher_folder_4" : "launcher_folder_2";
    }

    /**
     * When SolnoVexModel.isEnabled() is true, only three labels are used: download for 0,
     * go-to-download for 4 and details for anything else. Otherwise the switch maps each download
     * state, and 1 shows the progress as a percentage, such as "45%". A status that is not listed,
     * such as 3, yields an empty string.
     */
    public String getStatusTitle() {
        int status = getStatus2();
        boolean jumpAppstore = SolnoVexModel.isEnabled();
        String statusTitle = "";
        Resources resources = LauncherApplication.getInstance().getResources();
        if (jumpAppstore) {
            if (status == 0) {
                statusTitle = resources.getString(R.string.app_download);
            } else if (status == 4) {
                statusTitle = resources.getString(R.string.app_go_to_download);
            } else {
                statusTitle = resources.getString(R.string.app_details);
            }
        } else {
            switch (status) {
                case -1:
                case 7:
                    statusTitle = resources.getString(R.string.app_open);
                    break;
                case 0:
                case 10:
                    statusTitle = resources.getString(R.string.app_download);
                    break;
                case 1:
                    statusTitle = String.valueOf(this.progress) + "%";
                    break;
                case 2:
                    statusTitle = resources.getString(R.string.app_install);
                    break;
                case 4:
                    statusTitle = resources.getString(R.string.app_go_to_download);
                    break;
                case 5:
                    statusTitle = resources.getString(R.string.download_failed);
                    break;
                case 6:
                    statusTitle = resources.getString(R.string.download_failed_re_download);
                    break;
                case 8:
                case 9:
                    statusTitle = resources.getString(R.string.download_uninstalled);
                    break;
            }
        }
        Logger.d(TAG, "getStatusTitle jumpAppstore=" + jumpAppstore + ", status=" + status + ", title=" + statusTitle);
        return statusTitle;
    }

    /**
     * Matches the non-store branch of getStatusTitle, except that 1 shows a downloading label
     * instead of a percentage and 8 and 9 use the uninstalled click-to-download label; statuses
     * that are not listed give an empty string.
     */
    public String getStatusIconTitle() {
        String statusTitle = "";
        Resources resources = LauncherApplication.getInstance().getResources();
        int status = getStatus2();
        switch (status) {
            case -1:
            case 7:
                statusTitle = resources.getString(R.string.app_open);
                break;
            case 0:
            case 10:
                statusTitle = resources.getString(R.string.app_download);
                break;
            case 1:
                statusTitle = resources.getString(R.string.download_downloading);
                break;
            case 2:
                statusTitle = resources.getString(R.string.app_install);
                break;
            case 4:
                statusTitle = resources.getString(R.string.app_go_to_download);
                break;
            case 5:
                statusTitle = resources.getString(R.string.download_failed);
                break;
            case 6:
                statusTitle = resources.getString(R.string.download_failed_re_download);
                break;
            case 8:
            case 9:
                statusTitle = resources.getString(R.string.download_uninstalled_click_download);
                break;
        }
        Logger.d(TAG, "getStatusIconTitle jumpAppstore=, status=" + status + ", title=" + statusTitle);
        return statusTitle;
    }

    @Override
    public String toString() {
        // Reads the RemoteItem fields directly, labelling them with their server meanings:
        // timeMillis as the id and description as the package name.
        return "mId=" + this.timeMillis + ", mTitleZH=" + this.title + ", mPackageName=" + this.description + ", mIndex=" + this.listPosition;
    }
}
