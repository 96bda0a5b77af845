/*
 * Loads icon mask definitions from JSON assets into three title-keyed maps held by a process-wide
 * singleton: outer masks, three-icon folder preview masks and square folder preview masks.
 * initMasks picks asset names by a screen-size check, reads each file with readMaskList, then
 * buildMaskMap computes each mask's padding and keys it by title. The outer and folder-three maps
 * load only while one of them is empty, but the square map is rebuilt on every call. clearCaches
 * empties all three on the data worker thread, so the next initMasks reloads them.
 */
package app.iconmask;

import com.evmerel.launcher2.LauncherApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.launcher.DataWorkerThread;
import app.launcher.settings.ScreenScaler;
import app.theme.ThemeUtils;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import log2.Logger;

/**
 * The IconMaskManager is to manager all of the data about icon mask. The data is an map about icon mask, it saves
 * all of the icon mask data.
 */
public final class IconMaskManager {
    private static final String TAG = "Launcher.IconMaskManager";

    /**
     * Replaced wholesale by initMasks, so a reference obtained earlier keeps pointing at the old
     * map.
     */
    public ConcurrentHashMap<String, IconMaskData> outerMaskMap = new ConcurrentHashMap<String, IconMaskData>();


    /**
     * folder three preview outer mask map
     */
    public ConcurrentHashMap<String, IconMaskData> folderThreeOuterMaskMap = new ConcurrentHashMap<String, IconMaskData>();

    /**
     * Masks for the original folder preview icons.
     */
    public ConcurrentHashMap<String, IconMaskData> squareIconOuterMaskMap = new ConcurrentHashMap<String, IconMaskData>();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile IconMaskManager instance = null;

    /**
     * build a iconmaskmanager instance.
     * @return The iconmaskmanager instance.
     */
    public static IconMaskManager getInstance() {
        if (instance == null) {
            synchronized (IconMaskManager.class) {
                if (instance == null) {
                    instance = new IconMaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clearing runs later on the data worker thread, not before this returns; the config flag is
     * set only after all three maps are emptied.
     */
    public void clearCaches() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                outerMaskMap.clear();
                folderThreeOuterMaskMap.clear();
                squareIconOuterMaskMap.clear();
                LauncherConfig.getInstance().setMaskCacheCleared(true);
            }
        };

        DataWorkerThread.getInstance().post(runnable);
    }

    public ConcurrentHashMap<String, IconMaskData> getOuterMaskMap() {
        return outerMaskMap;
    }

    public ConcurrentHashMap<String, IconMaskData> getOuterMaskMapRef() {
        return outerMaskMap;
    }

    public ConcurrentHashMap<String, IconMaskData> getSquareIconOuterMaskMap() {
        return squareIconOuterMaskMap;
    }

    /**
     * Initialize the icon mask data.which read the json file from the assets.
     */
    public synchronized void initMasks() {
        // The method is synchronized, so two calls never load and swap maps at the same time.
        Logger.i2(TAG, "initIconMask begin");
        TraceHelper.traceInstance.beginTraceWithResult("initIconMask");

        boolean screen = ScreenScaler.getInstance().isScreen1080x2520();
        // Reloading both when either is empty keeps them built from the same pair of asset files.
        if (outerMaskMap.isEmpty() || folderThreeOuterMaskMap.isEmpty()) {
            TraceHelper.traceInstance.beginTraceWithResult("outerMaskList");
            ArrayList<IconMaskData> outerMaskList = readMaskList(screen ? "flip_mask.json" : "outer_mask.json");
            TraceHelper.traceInstance.endTraceInstance();
            TraceHelper.traceInstance.beginTraceWithResult("mOuterMaskMap");
            outerMaskMap = buildMaskMap(outerMaskList);
            TraceHelper.traceInstance.endTraceInstance();

            folderThreeOuterMaskMap = buildMaskMap(readMaskList(screen ? "folder_three_flip_mask.json" : "folder_three_outer_mask.json"));
            // For an unrecognised theme version, each outer mask whose title also appears in the
            // folder-three map is swapped for that folder-three mask; titles found only in the
            // folder-three map are not added, since replace acts only on present keys.
            if (!ThemeUtils.isKnownThemeVersion()) {
                Logger.d(TAG, "initIconMask three folder");
                for (Map.Entry<String, IconMaskData> entry : folderThreeOuterMaskMap.entrySet()) {
                    if (outerMaskMap.containsKey(entry.getKey())) {
                        outerMaskMap.replace(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        Logger.i2(TAG, "initIconMask end mOuterMaskMap size: " + outerMaskMap.size() + ", mFolderThreeOuterMaskMap size: " + folderThreeOuterMaskMap.size());

        TraceHelper.traceInstance.beginTraceWithResult("originFolderPreviewMaskList");
        ArrayList<IconMaskData> originFolderPreviewMaskList = readMaskList(screen ? "origin_preview_folder_flip_mask.json" : "origin_preview_folder_outer_mask.json");
        TraceHelper.traceInstance.endTraceInstance();

        TraceHelper.traceInstance.beginTraceWithResult("mSquareIconOuterMaskMap");
        squareIconOuterMaskMap = buildMaskMap(originFolderPreviewMaskList);
        TraceHelper.traceInstance.endTraceInstance();

        TraceHelper.traceInstance.endTraceInstance();
    }

    /**
     * reading mask data from json.
     * @param path The json file names.
     * @return IconMaskData of an Arraylist.
     */
    public final ArrayList<IconMaskData> readMaskList(final String path) {
        // Returned as is when there is no application instance or the asset cannot be opened or
        // read, so callers get an empty list rather than an exception.
        ArrayList<IconMaskData> outerMaskList = new ArrayList<IconMaskData>();

        if (LauncherApplication.getInstance() != null) {
            InputStream is = null;
            try {
                is = LauncherApplication.getInstance().getAssets().open(path);
                final BufferedReader br = new BufferedReader(new InputStreamReader(is));
                final StringBuilder title = new StringBuilder();

                String line;
                while ((line = br.readLine()) != null) {
                    title.append(line);
                }
                Logger.d(TAG, "initIconMask title = " + title.toString());
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // IconMaskData objects instead of generic maps.
                Type type = new TypeToken<ArrayList<IconMaskData>>() {
                }.getType();
                Gson gs = new Gson();
                outerMaskList = gs.fromJson(title.toString(), type);
            } catch (IOException e) {
                Logger.d(TAG, "initIconMask get inner_mask failed.e = " + e);
            } finally {
                LauncherUtilities.closeQuietly(is);
            }
        }
        return outerMaskList;
    }

    public final ConcurrentHashMap<String, IconMaskData> buildMaskMap(ArrayList<IconMaskData> maskList) {
        ConcurrentHashMap<String, IconMaskData> map = new ConcurrentHashMap<>();
        // Titles act as keys: a later entry with a duplicate title overwrites the earlier one, and
        // a null title makes put throw because ConcurrentHashMap rejects null keys.
        for (IconMaskData iconMaskData : maskList) {
            // Padding is computed here, once per load, so each mask in a built map has its padding
            // fields set.
            iconMaskData.calculatePadding();
            map.put(iconMaskData.mTitle, iconMaskData);
        }
        return map;
    }
}
