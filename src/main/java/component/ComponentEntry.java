package component;

/**
 * Entry of a component the load manager keeps by component name.
 */
public class ComponentEntry {
}
