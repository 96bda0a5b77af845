/*
 * Response parser that returns the given JSON object itself, unconverted.
 */
package http;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class JsonIdentity implements ResponseParser<JSONObject> {

    @Override
    @NonNull
    public JSONObject parse(@NonNull JSONObject result) {
        return result;
    }
}
