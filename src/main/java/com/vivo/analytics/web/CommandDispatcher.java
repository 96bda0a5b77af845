package com.vivo.analytics.web;

import android.content.Context;

import com.vivo.analytics.core.log.DebugLog;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the function names a web page calls to their commands: reportSingleDelay,
 * reportSingleImme, reportTrace and webFun. Any other name is answered by NotCompatiblityCommond,
 * which tells the page that the function is not supported here.
 */
final class CommandDispatcher {
    private static final String TAG = "CommandDispatcher";
    private final Map<String, Class<? extends BaseReportCommand>> commands = new HashMap<>();

    private CommandDispatcher() {
        commands.put("reportSingleDelay", ReportSingleDelayCommand.class);
        commands.put("reportSingleImme", ReportSingleImmeCommand.class);
        commands.put("reportTrace", ReportTraceCommand.class);
        commands.put("webFun", WebFunCommand.class);
    }

    static CommandDispatcher getInstance() {
        return Holder.INSTANCE;
    }

    void dispatch(Context context, String function, String params,
            BaseReportCommand.OnCommandExcuteCallback callback) {
        // A null or unknown function name finds no entry here and falls back below.
        Class<? extends BaseReportCommand> type = commands.get(function);
        if (type == null) {
            type = NotCompatiblityCommond.class;
        }
        try {
            // Each command class must declare a (Context, OnCommandExcuteCallback) constructor; if
            // one is absent, the exception is only logged and nothing here answers the page.
            Constructor<? extends BaseReportCommand> constructor = type.getDeclaredConstructor(
                    Context.class, BaseReportCommand.OnCommandExcuteCallback.class);
            // Lets constructors that are not public be used.
            constructor.setAccessible(true);
            // An exception thrown by parse is caught and logged the same way.
            constructor.newInstance(context, callback).parse(params);
        } catch (Exception e) {
            DebugLog.debug(TAG, "dispatch " + function + " failed", e);
        }
    }

    private static final class Holder {
        private static final CommandDispatcher INSTANCE = new CommandDispatcher();
    }
}
