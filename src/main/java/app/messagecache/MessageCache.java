package app.messagecache;

import app.task.Request2;

/**
 * 消息缓存接口
 */
public interface MessageCache {

    /**
     * 添加到缓存
     *
     * @param msg       消息
     * @param firstNode 首节点
     */
    void cacheMessage(Request2 msg, CacheNode firstNode);
}
