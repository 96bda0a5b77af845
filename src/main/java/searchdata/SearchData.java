package searchdata;

import java.util.ArrayList;
import java.util.List;

/**
 * One block of search data exchanged with the global search service: the items a package adds
 * under a search type, or the results the service sends back.
 */
public class SearchData {
    public String packageName;
    public int type;
    /**
     * The lists start empty only through the constructor. Gson decodes without it, as there is no
     * no-arg constructor, so lists absent from the JSON come back null.
     */
    public List<SearchDataItem> items = new ArrayList<>();
    public List<SearchResultItem> results = new ArrayList<>();
    public List<SearchTemplate> templates = new ArrayList<>();

    public SearchData(String packageName, int type) {
        this.packageName = packageName;
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getType() {
        return type;
    }

    public void addItem(SearchDataItem item) {
        items.add(item);
    }

    public List<SearchDataItem> getItems() {
        // Returns the list itself; changes made by the caller change this block.
        return items;
    }

    public List<SearchResultItem> getResults() {
        return results;
    }

    public List<SearchTemplate> getTemplates() {
        return templates;
    }

    @Override
    public String toString() {
        return "SearchData{packageName=" + packageName + ", type=" + type + ", items=" + items
                + ", results=" + results + ", templates=" + templates + '}';
    }
}
