package effect;

/**
 * The morph state an icon keeps while it morphs between sizes; clear drops it when the morph is
 * over.
 */
public class MorphStateHolder {
    /**
     * Marks that no morph is under way.
     */
    public static final int NO_STATE = -1;

    public int morphState = NO_STATE;

    public void clear() {
        morphState = NO_STATE;
    }
}
