/*
 * Checks a message and its first node, and logs one error for the first check that fails: a null
 * message, then an empty request package, then a null first node.
 */
package app.messagecache;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.util.AppLogger;
import app.task.Request2;

/**
 * 消息缓存类
 */
public final class MessageCacheImpl implements MessageCache {

    /**
     * Keys are strings and values are converters. ConcurrentHashMap allows access from several
     * threads but throws on null keys or values.
     */
    public Map<String, OfflineMessageConverter> cache = new ConcurrentHashMap();

    /**
     * 添加到缓存中
     *
     * @param messageBean 消息
     * @param firstNode   首节点
     */
    @Override
    public final void cacheMessage(Request2 messageBean, CacheNode firstNode) {
        if (messageBean == null) {
            AppLogger.error("addToCache error. msg is null");
        } else if (TextUtils.isEmpty(messageBean.getRequestPkg())) {
            AppLogger.error("addToCache error. messageID is null");
        } else if (firstNode == null) {
            AppLogger.error("addToCache error. firstNode is null");
        }
    }
}
