package searchdata;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of a search result; one name may carry several values.
 */
public class SearchField {
    public String name;
    /**
     * Gson runs the implicit constructor, so values stays empty when the JSON omits it.
     */
    public List<String> values = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<String> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return name + "=" + values;
    }
}
