/*
 * Column names shared by every table interface here: a row id and a modification marker.
 */
package com.evmerel.fenvatec.data.provider.interf;

public interface VSBaseColumn {
    String _ID = "_id";
    String MODIFIED = "modified";
}
