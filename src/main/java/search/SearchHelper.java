package search;

/**
 * Search helper that the launcher keeps a field for.
 */
public class SearchHelper {
}
