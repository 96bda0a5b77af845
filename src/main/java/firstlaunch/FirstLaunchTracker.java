/*
 * Reports a configured event id as a first-launch event unless it was already reported, and
 * remembers reported ids across runs. onEventIdsReceived stores the configured ids.
 * onEventTriggered filters an incoming id and posts trigger to the "FirstLaunchEvent" handler,
 * where the saved ids are checked, a SingleEvent is sent and the id is saved. Reported ids are
 * cached in triggeredIds and kept in AccountData.FirstLaunchStore as one "&"-joined string.
 */
package firstlaunch;

import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.core.HandlerScheduler;

import java.util.ArrayList;
import java.util.HashMap;

import hc.AccountData;
import eventtrigger.EventTriggerListener;

public final class FirstLaunchTracker implements EventIdsCallback, EventTriggerListener {

    public static final String TAG = RuleUtil.genTag(FirstLaunchTracker.class);
    public ArrayList<String> configIds;
    public ArrayList<String> triggeredIds;

    public static FirstLaunchTracker getInstance() {
        return Holder.getInstance();
    }

    /**
     * Holder's field is built on first use of Holder, so the singleton is created lazily.
     */
    public static class Holder {
        public static final FirstLaunchTracker INSTANCE = new FirstLaunchTracker();

        public static FirstLaunchTracker getInstance() {
            return INSTANCE;
        }
    }

    public FirstLaunchTracker() {
        HandlerScheduler.getInstance().ensureHandler("FirstLaunchEvent", 2, null);
    }

    @Override
    public void onEventIdsReceived(ArrayList<String> arrayList) {
        // A null list is ignored, which keeps the previous configuration.
        if (arrayList != null) {
            this.configIds = arrayList;
        }
    }

    @Override
    public void onEventTriggered(final String eventId) {
        if (TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            if (RuleUtil.isLegalEventId(eventId)) {
                ArrayList<String> arrayList = this.configIds;
                // Ids outside the received configuration are dropped here, as are ids that arrive
                // before any configuration.
                if (arrayList != null && arrayList.size() > 0 && this.configIds.contains(eventId)) {
                    HandlerScheduler.getInstance().postCommon("FirstLaunchEvent", new Runnable() {
                        @Override
                        public void run() {
                            try{
                                FirstLaunchTracker.triggerFromTask(FirstLaunchTracker.this,eventId);
                            }catch(Throwable e){//线程里的异常，需要自己try一下
                                LogUtil.e(getTag(),"report error ",e);
                            }

                        }
                    });
                }
            }
        }
    }

    public final ArrayList<String> loadTriggered() {
        // The stored text is parsed only once; later calls return the cached list, including ids
        // added by saveTriggered.
        if (triggeredIds == null) {
            triggeredIds = new ArrayList<>();
            String load = AccountData.FirstLaunchStore.load();
            // With nothing stored, the first call returns null but leaves an empty cached list for
            // later calls.
            if (TextUtils.isEmpty(load)) {
                return null;
            }
            // Saved text starts with "&", so "&a&b&" splits into "", "a" and "b", and each piece
            // must pass isLegalEventId to be kept.
            String[] split = load.split("&");
            if (split.length > 0) {
                for (String any : split) {
                    if (RuleUtil.isLegalEventId(any)) {
                    	  triggeredIds.add(any);
                    }
                }
            }
        }

        return triggeredIds;
    }

	public static void triggerFromTask(FirstLaunchTracker self, String eventId) {
		self.trigger(eventId);
	}


	public static String getTag() {
		return TAG;
	}

	public final void saveTriggered(String eventId) {
        // Needs triggeredIds to be set by loadTriggered, which trigger calls first.
        triggeredIds.add(eventId);
        StringBuilder builder = new StringBuilder((triggeredIds.size() * 2) + 1);
        builder.append("&");
        for (String id : triggeredIds) {
            if (!TextUtils.isEmpty(id)) {
                builder.append(id);
                builder.append("&");
            }
        }
        AccountData.FirstLaunchStore.save(builder.toString());
    }


	public final void trigger(String eventId) {
        ArrayList<String> ids = loadTriggered();
        // A null result counts as nothing triggered yet.
        if (ids != null && ids.contains(eventId)) {
            LogUtil.d(TAG, "fl has triggered:" + eventId);
            return;
        }

        String moduleId = TrackerConfigImpl.getInstance().getModuleId();
        HashMap<String, String> hashMap = new HashMap<String, String>(1);
        hashMap.put("fl", eventId);
        long currentTimeMillis = System.currentTimeMillis();
        SingleEvent event = new SingleEvent(moduleId, CommonEventUtil.getFirstLaunchEventId(moduleId), currentTimeMillis, 0L, hashMap);
        TrackerImpl.getInstance().onSingleEvent(event);
        // The id is saved only after onSingleEvent returns, so if reporting throws, a later
        // trigger reports the id again.
        saveTriggered(eventId);
    }
}
