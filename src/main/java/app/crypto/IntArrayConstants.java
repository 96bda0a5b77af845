/*
 * Holds two shared index arrays with the same contents, 0, 1 and 2.
 */
package app.crypto;

public interface IntArrayConstants {
    public static final int[] defaultIndexes = {0, 1, 2};
    public static final int[] alternateIndexes = {0, 1, 2};
}
