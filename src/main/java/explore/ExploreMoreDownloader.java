package explore;

import android.text.TextUtils;

import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.uninstall2.AppExecutors;
import app.util3.SpProxy;
import log2.Logger;

/**
 * Fetches the preview image of the "explore more" widget entry into the widget download folder.
 * The image address comes from the stored explore-more config, the page the entry opens from the
 * stored explore-more url. A download that failed is tried again when the network comes back.
 */
public class ExploreMoreDownloader implements NetworkStateListener.NetworkChangeListener {
    private static final String TAG = "ExploreMoreDownloader";
    /** Folder the widget menu reads the preview from. */
    public static final String DOWNLOAD_DIR = "/data/bbkcore/download/widget/exploreMore";
    /**
     * Applies to connecting and to each read separately, so a stalled transfer fails after 15 s
     * without data.
     */
    private static final int TIMEOUT_MS = 15000;

    private static final ExploreMoreDownloader INSTANCE = new ExploreMoreDownloader();

    /**
     * downloading allows one download at a time. pending records that the last download failed, so
     * onNetworkChanged starts a retry.
     */
    private volatile boolean downloading = false;
    private volatile boolean pending = false;

    public static ExploreMoreDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * @return true when a page url is stored and its preview image is on disk
     */
    public boolean isReady() {
        // Both must be present, because the entry opens the url and shows the stored preview.
        return !TextUtils.isEmpty(getUrl()) && getPreviewFile().exists();
    }

    public String getUrl() {
        return SpProxy.getWidgetExploreMoreUrl();
    }

    /**
     * Downloads the preview on a worker thread; a call while one runs is ignored.
     */
    public void startDownload() {
        final String imageUrl = SpProxy.getWidgetExploreMoreConfig();
        if (TextUtils.isEmpty(imageUrl)) {
            Logger.debug(TAG, "startDownload: no explore-more config");
            return;
        }
        // A call while a download runs is dropped, not queued. If the running download fails,
        // pending still causes a retry.
        if (downloading) {
            return;
        }
        downloading = true;
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // pending becomes true only after a failed download and false after a
                    // successful one.
                    pending = !download(imageUrl);
                } finally {
                    // Cleared in finally so that a runtime exception in download cannot block
                    // every later start.
                    downloading = false;
                }
            }
        });
    }

    @Override
    public void onNetworkChanged(NetworkStateListener.NetworkType type, boolean available) {
        // A network event with no failed download waiting does nothing, whatever its type.
        if (available && pending) {
            startDownload();
        }
    }

    private File getPreviewFile() {
        return new File(DOWNLOAD_DIR, "preview.png");
    }

    private boolean download(String imageUrl) {
        File dir = new File(DOWNLOAD_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.error(TAG, "cannot create " + DOWNLOAD_DIR);
            return false;
        }
        File target = getPreviewFile();
        // The image is written to a temporary file and then renamed, so the preview file is never
        // left half written.
        File temp = new File(dir, "preview.tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            // Any status but 200 counts as a failure and leaves pending set for a retry.
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.error(TAG, "download failed, http " + code);
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (!temp.renameTo(target)) {
                Logger.error(TAG, "cannot move preview into place");
                return false;
            }
            Logger.debug(TAG, "preview downloaded to " + target);
            return true;
        } catch (IOException e) {
            Logger.errorWithThrowable(TAG, "download failed", e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Always deleted. After a successful rename nothing is left under this name; after a
            // failure this drops the partial download.
            temp.delete();
        }
    }
}
