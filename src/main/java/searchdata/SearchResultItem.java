package searchdata;

import java.util.ArrayList;
import java.util.List;

/**
 * One hit returned by the search service, as a list of named fields.
 */
public class SearchResultItem {
    /**
     * Gson runs the implicit constructor, so fields stays empty when the JSON omits it.
     */
    public List<SearchField> fields = new ArrayList<>();

    public List<SearchField> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return "SearchResultItem{fields=" + fields + '}';
    }
}
