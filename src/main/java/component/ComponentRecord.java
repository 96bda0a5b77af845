package component;

/**
 * Record of a component the load manager keeps by component name (its component states are cleared at each load).
 */
public class ComponentRecord {
}
