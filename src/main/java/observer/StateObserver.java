package observer;

/**
 * Observer of the launcher state that the launcher keeps a field for.
 */
public class StateObserver {
}
