package appcache;

/**
 * Cached app entry the load manager keeps by component name.
 */
public class AppCacheEntry {
}
