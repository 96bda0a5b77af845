package com.vivo.vipc.common.database.action.untils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The columns a query of the data-bus tables reads, in order; built once per projection with
 * builder().add(column)...build().
 */
public class ProjectionMap {
    /**
     * Each key maps to itself, because add puts every column under its own name.
     */
    private final Map<String, String> mMap;
    private final String[] mColumnNames;

    private ProjectionMap(Map<String, String> map) {
        mMap = Collections.unmodifiableMap(map);
        // Taken once, in insertion order, because the builder's map is a LinkedHashMap.
        mColumnNames = map.keySet().toArray(new String[0]);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The columns for ContentResolver.query, in the order they were added. */
    public String[] getColumnNames() {
        // Cloned so a caller that edits the array cannot change the columns of later queries.
        return mColumnNames.clone();
    }

    public Map<String, String> getMap() {
        return mMap;
    }

    public static class Builder {
        private final LinkedHashMap<String, String> mMap = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder add(String column) {
            // Adding a column a second time keeps its first position, because re-putting a key
            // does not reorder a LinkedHashMap.
            mMap.put(column, column);
            return this;
        }

        public ProjectionMap build() {
            return new ProjectionMap(mMap);
        }
    }
}
