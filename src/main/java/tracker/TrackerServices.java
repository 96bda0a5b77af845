/*
 * Static registry for the data-collection services: init builds the tracker, its config, the
 * network traffic counter and the module config, and the getters hand them out afterwards.
 */
package tracker;

import android.content.Context;

import com.vivo.vcode.interf.ITracker;
import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcode.interf.config.IModuleConfig;
import com.vivo.vcode.interf.net.INetworkTraffic;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.config.ModuleConfigManager;

import app.quality.QualityManager;

public class TrackerServices {

    public static final String TAG = RuleUtil.genTag(TrackerServices.class);

    public static ITracker tracker;
    public static ITrackerConfig trackerConfig;
    public static INetworkTraffic networkTraffic;
    public static IModuleConfig moduleConfig;

    /**
     * 计数公用类
     */
    public static INetworkTraffic getNetworkTraffic() {
        return networkTraffic;
    }

    /**
     * 初始化数据采集模块,统一入口
     *
     * @param context 全局context对象
     */
    public static void init(Context context) {
        // Each call replaces all four objects; before the first call, every getter returns null.
        tracker = new TrackerImpl();
        trackerConfig = new TrackerConfigImpl(context);
        // Network traffic counting is backed by the QualityManager singleton rather than a new
        // object.
        networkTraffic = QualityManager.getInstance();
        moduleConfig = new ModuleConfigManager();
    }

    public static ITrackerConfig getTrackerConfig() {
        return trackerConfig;
    }

    public static ITracker getTracker() {
        return tracker;
    }

}
