/*
 * Holds one suggested-apps result: a force-refresh flag, a request-result flag, a uuid and three
 * lists of app entries grouped by frequency, category and first letter. Each entry carries a
 * package name, class name, user id and an app info string. The list getters and getUuid replace a
 * null field with an empty value on first call and store it, so callers can read or add to what
 * they get without null checks.
 */
package com.evmerel.launcher2.data.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索建议应用列表信息实体类
 */
public class AllAppSuggestionInfo {

    /**
     * 强制刷新
     **/
    private boolean forceRefresh = false;
    /**
     * 唯一id
     **/
    private String uuid = null;
    /**
     * 请求结果
     */
    private boolean mResult = false;

    /**
     * 高频应用数据
     **/
    private List<AllAppSuggestionDetailInfo> freqMode;
    /**
     * 分类应用数据
     **/
    private List<AllAppSuggestionDetailInfo> categoryMode;
    /**
     * 首字母应用数据
     **/
    private List<AllAppSuggestionDetailInfo> alphabetMode;

    public List<AllAppSuggestionDetailInfo> getAlphabetMode() {
        // The new list is stored in the field, so items added to the returned list stay in this
        // object.
        if (alphabetMode == null) {
            alphabetMode = new ArrayList<>();
        }
        return alphabetMode;
    }

    public List<AllAppSuggestionDetailInfo> getCategoryMode() {
        if (categoryMode == null) {
            categoryMode = new ArrayList<>();
        }
        return categoryMode;
    }

    public List<AllAppSuggestionDetailInfo> getFreqMode() {
        if (freqMode == null) {
            freqMode = new ArrayList<>();
        }
        return freqMode;
    }

    public String getUuid() {
        if (uuid == null) {
            uuid = "";
        }
        return uuid;
    }

    /**
     * 是否强制刷新
     **/
    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public boolean isResult() {
        return mResult;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setResult(boolean result) {
        this.mResult = result;
    }

    @Override
    public String toString() {
        // Fields are read directly here, so a list never requested through its getter prints as
        // null.
        return "AllAppSuggestionInfo{" +
                "forceRefresh=" + forceRefresh +
                "uuid=" + uuid +
                ", mResult=" + mResult +
                ", freqMode=" + freqMode +
                ", categoryMode=" + categoryMode +
                ", alphabetMode=" + alphabetMode +
                '}';
    }

    /**
     * 返回搜索建议应用分组详情实体类
     */
    public static class AllAppSuggestionDetailInfo {
        /**
         * 应用包名
         */
        private String pkgName;
        /**
         * 应用所在user
         */
        private String userId;
        /**
         * 应用的classPath
         */
        private String className;
        /**
         * 应用信息
         */
        private String appInfo;

        /**
         * Parameters come as pkgName, className, userId, appInfo, which differs from the field
         * order. Swapping className and userId still compiles because both are Strings.
         */
        public AllAppSuggestionDetailInfo(String pkgName, String className, String userId, String appInfo) {
            this.pkgName = pkgName;
            this.userId = userId;
            this.className = className;
            this.appInfo = appInfo;
        }

        public String getAppInfo() {
            return appInfo;
        }

        public String getClassName() {
            return className;
        }

        public String getPkgName() {
            return pkgName;
        }

        public boolean isClone() {
            // equals is called on userId, so a null userId throws NullPointerException. Only the
            // exact string "999" counts as a clone.
            return userId.equals("999");
        }

        @Override
        public String toString() {
            return "AllAppSuggestionDetailInfo{" +
                    "pkgName='" + pkgName + '\'' +
                    ", className='" + className + '\'' +
                    ", userId='" + userId + '\'' +
                    ", appInfo='" + appInfo + '\'' +
                    '}';
        }
    }
}
