/*
 * Stand-in for com.tencent.wcdb.Cursor of WCDB (Tencent's native SQLite/SQLCipher library),
 * which cannot load on the JVM and which no registry here serves. As in WCDB it is the platform
 * cursor interface; the stand-in database returns platform cursors through it.
 */
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
