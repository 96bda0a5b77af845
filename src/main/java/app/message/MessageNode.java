package app.message;

/**
 * A message ready for routing: the ID of the message (the requesting package) and the node
 * array information that says where it goes.
 */
public final class MessageNode {

    public final String messageId;

    public final String nodeArrayInfo;

    /**
     * Neither value is checked here; MessageRouter logs and drops a node whose messageId is null.
     */
    public MessageNode(String messageId, String nodeArrayInfo) {
        this.messageId = messageId;
        this.nodeArrayInfo = nodeArrayInfo;
    }

    @Override
    public String toString() {
        return "MessageNode{messageId=" + messageId + ", nodeArrayInfo=" + nodeArrayInfo + '}';
    }
}
