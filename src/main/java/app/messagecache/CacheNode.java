package app.messagecache;

/**
 * One node of the chain a cached message passes through; the first node heads the chain.
 */
public final class CacheNode {

    public final String name;

    /**
     * Null on the last node of the chain; Decoder links nodes in array order.
     */
    public CacheNode next;

    public CacheNode(String name) {
        this.name = name;
    }
}
