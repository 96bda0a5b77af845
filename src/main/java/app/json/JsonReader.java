/*
 * Sequential reader and writer over one JSON array: each read returns the next element and
 * advances position, returning 0 or null once past length, while the add methods append values.
 * toJson serializes the whole array.
 */
package app.json;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsonReader {
    public JSONArray array;
    public int position = 0;
    /**
     * Set only by the string constructor; after the no-argument constructor it stays 0, so reads
     * return defaults even after adds.
     */
    public int length;

    public JsonReader(String s) throws JSONException {
        array = new JSONArray(s);
        length = array.length();
    }

    public JsonReader() {
        array = new JSONArray();
    }

    public final int readInt() throws JSONException {
        if (position < length) {
            // getInt throws JSONException when the element cannot be converted to a number.
            return array.getInt(position++);
        }
        return 0;
    }

    public final void addInt(int i) {
        array.put(i);
    }

    public final void addString(String s) {
        array.put(s);
    }

    public final long readLong() throws JSONException {
        if (position < length) {
            return array.getLong(position++);
        }
        return 0;
    }

    public final String readString() throws JSONException {
        if (position < length) {
            return array.getString(position++);
        }
        return null;
    }

    public final String toJson() {
        if (array != null) {
            return array.toString();
        }
        return "";
    }
}
