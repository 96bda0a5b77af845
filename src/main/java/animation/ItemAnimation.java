package animation;

/**
 * The animation an item icon holds while one runs on it (the icon keeps it in a field only).
 */
public class ItemAnimation {
}
