/*
 * Maps a response action string to one of three handlers. They are stored under the same keys (10,
 * 11, 12) that those handlers use to look up their VipcManager callbacks. One shared instance is
 * created lazily and reused.
 */
package solvevio;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.HashMap;

public class ResponseDispatcher {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built dispatcher to
     * other threads.
     */
    public static volatile ResponseDispatcher instance;

    public HashMap<Integer, ResponseHandler> handlers;

    public ResponseDispatcher() {

        handlers = new HashMap<>();

        AppSuggestHandler appSuggestHandler = new AppSuggestHandler();
        handlers.put(10, appSuggestHandler);

        NotifyHandler notifyHandler = new NotifyHandler();
        handlers.put(11, notifyHandler);

        SwitchHandler switchHandler = new SwitchHandler();
        handlers.put(12, switchHandler);
    }

    public static ResponseDispatcher getInstance() {
        if (instance == null) {
            synchronized (ResponseDispatcher.class) {
                if (instance == null) {
                    instance = new ResponseDispatcher();
                }
            }
        }
        return instance;
    }

    @Nullable
    public ResponseHandler getHandler(String action) {

        // The empty check also covers null, which would throw in the string switch below.
        if (TextUtils.isEmpty(action)) {
            return null;
        }


        switch (action) {
            // Four suggestion actions share the app-suggest handler; an unknown action yields
            // null, so the caller drops the response.
            case "content://com.vivo.aiengine.decision/AppSuggestConvener/APP_SUGGEST_REQUEST":
            case "content://com.vivo.aiengine.decision/AppSuggestConvener/MIX_SUGGEST_REQUEST":
            case "content://com.vivo.aiengine.decision/AppSuggestConvener/APP_SUGGEST_LOSE_INTEREST":
            case "content://com.vivo.aiengine.decision/AppSuggestConvener/APP_SUGGEST_BATCH_UNINSTALL":
                return handlers.get(10);
            case "content://com.vivo.aiengine.decision/DecisionNotify/APP_SUGGEST_UPDATE_NOTIFY":
                return handlers.get(11);
            case "switch":
                return handlers.get(12);
            default:
                break;
        }
        return null;
    }

}
