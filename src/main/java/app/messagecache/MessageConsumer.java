package app.messagecache;

/**
 * 消息消费者
 */
public interface MessageConsumer<T> {

    /**
     * 接受消息
     */
    void accept(T msg, String nodeArrayInfo);
}
