/*
 * Stand-in for com.tencent.wcdb.database.SQLiteCipherSpec of WCDB (Tencent's native
 * SQLite/SQLCipher library), which cannot load on the JVM and which no registry here serves. The
 * cipher settings the caller gives are accepted and recorded; the stand-in database stores
 * unencrypted and applies none of them.
 */
package com.tencent.wcdb.database;

public class SQLiteCipherSpec {
    public int pageSize = 4096;
    public int sqlCipherVersion;

    public SQLiteCipherSpec setPageSize(int size) {
        pageSize = size;
        return this;
    }

    public SQLiteCipherSpec setSQLCipherVersion(int version) {
        sqlCipherVersion = version;
        return this;
    }
}
