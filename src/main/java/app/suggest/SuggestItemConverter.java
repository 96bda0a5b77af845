/*
 * Converts an SDK ItemInfo into a SuggestItemInfo by serializing it to JSON with JsonUtil and
 * parsing that JSON back, so fields carry over by matching JSON names.
 */
package app.suggest;

import com.evmerel.launcher2.oblalin.data.parcelableitem.SuggestItemInfo;
import com.vivo.assistant.vcorewdsdk.entity.ItemInfo;

import app.util.JsonUtil;

/**
 * ItemInfo转为SuggestItemInfo
 */
public class SuggestItemConverter {

    public static SuggestItemInfo toSuggestItemInfo(ItemInfo itemInfo) {
        String json = JsonUtil.toJson(itemInfo);
        SuggestItemInfo suggestItemInfo = JsonUtil.fromJson(json, SuggestItemInfo.class);
        return suggestItemInfo;
    }
}
