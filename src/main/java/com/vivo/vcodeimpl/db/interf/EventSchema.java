package com.vivo.vcodeimpl.db.interf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The schema of an event database as every engine's helper builds it: the database name, one
 * table per module under a name prefix, the columns of a table, and the columns each schema
 * version added, which an upgrade appends to older tables.
 */
public final class EventSchema {
    public final String dbName;
    public final String tablePrefix;
    public final int version;
    private final LinkedHashMap<String, String> columns;
    /** Per version, the columns that take a table of it to the next, as {name, type, default or null}. */
    private final TreeMap<Integer, List<String[]>> steps = new TreeMap<>();

    /** @param columns the columns of a table of the current version, in creation order */
    public EventSchema(String dbName, String tablePrefix, int version, LinkedHashMap<String, String> columns) {
        this.dbName = dbName;
        this.tablePrefix = tablePrefix;
        this.version = version;
        this.columns = columns;
    }

    /**
     * Records a column appended to tables of the given version (and older ones, whose steps run
     * first) to take them to the next version; a null default appends it without one.
     */
    public EventSchema step(int fromVersion, String column, String type, String defaultValue) {
        // Columns recorded for the same version accumulate in call order.
        List<String[]> added = steps.get(fromVersion);
        if (added == null) {
            added = new ArrayList<>();
            steps.put(fromVersion, added);
        }
        added.add(new String[]{column, type, defaultValue});
        return this;
    }

    public String getTableName(String moduleId) {
        // Prefix and module id are joined with no separator: prefix "t_" and module "abc" give
        // "t_abc".
        return tablePrefix + moduleId;
    }

    /** A fresh copy, so a caller's changes never reach the schema. */
    public LinkedHashMap<String, String> columns() {
        return new LinkedHashMap<>(columns);
    }

    /**
     * The columns to append to a table of the given older version, in order, as {name, type,
     * default value or null}. Version 1 tables get every column first, without NOT NULL or UNIQUE,
     * which ALTER TABLE cannot add; then every step from the table's version on runs in order. A
     * version below 1 or not older than the current one needs nothing.
     */
    public List<String[]> upgradeColumns(int oldVersion) {
        List<String[]> result = new ArrayList<>();
        // With version 5, an old version of 0, 5 or 7 gets an empty list.
        if (oldVersion < 1 || oldVersion >= version) {
            return result;
        }
        if (oldVersion == 1) {
            for (Map.Entry<String, String> column : columns.entrySet()) {
                // "TEXT NOT NULL" becomes "TEXT" and "INTEGER UNIQUE" becomes "INTEGER"; the
                // default is left null.
                String type = column.getValue().replace("NOT NULL", "").replace("UNIQUE", "").trim();
                result.add(new String[]{column.getKey(), type, null});
            }
        }
        // The tail is inclusive. Example: old version 2 with steps recorded at 1, 2 and 3 gets the
        // columns of 2, then those of 3.
        for (List<String[]> added : steps.tailMap(oldVersion, true).values()) {
            result.addAll(added);
        }
        return result;
    }
}
