/*
 * Read-only contract for one stored record: its key, value, extra text and int type.
 */
package app.stats;

public interface RecordItem {
    String getExtra();
    String getKey();
    String getValue();

    int getType();
}
