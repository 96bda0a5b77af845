/*
 * Contract for persisting RecordItem entries. It saves a batch together with its JSON form and
 * flags for updating time and count, and it queries, checks for or deletes records by package.
 */
package app.stats;

public interface RequestStore {
    boolean saveRecords(RecordItem[] records, String jsonString, boolean updateTime, boolean updateCount);

    RecordItem queryRecord(String packageName, RequestMeta requestMeta);

    boolean deleteRecord(RecordItem record);

    boolean hasRecord(String packageName);

    RecordItem[] queryRecords(String packageName, RequestMeta requestMeta);
}
