/*
 * Tests whether an action string belongs to a fixed set of accepted values: eight content URIs and
 * three short keywords. It keeps no state and exposes one static method.
 */
package com.vivo.assistant.vcorewdsdk.entity;

import androidx.annotation.Keep;

import java.util.Objects;

/**
 * No constructor is declared, so Java supplies a public default one, even though the only member
 * is static.
 */
@Keep
public final class VNorlaTiaDTOTHOLD {
    // 判断 action 是否属于支持的动作
    public static boolean isActionMatch(String action) {
        // Matching is exact and case-sensitive through Objects.equals, so a trailing slash or a
        // changed letter fails. A null action returns false because none of the literals is null.
        // Adding a new action means adding another clause here.
        return Objects.equals(action, "content://com.vivo.aiengine.decision/AppSuggestConvener/APP_SUGGEST_REQUEST")
                || Objects.equals(action, "content://com.vivo.aiengine.decision/AppSuggestConvener/APP_SUGGEST_LOSE_INTEREST")
                || Objects.equals(action, "content://com.vivo.aiengine.decision/AppSuggestConvener/APP_SUGGEST_CLICK")
                || Objects.equals(action, "content://com.vivo.aiengine.decision/AppSuggestConvener/APP_SUGGEST_BATCH_UNINSTALL")
                || Objects.equals(action, "content://com.vivo.aiengine.decision/AppSuggestConvener/APP_SUGGEST_WIDGET_ADD_REMOVE")
                || Objects.equals(action, "content://com.vivo.aiengine.decision/DecisionNotify/APP_SUGGEST_UPDATE_NOTIFY")
                || Objects.equals(action, "content://com.vivo.aiengine.decision/AppSuggestConvener/COPILOT_SUGGEST_REQUEST")
                || Objects.equals(action, "content://com.vivo.aiengine.decision/AppSuggestConvener/MIX_SUGGEST_REQUEST")
                || Objects.equals(action, "switch")
                || Objects.equals(action, "wx_jump")
                || Objects.equals(action, "asssisant_app_sugg_guide");
    }
}
