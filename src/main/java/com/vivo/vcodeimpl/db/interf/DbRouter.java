/*
 * Routes every storage call for one entity type to a database engine that the subclass creates
 * lazily through createDelegate. Until a delegate exists, each operation calls initTable to build
 * and initialize one, then calls itself again. When createDelegate returns null the failure
 * counter rises; after three failures, operations stop retrying and return -1, 0, null or nothing.
 * Once set, the delegate receives each call unchanged; only initTable is synchronized on this
 * router.
 */
package com.vivo.vcodeimpl.db.interf;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cache.util.ParamUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class DbRouter<T extends BaseDbEntity> extends DbEngineProbe implements DbRepository<T> {
    /**
     * Counts how many times createDelegate returned null; it is never reset, so three failures
     * disable the router from then on.
     */
    private final AtomicInteger failCount = new AtomicInteger(0);

    /**
     * Stays null until initTable creates an engine; each initTable call replaces it with a freshly
     * created delegate.
     */
    private DbRepository<T> delegate;

    /**
     * 创建db操作引擎
     */
    public abstract DbRepository<T> createDelegate();

    /**
     * 批量删除
     *
     * @param moduleId 模块id
     * @param list     待删除的列表
     */
    @Override
    public int deleteBatch(@NonNull String moduleId, @NonNull List<T> list) {
        if (this.delegate == null) {
            if (failCount.get() < 3) {
                // 初始化db引擎
                initTable(moduleId);
                // The recursion ends because each pass either sets the delegate or raises
                // failCount. If createDelegate always returns null, initTable runs three times and
                // the last retry returns -1.
                return deleteBatch(moduleId, list);
            } else {
                return -1;
            }
        }
        return this.delegate.deleteBatch(moduleId, list);
    }

    /**
     * 更新db
     */
    @Override
    public void update(@NonNull T entity) {
        if (this.delegate == null) {
            // Entity-based calls also need a non-empty module id, since that id picks the table to
            // initialize; otherwise the call is dropped silently.
            if (failCount.get() < 3 && entity != null && !TextUtils.isEmpty(entity.moduleId)) {
                initTable(entity.moduleId);
                update(entity);
            }
        } else {
            this.delegate.update(entity);
        }
    }

    /**
     * 清空数据表
     */
    @Override
    public void clear(String moduleId) {
        if (this.delegate == null) {
            if (failCount.get() < 3) {
                initTable(moduleId);
                clear(moduleId);
            }
        } else {
            this.delegate.clear(moduleId);
        }
    }

    /**
     * 查询
     *
     * @param moduleId 模块id
     */
    @Override
    public List<T> query(@NonNull String moduleId) {
        if (this.delegate == null) {
            if (failCount.get() < 3) {
                initTable(moduleId);
                return query(moduleId);
            }
            // Null here means three engine creations have failed.
            return null;
        } else {
            return this.delegate.query(moduleId);
        }
    }

    @Override
    public synchronized void initTable(String moduleId) {
        // createDelegate runs on every call, even when a delegate already exists; the new
        // delegate's initTable then prepares the module's table.
        this.delegate = createDelegate();
        if (delegate == null) {
            failCount.getAndIncrement();
            return;
        }
        this.delegate.initTable(moduleId);
    }

    @Override
    public void insert(@NonNull T entity) {
        if (this.delegate == null) {
            if (failCount.get() < 3 && entity != null && !TextUtils.isEmpty(entity.moduleId)) {
                initTable(entity.moduleId);
                insert(entity);
            }
        } else {
            this.delegate.insert(entity);
        }
    }

    @Override
    public int delete(@NonNull T entity) {
        if (this.delegate == null) {
            if (failCount.get() < 3 && entity != null && !TextUtils.isEmpty(entity.moduleId)) {
                initTable(entity.moduleId);
                return delete(entity);
            }
            return -1;
        } else {
            return this.delegate.delete(entity);
        }
    }

    @Override
    public int getCount(String moduleId) {
        if (this.delegate == null) {
            if (failCount.get() < 3) {
                initTable(moduleId);
                return getCount(moduleId);
            }
            // Zero stands both for an unusable engine and for whatever count a working delegate
            // reports.
            return 0;
        } else {
            return this.delegate.getCount(moduleId);
        }
    }

    @Override
    public void insertBatch(@NonNull List<T> list) {
        if (delegate == null) {
            // The module id of the first element picks the table to initialize; an empty list, or
            // a first element without a module id, drops the whole batch.
            if (failCount.get() < 3 && !ParamUtil.isCollectionEmpty(list)
                    && !TextUtils.isEmpty(list.get(0).getModuleId())) {
                initTable(list.get(0).getModuleId());
                insertBatch(list);
            }
            return;
        }
        delegate.insertBatch(list);
    }

    /**
     * The number of events the module has stored here, the figure the quality report sums over
     * the databases as its storage.
     */
    public long getStorageSize(String moduleId) {
        return getCount(moduleId);
    }

    /**
     * 上传
     */
    @Override
    public void upload(@NonNull String moduleId) {
        if (this.delegate == null) {
            if (failCount.get() < 3) {
                initTable(moduleId);
                upload(moduleId);
            }
        } else {
            this.delegate.upload(moduleId);
        }
    }
}
