package download;

import com.evmerel.launcher2.data.info.AppEntryInfo;
import com.evmerel.launcher2.data.info.AppInfo;

import java.util.ArrayList;

import app.launcher.changed.AppChangedHandleQueue;

/**
 * One change of an app the store is downloading, queued for the download handler: 1 created,
 * 2 icon updated, 3 progress updated, 4 deleted, 5 install started, 6 install failed.
 */
public class DownloadEvent implements AppChangedHandleQueue.ChangedRequest {
    /** Type of the download handler in the changed-request queue. */
    public static final int REQUEST_TYPE = 2;

    public final int eventType;
    public AppInfo appInfo;
    public AppEntryInfo entryInfo;

    public DownloadEvent(int eventType) {
        // The code is not checked against the six known values.
        this.eventType = eventType;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * Creates the entry info the handler reads; the caller fills it before queueing the event.
     */
    public AppEntryInfo build() {
        // Each call makes a new entry and replaces the one kept before; getEntryInfo is null until
        // the first build.
        entryInfo = new AppEntryInfo();
        // With no app info or no package name, the entry is left without a package.
        if (appInfo != null && appInfo.getPackageName() != null) {
            entryInfo.setPackageName(appInfo.getPackageName());
        }
        return entryInfo;
    }

    public AppEntryInfo getEntryInfo() {
        return entryInfo;
    }

    public int getEventType() {
        return eventType;
    }

    @Override
    public int getRequestType() {
        // Every event code gets the same request type, so the queue hands all of them to the
        // download handler.
        return REQUEST_TYPE;
    }

    /**
     * Download events are never merged; each progress step is shown.
     */
    @Override
    public boolean tryMerge(ArrayList<AppChangedHandleQueue.ChangedRequest> queue) {
        return false;
    }
}
