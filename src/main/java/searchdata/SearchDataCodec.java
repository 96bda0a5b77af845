package searchdata;

import com.google.gson.Gson;

/**
 * Turns SearchData into the JSON text the search service takes over binder, and back.
 */
public class SearchDataCodec {
    /**
     * One Gson is shared by all calls; Gson instances are thread-safe once built.
     */
    public static final Gson GSON = new Gson();

    public static String encode(SearchData searchData) {
        return GSON.toJson(searchData);
    }

    /**
     * Empty or malformed text gives null.
     */
    public static SearchData decode(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, SearchData.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
