/*
 * Applies the desensitize rules configured for an event to its string parameters.
 * deSensitization(SingleEvent) looks up the event's rule string in ConfigManager. For each
 * eligible value, the rule string is parsed into detectors, which are sorted by priority and run
 * in turn over a shared MaskedText. build() then produces the result. A parse or masking failure
 * leaves the original text in place.
 */
package com.vivo.vcodeimpl.desen;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import log2.Logger;

import org.json.JSONObject;

import sensitive.detect.SensitiveInfoDetector;

@Keep
public class DesenManager {
    public static final String TAG = RuleUtil.genTag("DesenManager");

    private DesenManager() {
    }

    public static DesenManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final DesenManager instance = new DesenManager();
    }

    /**
     * Parses the rule string again for every value it masks, so the logged time covers both
     * parsing and masking.
     */
    private String deSensitization(String content, String rules) {
        LogUtil.d(TAG, "deSensitization");

        long start = System.currentTimeMillis();
        List<SensitiveInfoDetector> entities = parseEntitiesByConfig(rules);
        String desenContent = deSensitization(content, entities);

        long end = System.currentTimeMillis();
        LogUtil.i(TAG, "desen cost time = " + (end - start) + " ms");
        return desenContent;
    }

    private String deSensitization(String content, List<SensitiveInfoDetector> entities) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        if (entities == null || entities.size() == 0) {
            return content;
        }

        // Content made only of whitespace passes the isEmpty check but makes the MaskedText
        // constructor throw. The catch below then returns the original content.
        try {
            MaskedText maskedText = new MaskedText(content);
            // Order matters here. MaskedText keeps the first mark that claims a span, so detectors
            // earlier in the sorted list win overlapping matches.
            for (SensitiveInfoDetector entity : entities) {
                entity.maskSensitive(maskedText);
            }

            return maskedText.build();
        } catch (Exception e) {
            LogUtil.e(TAG, "desen error", e);
        }
        return content;
    }

    /**
     * Expects a JSON object mapping entity type to desensitize type. For example,
     * {"phoneNum":"mask","email":"hmacSha256"} gives a PhoneDetector and an EmailDetector. Returns
     * null for an empty config or invalid JSON. Unknown types are skipped, so the returned list
     * may be empty.
     */
    private List<SensitiveInfoDetector> parseEntitiesByConfig(String desensitizeConfig) {
        LogUtil.d(TAG, "parseEntitiesByConfig");
        if (TextUtils.isEmpty(desensitizeConfig)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(desensitizeConfig);
            List<SensitiveInfoDetector> entities = new ArrayList<>();
            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String entityType = iterator.next();
                if (TextUtils.isEmpty(entityType)) {
                    continue;
                }

                // optString turns a non-string value into its string form, which createStrategy
                // treats as unlisted unless it matches one of its names.
                String desensitizeType = jsonObject.optString(entityType);
                SensitiveInfoDetector entity = DesenEntityFactory.getInstance().createEntity(entityType, desensitizeType);
                if (entity != null) {
                    entities.add(entity);
                }
            }

            // Sorts by descending getPriority, so the highest-priority detector masks first and
            // claims its spans.
            Collections.sort(entities, new Comparator<SensitiveInfoDetector>() {
                @Override
                public int compare(SensitiveInfoDetector e1, SensitiveInfoDetector e2) {
                    if (e1 == null || e2 == null) {
                        return e1 != null ? -1 : 1;
                    }
                    return e1.getPriority() > e2.getPriority() ? -1 : 1;
                }
            });
            return entities;
        } catch (Exception e) {
            LogUtil.e(TAG, "parseEntitiesByConfig error", e);
        }
        return null;
    }

    /**
     * Only keys starting with "_s_" that have a non-empty value are masked, and other keys are
     * copied unchanged. The event is left untouched when it has no params or when its module and
     * event ids have no desensitize rule.
     */
    public void deSensitization(SingleEvent event) {
        Map<String, String> params = event.getParams();
        if (params == null) {
            return;
        }

        String moduleId = event.getModuleId();
        String eventId = event.getEventId();
        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(moduleId, eventId);
        if (eventConfig == null || TextUtils.isEmpty(eventConfig.getDesensitize())) {
            return;
        }

        LogUtil.d(TAG, "do desen");
        // Works on a copy and installs it with setParams at the end, so the map returned by
        // getParams is not modified here.
        Map<String, String> desenParams = new HashMap<>(params);
        Set<String> paramsKey = desenParams.keySet();
        for (String key : paramsKey) {
            if (key == null || !key.startsWith("_s_")) {
                continue;
            }

            String datum = desenParams.get(key);
            if (TextUtils.isEmpty(datum)) {
                continue;
            }

            Logger.debug(TAG, key + " , before desen = " + datum);
            String desenDatum = DesenManager.getInstance().deSensitization(datum, eventConfig.getDesensitize());
            Logger.debug(TAG, key + " , after desen = " + desenDatum);
            desenParams.put(key, desenDatum);
        }
        event.setParams(desenParams);
    }
}
