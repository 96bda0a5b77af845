/*
 * Stand-in for net.sqlcipher.SQLException of SQLCipher for Android, a native (encrypted SQLite)
 * library that cannot load on the JVM and that no registry here serves. The stand-in database
 * classes in net.sqlcipher.database throw it where SQLCipher would: when a database cannot be
 * opened or a statement fails.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {

    public SQLException() {
    }

    public SQLException(String error) {
        super(error);
    }

    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
