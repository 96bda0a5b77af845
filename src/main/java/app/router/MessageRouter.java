package app.router;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.message.MessageNode;
import app.util.AppLogger;

/**
 * Routes message nodes to the receiver registered for their message ID. Nodes whose receiver is
 * not registered yet are held and delivered when it registers.
 */
public final class MessageRouter {

    /** Receives the nodes routed to one message ID. */
    public interface Receiver {
        void onMessage(MessageNode node);
    }

    private static volatile MessageRouter sInstance;

    private final Map<String, Receiver> mReceivers = new HashMap<>();

    private final Map<String, List<MessageNode>> mPending = new HashMap<>();

    public static MessageRouter getInstance() {
        if (sInstance == null) {
            synchronized (MessageRouter.class) {
                if (sInstance == null) {
                    sInstance = new MessageRouter();
                }
            }
        }
        return sInstance;
    }

    /** Registers the receiver for a message ID and hands it any nodes held for that ID. */
    public void register(String messageId, Receiver receiver) {
        List<MessageNode> pending;
        synchronized (this) {
            // A later register for the same ID replaces the earlier receiver.
            mReceivers.put(messageId, receiver);
            pending = mPending.remove(messageId);
        }
        // Held nodes are delivered outside the lock, in arrival order. A dispatch on another
        // thread after the put can reach the receiver before them.
        if (pending != null) {
            for (MessageNode node : pending) {
                receiver.onMessage(node);
            }
        }
    }

    public synchronized void unregister(String messageId) {
        // Nodes dispatched after this are held again until the next register.
        mReceivers.remove(messageId);
    }

    /** Delivers the node to its receiver, or holds it until that receiver registers. */
    public void dispatch(MessageNode node) {
        // A null node or ID is logged and dropped, never held.
        if (node == null || node.messageId == null) {
            AppLogger.error("dispatch error. node or messageID is null");
            return;
        }
        Receiver receiver;
        synchronized (this) {
            receiver = mReceivers.get(node.messageId);
            if (receiver == null) {
                List<MessageNode> list = mPending.get(node.messageId);
                if (list == null) {
                    list = new ArrayList<>();
                    mPending.put(node.messageId, list);
                }
                // Held lists grow without limit until their ID registers.
                list.add(node);
                return;
            }
        }
        // Delivered on the dispatching thread, with the lock released.
        receiver.onMessage(node);
    }
}
