package app.layout2;

/**
 * An observer of layout and item changes that the cell layouts keep in their observer lists.
 * The observers differ in what they are told (LayoutObserver gets the items of a changed cell
 * layout, ItemUpdateNotifier changed packages), so the notifiers check the observer's class.
 */
public interface ChangeListener {
}
