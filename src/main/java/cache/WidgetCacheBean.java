package cache;

/**
 * One row of the downloadable-widget table: the widget plugin package, the app it belongs to,
 * the version codes that gate it and its activation tip. Every column is kept as the String the
 * table stores.
 */
public class WidgetCacheBean {
    public String mPkgName;
    public String mPluginVersionCode;
    public String mOldPluginVersionCode;
    public String mAppPkgName;
    /**
     * Version codes are Strings here and must be parsed before they are compared as numbers.
     */
    public String mAppMinVerCode;
    public String mDeskMinVerCode;
    public String mOldVersionCode;
    public String mTime;
    public String mActivateTip;
    public String mExt;
}
