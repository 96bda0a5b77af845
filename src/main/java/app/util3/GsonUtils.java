package app.util3;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import log2.Logger;

/** One shared Gson for the launcher's JSON, with a lenient String adapter. */
public final class GsonUtils {
    private static final String TAG = "Launcher.GsonUtils";
    public static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            Logger.error(TAG, "fromJson " + type.getSimpleName() + " failed: " + e);
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Reads any JSON value into a String: strings as they are, numbers and booleans as their text,
     * objects and arrays as their JSON, null as null.
     */
    public static class StringTypeToken extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            switch (token) {
                case NULL:
                    in.nextNull();
                    return null;
                case BOOLEAN:
                    return String.valueOf(in.nextBoolean());
                case BEGIN_OBJECT:
                case BEGIN_ARRAY:
                    return com.google.gson.internal.Streams.parse(in).toString();
                default:
                    return in.nextString();
            }
        }
    }
}
