/*
 * Casts the incoming object to Request2, converts it with the node-array string into a
 * MessageNode, and passes it to the shared MessageRouter. Rejected pairs are dropped.
 */
package app.messagecache;

import app.router.MessageRouter;
import app.message.MessageNode;
import app.task.Request2;

/**
 * 离线消息分发器
 */
public final class OfflineMessageDispatcher implements MessageConsumer {
    @Override
    public void accept(Object obj, String str) {
        Request2 request2 = (Request2) obj;
        MessageNode node = new OfflineMessageConverter(request2, str).toMessageNode();
        if (node != null) {
            MessageRouter.getInstance().dispatch(node);
        }
    }
}
