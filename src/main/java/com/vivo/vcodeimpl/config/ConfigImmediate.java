/*
 * Registers three broadcast receivers, only when a system property allows it, through which a
 * sender holding WRITE_SECURE_SETTINGS can change saved module configs or copy cache files. One
 * receiver sets every event of a module to post type "0", one resets a module's last load and
 * report times to 1, and one copies quality and discard cache files out of files/temp. Config
 * changes go both to ConfigManager's in-memory copy and to the copy saved by ConfigSPManager.
 * Cache files are found by matching their names in files/temp against CacheUtil's regexes.
 */
package com.vivo.vcodeimpl.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import app.config.ConfigSPManager;
import storage.MMKVStore;

import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.cache.CacheFile;
import com.vivo.vcodecommon.cache.CacheUtil;
import com.vivo.vcodecommon.io.FileUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigImmediate {
    /**
     * Holder idiom: the JVM creates the single instance when this class is first initialised, with
     * no explicit locking, and the private constructor below keeps others from being made.
     */
    public static class InstanceHolder{
        private final static ConfigImmediate instance = new ConfigImmediate();
        public static ConfigImmediate getInstance(){
            return instance;
        }
    }

    private ConfigImmediate() {
    }

    public static ConfigImmediate getInstance(){
        return ConfigImmediate.InstanceHolder.getInstance();
    }

    /**
     * Does nothing unless the system property com.vivo.vcode.imme reads exactly "yes" (the default
     * is "no"). Each call that passes the check registers a fresh set of three receivers;
     * synchronized only keeps two calls from interleaving.
     */
    public synchronized void registerImmeReceivers(Context context) {
        if (!"yes".equals(SystemUtil.getSystemProperties("com.vivo.vcode.imme", "no"))) {
            LogUtil.d("_V_VCode/ConfigImmediate", " configImmediate can not imme");
            return;
        }

        IntentFilter filter = new IntentFilter("com.vivo.vcode.imme_config");
        // API levels above 33 require an exported or not-exported flag for receivers registered at
        // run time; the permission argument still limits who may send.
        if (Build.VERSION.SDK_INT > 33) {
            context.registerReceiver(new ImmeConfigReceiver(), filter, android.Manifest.permission.WRITE_SECURE_SETTINGS, null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(new ImmeConfigReceiver(), filter, android.Manifest.permission.WRITE_SECURE_SETTINGS, null);
        }

        // Creates files/temp, the folder listCacheFiles scans, through the tracker's context
        // rather than the one passed in.
        new File(TrackerConfigImpl.getInstance().getContext().getFilesDir() + "/temp").mkdirs();

        IntentFilter qualityFilter = new IntentFilter("com.vivo.vcode.copy.quality");
        if (Build.VERSION.SDK_INT > 33) {
            context.registerReceiver(new QualityCopyReceiver(), qualityFilter, android.Manifest.permission.WRITE_SECURE_SETTINGS, null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(new QualityCopyReceiver(), qualityFilter, android.Manifest.permission.WRITE_SECURE_SETTINGS, null);
        }
        IntentFilter timeFilter = new IntentFilter("com.vivo.vcode.time");
        if (Build.VERSION.SDK_INT > 33) {
            context.registerReceiver(new TimeReceiver(), timeFilter, android.Manifest.permission.WRITE_SECURE_SETTINGS, null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(new TimeReceiver(), timeFilter, android.Manifest.permission.WRITE_SECURE_SETTINGS, null);
        }
    }

    /**
     * Static receiver that reads the module id from the extra "mid" and works on ConfigManager's
     * in-memory config rather than the saved one.
     */
    public static class ImmeConfigReceiver extends BroadcastReceiver {

        private ImmeConfigReceiver() {
        }

        @Override public void onReceive(Context context, Intent intent) {
            String moduleId = intent.getStringExtra("mid");
            ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
            if (moduleConfig == null) {
                LogUtil.d("_V_VCode/ConfigImmediate", moduleId + " config is empty");
                return;
            }

            List<ModuleConfig.EventConfig> eventConfigs = moduleConfig.getEventConfigs();
            // getEventConfigs returns null for a module with no events, hence both checks.
            if (eventConfigs == null || eventConfigs.size() == 0) {
                LogUtil.d("_V_VCode/ConfigImmediate", moduleId + " event is empty");
                return;
            }

            // The list holds the stored EventConfig objects themselves, so these edits change the
            // in-memory config even before updateConfig runs; afterwards isPostTypeOne is false
            // for every event.
            for(ModuleConfig.EventConfig eventConfig : eventConfigs) {
                eventConfig.setPostType("0");
            }
            ConfigManager.getInstance().updateConfig(moduleConfig);
            ConfigSPManager.saveModuleConfig(moduleId, moduleConfig);
        }
    }

    /**
     * Inner class, so each instance belongs to the ConfigImmediate that created it and calls that
     * instance's copyCacheFiles.
     */
    public class QualityCopyReceiver extends BroadcastReceiver {

        private QualityCopyReceiver() {
        }

        @Override public void onReceive(Context context, Intent intent) {
            copyCacheFiles();
        }
    }

    public class TimeReceiver extends BroadcastReceiver {

        private TimeReceiver() {
        }

        /**
         * Starts from the saved copy, not ConfigManager's, and does nothing when no config is
         * saved; the config is saved first and then handed to ConfigManager.
         */
        @Override public void onReceive(Context context, Intent intent) {
            String moduleId = intent.getStringExtra("mid");
            ModuleConfig moduleConfig = ConfigSPManager.loadModuleConfig(moduleId);
            if (moduleConfig != null) {
                moduleConfig.setLastReportTime(1L);
                moduleConfig.setLastLoadTime(1L);
                ConfigSPManager.saveModuleConfig(moduleId, moduleConfig);
                ConfigManager.getInstance().updateConfig(moduleConfig);
            }
        }
    }

    /**
     * Each quality file, then each discard file, is copied from files/temp to files/vcode under
     * the same name, and its text is also stored under the key "quality" or "discard" in an MMKV
     * store named after the file. An empty quality list returns before any discard file is looked
     * at.
     */
    public void copyCacheFiles() {
        List<CacheFile> cacheFiles = listCacheFiles("quality", null);
        if (cacheFiles == null || cacheFiles.size() == 0) {
            LogUtil.w("VCodeI", " quality copy null ");
            return;
        }
        for (CacheFile cacheFile : cacheFiles) {
            String msg = FileUtil.readFile(cacheFile.getFile());
            FileUtil.writeFile(new File(TrackerConfigImpl.getInstance().getContext().getFilesDir() + "/vcode/" + cacheFile.getFile().getName()), msg);
            MMKVStore mmkvStore = new MMKVStore(cacheFile.getFile().getName());
            mmkvStore.putString("quality", msg);
            mmkvStore.commit();
            LogUtil.w("VCodeI", " quality copy complete ");
        }

        List<CacheFile> cacheFiles1 = listCacheFiles("discard", null);
        if (cacheFiles1 == null || cacheFiles1.size() == 0) {
            LogUtil.w("VCodeI", " discard copy null ");
            return;
        }
        for (CacheFile cacheFile : cacheFiles1) {
            String msg = FileUtil.readFile(cacheFile.getFile());
            FileUtil.writeFile(new File(TrackerConfigImpl.getInstance().getContext().getFilesDir() + "/vcode/" + cacheFile.getFile().getName()), msg);
            MMKVStore mmkvStore = new MMKVStore(cacheFile.getFile().getName());
            mmkvStore.putString("discard", msg);
            mmkvStore.commit();
            LogUtil.w("VCodeI", " discard copy complete ");
        }
    }

    /**
     * Returns the value a file name carries for type, or null. In the original mode it is group 1
     * of the main regex. Otherwise group 1 must equal remoteID plus "_": with remoteID "p1", a
     * name whose first group is "p1_" yields group 2. A null or empty remoteID yields null, so
     * copyCacheFiles, which passes null, finds files only in the original mode.
     */
    private String extractCacheValue(String file, String type, String remoteID){
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        if (SystemUtil.isUseOriginal()) {
            Pattern p = Pattern.compile(CacheUtil.getMainRegex(type));
            Matcher matcher = p.matcher(file);
            if (matcher.matches() && matcher.groupCount() >= 1) {
                return matcher.group(1);
            }
        } else {
            // group 1 is the process prefix, group 2 the value
            Pattern p = Pattern.compile(CacheUtil.getProcessRegex(type));
            Matcher matcher = p.matcher(file);
            if (matcher.matches() && !TextUtils.isEmpty(remoteID) && matcher.groupCount() >= 2) {
                String procName = matcher.group(1);

                if ((remoteID + "_").equals(procName)) {
                    return matcher.group(2);
                }
            }
        }
        return null;
    }

    /**
     * Pairs each file in files/temp whose name yields a value for type with that value. Returns
     * null for a null type, a folder that can't be made or an empty folder, and an empty list when
     * files exist but none match.
     */
    private List<CacheFile> listCacheFiles(String type, String remoteID) {
        List<CacheFile> cacheFiles = null;
        if (type == null) {
            return null;
        }
        File path = new File(TrackerConfigImpl.getInstance().getContext().getFilesDir() + "/temp");
        path.mkdirs();
        if (!path.exists()) {
            return null;
        }
        String[] file = path.list();
        if (file != null && file.length != 0) {
            cacheFiles = new ArrayList<>();

            for (String fileName : file) {
                String moduleId = extractCacheValue(fileName, type, remoteID);

                if (!TextUtils.isEmpty(moduleId)) {
                    File cacheFile = new File(path.getAbsolutePath(), fileName);

                    // Skips a file removed between list() and this check.
                    if (cacheFile.exists()) {
                        cacheFiles.add(new CacheFile(cacheFile, moduleId));
                    }
                }
            }
        }
        return cacheFiles;
    }
}
