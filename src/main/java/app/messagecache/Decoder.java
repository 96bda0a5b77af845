package app.messagecache;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import app.util.AppLogger;

/**
 * Decodes the node array information of a cached message (a JSON array of node names) into the
 * chain of CacheNodes it describes.
 */
public final class Decoder {

    /** Returns the first node of the chain, or null when the information is empty or invalid. */
    public CacheNode decode(String nodeArrayInfo) {
        // An empty name list leaves first null, so empty or invalid information yields no chain.
        List<String> names = decodeNames(nodeArrayInfo);
        CacheNode first = null;
        CacheNode last = null;
        for (String name : names) {
            CacheNode node = new CacheNode(name);
            if (first == null) {
                first = node;
            } else {
                // last is set on every pass, so it is never null once first is.
                last.next = node;
            }
            last = node;
        }
        return first;
    }

    /** Returns the node names in order; an empty list when the information is empty or invalid. */
    public List<String> decodeNames(String nodeArrayInfo) {
        List<String> names = new ArrayList<>();
        // Null or empty information returns the empty list without logging.
        if (TextUtils.isEmpty(nodeArrayInfo)) {
            return names;
        }
        try {
            JSONArray array = new JSONArray(nodeArrayInfo);
            for (int i = 0; i < array.length(); i++) {
                names.add(array.getString(i));
            }
        } catch (JSONException e) {
            AppLogger.error("decode nodeArrayInfo error: " + e.getMessage());
            // A failure midway drops the names already read, so the result is all or nothing.
            names.clear();
        }
        return names;
    }
}
