/*
 * Builds the built-in event configurations for a module from its id. For a legal module id, it
 * returns a new list of seven EventConfig entries. Each entry's id is the module id joined by "|"
 * to a fixed five-digit suffix. Every entry has post switch "1", security "1", type "0" and an
 * empty desensitize value; only 00002 and 00041 also set a net type. Both public accessors call
 * the same builder, so each call returns an equal but separate list, or null when RuleUtil rejects
 * the id.
 */
package com.vivo.vcodeimpl.config;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ModuleConfig.EventConfig;

import java.util.ArrayList;
import java.util.List;

public class EventConfigCache {
    private static final String TAG = RuleUtil.genTag("SDKSEConfigUtil");

    /**
     * Concatenates with no checks, so module "M1" and suffix "00002" give "M1|00002"; callers
     * reach it only after the module id has passed the legality check.
     */
    private static String composeEventId(String moduleId, String suffix) {
        return moduleId + "|" + suffix;
    }

    /**
     * The only entry that also sets a post type ("0"); it shares net type "1" with 00041.
     */
    private static EventConfig createEvent00002Config(String moduleId) {
        EventConfig ec_00002 = new EventConfig(composeEventId(moduleId, "00002"));
        // String.valueOf(1) yields the string "1", the same value the other setters take as
        // literals.
        ec_00002.setNetType(String.valueOf(1));
        ec_00002.setPostSwitch("1");
        ec_00002.setSecurity("1");
        ec_00002.setPostType("0");
        ec_00002.setType("0");
        ec_00002.setDesensitize("");
        return ec_00002;
    }

    private static EventConfig createEvent00041Config(String moduleId) {
        EventConfig ec_00041 = new EventConfig(composeEventId(moduleId, "00041"));
        ec_00041.setPostSwitch("1");
        ec_00041.setSecurity("1");
        ec_00041.setType("0");
        ec_00041.setDesensitize("");
        ec_00041.setNetType(String.valueOf(1));
        return ec_00041;
    }

    /**
     * Entries 00003 through 00007 differ only in suffix and leave net type and post type unset
     * here.
     */
    private static EventConfig createEvent00006Config(String moduleId) {
        EventConfig ec_00006 = new EventConfig(composeEventId(moduleId, "00006"));
        ec_00006.setPostSwitch("1");
        ec_00006.setSecurity("1");
        ec_00006.setType("0");
        ec_00006.setDesensitize("");
        return ec_00006;
    }

    private static EventConfig createEvent00003Config(String moduleId) {
        EventConfig ec_00003 = new EventConfig(composeEventId(moduleId, "00003"));
        ec_00003.setPostSwitch("1");
        ec_00003.setSecurity("1");
        ec_00003.setType("0");
        ec_00003.setDesensitize("");
        return ec_00003;
    }

    private static EventConfig createEvent00007Config(String moduleId) {
        EventConfig ec_00007 = new EventConfig(composeEventId(moduleId, "00007"));
        ec_00007.setPostSwitch("1");
        ec_00007.setSecurity("1");
        ec_00007.setType("0");
        ec_00007.setDesensitize("");
        return ec_00007;
    }

    private static EventConfig createEvent00004Config(String moduleId) {
        EventConfig ec_00004 = new EventConfig(composeEventId(moduleId, "00004"));
        ec_00004.setPostSwitch("1");
        ec_00004.setSecurity("1");
        ec_00004.setType("0");
        ec_00004.setDesensitize("");
        return ec_00004;
    }

    public static List<EventConfig> getDefaultSelfEventConfigs(String moduleId) {
        // Callers get null rather than an empty list for a rejected id, so they must check for
        // null before iterating.
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.i(TAG, "getDefSDKSelfEventConfigs moduleId illegal");
            return null;
        }

        // Default configs for the SDK's own events of this module
        List<EventConfig> eventConfigs = new ArrayList<>(8);
        eventConfigs.add(createEvent00002Config(moduleId));
        eventConfigs.add(createEvent00003Config(moduleId));
        eventConfigs.add(createEvent00004Config(moduleId));
        eventConfigs.add(createEvent00005Config(moduleId));
        eventConfigs.add(createEvent00006Config(moduleId));
        eventConfigs.add(createEvent00007Config(moduleId));
        eventConfigs.add(createEvent00041Config(moduleId));
        return eventConfigs;
    }

    /**
     * The event configs a module starts with before the server sent any: the SDK's own events.
     * Null for an illegal module id.
     */
    public static List<EventConfig> getEventConfigs(String moduleId) {
        return getDefaultSelfEventConfigs(moduleId);
    }

    /**
     * The events kept locally for a module, which a server config that does not list them keeps
     * too: the SDK's own events. Null for an illegal module id.
     */
    public static List<EventConfig> getLocalEvents(String moduleId) {
        return getDefaultSelfEventConfigs(moduleId);
    }

    /**
     * Built the same way as 00003 and its neighbours despite its position after the public
     * methods.
     */
    private static EventConfig createEvent00005Config(String moduleId) {
        EventConfig ec_00005 = new EventConfig(composeEventId(moduleId, "00005"));
        ec_00005.setPostSwitch("1");
        ec_00005.setSecurity("1");
        ec_00005.setType("0");
        ec_00005.setDesensitize("");
        return ec_00005;
    }
}
