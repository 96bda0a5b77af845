/*
 * Caches the SDK's tunable settings, loading them once from shared preferences when the singleton
 * is first built and using built-in defaults for absent keys. Getters return the cached values,
 * and update methods write new values back to preferences so the next process starts with them.
 * Request modes are stored as "type:mode" pairs joined by ";", and NLP order is stored as
 * ";"-joined entries. The parse and update methods convert between those strings and the in-memory
 * map and list. Only instance creation is synchronized; reads and updates are not.
 */
package com.vivo.aisdk.config;

import android.text.TextUtils;

import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.SPUtils;
import com.vivo.aisdk.support.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigManager {
    /**
     * 3 * 24 * 3600 = 259200 as an int, then "* 1000L" widens it to long, giving 259,200,000 ms,
     * which is three days.
     */
    public final static long DEFAULT_QUERY_INTERVAL = 3 * 24 * 3600 * 1000L;
    // default request modes, ";" separated "classType:mode" pairs
    private static final String SP_DV_REQUESTMODE = "1:1;3:1;4:1;5:1;6:1;7:4;8:4;9:4;12:1;13:4;14:1;15:1;16:1;17:1;18:1";
    // default nlp order {0;24;27;10;11;3;16;15;19;17;18;22;2;21;20;23;1}
    private static final String SP_DV_NLPORDER = "0;24;27;10;11;3;16;15;19;17;18;22;2;21;20;23;1";
    private static final String TAG = "ConfigManager";
    private static final String SP_UPLOAD_MODE = "aisdk_uploadMode";
    private static final String SP_NLP_ORDER = "aisdk_nlp_order";
    private static final String SP_CLASSES_REQUESTMODE = "aisdk_classes_requestMode";
    private static final String SP_DOCUMENT_CONFIDENCE = "aisdk_document_confidence";
    private static final String SP_IR_CONFIG_SYNC_TIME = "aisdk_last_config_sync_time";
    private static final String SP_NMT_SYNC_INTERVAL = "aisdk_nmtConfigSyncInterval";
    // last nmt config sync time(milliseconds)
    private static final String SP_NMT_SYNC_TIME = "aisdk_nmtConfigSyncTime";
    private static final String SP_LANGUAGE_LIST = "aisdk_languageList";
    public static final int VersionCode = 2;
    private static volatile ConfigManager sInstance;
    private Map<Integer, Integer> requestModesMap;
    private int uploadMode;
    private double documentConfidence;
    private long irConfigSyncTime;
    private long nmtConfigSyncInterval;
    private long nmtConfigSyncTime;
    private String olAvailableLanguage;
    private List<String> nlpOrderList;

    private ConfigManager() {
        // Reads -1 when this key has never been written.
        irConfigSyncTime = SPUtils.readSp(SP_IR_CONFIG_SYNC_TIME, -1L);
        // Confidence is stored as a string, so a stored value that is not numeric makes
        // Double.valueOf throw out of the constructor.
        documentConfidence = Double.valueOf(SPUtils.readSp(SP_DOCUMENT_CONFIDENCE, "0.5"));
        nmtConfigSyncInterval = SPUtils.readSp(SP_NMT_SYNC_INTERVAL, DEFAULT_QUERY_INTERVAL);
        nmtConfigSyncTime = SPUtils.readSp(SP_NMT_SYNC_TIME, -1L);
        olAvailableLanguage = SPUtils.readSp(SP_LANGUAGE_LIST, "[]");
        String modesStr = SPUtils.readSp(SP_CLASSES_REQUESTMODE, SP_DV_REQUESTMODE);
        // An empty stored string skips parsing and leaves the map null, which the next check
        // replaces with an empty map; parseClassesRequestMode itself never returns null.
        if (!TextUtils.isEmpty(modesStr)) {
            requestModesMap = parseClassesRequestMode(modesStr);
        }
        if (requestModesMap == null) {
            requestModesMap = new HashMap<Integer, Integer>();
        }
        // The mode is kept as a string, so a non-integer stored value throws NumberFormatException
        // here.
        uploadMode = Integer.valueOf(SPUtils.readSp(SP_UPLOAD_MODE, "0"));

        String nlpOrderListSp = SPUtils.readSp(SP_NLP_ORDER, SP_DV_NLPORDER);
        nlpOrderList = parseNlpOrder(nlpOrderListSp);
    }

    /**
     * Double-checked locking; the volatile on sInstance keeps other threads from seeing a partly
     * built instance.
     */
    public static ConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (ConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new ConfigManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Example: "1:1;7:4" gives {1=1, 7=4}. An entry without exactly one colon is skipped. Because
     * the try wraps the whole loop, a non-numeric entry stops parsing there, and the pairs added
     * before it are kept.
     */
    private Map<Integer, Integer> parseClassesRequestMode(String modesStr) {
        Map<Integer, Integer> requestModesMap = new HashMap<Integer, Integer>();
        try {
            String[] entrys = modesStr.split(";");
            for (String entry : entrys) {
                String[] pairs = entry.split(":");
                if (pairs.length == 2) {
                    requestModesMap.put(Integer.valueOf(pairs[0]), Integer.valueOf(pairs[1]));
                }
            }
        } catch (NumberFormatException e) {
            LogUtils.d("ConfigManager", "parse ERROR!! " + e);
        }
        return requestModesMap;
    }

    /**
     * Returns an empty list for null or "". String.split drops trailing empty strings, so "0;24;"
     * gives [0, 24], but a leading ";" yields an empty first entry.
     */
    private List<String> parseNlpOrder(String nlpOrderListStr) {
        List<String> nlpOrderList = new ArrayList<>();
        if (TextUtils.isEmpty(nlpOrderListStr)) {
            return nlpOrderList;
        }
        nlpOrderList.addAll(Arrays.asList(nlpOrderListStr.split(";")));
        return nlpOrderList;
    }

    public double getDocumentConfidence() {
        return documentConfidence;
    }

    public long getIrConfigSyncTime() {
        return irConfigSyncTime;
    }

    public long getNmtConfigSyncInterval() {
        return nmtConfigSyncInterval;
    }

    public long getNmtConfigSyncTime() {
        return nmtConfigSyncTime;
    }

    public String getOLAvailableLanguage() {
        return olAvailableLanguage;
    }

    /**
     * Returns the cached list itself, so a caller that changes it changes the order every other
     * caller sees.
     */
    public List<String> getOrderList() {
        return nlpOrderList;
    }

    public Map<Integer, Integer> getRequestModesMap() {
        return requestModesMap;
    }

    public int getUploadMode() {
        return uploadMode;
    }

    public void updateDocumentConfidence(double documentConfidence) {
        this.documentConfidence = documentConfidence;
        SPUtils.writeSp(SP_DOCUMENT_CONFIDENCE, String.valueOf(documentConfidence));
    }

    public void updateIRConfigSyncTime() {
        this.irConfigSyncTime = System.currentTimeMillis();
        SPUtils.writeSp(SP_IR_CONFIG_SYNC_TIME, irConfigSyncTime);
    }

    /**
     * Null or empty input is ignored. Otherwise the caller's list object becomes the cached order,
     * so later changes to it by the caller show up here, although they are not saved to
     * preferences.
     */
    public void updateNlpOrder(List<String> nlporder) {
        if (nlporder == null || nlporder.size() == 0) {
            return;
        }
        this.nlpOrderList = nlporder;
        StringBuilder modesString = new StringBuilder();
        for (String classType : nlpOrderList) {
            modesString.append(classType);
            modesString.append(";");
        }
        // Drops the trailing separator: ["0", "24"] builds "0;24;", which is trimmed to "0;24".
        if (modesString.length() != 0) {
            modesString.delete(modesString.length() - 1, modesString.length());
        }

        SPUtils.writeSp(SP_NLP_ORDER, modesString.toString());
    }

    /**
     * The string is parsed first, so "" leaves the current order untouched. Re-joining the parsed
     * list normalizes the input, for example "0;24;" is stored as "0;24".
     */
    public void updateNlpOrder(String nlporder) {
        List<String> nlpOrderTemp = parseNlpOrder(nlporder);
        if (nlpOrderTemp == null || nlpOrderTemp.size() == 0) {
            return;
        }
        this.nlpOrderList = nlpOrderTemp;
        StringBuilder modesString = new StringBuilder();
        for (String classType : nlpOrderList) {
            modesString.append(classType);
            modesString.append(";");
        }
        if (modesString.length() != 0) {
            modesString.delete(modesString.length() - 1, modesString.length());
        }

        SPUtils.writeSp(SP_NLP_ORDER, modesString.toString());
    }

    public void updateNmtConfigSyncInterval(long queryInterval) {
        // An interval that Utils.isQueryIntervalValid rejects is saved as the three-day default.
        if (!Utils.isQueryIntervalValid(queryInterval)) {
            queryInterval = DEFAULT_QUERY_INTERVAL;
        }
        SPUtils.writeSp(SP_NMT_SYNC_INTERVAL, queryInterval);
    }

    public void updateNmtConfigSyncTime() {
        this.nmtConfigSyncTime = System.currentTimeMillis();
        SPUtils.writeSp(SP_NMT_SYNC_TIME, nmtConfigSyncTime);
    }

    public void updateOLAvailableLanguage(String olAvailableLanguage) {
        // TextUtils.equals treats two nulls as equal, so an unchanged value, including null,
        // causes no write.
        if (TextUtils.equals(this.olAvailableLanguage, olAvailableLanguage)) {
            LogUtils.d("ConfigManager", "new langs is equals than old one, return");
            return;
        }
        this.olAvailableLanguage = olAvailableLanguage;
        SPUtils.writeSp(SP_LANGUAGE_LIST, olAvailableLanguage);
    }

    /**
     * Merges rather than replaces: incoming keys overwrite existing ones and all other keys are
     * kept. The whole map is then written back. Example: {1=1, 7=4} merged with {7=1, 20=2}
     * becomes {1=1, 7=1, 20=2} and is stored as "1:1;7:1;20:2", with pairs ordered by HashMap
     * iteration.
     */
    public void updateRequestModesMap(Map<Integer, Integer> requestModesMap) {
        if (requestModesMap == null || requestModesMap.size() == 0) {
            return;
        }
        for (Integer classType : requestModesMap.keySet()) {
            this.requestModesMap.put(classType, requestModesMap.get(classType));
        }
        StringBuilder modesString = new StringBuilder();
        for (Integer classType : this.requestModesMap.keySet()) {
            modesString.append(classType);
            modesString.append(":");
            modesString.append(this.requestModesMap.get(classType));
            modesString.append(";");
        }
        if (modesString.length() != 0) {
            modesString.delete(modesString.length() - 1, modesString.length());
        }

        SPUtils.writeSp(SP_CLASSES_REQUESTMODE, modesString.toString());
    }

    /**
     * Written as a string because the constructor reads this key as a string and parses it with
     * Integer.valueOf.
     */
    public void updateUploadMode(int uploadMode) {
        this.uploadMode = uploadMode;
        SPUtils.writeSp(SP_UPLOAD_MODE, String.valueOf(uploadMode));
    }
}
