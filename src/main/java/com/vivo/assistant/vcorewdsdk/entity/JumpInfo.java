/*
 * Describes a jump target as a type string plus two optional nested targets: a WxSdk with mini
 * program name, path and user name, and a NativeApp with package, class, action, URL, extras and
 * minimum version fields. The outer class only stores references; nothing here ties the type
 * string to which nested target is set, so readers pick the target themselves. @Keep on the outer
 * and both nested classes keeps their names through code shrinking.
 */
package com.vivo.assistant.vcorewdsdk.entity;

import androidx.annotation.Keep;

@Keep
public class JumpInfo {
    /**
     * Null until set; either nested target may be absent.
     */
    private NativeApp nativeApp;
    private String type;
    private WxSdk wxSdk;

    public NativeApp getNativeApp() {
        return this.nativeApp;
    }

    public String getType() {
        return this.type;
    }

    public WxSdk getWxSdk() {
        return this.wxSdk;
    }

    public void setNativeApp(NativeApp nativeApp) {
        this.nativeApp = nativeApp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWxSdk(WxSdk wxSdk) {
        this.wxSdk = wxSdk;
    }

    /**
     * Static nested, so it can be created without a JumpInfo instance; its public fields are
     * reachable directly as well as through the accessors.
     */
    @Keep
    public static class WxSdk {
        public String miniProgramName;
        public String path;
        public String userName;

        public String getMiniProgramName() {
            return this.miniProgramName;
        }

        public String getPath() {
            return this.path;
        }

        public String getUserName() {
            return this.userName;
        }

        public void setMiniProgramName(String miniProgramName) {
            this.miniProgramName = miniProgramName;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    /**
     * action and extras are public fields; the other five are private and reached only through the
     * accessors.
     */
    @Keep
    public static class NativeApp {
        public String action;
        private String className;
        /**
         * A single String rather than a map, so any structure inside it has to be parsed by the
         * caller.
         */
        public String extras;
        /**
         * Held as a String, so comparing it with a numeric API level needs parsing first; null
         * when unset.
         */
        private String minAndroidApiLevel;
        private String minVersion;
        private String pkgName;
        private String url;

        public String getAction() {
            return this.action;
        }

        public String getClassName() {
            return this.className;
        }

        public String getExtras() {
            return this.extras;
        }

        public String getMinAndroidApiLevel() {
            return this.minAndroidApiLevel;
        }

        public String getMinVersion() {
            return this.minVersion;
        }

        public String getPkgName() {
            return this.pkgName;
        }

        public String getUrl() {
            return this.url;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public void setExtras(String extras) {
            this.extras = extras;
        }

        public void setMinAndroidApiLevel(String minAndroidApiLevel) {
            this.minAndroidApiLevel = minAndroidApiLevel;
        }

        public void setMinVersion(String minVersion) {
            this.minVersion = minVersion;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
