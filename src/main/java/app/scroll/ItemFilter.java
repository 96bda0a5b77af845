package app.scroll;

/**
 * Predicate used to filter items such as touch events; true keeps the item.
 */
@FunctionalInterface
public interface ItemFilter<T>{

    /*
     * @param t item to test
     * @return true if matches
     */
    boolean test(T t);
}
