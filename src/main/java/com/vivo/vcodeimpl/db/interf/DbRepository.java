package com.vivo.vcodeimpl.db.interf;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Storage of one kind of event entity, one table per module.
 *
 * @param <T> the entity type
 */
public interface DbRepository<T extends BaseDbEntity> {

    /**
     * Creates the module's table when it does not exist.
     */
    void initTable(String moduleId);

    void insert(@NonNull T entity);

    void insertBatch(@NonNull List<T> list);

    /**
     * For kinds that keep EventRows' default update, nothing is written and 0 comes back.
     */
    void update(@NonNull T entity);

    /**
     * @return the rows deleted, or a negative value on error
     */
    int delete(@NonNull T entity);

    /**
     * @return the rows deleted, or a negative value on error
     */
    int deleteBatch(@NonNull String moduleId, @NonNull List<T> list);

    /**
     * Deletes every row of the module.
     */
    void clear(String moduleId);

    /**
     * Callers get the module's rows as entities.
     */
    List<T> query(@NonNull String moduleId);

    int getCount(String moduleId);

    /**
     * Uploads the module's stored events.
     */
    void upload(@NonNull String moduleId);
}
