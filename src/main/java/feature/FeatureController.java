package feature;

/**
 * Controller of the launcher's features that the launcher keeps a field for.
 */
public class FeatureController {
}
