package searchdata;

import java.util.ArrayList;
import java.util.List;

/**
 * One searchable entry: its key and the attributes the search service indexes.
 */
public class SearchDataItem {
    public String key;
    /**
     * Like SearchData, this class has no no-arg constructor. Gson skips this initializer, so
     * attributes is null when the JSON omits it.
     */
    public List<SearchDataAttribute> attributes = new ArrayList<>();

    public SearchDataItem(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void addAttribute(SearchDataAttribute attribute) {
        attributes.add(attribute);
    }

    public List<SearchDataAttribute> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return "SearchDataItem{key=" + key + ", attributes=" + attributes + '}';
    }
}
