/*
 * Prepares trace events before they are stored. setup stamps each entity with this helper's
 * session id, the network subtype and the main SIM. Using the event's config, it may also copy
 * "@"-prefixed parameters from earlier events of the same module and set a trace id built from
 * those events' ids. For each module, a list of at most five earlier entities is kept; an entity
 * is appended only when its config's jump flag is "1". setup finally records the entity's JSON
 * length as its size.
 */
package trace;

import com.vivo.vcodecommon.DeviceUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.cache.util.EventParamUtil;

public class TraceEntityHelper {
    public static final String TAG = RuleUtil.genTag(TraceEntityHelper.class);

    public final String sessionId = UUID.randomUUID().toString();
    /**
     * For each module id, holds the most recent entities in order, oldest first. The lists are
     * plain LinkedLists that are changed only inside the synchronized setup.
     */
    public final Map<String, LinkedList<TraceDbEntity>> moduleTraces = new ConcurrentHashMap<>();

    public final Map<String, String> buildPierceParams(LinkedList<TraceDbEntity> traces) {
        if (traces == null || traces.isEmpty()) {
            return null;
        }

        Map<String, String> pierceParams = new HashMap<>();
        StringBuilder refer = new StringBuilder();
        for (int i = 0; i < traces.size(); i++) {
            refer.append("@");
        }
        for (int i = 0; i < traces.size(); i++) {
            String refersTo = refer.toString();
            TraceDbEntity trace = traces.get(i);
            Map<String, String> params = trace.getPierceParams();
            if (params == null) {
                refer.deleteCharAt(refersTo.length() - 1);
                continue;
            }

            Map<String, String> checkedParams = EventParamUtil.checkParams(trace.getModuleId(), trace.getEventId(), params);
            if (checkedParams != null) {
                params = checkedParams;
            }

            for (String key : params.keySet()) {
                pierceParams.put(refersTo + key, params.get(key));
            }

            refer.deleteCharAt(refersTo.length() - 1);
        }

        return pierceParams;
    }

    public synchronized void setup(TraceDbEntity entity) {
        if (entity == null) {
            return;
        }

        if (entity.isSetup()) {
            LogUtil.i(TAG, "has already setup, do not setup again");
            return;
        }

        entity.setSid(sessionId);
        entity.setNo(String.valueOf(NetworkUtils.getNetWorkSubType()));
        entity.setMs(DeviceUtil.getMainSim(TrackerConfigImpl.getInstance().getContext()));
        // The flag becomes true only at the end of the configured path.
        entity.setSetup(false); // 临时置入

        ModuleConfig.EventConfig config = ConfigManager.getInstance().getEventConfig(entity.getModuleId(), entity.getEventId());
        // Without a config, setup returns with the flag still false and no net limit, pre-params,
        // trace id or size, so a later call runs setup again.
        if (config == null) {
            return;
        }

        entity.setNetLimit(config.getNetTypeInt());
        LinkedList<TraceDbEntity> traceContainer = moduleTraces.get(entity.getModuleId());
        if (traceContainer == null) {
            traceContainer = new LinkedList<>();
            moduleTraces.put(entity.getModuleId(), traceContainer);
        }

        if ("1".equals(config.getGround())) {
            // Built before the entity is added, so the pre-params reflect only earlier events of
            // the module.
            entity.setPreParams(buildPierceParams(traceContainer));
        }

        // Also uses only earlier events; the result is null for a module's first event.
        entity.setTraceId(buildTraceId(traceContainer));
        entity.setSetup(true);

        if ("1".equals(config.getJump())) {
            // A repeat of the last event id is not appended, so the five-entry window is not
            // filled with the same event; the size is still set before returning.
            if (!traceContainer.isEmpty() && traceContainer.getLast().getEventId().equals(entity.getEventId())) {
                entity.setSize(JsonUtil.traceDbEntity2json(entity).length());
                return;
            }

            traceContainer.addLast(entity);
            // Caps the window at five, dropping the oldest, so pre-param keys carry at most five
            // "@" characters.
            if (traceContainer.size() > 5) {
                traceContainer.removeFirst();
            }
        }

        // The size is the character length of the JSON after every field above has been set.
        entity.setSize(JsonUtil.traceDbEntity2json(entity).length());
    }

    /**
     * Joins event ids in list order with "-", then removes the trailing dash. Example: events e1
     * and e2 give "e1-e2".
     */
    public final String buildTraceId(LinkedList<TraceDbEntity> traces) {
        if (traces == null || traces.isEmpty()) {
            return null;
        }

        StringBuilder traceId = new StringBuilder();

        for (TraceDbEntity trace : traces) {
            traceId.append(trace.getEventId()).append("-");
        }

        if (traceId.length() > 0) {
            traceId.delete(traceId.length() - 1, traceId.length());
        }

        return traceId.toString();
    }
}
