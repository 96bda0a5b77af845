/*
 * Column names for the row id and modification state, shared by every table.
 */
package com.evmerel.launcher2.data.provider.interf;

public interface BaseColumn {
    String _ID = "_id";

    String MODIFIED = "modified";
}
