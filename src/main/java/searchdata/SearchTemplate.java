package searchdata;

import java.util.ArrayList;
import java.util.List;

/**
 * A template result of the search service: its items name the entries the service matched (the
 * widget search takes the first title of the first item).
 */
public class SearchTemplate {
    /**
     * Both the item and the title lists may be empty; taking the first title of the first item
     * needs both checked.
     */
    public List<Item> items = new ArrayList<>();

    public List<Item> getItems() {
        return items;
    }

    /**
     * One item of a template, with the titles it matched.
     */
    public static class Item {
        public List<String> titles = new ArrayList<>();

        public List<String> getTitles() {
            return titles;
        }

        @Override
        public String toString() {
            return "Item{titles=" + titles + '}';
        }
    }

    @Override
    public String toString() {
        return "SearchTemplate{items=" + items + '}';
    }
}
